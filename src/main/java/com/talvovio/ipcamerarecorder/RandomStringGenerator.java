/*
 * Builds random strings of a given length from the 62 digits and ASCII letters, drawing each
 * character with SecureRandom.
 */
package com.talvovio.ipcamerarecorder;

import java.security.SecureRandom;

public class RandomStringGenerator {

    public static SecureRandom random = new SecureRandom();
    private static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /**
     * A length of 0 gives an empty string; a negative length makes the StringBuilder constructor
     * throw.
     */
    public static String randomString(final int length) {
        StringBuilder sb = new StringBuilder(length);
        for(int i = 0; i < length; i++) {
            char c = ALPHABET.charAt(random.nextInt(ALPHABET.length()));
            sb.append(c);
        }
        return sb.toString();
    }
}
