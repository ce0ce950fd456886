package com.calviria.abchamp.app.config;

/**
 * Settings of the running app. The login fills ALL_GAME and HOME_POPUP_IMAGE from its answer.
 */
public class GlobalConfig {
    public static Boolean ANIMATION_ENABLE;
    public static String CC_CODE;
    public static String DEVICE_ID;
    public static String FIREBASE_TOKEN;
    public static String HOME_POPUP_IMAGE;
    public static String AMOUNT_SIMPLE = "\u20B9";
    /**
     * Starts as an empty AllGame, so until the login answer replaces it no game is active or on
     * hold.
     */
    public static AllGame ALL_GAME = new AllGame();
}
