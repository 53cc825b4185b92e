/*
 * document() joins the paths with no checks, while Firestore rejects a null or malformed document
 * path.
 */
package com.google.firebase.firestore;

/** Stand-in for a Firestore collection: names its documents. */
public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path + "/" + documentPath);
    }
}
