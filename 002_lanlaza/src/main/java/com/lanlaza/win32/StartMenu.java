package com.lanlaza.win32;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * <p><b>com.lanlaza.win32 Documentation - StartMenu</b> drives an external
 * executable that creates shortcuts and looks up special folder paths.</p>
 * <p><b>Constants for <i>GetFolderPath</i> and <i>CreateShortCut</i></b></p>
 * <p><pre><b>Constant  List</b>
 * DESKTOP = 0;
 * PROGRAMS = 2;
 * CONTROLS = 3;
 * STARTUP = 7; 
 * STARTMENU = 11; 
 * DESKTOPDIRECTORY = 16; 
 * COMMON_STARTMENU = 22; 
 * COMMON_PROGRAMS = 23; 
 * COMMON_STARTUP = 24; 
 * COMMON_DESKTOPDIRECTORY = 25;
 * INTERNET = 1;
 * PRINTERS = 4;
 * PERSONAL = 5;
 * FAVORITES = 6;
 * RECENT = 8;
 * SENDTO = 9;
 * BITBUCKET = 10;
 * NETHOOD = 19; 
 * TEMPLATES = 21;
 * APPDATA = 26; 
 * PRINTHOOD = 27;</pre></p>
 *
 */
public class StartMenu {
	/*** Activates and displays the window in its normal state */
	public static final int SW_SHOWNORMAL = 1;
	/*** Show the window but minimize */
	public static final int SW_SHOWMINIMIZED = 2;
	/*** Show the window but maximize */
	public static final int SW_SHOWMAXIMIZED = 3;
	/*** Show the window without activating it */
	public static final int SW_SHOWNOACTIVATE = 4;
	/*** Activates the window and displays it in its current size and position */
	public static final int SW_SHOW = 5;
	/*** minimize the window, and not activate */
	public static final int SW_SHOWMINNOACTIVE = 7;
	/*** Show the window in its current state without activating it */
	public static final int SW_SHOWNA = 8;
	/*** Take the window out of min or max back to normal state */
	public static final int SW_RESTORE = 9;
	/*** Proper window state
	 * The window is shown based on the flags 
	 * specified in the STARTUPINFO structure
	 */
	public static final int SW_SHOWDEFAULT = 10;
	
	/*** 30 - COMMON ALT STARTUP */
	public static final int COMMON_ALTSTARTUP = 30;
	/*** 29 - ALT STARTUP */
	public static final int ALTSTARTUP = 29;
	/*** 0 - DESKTOP */
	public static final int DESKTOP = 0;
	/*** 2 - PROGRAMS */
	public static final int PROGRAMS = 2;
	/*** 3 - CONTROLS */
	public static final int CONTROLS = 3;
	/*** 7 - STARTUP */
	public static final int STARTUP = 7; 
	/*** 11 - STARTMENU */
	public static final int STARTMENU = 11; 
	/*** 16 - DESKTOPDIRECTORY */
	public static final int DESKTOPDIRECTORY = 16; 
	/*** 22 - COMMON STARTMENU */
	public static final int COMMON_STARTMENU = 22; 
	/*** 23 - COMMON PROGRAMS */
	public static final int COMMON_PROGRAMS = 23; 
	/*** 24 - COMMON STARTUP */
	public static final int COMMON_STARTUP = 24; 
	/*** 25 - COMMON DESKTOPDIRECTORY */
	public static final int COMMON_DESKTOPDIRECTORY = 25;
	/*** 34 - HISTORY */
	public static final int HISTORY = 34;
	/*** 33 - COOKIES */
	public static final int COOKIES = 33;
	/*** 32 - INTERNET CACHE */
	public static final int INTERNET_CACHE = 32;
	/*** 31 - COMMON FAVORITES */
	public static final int COMMON_FAVORITES = 31;
	/*** 17 - DRIVES */
	public static final int DRIVES = 17;
	/*** 18 - NETWORK */
	public static final int NETWORK = 18;
	/*** 20 - FONTS */
	public static final int FONTS = 20;
	/*** 1 - INTERNET */
	public static final int INTERNET = 1;
	/*** 4 - PRINTERS */
	public static final int PRINTERS = 4;
	/*** 5 - PERSONAL */
	public static final int PERSONAL = 5;
	/*** 6 - FAVORITES */
	public static final int FAVORITES = 6;
	/*** 8 - RECENT */
	public static final int RECENT = 8;	
	/*** 9 - SENDTO */
	public static final int SENDTO = 9;
	/*** 10 - BITBUCKET */
	public static final int BITBUCKET = 10;
	/*** 19 - NETHOOD */
	public static final int NETHOOD = 19; 
	/*** 21 - TEMPLATES */
	public static final int TEMPLATES = 21;
	/*** 26 - APPDATA */
	public static final int APPDATA = 26; 
	/*** 27 - PRINTHOOD */
	public static final int PRINTHOOD = 27;
	
	private String exePath = null;
	private static final boolean TRACE = false;
	
	/**
	 * constructor for StartMenu object, takes exePath
	 */
	public StartMenu(String regExePath){
		// The path is stored as given and used unchanged on every call.
		exePath = regExePath;
	}
	/**
	 * create a Short Cut 
	 */
	public void CreateShortCut(String Target, String Folder, 
			String LinkName, String Description, String IconFile, 
			int iconIndex, String WorkingDir, String Arguments, 
			int ShowCommand, String location)throws RegistryException{
		// Each call starts a new process that handles exactly one command.
		Runtime run = Runtime.getRuntime();
		Process process = null;
		byte[] inputBuffer = new byte[500];
		byte[] outputBuffer = new byte[300];
		int bytesRead = 0;	
		StringBuffer errString = null;		
		try{
			// The path is passed as a one-element array, so it is not split on spaces.
			process = run.exec(new String[]{exePath});
			BufferedOutputStream output = new BufferedOutputStream(process.getOutputStream());
			BufferedInputStream err = new BufferedInputStream(process.getErrorStream());
	    	try{
				// The process reads the command name and then one line per field in this fixed
				// order, so reordering these writes changes what each line means.
				String outputString = "CreateShortCut" + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputString.length());
				output.flush();

				// A null String is sent as the text "null".
				outputString = Target + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();

				outputString = Folder + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();

				outputString = LinkName + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();

				outputString = Description + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();

				outputString = IconFile + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();

				// Numbers are sent as decimal text, so iconIndex 3 is sent as "3\n".
				outputString = String.valueOf(iconIndex) + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();

				outputString = WorkingDir + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();

				outputString = Arguments + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();

				outputString = String.valueOf(ShowCommand) + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();
				
				outputString = location + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputBuffer.length);
				output.flush();								

				// anything written to the error stream means the call failed
				errString = new StringBuffer();			
				while(bytesRead > -1){
					bytesRead = err.read(inputBuffer, 0, 500);
					if (bytesRead > -1){
						errString.append(new String(inputBuffer, 0, bytesRead));
					}
				}
				// Any error output at all, even a lone newline, fails the call, and that text
				// becomes the message.
				if (errString.length() > 0){
					throw new RegistryException(errString.toString());
				}
				// The process's standard output is never read here.
				return;
	    	}
	    	catch(IOException ioex){
	    		// This wraps failures while writing the fields or reading errors, not failures to
	    		// start the process.
	    		throw new RegistryException("com.lanlaza.win32.StartMenu: Unable to read Stream " + ioex.toString());
	    	}
	    	finally{
	    		release(process);
	    	}		
		} 
		catch(IOException ioex){
			// This wraps a failure of exec itself, such as a bad exePath.
			throw new RegistryException("com.lanlaza.win32.StartMenu: Unable to load executable " + ioex.toString());
		}
	}
	private static void release(Process process){
		try{ process.getOutputStream().close(); }catch(IOException e){}
		try{ process.getInputStream().close(); }catch(IOException e){}
		try{ process.getErrorStream().close(); }catch(IOException e){}
		process.destroy();
	}
	/**
	 * get folder path
	 */
	public String GetFolderPath(String location)throws RegistryException{
		Runtime run = Runtime.getRuntime();
		Process process = null;
		byte[] inputBuffer = new byte[500];
		byte[] outputBuffer = new byte[20];
		int bytesRead = 0;	
		StringBuffer errString = null;		
		try{
			process = run.exec(new String[]{exePath});
			BufferedOutputStream output = new BufferedOutputStream(process.getOutputStream());
			BufferedInputStream input = new BufferedInputStream(process.getInputStream());
			BufferedInputStream err = new BufferedInputStream(process.getErrorStream());
	    	try{
				String outputString = "GetFolderPath" + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputString.length());
				output.flush();
								
				// The location goes out as one line, so "0" is sent as "0\n".
				outputString = String.valueOf(location) + "\n";
				outputBuffer = outputString.getBytes();
				output.write(outputBuffer, 0, outputString.length());
				output.flush();	
				
				// anything written to the error stream means the call failed
				errString = new StringBuffer();			
				// The error stream is read to its end before any output is read, so a path is
				// returned only when the process wrote no error text.
				while(bytesRead > -1){
					bytesRead = err.read(inputBuffer, 0, 500);
					if (bytesRead > -1){
						errString.append(new String(inputBuffer, 0, bytesRead));
					}
				}
				if (errString.length() > 0){
					throw new RegistryException(errString.toString());
				}
				
				// The reset is required because bytesRead is -1 after the error loop, and without
				// it the output loop would never run.
				bytesRead = 0;
				StringBuffer inputString = new StringBuffer();
				while(bytesRead > -1){
					bytesRead = input.read(inputBuffer, 0, 500);
					if (bytesRead > -1){
						inputString.append(new String(inputBuffer, 0, bytesRead));
					}
					// This flushes this JVM's own standard output, not the process stream.
					System.out.flush();
				}
				// The text is returned untrimmed, including any trailing newline, and is empty if
				// the process printed nothing.
				return inputString.toString();
	    	}
	    	catch(IOException ioex){
	    		throw new RegistryException("com.lanlaza.win32.StartMenu: Unable to read Stream " + ioex.toString());
	    	}
	    	finally{
	    		release(process);
	    	}		
		} 
		catch(IOException ioex){
			throw new RegistryException("com.lanlaza.win32.StartMenu: Unable to load executable " + ioex.toString());
		}
	}	
}
