package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for a Firestore document: reads and writes the in-memory store. */
public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /**
     * Reads the local map at once and returns a Task that has already succeeded, while Firestore's
     * get can reach the server and fail.
     */
    public Task<DocumentSnapshot> get() {
        synchronized (firestore.documents) {
            return new Task<>(new DocumentSnapshot(firestore.documents.get(path)));
        }
    }

    public Task<Void> set(Map<String, Object> data) {
        synchronized (firestore.documents) {
            firestore.documents.put(path, new HashMap<>(data));
        }
        return new Task<>(null);
    }
}
