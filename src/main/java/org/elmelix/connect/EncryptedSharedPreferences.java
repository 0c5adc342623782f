/*
 * Wraps a SharedPreferences so that both the name and the value of each entry are stored as Base64
 * text of AES ciphertext, under one key fixed at construction. getBoolean and putBoolean encrypt
 * the caller's name to find the entry, and decrypt turns a stored value back into text. Cipher
 * failures while decrypting return null; any other failure becomes an IllegalStateException.
 */
package org.elmelix.connect;

import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose keys and values are stored AES-encrypted, with a key derived from a
 * secret; values are read back decrypted.
 */
public class EncryptedSharedPreferences {

	/**
	 * With a fixed key this mode maps equal plaintext to equal ciphertext, which is what lets
	 * encrypt(key) find the same entry on every read and write.
	 */
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private SharedPreferences mPreferences;
	private SecretKeySpec mKey;

	public EncryptedSharedPreferences(SharedPreferences preferences, String secret) {
		mPreferences = preferences;
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes("UTF-8"));
			// The SHA-256 digest is 32 bytes; its first 16 make a 128-bit AES key, so a secret of
			// any length yields a valid key size.
			mKey = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean getBoolean(String key, boolean defValue) {
		// The name is looked up in its encrypted form, and defValue comes back only when no entry
		// exists under it.
		String value = mPreferences.getString(encrypt(key), null);
		return value == null ? defValue : Boolean.parseBoolean(decrypt(value));
	}

	public void putBoolean(String key, boolean value) {
		// Both name and value are encrypted before storing; commit writes synchronously.
		mPreferences.edit().putString(encrypt(key), encrypt(Boolean.toString(value))).commit();
	}

	private String encrypt(String plain) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, mKey);
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String decrypt(String encrypted) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, mKey);
			return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
		} catch (GeneralSecurityException e) {
			// not written with this key: treated as unset
			return null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
