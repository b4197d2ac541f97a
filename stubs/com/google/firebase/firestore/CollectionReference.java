/* Stand-in for Firebase Firestore (not served here): a collection of in-memory documents. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;

public class CollectionReference extends Query {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore firestore, String collectionPath) {
        super(firestore, collectionPath, Collections.<Map.Entry<String, Object>>emptyList(), Collections.<Map.Entry<String, Direction>>emptyList());
    }

    public DocumentReference document(String id) {
        return new DocumentReference(firestore, collectionPath, id);
    }

    /**
     * Private here, where Firestore's no-argument document() is public.
     */
    private DocumentReference document() {
        StringBuilder id = new StringBuilder(20);
        for (int i = 0; i < 20; i++) {
            id.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return document(id.toString());
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document();
        ref.set(data);
        // The task is complete on return, as the write has already been applied.
        return Tasks.forResult(ref);
    }
}
