// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm): register() hands back a
// registration id made on this machine, the same one for the life of the process.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();
    private static final String REGISTRATION_ID = "local-gcm-" + UUID.randomUUID();

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public String register(String... senderIds) throws IOException {
        return REGISTRATION_ID;
    }
}
