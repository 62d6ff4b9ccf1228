package com.lanlaza.util;

import org.apache.commons.codec.digest.UnixCrypt;

/**
 * Traditional Unix crypt of a password with a two-character salt.
 */
public class Password {
	public static String crypt(String password, String salt) {
		return UnixCrypt.crypt(password, salt);
	}
}
