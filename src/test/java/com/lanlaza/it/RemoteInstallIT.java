/*
 * Integration tests of whole installs of Demo from the test update server. The nested Install
 * driver sets a Gui rule for each window a run may show and reads its choices from system
 * properties (choice, folder, target, closeFirst, notice, group, noMenu, plugins), so each test
 * varies a run only through -D arguments. install puts -Dtarget=<home>/Demo first and runs the
 * driver through Stage.drive, with that home as both working directory and user.home. The tests
 * then check the closing message, the installed files, the .inst_Demo log and the location file
 * written into home.
 */
package com.lanlaza.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Jobs 4 and 8: install from the update server, with notifications, and --version. */
public class RemoteInstallIT {
    /** Answers a whole install: the frame's choice, logon, directory, features, notices, Java. */
    public static class Install {
        public static void main(String[] args) throws Exception {
            // Defaults to installing from the server; -Dchoice picks another button of the opening
            // window.
            String choice = System.getProperty("choice", "Install or Update from the Update Server");
            Gui.on("Download Packages for a Later", w -> {
                Gui.fill(w, 0, System.getProperty("folder", "."));
                Gui.click(w, choice);
                Gui.click(w, "Continue");
            });
            Gui.logon(Stage.USER, Stage.PASSWORD);
            Gui.on("Installation Directory", w -> {
                // With -DcloseFirst the window is closed first and the question Cancel
                // Installation? answered No, after which the directory is filled in as usual.
                if (System.getProperty("closeFirst") != null) {
                    Gui.close(w, "Cancel Installation?", "No");
                }
                Gui.fill(w, 0, System.getProperty("target"));
                Gui.click(w, "OK");
            });
            Gui.on("Create Directory?", w -> Gui.click(w, "Yes"));
            Gui.on("Choose Features", w -> Gui.click(w, "OK"));
            Gui.on("license.txt", w -> {
                // Agree unless -Dnotice names another button; Disagree is used to make the install
                // fail.
                Gui.click(w, System.getProperty("notice", "Agree"));
                Gui.click(w, "OK");
            });
            Gui.on("Select Java VM", w -> Gui.click(w, "OK"));
            Gui.on("Unknown Java Version", w -> Gui.click(w, "Yes"));
            Gui.on("Menu Options", w -> {
                if (System.getProperty("group") != null) {
                    Gui.fill(w, 0, System.getProperty("group"));
                }
                if (System.getProperty("noMenu") != null) {
                    Gui.click(w, "Create Menu Items");
                }
                Gui.click(w, "OK");
            });
            Gui.on("already installed is newer", w -> Gui.click(w, "OK"));
            Gui.on("Plugin Manager", w -> {
                String plugins = System.getProperty("plugins", "");
                // remove selects everything on the second tab; any other non-empty value is
                // clicked as a button label; an empty value leads straight to Continue.
                if (plugins.equals("remove")) {
                    Gui.tab(w, 1);
                    Gui.click(w, "Select All");
                } else if (!plugins.isEmpty()) {
                    Gui.click(w, plugins);
                }
                Gui.click(w, "Continue");
            });
            Gui.on("Failure", w -> Gui.click(w, "OK"));
            Gui.on("Missing Application", w -> Gui.click(w, "OK"));
            Gui.on("[Close]", w -> Gui.click(w, "Close"));
            Gui.on("", w -> { });
            Gui.start(args);
        }
    }

    /** Runs the whole install from a fresh home; the target is <home>/Demo. */
    static Proc install(File home, String... args) throws Exception {
        // One extra slot for the target, placed first so Stage.drive, which passes only leading -D
        // arguments to the JVM, always treats it as a JVM option.
        String[] all = new String[args.length + 1];
        all[0] = "-Dtarget=" + new File(home, "Demo");
        System.arraycopy(args, 0, all, 1, args.length);
        return Stage.drive(home, home, Install.class, all);
    }

    /**
     * Decoded with the platform default charset.
     */
    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void installsTheCurrentVersionsFiles() throws Exception {
        File home = Stage.temp("home");
        // Stage.remote starts the test server on first use and returns --server localhost
        // --sslPort <port>.
        Proc p = install(home, Stage.remote());
        File target = new File(home, "Demo");
        assertTrue(p.out, p.out.contains("The Demo installation has finished."));
        assertEquals(0, p.exit);
        assertEquals("Demo 2.0 read me\n", read(new File(target, "readme.txt")));
        assertEquals("Demo guide\n", read(new File(target, "data/guide.txt")));
        String log = read(new File(target, ".inst_Demo"));
        // Installed plain files are expected as FILE: lines with absolute paths, while the data
        // folder's content is expected as one ZIPFILE: entry.
        assertTrue(log, log.startsWith("#INSTALL: Demo\n#VERSION: 2.0\n"));
        for (String file : new String[] {"readme.txt", "lib/hello.jar", "docs/guide.txt"}) {
            assertTrue(log, log.contains("FILE:" + new File(target, file)));
        }
        assertTrue(log, log.contains("ZIPFILE:" + new File(target, "data/.apt-docs.zip.inst")));
        // The location file in home must hold the application, version and target directory, one
        // KEY=value per line.
        assertEquals("APP=Demo\nVER=2.0\nDIR=" + target + "\n", read(new File(home, ".demo-location")));
    }

    @Test
    public void declinedNotificationAbortsTheInstall() throws Exception {
        File home = Stage.temp("home");
        // Spelled out instead of Stage.remote, because a varargs call cannot mix -Dnotice with
        // that array.
        Proc p = install(home, "-Dnotice=Disagree", "--server", "localhost", "--sslPort", "" + Stage.server());
        assertTrue(p.out, p.out.contains("The installation failed."));
        // A declined notice must stop the install before any file is copied.
        assertTrue(!new File(home, "Demo/readme.txt").exists());
    }

    @Test
    public void closingTheDirectoryWindowAndAnsweringNoKeepsItOpen() throws Exception {
        File home = Stage.temp("home");
        File target = new File(home, "Chosen");
        // This -Dtarget comes after the one install adds; the test expects the files in Chosen, so
        // the later definition must be the one in force.
        Proc p = install(home, "-Dtarget=" + target, "-DcloseFirst=true", "--server", "localhost", "--sslPort", "" + Stage.server());
        assertTrue(p.out, p.out.contains("The Demo installation has finished."));
        assertEquals("Demo 2.0 read me\n", read(new File(target, "readme.txt")));
    }

    @Test
    public void versionOptionInstallsThatVersion() throws Exception {
        File home = Stage.temp("home");
        // --version 1.0 asks for that version; its package is expected to install readme-1.0.txt,
        // so a missing readme.txt shows 2.0 was not installed.
        Proc p = install(home, Stage.remote("--version", "1.0"));
        assertTrue(p.out, p.out.contains("The Demo installation has finished."));
        assertEquals("Demo 1.0 read me\n", read(new File(home, "Demo/readme-1.0.txt")));
        assertTrue(!new File(home, "Demo/readme.txt").exists());
        assertTrue(read(new File(home, "Demo/.inst_Demo")).contains("#VERSION: 1.0"));
    }
}
