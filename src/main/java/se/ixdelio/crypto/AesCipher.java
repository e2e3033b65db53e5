/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding under one fixed key. Each
 * encryption uses a fresh random IV, puts it in front of the ciphertext and Base64-encodes the
 * whole. decrypt reverses those steps, so only strings made by encrypt with the same key come back
 * as plaintext.
 */
package se.ixdelio.crypto;

import android.text.TextUtils;
import android.util.Base64;

import java.security.Key;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher implements StringCipher {

    private final Key key;

    public AesCipher(byte[] key) {
        // The key bytes must be 16, 24 or 32 long. Any other length fails in cipher.init, so
        // encrypt returns null and decrypt returns its input.
        this.key = new SecretKeySpec(key, "AES");
    }

    @Override
    public String encrypt(String text) {
        // Empty or null text returns unchanged; a failure returns null, so no plaintext passes
        // for encrypted text.
        if (!TextUtils.isEmpty(text)) {
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // generate IV
                byte[] iv = new byte[cipher.getBlockSize()];
                // The IV is one cipher block (16 bytes for AES) taken from SecureRandom, so the
                // same text encrypts differently on each call.
                Random random = new SecureRandom();
                for (int i = 0; i < iv.length; i++) {
                    iv[i] = (byte) random.nextInt(256);
                }
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
                // encrypt text
                byte[] encrypted = cipher.doFinal(text.getBytes());
                // copy IV & encrypted text to a single array
                byte[] combined = new byte[iv.length + encrypted.length];
                // The layout is IV first, then ciphertext. For "hi", 2 bytes pad to one 16-byte
                // block, giving 16 + 16 = 32 bytes and 44 Base64 characters.
                System.arraycopy(iv, 0, combined, 0, iv.length);
                System.arraycopy(encrypted, 0, combined, iv.length, encrypted.length);
                // base64 encode
                text = Base64.encodeToString(combined, Base64.NO_WRAP);
            } catch (Exception e) {
                return null;
            }
        }
        return text;
    }

    @Override
    public String decrypt(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // base64 decode
                byte[] combined = Base64.decode(text, Base64.NO_WRAP);
                // read IV
                byte[] iv = new byte[cipher.getBlockSize()];
                // If the input decodes to fewer bytes than one block, this copy throws. That case,
                // and a wrong key or bad padding, all reach the catch, and the input is returned
                // unchanged.
                System.arraycopy(combined, 0, iv, 0, iv.length);
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                // read encrypted text
                byte[] encrypted = new byte[combined.length - iv.length];
                System.arraycopy(combined, iv.length, encrypted, 0, encrypted.length);
                // decrypt text
                byte[] decrypted = cipher.doFinal(encrypted);
                // Uses the platform default charset, as text.getBytes() does in encrypt.
                return new String(decrypted);
            } catch (Exception e) {
                // i dont care
            }
        }
        return text;
    }
}
