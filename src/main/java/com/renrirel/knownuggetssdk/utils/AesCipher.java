package com.renrirel.knownuggetssdk.utils;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based AES-CBC. Each encrypt derives a fresh key from prefKey and a random 32-byte salt,
 * so equal inputs give different outputs.
 */
public class AesCipher {
    private static final SecureRandom random = new SecureRandom();
    private static String prefKey = "PREF_KEY_PLACEHOLDER";

    /**
     * Encrypts the given string using AES encryption.
     * The result holds the Base64-encoded salt, IV, and encrypted data separated by "]".
     *
     * @param string The string to encrypt
     * @return The encrypted string
     */
    public static String encrypt(String string) {
        byte[] salt = generateSalt();
        // A PBKDF2 derivation runs on every encrypt and every decrypt.
        SecretKey key = deriveKey(prefKey, salt);
        try {
            Cipher pbeCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // AES has a 16-byte block, so the IV is 16 bytes.
            byte[] iv = generateRandomBytes(pbeCipher.getBlockSize());
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            pbeCipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
            byte[] inputBytes = string.getBytes("UTF-8");
            byte[] ciphertext = pbeCipher.doFinal(inputBytes);
            if (salt != null) {
                // The format is salt]iv]ciphertext. "]" is not in the Base64 alphabet, so
                // decrypt's split is unambiguous. For example, a 32-byte salt gives 44 chars, the
                // IV 24, and a 5-byte input padded to 16 bytes gives 24.
                return String.format("%s%s%s%s%s", encodeBase64(salt), "]", encodeBase64(iv), "]", encodeBase64(ciphertext));
            } else {
                return String.format("%s%s%s", encodeBase64(iv), "]", encodeBase64(ciphertext));
            }
        } catch (Exception e) {
            // Any cipher failure yields "" instead of throwing, which matches what decrypt returns
            // on failure.
            return "";
        }
    }

    /**
     * Encodes the given byte array to a Base64-encoded string.
     *
     * @param bytes The bytes to encode
     * @return The Base64-encoded string
     */
    public static String encodeBase64(byte[] bytes) {
        // NO_WRAP keeps the output on one line with no newline that could end up inside a
        // "]"-separated field.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Derives a secret key from the given password and salt using PBKDF2.
     *
     * @param password The password to derive the key from
     * @param salt     The salt to use for key derivation
     * @return The derived secret key
     */
    private static SecretKey deriveKey(String password, byte[] salt) {
        try {
            // A 256-bit derived key selects AES-256.
            final int pswdIterations = 1000;
            final int keySize = 256;
            PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray(), salt, pswdIterations, keySize);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] keyBytes = factory.generateSecret(pbeKeySpec).getEncoded();
            return new SecretKeySpec(keyBytes, "AES");
        } catch (Exception e) {
            // Derivation errors surface as unchecked exceptions, unlike cipher errors, which
            // return "".
            throw new RuntimeException(e);
        }
    }

    /**
     * Generates a random salt for key derivation.
     *
     * @return The generated salt
     */
    private static byte[] generateSalt() {
        byte[] b = new byte[32];
        random.nextBytes(b);
        return b;
    }

    /**
     * Generates random bytes for the IV.
     *
     * @param size The size of the IV
     * @return The generated IV
     */
    private static byte[] generateRandomBytes(int size) {
        byte[] b = new byte[size];
        random.nextBytes(b);
        return b;
    }

    /**
     * Decrypts the given string using AES decryption.
     * The input string must include the Base64-encoded salt, IV, and encrypted data separated by "]".
     *
     * @param string The string to decrypt
     * @return The decrypted string
     */
    public static String decrypt(String string) {
        // The input must split into exactly three fields. split drops trailing empty strings, so
        // "a]b]" gives two fields and is rejected.
        String[] fields = string.split("]");
        if (fields.length != 3) {
            return "";
        }
        byte[] salt = decodeBase64(fields[0]);
        byte[] iv = decodeBase64(fields[1]);
        // Invalid Base64 throws IllegalArgumentException here, before the try, so it reaches the
        // caller.
        byte[] cipherBytes = decodeBase64(fields[2]);
        SecretKey key = deriveKey(prefKey, salt);
        try {
            Cipher pbeCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            pbeCipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] plaintext = pbeCipher.doFinal(cipherBytes);
            return new String(plaintext, "UTF-8");
        } catch (Exception e) {
            // A wrong key, corrupted data or bad padding all return "".
            return "";
        }
    }

    /**
     * Decodes a Base64-encoded string to a byte array.
     *
     * @param string The Base64-encoded string
     * @return The decoded byte array
     */
    public static byte[] decodeBase64(String string) {
        return Base64.decode(string, Base64.NO_WRAP);
    }

}
