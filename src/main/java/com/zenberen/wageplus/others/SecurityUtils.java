/*
 * Hex-encodes SHA-1 digests and builds random strings from a fixed character set.
 */
package com.zenberen.wageplus.others;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class SecurityUtils {
    private static String toHex(byte[] buf) {
        StringBuilder result = new StringBuilder();
        int high, low;
        for (byte b : buf) {
            // The byte is promoted to int with sign extension, so the 0x0f mask is what keeps high
            // between 0 and 15; byte -1 gives high 15 and low 15, written as ff.
            high = (b >>> 4) & 0x0f;
            low = b & 0x0f;

            appendHex(result, high);
            appendHex(result, low);
        }
        return result.toString();
    }

    private static void appendHex(StringBuilder result, int halfByte) {
        if (halfByte < 0 || halfByte > 9) {
            // Values 10 to 15 map to lowercase a to f.
            result.append((char) ('a' + (halfByte - 10)));
        } else {
            result.append((char) ('0' + halfByte));
        }
    }

    public String randomAlphanumeric(int length) {
        Random r = new Random();
        StringBuilder sb = new StringBuilder(length);
        String chars = "0123456789QWERTYUIOPLKJHGFDSAZXCVBNMqwertyupkjmnbgfvda";
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from chars with java.util.Random, so repeats are
            // possible.
            int index = r.nextInt(chars.length());
            char c = chars.charAt(index);
            sb.append(c);
        }
        return sb.toString();
    }

    public String sha1Hex(String value) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 turns any character above U+00FF into ?, so such inputs can hash alike; the
        // 20-byte digest becomes 40 hex characters.
        byte[] buff = value.getBytes("iso-8859-1");
        md.update(buff, 0, buff.length);
        byte[] sha1hash = md.digest();
        return toHex(sha1hash);
    }
}
