package app.ui.handlers;

import com.quanotix.csfapp.service.MyFirebaseMessagingService;

import app.firestore.FirestoreUtils;

import java.util.Collections;
import java.util.Map;

/**
 * Saves the messaging token once the current user's document read completes.
 */
public final class TokenSaveListener<TResult> implements c.h.b.a.l.e_2 {
    public final String token;

    @Override
    public void a(Object result) {
        // On a false check the token goes straight into the user document. Otherwise saving is
        // handed to MyFirebaseMessagingService.saveToken.
        if (!((c.h.d.p.h_2) result).a()) {
            c.h.d.p.g_2 userRef = FirestoreUtils.INSTANCE.currentUserRef();
            // The map is immutable and has one entry, so only the "token" field is written.
            Map tokenData = Collections.singletonMap("token", token);
            f.j.c.h_2.a(tokenData, "java.util.Collections.si\u2026(pair.first, pair.second)");
            f.j.c.h_2.a(userRef.a(tokenData), "FirestoreUtils.currentUs\u2026(mapOf(\"token\" to token))");
        } else {
            MyFirebaseMessagingService.Companion.saveToken(token);
        }
    }

    public TokenSaveListener(String token) {
        this.token = token;
    }
}
