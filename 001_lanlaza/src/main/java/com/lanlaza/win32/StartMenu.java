/*
 * Drives a separate helper executable over its standard streams, asking it either to create a
 * shortcut or to look up a folder path. Each public call starts a fresh helper process, writes a
 * command name and then one argument per line to its stdin, and treats any text on its stderr as
 * failure, throwing RegistryException with that text. GetFolderPath also collects the helper's
 * stdout as its result. Every call ends in WindowsRegistry.release, so no helper process outlives
 * the call that started it.
 */
package com.lanlaza.win32;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

public class StartMenu {


	/**
	 * Win32 ShowWindow codes; CreateShortCut writes its ShowCommand argument as decimal text, so
	 * SW_SHOWMAXIMIZED reaches the helper as the line "3".
	 */
	public static final int SW_SHOWNORMAL = 1;
	public static final int SW_SHOWMINIMIZED = 2;
	public static final int SW_SHOWMAXIMIZED = 3;
	public static final int SW_SHOWNOACTIVATE = 4;
	public static final int SW_SHOW = 5;
	public static final int SW_SHOWMINNOACTIVE = 7;
	public static final int SW_SHOWNA = 8;
	public static final int SW_RESTORE = 9;
	public static final int SW_SHOWDEFAULT = 10;




	/**
	 * Win32 CSIDL folder identifiers; note that the location parameters of this class take a
	 * String, not one of these ints.
	 */
	public static final int COMMON_ALTSTARTUP = 0x001e;    // non localized startup
	public static final int ALTSTARTUP = 0x001d;    // non localized startup
	public static final int DESKTOP = 0x0000;        // <desktop>
	public static final int PROGRAMS = 0x0002;       // Start Menu\Programs
	public static final int CONTROLS = 0x0003;       // My Computer\Control Panel
	public static final int STARTUP = 0x0007;        // Start Menu\Programs\Startup
	public static final int STARTMENU = 0x000b;
	public static final int DESKTOPDIRECTORY = 0x0010;
	public static final int COMMON_STARTMENU = 0x0016;
	public static final int COMMON_PROGRAMS = 0x0017;
	public static final int COMMON_STARTUP = 0x0018;
	public static final int COMMON_DESKTOPDIRECTORY = 0x0019;
	public static final int HISTORY = 0x0022;
	public static final int COOKIES = 0x0021;
	public static final int INTERNET_CACHE = 0x0020;
	public static final int COMMON_FAVORITES = 0x001f;
	public static final int DRIVES = 0x0011;
	public static final int NETWORK = 0x0012;
	public static final int FONTS = 0x0014;
	public static final int INTERNET = 0x0001;
	public static final int PRINTERS = 0x0004;
	public static final int PERSONAL = 0x0005;       // My Documents
	public static final int FAVORITES = 0x0006;      // <user name>\Favorites
	public static final int RECENT = 0x0008;         // <user name>\Recent
	public static final int SENDTO = 0x0009;         // <user name>\SendTo
	public static final int BITBUCKET = 0x000a;      // <desktop>\Recycle Bin
	public static final int NETHOOD = 0x0013;        // <user name>\nethood
	public static final int TEMPLATES = 0x0015;
	public static final int APPDATA = 0x001a;        // Application Data
	public static final int PRINTHOOD = 0x001b;      // <user name>\PrintHood


	/**
	 * Per-instance switch read by trace; it stays false until enableDebugging is called, and
	 * nothing turns it back off.
	 */
	private boolean TRACE = false;

	/**
	 * Path of the helper executable; each call launches it afresh with no arguments.
	 */
	private String exePath = null;

	public StartMenu(String regExePath) {
		exePath = regExePath;
	}

	public void enableDebugging() {
		TRACE = true;
	}

	/**
	 * Sends ten argument lines after the command, in a fixed order that the helper reads by
	 * position, so reordering or dropping a write shifts every later field. Null strings are
	 * written as the text "null" by string concatenation.
	 */
	public void CreateShortCut(String Target,
			String Folder,
			String LinkName,
			String Description,
			String IconFile,
			int iconIndex,
			String WorkingDir,
			String Arguments,
			int ShowCommand,
			String location)
			throws RegistryException {

		Runtime run = Runtime.getRuntime();
		byte inputBuffer[] = new byte[500];
		int bytesRead = 0;

		Process process = null;

		try {
			// Passing a one-element array means a path containing spaces is not split into tokens,
			// as Runtime.exec(String) would do.
			process = run.exec(new String[]{exePath});
			BufferedOutputStream output = new BufferedOutputStream(process.getOutputStream());
			BufferedInputStream err = new BufferedInputStream(process.getErrorStream());

			try {
				// output the command to the subprocess
				String outputString = "CreateShortCut\n";
				byte[] outputBuffer = outputString.getBytes();

				// The length here is in chars, which equals the byte count only because the
				// command text is ASCII: 15 for CreateShortCut plus the newline.
				output.write(outputBuffer, 0, outputString.length());
				output.flush();

				// the target path
				outputString = Target + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();
				trace("Target: " + outputString);

				// the top level folder to link from
				outputString = Folder + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();
				trace("Folder: " + outputString);


				// the name of the program link icon
				outputString = LinkName + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();
				trace("LinkName: " + outputString);


				// the Description property of the execution
				outputString = Description + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();
				trace("Description: " + outputString);

				// the IconFile property of the execution
				outputString = IconFile + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();
				trace("IconFile: " + outputString);

				// the iconIndex property of the execution
				outputString = String.valueOf(iconIndex) + "\n";
				outputBuffer = outputString.getBytes();
				// Digits and the minus sign are ASCII, so char length equals byte length; an
				// iconIndex of -1 is sent as the three bytes of "-1" plus a newline.
				output.write(outputBuffer, 0, outputString.length());
				output.flush();
				trace("iconIndex: " + outputString);

				// the WorkingDir property of the execution
				outputString = WorkingDir + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();
				trace("WorkingDir: " + outputString);

				// the Arguments property of the execution
				outputString = Arguments + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();
				trace("Arguments: " + outputString);

				// the ShowCommand property of the execution
				outputString = String.valueOf(ShowCommand) + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputString.length());
				output.flush();
				trace("ShowCommand: " + outputString);

				// the location property of the execution
				outputString = location + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();
				trace("location: " + outputString);


				// read the subprocess error stream
				StringBuilder errString = new StringBuilder();
				// bytesRead starts at 0 only so the loop is entered; read returns -1 at end of
				// stream, which comes when the helper closes stderr, normally on exit. Stdin is
				// still open at this point, so the helper has to stop reading after the last line
				// rather than wait for end of input.
				while (bytesRead > -1) {
					bytesRead = err.read(inputBuffer, 0, 500);
					if (bytesRead > -1)
						errString.append(new String(inputBuffer, 0, bytesRead));
				}

				// Any stderr text at all, even one byte, counts as failure and becomes the
				// exception message; empty stderr means success.
				if (errString.length() > 0) {
					throw new RegistryException(errString.toString());
				} else {
					return;
				}

			} catch (IOException ioex) {
				trace("Unable to read stream: " + ioex);
				throw new RegistryException("com.lanlaza.win32.StartMenu: Unable to read Stream", ioex);
			}

		} catch (IOException ioex) {
			trace("Unable to load utility executable: " + ioex);
			throw new RegistryException("com.lanlaza.win32.StartMenu: Unable to load executable", ioex);
		} finally {
			// Runs on success and on every exception, closing the three streams and destroying the
			// helper.
			WindowsRegistry.release(process);
		}


	}


	private void trace(String message) {
		if (TRACE)
			System.err.println("StartMenu:    " + message.trim());
	}


	/**
	 * Sends the command and one location line, then returns the helper's stdout untrimmed,
	 * including any trailing newline it writes; stderr text throws instead.
	 */
	public String GetFolderPath(String location) throws RegistryException {
		Runtime run = Runtime.getRuntime();
		Process process = null;
		byte inputBuffer[] = new byte[500];
		byte outputBuffer[] = new byte[20];
		int bytesRead = 0;

		// get the process
		try {
			process = run.exec(new String[]{exePath});

			BufferedOutputStream output = new BufferedOutputStream(process.getOutputStream());
			BufferedInputStream input = new BufferedInputStream(process.getInputStream());
			BufferedInputStream err = new BufferedInputStream(process.getErrorStream());

			try {
				// output the command to the subprocess
				String outputString = "GetFolderPath\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputString.length());
				output.flush();

				// output the resulting string buffer to the process
				outputString = location + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();

				// read the subprocess error stream
				StringBuilder errString = new StringBuilder();
				while (bytesRead > -1) {
					bytesRead = err.read(inputBuffer, 0, 500);
					if (bytesRead > -1)
						errString.append(new String(inputBuffer, 0, bytesRead));
				}

				if (errString.length() > 0) {
					throw new RegistryException(errString.toString());
				}

				// read the subprocess output stream
				bytesRead = 0;
				StringBuilder inputString = new StringBuilder();
				while (bytesRead > -1) {
					bytesRead = input.read(inputBuffer, 0, 500);
					if (bytesRead > -1)
						inputString.append(new String(inputBuffer, 0, bytesRead));
					System.out.flush();
				}

				return inputString.toString();

			} catch (IOException ioex) {
				// Unlike CreateShortCut, only the exception's text is kept, not the IOException as
				// the cause.
				throw new RegistryException("com.lanlaza.win32.StartMenu: Unable to read Stream " + ioex.toString());
			}
		} catch (IOException ioex) {
			throw new RegistryException("com.lanlaza.win32.StartMenu: Unable to load executable " + ioex.toString());
		} finally {
			WindowsRegistry.release(process);
		}
	}


}
