/* Stand-in for Firebase Instance ID (not served here): one random id and token made once per process. */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private final String id = random(11);
    private final String token = id + ":APA91b" + random(134);
    private static volatile Exception failure;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Stand-in only, set by tests: getInstanceId fails with this, as when the service can't be reached (null: it answers again). */
    public static void failWith(Exception exception) {
        failure = exception;
    }

    public Task<InstanceIdResult> getInstanceId() {
        if (failure != null) return Tasks.forException(failure);
        // The task is already complete when returned, while Firebase's finishes only after
        // contacting its servers.
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }

            @Override
            public String getId() {
                return id;
            }
        });
    }

    private static String random(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
