package com.lanlaza.it;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the jobs run against: the sample packages built by the stand-in builder
 * (stubs/make-sample.sh) and the stand-in update server serving them, started once a run.
 */
public class Stage {
    public static final String USER = "demo", PASSWORD = "secret";
    public static final File TARGET = new File("target").getAbsoluteFile();
    public static final File PACKAGES = new File(TARGET, "it-packages");
    private static final java.util.Map<File, Integer> PORTS = new java.util.HashMap<>();

    /** Builds the sample packages (or the given descriptions) into a folder. */
    public static File packages(File dir, String... descriptions) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("bash", "stubs/make-sample.sh", dir.getPath()));
        for (String d : descriptions) {
            cmd.add("stubs/sample/" + d + ".properties");
        }
        Proc p = Proc.run(new File("."), cmd);
        if (p.exit != 0) {
            throw new IllegalStateException(p.out + p.err);
        }
        return dir;
    }

    /** The stand-in server over the sample packages. */
    public static synchronized int server() throws Exception {
        if (!new File(PACKAGES, "Demo_2.0").exists()) {
            packages(PACKAGES);
        }
        return server(PACKAGES);
    }

    /** A stand-in server over this folder, started once a run. */
    public static synchronized int server(File folder) throws Exception {
        if (PORTS.containsKey(folder)) {
            return PORTS.get(folder);
        }
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File log = new File(TARGET, "it-server-" + port + ".log");
        Process server = new ProcessBuilder(Proc.java(), "-Dkeystore=" + new File(TARGET, "it-localhost.jks"),
                "-cp", Proc.JAR.getPath(), "stubs/UpdateServer.java", folder.getPath(), "" + port, USER, PASSWORD)
                .redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100 && !new String(Files.readAllBytes(log.toPath())).contains("Update server on"); i++) {
            Thread.sleep(200);
        }
        PORTS.put(folder, port);
        return port;
    }

    /** Runs a test driver (a main that sets Gui rules and calls Gui.start) with the jar; leading -D args go to the JVM. */
    public static Proc drive(File dir, File home, Class<?> driver, String... args) throws Exception {
        return drive(dir, home, Proc.JAR, driver, args);
    }

    public static Proc drive(File dir, File home, File jar, Class<?> driver, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(Proc.java(), "-Duser.home=" + home));
        int i = 0;
        for (; i < args.length && args[i].startsWith("-D"); i++) {
            cmd.add(args[i]);
        }
        cmd.addAll(Arrays.asList(
                "-Djavax.net.ssl.trustStore=" + new File(TARGET, "it-localhost-trust.jks"), "-cp",
                jar.getAbsolutePath() + File.pathSeparator + new File(TARGET, "test-classes"), driver.getName()));
        cmd.addAll(Arrays.asList(args).subList(i, args.length));
        return Proc.run(dir, cmd);
    }

    /** The installer's options to reach the stand-in server. */
    public static String[] remote(String... more) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("--server", "localhost", "--sslPort", "" + server()));
        args.addAll(Arrays.asList(more));
        return args.toArray(new String[0]);
    }

    public static File temp(String name) throws Exception {
        return Files.createTempDirectory(TARGET.toPath(), name).toFile();
    }
}
