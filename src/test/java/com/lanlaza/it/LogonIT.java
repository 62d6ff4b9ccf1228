/*
 * Integration tests of the installer's logon, each running a small driver main in its own JVM
 * through Stage.drive with a fresh home folder as user.home. Each driver sets Gui rules for the
 * windows it expects and then calls Gui.start with the installer arguments, here the test update
 * server's options plus --listVersions. The tests check the exit code and the captured standard
 * output and error. The test server refuses a bad logon with a fixed message and marks the newest
 * version with <<--current, which the assertions look for.
 */
package com.lanlaza.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Jobs 2 and 3: logon against the update server and --listVersions. */
public class LogonIT {
    /**
     * Driver that hands Stage.USER and Stage.PASSWORD to Gui.logon before starting, for the plain
     * successful logon.
     */
    public static class ListVersions {
        public static void main(String[] args) throws Exception {
            Gui.logon(Stage.USER, Stage.PASSWORD);
            Gui.start(args);
        }
    }

    public static class WrongThenRight {
        /**
         * A static field, because a lambda cannot increment a captured local variable; it counts
         * the answers given to the logon window.
         */
        static int tries = 0;

        public static void main(String[] args) throws Exception {
            Gui.on("Server Logon", w -> {
                Gui.fill(w, 0, Stage.USER);
                // The first answer (tries 0) gives a wrong password and every later one the right
                // one, so the server refuses exactly once.
                Gui.password(w, tries++ == 0 ? "wrong" : Stage.PASSWORD);
                Gui.click(w, "OK");
            });
            // Dismisses the refusal so the installer can show the logon window again.
            Gui.on("Logon failed", w -> Gui.click(w, "OK"));
            Gui.start(args);
        }
    }

    public static class Cancel {
        public static void main(String[] args) throws Exception {
            Gui.on("Server Logon", w -> Gui.click(w, "Cancel"));
            Gui.start(args);
        }
    }

    @Test
    public void listVersionsPrintsTheServersVersions() throws Exception {
        File home = Stage.temp("home");
        Proc p = Stage.drive(home, home, ListVersions.class, Stage.remote("--listVersions"));
        // Passing both outputs as the message shows the whole run when the exit code is not 0.
        assertEquals(p.out + p.err, 0, p.exit);
        // The test server lists versions oldest first, one per line, and appends <<--current to
        // the last one.
        assertTrue(p.err, p.err.contains("1.0\n2.0 <<--current"));
    }

    @Test
    public void refusedPasswordIsShownAndAskedAgain() throws Exception {
        File home = Stage.temp("home");
        Proc p = Stage.drive(home, home, WrongThenRight.class, Stage.remote("--listVersions"));
        assertEquals(p.out + p.err, 0, p.exit);
        assertTrue(p.out, p.out.contains("Logon failed: unknown user name or wrong password."));
        // split gives one piece more than the number of matches (unless the text ends the output),
        // so this counts the logon windows: 2 for one refusal and one retry.
        assertEquals(p.out, 2, p.out.split("WINDOW: Server Logon").length - 1);
        assertTrue(p.err, p.err.contains("2.0 <<--current"));
    }

    @Test
    public void cancelEndsTheProgram() throws Exception {
        File home = Stage.temp("home");
        Proc p = Stage.drive(home, home, Cancel.class, Stage.remote("--listVersions"));
        assertEquals(p.out + p.err, 0, p.exit);
        // After Cancel no version list may be printed, yet the program still ends with exit code
        // 0.
        assertTrue(p.err, !p.err.contains("<<--current"));
    }
}
