package com.lanlaza.win32;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * Uses the same helper protocol as StartMenu. Each call starts a new process and writes a
 * command-name line, then one decimal or text line per argument. Failure is signalled only by text
 * on stderr.
 */
public class WindowsRegistry {

	/**
	 * Type codes numbered from zero, which are not the Win32 REG_* values.
	 */
	public final static int REG_BINARY = 0;
	public final static int REG_INT = 1;
	public final static int REG_EXPAND_STRING = 2;
	public final static int REG_STRING = 3;


	/**
	 * Root-key indices 0 to 6, sent as decimal text on the key line. They are not the Win32
	 * predefined HKEY handle values.
	 */
	public final static int HKEY_CLASSES_ROOT = 0;
	public  final static int HKEY_CURRENT_USER = 1;
	public  final static int HKEY_LOCAL_MACHINE = 2;
	public  final static int HKEY_USERS = 3;
	public  final static int HKEY_PERFORMANCE_DATA = 4;
	public final static int HKEY_DYN_DATA = 5;
	public final static int HKEY_CURRENT_CONFIG = 6;

	/**
	 * A one-element array, so exec runs the helper path as a single token, spaces included, with
	 * no arguments.
	 */
	private String [] exePath = null;

	public WindowsRegistry(String Path) {
		exePath = new String []  { Path };
	}

	/**
	 * Sends three lines: the command, the key index and the subkey path. Returns normally only if
	 * stderr stays empty. A null subKeyName is sent as the text "null".
	 */
	public void RegistryDeleteKey(int key, String subKeyName) throws RegistryException {

		Runtime run = Runtime.getRuntime();
		Process process = null;
		byte inputBuffer[] = new byte[500];
		byte outputBuffer[] = new byte[200];
		int bytesRead = 0;

		// get the process
		try {
			process = run.exec(exePath);

			BufferedOutputStream output = new BufferedOutputStream(process.getOutputStream());
			BufferedInputStream err = new BufferedInputStream(process.getErrorStream());

			try {
				// output the command to the subprocess
				String outputString = "RegistryDeleteKey\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputString.length());
				output.flush();

				// output the resulting string buffer to the process
				outputString = String.valueOf(key) + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputString.length());
				output.flush();

				// output the resulting string buffer to the process
				outputString = subKeyName + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();

				// read the subprocess error stream
				StringBuffer errString = new StringBuffer();
				// Blocks until the helper closes stderr. Stdin stays open, so the helper must stop
				// after reading its fixed number of lines.
				while (bytesRead > -1) {
					bytesRead = err.read(inputBuffer, 0, 500);
					if (bytesRead > -1)
						errString.append(new String(inputBuffer, 0, bytesRead));
				}

				// Exit status is never checked, so stderr text alone decides failure.
				if (errString.length() > 0) {
					throw new RegistryException(errString.toString());
				} else {
					return ;
				}


			} catch (IOException ioex) {
				// The cause is folded into the message text, not chained.
				throw new RegistryException("com.lanlaza.win32.WindowsRegistry: Unable to read Stream " + ioex.toString());
			}


		} catch (IOException ioex) {
			throw new RegistryException("com.lanlaza.win32.WindowsRegistry: Unable to load executable " + ioex.toString());
		} finally {
			release(process);
		}

	}


	/**
	 * Sends the same three-line request as RegistryDeleteKey under a different command name, with
	 * the same stderr rule.
	 */
	public void RegistryCreateKey(int key, String subKeyName) throws RegistryException {

		Runtime run = Runtime.getRuntime();
		Process process = null;
		byte inputBuffer[] = new byte[500];
		byte outputBuffer[] = new byte[200];
		int bytesRead = 0;

		// get the process
		try {
			process = run.exec(exePath);

			BufferedOutputStream output = new BufferedOutputStream(process.getOutputStream());
			BufferedInputStream err = new BufferedInputStream(process.getErrorStream());

			try {
				// output the command to the subprocess
				String outputString = "RegistryCreateKey\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputString.length());
				output.flush();

				// output the resulting string buffer to the process
				outputString = String.valueOf(key) + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputString.length());
				output.flush();

				// output the resulting string buffer to the process
				outputString = subKeyName + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();

				// read the subprocess error stream
				StringBuffer errString = new StringBuffer();
				while (bytesRead > -1) {
					bytesRead = err.read(inputBuffer, 0, 500);
					if (bytesRead > -1)
						errString.append(new String(inputBuffer, 0, bytesRead));
				}

				if (errString.length() > 0) {
					throw new RegistryException(errString.toString());
				} else {
					return ;
				}


			} catch (IOException ioex) {
				throw new RegistryException("com.lanlaza.win32.WindowsRegistry: Unable to read Stream " + ioex.toString());
			}


		} catch (IOException ioex) {
			throw new RegistryException("com.lanlaza.win32.WindowsRegistry: Unable to load executable " + ioex.toString());
		} finally {
			release(process);
		}

	}


	/**
	 * Sends four lines: the command, the key index, the subkey path and the value name. A newline
	 * inside any argument would shift the fields after it.
	 */
	public void RegistryDeleteValue(int key, String keySubName, String valueName) throws RegistryException {

		Runtime run = Runtime.getRuntime();
		Process process = null;
		byte inputBuffer[] = new byte[500];
		byte outputBuffer[] = new byte[200];
		int bytesRead = 0;

		// get the process
		try {
			process = run.exec(exePath);

			BufferedOutputStream output = new BufferedOutputStream(process.getOutputStream());
			BufferedInputStream err = new BufferedInputStream(process.getErrorStream());

			try {
				// output the command to the subprocess
				String outputString = "RegistryDeleteValue\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputString.length());
				output.flush();

				// output the resulting string buffer to the process
				outputString = String.valueOf(key) + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputString.length());
				output.flush();

				// output the resulting string buffer to the process
				outputString = keySubName + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();

				// output the resulting string buffer to the process
				outputString = valueName + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();

				// read the subprocess error stream
				StringBuffer errString = new StringBuffer();
				while (bytesRead > -1) {
					bytesRead = err.read(inputBuffer, 0, 500);
					if (bytesRead > -1)
						errString.append(new String(inputBuffer, 0, bytesRead));
				}

				if (errString.length() > 0) {
					throw new RegistryException(errString.toString());
				} else {
					return ;
				}


			} catch (IOException ioex) {
				throw new RegistryException("com.lanlaza.win32.WindowsRegistry: Unable to read Stream " + ioex.toString());
			}


		} catch (IOException ioex) {
			throw new RegistryException("com.lanlaza.win32.WindowsRegistry: Unable to load executable " + ioex.toString());
		} finally {
			release(process);
		}

	}

	/**
	 * Sends the same four-line request as RegistryDeleteValue. Stdout is read only after stderr
	 * reaches end of stream. The value comes back as raw text, including any trailing line ending
	 * the helper writes, and is neither trimmed nor converted by type.
	 */
	public String RegistryGetValue(int key, String keySubName, String valueName) throws RegistryException {

		Runtime run = Runtime.getRuntime();
		Process process = null;
		byte inputBuffer[] = new byte[500];
		byte outputBuffer[] = new byte[20];
		int bytesRead = 0;

		// get the process
		try {
			process = run.exec(exePath);

			BufferedOutputStream output = new BufferedOutputStream(process.getOutputStream());
			BufferedInputStream input = new BufferedInputStream(process.getInputStream());
			BufferedInputStream err = new BufferedInputStream(process.getErrorStream());

			try {
				// output the command to the subprocess
				String outputString = "RegistryGetValue\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputString.length());
				output.flush();

				// output the resulting string buffer to the process
				outputString = String.valueOf(key) + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputString.length());
				output.flush();

				// output the resulting string buffer to the process
				outputString = keySubName + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();

				// output the resulting string buffer to the process
				outputString = valueName + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();

				// read the subprocess output stream first, so a long value cannot fill its pipe
				// while the error stream is awaited
				StringBuffer inputString = new StringBuffer();
				while (bytesRead > -1) {
					bytesRead = input.read(inputBuffer, 0, 500);
					if (bytesRead > -1)
						inputString.append(new String(inputBuffer, 0, bytesRead));
					System.out.flush();
				}

				// read the subprocess error stream
				bytesRead = 0;
				StringBuffer errString = new StringBuffer();
				while (bytesRead > -1) {
					bytesRead = err.read(inputBuffer, 0, 500);
					if (bytesRead > -1)
						errString.append(new String(inputBuffer, 0, bytesRead));
				}

				if (errString.length() > 0) {
					throw new RegistryException(errString.toString());
				}

				return inputString.toString();

			} catch (IOException ioex) {
				throw new RegistryException("com.lanlaza.win32.StartMenu: Unable to read Stream " + ioex.toString());
			}
		} catch (IOException ioex) {
			throw new RegistryException("com.lanlaza.win32.StartMenu: Unable to load executable " + ioex.toString());
		} finally {
			release(process);
		}


	}

	/**
	 * Sends six lines in this order: the command, the key index, the subkey path, criteria as
	 * decimal, the value name and the value. The value always travels as text whatever criteria
	 * holds, so numeric data arrives in the caller's string form.
	 */
	public void RegistrySetValue(int key, String subKeyName, int criteria, String valueName, String value) throws RegistryException {

		Runtime run = Runtime.getRuntime();
		Process process = null;
		byte inputBuffer[] = new byte[500];
		byte outputBuffer[] = new byte[200];
		int bytesRead = 0;

		// get the process
		try {
			process = run.exec(exePath);

			BufferedOutputStream output = new BufferedOutputStream(process.getOutputStream());
			BufferedInputStream err = new BufferedInputStream(process.getErrorStream());

			try {
				// output the command to the subprocess
				String outputString = "RegistrySetValue\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputString.length());
				output.flush();

				// output the resulting string buffer to the process
				outputString = String.valueOf(key) + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputString.length());
				output.flush();

				// output the resulting string buffer to the process
				outputString = subKeyName + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();

				// output the resulting string buffer to the process
				outputString = String.valueOf(criteria) + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputString.length());
				output.flush();

				// output the resulting string buffer to the process
				outputString = valueName + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();

				// output the resulting string buffer to the process
				outputString = value + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();

				// read the subprocess error stream
				StringBuffer errString = new StringBuffer();
				while (bytesRead > -1) {
					bytesRead = err.read(inputBuffer, 0, 500);
					if (bytesRead > -1)
						errString.append(new String(inputBuffer, 0, bytesRead));
				}

				if (errString.length() > 0) {
					throw new RegistryException(errString.toString());
				} else {
					return ;
				}


			} catch (IOException ioex) {
				throw new RegistryException("com.lanlaza.win32.WindowsRegistry: Unable to read Stream " + ioex.toString());
			}


		} catch (IOException ioex) {
			throw new RegistryException("com.lanlaza.win32.WindowsRegistry: Unable to load executable " + ioex.toString());
		} finally {
			release(process);
		}
	}

	/**
	 * Sends two lines: the command and the text to expand. The result is the helper's raw stdout,
	 * returned untrimmed. Any stderr output throws, after stdout has been read.
	 */
	public String RegistryExpandEnvironmentStrings(String inputvar) throws RegistryException {
		Runtime run = Runtime.getRuntime();
		Process process = null;
		byte inputBuffer[] = new byte[500];
		byte outputBuffer[] = new byte[20];
		int bytesRead = 0;

		// get the process
		try {
			process = run.exec(exePath);

			BufferedOutputStream output = new BufferedOutputStream(process.getOutputStream());
			BufferedInputStream input = new BufferedInputStream(process.getInputStream());
			BufferedInputStream err = new BufferedInputStream(process.getErrorStream());

			try {
				// output the command to the subprocess
				String outputString = "RegistryExpandEnvironmentStrings\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputString.length());
				output.flush();

				// output the resulting string buffer to the process
				outputString = inputvar + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();

				// read the subprocess output stream first, so a long value cannot fill its pipe
				// while the error stream is awaited
				StringBuffer inputString = new StringBuffer();
				while (bytesRead > -1) {
					bytesRead = input.read(inputBuffer, 0, 500);
					if (bytesRead > -1)
						inputString.append(new String(inputBuffer, 0, bytesRead));
					System.out.flush();
				}

				// read the subprocess error stream
				bytesRead = 0;
				StringBuffer errString = new StringBuffer();
				while (bytesRead > -1) {
					bytesRead = err.read(inputBuffer, 0, 500);
					if (bytesRead > -1)
						errString.append(new String(inputBuffer, 0, bytesRead));
				}

				if (errString.length() > 0) {
					throw new RegistryException(errString.toString());
				}

				return inputString.toString();

			} catch (IOException ioex) {
				throw new RegistryException("com.lanlaza.win32.StartMenu: Unable to read Stream " + ioex.toString());
			}
		} catch (IOException ioex) {
			throw new RegistryException("com.lanlaza.win32.StartMenu: Unable to load executable " + ioex.toString());
		} finally {
			release(process);
		}
	}


	/** Closes the helper's three streams and ends it. */
	static void release(Process process) {
		if (process == null)
			return;
		try {
			process.getOutputStream().close();
			process.getInputStream().close();
			process.getErrorStream().close();
		} catch (IOException ioex) {
		}
		process.destroy();
	}
}
