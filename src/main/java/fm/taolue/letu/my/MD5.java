/*
 * Hashes a string with MD5 and writes it as lower-case hex, the form the sign-in request sends in
 * place of the typed password.
 */
package fm.taolue.letu.my;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码加密: the account server takes passwords as the MD5 of the text, in 32 lower-case hex digits.
 */
public class MD5 {

	/**
	 * Returns the MD5 of the UTF-8 bytes of str as 32 lower-case hex digits, or null for null input.
	 */
	public static String stringToMD5(String str) {
		if (str == null) {
			return null;
		}
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Masking with 0xff turns negative bytes into 0-255, and %02x pads them; e.g. -1
				// becomes "ff" and 10 becomes "0a", so the result is always 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
