/*
 * Stand-in for Google's InstanceID (play-services-gcm, not served here; Google's push service
 * can't be had). It gives each app instance a random id and makes tokens from it and the sender.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static InstanceID instance;
    private final String id;

    private InstanceID(Context context) {
        id = context.getPackageName() + "-" + UUID.randomUUID();
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID(context);
        }
        return instance;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        // Built locally and never throws, unlike Google's, which fetches tokens from its servers
        // and can throw IOException.
        return id + ":" + scope + ":" + authorizedEntity;
    }
}
