// Stand-in for the ERP utility's block cipher (com.branerix.erpln.util.encryption.BlockEncryption),
// which can't be had: AES-256-CBC over the JDK, keyed by the SHA-256 of the key string.
// See README.md, "ERP back-end stand-in", for making a value with openssl.
package com.branerix.erpln.util.encryption;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts Base64 text made by AES-256-CBC (zero IV, PKCS#7 padding) with the SHA-256 of the key
 * string (UTF-8) as key.
 */
public final class BlockEncryption {

	/**
	 * Decrypts a value.
	 *
	 * @param value the encrypted value, Base64
	 * @param key the key string
	 * @return the plain text (UTF-8)
	 * @throws IllegalArgumentException when the value is not Base64 or does not decrypt with the key
	 */
	public static String DecryptToString(String value, String key) {
		try {
			byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(new byte[16]));
			byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(value.trim()));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("Cannot decrypt the value with the given key", e);
		}
	}
}
