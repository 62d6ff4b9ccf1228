/*
 * Launches a Java program from a target directory as a child process, using the java launcher
 * under this JVM's java.home, and waits for its exit code. The child's output and error streams
 * are drained on two StreamRedirect threads so it does not stall on full pipes; their lines reach
 * stderr only when TRACE is on. TRACE is static, so every Executor and every redirect thread share
 * one value, copied from Updater each time an Executor is built.
 */
package com.lanlaza.install.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Executor
{

	/**
	 * Shared by all instances and inner threads; each constructor call overwrites it with
	 * Updater.TRACE.
	 */
	static boolean TRACE = false;

	public Executor()
	{
		TRACE = Updater.TRACE;
	}

	public int execute(String targetDirectory, String execFile)
	{


		// Make sure the exec file is in the target directory
		File exec = new File(targetDirectory + File.separator + execFile);
		if (!exec.exists())
		{
			if (TRACE) System.err.println(targetDirectory + File.separator + execFile + " does not exist");
			// The value 1 serves both as the missing-file result and as the default when the
			// process cannot be started or waited on.
			return 1;
		}

		String javaExe = "javaw.exe";
		// Windows uses javaw.exe, which opens no console window; other systems use plain java.
		if (!System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			javaExe = "java";
		}

		String[] cmdArray = null;
		// Assume that if the execFile ends jar, it is a jar file
		// Anything else is assumed to be a class file, run by its name
		// without the extension
		if (execFile.endsWith("jar"))
		{
			cmdArray = new String[3];
			cmdArray[1] = "-jar";
			cmdArray[2] = execFile;
		} else {
			cmdArray = new String[2];
			// A non-jar file is run by its name up to the first dot, so "Setup.class" becomes the
			// class name "Setup".
			cmdArray[1] = execFile.substring(0, execFile.indexOf("."));
		}
		int returnValue = 1;
		Process p = null;

		cmdArray[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + javaExe;
		File workDir = new File(targetDirectory);

		if (TRACE)
		{
			System.err.println(execFile + " COMMAND ARRAY");
			for (int i = 0; i < cmdArray.length; i++)
			{
				System.err.print(cmdArray[i] + " ");
			}
			System.err.println();
		}

		try
		{
			p = Runtime.getRuntime().exec(cmdArray, null, workDir);
			StreamRedirect errSR = new StreamRedirect(p.getErrorStream());
			StreamRedirect inpSR = new StreamRedirect(p.getInputStream());
			errSR.start();
			inpSR.start();
			// Blocks until the child exits; the two reader threads keep draining its output
			// meanwhile.
			returnValue = p.waitFor();
		} catch (Exception e) {
			if (TRACE) e.printStackTrace();
		}

		if (TRACE) System.err.println(execFile + " returned " + returnValue);

		return returnValue;
	}

	public class StreamRedirect extends Thread
	{
		public StreamRedirect(InputStream is)
		{
			this.is = is;
			this.type = type;
		}

		public void run()
		{
			try
			{
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				while ( (line = br.readLine()) != null)
		    	{
					if (TRACE) System.err.println(line);
		    	}
			} catch (IOException ioe) {
				if (TRACE) System.err.println(ioe.getMessage());
			}
		}

		InputStream is;
		String type;
	}
}
