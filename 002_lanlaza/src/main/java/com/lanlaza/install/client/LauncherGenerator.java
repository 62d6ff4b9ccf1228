/*
 * Generates application launchers under the install engine's target directory and keeps the
 * launch.cfg file they read. On Unix each launcher is a shell script made from a bundled template.
 * On Windows it is a bundled executable copied into place. A launcher name may end in "[WIN]"
 * (Windows only) or "[CON]" (console), and the suffix is stripped before the name becomes a file
 * or section name. writeconfig appends one upper-cased section per launcher after removing any old
 * one. replaceGlobalConfigEntry rewrites [GLOBAL] using the same copy-to-"new"-then-rename steps
 * as deleteConfigEntry, and getLaunchProperty reads single values back.
 */
package com.lanlaza.install.client;

import com.lanlaza.install.pib.Launcher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

/**
 * Relies on the engine and on the platform, path and trace helpers it calls without qualification;
 * every output path is rooted at engine.getTargetDirectory() except the shell launcher directory.
 */
public class LauncherGenerator extends GeneratorBase {

    /**
     * Selects the 64-bit executable templates in buildExeLauncher only; buildExeService uses the
     * same templates either way.
     */
    private boolean is64Bit = false;

    /**
     * Defaults to the 32-bit executable templates.
     */
    public LauncherGenerator(InstallEngine engine) {
        this(engine, false);
    }

    public LauncherGenerator(InstallEngine engine, boolean is64Bit) {
        super(engine);
        this.is64Bit = is64Bit;
    }

    /**
     * Computes the file that generate would produce, without writing it. On Windows "Admin[CON]"
     * with destination "bin" gives <install>/bin/Admin.exe. On Unix the name comes from
     * getShellLauncherName. When neither branch applies, the result is null.
     */
    public File getLauncherFile(Launcher launcher) {
        File installDir = engine.getTargetDirectory();

        if (isUnix() && !launcher.getName().endsWith("[WIN]")) {
            File targetDir = new File(
                getShellLauncherPath(launcher));
            // Even this lookup creates the shell launcher directory as a side effect.
            InstallEngine.mkdirs(targetDir); // Ensure that the directory exists.
            String name = launcher.getName();
            if (name.endsWith("[CON]")) {
                name = name.substring(0, name.indexOf("[CON]"));
            }
            return new File(targetDir, getShellLauncherName(launcher));
        } else if (isWindows()) {
            File targetDir = new File(installDir, convertToPathChars(launcher.getDestination()));
            String name = launcher.getName();
            if (name.endsWith("[WIN]")) {
                name = name.substring(0, name.indexOf("[WIN]"));
            } else if (name.endsWith("[CON]")) {
                name = name.substring(0, name.indexOf("[CON]"));
            }
            return new File(targetDir, name + ".exe");
        }
        return null;
    }

    /**
     * Dispatches on platform and name. A Unix name ending in "[WIN]" matches neither branch, so
     * nothing is built and no exception is raised. On Windows, a name containing "Service"
     * anywhere (case-sensitive) gets the service template. A false result from a builder becomes
     * an IOException naming the launcher.
     */
    public void generate(Launcher launcher)
        throws IOException {

        File installDir = engine.getTargetDirectory();

        if (isUnix() && !launcher.getName().endsWith("[WIN]")) {
            if (!buildShellLauncher(launcher, installDir))
                throw new IOException("Could not build shell launcher for " + launcher.getName());
        } else if (isWindows()) {
            if (launcher.getName().indexOf("Service") >= 0) {
                if (!buildExeService(launcher, installDir))
                    throw new IOException("Could not build service executable for " + launcher.getName());
            } else {
                if (!buildExeLauncher(launcher, installDir))
                    throw new IOException("Could not build launcher executable for " + launcher.getName());
            }
        }
    }

    /**
     * Writes the [GLOBAL] section and ends it with a blank line that separates it from the next
     * section.
     */
    private void writeconfigHeader(PrintWriter pw) throws IOException{
        pw.println("[GLOBAL]");

        // Derives JVM_HOME by walking up from the java executable. For example,
        // /opt/java/jre/bin/java goes to bin, then drops bin and jre, giving /opt/java. Each step
        // runs only when the directory name matches case-insensitively, in the order javaws, bin,
        // jre.
        File javaHome = Updater.instance.getJavaExecutable();
        if (javaHome.exists()) {
            javaHome = javaHome.getParentFile();

            if (javaHome.getName().equalsIgnoreCase("javaws"))
                javaHome = javaHome.getParentFile();
            if (javaHome.getName().equalsIgnoreCase("bin"))
                javaHome = javaHome.getParentFile();
            if (javaHome.getName().equalsIgnoreCase("jre"))
                javaHome = javaHome.getParentFile();

            pw.println("JVM_HOME=\"" + javaHome.getAbsolutePath() + "\"");
        } else { // Write empty JVM setting
            pw.println("JVM_HOME=");
        }

        if (isWindows())
            pw.println("JVM_ARGS=");
        else
            pw.println("JVM_ARGS=");

        pw.println("");

    }


    /*
     * Appends this launcher's section (MAINCLASS, CLASSPATH, JVM_ARGS,
     * APP_ARGS and, on Windows, CONSOLE) to launch.cfg, replacing any
     * existing section of the same name. A new file gets the [GLOBAL]
     * header first.
     */
    public void writeconfig(Launcher launcher)
        throws IOException {

        // Set by a "[CON]" suffix; it only affects the CONSOLE line, which is written on Windows
        // alone.
        boolean consoleapp = false;

        File installDir = engine.getTargetDirectory();
        String launcherPath = convertToPathChars(launcher.getDestination());
        File targetDir = new File(installDir, launcherPath);
        File configFile = new File(targetDir, "launch.cfg");

        // An existing file first loses this launcher's old section, so the append below does not
        // leave two sections with the same name. The header is written only when the file did not
        // exist, which keeps [GLOBAL] first.
        boolean writeHeader = false;
        if (!configFile.exists()) {
            writeHeader = true;
        }else{
            deleteConfigEntry(launcher.getName(), configFile);
        }

        if (TRACE)
            System.err.println("writeconfig: [" + configFile + "] ->" + launcher.getName());

        // Opened in append mode, so the new section lands at the end of the file.
        PrintWriter pw = new PrintWriter(new FileWriter(configFile, true));

        if (writeHeader) {
            writeconfigHeader(pw);
            InstallEngine.logAction("FILE:" + configFile.getAbsolutePath());
        }

        // The section name is upper-cased, matching the upper-cased name deleteConfigEntry
        // searches for and the APPLICATION value in the shell script. For example, "MyApp[CON]"
        // becomes section [MYAPP].
        String name = launcher.getName().toUpperCase();

        // A "[WIN]" launcher on a non-Windows platform gets no section; only a blank line is
        // appended before returning.
        if (name.endsWith("[WIN]")) {
            if (!isWindows()){
                pw.println("");
                pw.close();
               return; // Skip!
            }
            name = name.substring(0,  name.indexOf("[WIN]"));
        }else if (name.endsWith("[CON]")) {
            name = name.substring(0,  name.indexOf("[CON]"));
            consoleapp = true;
        }

        pw.println("[" + name + "]");
        pw.println("MAINCLASS=" + launcher.getMainClass() );
        // The classpath value is wrapped in quotes; getLaunchProperty removes them when reading it
        // back.
        pw.println("CLASSPATH=\"" + buildClasspath(launcher.getClasspath(), installDir ) + "\"" );
        pw.println("JVM_ARGS=" + getJavaArgs(launcher, installDir) );
        pw.println("APP_ARGS=" + launcher.getAppArgs() );

        if (isWindows()) {
            if (consoleapp){
                pw.println("CONSOLE=T");
            }else{
                pw.println("CONSOLE=F");
            }
        }

        pw.println("");
        pw.close();
    }

    /**
     * Rewrites configFile without the named section. Returns false if the file is missing or an
     * I/O error occurs, and true otherwise, even when no section matched.
     */
    private boolean deleteConfigEntry(String name, File configFile){

        File newConfigFile = new File(configFile.getAbsolutePath() + "new");
        boolean copy = true;
        String line = null;

        if (!configFile.exists())
            return false;

        // Suffix stripping and upper-casing mirror writeconfig, so "Tool[WIN]" removes section
        // [TOOL].
        String lname = name.toUpperCase();
        if (lname.endsWith("[WIN]"))
            lname = lname.substring(0,lname.indexOf("[WIN]"));
        else if (lname.endsWith("[CON]"))
            lname = lname.substring(0,lname.indexOf("[CON]"));

        if (TRACE)
            System.err.println("Deleting entry: [" + lname + "]");

        BufferedReader in = null;
        BufferedWriter out = null;
        try {
            in = new BufferedReader(new FileReader(configFile));
            out = new BufferedWriter(new FileWriter(newConfigFile));

            while ((line = in.readLine()) != null) {
                // Order matters: any header first turns copying back on, so the line below can
                // switch it off for the target section only. The next header then ends the skip.
                if (line.startsWith("["))
                    copy = true; // A new section starts; copy by default.
                // This is a prefix test on the raw line, so the match is case-sensitive against
                // the upper-cased name.
                if (line.startsWith("[" + lname + "]"))
                    copy = false; // Skip the section being deleted.
                if (copy) {
                   out.write(line);
                   out.newLine(); // Only write copied lines.
                }
            }

            in.close();
            out.close();

            // The original is moved aside to "temp" before the rewritten file takes its name, and
            // then both leftover names are deleted.
            String configPath = configFile.getAbsolutePath();
            configFile.renameTo(new File(configPath + "temp"));
            newConfigFile.renameTo(new File(configPath));
            (new File(configPath + "temp")).delete();
            (new File(configPath + "new")).delete();
            return true;
        }
        catch (FileNotFoundException fnfe) {
            return false;
        } catch (IOException ioe) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Rebuilds the [GLOBAL] section of bin/launch.cfg under the install directory, which is a
     * fixed location rather than a launcher destination. Returns false if that file is absent or
     * on an I/O error.
     */
    public boolean replaceGlobalConfigEntry(){

         File installDir = engine.getTargetDirectory();
         File targetDir = new File(installDir, "bin");
         File configFile = new File(targetDir, "launch.cfg");
         File newConfigFile = new File(configFile.getAbsolutePath() + "new");

         boolean copy = true;
         String line = null;

         if (!configFile.exists())
             return false;

         if (TRACE)
             System.err.println("Replacing GLOBAL Config entry.");

         BufferedReader in = null;
         BufferedWriter out = null;
         try {
             in = new BufferedReader(new FileReader(configFile));
             out = new BufferedWriter(new FileWriter(newConfigFile));

             while ((line = in.readLine()) != null) {
                 if (line.startsWith("["))
                     copy = true; // A new section starts; copy by default.
                 // Emits a fresh header in place of the old [GLOBAL] line and then skips the old
                 // lines until the next header. The header goes through a PrintWriter over the
                 // same BufferedWriter, so its lines stay in order ahead of the following
                 // sections.
                 if (line.startsWith("[GLOBAL]")){
                     writeconfigHeader(new PrintWriter(out));
                     copy = false; // Skip the old [GLOBAL] section.
                 }
                 if (copy) {
                    out.write(line);
                    out.newLine(); // Only write copied lines.
                 }
             }

             in.close();
             out.close();

             // Uses the same swap as deleteConfigEntry: the original goes to "temp", the rewritten
             // file takes its name, and leftovers are deleted.
             String configPath = configFile.getAbsolutePath();
             configFile.renameTo(new File(configPath + "temp"));
             newConfigFile.renameTo(new File(configPath));
             (new File(configPath + "temp")).delete();
             (new File(configPath + "new")).delete();
             return true;
         }
         catch (FileNotFoundException fnfe) {
             fnfe.printStackTrace();
             return false;
         } catch (IOException ioe) {
             ioe.printStackTrace();
             return false;
         } finally {
             closeQuietly(in);
             closeQuietly(out);
         }
     }

    /**
     * Copies a bundled executable template to <destination>/<name>.exe. The template is one of
     * four, chosen by is64Bit and the "[CON]" suffix. Returns false if the template resource is
     * missing or any exception occurs. The file is logged with the engine before it is written.
     */
    private boolean buildExeLauncher(Launcher launcher, File installDir)
    {
        boolean consoleapp = false;

        String launcherPath = convertToPathChars(launcher.getDestination());
        File targetDir = new File(installDir, launcherPath);
        InstallEngine.mkdirs(targetDir); // Ensure that the directory exists.

        String name = launcher.getName();
        if (name.endsWith("[WIN]")) {
            name = name.substring(0,  name.indexOf("[WIN]"));
        }else if (name.endsWith("[CON]")) {
          consoleapp = true;
          name = name.substring(0,  name.indexOf("[CON]"));
          if (TRACE)
          System.err.println("building console app. " + name);
        }

        File targetFile = new File(targetDir, name + ".exe");
        if (TRACE)
            System.err.println("Building Windows exe file: " + targetFile);
        InstallEngine.logAction("FILE:" + targetFile.getAbsolutePath());

        // Any old file is removed first, so the copy never mixes old and new bytes.
        if (targetFile.exists())
            targetFile.delete();
  
        // Each read asks for at most BUFFER_SIZE bytes. read returns -1 at end of stream, which
        // stops the loop, and a zero-length read writes nothing.
        final int BUFFER_SIZE = 4 * 1024;
        InputStream exeConnection = null;
        FileOutputStream fos = null;
        try {
            String launcherExe = "";
            if (is64Bit) {
                launcherExe = "com/lanlaza/install/client/APTLaunch64.exe";
                if (consoleapp)
                    launcherExe = "com/lanlaza/install/client/APTLaunchCon64.exe";
            } else {
                launcherExe = "com/lanlaza/install/client/APTLaunch.exe";
                if (consoleapp)
                    launcherExe = "com/lanlaza/install/client/APTLaunchCon.exe";
            }
            exeConnection = InstallEngine.class.getClassLoader().
                getResourceAsStream(launcherExe);

            if (exeConnection == null){
                if (TRACE)
                    System.err.println("ERROR: Connection to " + launcherExe + " is NULL");
                return false; // Exe not found
            }
            
            targetFile.createNewFile();
            fos = new FileOutputStream(targetFile);

            int len = 0;
            byte[] resultbuffer = new byte[BUFFER_SIZE + 1];
            while ((len = exeConnection.read(resultbuffer, 0, BUFFER_SIZE)) >= 0) {
                fos.write(resultbuffer, 0, len);
            }

            // The finally block closes both streams again on every path. On the early return for a
            // missing template, both are still null, which closeQuietly skips.
            fos.close();
            exeConnection.close();

        } catch (IOException ioe) {
           ioe.printStackTrace();
           return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            closeQuietly(fos);
            closeQuietly(exeConnection);
        }

        return true;
    }

    /**
     * Works like buildExeLauncher but always uses the APTServer templates, the console variant for
     * "[CON]", and has no 64-bit choice.
     */
    private boolean buildExeService(Launcher launcher, File installDir)
    {
        boolean consoleapp = false;

        String launcherPath = convertToPathChars(launcher.getDestination());
        File targetDir = new File(installDir, launcherPath);
        InstallEngine.mkdirs(targetDir); // Ensure that the directory exists.

        String name = launcher.getName();
        if (name.endsWith("[WIN]")) {
            name = name.substring(0,  name.indexOf("[WIN]"));
        }else if (name.endsWith("[CON]")) {
          consoleapp = true;
          name = name.substring(0,  name.indexOf("[CON]"));
        }

        File targetFile = new File(targetDir, name + ".exe");
        if (TRACE)
            System.err.println("Building Windows exe file: " + targetFile);
        InstallEngine.logAction("FILE:" + targetFile.getAbsolutePath());

        if (targetFile.exists())
            targetFile.delete();
 
         final int BUFFER_SIZE = 4 * 1024;
        InputStream exeConnection = null;
        FileOutputStream fos = null;
        try {
            String launcherExe = "com/lanlaza/install/client/APTServer.exe";
            if (consoleapp){
              launcherExe = "com/lanlaza/install/client/APTServerCon.exe";
            }
            exeConnection = InstallEngine.class.getClassLoader().
                getResourceAsStream(launcherExe);

            if (exeConnection == null){
                if (TRACE)
                    System.err.println("ERROR: Connection to " + launcherExe + " is NULL");
                return false; // Exe not found
            }

            targetFile.createNewFile();
            fos = new FileOutputStream(targetFile);

            int len = 0;
            byte[] resultbuffer = new byte[BUFFER_SIZE + 1];
            while ((len = exeConnection.read(resultbuffer, 0, BUFFER_SIZE)) >= 0) {
                fos.write(resultbuffer, 0, len);
            }

            fos.close();
            exeConnection.close();

        } catch (IOException ioe) {
           ioe.printStackTrace();
           return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            closeQuietly(fos);
            closeQuietly(exeConnection);
        }

        return true;
    }

    /**
     * Returns the text before the first colon of the canonical path, for example "C:\Apps" gives
     * "C". Returns "" when there is no colon, when the colon is the first character, or when
     * resolving the path throws.
     */
    private String getDriveLetter(File installDir){
      try {
          String p = installDir.getCanonicalPath();
          int colonPos = p.indexOf(":");
          if (colonPos <= 0)
              return "";
          String s = p.substring(0, colonPos);
          return s;
      } catch (Exception e) {
        return "";
      }

   }

    /*
     * Writes a Unix launch script: a header naming the config file
     * and application, followed by the lines of the APTLaunch.sh
     * template.
     */
    private boolean buildShellLauncher(Launcher launcher, File installDir) {

        // The script directory comes from getShellLauncherPath, not from the install-relative
        // destination used on Windows.
        File targetDir = new File(getShellLauncherPath(launcher));
        InstallEngine.mkdirs(targetDir); // Ensure that the directory exists.

        boolean consoleapp = false;
        String name = launcher.getName();

        // Only "[CON]" is stripped here, since generate never sends "[WIN]" names to this method.
        if (name.endsWith("[CON]")) {
            consoleapp = true;
            name = name.substring(0,  name.indexOf("[CON]"));
        }

        File targetFile = new File(targetDir, getShellLauncherName(launcher));
        if (TRACE)
            System.err.println("Building UNIX launcher: " + targetFile);
        InstallEngine.logAction("FILE:" + targetFile.getAbsolutePath());

        PrintWriter out = null;
        InputStream shConnection = null;
        try {

            out = new PrintWriter(new FileWriter(targetFile));

            // Build launcher
            out.println("#!" + findShell());
            // These variables are set before the template text is appended. APPLICATION is the
            // bracketed upper-cased section header, so "Tool[CON]" gives "[TOOL]".
            out.println("INI_FILE=\"" + targetDir + "/launch.cfg\"");
            out.println("APPLICATION=\"[" + name.toUpperCase() + "]\"");
            out.println("");

            // If the template resource is missing, shConnection is null and constructing the
            // InputStreamReader throws a NullPointerException. The generic catch turns that into
            // false.
            shConnection = InstallEngine.class.getClassLoader().
                getResourceAsStream("com/lanlaza/install/client/APTLaunch.sh");
            BufferedReader br = new BufferedReader(new InputStreamReader(shConnection));
            String line = null;
            while ((line = br.readLine()) != null) {
                out.println(line);
            }
            shConnection.close();

            // The writer is closed before chmod runs, so the script is complete on disk.
            out.println(); // Always add blank line at end.
            out.close();

            // Make the script executable.
            if (targetFile.exists())
                chmodShellScript(targetFile);

        } catch (IOException ioe) {
           ioe.printStackTrace();
           return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            closeQuietly(out);
            closeQuietly(shConnection);
        }

        return true;
    }


    /**
     * Starts chmod 755 as a separate process and does not wait for it or check its exit status.
     */
    private void chmodShellScript(File file) throws IOException{
        String[] command = { "chmod", "755", file.getAbsolutePath() };

        Runtime run = Runtime.getRuntime();
        run.exec(command);
    }

    /**
     * Returns the first of four fixed shell paths that exists, checked in this order, or null if
     * none does.
     */
    private String findShell(){
        if (new File("/bin/sh").exists())
            return "/bin/sh";
        else if (new File("/bin/bash").exists())
            return "/bin/bash";
        else if (new File("/bin/ash").exists())
            return "/bin/ash";
        else if (new File("/bin/ksh").exists())
            return "/bin/ksh";

        return null;
    }

    /**
     * Skips null and swallows IOException, so cleanup in finally blocks cannot replace the result
     * a method already chose.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            // ignore
        }
    }

/**
 * Copies the bundled LauncherSettings.jar into the launcher's destination directory, replacing any
 * existing copy. Returns false if the resource is missing or copying throws.
 */
public boolean copyLauncherSettingsJar(Launcher launcher)
 {
   File installDir = engine.getTargetDirectory();

   // Copy LauncherSettings.jar into the launcher's destination directory.
   String launcherPath = convertToPathChars(launcher.getDestination());
   File targetDir = new File(installDir, launcherPath);

   File targetFile = new File(targetDir, "LauncherSettings.jar");
   if (TRACE)
       System.err.println("Building LauncherSettings file: " + targetFile);
   InstallEngine.logAction("FILE:" + targetFile.getAbsolutePath());

   if (targetFile.exists())
       targetFile.delete();

   FileOutputStream fos = null;
   InputStream jarConnection = null;

   // Setting buffer size to 4K.
   final int BUFFER_SIZE = 4 * 1024;

   try {
     String launcherJar = "com/lanlaza/install/client/LauncherSettings.jar";
     jarConnection = InstallEngine.class.getClassLoader()
       .getResourceAsStream(launcherJar);

     if (jarConnection == null){
       if (TRACE)
         System.err.println("ERROR: Connection to Launcher executable is NULL");
       return false; // Jar not found
     }

     targetFile.createNewFile();
     fos = new FileOutputStream(targetFile);

     int len = 0;
     byte[] resultbuffer = new byte[BUFFER_SIZE];
     while ( (len = jarConnection.read(resultbuffer, 0, resultbuffer.length)) >= 0) {
       fos.write(resultbuffer, 0, len);
     }
     // Returning from inside try still runs finally, which closes the output before the caller
     // sees true.
     return true;
   }
   catch (IOException ioe) {
     ioe.printStackTrace();
     return false;
   }
   catch (Exception e) {
     e.printStackTrace();
     return false;
   }
   finally {
     // Each close is wrapped in a catch of Throwable. That also absorbs the NullPointerException
     // when the resource was missing and either stream is still null.
     try {
       fos.close();
     }
     catch (Throwable t) {
     }
     try {
       jarConnection.close();
     }
     catch (Throwable t) {
     }
   }
 }

    /**
     * Returns the value of the first "property=" line inside the named section, or null if the
     * file is missing, cannot be read, or has no such line. The section and property names are
     * compared exactly, so pass the upper-cased section names that writeconfig writes.
     */
    public static String getLaunchProperty(File launchCfg, String section, String property) {
        if (!launchCfg.exists()) {
            return null;
        }

        FileReader fileReader = null;
        BufferedReader reader;
        try {
            fileReader = new FileReader(launchCfg);
            reader = new BufferedReader(fileReader);
        } catch (IOException ioe) {
            if (Updater.TRACE) {
                System.err.println("getLaunchProperty: Failed to open: " + launchCfg);
                ioe.printStackTrace();
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ex) {
                    // ignore
                }
            }
            return null;
        }
        try {
            boolean insideSection = false;
            String line;
            while ((line = reader.readLine()) != null) {
                // Only a whole line of letters, digits, spaces, underscores or hyphens in brackets
                // counts as a header. A line such as "[MY.APP]" is treated as an ordinary line of
                // the current section.
                if (line.matches("\\[[A-Za-z0-9 _-]+\\]")) {
                    insideSection = line.equals("[" + section + "]");
                    if (insideSection && Updater.TRACE) {
                        System.err.println("getLaunchProperty: Found section: " + line);
                    }
                } else if (insideSection) {
                    if (line.startsWith(property + "=")) {
                        if (Updater.TRACE) {
                            System.err.println("getLaunchProperty: Found property " + line);
                        }
                        // Strip the surrounding quotes, if any, from the value.
                        String value = line.substring(property.length() + 1);
                        // The length check keeps a lone quote as the value: for `"`, substring(1,
                        // 0) would otherwise throw. For CLASSPATH="a.jar;b.jar" the result is
                        // a.jar;b.jar.
                        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                            value = value.substring(1, value.length() - 1);
                        }
                        return value;
                    }
                }
            }
            if (Updater.TRACE) {
                System.err.println("getLaunchProperty: Property '" + property +
                    "' not found in section '" + section + "'.");
            }
        } catch (IOException ex) {
            if (Updater.TRACE) {
                System.err.println("getLaunchProperty: Failed to read: " + launchCfg);
                ex.printStackTrace();
            }
        } finally {
            // Both readers are closed separately, and errors from either close are ignored.
            try {
                reader.close();
            } catch (IOException ex) {
                // ignore
            }
            try {
                fileReader.close();
            } catch (IOException ex) {
                // ignore
            }
        }
        return null;
    }

}
