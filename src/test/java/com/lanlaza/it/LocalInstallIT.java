/*
 * Integration tests that install Demo 2.0 from a local folder in three ways: the option frame's
 * local choice, the --local argument, and a Demo.def defaults file. They also check the errors for
 * a missing defaults file and a folder with no package. assertInstalled is the shared check for a
 * finished install from that folder.
 */
package com.lanlaza.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Job 5: install from a local folder of packages: the frame's choice, a defaults file, --local. */
public class LocalInstallIT {
    /**
     * Matches the label of the option frame's local-folder radio button.
     */
    static final String LOCAL = "-Dchoice=Install or Update from a Local Folder";

    static void assertInstalled(Proc p, File target) throws Exception {
        assertTrue(p.out, p.out.contains("The Demo installation has finished."));
        assertEquals("Demo 2.0 read me\n", RemoteInstallIT.read(new File(target, "readme.txt")));
        // The log must list the installed jar by its absolute path.
        assertTrue(RemoteInstallIT.read(new File(target, ".inst_Demo")).contains("FILE:" + new File(target, "lib/hello.jar")));
    }

    @Test
    public void frameChoiceInstallsFromTheFolder() throws Exception {
        File home = Stage.temp("home");
        Stage.server();
        Proc p = RemoteInstallIT.install(home, LOCAL, "-Dfolder=" + Stage.PACKAGES);
        assertInstalled(p, new File(home, "Demo"));
        // A local install must not ask for a server logon.
        assertTrue(p.out, !p.out.contains("Server Logon"));
    }

    @Test
    public void localOptionInstallsFromTheFolder() throws Exception {
        File home = Stage.temp("home");
        Stage.server();
        Proc p = RemoteInstallIT.install(home, "--local", Stage.PACKAGES.getPath());
        assertInstalled(p, new File(home, "Demo"));
        // With --local, the option frame, whose window text starts "Demo |", never shows.
        assertTrue(p.out, !p.out.contains("WINDOW: Demo |"));
    }

    @Test
    public void defaultsFileInstallsWithNoFrame() throws Exception {
        File home = Stage.temp("home");
        File dir = Stage.packages(Stage.temp("defaults"), "demo-2.0");
        File target = new File(home, "Demo");
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        // The defaults file supplies the target and the JVM, so neither the directory prompt nor
        // the Java choice shows.
        Files.write(new File(dir, "Demo.def").toPath(), ("INSTALL_DIR=" + target + "\nJVM=" + java + "\n").getBytes());
        Proc p = Stage.drive(dir, home, RemoteInstallIT.Install.class);
        assertInstalled(p, target);
        assertTrue(p.out, !p.out.contains("WINDOW: Demo |") && !p.out.contains("Installation Directory"));
        assertTrue(p.out, !p.out.contains("Select Java VM"));
        assertTrue(RemoteInstallIT.read(new File(target, "bin/launch.cfg")).contains("JVM_HOME=\"" + System.getProperty("java.home")));

        Proc missing = Stage.drive(dir, home, RemoteInstallIT.Install.class, "--def", "no-such.def");
        // A missing --def file is reported on stderr, followed by the usage text.
        assertTrue(missing.err, missing.err.contains("Defaults file: 'no-such.def' not found."));
        assertTrue(missing.out, missing.out.contains("Usage:"));
    }

    @Test
    public void folderWithNoPackageIsReported() throws Exception {
        File home = Stage.temp("home");
        Proc p = RemoteInstallIT.install(home, "--local", home.getPath());
        assertTrue(p.out, p.out.contains("The Demo application file could not be found"));
        // A folder with no package is reported, yet the process still exits with 0.
        assertEquals(0, p.exit);
    }
}
