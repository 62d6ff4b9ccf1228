/*
 * STAND-IN for the update server (a servlet host), which is not part of this code.
 * A small HTTPS server on this machine that answers what com.lanlaza.install.common.ServletConnection
 * sends, computing every answer from the PIB packages in one folder:
 *   java -cp target/lanlaza-installer-1.0.jar stubs/UpdateServer.java <folder> <port> <user> <password>
 * It makes stubs/localhost.jks (or the -Dkeystore file; keytool, password "changeit") on first start,
 * and its certificate in stubs/localhost-trust.jks: point the installer at that with
 * -Djavax.net.ssl.trustStore=stubs/localhost-trust.jks. A newer installer is offered when
 * the folder holds installer-<version>.jar with a version above the one the installer sends.
 * Feature-set lists name the sets of the application that fit its version (VER) by their
 * min/max application versions; the full list names all sets of the application.
 */
import com.lanlaza.install.client.AbstractInstallEntry;
import com.lanlaza.install.client.PluginManager;
import com.lanlaza.install.client.Updater;
import com.lanlaza.install.pib.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.*;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {
    private final File folder;
    private final String user, password;

    UpdateServer(File folder, String user, String password) {
        this.folder = folder;
        this.user = user;
        this.password = password;
    }

    public static void main(String[] args) throws Exception {
        File keystore = new File(System.getProperty("keystore", "stubs/localhost.jks"));
        if (!keystore.exists()) {
            new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                    "-keystore", keystore.getPath(), "-storepass", "changeit", "-keypass", "changeit",
                    "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                    "-validity", "3650").inheritIO().start().waitFor();
        }
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        File truststore = new File(keystore.getPath().replace(".jks", "-trust.jks"));
        KeyStore trust = KeyStore.getInstance("JKS");
        trust.load(null, null);
        trust.setCertificateEntry("localhost", ks.getCertificate("localhost"));
        try (OutputStream out = new FileOutputStream(truststore)) {
            trust.store(out, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[1])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        UpdateServer handler = new UpdateServer(new File(args[0]), args[2], args[3]);
        server.createContext("/", ex -> {
            try {
                handler.handle(ex);
            } catch (Throwable e) {
                e.printStackTrace();
                reply(ex, "text/plain", ("Server error: " + e).getBytes());
            } finally {
                ex.close();
            }
        });
        server.start();
        System.out.println("Update server on https://localhost:" + args[1] + " serving " + args[0]);
    }

    static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    static void text(HttpExchange ex, String body) throws IOException {
        reply(ex, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }

    /** A package in the folder: an application (set == null) or a feature set. */
    static class Pkg {
        File file;
        Application app;
        FeatureSet set;
        String name() { return app != null ? app.getName() : set.getName(); }
        String version() { return app != null ? app.getVersion() : set.getVersion(); }
    }

    List<Pkg> packages() {
        List<Pkg> list = new ArrayList<>();
        File[] files = folder.listFiles(File::isFile);
        for (File f : files == null ? new File[0] : files) {
            Pkg p = new Pkg();
            p.file = f;
            if (f.getName().endsWith(".fts")) {
                p.set = PluginManager.getFeatureSet(f);
            } else {
                p.app = Updater.getApplication(f);
            }
            if (p.app != null || p.set != null) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingLong(p -> AbstractInstallEntry.calcVerno(p.version())));
        return list;
    }

    /** The packages of one application, or of one feature set when set is given; oldest first. */
    List<Pkg> find(String app, String set) {
        List<Pkg> found = new ArrayList<>();
        for (Pkg p : packages()) {
            if (set == null ? p.app != null && p.name().equals(app) : p.set != null && p.name().equals(set)) {
                found.add(p);
            }
        }
        return found;
    }

    /** Whether a feature set works with this application version (any, when none is given). */
    static boolean fits(FeatureSet set, String appVersion) {
        long v = AbstractInstallEntry.calcVerno(appVersion);
        long min = AbstractInstallEntry.calcVerno(set.getMinAppVersion());
        long max = AbstractInstallEntry.calcVerno(set.getMaxAppVersion());
        return appVersion == null || (v >= min && (max < 0 || v <= max));
    }

    Pkg pick(String app, String set, String version) {
        List<Pkg> found = find(app, set);
        if (version == null) {
            return found.isEmpty() ? null : found.get(found.size() - 1);
        }
        for (Pkg p : found) {
            if (p.version().equals(version)) {
                return p;
            }
        }
        return null;
    }

    void handle(HttpExchange ex) throws Exception {
        Map<String, String> req = new HashMap<>();
        for (String line : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                req.put(line.substring(0, colon), line.substring(colon + 1));
            }
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
        if (!expected.equals(auth)) {
            text(ex, "Logon failed: unknown user name or wrong password.");
            return;
        }
        if (ex.getRequestURI().getPath().contains("CheckLogonServlet")) {
            text(ex, "success:" + UUID.randomUUID());
            return;
        }
        String app = req.get("APP"), ver = req.get("VER"), set = req.get("FEATSET"), fsver = req.get("FSVER");
        String cmnd = req.getOrDefault("CMND", "");
        String[] words = cmnd.split(" ");
        StringBuilder out = new StringBuilder();
        switch (words[0]) {
            case "getVersionList": {
                List<Pkg> found = find(app, null);
                for (int i = 0; i < found.size(); i++) {
                    out.append(found.get(i).version()).append(i == found.size() - 1 ? " <<--current" : "").append('\n');
                }
                text(ex, out.toString());
                return;
            }
            case "getApp":
            case "getFeatSet": {
                Pkg p = words[0].equals("getApp") ? pick(app, null, ver) : pick(app, set, fsver);
                if (p == null) {
                    text(ex, "No such package.");
                    return;
                }
                byte[] block = p.app != null ? p.app.writeBlockToByteArray() : p.set.writeBlockToByteArray();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream data = new DataOutputStream(bytes);
                data.writeInt(block.length);
                data.writeInt(0);
                data.writeInt(p.app != null ? Application.BLOCKVER : FeatureSet.BLOCKVER);
                data.write(block);
                reply(ex, "application/appentry", bytes.toByteArray());
                return;
            }
            case "getFeatSetList":
            case "getFeatSetFullList": {
                Set<String> names = new TreeSet<>();
                for (Pkg p : packages()) {
                    if (p.set != null && p.set.getAppName().equals(app)
                            && (words[0].equals("getFeatSetFullList") || fits(p.set, ver))) {
                        names.add(p.name());
                    }
                }
                text(ex, names.isEmpty() ? "" : String.join("\n", names) + "\n");
                return;
            }
            case "getFeatSetVersionList": {
                for (Pkg p : find(app, set)) {
                    if (fits(p.set, ver)) {
                        out.append(p.version()).append('\n');
                    }
                }
                text(ex, out.length() == 0 ? "No versions available.\n" : out.toString());
                return;
            }
            case "getFile": {
                Pkg p = set != null ? pick(app, set, fsver) : pick(app, null, ver);
                byte[] body = p == null ? null : fileBody(p.file, Integer.parseInt(words[1]));
                if (body == null) {
                    text(ex, "File " + words[1] + " not found.");
                    return;
                }
                int offset = words.length > 2 ? Integer.parseInt(words[2]) : 0;
                reply(ex, "application/binary", Arrays.copyOfRange(body, offset, body.length));
                return;
            }
            case "logDownload":
                text(ex, "success\n");
                return;
            case "downloadApp":
            case "downloadFeatSet": {
                Pkg p = words[0].equals("downloadApp") ? pick(app, null, ver) : pick(app, set, fsver);
                if (p == null) {
                    text(ex, "No such package.");
                    return;
                }
                byte[] all = Files.readAllBytes(p.file.toPath());
                reply(ex, "binary/octet-stream", Arrays.copyOfRange(all, Integer.parseInt(words[1]), all.length));
                return;
            }
            default:
        }
        if (cmnd.startsWith("exists:") || cmnd.startsWith("featSetExists:")) {
            String v = cmnd.substring(cmnd.indexOf(':') + 1);
            boolean exists = cmnd.startsWith("exists:") ? pick(app, null, v) != null : pick(app, set, v) != null;
            text(ex, exists ? "EXISTS\n" : "NOT FOUND\n");
        } else if (cmnd.startsWith("updateInstaller=")) {
            String current = cmnd.substring(cmnd.indexOf("version=") + "version=".length());
            File newest = null;
            File[] jars = folder.listFiles((d, n) -> n.matches("installer-.*\\.jar"));
            for (File jar : jars == null ? new File[0] : jars) {
                String v = jar.getName().substring("installer-".length(), jar.getName().length() - 4);
                if (AbstractInstallEntry.calcVerno(v) > AbstractInstallEntry.calcVerno(current)) {
                    newest = jar;
                }
            }
            if (newest == null) {
                text(ex, "The installer is up to date.");
            } else {
                reply(ex, "application/octet-stream", Files.readAllBytes(newest.toPath()));
            }
        } else {
            text(ex, "Unknown command: " + cmnd);
        }
    }

    /** The stored FileBlock body of the file with the given id. */
    static byte[] fileBody(File pkg, int id) {
        InstallFile_file pib = new InstallFile_file();
        if (pib.OpenImportFile(pkg.getPath()) != 0) {
            pib.Close(false);
            return null;
        }
        try {
            String[] type = new String[1];
            int[] parm = new int[3];
            while (pib.getNextBlock(type, parm)) {
                if (type[0].trim().equals("FileIDBlock") && new FileIDBlock(pib, parm).getFileID() == id
                        && pib.getNextBlock(type, parm) && type[0].trim().equals("FileBlock")) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    FileBlock.readBlock(pib, parm, body, null);
                    return body.toByteArray();
                }
                pib.SkipBlock(parm[0]);
            }
            return null;
        } finally {
            pib.Close(false);
        }
    }
}
