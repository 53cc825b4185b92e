package com.google.firebase.iid;

import e.b.d.p.r0;
import java.util.UUID;

/**
 * Stand-in for Firebase's instance id (not served here): no stored token until a sync makes a random one.
 * g getInstance, d the options check, b the app, j the stored token, u needs-refresh, r sync.
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    public final String b = "[DEFAULT]";
    private r0.a token;

    public static synchronized FirebaseInstanceId g() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public static void d(String app) {
        if (app == null) {
            throw new IllegalArgumentException("FirebaseApp is not set up");
        }
    }

    public synchronized r0.a j() {
        return token;
    }

    public boolean u(r0.a storedToken) {
        return storedToken == null;
    }

    public synchronized void r() {
        token = new r0.a(UUID.randomUUID().toString());
    }
}
