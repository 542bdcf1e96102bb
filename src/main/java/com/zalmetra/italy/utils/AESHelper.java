package com.zalmetra.italy.utils;

/**
 * The stored id and key are hex-encoded credentials. They are deliberately not decoded in this
 * build: fromHex always throws, and ApiModule then sends blank credentials.
 */
public final class AESHelper {

    private AESHelper() {
    }

    public static String fromHex(String hex) throws Exception {
        throw new UnsupportedOperationException("Stored credentials are not decoded in this build");
    }
}
