/*
 * Creates menu entries for an installed launcher: a freedesktop `.desktop` file on Linux, or
 * `.lnk` shortcuts under one or more Start Menu folders on Windows. `generate` picks the platform
 * branch. On Windows, `buildStartMenuEntry` first calls `initStartMenuAccessor`, which builds the
 * `StartMenu` accessor once and fills `startMenuLocations` once. Every file or folder created is
 * recorded through `InstallEngine.logAction` with a `FILE:` or `DIR:` prefix. Failures are
 * reported only when `TRACE` is set, except a failed shortcut, which is thrown as an
 * `IOException`.
 */
package com.lanlaza.install.client;

import com.lanlaza.install.pib.Launcher;
import com.lanlaza.win32.RegistryException;
import com.lanlaza.win32.StartMenu;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class MenuEntryGenerator extends GeneratorBase {

	/**
     * Folder where personal start menu items are stored.
     */
    private static final String KEY_MS_PROGRAMS = "PROGRAMS";
    /**
     * Filled only by `initStartMenuAccessor`, all-users folder first, then personal. It stays
     * empty if neither folder resolves to an absolute, existing, writable path, and then no
     * shortcuts are made and no error is raised.
     */
    private final List<StartMenuLocation> startMenuLocations = new ArrayList<>();

    /**
     * Folder where all-users start menu items are stored.
     */
    private static final String KEY_MS_COMMON = "COMMON_PROGRAMS";

	/**
	 * Stays null until the first Windows build. Once set, it is never reset, so the location list
	 * is computed only on the first call.
	 */
	private volatile StartMenu start = null;
	
	public MenuEntryGenerator(InstallEngine engine) throws SecurityException, UnsatisfiedLinkError {
		super(engine);
	}

	public void generate(Launcher launcher, String programGroup) throws IOException {
		if (isLinux()) {
			buildFreeDesktopEntry(launcher);
		} else if (isWindows()) {
			// The executable is the lower-cased launcher name plus `.exe` in the launcher's
			// destination under the target directory. For example, launcher `MyApp` with
			// destination `bin` gives `<target>/bin/myapp.exe`.
			File targetDir = new File(engine.getTargetDirectory(), convertToPathChars(launcher.getDestination()));
			File executable = new File(targetDir, launcher.getName().toLowerCase() + ".exe");
			buildStartMenuEntry(launcher.getName(), executable, getLauncherIcon(launcher), programGroup);
		} else if (TRACE) {
			System.err.println("Menu entries are not supported for platform: '" + getOs() + "'");
		}
	}

	private boolean buildFreeDesktopEntry(Launcher launcher) {
		// Try globally defined folder.
		if (!engine.getTargetDirectory().getAbsolutePath().startsWith(System.getProperty("user.home"))) {
			File globalFolder = new File("/usr/share/applications/");
			if (globalFolder.exists() && globalFolder.canWrite()) {
				return writeFreeDesktopEntry(globalFolder, launcher);
			}
		}
		File localFolder = new File(System.getProperty("user.home"), ".local/share/applications/");
		// `mkdirs` runs only when the folder is missing. Returning false here means no entry is
		// written at all.
		if (!localFolder.exists() && !InstallEngine.mkdirs(localFolder)) {
			if (TRACE) {
				System.err.printf("Error: Failed to create user application folder: %s %n", localFolder.getAbsolutePath());
			}
			return false;
		}
		return writeFreeDesktopEntry(localFolder, launcher);
	}

	private boolean writeFreeDesktopEntry(File targetDir, Launcher launcher) {
		File targetFile = new File(targetDir, getLauncherDesktopName(launcher));
		// A missing file is fine because `PrintWriter` creates it. An existing read-only file is
		// refused rather than letting the open fail.
		if (targetFile.exists() && !targetFile.canWrite()) {
			if (TRACE) {
				System.err.printf("Error: Failed to generate desktop entry(%s): Permission Denied.%n", launcher.getName());
			}
			return false;
		}
		if (TRACE) {
			System.err.println("Generating desktop entry: " + targetFile.getAbsolutePath());
		}
		// The action is logged before the file is opened, so the log lists the path even when
		// writing then fails.
		InstallEngine.logAction("FILE:" + targetFile.getAbsolutePath());
		PrintWriter out = null;
		try {
			out = new PrintWriter(targetFile, "UTF-8");
			out.println("[Desktop Entry]");
			out.println("Type=Application");
			out.println("Name=" + launcher.getName());
			out.println("Comment=" + launcher.getDescription());
			// The `Exec` line joins the shell launcher path and name with no separator, so the
			// path part is expected to end in one.
			out.printf("Exec=%s%s%n", getShellLauncherPath(launcher), getShellLauncherName(launcher));
			out.println("Icon=" + getLauncherIconPath(launcher));
			// The `Categories` value is semicolon-separated, so commas and spaces both become `;`.
			// For example, `Office, Utility` becomes `Office;;Utility`.
			out.println("Categories=" + launcher.getMenuGroup().replace(',', ';').replace(' ', ';'));
			return true;
		} catch (IOException ioe) {
			if (TRACE) {
				ioe.printStackTrace();
			}
			return false;
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	public void buildStartMenuEntry(String name, File executable, File iconSource, String programGroup) throws IOException {
		if (!isWindows()) {
			return;
		}

		initStartMenuAccessor();

		for (StartMenuLocation location : startMenuLocations) {
			if (!location.getLocation().exists()) {
				if (TRACE) {
					System.err.println("Error: Start menu location does not exist: " + location.getLocation());
				}
				continue; // can't place start menu entries, continue
			}

			// The program group is created as a single directory level with `mkdir`, so a group
			// naming nested folders fails when the parent is missing.
			File appStartDir = new File(location.getLocation(), programGroup);

			if (!appStartDir.exists()) {
				if (!appStartDir.mkdir()) {
					if (TRACE) {
						System.err.println("Error: Failed to create start menu application folder: " + appStartDir);
					}
					// A folder that cannot be created ends the whole method, so later locations
					// are not tried. A missing base location only skips that one location.
					return; // can't place start menu entries, fail and return
				} else {
					if (TRACE) {
						System.err.println("Created start menu application folder: " + appStartDir);
					}
				}
				InstallEngine.logAction("DIR:" + appStartDir.getAbsolutePath());
			}

			File linkFile = new File(appStartDir, name + ".lnk");

			try {
				// Canonical paths are passed for the target and the icon. The working directory is
				// the folder holding the executable. `locationKey` tells the accessor which shell
				// folder the link belongs to.
				start.CreateShortCut(executable.getCanonicalPath(), programGroup, linkFile.getName(), name, iconSource.getCanonicalPath(), 0,
						executable.getParentFile().getAbsolutePath(), "", 1, location.getLocationKey());	
				InstallEngine.logAction("FILE:" + linkFile.getAbsolutePath());
				if (TRACE) {
					System.err.println("Created start menu item: " + linkFile);
				}
			} catch (Exception ex) {
				if (TRACE) {
					System.err.println("Failed to create start menu item: " + linkFile);
					ex.printStackTrace();
				}
				// Any failure while creating a shortcut is rethrown with the link path. Earlier
				// locations keep the shortcuts already made.
				throw new IOException("Failed to create start menu entry: " + linkFile, ex);
			}
			
		}
	}

	private void initStartMenuAccessor() {
		if (start == null) {
			startMenuLocations.clear();
			start = new StartMenu(InstallEngine.findRegExecutable());
			
			// For debugging:
			if (TRACE) {
				start.enableDebugging();
			}

			// For system installation, we'll need the common start menu.
			if (engine.getTargetDirectory().getAbsolutePath().contains("Program Files")) {
				try {
					File programs = new File(start.GetFolderPath(KEY_MS_COMMON));

					// A folder is used only if the registry returns an absolute path that exists
					// and is writable. A relative or empty result is rejected here.
					if (programs.isAbsolute() && programs.exists() && programs.canWrite()) {
						if (TRACE) {
							System.err.println("Using All-Users start menu location: " + programs);
						}
						startMenuLocations.add(new StartMenuLocation(KEY_MS_COMMON, programs));
					} else {
						if (TRACE) {
							System.err.println("Unable to use All-Users start menu location: " + programs);
						}
					}	
				} catch (RegistryException ex) {
					if (TRACE) {
						System.err.println("Error: Failed to determine All-Users start menu location.");
						ex.printStackTrace();
					}
				}
			}

			try {
				File programs = new File(start.GetFolderPath(KEY_MS_PROGRAMS));
	
				if (programs.isAbsolute() && programs.exists() && programs.canWrite()) {
					if (TRACE) {
						System.err.println("Using personal start menu location: " + programs);
					}
					startMenuLocations.add(new StartMenuLocation(KEY_MS_PROGRAMS, programs));
				} else {
					if (TRACE) {
						System.err.println("Error: Unable to use personal start menu location: " + programs);
					}
				}
			} catch (RegistryException ex) {
				if (TRACE) {
					System.err.println("Error: Failed to determine personal start menu location.");
					ex.printStackTrace();
				}
			}
		}
	}

	private static class StartMenuLocation {
	    private final String locationKey;
	    private final File location;
	
	    public StartMenuLocation(String locationKey, File location) {
	        this.locationKey = locationKey;
	        this.location = location;
	    }
	
	    public String getLocationKey() {
	        return locationKey;
	    }
	
	    public File getLocation() {
	        return location;
	    }
	}
}
