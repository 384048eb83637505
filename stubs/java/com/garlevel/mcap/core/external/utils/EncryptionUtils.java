/* Stand-in for the host platform core (not available here): symmetric encryption (AES-GCM); the output is Base64 text, so it survives new String(bytes). */
package com.garlevel.mcap.core.external.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

public class EncryptionUtils {
	private static final int IV_LENGTH = 12;

	/** Encrypts the text with the current encryption key. */
	public static byte[] encrypt(String plainText) throws Exception {
		return encrypt(GenericUtils.getEncryptionKey(), plainText.getBytes(StandardCharsets.UTF_8));
	}

	/** Decrypts text that encrypt(String) gave, with the current encryption key. */
	public static byte[] decrypt(String encryptedText) throws Exception {
		return decrypt(GenericUtils.getEncryptionKey(), encryptedText.getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] encrypt(String key, byte[] plainBytes) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		byte[] cipherBytes = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plainBytes);
		return Base64.getEncoder().encode(ByteBuffer.allocate(iv.length + cipherBytes.length).put(iv).put(cipherBytes).array());
	}

	public static byte[] decrypt(String key, byte[] encryptedBytes) throws Exception {
		byte[] raw = Base64.getDecoder().decode(encryptedBytes);
		return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(raw, IV_LENGTH)).doFinal(raw, IV_LENGTH, raw.length - IV_LENGTH);
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}
