/*
 * Integration tests that run the installer in a separate process, then check its printed output
 * and the files it leaves in a temporary home. They cover custom actions and the post-install
 * class writing their files into the target, a package missing the action jar, and the installer
 * replacing its own running jar. dropFile produces the broken package by copying a package file
 * block by block and leaving out the stored file with a given id.
 */
package com.lanlaza.it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlaza.install.client.Updater;
import com.lanlaza.install.pib.FileIDBlock;
import com.lanlaza.install.pib.InstallFile_file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Jobs 9 and 15: custom actions, the post-install class, and the installer's self-update. */
public class ActionsIT {
    /**
     * Gui tries rules in the order they were added, so these answers come before any rules that
     * RemoteInstallIT.Install.main adds afterwards.
     */
    public static class SelfUpdate {
        public static void main(String[] args) throws Exception {
            Gui.on("Update installer?", w -> Gui.click(w, "Yes"));
            Gui.on("requires a restart", w -> Gui.click(w, "OK"));
            Gui.on("Installation Error", w -> Gui.click(w, "OK"));
            RemoteInstallIT.Install.main(args);
        }
    }

    @Test
    public void customActionAndPostInstallClassRunInTheTarget() throws Exception {
        File home = Stage.temp("home");
        Proc p = RemoteInstallIT.install(home, Stage.remote());
        assertTrue(p.out, p.out.contains("Performing Custom Actions") && p.out.contains("Performing Post-Install Action"));
        assertEquals("custom action ran\n", RemoteInstallIT.read(new File(home, "Demo/action.txt")));
        assertEquals("post-install ran\n", RemoteInstallIT.read(new File(home, "Demo/post-install.txt")));
    }

    /** Copies a package without the stored file of this id, as a server missing that file. */
    static void dropFile(File from, File to, int id) throws Exception {
        // The whole file is read so that byte ranges can be copied by offset, while pib parses the
        // same file to find where each block starts.
        byte[] all = Files.readAllBytes(from.toPath());
        InstallFile_file pib = new InstallFile_file();
        pib.OpenImportFile(from.getPath());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int start = (int) pib.getFile().getFilePointer();
        // The bytes before the first block are copied unchanged.
        out.write(all, 0, start);
        String[] type = new String[1];
        int[] parm = new int[3];
        boolean dropNext = false;
        // getNextBlock fills type[0] and parm, and parm[0] serves as the block length for both the
        // copy and the skip.
        while (pib.getNextBlock(type, parm)) {
            boolean drop = dropNext;
            // A block is left out when it is the FileIDBlock with this id, or when it follows one.
            // For example, with the blocks A, the matching FileIDBlock, its data and B, only A and
            // B are kept.
            dropNext = type[0].trim().equals("FileIDBlock") && new FileIDBlock(pib, parm).getFileID() == id;
            if (!drop && !dropNext) {
                out.write(all, start, parm[0]);
            }
            pib.SkipBlock(parm[0]);
            // The pointer after the skip is the next block's start offset.
            start = (int) pib.getFile().getFilePointer();
        }
        pib.Close(false);
        Files.write(to.toPath(), out.toByteArray());
    }

    @Test
    public void failingRequiredActionStopsTheInstall() throws Exception {
        File folder = Stage.temp("broken");
        File good = new File(Stage.PACKAGES, "Demo_2.0");
        Stage.server();
        // The id is that of the jar used by the first feature's first custom action, so the copy
        // lacks exactly the file that action needs.
        int actionId = Updater.getApplication(good).getFeatures()[0].getCustomActions()[0].getJarFile().getFileID();
        dropFile(good, new File(folder, "Demo_2.0"), actionId);
        File home = Stage.temp("home");
        Proc p = Stage.drive(home, home, SelfUpdate.class, "-Dtarget=" + new File(home, "Demo"), "--server", "localhost",
                "--sslPort", "" + Stage.server(folder));
        assertTrue(p.out, p.out.contains("Failed to retrieve action.jar from installation source. Installation terminated."));
        // The install must stop before finishing and before the action writes action.txt.
        assertTrue(p.out, !p.out.contains("has finished"));
        assertTrue(!new File(home, "Demo/action.txt").exists());
    }

    @Test
    public void newerInstallerReplacesTheRunningJarAndNoUpdateSkipsIt() throws Exception {
        File folder = Stage.temp("newer");
        Files.copy(new File(Stage.PACKAGES, "Demo_1.0").toPath(), new File(folder, "Demo_1.0").toPath());
        File newer = new File(folder, "installer-9.9.9.jar");
        // The fake installer's bytes are plain text, so comparing bytes later shows whether the
        // running jar was overwritten with the server's file.
        Files.write(newer.toPath(), "the newer installer".getBytes());
        int port = Stage.server(folder);
        File home = Stage.temp("home");
        File running = new File(home, "installer.jar");
        // The jar is copied into home so the run replaces the copy and not Proc.JAR.
        Files.copy(Proc.JAR.toPath(), running.toPath());

        // With --NO_UPDATE the install finishes and the update question never shows.
        Proc skip = Stage.drive(home, home, running, SelfUpdate.class, "-Dtarget=" + new File(home, "Demo"),
                "--server", "localhost", "--sslPort", "" + port, "--NO_UPDATE");
        assertTrue(skip.out, skip.out.contains("The Demo installation has finished.") && !skip.out.contains("Update installer?"));

        // Without the flag, the update question and the restart notice appear, the running jar
        // ends up equal to installer-9.9.9.jar, and the output has no "Installation Tool" text.
        Proc update = Stage.drive(home, home, running, SelfUpdate.class, "--server", "localhost", "--sslPort", "" + port);
        assertTrue(update.out, update.out.contains("Update installer?") && update.out.contains("requires a restart"));
        assertArrayEquals(Files.readAllBytes(newer.toPath()), Files.readAllBytes(running.toPath()));
        assertTrue(update.out, !update.out.contains("Installation Tool"));
    }
}
