// Stand-in for com.google.firebase.firestore.DocumentChange of the Firebase SDK (not served here): one
// document added to, changed in or removed from a query's result, with its index before and after.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentChange {

    public enum Type { ADDED, MODIFIED, REMOVED }

    private final QueryDocumentSnapshot document;
    private final Type type;
    private final int oldIndex;
    private final int newIndex;

    private DocumentChange(QueryDocumentSnapshot document, Type type, int oldIndex, int newIndex) {
        this.document = document;
        this.type = type;
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
    }

    public QueryDocumentSnapshot getDocument() {
        return document;
    }

    public Type getType() {
        return type;
    }

    /** Index before this change, all earlier changes of the list applied; -1 when added. */
    public int getOldIndex() {
        return oldIndex;
    }

    /** Index after this change, all earlier changes of the list applied; -1 when removed. */
    public int getNewIndex() {
        return newIndex;
    }

    /**
     * The changes from one result of the query to the next: removals first, then additions and
     * modifications in the new order, each applied to a list kept in the query's order.
     */
    static List<DocumentChange> between(Query query, List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> after) {
        Map<String, QueryDocumentSnapshot> oldById = new HashMap<>();
        for (QueryDocumentSnapshot document : before) {
            oldById.put(document.getId(), document);
        }
        Map<String, QueryDocumentSnapshot> newById = new HashMap<>();
        for (QueryDocumentSnapshot document : after) {
            newById.put(document.getId(), document);
        }
        List<QueryDocumentSnapshot> current = new ArrayList<>(before);
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot document : before) {
            if (!newById.containsKey(document.getId())) {
                int index = current.indexOf(document);
                current.remove(index);
                changes.add(new DocumentChange(document, Type.REMOVED, index, -1));
            }
        }
        for (QueryDocumentSnapshot document : after) {
            QueryDocumentSnapshot old = oldById.get(document.getId());
            if (old != null && old.data.equals(document.data)) {
                continue;
            }
            int oldIndex = -1;
            if (old != null) {
                oldIndex = current.indexOf(old);
                current.remove(oldIndex);
            }
            int newIndex = 0;
            while (newIndex < current.size() && query.compare(current.get(newIndex), document) < 0) {
                newIndex++;
            }
            current.add(newIndex, document);
            changes.add(new DocumentChange(document, old == null ? Type.ADDED : Type.MODIFIED, oldIndex, newIndex));
        }
        return changes;
    }
}
