/*
 * Removes an installed application by replaying its install log, stored in the install directory
 * as .inst_ followed by the application name. main resolves that directory and the name, taken
 * from the UnInstaller.dat resource, checks the log's first line against the name and asks the
 * user to confirm. It then hands the open log reader to processUninstallFile, which deletes logged
 * files, then directories, and on Windows registry values and keys through WindowsRegistry.
 * WindowsRegistry uses the aptreg.exe helper that findRegExecutable provides. installDir, appName
 * and TRACE are static state that main sets before the constructor and processing run.
 */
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
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

public class UnInstaller {
    /**
     * Both stay null on other systems and when the fallback constructor is used.
     */
    private WindowsRegistry registry = null;
    private StartMenu menu = null;
    private static final String win32RegExe = "aptreg.exe";

    public UnInstaller() throws IOException, Exception {
        // On Windows the helper path is resolved from the static installDir, so main must set it
        // first; exceptions from building the registry objects reach main, which falls back to the
        // registry-free constructor.
        if (UnInstaller.isWindows()) {
            String exepath = UnInstaller.findRegExecutable();
            this.registry = new WindowsRegistry(exepath);
            this.menu = new StartMenu(exepath);
        }
    }

    /**
     * Constructs the UnInstaller without registry and start menu access
     */
    private UnInstaller(boolean withRegistry) {
    }

    protected static boolean isWindows() {
        // Matches the os.name prefix case-insensitively.
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }

    /**
     * Actually uninstalls the application.  Reads the uninstall log and deletes
     * the logged files, folders, registry values and registry keys.
     */
    protected String processUninstallFile(BufferedReader uninstallReader) {
        // The whole log is buffered first, then scanned in several passes, each looking for one
        // prefix.
        List<String> uninstVector = new ArrayList<>();
        try {
            String line;
            while ((line = uninstallReader.readLine()) != null) {
                uninstVector.add(line);
            }
            uninstallReader.close();
        }
        catch (Exception e) {
            if (TRACE) {
                e.printStackTrace();
            }
            return "Error reading installation log.";
        }
        int index = 0;
        // size() is re-read on each pass, so entries appended below are scanned too; they never
        // start with ZIPFILE:, so the loop still ends.
        while (index < uninstVector.size()) {
            String line = uninstVector.get(index);
            if (line.startsWith("ZIPFILE:")) {
                // Drops the eight-character ZIPFILE: tag; the rest names a file whose FILE: and
                // DIR: lines are merged into the list.
                File zipInfo = new File(line.substring(8).trim());
                if (zipInfo.exists()) {
                    // The listing file itself is queued for deletion along with its entries.
                    uninstVector.add("FILE:" + zipInfo.getAbsolutePath());
                    if (TRACE) {
                        System.err.println("Found ZIP Info entry: " + zipInfo);
                    }
                    int zipInfoCount = 0;
                    FileReader fileReader = null;
                    BufferedReader reader = null;
                    try {
                        fileReader = new FileReader(zipInfo);
                        reader = new BufferedReader(fileReader);
                        if (TRACE) {
                            System.err.println("Opened ZIP Info file: " + zipInfo);
                        }
                        String l;
                        while ((l = reader.readLine()) != null) {
                            // Only FILE: and DIR: lines are copied; any other lines in the listing
                            // are ignored.
                            if (!l.startsWith("FILE:") && !l.startsWith("DIR:")) continue;
                            uninstVector.add(l);
                            ++zipInfoCount;
                        }
                    }
                    catch (Exception ex) {
                        if (TRACE) {
                            System.err.println("Error: Failed to read ZIP Info file: " + zipInfo);
                            ex.printStackTrace();
                        }
                    }
                    finally {
                        try {
                            if (reader != null) {
                                reader.close();
                            }
                        }
                        catch (Throwable throwable) {}
                        try {
                            if (fileReader != null) {
                                fileReader.close();
                            }
                        }
                        catch (Throwable throwable) {}
                    }
                    if (TRACE) {
                        System.err.println("Read " + zipInfoCount + " entries from ZIP Info file: " + zipInfo);
                    }
                } else if (TRACE) {
                    System.err.println("Error: Failed to find ZIP Info file: " + zipInfo);
                }
            }
            ++index;
        }
        // Every logged directory is checked before anything is deleted, so a single existing,
        // unwritable directory aborts the uninstall with nothing removed.
        int j = uninstVector.size() - 1;
        boolean hasPermission = true;
        while (j >= 0) {
            String line = uninstVector.get(j);
            if (line.startsWith("DIR:")) {
                File dir = new File(line.substring(4));
                if (dir.exists() && !dir.canWrite()) {
                    hasPermission = false;
                    if (TRACE) {
                        System.err.println("No write access to: " + line.substring(4));
                    }
                }
            }
            --j;
        }
        if (!hasPermission) {
            if (TRACE) {
                System.err.println("Uninstall Failed. Access denied.");
            }
            return "Uninstall Failed. Access denied.";
        }
        // Files are deleted before directories so the directories can be empty; a failed delete is
        // reported but does not stop the pass.
        int k = 0;
        while (k < uninstVector.size()) {
            String line;
            if ((line = uninstVector.get(k)).startsWith("FILE:")) {
                String delFileName = line.substring(5);
                File delFile = new File(delFileName);
                if (delFile.exists()) {
                    if (TRACE) {
                        System.err.println("Deleting " + line.substring(5));
                    }
                    if (!delFile.delete()) {
                        System.err.println("Unable to delete " + delFileName + ".");
                    }
                }
                // Runs even when the .py file itself was already gone.
                if (delFileName.endsWith(".py")) {
                    this.deletePythonCache(delFile);
                }
            }
            ++k;
        }
        // Reverse order means a directory logged after its parent is tried first; File.delete only
        // removes empty directories, so a parent goes only after its contents.
        int n = uninstVector.size() - 1;
        while (n >= 0) {
            String line;
            if ((line = uninstVector.get(n)).startsWith("DIR:")) {
                String delDirName = line.substring(4);
                File delDir = new File(delDirName);
                try {
                    if (delDir.exists()) {
                        if (TRACE) {
                            System.err.println("Deleting Directory:" + line.substring(4));
                        }
                        // The return value is ignored, so a directory that is not empty remains
                        // without a message.
                        delDir.delete();
                    }
                }
                catch (Exception ex) {
                    System.err.println("Unable to delete " + delDirName + ": " + ex.toString());
                }
            }
            --n;
        }
        String instDirName = "";
        int p = 0;
        while (p < uninstVector.size()) {
            String line;
            if ((line = uninstVector.get(p)).startsWith("INST_DIR:")) {
                instDirName = line.substring(9);
                File delDir = new File(instDirName);
                try {
                    if (delDir.exists()) {
                        // Removal is deferred to JVM exit, after the rest of this method has run.
                        delDir.deleteOnExit();
                    }
                }
                catch (Exception ex) {
                    System.err.println("Unable to delete installation directory " + instDirName + ": " + ex.toString());
                }
                if (!instDirName.endsWith(File.separator)) {
                    instDirName = instDirName + File.separator;
                }
            }
            ++p;
        }
        // Scanning backward lets the earliest REG_PERMISSION: entry decide, since its assignment
        // happens last; with no such entry the field stays false and no registry work is done.
        int q = uninstVector.size() - 1;
        while (q >= 0) {
            String line = uninstVector.get(q);
            if (line.startsWith("REG_PERMISSION:")) {
                String perm = line.substring(15);
                if (perm.equalsIgnoreCase("true")) {
                    this.registryPermission = true;
                } else {
                    this.registryPermission = false;
                }
            }
            --q;
        }
        if (UnInstaller.isWindows() && this.registryPermission) {
            int r = 0;
            while (r < uninstVector.size()) {
                String line;
                if ((line = uninstVector.get(r)).startsWith("REGVAL:")) {
                    String val = line.substring(7);
                    // Splits at the first dollar sign into key and value name; for example
                    // Software\App$InstallPath gives key Software\App and value InstallPath.
                    // Entries with no dollar sign, or one at position 0, are skipped.
                    int dollarPos = val.indexOf("$");
                    if (dollarPos > 0) {
                        try {
                            if (TRACE) {
                                System.err.println("Deleting registry value:" + line.substring(7));
                            }
                            this.registry.RegistryDeleteValue(2, val.substring(0, dollarPos), val.substring(dollarPos + 1));
                        }
                        catch (Exception ex) {
                            System.err.println("Unable to delete registry value " + val.substring(0, dollarPos) + "," + val.substring(dollarPos + 1) + ": " + ex.toString());
                        }
                    }
                }
                ++r;
            }
            // Keys are removed only after all values, in log order.
            int s = 0;
            while (s < uninstVector.size()) {
                String line;
                if ((line = uninstVector.get(s)).startsWith("REGKEY:")) {
                    String key = line.substring(7);
                    try {
                        if (TRACE) {
                            System.err.println("Deleting registry key:" + line.substring(7));
                        }
                        this.registry.RegistryDeleteKey(2, key);
                    }
                    catch (Exception ex) {
                        System.err.println("Unable to delete registry key " + key + ": " + ex.toString());
                    }
                }
                ++s;
            }
        }
        // Uses the static installDir and appName set by main, not anything from the log.
        this.deleteFile(UnInstaller.getInstallLog(installDir, appName));
        if (UnInstaller.isWindows()) {
            this.deleteFile(installDir, "aptreg.exe");
        }
        this.deleteFile(installDir, "debug.out");
        // The uninstaller JAR is only marked for deletion at JVM exit rather than deleted now.
        this.deleteFileOnExit(new File(installDir, "Uninstall_" + appName + ".jar"));
        // Removes the install directory only if it is empty by now; the success text is returned
        // even when individual deletions failed.
        this.deleteFile(installDir);
        return "UnInstall was Successful.";
    }

    public static void RecursiveDeleteFolder(File ParentDir) throws SecurityException {
        // Depth-first: children are removed before their parent, and the result of deleting the
        // parent is printed to standard output. Null or non-directory input does nothing.
        if (ParentDir == null || !ParentDir.isDirectory()) {
            return;
        }
        File[] fileArray = ParentDir.listFiles();
        for (int i = 0; i < fileArray.length; ++i) {
            if (fileArray[i].isDirectory()) {
                UnInstaller.RecursiveDeleteFolder(fileArray[i]);
            } else {
                fileArray[i].delete();
            }
        }
        System.out.println(ParentDir.delete());
    }

    private boolean deleteFile(File installDir, String filename) {
        return this.deleteFile(new File(installDir, filename));
    }

    /**
     * Deletes a file.
     */
    private boolean deleteFile(File file) {
        // Returns false both for a missing file and for any exception, so callers cannot tell the
        // two apart.
        try {
            if (!file.exists()) {
                return false;
            }
            if (TRACE) {
                System.err.println("Deleting file:" + file.getName());
            }
            return file.delete();
        }
        catch (Exception e) {
            if (TRACE) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Deletes a .py file & any matching cached artifacts associated with it.
     */
    private void deletePythonCache(File file) {
        // Strips the three-character .py suffix; for example util.py gives base util, so
        // util$py.class and __pycache__ entries such as util.cpython-311.pyc are removed.
        String base = file.getName().substring(0, file.getName().length() - 3);
        File pyClass = new File(file.getParentFile(), base + "$py.class");
        if (pyClass.exists() && !this.deleteFile(pyClass)) {
            System.err.println("Unable to delete: " + pyClass);
        }
        File pyCache = new File(file.getParentFile(), "__pycache__");
        if (pyCache.exists()) {
            for (File f : pyCache.listFiles()) {
                // Skips names that do not both start with base and end in .pyc; among the matches,
                // only failed deletions are reported.
                if (!f.getName().startsWith(base) || !f.getName().endsWith(".pyc") || this.deleteFile(f)) continue;
                System.err.println("Unable to delete: " + f);
            }
            // Removes __pycache__ only if nothing else is left in it.
            pyCache.delete();
        }
    }

    /**
     * Deletes a file upon VM exit.
     */
    private boolean deleteFileOnExit(File file) {
        try {
            if (!file.exists()) {
                return false;
            }
            file.deleteOnExit();
            return true;
        }
        catch (Exception e) {
            if (TRACE) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public static String findRegExecutable() {
        // Returns the canonical path of aptreg.exe in installDir, first copying it from the
        // APTRegistry.exe class-path resource if the file is absent. On any failure the returned
        // string is the error text instead of a path, and callers use it as the path.
        int BUFFER_SIZE = 4096;
        File exeFile = null;
        try {
            InputStream exeConnection;
            int len;
            exeFile = new File(installDir, "aptreg.exe");
            if (!exeFile.exists()) {
                exeConnection = UnInstaller.class.getClassLoader().getResourceAsStream("APTRegistry.exe");
                exeFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(exeFile);
                try {
                    byte[] resultbuffer = new byte[BUFFER_SIZE + 1];
                    // Reads at most BUFFER_SIZE bytes per call, so the extra buffer byte is never
                    // filled.
                    while ((len = exeConnection.read(resultbuffer, 0, BUFFER_SIZE)) > 0) {
                        fos.write(resultbuffer, 0, len);
                    }
                } finally {
                    fos.close();
                    exeConnection.close();
                }
            }
            return exeFile.getCanonicalPath();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            return ioe.getMessage();
        }
        catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }

    /**
     * Displays a user prompt for the uninstall decision.  If we are to
     * proceed then the UnInstaller object is created and the uninstall
     * process started.  We also display a UI showing what was done and
     * indicating success/failure.
     */
    public static void main(String[] args) {
        Object[] options = new Object[]{"OK", "Cancel"};
        // Defaults to the folder holding the running code before any arguments are read.
        installDir = UnInstaller.getWorkingDirectory();
        if (args.length > 0) {
            for (String arg : args) {
                if (arg.equalsIgnoreCase("--trace")) {
                    TRACE = true;
                    continue;
                }
                // Each non-trace argument replaces installDir, so the last one wins. A path that
                // does not exist is retried as a URI such as file:/opt/app, and an argument that
                // is neither falls back to the code folder.
                installDir = new File(arg);
                if (installDir.exists()) continue;
                try {
                    installDir = new File(new URI(arg));
                    continue;
                }
                catch (URISyntaxException | IllegalArgumentException uriEx) {
                    installDir = UnInstaller.getWorkingDirectory();
                }
            }
        }
        try {
            BufferedReader logReader;
            // appName has to be read before the log file name can be formed.
            appName = UnInstaller.getAppName();
            File instLog = UnInstaller.getInstallLog(installDir, appName);
            if (!instLog.exists()) {
                JOptionPane.showMessageDialog(null, "UnInstall cannot proceed.  The installation data was not found.\n" + instLog.getAbsolutePath(), "Error", JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }
            String loadedName = appName;
            // The first line is consumed here, so processUninstallFile later sees only the lines
            // after it.
            String line = (logReader = new BufferedReader(new FileReader(instLog))).readLine();
            if (line.startsWith("#INSTALL:")) {
                // Drops the nine-character #INSTALL: tag plus one more character, so "#INSTALL:
                // MyApp" gives MyApp.
                loadedName = line.substring(10);
            }
            // A name mismatch prints to standard error and exits without asking the user.
            if (!appName.equals(loadedName)) {
                System.err.print("Error: Uninstaller application name (" + appName + ") differs from logged name (" + loadedName + ")");
                System.exit(0);
            }
            int optionRet = JOptionPane.showOptionDialog(null, "You have choosen to uninstall " + appName + "\n Click OK to continue", "Uninstall", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
            // 0 is the index of OK in options; Cancel or closing the dialog skips the uninstall.
            if (optionRet == 0) {
                UnInstaller unInstaller = null;
                try {
                    unInstaller = new UnInstaller();
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog(null, "The uninstaller has incountered a problem.\n" + ex.toString() + "\nThe UnInstaller will finish but some components may not be removed from your computer.");
                    // Continues without registry or start menu access after reporting the problem.
                    unInstaller = new UnInstaller(false);
                }
                try {
                    if (instLog.exists()) {
                        // The log file is deleted before its remaining lines are processed through
                        // the reader opened above.
                        instLog.delete();
                    }
                }
                catch (Exception exception) {
                }
                JOptionPane.showMessageDialog(null, unInstaller.processUninstallFile(logReader));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Error encountered during uninstall:" + e, "Error", JOptionPane.ERROR_MESSAGE);
        }
        // Exits with status 0 in every outcome, including after errors.
        System.exit(0);
    }

    /**
     * Gets the working directory in a method that gracefully handles URIs.
     */
    private static File getWorkingDirectory() {
        try {
            ProtectionDomain domain = UnInstaller.class.getProtectionDomain();
            // Converts the code source URL through a URI so that encoded characters such as %20
            // become plain path text; the parent is the folder containing the JAR or class
            // directory.
            File file = new File(domain.getCodeSource().getLocation().toURI());
            return file.getAbsoluteFile().getParentFile();
        }
        catch (URISyntaxException ex) {
            if (TRACE) {
                System.err.println("Failed to find Uninstall JAR parent folder. Falling back to working directory: " + ex);
                ex.printStackTrace();
            }
            return new File(System.getProperty("user.dir"));
        }
    }

    /**
     * Retrieves the application name from the UnInstaller.dat file.
     */
    private static String getAppName() {
        InputStream in = null;
        // Stays null when the APP property is absent or the resource cannot be read.
        String name = null;
        try {
            in = UnInstaller.class.getClassLoader().getResourceAsStream("UnInstaller.dat");
            Properties properties = new Properties();
            properties.load(in);
            in.close();
            name = properties.getProperty("APP");
        }
        catch (IOException ioe) {
            if (TRACE) {
                ioe.printStackTrace();
            }
        }
        finally {
            try {
                in.close();
            }
            catch (IOException e) {
            }
        }
        return name;
    }

    private static File getInstallLog(File installDir, String appName) {
        // For example, appName MyApp gives the file .inst_MyApp inside installDir.
        return new File(installDir, ".inst_" + appName);
    }

    /**
     * Set in main and read by processUninstallFile for the final cleanup.
     */
    private static String appName = null;
    private static boolean TRACE = false;
    /**
     * Set only from REG_PERMISSION: entries in the log; it gates all registry deletion.
     */
    private boolean registryPermission = false;
    /**
     * Set by main before any UnInstaller is built, because findRegExecutable and
     * processUninstallFile both read it.
     */
    private static File installDir = null;
}
