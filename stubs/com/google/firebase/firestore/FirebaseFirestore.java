/* Stand-in for Firebase Firestore (not served here): documents kept in memory for the process. */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public DocumentReference document(String documentPath) {
        int slash = documentPath.lastIndexOf('/');
        // Only the last slash is checked, so a path like a/b/c becomes collection a/b, which
        // Firestore rejects for its even segment count.
        if (slash <= 0 || slash == documentPath.length() - 1) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but " + documentPath + " does not");
        }
        return collection(documentPath.substring(0, slash)).document(documentPath.substring(slash + 1));
    }

    synchronized Map<String, Object> read(String collection, String id) {
        Map<String, Object> doc = docs(collection).get(id);
        return doc == null ? null : Mapper.copy(doc);
    }

    synchronized TreeMap<String, Map<String, Object>> readAll(String collection) {
        TreeMap<String, Map<String, Object>> out = new TreeMap<>();
        for (Map.Entry<String, Map<String, Object>> e : docs(collection).entrySet()) {
            out.put(e.getKey(), Mapper.copy(e.getValue()));
        }
        return out;
    }

    void write(String collection, String id, Map<String, Object> data) {
        synchronized (this) {
            docs(collection).put(id, data);
        }
        changed(collection);
    }

    boolean update(String collection, String id, Map<String, Object> changes) {
        synchronized (this) {
            Map<String, Object> doc = docs(collection).get(id);
            if (doc == null) {
                // A missing document gives false here, whereas Firestore fails such an update with
                // NOT_FOUND.
                return false;
            }
            for (Map.Entry<String, Object> e : changes.entrySet()) {
                Object value = e.getValue();
                if (value instanceof FieldValue) {
                    long n = ((FieldValue) value).increment;
                    Object current = doc.get(e.getKey());
                    if (current instanceof Double || current instanceof Float) {
                        value = ((Number) current).doubleValue() + n;
                    } else {
                        value = (current instanceof Number ? ((Number) current).longValue() : 0L) + n;
                    }
                }
                doc.put(e.getKey(), Mapper.toValue(value));
            }
        }
        changed(collection);
        return true;
    }

    ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        Registration r = new Registration(query, listener);
        synchronized (this) {
            registrations.add(r);
        }
        r.post();
        return r;
    }

    private TreeMap<String, Map<String, Object>> docs(String collection) {
        TreeMap<String, Map<String, Object>> docs = collections.get(collection);
        if (docs == null) {
            docs = new TreeMap<>();
            collections.put(collection, docs);
        }
        return docs;
    }

    private void changed(String collection) {
        List<Registration> copy;
        synchronized (this) {
            copy = new ArrayList<>(registrations);
        }
        for (Registration r : copy) {
            // Every listener on the collection gets a fresh snapshot after any write, even when
            // its results did not change, and never an error; Firestore calls only on changes.
            if (r.query.collectionPath.equals(collection)) {
                r.post();
            }
        }
    }

    private class Registration implements ListenerRegistration, Runnable {
        final Query query;
        final EventListener<QuerySnapshot> listener;
        volatile boolean removed;

        Registration(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        void post() {
            new Handler(Looper.getMainLooper()).post(this);
        }

        @Override
        public void run() {
            if (!removed) {
                listener.onEvent(query.snapshot(), null);
            }
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (FirebaseFirestore.this) {
                registrations.remove(this);
            }
        }
    }
}
