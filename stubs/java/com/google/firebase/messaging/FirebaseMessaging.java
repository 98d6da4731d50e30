package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push service's token source (Firebase Cloud Messaging is not served here). It
 * hands out one token per install, made at random and kept in its own preferences; no push message
 * ever arrives.
 */
public class FirebaseMessaging {

    public static String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push_token", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
