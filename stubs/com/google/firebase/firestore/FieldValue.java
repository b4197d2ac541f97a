/* Stand-in for Firebase Firestore (not served here): a numeric increment applied by update. */
package com.google.firebase.firestore;

public class FieldValue {
    final long increment;

    private FieldValue(long increment) {
        this.increment = increment;
    }

    /**
     * Only long increments exist here, unlike Firestore's double overload.
     */
    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }
}
