import java.lang.reflect.Method;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Installer drop-in class. Determines whether the running JRE is at the version required.
 */

public class VersionCheck

{
    //Major and Minor Version numbers required to support running the installer
    private static final int MAJOR_INSTALL_VERSION = 1;
    private static final int MINOR_INSTALL_VERSION = 6;
    
    //Major and Minor Version numbers required to support running the booted application
    private static final int MAJOR_APP_VERSION = 1;
    private static final int MINOR_APP_VERSION = 6;
    
    /**
     * Returns the version number required to run the application as a String in the format <major version>.<minor version>
     *
     * @return String major.minor version required
     */
    
    public static String getRequiredAppVersion()
    {
	return MAJOR_APP_VERSION + "." + MINOR_APP_VERSION;
    }
    
    /**
     * Checks to see if the given version supports the application
     *
     * @param appVersion version in the format <major version>.<minor version>
     * @return boolean true if the version supports the application
     */
 
    public static boolean isSupportedApplicationVersion(String appVersion)
    {
	 return isSupportedVersion(appVersion, MAJOR_APP_VERSION, MINOR_APP_VERSION);
    }
    
    /**
     * Checks to see if the given java.specification version supports this installer 
     *
     * @param specificationVersion as provided by java.specification.version property
     * @return boolean true if the JRE supports this installer
     */
 
    public static boolean isSupportedInstallVersion(String specificationVersion)
    {
	return isSupportedVersion(specificationVersion, MAJOR_INSTALL_VERSION, MINOR_INSTALL_VERSION);
    }
    
    /**
     * Checks whether a <major>.<minor> version string is at least the required version.
     * 
     * @param majorReq the major version number required
     * @param minorReq the minor version number required
     */
    
    private static boolean isSupportedVersion(String version, 
	    					    int majorReq, 
	    					    int minorReq)
    {
	// Only the first two dot-separated parts are read, so "1.8.0" is checked as major 1, minor 8.
	// The major part must be present and numeric, or the result is false. A missing minor part
	// passes only when the major is higher than required; a present minor must be numeric.
	StringTokenizer tok = new StringTokenizer(version, ".");
	int majorValue = 0;
	int minorValue = 0;
	
	String majorTok = null;
	
	try {
	    majorTok = tok.nextToken();
	} catch(NoSuchElementException e) {
	    return false;
	}
	
        if((majorTok == null) || (majorTok.trim().length() == 0)) {
            return false;
            }
	
	try {
	    majorValue = Integer.parseInt(majorTok);
	    majorTok = null;
	} 
	catch(NumberFormatException e) {
	    return false;
	}
	
	String minorTok = null;
	
	try {
	    minorTok = tok.nextToken();
	}
	catch(NoSuchElementException e) {
	    
	    return majorValue > majorReq;
	}
	
	if((minorTok == null) || (minorTok.trim().length() == 0)) {
	    
	    return false;
	}
	
	try {
	    minorValue = Integer.parseInt(minorTok);
	}
	catch(NumberFormatException e) {
	    return false;
	}
	
	// A higher major version passes whatever the minor is; for example, 2.0 passes against a
	// required 1.6.
	if((majorValue < majorReq))
	    return false;
	
	// The minor number is compared only when the major numbers are equal.
	if(majorValue == majorReq) {
	    if(minorValue < minorReq)
		return false;
	}
	
        return true;
    }
    
    /**
     * Loads the specified program's class and invokes the main() method.
     */ 
    
    public static void main(String args[]) 
    {
	// The installer is checked against the java.specification.version property, not the full
	// runtime version string.
	if(isSupportedInstallVersion(System.getProperty("java.specification.version"))){
	    try
	    {
		// Installer is looked up by name at run time, so this class has no compile-time link to
		// it. The version check then runs before Installer is loaded.
		Class  c = Class.forName("Installer");
		Object o = c.getConstructor().newInstance(); 
		Method m = c.getMethod("main",new Class[] {String[].class});
		m.invoke(o, new Object[] {args});
	    }
	    catch (Exception e)
	    {
		// Any failure to load or start Installer is only printed, and main returns without an exit
		// status.
		e.printStackTrace();
	    }    
	}
	else
	{
	    String version = MAJOR_INSTALL_VERSION + "." + MINOR_INSTALL_VERSION;
	    
	    JOptionPane.showMessageDialog(null, "This installer must be run using Java version " + version + "\n" + "or newer.  Your current Java version is " + System.getProperty("java.specification.version"));
	    // The message dialog is modal, so the exit with status 1 happens after the user dismisses
	    // it.
	    System.exit(1);
	}
    }
}
