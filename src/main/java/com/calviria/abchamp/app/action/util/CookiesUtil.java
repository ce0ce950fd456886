package com.calviria.abchamp.app.action.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calviria.abchamp.app.R;
import com.calviria.abchamp.model.response.AppUserInfo;

/**
 * Session state of the signed-in user (filled by the login) and the values kept in the app's
 * SharedPreferences. Every stored value is a String.
 */
public class CookiesUtil {
    public static AppUserInfo USER_INFO;
    public static Long USER_ID;
    public static String USER_CODE;
    public static String ACCESS_TOKEN;
    // Days left of the VIP card; null when the user has none.
    public static Integer VIP_EXPIRED;
    public static final int AVATAR_IMAGE = R.drawable.ic_avatar;

    // socket.io addresses of the game boards.
    public static final String SIC_BO_SOCKET = "https://gameserver.example";
    public static final String ANDER_BAHAR_SOCKET = "https://app.example";
    public static final String ANDER_BAHAR_MAX_SOCKET = "https://api.example";
    public static final String TEEN_PATTI_SOCKET = "https://app.example";
    public static final String POKER_SOCKET = "https://poker.example";

    private static SharedPreferences preferences(Context context) {
        // A file named after the package and private to the app.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String get(String key, Context context) {
        // null when the key was never stored.
        return preferences(context).getString(key, null);
    }

    public static Long getLong(String key, Context context) {
        String value = get(key, context);
        // Stored as decimal text.
        return value == null ? null : Long.valueOf(value);
    }

    public static void set(String key, String value, Context context) {
        // apply() writes to disk in the background, but a get right after already sees the new
        // value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static void set(String key, boolean value, Context context) {
        set(key, String.valueOf(value), context);
    }

    public static void remove(String key, Context context) {
        preferences(context).edit().remove(key).apply();
    }

    // Sound is on until the setting "SOUND" is stored as false.
    public static boolean isSound(Context context) {
        return !"false".equals(get("SOUND", context));
    }

    // True once the lobby lock was passed in this session (until the log out), or when the login
    // found no lobby password for the user.
    public static boolean isProtectedCall(Context context) {
        return "true".equals(get("PROTECTED_CALL", context));
    }
}
