/*
 * Parses command-line options into static fields, then either lists the available versions or runs
 * an installation through the Updater. Both paths read the bundled Installer.dat resource with
 * getArguments, taking its lines as alternating keys and values. getArguments also appends flag
 * pairs and replaces the UPDATE_SERVER value with a server given on the command line. Install-only
 * options such as --version, --allPlugins and --def become extra key/value pairs, which are
 * appended after the resource's lines before Updater.install runs. The flags are static and are
 * read later by getArguments, runGetVersionList and runInstall, so they must all be set by the
 * argument loop first.
 */
import com.lanlaza.install.client.Updater;
import com.lanlaza.install.common.InstallerVersion;
import com.lanlaza.install.common.ServletConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

import javax.swing.UIManager;

/**
 * Installer console class: parses the command line options and runs the
 * installation or lists the available versions.
 */
public class Installer {
  /**
   * Set by --trace. Options are handled in command-line order, so trace output printed during
   * parsing, such as for --listVersions or --version, only appears if --trace comes before those
   * options.
   */
  private static boolean TRACE = false;

  /**
   * Set by --local. It makes the update server a path assembled from the words after the option,
   * and getArguments then appends a LOCAL true pair.
   */
  private static boolean LOCAL = false;

  public static boolean getVersionList = false;

  public static String getVersion = null;

  private static boolean allPlugins = false;

  private static boolean NO_UPDATE = false;

  /**
   * Only assigned when the named file exists; otherwise the process exits with status -1 during
   * parsing.
   */
  private static File javaOverride = null;

  public static void main(String[] args) {
    try {
      UIManager.setLookAndFeel(
          UIManager.getSystemLookAndFeelClassName());
    } catch (Throwable ex) {
      System.err.println(
          "Cannot load system look and feel: defaulting to cross-platform.");
    }
    String updateServer = "";
    String defaultsfile = "";
    if (args.length > 0) {
      // Options that take a value advance i inside their branch, so the value is not parsed again
      // as an option. usage() ends the process, so a missing value or an unknown option stops
      // everything here.
      for (int i = 0; i < args.length; i++) {
        if (args[i].equalsIgnoreCase("--trace")) {
          TRACE = true;
        } else if (args[i].equalsIgnoreCase("--sslPort")) {
          if (i + 1 < args.length) {
            ServletConnection.setSSLPort(args[i + 1]);
            i++;
          } else {
            Installer.usage();
          }
        } else if (args[i].equalsIgnoreCase("--proxy")) {
          if (i + 1 < args.length) {
            i++;
            setUpProxy(args[i]);
          } else {
            Installer.usage();
          }
        } else if (args[i].equalsIgnoreCase("--server")) {
          if (i + 1 < args.length) {
            i++;
            updateServer = args[i];
          } else {
            Installer.usage();
          }
        } else if (args[i].equalsIgnoreCase("--def")) {
          if (i + 1 < args.length) {
            i++;
            defaultsfile = args[i];
          } else {
            Installer.usage();
          }
        } else if (args[i].equalsIgnoreCase("--usage") || args[i]
            .equalsIgnoreCase("--help")) {
          Installer.usage();
        } else if (args[i].equalsIgnoreCase("--local")) {
          LOCAL = true;
          // Loop to build remaining line as server directory
          while (i < args.length - 1) {
            if (!args[i + 1].startsWith("--")) {
              updateServer = updateServer.concat(" " + args[i + 1]);
              i++;
            } else {
              break;
            }
          }
          updateServer = updateServer.trim();
        } else if (args[i].equalsIgnoreCase("--listVersions")) {
          if (TRACE) {
            System.err.println("list versions only.");
          }
          getVersionList = true;
        } else if (args[i].equalsIgnoreCase("--version")) {
          if (i + 1 < args.length) {
            i++;
            getVersion = args[i];
            if (TRACE) {
              System.err.println("retrieve version:" + getVersion);
            }
          } else {
            Installer.usage();
          }
        } else if (args[i].equalsIgnoreCase("--allPlugins")) {
          allPlugins = true;
        } else if (args[i].equalsIgnoreCase("--NO_UPDATE")) {
          NO_UPDATE = true;
        } else if (args[i].equalsIgnoreCase("--java")) {
          if (i + 1 < args.length) {
            i++;
            javaOverride = new File(args[i]);
            if (!javaOverride.exists()) {
              System.err.println(
                  "The specified Java virtual machine does not exist: '"
                      + args[i] + "'");
              System.exit(-1);
            }
          } else {
            Installer.usage();
          }
        } else {
          Installer.usage();
        }
      }
    }

    // Check for list versions and print and exit.
    if (getVersionList == true) {
      // runGetVersionList calls System.exit itself, so the install code below never runs when
      // --listVersions is given.
      runGetVersionList(updateServer);
      return;
    }

    /*
     * Add additional arguments (those which would normally be contained in
     * Installer.dat)
     */
    Vector argsVector = new Vector();
    if (getVersion != null) {
      argsVector.add("GETVERSION");
      argsVector.add(getVersion);
    }
    if (allPlugins) {
      argsVector.add("ALLPLUGINS");
      argsVector.add("true");
    }
    // A defaults file that does not exist prints a message and ends the process through usage().
    // An existing file is passed on by path only.
    if (defaultsfile != null && defaultsfile.trim().length() > 0) {
      File defFile = new File(defaultsfile);
      if (defFile.exists()) {
        argsVector.add("DEFAULTS_FILE");
        argsVector.add(defaultsfile);
      } else {
        System.err.println("Defaults file: '" 
                + defaultsfile + "' not found.");
        Installer.usage();
      }
    }

    // A null second argument tells runInstall to use only the resource arguments.
    if (argsVector.isEmpty()) {
      new Installer().runInstall(updateServer, null);
    } else {
      new Installer().runInstall(updateServer,
          (String[]) argsVector.toArray(new String[0]));
    }

  }

  private static void runGetVersionList(String updateServer) {
    URL argFile = Installer.class.getResource("Installer.dat");
    String[] uargs = getArguments(updateServer, argFile);
    // Find update server, in order of precedence from update server command
    // line argument, updateServer value in Installer.dat resource.
    if ((updateServer == null || updateServer.length() == 0) && LOCAL != true) {
      updateServer = findUpdateServer(uargs);
    }
    if (TRACE && LOCAL != true) {
      System.err.println("Update server: " + updateServer);
    }
    if (TRACE && LOCAL == true) {
      System.err.println("Update server (local): " + updateServer);
    }
    new com.lanlaza.install.client.Updater(NO_UPDATE).listVersions(null, uargs);
    // exit without processing any further.
    System.exit(0);
  }

  /** Runs the installation process. */
  private void runInstall(String updateServer, String[] addlnArgs) {
    URL argFile = Installer.class.getResource("Installer.dat");
    String[] uargs = getArguments(updateServer, argFile);
    if (addlnArgs != null) {
      // The two arrays are joined in order. For example, four resource lines plus the TESTFIRST
      // pair make six elements, and a GETVERSION pair brings the total to eight.
      String[] newuargs = new String[uargs.length + addlnArgs.length];
      System.arraycopy(uargs, 0, newuargs, 0, uargs.length);
      System.arraycopy(addlnArgs, 0, newuargs, uargs.length,
          addlnArgs.length);
      uargs = newuargs;
    }
    if (TRACE) {
      System.err.println(
          "Installer Version: " + InstallerVersion.getVersionString());
      for (int i = 0; i < uargs.length; i++) {
        System.err.println("args[" + i + "]=" + uargs[i]);
      }
    }
    com.lanlaza.install.client.Updater updater
             = new com.lanlaza.install.client.Updater(NO_UPDATE);
    // The override file was already checked to exist during parsing.
    if (javaOverride != null) {
      if (TRACE) {
        System.err.println("Overriding JVM: '" + javaOverride + "'");
      }
      updater.setJavaExecutable(javaOverride);
    }

    updater.install(uargs);
    if (TRACE) {
      System.err.println("Installer.runInstall complete.");
    }
  }

  /**
   * Sets system proxy properties using given parameter. If proxy and port
   * specified in proxy string, these are parsed; otherwise, defaults are set.
   */
  private static void setUpProxy(String proxy) {
    String proxyServer = null;
    String proxyPort = "80"; // Set default port at 80.
    Properties systemProperties = System.getProperties();
    // indexOf must be greater than 0, so a colon at the start does not split the string. For
    // example, "host:8080" gives host "host" and port "8080", while "host" alone keeps the default
    // port "80".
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

    // http.proxyHost and http.proxyPort are the JVM's standard HTTP proxy properties. They must be
    // set before any connection is made to take effect.
    systemProperties.put("http.proxySet", "true");
    systemProperties.put("http.proxyHost", proxyServer);
    systemProperties.put("http.proxyPort", proxyPort);

    System.setProperties(systemProperties);
  }

  /** Retrieves update server from given array of arguments. */
  private static String findUpdateServer(String[] args) {
    try {
      for (int i = 0; i < args.length; i++) {
        // startsWith matches any key that begins with UPDATE_SERVER, and the value is the next
        // element. If such a key is the last element, the resulting ArrayIndexOutOfBoundsException
        // is caught and null is returned.
        if (args[i].startsWith("UPDATE_SERVER")) {
          return args[i + 1];
        }
      }
      // No update server defined in Installer.dat
      return null;
    } catch (ArrayIndexOutOfBoundsException aiob) {
      // No update server defined in Installer.dat
      return null;
    }
  }

  /**
   * Each line of the resource becomes one array element. If the resource cannot be opened,
   * including when the URL is null, the exception is swallowed and an empty array is returned.
   */
  private static String[] getArguments(String updateServer, URL file) {
    String[] args = new String[0];
    Vector lines = new Vector();
    try {
      BufferedReader in = new BufferedReader(
          new InputStreamReader(file.openStream()));
      String line = in.readLine();
      while (line != null) {
        lines.add(line);
        line = in.readLine(); // next line
      }
      // The TESTFIRST pair is always appended, so any UPDATE_SERVER line from the resource is
      // followed by at least one more element. This keeps the i++ replacement below inside the
      // array bounds.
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
      for (int i = 0; i < args.length; i++) {
        args[i] = (String) lines.get(i);

        // This allows the URL in the command line
        // to supercede the one stored in the program.
        if (updateServer != null && updateServer.length() > 0) {
          // Only an exact UPDATE_SERVER key is matched. Incrementing i skips the value so it is
          // not examined as a key, and the trace message reads the old value from lines before
          // args is overwritten.
          if (args[i].equals("UPDATE_SERVER")) {
            i++; // Next line is URL
            if (TRACE) {
              System.err.println("Replacing update server:"
                  + (String) lines.get(i) + " with " + updateServer);
            }
            args[i] = updateServer;
          }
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

  /** Prints the usage message for the main method. */
  private static void usage() {
    // Exits with status 0 after printing, even when it was reached because of a malformed or
    // unknown option.
    System.out.println("Usage:");
    System.out.println(
        " java -jar <AppInstall>.jar"
        + " [--server update_server]"
        + " [--proxy proxy_server:proxy_port]"
        + " [--def defaults_file]"
        + "  [--trace]"
        + " [--allPlugins]"
        + " [--help]" + " Installer");
    System.out.println(" Where:");
    System.out.println(
        "   --server Overrides the default Update Server.");
    System.out.println(
        "   --sslPort Overrides the default sslPort (443).");
    System.out
        .println(
            "   --proxy Sets the http proxy server and port for use"
            + " behind firewalls.");
    System.out
        .println("   --def Specify a file to read default parmeters.");
    System.out.println("   --trace Prints debug messages to the console.");
    System.out.println(
        "   --listVersions"
        + " Prints the list of versions to the console and exits.");
    System.out.println("   --version Installs a specific version.");
    System.out.println("   --allPlugins Sets the Plugin Manager to "
        + "display all compatible plugin versions.");
    System.out.println("   --java <Java Executable> Overrides the Java"
        + " selection with the given executable.");
    System.out.println("   --help  Prints this message.");
    System.exit(0);
  }

}
