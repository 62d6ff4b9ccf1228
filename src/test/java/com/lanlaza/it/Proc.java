/*
 * Starts a Java process with standard output and error sent to temporary files and its input
 * closed at once, waits up to two minutes, then returns the exit code and both outputs as strings.
 */
package com.lanlaza.it;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the built installer jar, or a test driver beside it, as a separate process. */
public class Proc {
    /**
     * The installer.jar system property overrides this default, which is relative to the working
     * directory.
     */
    public static final File JAR = new File(System.getProperty("installer.jar", "target/lanlaza-installer-1.0.jar"));
    public int exit;
    public String out, err;

    public static Proc jar(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(java(), "-jar", JAR.getPath()));
        cmd.addAll(Arrays.asList(args));
        return run(new File("."), cmd);
    }

    static String java() {
        return new File(System.getProperty("java.home"), "bin/java").getPath();
    }

    public static Proc run(File dir, List<String> cmd) throws Exception {
        File o = File.createTempFile("out", ".txt"), e = File.createTempFile("err", ".txt");
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir)
                .redirectOutput(o).redirectError(e).redirectInput(ProcessBuilder.Redirect.PIPE);
        Process p = pb.start();
        // Closing the input gives the child end-of-file at once, so it cannot hang waiting for
        // keyboard input.
        p.getOutputStream().close();
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly();
        }
        Proc r = new Proc();
        // -999 marks a process still alive after the timeout; destroyForcibly does not wait for
        // the process to end.
        r.exit = p.isAlive() ? -999 : p.exitValue();
        // Decoded with the platform default charset.
        r.out = new String(Files.readAllBytes(o.toPath()));
        r.err = new String(Files.readAllBytes(e.toPath()));
        o.delete();
        e.delete();
        return r;
    }
}
