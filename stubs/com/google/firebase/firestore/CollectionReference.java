// Stand-in for com.google.firebase.firestore.CollectionReference of the Firebase SDK (not served here):
// a collection of the in-memory Firestore; as a Query it yields all its documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path, documentPath);
    }

    public Task<DocumentReference> add(Object data) {
        final DocumentReference reference = document(firestore.newId());
        reference.set(data);
        return Tasks.forResult(reference);
    }
}
