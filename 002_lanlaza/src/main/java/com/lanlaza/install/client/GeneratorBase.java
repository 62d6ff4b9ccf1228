package com.lanlaza.install.client;

import com.lanlaza.install.pib.Launcher;

import java.io.File;
import java.util.StringTokenizer;

/**
 * The GeneratorBase class is the superclass for generating platform specific
 * scripts for launching an App Server. These methods are commonly used
 * for generating all of the scripts.
 */
public class GeneratorBase {
	// Trace flag used for debugging the generators.
	protected static final boolean TRACE = Updater.TRACE;

	/** Instance of the installer engine. */
	protected InstallEngine engine = null;

	/**
	 * Constructor for the GeneratorBase class which is the superclass
	 * for all script generators.
	 *
	 * @param engine the instance of the install engine.
	 */
	public GeneratorBase( InstallEngine engine ) {
		this.engine = engine;
	}

	/**
	 * Get the Shell launcher name.
	 *
	 * @param launcher the Launcher instance.
	 *
	 * @return String containing the name of the Shell script.
	 */
	protected String getShellLauncherName( Launcher launcher ) {
		// Return an empty string if no launcher defined.
		if(launcher == null) {
			// Callers get an empty name rather than null when there is no launcher.
			return "";
		}
		// Convert the name to a lowercase name and spaces into underscores.
		String name = launcher.getName();
		// Strips a trailing "[CON]" marker. For example, "My App[CON]" becomes "my_app.sh".
		if(name.endsWith( "[CON]" )) {
			name = name.substring( 0, name.indexOf( "[CON]" ) );
		}
		String launcherName = name.toLowerCase();
		launcherName = launcherName.replace( ' ', '_' );
		return launcherName + ".sh";
	}

	/**
	 * Get the Shell launcher path.
	 *
	 * @param launcher the Launcher instance.
	 * @param installDir the installation directory.
	 *
	 * @return String containing the path of the Shell script.
	 */
	protected String getShellLauncherPath( Launcher launcher, File installDir ) {
		// Return an empty string if no launcher defined.
		if(launcher == null) {
			return "";
		}
		// Build the path from the install directory and the launcher destination.
		String path  = installDir.getAbsolutePath() + "/";

		// Any doubled separator from the joined parts is collapsed by convertToPathChars.
		path += launcher.getDestination() + "/";

		return convertToPathChars( path );
	}

	/**
	 * Get the Java VM arguments for the launcher.
	 *
	 * @param launcher the Launcher instance.
	 *
	 * @return String containing the Java VM arguments.
	 */
	protected String getJavaArgs( Launcher launcher, File installDir ) {
		String javaArgs = launcher.getJavaArgs();

		// Check if the args contain the %INSTALL_DIR%
		int idx = javaArgs.indexOf("%INSTALL_DIR%");
		// Only the first occurrence is replaced.
		if(idx >= 0) {
			javaArgs = javaArgs.substring( 0 , idx) + installDir.getAbsolutePath() + javaArgs.substring( idx + "%INSTALL_DIR%".length() );
		}
		// Check if the args contain the %INSTALL_URI%
		idx = javaArgs.indexOf("%INSTALL_URI%");
		if(idx >= 0) {
			// The URI form is ASCII-only with percent-encoding, unlike the plain path used for
			// %INSTALL_DIR%.
			javaArgs = javaArgs.substring( 0 , idx) + "" + installDir.toURI().toASCIIString() + "" + javaArgs.substring( idx + "%INSTALL_URI%".length() );
		}

		return javaArgs;
	}

	/**
	 * Build the classpath to the components.
	 *
	 * @param path the classpath to build.
	 *
	 * @return the classpath
	 */
	protected String buildClasspath( String path, File baseDir ) {
		// Entries are split on ':' whatever the platform; the result uses the platform path
		// separator and ends with one. For example, "lib/a.jar:b.jar" with baseDir "/opt" becomes
		// "/opt/lib/a.jar:/opt/b.jar:", and an empty path gives "".
		StringTokenizer tokens = new StringTokenizer( path, ":" );
		StringBuffer newPath = new StringBuffer();

		// Keep processing the path entries as long as they exist.
		while( tokens.hasMoreTokens() ) {
			String pathElement = convertToPathChars( tokens.nextToken() );
			// Substitute any variables in the path element.
			pathElement = engine.substituteVariables( pathElement );
			File pathFile = new File( pathElement );
			// If a non-absolute path is set, then adjust the path to be relative to the base directory.
			if( ! pathFile.isAbsolute() ) {
				// The absolute check is made after substitution, so a variable may expand to an
				// absolute path that is kept as is.
				pathFile = new File(baseDir, pathElement);
			}
			// Add the item to the classpath.
			newPath.append( pathFile.getAbsolutePath() );
			newPath.append( File.pathSeparatorChar );
		}

		return newPath.toString();
	}

	/**
	 * Convert the PIB file path characters.
	 *
	 * @param s String containing the PIB path characters.
	 * @return String containing the platform path characters.
	 */
	protected String convertToPathChars( String s ) {
		return convertChars( s, '/', File.separatorChar );
	}

	/**
	 * Convert the platform files path to the PIB path characters.
	 *
	 * @param s String containing the platform path characters.
	 * @return String containing the PIB path characters.
	 */
	protected String convertFromPathChars( String s ) {
		return convertChars( s, File.separatorChar, '/' );
	}

	/**
	 * Convert the character sequence to the given path seperator.
	 *
	 * @param s the String containing the file path.
	 * @param find The char to be located.
	 * @param replace The char to replace the seperatorChar.
	 * @return String containing the new path.
	 */
	private String convertChars(String s, char find, char replace) {
		String path = s.replace( find , replace );
		int index = path.indexOf( "" + replace + replace);
		if(index == -1) {
			return path;
		}
		return fixSeperators( path, replace );
	}

	/**
	 * Fix the seperators with the correct one.
	 *
	 * @param path The path to examine for double seperator chars.
	 * @param seperator The seperator char.
	 *
	 * @return String The new path with a single seperator character.
	 */
	private String fixSeperators( String path, char seperator ) {
		// Need to loop thru the string and remove double seperators.
		char[] in = path.toCharArray();
		StringBuffer out = new StringBuffer();

		// First char should be added, so go ahead and do so.
		out.append(in[0]);

		// Loop thru the end of the array, if any part of the character
		// is not a seperator or the previous char was not a seperator then
		// add that character to the output.
		for( int i = 1; i < in.length; i++) {

			if ( in[i] != seperator || in[i-1] != seperator ) {
				out.append(in[i]);
			}

		}

		return out.toString();
	}

	/**
	 * Check if the Operating System is Windows based.
	 *
	 * @return boolean True if Windows, otherwise false.
	 */
	protected static boolean isWindows() {
		// The check ignores case, so any os.name starting with "windows" matches.
		return getOs().toLowerCase().startsWith("windows");
	}

	/**
	 * Check if the Operating System is an Unix based.
	 *
	 * @return boolean True if a Unix, otherwise false.
	 */
	protected static boolean isUnix() {
		// Everything not Windows counts as Unix here, including Mac OS.
		return !getOs().toLowerCase().startsWith("windows");
	}

	/**
	 * Check if the Operating System is an Macintosh based.
	 *
	 * @return boolean True if a Macintosh, otherwise false.
	 */
	protected boolean isMacintosh() {
		// Unlike isWindows, this check is case-sensitive.
		return getOs().startsWith("Mac OS");
	}

	/**
	 * Check if the Operating System is OS/2.
	 *
	 * @return boolean True if OS/2, otherwise false.
	 */
	protected boolean isOS2() {
		return getOs().startsWith("OS/2");
	}

	/**
	 * Get the OperatingSystem.
	 *
	 * @return String containing the operating system's name.
	 */
	protected static String getOs() {
		return System.getProperty("os.name");
	}

}
