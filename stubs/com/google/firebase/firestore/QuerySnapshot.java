/* Stand-in for Firebase Firestore (not served here): the documents matching a query at one moment. */
package com.google.firebase.firestore;

import java.util.Collections;
import java.util.List;

public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = Collections.unmodifiableList(documents);
    }

    /**
     * Only accessor here; Firestore's snapshot also offers size and isEmpty.
     */
    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }
}
