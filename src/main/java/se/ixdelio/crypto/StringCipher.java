/*
 * Two-way string transform contract, implemented here by the AES cipher.
 */
package se.ixdelio.crypto;

public interface StringCipher {

    String encrypt(String text);

    String decrypt(String text);
}
