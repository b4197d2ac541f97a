/* Stand-in for Firebase Firestore (not served here): equality filters and ordering over one collection. */
package com.google.firebase.firestore;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Map.Entry<String, Object>> filters;
    private final List<Map.Entry<String, Direction>> orders;

    Query(FirebaseFirestore firestore, String collectionPath, List<Map.Entry<String, Object>> filters, List<Map.Entry<String, Direction>> orders) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Map.Entry<String, Object>> more = new ArrayList<>(filters);
        more.add(new SimpleImmutableEntry<>(field, Mapper.toValue(value)));
        return new Query(firestore, collectionPath, more, orders);
    }

    public Query orderBy(String field, Direction direction) {
        List<Map.Entry<String, Direction>> more = new ArrayList<>(orders);
        more.add(new SimpleImmutableEntry<>(field, direction));
        return new Query(firestore, collectionPath, filters, more);
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.listen(this, listener);
    }

    QuerySnapshot snapshot() {
        List<Map.Entry<String, Map<String, Object>>> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> doc : firestore.readAll(collectionPath).entrySet()) {
            if (matches(doc.getValue())) {
                found.add(doc);
            }
        }
        Collections.sort(found, new Comparator<Map.Entry<String, Map<String, Object>>>() {
            @Override
            public int compare(Map.Entry<String, Map<String, Object>> a, Map.Entry<String, Map<String, Object>> b) {
                for (Map.Entry<String, Direction> o : orders) {
                    int c = Mapper.compare(a.getValue().get(o.getKey()), b.getValue().get(o.getKey()));
                    if (c != 0) {
                        return o.getValue() == Direction.DESCENDING ? -c : c;
                    }
                }
                // Ties keep the ascending document-id order that the TreeMap and the stable sort
                // give, even after a DESCENDING order; Firestore breaks ties by id in the last
                // order's direction.
                return 0;
            }
        });
        List<DocumentSnapshot> docs = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> doc : found) {
            docs.add(new DocumentSnapshot(doc.getKey(), doc.getValue()));
        }
        return new QuerySnapshot(docs);
    }

    private boolean matches(Map<String, Object> doc) {
        for (Map.Entry<String, Object> f : filters) {
            if (!doc.containsKey(f.getKey()) || !Mapper.same(doc.get(f.getKey()), f.getValue())) {
                return false;
            }
        }
        for (Map.Entry<String, Direction> o : orders) {
            if (!doc.containsKey(o.getKey())) {
                return false;
            }
        }
        return true;
    }
}
