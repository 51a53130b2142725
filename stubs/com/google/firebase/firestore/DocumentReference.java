// Stand-in for com.google.firebase.firestore.DocumentReference of the Firebase SDK (not served here):
// one document of the in-memory Firestore, read, written and listened to here.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads, writes and watches one document in the shared in-memory store. Each returned Task is
 * already complete, unlike in the SDK, where a write finishes only once the backend has it.
 */
public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, this.collectionPath + "/" + id + "/" + collectionPath);
    }

    /** Replaces the whole document with the given map or bean. */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        firestore.write(collectionPath, id, (Map<String, Object>) FirebaseFirestore.encode(data));
        return Tasks.forResult(null);
    }

    /** Writes the given fields into the document as SetOptions.merge() asks, creating it when there is none. */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data, SetOptions options) {
        synchronized (firestore) {
            Map<String, Object> old = firestore.read(collectionPath, id);
            Map<String, Object> merged = old == null ? new HashMap<String, Object>() : new HashMap<>(old);
            // The merge is shallow here: a nested map in data replaces the stored one whole, while
            // SetOptions.merge() in the SDK merges nested maps field by field.
            merged.putAll((Map<String, Object>) FirebaseFirestore.encode(data));
            firestore.write(collectionPath, id, merged);
        }
        return Tasks.forResult(null);
    }

    /** Changes the given fields of an existing document; fails when there is no document. */
    public Task<Void> update(Map<String, Object> data) {
        synchronized (firestore) {
            Map<String, Object> old = firestore.read(collectionPath, id);
            if (old == null) {
                return Tasks.forException(new FirebaseFirestoreException(
                        "NOT_FOUND: No document to update: " + collectionPath + "/" + id));
            }
            Map<String, Object> updated = new HashMap<>(old);
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                updated.put(entry.getKey(), FirebaseFirestore.encode(entry.getValue()));
            }
            firestore.write(collectionPath, id, updated);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        firestore.write(collectionPath, id, null);
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(this, firestore.read(collectionPath, id)));
    }

    public ListenerRegistration addSnapshotListener(final EventListener<DocumentSnapshot> listener) {
        return firestore.watch(new FirebaseFirestore.Watch() {
            private boolean first = true;
            private Map<String, Object> last;

            @Override
            void refresh() {
                Map<String, Object> data = firestore.read(collectionPath, id);
                if (!first && (last == null ? data == null : last.equals(data))) {
                    return;
                }
                first = false;
                last = data;
                final DocumentSnapshot snapshot = new DocumentSnapshot(DocumentReference.this, data);
                deliver(() -> listener.onEvent(snapshot, null));
            }
        });
    }
}
