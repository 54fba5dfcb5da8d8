/*
 * Stand-in for Google Cloud Messaging's instance ID (a push and sign-in service, not rebuilt
 * here). The token is made on this machine once per install and kept in this app's prefs; no
 * network is asked. It fails only after a test's own call to setUnavailable(true).
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static boolean unavailable;
    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public static void setUnavailable(boolean value) {
        unavailable = value;
    }

    /**
     * scope is ignored, and the token is a random UUID plus the sender ID; the real one is issued
     * by Google's servers.
     */
    public String getToken(String senderId, String scope) throws IOException {
        if (unavailable)
            throw new IOException("SERVICE_NOT_AVAILABLE");
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id + ":" + senderId;
    }
}
