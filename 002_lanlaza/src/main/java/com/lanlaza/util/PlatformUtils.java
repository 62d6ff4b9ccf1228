package com.lanlaza.util;

import com.lanlaza.install.client.Updater;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * Platform helper methods.
 */
public final class PlatformUtils {

    public static final int OS_UNKNOWN = 0;

    public static final int OS_LINUX = 1;

    public static final int OS_WINDOWS = 2;

    public static final int OS_MAC_OSX = 3;

    public static final int OS_UNIX = 4;

    /**
     * The array index is the OS code, so this order must match the OS_* constants.
     */
    public static String[] OS_NAMES = new String[]{"Unknown",
        "Linux", "Windows", "OSX", "Unix"};

    /**
     * Get the default supported OS names.
     * @return default OS names
     */
    public static String[] getOSNames() {
        // Returns a copy, so callers cannot reorder the shared array.
        return Arrays.copyOf(OS_NAMES, OS_NAMES.length);
    }

    /**
     * Get the default supported OS names, sorted alphabetically.
     * @return Default OS names
     */
    public static String[] getOSNamesSorted() {
        final String[] oss = Arrays.copyOf(OS_NAMES, OS_NAMES.length);
        Arrays.sort(oss);
        return oss;
    }

    /**
     * Get the supported OSs.
     * @return supported OS codes
     */
    public static int[] getOSs() {
        // Codes run from 0 to the array length minus 1 and include OS_UNKNOWN. For example, five
        // names give {0,1,2,3,4}.
        final int[] oss = new int[OS_NAMES.length];
        for (int i = 0; i < oss.length; i++) {
            oss[i] = i;
        }
        return oss;
    }

    /**
     * Translate an OS code to string, e.g. Windows.
     * @param os Operative system code
     * @return OS code name, or unknown
     */
    public static String getOSName(final int os) {
        // Negative or too-large codes map to "Unknown".
        if (os >= 0 && os < OS_NAMES.length) {
            return OS_NAMES[os];
        }
        return OS_NAMES[OS_UNKNOWN];
    }

    /**
     * Return OS code from string.
     *
     * @param os OS name, e.g. Linux.
     * @return OS code from string
     */
    public static int getOS(final String os) {
        // Matching ignores case, so "linux" gives 1. A null or unmatched name gives OS_UNKNOWN.
        for (int i = 0; i < OS_NAMES.length; i++) {
            if (OS_NAMES[i].equalsIgnoreCase(os)) {
                return i;
            }
        }
        return OS_UNKNOWN;
    }

    /**
     * Get the implied OS based on the JVM-reported name. This is only
     * a suggestion.
     *
     * @return System-implied OS if discoverable, or else, unknown
     */
    public static int getOS() {
        // Prefix match on the lowercased name, e.g. "Mac OS X" becomes "mac os x" and maps to
        // OS_MAC_OSX. Names not listed below give OS_UNKNOWN.
        final String os = System.getProperty("os.name").toLowerCase();

        if (os.startsWith("windows")) {
            return OS_WINDOWS;
        }
        if (os.startsWith("linux")) {
            return OS_LINUX;
        }
        if (os.startsWith("mac os")) {
            return OS_MAC_OSX;
        }
        if (os.startsWith("solaris")
                || os.startsWith("hp-ux")
                || os.startsWith("aix")
                || os.startsWith("freebsd")
                || os.startsWith("irix")
                || os.startsWith("digital unix")) {
            return OS_UNIX;
        }

        return OS_UNKNOWN;
    }

    /**
     * Check if OS is a Unix-like dialect.
     * @param os OS code
     * @return True if Unix-like, false otherwise
     */
    public static boolean isUnix(final int os) {
        // Mac OS X counts as Unix-like here.
        switch (os) {
            case OS_LINUX:
            case OS_MAC_OSX:
            case OS_UNIX:
                return true;
            default:
                return false;
        }
    }

    /**
     * Is specified OS a version of Windows?
     * @param os OS code
     * @return True if Windows flavour, false otherwise
     */
    public static boolean isWindows(final int os) {
        return os == OS_WINDOWS;
    }

    /**
     * Are we running on Windows?
     * @return True if Windows, false otherwise
     */
    public static boolean isWindows() {
        return isWindows(PlatformUtils.getOS());
    }

    /**
     * Returns the word size of the platform, usually 32 or 64.
     * @param os OS code
     * @return 64 or 32 depending whether the userArchitecture is 64-bit
     */
    public static int getWordSize(int os) {
        if (isWindows(os)) {
            /*
             * on Windows 64-bit the presence of the program-files-x86
             * environment variable indicates a 64-bit OS.
             */
            if (System.getenv("ProgramFiles(x86)") != null) {
                return 64;
            }
            /*
             * same for the program files directory.
             */
            if (new File("C:\\Program Files (x86)").exists()) {
                return 64;
            }
        } else if (os == OS_MAC_OSX) {
            return 64; // nice and simple for Mac
        } else if (isUnix(os)) {
            return getUnixWordSize();
        }

        // Reached by Windows without either 64-bit sign and by unknown codes.
        return 32; // it's not 64 bit
    }

    /**
     * Retrieve the word size for an Unix OS using the 'getconf' command.
     * @return the reported word size, or 32 on failure
     */
    private static int getUnixWordSize() {
        final Process process;
        try {
            // The array form runs getconf directly, without shell parsing.
            process = Runtime.getRuntime().exec(new String[]{"getconf", "LONG_BIT"});
        } catch (final Throwable t) {
            if (Updater.isTrace()) {
                System.err.println("Error: Failed to run 'getconf' to determine UNIX word size. Using 32-bit.");
                t.printStackTrace();
            }
            return 32;
        }

        try {
            final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            // Only the first output line is used, e.g. "64" gives 64. Any integer is returned as
            // is; it is not checked to be 32 or 64.
            final String line = reader.readLine();
            if (line == null) {
                if (Updater.isTrace()) {
                    System.err.println("Error: No data returned by getconf: '" + line + "'");
                    System.err.println("Error: Using 32-bit.");
                }
                return 32;
            }
            try {
                return Integer.parseInt(line.trim());
            } catch (NumberFormatException nfe) {
                if (Updater.isTrace()) {
                    System.err.println("Error: Unexpected word size reported by getconf: '" + line + "'");
                    System.err.println("Error: Using 32-bit.");
                }
                return 32;
            }
        } catch (final Throwable t) {
            if (Updater.isTrace()) {
                System.err.println("Error: Failed to determine UNIX word size. Using 32-bit.");
                t.printStackTrace();
            }
            return 32;
        } finally {
            process.destroy();
        }
    }

}
