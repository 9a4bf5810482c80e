// Stand-in for the agoo push registrar (org.android.agoo.client.BaseRegistrar) that Umeng push
// brings: not served by any registry. With no push server to hand out device tokens, it makes one
// id per install and keeps it in the app's preferences.
package org.android.agoo.client;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class BaseRegistrar {

    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("agoo_registrar", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registration_id", id).commit();
        }
        return id;
    }
}
