/* Stand-in for Firebase Firestore (not served here): a copy of one document at one moment. */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data == null ? null : Mapper.copy(data);
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : Mapper.toObject(data, valueType);
    }

    public Object get(String field) {
        // Plain key lookup; a dotted path does not reach nested fields, unlike Firestore.
        return data == null ? null : data.get(field);
    }
}
