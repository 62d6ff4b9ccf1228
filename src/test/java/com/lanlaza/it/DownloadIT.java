/*
 * Drives the download option to copy the server's packages into a folder. It then checks those
 * copies byte for byte against Stage.PACKAGES and checks that Foreign_1.0.fts was not copied.
 * Finally it installs from that folder through the local-folder choice.
 */
package com.lanlaza.it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Job 6: download the server's packages into a folder, then install from that folder. */
public class DownloadIT {
    public static class Download {
        public static void main(String[] args) throws Exception {
            // The folder field is filled before the option and Continue are clicked, because
            // doContinue reads the field when Continue is pressed.
            Gui.on("Download Packages for a Later", w -> {
                Gui.fill(w, 0, System.getProperty("folder"));
                Gui.click(w, "Download Packages for a Later Local Installation");
                Gui.click(w, "Continue");
            });
            Gui.logon(Stage.USER, Stage.PASSWORD);
            Gui.on("Download Manager", w -> {
                Gui.click(w, "Select Available");
                Gui.click(w, "Continue");
            });
            Gui.on("Download Complete", w -> Gui.click(w, "OK"));
            Gui.start(args);
        }
    }

    @Test
    public void downloadedPackagesInstallFromTheFolder() throws Exception {
        File home = Stage.temp("home");
        File folder = new File(home, "packages");
        Proc p = Stage.drive(home, home, Download.class, "-Dfolder=" + folder, "--server", "localhost",
                "--sslPort", "" + Stage.server());
        assertTrue(p.out, p.out.contains("The installation packages have been downloaded to:"));
        for (String name : new String[] {"Demo_2.0", "Extras_1.1.fts", "Addon_1.0.fts"}) {
            assertArrayEquals(name, Files.readAllBytes(new File(Stage.PACKAGES, name).toPath()),
                    Files.readAllBytes(new File(folder, name).toPath()));
        }
        assertTrue(!new File(folder, "Foreign_1.0.fts").exists());

        // This second run installs from the folder the first run just filled.
        Proc install = RemoteInstallIT.install(home, LocalInstallIT.LOCAL, "-Dfolder=" + folder);
        LocalInstallIT.assertInstalled(install, new File(home, "Demo"));
    }
}
