package com.google.firebase.firestore;

import java.util.Map;

/** Stand-in for a read Firestore document: its fields, or null when it does not exist. */
public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
