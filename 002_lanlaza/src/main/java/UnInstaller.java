import com.lanlaza.win32.StartMenu;
import com.lanlaza.win32.WindowsRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Undoes an installation using the log ".inst_<app>" in the installation directory. Log lines are
 * prefixed records: FILE:, DIR:, ZIPFILE:, INST_DIR:, REG_PERMISSION:, REGVAL: and REGKEY:.
 */
public class UnInstaller {

	private static final String win32RegExe = "aptreg.exe";

	/** Windows registry object */
	private WindowsRegistry registry = null;

	private StartMenu menu = null;

	/** Installation directory */
	private static File installDir = null;

	/** Installation application name */
	private static String appName = null;

	/** Flag to indicate debug messages are to be logged */
	private static boolean TRACE = false;

	/**
	 * Flag to indicate the access of this installation to the Win32 registry
	 */
	private boolean registryPermission = false;

	/**
	 * Constructs the UnInstaller
	 */
	public UnInstaller() throws IOException, Exception {
		// If installed on Windows, create objects to access registry and
		// start menu
		if (isWindows()) {
			String exepath = findRegExecutable();
			registry = new WindowsRegistry(exepath);
			menu = new StartMenu(exepath);
		}
	}

	/**
	 * Constructs the UnInstaller without registry and start menu access
	 */
	private UnInstaller(boolean withRegistry) {
	}

	/** Internal method to determine if Windows is the platform. */
	protected static boolean isWindows() {
		// Case-insensitive prefix match on os.name.
		return System.getProperty("os.name").toLowerCase()
				.startsWith("windows");
	}

	/**
	 * Undo previous installation using given reader with specified log file.
	 * 
	 * @param uninstallReader
	 *            BufferedReader containing log file
	 * 
	 * @return status message describing the result
	 */
	protected String processUninstallFile(BufferedReader uninstallReader) {
		// read the contents of the uninstall file into a list
		List<String> uninstVector = new ArrayList<String>();
		String line; // actual line
		try {
			while ((line = uninstallReader.readLine()) != null) {
				uninstVector.add(line);
			}

			uninstallReader.close();
		} catch (Exception e) {
			if (TRACE) {
				e.printStackTrace();
			}

			return "Error reading installation log.";
		}

		/**
		 * Check for zipfiles, read, and place these files into entries
		 */

		for (int i = 0; i < uninstVector.size(); i++) {
			line = (String) uninstVector.get(i);
			if (line.startsWith("ZIPFILE:")) {
				File zipInfo = new File(line.substring(8).trim());
				if (zipInfo.exists()) {
					// The ZIP Info file itself is queued as a FILE: entry, so it is removed along
					// with the files it lists.
					uninstVector.add("FILE:" + zipInfo.getAbsolutePath());
					// Add file
					if (TRACE) {
						System.err.println("Found ZIP Info entry: " + zipInfo);
					}

					int zipInfoCount = 0;
					FileReader fileReader = null;
					BufferedReader reader = null;
					try {
						fileReader = new FileReader(zipInfo);

						// Read each line in ZIPFILE:xxx entry.
						// FILE: and DIR: lines are added as entries.
						reader = new BufferedReader(fileReader);
						if (TRACE) {
							System.err.println("Opened ZIP Info file: "
									+ zipInfo);
						}

						String l;
						while ((l = reader.readLine()) != null) {
							if (l.startsWith("FILE:") || l.startsWith("DIR:")) {
								uninstVector.add(l);
								zipInfoCount++;
							}
						}
					} catch (Exception e) {
						if (TRACE) {
							System.err.println("Error: Failed to read ZIP Info file: "
									+ zipInfo);
							e.printStackTrace();
						}
					} finally {
						if (reader != null) {
							try {
								reader.close();
							} catch (Throwable ignore) {
							}
						}
						if (fileReader != null) {
							try {
								fileReader.close();
							} catch (Throwable ignore) {
							}
						}
					} // end try/catch/finally
					if (TRACE) {
						System.err.println("Read " + zipInfoCount
								+ " entries from ZIP Info file: " + zipInfo);
					}
				} else { // no file
					if (TRACE) {
						System.err.println("Error: Failed to find ZIP Info file: "
								+ zipInfo);
					}
				}
			}
		}

		// Check to see if we have write access to directories
		// where files are to be deleted.
		boolean hasPermission = true;
		// Any existing but unwritable DIR: entry aborts the whole uninstall before anything is
		// deleted. Directories that no longer exist are not checked.
		for (int i = uninstVector.size() - 1; i >= 0; i--) {
			line = (String) uninstVector.get(i);
			if (line.startsWith("DIR:")) {
				File dir = new File(line.substring(4));
				if (dir.exists() && !dir.canWrite()) {
					hasPermission = false;
					if (TRACE) {
						System.err
								.println("No write access to: "
										+ line.substring(4));
					}
				}
			}
		}

		if (!hasPermission) {
			if (TRACE) {
				System.err.println("Uninstall Failed. Access denied.");
			}
			return "Uninstall Failed. Access denied.";
		} else {
			// Delete listed files
			for (int i = 0; i < uninstVector.size(); i++) {
				line = (String) uninstVector.get(i);
				if (line.startsWith("FILE:")) {
					String delFileName = line.substring(5);
					File delFile = new File(delFileName);
					if (delFile.exists()) {
						if (TRACE) {
							System.err
									.println("Deleting " + line.substring(5));
						}
						if (!delFile.delete()) {
							System.err.println("Unable to delete "
									+ delFileName + ".");
						}
					}
				}
			}

			// Remove directories in reverse order
			for (int i = uninstVector.size() - 1; i >= 0; i--) {
				line = (String) uninstVector.get(i);
				if (line.startsWith("DIR:")) {
					String delDirName = line.substring(4);
					File delDir = new File(delDirName);
					try {
						if (delDir.exists()) {
							if (TRACE) {
								System.err.println("Deleting Directory:"
										+ line.substring(4));
							}
							delDir.delete();
						}
					} catch (Exception ex) {
						System.err.println("Unable to delete " + delDirName
								+ ": " + ex.toString());
					}
				}
			}

			// Delete the top level installation directory.
			String instDirName = "";
			for (int i = 0; i < uninstVector.size(); i++) {
				line = (String) uninstVector.get(i);
				if (line.startsWith("INST_DIR:")) {
					instDirName = line.substring(9);
					File delDir = new File(instDirName);
					// Uses deleteOnExit so the directory is removed when the
					// JVM terminates.
					try {
						if (delDir.exists()) {
							// deleteOnExit removes the directory only if it is empty when the JVM
							// ends.
							delDir.deleteOnExit();
						}
					} catch (Exception ex) {
						System.err.println("Unable to delete installation"
								+ " directory " + instDirName + ": "
								+ ex.toString());
					}
					if (!instDirName.endsWith(File.separator))
						instDirName += File.separator;
				}
			}
			// Walking backwards, each match overwrites the flag, so the first REG_PERMISSION line
			// in the log decides. With no such line the flag stays false.
			for (int i = uninstVector.size() - 1; i >= 0; i--) {
				line = (String) uninstVector.get(i);

				if (line.startsWith("REG_PERMISSION:")) {
					String perm = line.substring(15);
					if (perm.equalsIgnoreCase("true")) {
						registryPermission = true;
					} else {
						registryPermission = false;
					}
				}
			}
			if (isWindows() && registryPermission == true) {

				// Remove registry values
				for (int i = 0; i < uninstVector.size(); i++) {
					line = (String) uninstVector.get(i);
					if (line.startsWith("REGVAL:")) {
						String val = line.substring(7);
						int dollarPos = val.indexOf("$");
						// delete registry entry if dollarPos > 0
						if (dollarPos > 0) {
							try {
								if (TRACE) {
									System.err
											.println("Deleting registry value:"
													+ line.substring(7));
								}
								// Delete matching registry value
								registry.RegistryDeleteValue(
										2,
										val.substring(0, dollarPos),
										val.substring(dollarPos + 1));
							} catch (Exception ex) {
								System.err
										.println("Unable to delete registry value "
												+ val.substring(0, dollarPos)
												+ ","
												+ val.substring(dollarPos + 1)
												+ ": " + ex.toString());
							}
						}
					}
				}

				// Remove registry keys
				for (int i = 0; i < uninstVector.size(); i++) {
					line = (String) uninstVector.get(i);
					if (line.startsWith("REGKEY:")) {
						String key = line.substring(7);
						try {
							if (TRACE) {
								System.err.println("Deleting registry key:"
										+ line.substring(7));
							}
							// Delete matching registry key
							registry.RegistryDeleteKey(2, key);
						} catch (Exception ex) {
							System.err.println("Unable to delete registry key "
									+ key + ": " + ex.toString());
						}
					}
				}
			}

			// Returns false quietly when the log is already gone, because main deletes it before
			// this method runs.
			deleteFile(getInstallLog(installDir, appName));
			if (isWindows()) {
				deleteFile(installDir, win32RegExe);
			}
			deleteFile(installDir, "debug.out");
			// The jar is scheduled for removal at JVM exit instead of being deleted now.
			deleteFileOnExit(new File(installDir, "Uninstall_" + appName
					+ ".jar"));

			// Delete installation directory
			deleteFile(installDir);

			return "UnInstall was Successful.";
		}
	}

	/**
	 * Recursively deletes directories and sub directories
	 */
	public static void RecursiveDeleteFolder(File ParentDir)
			throws SecurityException {

		// Verify ParentDirectory is not null and
		// is a directory before progressing
		if ((ParentDir != null) && (ParentDir.isDirectory())) {

			File[] fileArray = ParentDir.listFiles();

			// Iterate through Array deleting each
			// File object
			for (int i = 0; i < fileArray.length; i++) {
				if (fileArray[i].isDirectory()) {
					RecursiveDeleteFolder(fileArray[i]);
				} else {
					fileArray[i].delete();
				}
			}
			// Delete ParentDir
			System.out.println(ParentDir.delete());
		}
	}

	/**
	 * Deletes a file within the installation directory.
	 * 
	 * @param installDir
	 *            installation directory
	 * @param filename
	 *            name of file
	 * 
	 * @return true if successful; false otherwise
	 */
	private boolean deleteFile(File installDir, String filename) {
		return deleteFile(new File(installDir, filename));
	}

	/**
	 * Deletes a file within the installation directory.
	 * 
	 * @param file
	 *            file object representative of file
	 * 
	 * @return true if successful; false otherwise
	 */
	private boolean deleteFile(File file) {
		try {
			if (!file.exists()) {
				return false;
			}

			if (TRACE) {
				System.err.println("Deleting file:" + file.getName());
			}

			return file.delete();
		} catch (Exception e) {
			if (TRACE) {
				e.printStackTrace();
			}

			return false;
		}
	}

	/**
	 * Deletes a file on JVM termination
	 * 
	 * @param file
	 *            file to delete on exit
	 * 
	 * @return true if successful; false otherwise
	 */
	private boolean deleteFileOnExit(File file) {
		try {
			if (!file.exists()) {
				return false;
			}

			file.deleteOnExit();

			return true;
		} catch (Exception e) {
			if (TRACE) {
				e.printStackTrace();
			}

			return false;
		}
	}

	/**
	 * Finds the installation registry executable, extracting it into the
	 * installation directory if it is not there yet.
	 * 
	 * @return canonical path of the executable, or an error description
	 */
	public static String findRegExecutable() {
		final int BUFFER_SIZE = 4096;

		InputStream exeConnection = null;

		FileOutputStream fos = null;

		try {
			// Uses the static installDir, so main must set it before the constructor runs. The
			// executable is extracted only when the file is missing.
			File exeFile = new File(installDir, win32RegExe);

			if (!exeFile.exists()) {
				exeConnection = UnInstaller.class.getClassLoader()
						.getResourceAsStream("APTRegistry.exe");
				exeFile.createNewFile();
				fos = new FileOutputStream(exeFile);
				int len = 0;
				byte[] resultbuffer = new byte[BUFFER_SIZE + 1];
				// Reads at most BUFFER_SIZE bytes per pass. The loop ends at end of stream (-1).
				while ((len = exeConnection.read(resultbuffer, 0, BUFFER_SIZE)) > 0) {
					fos.write(resultbuffer, 0, len);
				}
				fos.close();
				exeConnection.close();
			}
			// On failure the error text is returned in place of a path, and the constructor passes
			// it on as the executable path.
			return exeFile.getCanonicalPath();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return ioe.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			return e.toString();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ignore) {
			}
			try {
				if (exeConnection != null) {
					exeConnection.close();
				}
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * Launches the uninstaller.
	 */
	public static void main(String[] args) {
		int optionRet = -1;
		Object[] options = { "OK", "Cancel" };
		installDir = new File(".");

		if (args.length > 0) {
			// Check for trace and set INSTALL_DIR if given
			for (int i = 0; i < args.length; i++) {
				if (args[i].equalsIgnoreCase("--trace")) {
					TRACE = true;
				} else { // Must be installation directory
					// Any argument other than --trace is taken as the installation directory, and
					// the last one wins. A path that does not exist is retried as a URI, such as a
					// file: URI. Bad URI syntax falls back to the current directory.
					installDir = new File(args[i]);
					if (!installDir.exists()) {
						try {
							installDir = new File(new URI(args[i]));
						} catch (java.net.URISyntaxException uriEx) {
							installDir = new File(".");
						}
					}
				}
			}
		}

		try {
			appName = getAppName();

			// Check for installation log existence
			File instLog = getInstallLog(installDir, appName);
			if (!instLog.exists()) {
				JOptionPane.showMessageDialog(null,
						"UnInstall cannot proceed.  The installation data"
								+ " was not found.\n"
								+ instLog.getAbsolutePath(), "Error",
						JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}

			// Check for mismatch between loaded and logged app names
			String loadedName = appName;
			BufferedReader logReader = new BufferedReader(
					new FileReader(instLog));
			String line;
			// The first log line is consumed here, so processUninstallFile reads from the second
			// line on.
			line = logReader.readLine();
			if (line.startsWith("#INSTALL:")) {
				// substring(10) skips the 9-character "#INSTALL:" prefix plus one separator, so
				// "#INSTALL: App" gives "App".
				loadedName = line.substring(10);
			}

			if (!loadedName.equals(appName)) {
				System.err.print("Error: Uninstaller application name ("
						+ appName + ") differs from logged name (" + loadedName
						+ ")");
				System.exit(0);
			}

			// Request verification of request
			optionRet = JOptionPane
					.showOptionDialog(null, "You have choosen to uninstall "
							+ appName + "\n Click OK to continue",
							"Uninstall", JOptionPane.DEFAULT_OPTION,
							JOptionPane.WARNING_MESSAGE, null, options,
							options[0]);
			// With custom options the dialog returns the chosen index. YES_OPTION is 0, the index
			// of "OK", and closing the dialog returns -1.
			if (optionRet == JOptionPane.YES_OPTION) {
				UnInstaller unInstaller = null;

				try {
					unInstaller = new UnInstaller();
				} // Catch exception if registry not accessible.
				catch (Exception ex) {
					JOptionPane
							.showMessageDialog(
									null,
									"The uninstaller has incountered a problem.\n"
											+ ex.toString()
											+ "\nThe UnInstaller will finish "
											+ "but some components may not be"
											+ " removed from your computer.");
					unInstaller = new UnInstaller(false);
				}

				try {
					if (instLog.exists()) {
						instLog.delete();
					}
				} catch (Exception e) {
				}

				String uninstMess = unInstaller.processUninstallFile(logReader);
				JOptionPane.showMessageDialog(null, uninstMess);
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,
					"Error encountered during uninstall:" + e, "Error",
					JOptionPane.ERROR_MESSAGE);
		}

		// An explicit exit keeps Swing threads from holding the JVM open, and it also runs the
		// deleteOnExit requests.
		System.exit(0); // ensure EXIT even for listeners
	}

	/**
	 * Retrieves the application name from the uninstaller details
	 * 
	 * @return application name
	 */
	private static String getAppName() {
		InputStream in = null;
		String name = null;

		try {
			in = UnInstaller.class.getClassLoader().getResourceAsStream(
					"UnInstaller.dat");
			Properties properties = new Properties();
			properties.load(in);
			in.close();
			// Null when the resource lacks APP or cannot be loaded.
			name = properties.getProperty("APP");
		} catch (IOException ioe) {
			if (TRACE) {
				ioe.printStackTrace();
			}
		} finally {
			try {
				in.close();
			} catch (IOException ioe) {
			}
		}
		return name;
	}

	/**
	 * Retrieves the installation log file
	 * 
	 * @param installDir
	 *            installation directory
	 * @param appName
	 *            application name
	 * 
	 * @return installation log file
	 */
	private static File getInstallLog(File installDir, String appName) {
		// A null appName yields ".inst_null" through string concatenation.
		return new File(installDir, ".inst_" + appName);
	}
}
