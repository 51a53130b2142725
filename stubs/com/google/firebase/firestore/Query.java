// Stand-in for com.google.firebase.firestore.Query of the Firebase SDK (not served here): filters,
// order, cursors and limit over one collection of the in-memory Firestore, in Firestore's order
// (by the ordered fields, then by document id).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeSet;

public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String path;
    /** Each filter is {field, operator ("==", ">=", "<="), value}. */
    private final List<Object[]> filters = new ArrayList<>();
    private final List<String> orderFields = new ArrayList<>();
    private final List<Direction> orderDirections = new ArrayList<>();
    private long limit = -1;
    private DocumentSnapshot startAfter;
    private DocumentSnapshot endBefore;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(firestore, path);
        query.filters.addAll(filters);
        query.orderFields.addAll(orderFields);
        query.orderDirections.addAll(orderDirections);
        query.limit = limit;
        query.startAfter = startAfter;
        query.endBefore = endBefore;
        return query;
    }

    private Query where(String field, String operator, Object value) {
        Query query = copy();
        query.filters.add(new Object[]{field, operator, FirebaseFirestore.encode(value)});
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, "==", value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, ">=", value);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return where(field, "<=", value);
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderFields.add(field);
        query.orderDirections.add(direction);
        return query;
    }

    /**
     * Any negative limit means no limit and a limit of zero gives an empty page, unlike the SDK,
     * which throws IllegalArgumentException for a limit that is not positive.
     */
    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        Query query = copy();
        query.startAfter = snapshot;
        return query;
    }

    public Query endBefore(DocumentSnapshot snapshot) {
        Query query = copy();
        query.endBefore = snapshot;
        return query;
    }

    public Task<QuerySnapshot> get() {
        return get(Source.DEFAULT);
    }

    /**
     * The source is ignored and the task is already complete when it is returned, unlike the SDK,
     * where CACHE reads only the local cache and the task completes after the read.
     */
    public Task<QuerySnapshot> get(Source source) {
        List<QueryDocumentSnapshot> documents = firestore.run(this);
        List<QueryDocumentSnapshot> none = Collections.emptyList();
        return Tasks.forResult(new QuerySnapshot(documents, DocumentChange.between(this, none, documents)));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return addSnapshotListener(MetadataChanges.EXCLUDE, listener);
    }

    /** There are no pending writes or cache states here, so metadata never changes on its own. */
    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges, final EventListener<QuerySnapshot> listener) {
        return firestore.watch(new FirebaseFirestore.Watch() {
            private List<QueryDocumentSnapshot> last;

            @Override
            void refresh() {
                List<QueryDocumentSnapshot> documents = firestore.run(Query.this);
                if (last != null && same(last, documents)) {
                    return;
                }
                List<QueryDocumentSnapshot> before = last == null ? Collections.<QueryDocumentSnapshot>emptyList() : last;
                last = documents;
                final QuerySnapshot snapshot = new QuerySnapshot(documents, DocumentChange.between(Query.this, before, documents));
                deliver(() -> listener.onEvent(snapshot, null));
            }
        });
    }

    private static boolean same(List<QueryDocumentSnapshot> a, List<QueryDocumentSnapshot> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).getId().equals(b.get(i).getId()) || !a.get(i).data.equals(b.get(i).data)) {
                return false;
            }
        }
        return true;
    }

    /** The fields ordered on: those of orderBy, or else the field of a range filter. */
    private List<String> orderedFields() {
        if (orderFields.isEmpty()) {
            for (Object[] filter : filters) {
                if (!filter[1].equals("==")) {
                    return Collections.singletonList((String) filter[0]);
                }
            }
        }
        return orderFields;
    }

    private Direction direction(int i) {
        return i < orderDirections.size() ? orderDirections.get(i) : Direction.ASCENDING;
    }

    int compare(DocumentSnapshot a, DocumentSnapshot b) {
        List<String> fields = orderedFields();
        for (int i = 0; i < fields.size(); i++) {
            int c = compareValues(a.data.get(fields.get(i)), b.data.get(fields.get(i)));
            if (c != 0) {
                return direction(i) == Direction.DESCENDING ? -c : c;
            }
        }
        int c = a.getId().compareTo(b.getId());
        return fields.isEmpty() || direction(fields.size() - 1) == Direction.ASCENDING ? c : -c;
    }

    /** Runs the query over the documents of its collection (by id). */
    List<QueryDocumentSnapshot> select(SortedMap<String, Map<String, Object>> documents) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            if (matches(entry.getValue())) {
                result.add(new QueryDocumentSnapshot(new DocumentReference(firestore, path, entry.getKey()), entry.getValue()));
            }
        }
        Collections.sort(result, this::compare);
        List<QueryDocumentSnapshot> page = new ArrayList<>();
        for (QueryDocumentSnapshot document : result) {
            if ((startAfter == null || compare(document, startAfter) > 0)
                    && (endBefore == null || compare(document, endBefore) < 0)
                    && (limit < 0 || page.size() < limit)) {
                page.add(document);
            }
        }
        return page;
    }

    private boolean matches(Map<String, Object> data) {
        for (String field : orderedFields()) {
            if (!data.containsKey(field)) {
                return false;
            }
        }
        for (Object[] filter : filters) {
            if (!data.containsKey(filter[0])) {
                return false;
            }
            Object value = data.get(filter[0]);
            if (rank(value) != rank(filter[2])) {
                return false;
            }
            int c = compareValues(value, filter[2]);
            if (filter[1].equals("==") ? c != 0 : filter[1].equals(">=") ? c < 0 : c > 0) {
                return false;
            }
        }
        return true;
    }

    /** Firestore's order of value types: null, booleans, numbers, timestamps, strings, arrays, maps. */
    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Timestamp) return 3;
        if (value instanceof String) return 4;
        if (value instanceof List) return 5;
        // Blobs, document references and geo points would also land here and rank with maps,
        // whereas Firestore orders each of them as its own type between strings and arrays.
        return 6;
    }

    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Long && b instanceof Long) {
            return ((Long) a).compareTo((Long) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Timestamp) {
            return ((Timestamp) a).compareTo((Timestamp) b);
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof List) {
            List<?> la = (List<?>) a;
            List<?> lb = (List<?>) b;
            for (int i = 0; i < la.size() && i < lb.size(); i++) {
                int c = compareValues(la.get(i), lb.get(i));
                if (c != 0) {
                    return c;
                }
            }
            return Integer.compare(la.size(), lb.size());
        }
        if (a instanceof Map) {
            Map<?, ?> ma = (Map<?, ?>) a;
            Map<?, ?> mb = (Map<?, ?>) b;
            List<Object> ka = new ArrayList<Object>(new TreeSet<Object>(ma.keySet()));
            List<Object> kb = new ArrayList<Object>(new TreeSet<Object>(mb.keySet()));
            for (int i = 0; i < ka.size() && i < kb.size(); i++) {
                int c = ((String) ka.get(i)).compareTo((String) kb.get(i));
                if (c == 0) {
                    c = compareValues(ma.get(ka.get(i)), mb.get(kb.get(i)));
                }
                if (c != 0) {
                    return c;
                }
            }
            return Integer.compare(ka.size(), kb.size());
        }
        return 0;
    }
}
