/*
 * Checked exception with a no-message and a message-only constructor.
 */
package com.lanlaza.win32;

public class WindowsException extends Exception {
	public WindowsException() {
	}

	public WindowsException(String msg) {
		super(msg);
	}
}
