/*
 * Computes MD5 digests of a UTF-8 string or of a file's bytes, rendered as two lower-case hex
 * digits per byte, 32 characters in all.
 */
package se.ixdelio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex strings.
 */
public final class HashUtils {

    private HashUtils() {
    }

    public static String md5(String text) {
        MessageDigest digest = newDigest();
        return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Whether the file's MD5 equals the given hex digest; an unreadable file never matches.
     */
    public static boolean matches(String md5, File file) {
        MessageDigest digest = newDigest();
        try (InputStream in = new FileInputStream(file)) {
            // Streams the file in 8 KB chunks so a large file is never held in memory whole; only
            // the bytes actually read into each chunk are hashed.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } catch (IOException e) {
            return false;
        }
        // Case is ignored, so an upper-case expected digest also matches, while a null expected
        // digest never does.
        return toHex(digest.digest()).equalsIgnoreCase(md5);
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a digest every Java platform must provide, so this is not expected to throw.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff reads the byte as unsigned: byte -1 becomes 255 and prints as "ff"
            // instead of a sign-extended value.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
