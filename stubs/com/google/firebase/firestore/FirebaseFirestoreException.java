/* Stand-in for Firebase Firestore (not served here): a failed Firestore operation. */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    /**
     * Carries no Code, unlike Firestore's getCode().
     */
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
