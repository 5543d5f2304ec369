// Stand-in for the maker's utility cipher (com.branerix.util.Cryptographer), which can't be had:
// AES-256-CBC over the JDK, keyed by the SHA-256 of the key string.
// See README.md, "Authentication provider", for making a value with openssl.
package com.branerix.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts Base64 text made by AES-256-CBC (zero IV, PKCS#7 padding) with the SHA-256 of the key string
 * (UTF-8) as key.
 */
public class Cryptographer {

	/**
	 * Decrypts a value.
	 *
	 * @param value the encrypted value, Base64 (surrounding white space is ignored)
	 * @param key the key string
	 * @return the plain text (UTF-8)
	 * @throws GeneralSecurityException when the value does not decrypt with the key
	 */
	public String decrypt(String value, String key) throws GeneralSecurityException {
		byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(new byte[16]));
		byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(value.trim()));
		return new String(plain, StandardCharsets.UTF_8);
	}
}
