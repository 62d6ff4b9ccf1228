/*
 * Builds the file names, absolute paths, classpaths and Java argument strings that launcher
 * generators need, and reports which operating system the JVM is running on. Most paths join the
 * engine's target directory with a location taken from a Launcher, after convertToPathChars turns
 * '/' into the platform separator and collapses any doubled separators. The OS checks read the
 * os.name system property on every call, so they hold no state.
 */
package com.lanlaza.install.client;

import com.lanlaza.install.pib.Launcher;

import java.io.File;
import java.util.StringTokenizer;

public class GeneratorBase {

    protected static final boolean TRACE = Updater.TRACE;
    protected InstallEngine engine = null;

    public GeneratorBase(InstallEngine engine) {
        this.engine = engine;
    }

    /**
     * Drops a trailing "[CON]" marker, lowercases the name, turns spaces into underscores and
     * appends ".sh", so "My App[CON]" becomes "my_app.sh"; a null launcher yields an empty string.
     */
    protected String getShellLauncherName(Launcher launcher) {
        if (launcher == null) {
            return "";
        }
        String name = launcher.getName();
        if (name.endsWith("[CON]")) {
            // The cut is made at the first "[CON]" in the name, so any text after an earlier
            // occurrence is dropped as well.
            name = name.substring(0, name.indexOf("[CON]"));
        }
        String launcherName = name.toLowerCase();
        launcherName = launcherName.replace(' ', '_');
        return launcherName + ".sh";

    }

    /**
     * Unlike the shell name there is no null check and no "[CON]" stripping, so "My App" becomes
     * "my_app.desktop".
     */
    protected String getLauncherDesktopName(Launcher launcher) {
        String name = launcher.getName().replace(' ', '_').toLowerCase();
        return name+".desktop";

    }

    protected String getLauncherIconPath(Launcher launcher) {
        return getLauncherIcon(launcher).getAbsolutePath();
    }

    protected File getLauncherIcon(Launcher launcher) {
        //Use windows icons
         File installDir = engine.getTargetDirectory();
         // The icon location comes from the launcher's Windows icon entry, resolved under the
         // install directory.
         File iconDir = new File(installDir, convertToPathChars(launcher.getWindowsIcon().getDestLocation()));
         File iconFile = new File(iconDir, launcher.getWindowsIcon().getName());
         return iconFile;
     }


    /**
     * Returns the launcher directory with a trailing separator; the appended '/' is converted too,
     * and a doubled separator is collapsed. A null launcher yields an empty string.
     */
    protected String getShellLauncherPath(Launcher launcher) {
        File launcherDir = getShellLauncherDir(launcher);
        if (launcherDir == null) {
            return "";
        }
        return convertToPathChars(launcherDir.getAbsolutePath()+"/");

    }

    protected File getShellLauncherDir(Launcher launcher) {
        if (launcher == null) {
            return null;
        }

        File installDir = engine.getTargetDirectory();
        File launcherDir = new File(installDir, convertToPathChars(launcher.getDestination()));

        return launcherDir;
    }

    protected String getJavaArgs(Launcher launcher, File installDir) {
        String javaArgs = launcher.getJavaArgs();
        int installDirLoc = javaArgs.indexOf("%INSTALL_DIR%");
        if (installDirLoc >= 0) {
           // 13 is the length of both "%INSTALL_DIR%" and "%INSTALL_URI%", so the skip removes
           // exactly the token; only the first occurrence of each token is replaced.
           javaArgs = javaArgs.substring(0, installDirLoc)+installDir.getAbsolutePath()+javaArgs.substring(installDirLoc+13);
        }
        int installUriLoc = javaArgs.indexOf("%INSTALL_URI%");
        if (installUriLoc >= 0) {
            javaArgs = javaArgs.substring(0, installUriLoc)+""+installDir.toURI().toASCIIString()+""+javaArgs.substring(installUriLoc+13);
        }
        return javaArgs;
    }

    /**
     * Each ':'-separated element is converted, has engine variables substituted, and is resolved
     * against baseDir when relative, e.g. "lib/a.jar:/x/b.jar" with baseDir /opt/app on Unix gives
     * "/opt/app/lib/a.jar:/x/b.jar:", trailing separator included. An empty path gives "".
     */
    protected String buildClasspath(String path, File baseDir) {
        StringTokenizer tokens = new StringTokenizer(path, ":");
        StringBuilder newPath = new StringBuilder();
        while (tokens.hasMoreTokens()) {
           String pathElement = convertToPathChars(tokens.nextToken());
           pathElement = engine.substituteVariables(pathElement);
           File pathFile = new File(pathElement);
           if (!pathFile.isAbsolute()) {
                pathFile = new File(baseDir, pathElement);
           }
           newPath.append(pathFile.getAbsolutePath());
           newPath.append(File.pathSeparatorChar);
        }
        return newPath.toString();
    }

    protected String convertToPathChars(String s) {
        return convertChars(s,'/',File.separatorChar);
    }

    protected String convertFromPathChars(String s) {
        return convertChars(s,File.separatorChar,'/');
    }

    private String convertChars(String s,char find,char replace){
        String path = s.replace(find, replace);
        // The collapsing pass runs only when a doubled replacement character is present.
        int index = path.indexOf(""+replace+replace);
        if (index==-1) return path;

        return fixSeperators(path, replace);
    }

   /**
    * Keeps the first character, then skips any separator that directly follows another, so
    * "a//b///c" becomes "a/b/c". Callers reach it only after finding a doubled separator, so the
    * array has at least two characters.
    */
   private String fixSeperators(String path, char seperator) {
       char[] in = path.toCharArray();
       StringBuilder out = new StringBuilder();
       out.append(in[0]);
       for (int i=1; i<in.length; i++) {
           if (in[i]!=seperator || in[i-1]!=seperator) {
               out.append(in[i]);
           }
       }
       return out.toString();
   }

    protected static boolean isWindows() {
        return getOs().toLowerCase().startsWith("windows");
    }

    /**
     * Checks if the platform is Unix.
     *
     * @return True if the platform is Unix.
     */
    protected static boolean isUnix() {
        // Anything not reported as Windows counts as Unix, Mac and Linux included.
        return !getOs().toLowerCase().startsWith("windows");
    }

    /**
     * Checks if the platform is Macintosh.
     *
     * @return True if the platform is Macintosh.
     */
    protected static boolean isMacintosh() {
        // Unlike the Windows and Linux checks this prefix match is case-sensitive.
        return getOs().startsWith("Mac OS");
    }

    protected static boolean isMacOSX() {
        return isMacintosh();
    }


   /**
    * Checks if the platform is Linux.
    *
    * @return True if the platform is Linux.
    */
   protected static boolean isLinux() {
       return getOs().toLowerCase().startsWith("linux");
   }

    /**
     * Checks if the platform is OS2.
     *
     * @return True if the platform is OS2.
     */
    protected static boolean isOS2() {
        return getOs().startsWith("OS/2");
    }

    /**
     * Gets the platform operating system.
     *
     * @return The platform operating system.
     */
    protected static String getOs() {
        return System.getProperty("os.name");
    }

}
