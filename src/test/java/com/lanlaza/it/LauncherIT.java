/*
 * Integration tests of what an install leaves behind. They check the launcher script and
 * launch.cfg, the menu entries and their log lines, the uninstaller, and reinstalling over a newer
 * or older version. installOne installs version 1.0 into home/Demo, adds the given system
 * properties to the driver's arguments, and asserts the install finished. Several tests change
 * .inst_Demo directly to set up the case being tested.
 */
package com.lanlaza.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** Jobs 10 to 14: launchers, Java choice, menu entries, the uninstaller, installing again. */
public class LauncherIT {
    static File installOne(File home, String... props) throws Exception {
        // copyOf pads props with six nulls, and arraycopy fills them from Stage.remote. For
        // example, one property gives seven arguments. Fewer than six returned values would make
        // arraycopy throw.
        String[] args = Arrays.copyOf(props, props.length + 6);
        System.arraycopy(Stage.remote("--version", "1.0"), 0, args, props.length, 6);
        Proc p = RemoteInstallIT.install(home, args);
        assertTrue(p.out, p.out.contains("The Demo installation has finished."));
        return new File(home, "Demo");
    }

    @Test
    public void writtenLauncherRunsTheInstalledMainClass() throws Exception {
        File home = Stage.temp("home");
        // Passing the Java home through --java means the Java VM selection window must not show.
        Proc p = RemoteInstallIT.install(home, Stage.remote("--version", "1.0", "--java", Proc.java()));
        assertTrue(p.out, p.out.contains("has finished.") && !p.out.contains("Select Java VM"));
        File target = new File(home, "Demo");
        Proc run = Proc.run(target, Arrays.asList(new File(target, "bin/hello.sh").getPath(), "world"));
        assertEquals(run.err, "Hello from Demo world\n", run.out);
        String cfg = RemoteInstallIT.read(new File(target, "bin/launch.cfg"));
        // Each launcher gets a section naming its main class and an absolute classpath.
        assertTrue(cfg, cfg.contains("[HELLO]\nMAINCLASS=Hello\nCLASSPATH=\"" + new File(target, "lib/hello.jar")));
        assertTrue(cfg, cfg.contains("JVM_HOME=\"" + System.getProperty("java.home") + "\""));
    }

    @Test
    public void menuEntryIsWrittenAndLoggedAndMenuOptionsChangeIt() throws Exception {
        File home = Stage.temp("home");
        File target = installOne(home, "-Dgroup=My Tools");
        File entry = new File(home, ".local/share/applications/hello.desktop");
        String desktop = RemoteInstallIT.read(entry);
        assertTrue(desktop, desktop.contains("Exec=" + new File(target, "bin/hello.sh")));
        String log = RemoteInstallIT.read(new File(target, ".inst_Demo"));
        // The log records both desktop files and the program group, so the uninstaller can remove
        // them.
        assertTrue(log, log.contains("FILE:" + entry) && log.contains("PROGRAM_GROUP:My Tools"));
        assertTrue(log, log.contains("FILE:" + new File(home, ".local/share/applications/uninstall_demo.desktop")));

        File noMenuHome = Stage.temp("home");
        // With noMenu set, no desktop file is written, but the launcher script still is.
        File noMenu = installOne(noMenuHome, "-DnoMenu=true");
        assertTrue(!new File(noMenuHome, ".local/share/applications/hello.desktop").exists());
        assertTrue(new File(noMenu, "bin/hello.sh").exists());
    }

    @Test
    public void uninstallerRemovesEveryInstalledFileEntryAndFolder() throws Exception {
        File home = Stage.temp("home");
        File target = installOne(home);
        File jar = new File(target, "Uninstall_Demo.jar");
        Proc p = Stage.drive(home, home, jar, UninstallDriver.class, target.getPath());
        assertTrue(p.out, p.out.contains("UnInstall was Successful."));
        assertTrue(Arrays.toString(target.list()), !target.exists());
        assertTrue(!new File(home, ".local/share/applications/hello.desktop").exists());

        File otherHome = Stage.temp("home");
        File other = installOne(otherHome);
        // Even given a folder that does not exist, the jar still reports success and removes the
        // install it sits in.
        Proc missing = Stage.drive(otherHome, otherHome, new File(other, "Uninstall_Demo.jar"), UninstallDriver.class, "no-such-folder");
        assertTrue(missing.out + missing.err, missing.out.contains("UnInstall was Successful.") && !other.exists());
    }

    @Test
    public void uninstallerRefusesTheLogOfAnotherApplication() throws Exception {
        File home = Stage.temp("home");
        File target = installOne(home);
        File log = new File(target, ".inst_Demo");
        // The log's application name is changed to Other, so the uninstaller must report the
        // mismatch on stderr and leave files in place.
        Files.write(log.toPath(), RemoteInstallIT.read(log).replace("#INSTALL: Demo", "#INSTALL: Other").getBytes());
        Proc p = Stage.drive(home, home, new File(target, "Uninstall_Demo.jar"), UninstallDriver.class, target.getPath());
        assertTrue(p.err, p.err.contains("differs from logged name (Other)"));
        assertTrue(!p.out.contains("You have choosen to uninstall"));
        assertTrue(new File(target, "bin/hello.sh").exists());
    }

    @Test
    public void newerVersionInstallsOverOlderAndOlderIsRefused() throws Exception {
        File home = Stage.temp("home");
        File target = installOne(home);
        Proc newer = RemoteInstallIT.install(home, Stage.remote());
        assertTrue(newer.out, newer.out.contains("The Demo installation has finished."));
        assertEquals("Demo 2.0 read me\n", RemoteInstallIT.read(new File(target, "readme.txt")));

        File partsHome = Stage.temp("home");
        File parts = installOne(partsHome);
        File log = new File(parts, ".inst_Demo");
        // Raising the logged version to 1.0.1 checks that 2.0 still installs over a version
        // between 1.0 and 2.0.
        Files.write(log.toPath(), RemoteInstallIT.read(log).replaceFirst("#VERSION: 1.0\n", "#VERSION: 1.0.1\n").getBytes());
        Proc overParts = RemoteInstallIT.install(partsHome, Stage.remote());
        assertTrue(overParts.out, overParts.out.contains("The Demo installation has finished."));
        assertEquals("Demo 2.0 read me\n", RemoteInstallIT.read(new File(parts, "readme.txt")));

        File newerHome = Stage.temp("home");
        assertTrue(RemoteInstallIT.install(newerHome, Stage.remote()).out.contains("has finished."));
        // Installing 1.0 over 2.0 must be refused, with no 1.0 files written and the log still at
        // 2.0.
        Proc older = RemoteInstallIT.install(newerHome, Stage.remote("--version", "1.0"));
        assertTrue(older.out, older.out.contains("The version of Demo (2.0) already installed is newer"));
        assertTrue(!new File(newerHome, "Demo/readme-1.0.txt").exists());
        assertTrue(RemoteInstallIT.read(new File(newerHome, "Demo/.inst_Demo")).contains("#VERSION: 2.0"));
    }
}
