package app.ui.handlers;

import com.quanotix.csfapp.service.MyFirebaseMessagingService;

import app.firestore.FirestoreRepository;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Collections;
import java.util.Map;

/**
 * Saves the messaging token once the current user's document read completes.
 */
public final class TokenSaveListener implements OnSuccessListener<DocumentSnapshot> {
    public final String token;

    @Override
    public void onSuccess(DocumentSnapshot result) {
        // On a false check the token goes straight into the user document. Otherwise saving is
        // handed to MyFirebaseMessagingService.addTokenToFirestore.
        if (!result.exists()) {
            DocumentReference userRef = FirestoreRepository.INSTANCE.userTokensRef();
            // The map is immutable and has one entry, so only the "tokens" list is written.
            Map tokenData = Collections.singletonMap("tokens", Collections.singletonList(token));
            f.j.c.h_2.a(tokenData, "java.util.Collections.si\u2026(pair.first, pair.second)");
            f.j.c.h_2.a(userRef.set(tokenData), "FirestoreUtils.currentUs\u2026(mapOf(\"token\" to token))");
        } else {
            MyFirebaseMessagingService.Companion.addTokenToFirestore(token);
        }
    }

    public TokenSaveListener(String token) {
        this.token = token;
    }
}
