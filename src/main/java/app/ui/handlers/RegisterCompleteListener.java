/*
 * Handles the outcome of a Firebase authentication task. On success it sets the current user's
 * display name to the stored email, and only when that profile update succeeds does it fetch the
 * Firebase instance ID token, start a read of the user tokens document that TokenSaveListener
 * completes, dismiss the progress dialog and replace RegisterActivity with MainActivity using a
 * fade transition. A failed sign-up or token fetch ends with a toast, while a failed profile
 * update only hides the progress dialog.
 */
package app.ui.handlers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.iid.InstanceIdResult;

import app.firestore.FirestoreRepository;
import com.quanotix.csfapp.activities.MainActivity;
import com.quanotix.csfapp.activities.RegisterActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import maes.tech.intentanim.CustomIntent;

public final class RegisterCompleteListener implements OnCompleteListener<AuthResult> {
    /**
     * Serves as the context for toasts and the Intent, and is finished once MainActivity has been
     * started.
     */
    public final RegisterActivity activity;
    /**
     * Set as the user's display name through the profile change request below.
     */
    public final String email;
    public final ProgressDialog progressDialog;

    @Override
    public final void onComplete(Task<AuthResult> task) {
        if (task == null) {
            f.j.c.h_2.a("task");
            throw null;
        }
        if (task.isSuccessful()) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            f.j.c.h_2.a(auth, "FirebaseAuth.getInstance()");
            // If there is no current user, or updateProfile returns null, nothing further runs and
            // the progress dialog stays showing.
            FirebaseUser current = auth.getCurrentUser();
            String displayName = email;
            // Profile change request carrying the display name
            UserProfileChangeRequest profileChangeRequest = new UserProfileChangeRequest.Builder().setDisplayName(displayName).build();
            f.j.c.h_2.a(profileChangeRequest, "UserProfileChangeRequest\u2026                 .build()");
            if (current != null) {
                Task<Void> updateTask = current.updateProfile(profileChangeRequest);
                if (updateTask != null) {
                    // Runs when the profile update ends; the instance ID token is requested only
                    // if that update succeeded.
                    OnCompleteListener<Void> updateListener = new OnCompleteListener<Void>() {
                        @Override
                        public final void onComplete(Task<Void> profileTask) {
                            if (profileTask == null) {
                                f.j.c.h_2.a("task");
                                throw null;
                            }
                            if (profileTask.isSuccessful()) {
                                FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
                                f.j.c.h_2.a(instanceId, "FirebaseInstanceId.getInstance()");
                                Task<InstanceIdResult> instanceIdTask = instanceId.getInstanceId();
                                instanceIdTask.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                    @Override
                                    public final void onComplete(Task<InstanceIdResult> tokenTask) {
                                        if (tokenTask == null) {
                                            f.j.c.h_2.a("task_");
                                            throw null;
                                        }
                                        if (!tokenTask.isSuccessful()) {
                                            // Without the device token the user stays on this
                                            // screen, as after a failed profile update.
                                            progressDialog.dismiss();
                                            Toast.makeText(activity, "Error: " + tokenTask.getException().getMessage(), Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        InstanceIdResult instanceIdResult = tokenTask.getResult();
                                        // A null result yields a null token, which is still handed
                                        // to TokenSaveListener.
                                        String updatedToken = instanceIdResult != null ? instanceIdResult.getToken() : null;
                                        // The read of the user tokens document is not awaited, so
                                        // the navigation below happens whatever TokenSaveListener
                                        // later does.
                                        FirestoreRepository.INSTANCE.userTokensRef().get().addOnSuccessListener(new TokenSaveListener(updatedToken));
                                        progressDialog.dismiss();
                                        Intent intent = new Intent(activity, MainActivity.class);
                                        activity.startActivity(intent);
                                        // finish() takes RegisterActivity off the back stack, so
                                        // Back from MainActivity does not return to registration.
                                        activity.finish();
                                        CustomIntent.customType(activity, "fadein-to-fadeout");
                                    }
                                });
                                f.j.c.h_2.a(instanceIdTask, "FirebaseInstanceId.getIn\u2026                       })");
                            } else {
                                // A failed profile update hides the dialog with no message and
                                // never requests the token or leaves this screen.
                                progressDialog.hide();
                            }
                        }
                    };
                    updateTask.addOnCompleteListener(updateListener);
                }
            }
        } else {
            // A failed registration leaves the user on this screen with a short toast.
            progressDialog.hide();
            Toast.makeText(activity, "Authentication failed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the activity, the display-name value and the progress dialog that the callbacks above
     * use.
     */
    public RegisterCompleteListener(RegisterActivity activity, String email, ProgressDialog progressDialog) {

        this.activity = activity;
        this.email = email;
        this.progressDialog = progressDialog;
    }
}
