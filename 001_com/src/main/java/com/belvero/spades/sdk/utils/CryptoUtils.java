/*
 * Formats bytes as hex and provides an encrypt/decrypt pair keyed by a pass phrase. decrypt
 * accepts only the layout encrypt produces: a 16-byte IV followed by CBC cipher text, the whole
 * thing Base64 encoded.
 */
package com.belvero.spades.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Hashes and symmetric encryption. encrypt uses AES with the SHA-256 of the pass phrase as key and
 * a random IV, and gives Base64 of the IV followed by the cipher text; decrypt reverses it.
 */
public class CryptoUtils {

	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	/**
	 * AES works on 16-byte blocks, which is why the IV and the prefix that decrypt strips are both
	 * 16 bytes.
	 */
	private static final int IV_LENGTH = 16;

	public static String bytesToHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// %02x treats each byte as unsigned and pads it to two lowercase digits, so (byte)-1
			// becomes ff and 10 becomes 0a.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	public static String encrypt(String text, String passPhrase) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A new IV on every call means the same text and pass phrase encrypt to a different string
		// each time.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, keyOf(passPhrase), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));

		// copyOf both copies the IV and makes room for the cipher text. For example, 5 bytes of
		// text pad to one 16-byte block, giving 32 bytes before Base64.
		byte[] ivAndEncrypted = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, ivAndEncrypted, IV_LENGTH, encrypted.length);
		return Base64.encodeBase64String(ivAndEncrypted);
	}

	public static String decrypt(String text, String passPhrase) throws Exception {
		byte[] ivAndEncrypted = Base64.decodeBase64(text);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, keyOf(passPhrase), new IvParameterSpec(ivAndEncrypted, 0, IV_LENGTH));
		// Input that decodes to fewer than 16 bytes makes the IV spec or doFinal throw, and the
		// exception goes to the caller.
		byte[] decrypted = cipher.doFinal(ivAndEncrypted, IV_LENGTH, ivAndEncrypted.length - IV_LENGTH);
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	private static SecretKeySpec keyOf(String passPhrase) throws NoSuchAlgorithmException {
		// Hashing the phrase gives a 32-byte key whatever the phrase length, which selects
		// AES-256.
		byte[] key = MessageDigest.getInstance("SHA-256").digest(passPhrase.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(key, "AES");
	}
}
