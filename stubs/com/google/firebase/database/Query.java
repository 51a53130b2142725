// Stand-in for the Firebase Realtime Database SDK (not served here): a location in the in-memory
// tree of FirebaseDatabase, optionally ordered by a child's value and filtered to one value of it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderByChild;
    private final boolean filtered;
    private final Object equalTo;

    Query(FirebaseDatabase database, List<String> path, String orderByChild, boolean filtered, Object equalTo) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.filtered = filtered;
        this.equalTo = equalTo;
    }

    /**
     * A second call replaces the ordering, where the SDK throws IllegalArgumentException for
     * combining orderBy calls on one query.
     */
    public Query orderByChild(String path) {
        return new Query(database, this.path, path, filtered, equalTo);
    }

    /**
     * Only a String overload exists in this stub. Without an orderByChild, view() ignores the
     * filter entirely, whereas the SDK's default ordering is by priority, so there equalTo filters
     * on priority.
     */
    public Query equalTo(String value) {
        return new Query(database, path, orderByChild, true, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(ref(), view()));
            }
        });
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(this, listener);
    }

    DatabaseReference ref() {
        return new DatabaseReference(database, path);
    }

    /**
     * The data this query sees: the node at its path, and when ordered, its children sorted by the
     * ordered child's value (missing first, then false, true, numbers, strings, nodes), ties by key,
     * keeping only those equal to the equalTo value if one was given.
     */
    @SuppressWarnings("unchecked")
    Object view() {
        Object value = database.read(path);
        if (orderByChild == null || !(value instanceof Map)) {
            return value;
        }
        final List<String> childPath = DatabaseReference.segments(orderByChild);
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
            if (!filtered || Objects.equals(valueAt(child.getValue(), childPath), equalTo)) {
                children.add(child);
            }
        }
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int order = compareValues(valueAt(a.getValue(), childPath), valueAt(b.getValue(), childPath));
                return order != 0 ? order : a.getKey().compareTo(b.getKey());
            }
        });
        if (children.isEmpty()) {
            return null;
        }
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            ordered.put(child.getKey(), child.getValue());
        }
        return ordered;
    }

    private static Object valueAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        if (value instanceof String) {
            return 3;
        }
        return 4;
    }
}
