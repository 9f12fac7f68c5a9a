/*
 * App-wide constants read by other classes: a server host, string keys, a music folder name, a
 * channel id, an integer code, and a group page link that appends FB_GROUP_ID to a fixed prefix.
 */
package com.lannemex.ssa;

public class Domain {
    public static final String HOST = "https://www.app-vendor.example";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String KV_DEVICE_TOKEN_NOT = "push_not_token";
    public static final String PUBLIC_MUSIC_DIR_FOR_AUDIO = "SSA";
    public static final String CHANNEL_ID = "com.lannemex.ssa";
    public static final int NOT_LOGGED_IN_CODE = 408;
    public static final String FB_GROUP_ID = "100000000000000";
    /**
     * A compile-time concatenation, so changing FB_GROUP_ID changes this link too.
     */
    public static final String FB_GROUP = "https://www.facebook.com/groups/" + FB_GROUP_ID;
    public static final String CONTACT_SUPPORT_LINK = "https://helpdesk.app-vendor.example/hc/en-us/categories/support";
}
