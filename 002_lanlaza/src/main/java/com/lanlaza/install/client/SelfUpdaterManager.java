/*
 * Overwrites the installer's own jar with a newer one fetched through a ServletConnection, then
 * can relaunch it. The constructor records where this class was loaded from. updateSelf sends the
 * current version string and, if a file comes back, shows a restart notice, copies its bytes over
 * that location and deletes the download. runNewFile starts whatever is at that path in a separate
 * java process.
 */
package com.lanlaza.install.client;

import com.lanlaza.install.common.InstallerVersion;
import com.lanlaza.install.common.ServletConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

import javax.swing.JOptionPane;

public class SelfUpdaterManager {

    private ServletConnection sc;
    /**
     * Set once in the constructor; null when the code-source location cannot become a File.
     */
    private File home = null;

    public SelfUpdaterManager(ServletConnection sc) {
        home = getHomeFile();
        this.sc = sc;
    }

    public File getHomeFile() {
        try {
            URI thisJar = this.getClass().getProtectionDomain().
                    getCodeSource().getLocation().toURI();
            if(Updater.TRACE) System.err.println("getHomeFile: thisJar=" + thisJar);

            return new File(thisJar);
        } catch (Exception e) {
            if(Updater.TRACE) {
                System.err.println("Error getting installer jar.");
                e.printStackTrace();
            }
            return null;
        }
    }

    public boolean updateSelf() {
        String version = InstallerVersion.getVersionString();
        if (Updater.TRACE) System.out.println("Version is: " + version);
        // A null result means no replacement was returned; nothing is written and false comes
        // back.
        File temp = sc.requestLatestInstaller(version);
        if (temp != null) {
            JOptionPane.showMessageDialog(null, "The installer has been updated and requires a restart.");
            boolean copied = copyFile(temp, home);
            // The download is deleted whether or not the copy succeeded.
            temp.delete();
            return copied;
        }
        return false;

    }

    public boolean runNewFile() {
        try {
            // Pass the jar path as a single argument so paths with spaces work
            Runtime.getRuntime().exec(new String[] {"java", "-jar", home.getAbsolutePath()});
            return true;
        } catch (IOException ex) {
            return false;
        }

    }

    private static boolean copyFile(File fromFile, File toFile) {
        FileOutputStream fout = null;
        FileInputStream fin = null;
        try {
            if (!toFile.exists()) {
                toFile.createNewFile();
            }
            fout = new FileOutputStream(toFile);
            fin = new FileInputStream(fromFile);

            byte[] buffer = new byte[1024];
            int len = 0;

            // Only len bytes of each read are written, so a final partial chunk (e.g. 300 of 1024)
            // is not padded; -1 ends the loop.
            while ((len = fin.read(buffer)) >= 0) {
                fout.write(buffer, 0, len);
            }
            return true;
        } catch (IOException ex) {
            if(Updater.TRACE) {
                System.err.println("Error replacing:" + toFile);
                ex.printStackTrace();
            }
            return false;
        } finally {
            // Close failures are ignored, including a stream that is still null because opening
            // failed.
            try {
                fin.close();
            } catch (Exception e) {
            }
            try {
                fout.close();
            } catch (Exception e) {
            }
        }
    }
}
