package com.google.firebase.iid;

import java.util.UUID;

/** Stand-in for Firebase's instance id (not served here): no stored token until a sync makes a random one. */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    public final String app = "[DEFAULT]";
    private Store.Token token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public static void checkRequiredOptions(String app) {
        if (app == null) {
            throw new IllegalArgumentException("FirebaseApp is not set up");
        }
    }

    public synchronized Store.Token getStoredToken() {
        return token;
    }

    public boolean tokenNeedsRefresh(Store.Token storedToken) {
        return storedToken == null;
    }

    public synchronized void startSync() {
        // Makes a random UUID locally as the token, while Firebase's instance id gets its token
        // from the server.
        token = new Store.Token(UUID.randomUUID().toString());
    }
}
