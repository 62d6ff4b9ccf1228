/*
 * Parses command-line options into static flags and system settings, then either lists the
 * installable versions or runs an install through Updater. Both paths first load argument lines
 * from the bundled Installer.dat resource through getArguments, which appends runtime key/value
 * flags and may replace the update server value. Some options take effect while parsing (proxy
 * properties, SSL port, the SSL validation prompt), so --trace only affects their output when it
 * comes earlier. Options that only set state are acted on after the loop, and version listing
 * takes precedence over installation.
 */
import com.lanlaza.install.client.Updater;
import com.lanlaza.install.common.InstallerVersion;
import com.lanlaza.install.common.ServletConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;

public class Installer {
    /**
     * Passed on as the ALLPLUGINS/true pair when --allPlugins is given.
     */
    private static boolean allPlugins = false;
    /**
     * Handed to every Updater this class constructs; set by --NO_UPDATE.
     */
    private static boolean NO_UPDATE = false;
    /**
     * JVM chosen with --java; its existence is checked while parsing, and when set it wins over
     * requestedWordSize in runInstall.
     */
    private static File javaOverride = null;
    /**
     * Zero means no request; --32bit sets 32, and that option is matched case-sensitively, unlike
     * the others.
     */
    private static int requestedWordSize = 0;

    public static void main(String[] args) {
        // Empty rather than null so --local can concatenate onto it and later length checks treat
        // it as not given.
        String updateServer = "";
        String defaultsfile = "";
        String proxyServer = "";
        if (args.length > 0) {
            // Each recognised branch ends with continue; any unrecognised argument falls through
            // to usage, which exits the process.
            for (int i = 0; i < args.length; ++i) {
                if (args[i].equalsIgnoreCase("--trace")) {
                    TRACE = true;
                    continue;
                }
                if (args[i].equalsIgnoreCase("--sslPort")) {
                    // An option that needs a value but comes last reaches usage, which prints help
                    // and exits with status 0.
                    if (i + 1 < args.length) {
                        ServletConnection.setSSLPort(args[i + 1]);
                        ++i;
                    } else {
                        Installer.usage();
                    }
                    continue;
                }
                if (args[i].equalsIgnoreCase("--sslNoVerify")) {
                    ServletConnection.setSslNoVerify(true);
                    continue;
                }
                if (args[i].equalsIgnoreCase("--proxy")) {
                    if (i + 1 < args.length) {
                        proxyServer = args[++i];
                        // Applied immediately, so trace output from setUpProxy appears only if
                        // --trace came before --proxy.
                        Installer.setUpProxy(proxyServer);
                        continue;
                    }
                    Installer.usage();
                    continue;
                }
                if (args[i].equalsIgnoreCase("--server")) {
                    if (i + 1 < args.length) {
                        updateServer = args[++i];
                        continue;
                    }
                    Installer.usage();
                    continue;
                }
                if (args[i].equalsIgnoreCase("--def")) {
                    if (i + 1 < args.length) {
                        defaultsfile = args[++i];
                        continue;
                    }
                    Installer.usage();
                    continue;
                }
                if (args[i].equalsIgnoreCase("--usage") || args[i].equalsIgnoreCase("--help")) {
                    Installer.usage();
                    continue;
                }
                if (args[i].equalsIgnoreCase("--local")) {
                    // Gathers every following argument up to the next one starting with "--",
                    // joined by single spaces; for example --local /opt/my repo gives "/opt/my
                    // repo". It appends to any value already set by an earlier --server.
                    while (i < args.length - 1 && !args[i+1].startsWith("--")) {
                        updateServer = updateServer.concat(" " + args[++i]);
                    }
                    updateServer = updateServer.trim();
                    LOCAL = true;
                    continue;
                }
                if (args[i].equalsIgnoreCase("--listVersions")) {
                    if (TRACE) System.err.println("list versions only.");
                    Installer.getVersionList = true;
                    continue;
                }
                if (args[i].equalsIgnoreCase("--version")) {
                    if (i + 1 < args.length) {
                        Installer.getVersion = args[++i];
                        if (TRACE) {
                            System.err.println("retrieve version:" + Installer.getVersion);
                        }
                    } else {
                        Installer.usage();
                    }
                    continue;
                }
                if (args[i].equalsIgnoreCase("--allPlugins")) {
                    allPlugins = true;
                    continue;
                }
                if (args[i].equalsIgnoreCase("--NO_UPDATE")) {
                    NO_UPDATE = true;
                    continue;
                }
                if (args[i].equalsIgnoreCase("--java")) {
                    if (i + 1 < args.length) {
                        javaOverride = new File(args[++i]);
                        // Exits with status -1 before any install work if the given path does not
                        // exist.
                        if (!javaOverride.exists()) {
                            System.err.println("The specified Java virtual machine does not exist: '" + args[i] + "'");
                            System.exit(-1);
                        }
                    } else {
                        Installer.usage();
                    }
                    continue;
                }
                if (args[i].equals("--32bit")) {
                    requestedWordSize = 32;
                    continue;
                }
                if (args[i].equalsIgnoreCase("--disableSSLValidation")) {
                    try {
                        // Shows the confirmation prompt at this point in parsing; declining exits
                        // with status 0, and any exception exits with -1.
                        Installer.disableSSLCertificateValidation();
                        System.err.println("Warning: Installation proceeding with SSL Certificate validation disabled.");
                    }
                    catch (Exception ex) {
                        System.err.println("Error: Failed to disable SSL certificate validation: " + ex.getMessage());
                        ex.printStackTrace();
                        System.exit(-1);
                    }
                    continue;
                }
                Installer.usage();
            }
        }
        // Listing wins, so GETVERSION, ALLPLUGINS and defaults-file settings are ignored when
        // --listVersions is present.
        if (Installer.getVersionList) {
            Installer.runGetVersionList(updateServer);
            return;
        }
        // Extra arguments are built as key/value pairs and appended after those read from
        // Installer.dat.
        Vector<String> argsVector = new Vector<>();
        if (Installer.getVersion != null) {
            argsVector.add("GETVERSION");
            argsVector.add(Installer.getVersion);
        }
        if (allPlugins) {
            argsVector.add("ALLPLUGINS");
            argsVector.add("true");
        }
        if (defaultsfile != null && defaultsfile.trim().length() > 0) {
            File defFile = new File(defaultsfile);
            // A missing defaults file ends the program through usage rather than being skipped.
            if (defFile.exists()) {
                argsVector.add("DEFAULTS_FILE");
                argsVector.add(defaultsfile);
            } else {
                System.err.println("Defaults file: '" + defaultsfile + "' not found.");
                Installer.usage();
            }
        }
        // Null tells runInstall there is nothing to append.
        if (argsVector.isEmpty()) {
            new Installer().runInstall(updateServer, null);
        } else {
            new Installer().runInstall(updateServer, argsVector.toArray(new String[0]));
        }
    }

    /**
     * Displays the list of versions which can be installed based on the resource specified in "Installer.dat".
     */
    private static void runGetVersionList(String updateServer) {
        URL argFile = Installer.class.getResource("Installer.dat");
        String[] uargs = Installer.getArguments(updateServer, argFile);
        // The server looked up here only feeds the trace lines below; listVersions receives uargs,
        // which already carry any override applied by getArguments.
        if (updateServer == null || updateServer.length() == 0) {
            if (!LOCAL) {
                updateServer = Installer.findUpdateServer(uargs);
            }
        }
        if (TRACE && !LOCAL) {
            System.err.println("Update server: " + updateServer);
        }
        if (TRACE && LOCAL) {
            System.err.println("Update server (local): " + updateServer);
        }
        // The first argument is passed as null, and the process then exits with status 0 whatever
        // the listing did.
        new Updater(NO_UPDATE).listVersions(null, uargs);
        System.exit(0);
    }

    private static String findUpdateServer(String[] args) {
        // Returns the element after the first one starting with UPDATE_SERVER. Returns null if
        // there is none, or if the match is the last element, because that raises the caught index
        // exception.
        try {
            int i = 0;
            while (i < args.length) {
                if (args[i].startsWith("UPDATE_SERVER")) {
                    return args[i + 1];
                }
                ++i;
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
        }
        return null;
    }

    /**
     * Calls the Updater class to perform the install.
     */
    private void runInstall(String updateServer, String[] addlnArgs) {
        URL argFile = Installer.class.getResource("Installer.dat");
        String[] uargs = Installer.getArguments(updateServer, argFile);
        if (addlnArgs != null) {
            // The merged array keeps the file arguments first; for example 10 file entries plus
            // GETVERSION and 2.1 give 12 entries, with the pair at indexes 10 and 11.
            String[] newuargs = new String[uargs.length + addlnArgs.length];
            System.arraycopy(uargs, 0, newuargs, 0, uargs.length);
            System.arraycopy(addlnArgs, 0, newuargs, uargs.length, addlnArgs.length);
            uargs = newuargs;
        }
        if (TRACE) {
            System.err.println("Installer Version: " + InstallerVersion.getVersionString());
            int i = 0;
            while (i < uargs.length) {
                System.err.println("args[" + i + "]=" + uargs[i]);
                ++i;
            }
        }
        Updater updater = new Updater(NO_UPDATE);
        // An explicit JVM takes precedence; the word-size request is passed only when no --java
        // was given.
        if (javaOverride != null) {
            if (TRACE) {
                System.err.println("Overriding JVM: '" + javaOverride + "'");
            }
            updater.setJavaExecutable(javaOverride);
        } else if (requestedWordSize != 0) {
            updater.setRequestedWordSize(requestedWordSize);
        }
        updater.install(uargs);
        if (TRACE) {
            System.err.println("Installer.runInstall complete.");
        }
    }

    private static void setUpProxy(String proxy) {
        String proxyServer = null;
        String proxyPort = "80";
        Properties systemProperties = System.getProperties();
        // Splits on the first colon: "proxy.local:8080" gives host proxy.local and port 8080. With
        // no colon, or with the colon at position 0, the whole text becomes the host and the port
        // stays 80.
        if (proxy.indexOf(":") > 0) {
            proxyServer = proxy.substring(0, proxy.indexOf(":"));
            proxyPort = proxy.substring(proxy.indexOf(":") + 1);
        } else {
            proxyServer = proxy;
        }
        if (TRACE) {
            System.err.println("setUpProxy proxyHost:" + proxyServer);
        }
        if (TRACE) {
            System.err.println("setUpProxy proxyPort:" + proxyPort);
        }
        systemProperties.put("http.proxySet", "true");
        // http.proxyHost and http.proxyPort are the standard JVM properties java.net reads for
        // plain HTTP connections, so they apply process-wide from here on.
        systemProperties.put("http.proxyHost", proxyServer);
        systemProperties.put("http.proxyPort", proxyPort);
        System.setProperties(systemProperties);
    }

    /**
     * Reads the installer arguments from the given resource, one per line,
     * appends the runtime flags and replaces the update server if one was given.
     */
    private static String[] getArguments(String updateServer, URL file) {
        // Stays empty if the resource is missing or unreadable, because the exception is swallowed
        // after the optional trace.
        String[] args = new String[]{};
        Vector<String> lines = new Vector<>();
        try {
            String line;
            BufferedReader in = new BufferedReader(new InputStreamReader(file.openStream()));
            for (line = in.readLine(); line != null; line = in.readLine()) {
                lines.add(line);
            }
            // Because these pairs are always appended, an UPDATE_SERVER line taken from the file
            // always has a following element to overwrite.
            lines.add("TESTFIRST");
            lines.add("false");
            if (TRACE) {
                lines.add("TRACE");
                lines.add("true");
            }
            if (LOCAL) {
                lines.add("LOCAL");
                lines.add("true");
            }

            args = new String[lines.size()];

            for(int i = 0; i < args.length; i++) {
                args[i] = lines.get(i);

                // On a match, i is advanced so the next slot receives the override instead of the
                // file's value; for example UPDATE_SERVER, hostA with override hostB becomes
                // UPDATE_SERVER, hostB. Every matching key is replaced.
                if(updateServer != null && updateServer.length() > 0 && args[i].equals("UPDATE_SERVER")) {
                    i++;
                    if (TRACE) {
                        System.err.println("Replacing update server:" + lines.get(i) + " with " + updateServer);
                    }
                    args[i] = updateServer;
                }
            }
            
            in.close();
        } catch (Exception ex) {
            if (TRACE) {
                ex.printStackTrace();
            }
        }
        return args;
    }

    private static void usage() {
        // Every call ends the process with status 0, so code after a usage call in main never
        // runs.
        System.out.println("Usage:");
        System.out.println(" java -jar <AppInstall>.jar [--server update_server] [--proxy proxy_server:proxy_port] [--def defaults_file]  [--trace] [--allPlugins] [--help] Installer");
        System.out.println(" Where:");
        System.out.println("   --server Overrides the default Update Server.");
        System.out.println("   --sslPort Overrides the default sslPort (443).");
        System.out.println("   --sslNoVerify Disables all SSL host name verification.");
        System.out.println("   --proxy Sets the http proxy server and port for use behind firewalls.");
        System.out.println("   --def Specify a file to read default parmeters.");
        System.out.println("   --trace Prints debug messages to the console.");
        System.out.println("   --listVersions Prints the list of versions to the console and exits.");
        System.out.println("   --version Installs a specific version.");
        System.out.println("   --allPlugins Sets the Plugin Manager to display all compatible plugin versions.");
        System.out.println("   --java <Java Executable> Overrides the Java selection with the given executable.");
        System.out.println("   --32bit Requests that the 32-bit version of Java be installed (if available).");
        System.out.println("   --help  Prints this message.");
        System.exit(0);
    }

    /**
     * Notifies the user that we are disabling the SSL certificate validation and allows
     * them the opportunity to abort.  If they choose to proceed then SSL certificate
     * validation is disabled.  If the user aborts then we exit the installer.  This
     * is to ensure that the user has given *explicit* authorization to disable SSL
     * certificate validation.
     */
    private static void disableSSLCertificateValidation() throws NoSuchAlgorithmException, KeyManagementException {
        int rc = JOptionPane.showConfirmDialog(null, "<html><body>You are about to execute the APT Installer with certificate validation disabled." +
                                                     "<p>Do you want to continue?</body></html>", 
                                               "Certificate Validation Disabled", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        // The dialog returns 0 for Yes; choosing No or closing the dialog gives a nonzero value
        // and exits with status 0 before validation is changed.
        if (rc != 0) {
            System.exit(0);
        }
        ServletConnection.disableSSLCertificateValidation();
    }

    /**
     * Set by --trace and forwarded to the updater as the TRACE/true pair by getArguments.
     */
    private static boolean TRACE = false;
    /**
     * Set by --local; it skips the update server lookup when listing versions and is forwarded as
     * the LOCAL/true pair.
     */
    private static boolean LOCAL = false;
    /**
     * Specifies if the you want to get a list of versions that can be installed. If true, the
     * list is displayed and program exits.
     */
    public static boolean getVersionList = false;
    /**
     * Specifies a specific version to be installed. If null, the latest version is installed.
     */
    public static String getVersion = null;
}
