package com.lanlaza.util;

import org.apache.commons.codec.digest.Crypt;

/**
 * SHA-512 crypt of a password with a fresh random salt.
 */
public class Password {
	public static String crypt(String password) {
		return Crypt.crypt(password);
	}
}
