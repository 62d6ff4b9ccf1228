import java.lang.reflect.Method;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Checks the running Java version against the minimum in this jar's manifest, then starts
 * Installer by reflection or shows an error and exits with status 1.
 */
public class VersionCheck 
{

	/**
	 * Static, but set only by the constructor, so it stays 0 until an instance is created.
	 */
	private static int MIN_JVM_VERSION;

	public VersionCheck()
	{
		// Throws NumberFormatException when the manifest key is absent or the class was not loaded
		// from an archive, since the lookup then yields null.
		MIN_JVM_VERSION = Integer.parseInt( getManifestProperty(this.getClass(), "Min-JVM-Version") );
	}

	static Class stringArrayClass;
	static Class classForName (String className) {
		try {
			return Class.forName (className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage());
		}
	}
	/**
	 * Reads a key only from the manifest in the same archive as the given class. Returns null when
	 * the class is not in an archive, no manifest matches, or anything fails.
	 */
	protected static String getManifestProperty(Class clazz, String key) {
		java.io.InputStream inputStream = null;
		java.util.Properties properties = null;
		try {
			String classURL =
				clazz.getResource("/" + clazz.getName().replace('.','/') + ".class").toString();
			// A class loaded from a plain directory has no "!" in its URL.
			if( classURL.indexOf("!") == -1 ) {
				return null;
			}
			String manifestPrefix = classURL.substring(0, classURL.indexOf("!") + 1);
			java.util.Enumeration manifests =
				clazz.getClassLoader().getResources("META-INF/MANIFEST.MF");
			URL manifestURL = null;
			while ( manifests.hasMoreElements() ) {
				manifestURL = (URL) manifests.nextElement();
				// Several manifests can be on the class path; the prefix up to "!" selects the one
				// from this class's archive.
				if ( manifestURL.toString().startsWith(manifestPrefix) ) {
					inputStream = manifestURL.openStream();
					properties = new java.util.Properties();
					properties.load(inputStream);
					inputStream.close();
					return properties.getProperty(key);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;

	}

	/* Get the required application version. */
	public static String getRequiredAppVersion() {
		return String.valueOf(MIN_JVM_VERSION);
	}

	/* Check to see if the version of the major application is supported. */
	public static boolean isSupportedApplicationVersion(String version) {
		return isSupportedVersion(version, MIN_JVM_VERSION);
	}

	/* Check to see if the version of Java is supported by the installer. */
	public static boolean isSupportedInstallVersion(String version) {
		return isSupportedVersion(version, MIN_JVM_VERSION);
	}

	/* Check to see if the version of Java is supported. */
	private static boolean isSupportedVersion(String version, int minVersion) {
		/* Try to parse the version as a major version number. */
		try {
			// Plain major numbers such as "11" are compared directly.
			return (Integer.parseInt(version) >= minVersion);
		} catch (NumberFormatException e)
		{
			/* The version was most likely 1.x, so try to get the x. */
			StringTokenizer st = new StringTokenizer(version, ".");
			String tmpStr = null;
			try {
				tmpStr = st.nextToken();
			} catch (NoSuchElementException e2) {
				return false;
			}
			if (tmpStr == null || tmpStr.trim().length() == 0) {
				return false;
			}
			/* Make sure this is a number. */
			try {
				Integer.parseInt(tmpStr);
				tmpStr = null;
			} catch (NumberFormatException e2) {
				return false;
			}
			/* Try to get the minor version number. */
			tmpStr = null;
			int idx = 0;
			try {
				tmpStr = st.nextToken();
			} catch (NoSuchElementException e2) {
				return false;
			}
			if (tmpStr == null || tmpStr.trim().length() == 0) {
				return false;
			}
			int ver = 0;
			/* Make sure this is a number. */
			try {
				ver = Integer.parseInt(tmpStr);
			} catch (NumberFormatException e2) {
				return false;
			}
			return (ver >= minVersion);
		}
	}

	/* Main program. */
	public static void main(String args[]) {
		// Must run before the checks below, or the minimum is still 0.
		new VersionCheck();

		//get version
		String version = System.getProperty("java.specification.version");
		if (VersionCheck.isSupportedInstallVersion(version)) {
			Object installer;
			try {
				// Looked up by name at run time, so Installer is loaded only after the version
				// check passes.
				Class clazz = Class.forName("Installer");
				installer = clazz.getConstructor().newInstance();
				Method method = clazz.getMethod("main",
						new Class[] {stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName ("[Ljava.lang.String;"))});
				// args is wrapped so the whole String[] is passed as main's single argument rather
				// than spread into several.
				method.invoke(installer, new Object[] {args});
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null,
						"The installer could not be started:\n" + e);
				System.exit(1);
			}
		} else {
			/* Inform the user that this version of Java isn't supported. */
			JOptionPane.showMessageDialog(null,
					"This installer must be run using Java version " +
							MIN_JVM_VERSION +
							"\nor newer.  Your current Java version is " +
							System.getProperty("java.specification.version"));
			System.exit(1);
		}
	}
}
