/*
 * Holds the app's configuration as statics. The server public key is the only mutable state. It
 * lives in a volatile field that setPublic writes and getPublic reads, so a key set on a network
 * thread is seen by later reads on any thread. The API host and the ad placement ids are
 * constants.
 */
package com.calnelio.business.core.config;

/**
 * App configuration: the API host, the public key for decrypting play URLs, and the ad placement
 * ids.
 */
public final class KeyManager {

    /** The API host of the presenters and UserApi. */
    public static final String API_HOST = "http://api.service.example";

    /** 广点通 native ad placement for the home lists. */
    private static final String GDT_CHANNEL_ID = "6040749702835933";

    /** 广点通 native ad placement for the detail pages. */
    private static final String GDT_PLAY_ID = "5060144752538427";

    /** The server's public key (Base64 X.509); empty until the presenters have fetched it. */
    private static volatile String publicKey = "";

    private KeyManager() {
    }

    public static String getPublic() {
        // Returns whatever value was last set. It does not check whether the key has been fetched.
        return publicKey;
    }

    /** Stores the key fetched from the server; every later decrypt reads it from here. */
    public static void setPublic(String key) {
        // The key is not validated here. CryptoUtils.decrypt returns null for a key it cannot
        // parse.
        publicKey = key;
    }

    public static String getGDTChannelId() {
        return GDT_CHANNEL_ID;
    }

    public static String getGDTPlayId() {
        return GDT_PLAY_ID;
    }
}
