package app.ui.handlers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import b.w.y;

import c.h.b.a.l.c0;
import c.h.b.a.l.i_2;
import c.h.d.l.b0;
import c.h.d.l.p;
import c.h.d.r.w0;

import app.firestore.FirestoreUtils;
import com.quanotix.csfapp.activities.MainActivity;
import com.quanotix.csfapp.activities.RegisterActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Handles the registration result in three strict stages. It sets the display name, fetches the
 * instance ID token, and then saves the token and opens MainActivity.
 */
public final class RegisterCompleteListener<TResult> implements c.h.b.a.l.c_2<c.h.d.l.d_2> {
    public final RegisterActivity activity;
    public final String email;
    public final ProgressDialog progressDialog;

    @Override
    public final void a(c.h.b.a.l.g_2<c.h.d.l.d_2> task) {
        if (task == null) {
            f.j.c.h_2.a("task");
            throw null;
        }
        if (task.d()) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            f.j.c.h_2.a(auth, "FirebaseAuth.getInstance()");
            p current = auth.b();
            // The email becomes the profile's display name.
            String displayName = email;
            boolean displayNameIsNull = displayName == null;
            // Profile change request carrying the display name
            b0 profileChangeRequest = (new b0(displayName, null, displayNameIsNull, false));
            f.j.c.h_2.a(profileChangeRequest, "UserProfileChangeRequest\u2026                 .build()");
            if (current != null) {
                y.a(profileChangeRequest);
                c.h.b.a.l.g_2<Void> updateTask = FirebaseAuth.getInstance(current.g()).a(current, profileChangeRequest);
                if (updateTask != null) {
                    c.h.b.a.l.c_2 updateListener = new c.h.b.a.l.c_2<Void>() {
                        @Override
                        public final void a(c.h.b.a.l.g_2<Void> profileTask) {
                            if (profileTask == null) {
                                f.j.c.h_2.a("task");
                                throw null;
                            }
                            // The token is requested only after the profile update succeeds. If
                            // the update fails, the dialog is hidden and the user stays on this
                            // screen.
                            if (profileTask.d()) {
                                FirebaseInstanceId instanceId = FirebaseInstanceId.l();
                                f.j.c.h_2.a(instanceId, "FirebaseInstanceId.getInstance()");
                                c.h.b.a.l.g_2 instanceIdTask = instanceId.b();
                                instanceIdTask.a(new c.h.b.a.l.c_2<c.h.d.r.a_2>() {
                                    @Override
                                    public final void a(c.h.b.a.l.g_2<c.h.d.r.a_2> tokenTask) {
                                        if (tokenTask == null) {
                                            f.j.c.h_2.a("task_");
                                            throw null;
                                        }
                                        if (!tokenTask.d()) {
                                            return;
                                        }
                                        c.h.d.r.a_2 instanceIdResult = tokenTask.b();
                                        String updatedToken = instanceIdResult != null ? ((w0) instanceIdResult).a : null;
                                        // The token save is started but not awaited, so navigation
                                        // continues at once.
                                        FirestoreUtils.INSTANCE.currentUserRef().a().a(new TokenSaveListener(updatedToken));
                                        progressDialog.hide();
                                        // finish() removes the registration screen from the back
                                        // stack before the fade transition is applied.
                                        Intent intent = new Intent(activity, MainActivity.class);
                                        activity.startActivity(intent);
                                        activity.finish();
                                        h.a.a.a_2.a(activity, "fadein-to-fadeout");
                                    }
                                });
                                f.j.c.h_2.a(instanceIdTask, "FirebaseInstanceId.getIn\u2026                       })");
                            } else {
                                progressDialog.hide();
                            }
                        }
                    };
                    c0 updateTaskImpl = (c0) updateTask;
                    updateTaskImpl.a(i_2.a, (c.h.b.a.l.c_2) updateListener);
                }
            }
        } else {
            // A failed registration leaves the user on this screen with a short toast. The 0
            // passed below is Toast.LENGTH_SHORT.
            progressDialog.hide();
            (Toast.makeText(activity, "Authentication failed.", 0)).show();
        }
    }

    public RegisterCompleteListener(RegisterActivity activity, String email, ProgressDialog progressDialog) {

        this.activity = activity;
        this.email = email;
        this.progressDialog = progressDialog;
    }
}
