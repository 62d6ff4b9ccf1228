package com.lanlaza.win32;

/**
 * thrown for all problems loading registry value
 * 
 *
 */
public class RegistryException extends Exception {
	/**
	 * The message is null when built this way.
	 */
	public RegistryException(){
		super();
	}
	public RegistryException(String msg){
		super(msg);
	}
	public RegistryException(String msg, Throwable cause){
		super(msg, cause);
	}
}
