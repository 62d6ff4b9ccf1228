/*
 * Runs an application installer and updater. It parses key/value arguments and an optional
 * defaults properties file, then installs either from a local package directory or through an
 * options frame that leads to a download or a remote install. The core `_install` routine runs on
 * a worker thread. It opens an `InstallConnection`, builds an `InstallEngine`, settles the target
 * directory, handles a prior incompatible install, lets the user pick features, runs the install
 * steps and then installs or removes plug-in feature sets, each with a fresh engine. Swing work is
 * passed to the event thread through `swingInvokeAndWait` and `swingInvokeLater`, and instance
 * fields such as `target`, `uid`/`pwd`, `installFrame` and `installPanel` carry state between the
 * worker thread and those runnables.
 */
package com.lanlaza.install.client;

import com.lanlaza.install.common.InstallConnection;
import com.lanlaza.install.common.InstallStepView;
import com.lanlaza.install.common.ServletConnection;
import com.lanlaza.install.pib.Application;
import com.lanlaza.install.pib.FeatureDefinition;
import com.lanlaza.install.pib.FeatureSet;
import com.lanlaza.install.pib.InstallFile_file;
import com.lanlaza.install.pib.TargetDirectory;
import com.lanlaza.util.PlatformUtils;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class Updater {

    /**
     * Static and volatile, so one flag governs every instance and every thread; `parseArguments`
     * sets it only when the TRACE value is exactly "true", and when set it sends diagnostic text
     * to standard error.
     */
    protected static volatile boolean TRACE = false;
    /**
     * Set by the LOCAL argument; when no defaults file exists, `install` then treats `source` as
     * the path of a local package directory.
     */
    protected static boolean LOCAL = false;
    /**
     * Chooses the connection kind: true makes `initInstallSource` build a `LocalConnection` and
     * lets `initLocalFeatSetSource` return one; false builds a `ServletConnection`.
     * `doLocalInstall` forces it true and `doRemoteInstall` forces it false, overriding the
     * LOCAL_DIST argument.
     */
    protected static boolean LOCALDIST = false;

    /**
     * Installation directory; null means still unknown. It can come from INSTALL_DIR, the defaults
     * file, `findInstallDirectory`, the chooser dialogs or `loadTargetInstallDirectory`, and
     * `_install` keeps prompting until it is non-null.
     */
    private File target = null;
    /**
     * Server name for remote connections, or the package directory path when LOCAL is set; the
     * initial "notset" stays if UPDATE_SERVER is never given.
     */
    private String source = "notset";
    private String applicationName = "";
    /**
     * Credentials are sent to a `ServletConnection` only when both `uid` and `pwd` are non-empty,
     * and are overwritten by what the connection or `PluginManager` hands back, so later
     * feature-set connections reuse the login.
     */
    private String uid = "";
    private String pwd = "";
    /**
     * Null accepts any version of the application file; when `getAppFile` chooses among several
     * matches it stores the highest version here, and remote connections request this version.
     */
    private String desiredVersion = null;
    private InstallPanel installPanel = null;
    /**
     * True only when the target came from an "installation" target-directory entry in
     * `loadTargetInstallDirectory`; reset to false on each `_install` run.
     */
    private boolean dependentInstall = false;
    /**
     * Set by every constructor: the Updater created last.
     */
    public static Updater instance = null;
    private JFrame installFrame = null;
    private File imageFile = null;
    /**
     * Set only by "ALLPLUGINS true" (case-insensitive) and passed to `DownloadManager` and
     * `PluginManager`.
     */
    private boolean allPlugins = false;
    /**
     * The first directory stored wins: `doDownloadPkgs` sets it, and `doLocalInstall` fills it
     * only while it is still null.
     */
    private File packageDir = null;
    private File appFile = null;
    /**
     * Name of the defaults properties file; when null or empty, `loadDefaults` uses
     * "<applicationName>.def" relative to the working directory.
     */
    private String defaultsfile = null;
    /**
     * When true, closing the install frame, `exitApp` and the static `exit` do not end the JVM,
     * and a cancelled server login returns null instead of exiting.
     */
    boolean isUpdate = false;
    /**
     * Java executable chosen for the installed product; filled from the defaults JVM entry, from
     * launch.cfg in an existing install, by `setJavaExecutable`, or by the prompt in
     * `getJavaExecutable`.
     */
    private File javaExec = null;
    /**
     * Records whether `javaExec` lies inside the target directory; `isJavaExecBundled` reports it
     * only while an executable is set.
     */
    private boolean javaExecBundled = false;
    /**
     * Initialised true; while true, `getJavaExecutable` shows the VM selector whenever no
     * executable is set.
     */
    private boolean promptForJavaExec = true;
    /**
     * When true, `_install` skips the self-update step for remote sources.
     */
    private boolean no_update = false;
    /**
     * Set from DISABLE_WEB_SUPPORT in the defaults file and handed to the engine as the
     * "DisableWebSupport" variable.
     */
    private boolean disableWebSupport = false;
    /**
     * Collects the extra feature-set search directories. Only existing, readable directories are
     * added, in the order found: defaults-file entries first, then the home "<app>_FTS" directory.
     * Duplicates are not filtered.
     */
    private final Vector addnlFtsDirs = new Vector();

    private InstallDirDlg instdirdlg = null;
    /**
     * Set by `loadTargetInstallDirectory` when its dialog is cancelled, so `_install` can tell a
     * cancel apart from "no matching entry", which returns the same null.
     */
    private boolean targetDirCancelled = false;
    private VmSelectorDialog vmdlg = null;
    private InstallStepView stepView = null;
    private InstallOptionFrame installOptionFrame = null;
    private InstallConnection c = null;

    /**
     * Each construction overwrites the static `instance`, which the static `exit` reads to decide
     * whether to end the JVM.
     */
    public Updater() {
        instance = this;
    }

    public Updater(boolean no_update) {
        this();
        this.no_update = no_update;
    }

    /**
     * Step views added before `_install` builds the install panel are silently dropped, so
     * messages issued that early never appear.
     */
    public void addStepView(InstallStepView stepView, boolean indent) {
        if (installPanel == null) {
            return;
        }
        installPanel.addStepView(stepView, indent);
    }

    /**
     * Picks a parent directory by platform. On Windows it uses "C:\Program Files\" if a temp-file
     * probe succeeds; on Unix it uses "/usr/local" if `canWrite` is true. Otherwise it falls back
     * to the user's home directory. For example, app "Foo" on Unix with an unwritable /usr/local
     * yields "<user.home>/Foo".
     */
    public static File getDefaultInstallationDirectory(String appname) {

        // Only the exact name "SNAP" is lowercased, so its directory becomes "...\snap" or
        // "/usr/local/snap"; every other name keeps its case.
        if (appname.equals("SNAP"))
            appname = appname.toLowerCase();
        File parentDir = null;

        if (GeneratorBase.isWindows()) {
            parentDir = new File("C:\\Program Files\\");

            if (TRACE)
                System.err.println("getDefaultInstallationDirectory: "+parentDir+
                        " exists:"+parentDir.exists()+" isdir:"+parentDir.isDirectory()+
                        " write:"+parentDir.canWrite());

            // The Windows branch probes by creating a real file through the private `canWrite`,
            // while the Unix branch relies on `File.canWrite`.
            if (parentDir != null && parentDir.exists() && canWrite(parentDir))
                return new File("C:\\Program Files\\" + appname.trim());
        } else if (GeneratorBase.isUnix()) {

            parentDir = new File("/usr/local");

            if (parentDir != null && parentDir.exists() && parentDir.canWrite())
                return new File("/usr/local/" + appname.trim());
        }
        return new File( System.getProperty("user.home").trim(), appname.trim());
    }

    /**
     * Tests writability by creating a temp file named "_apt_…_apt_" in `dir` and deleting it; any
     * exception, including a missing directory, yields false.
     */
    private static boolean canWrite(File dir) {
        try {
            File testFile = File.createTempFile("_apt_", "_apt_", dir);
            if (testFile == null) {
                return false;
            }
            testFile.delete();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens `file` as an import file and walks its blocks until one whose trimmed type is
     * "Application", then builds the `Application` from that block's parameters. It returns null
     * when opening gives a non-zero code or no such block exists, and closes the file on every
     * path.
     */
    public static Application getApplication(File file) {
        InstallFile_file appFile = new InstallFile_file();
        int rc = appFile.OpenImportFile(file.getAbsolutePath());
        if (rc != 0) {
            appFile.Close(false);
            return null;
        }

        String[] blocktype = new String[1];
        int[] blockparm = new int[3];
        // `getNextBlock` fills `blocktype[0]` and `blockparm` through the one-element and
        // three-element arrays, acting as out-parameters.
        while (appFile.getNextBlock(blocktype, blockparm)) {
            if (blocktype[0].trim().equals("Application")) {
                Application app = new Application(appFile, blockparm);
                appFile.Close(false);
                return app;
            }
            // Blocks that are not the application are skipped using the length-like value in
            // `blockparm[0]`, so the next `getNextBlock` starts at the following block.
            appFile.SkipBlock(blockparm[0]);
        }
        appFile.Close(false);
        return null;
    }

    /**
     * Finds the application package in `packageDir`. Candidates must be non-hidden files whose
     * name starts with `applicationName`, not ending in ".fts", that parse to an `Application` of
     * exactly that name and, when `desiredVersion` is set, exactly that version. One match is
     * returned as is; with several, the highest version wins and is written back to
     * `desiredVersion`. Returns null when the directory is missing or nothing matches.
     */
    private File getAppFile() {
        if (packageDir == null || !packageDir.exists()) {
            return null;
        }

        // Copied to a final local so the anonymous filter can read it; `desiredVersion` itself may
        // change at the end of this method.
        final String version = desiredVersion;
        final File[] files = packageDir.listFiles(new FileFilter() {

            @Override
			public boolean accept(File file) {
                if (file.isDirectory() || file.isHidden()) {
                    return false;
                }
                // Cheap name checks run first so that only plausible files get parsed by
                // `getApplication`.
                if (!file.getName().startsWith(applicationName)) {
                    return false;
                }
                // Files ending in ".fts" are left out here; local feature-set files are handled
                // separately by `initLocalFeatSetSource`.
                if (file.getAbsolutePath().endsWith(".fts")) {
                    return false;
                }

                if (TRACE)
                    System.err.println("-----> Looking for app="+ applicationName+":"+version +" in " +file);

                // Each remaining candidate is fully opened and scanned, and each is parsed again
                // in the selection loop below when several match.
                Application app = getApplication(file);

                if (TRACE && app != null)
                    System.err.println("  file-> app="+app.getName()+":"+app.getVersion());

                if (app == null || !app.getName().equals(applicationName)) {
                    return false;
                }
                if (version != null) {
                    if (!app.getVersion().equals(version)) {
                        return false;
                    }
                }
                return true;
            }
        });
        // `listFiles` returns null on an I/O error, which is treated like no match.
        if (files == null || files.length <= 0) {
            return null;
        }

        // A single match skips version comparison and leaves `desiredVersion` unchanged, possibly
        // null.
        if (files.length == 1) {
            return files[0];
        }

        int index = -1;
        // "-1" is the starting bar. Because the test uses `>=`, a later file with an equal version
        // replaces an earlier one.
        String maxVersion = "-1";

        for (int i = 0; i < files.length; i++) {
            Application app = getApplication(files[i]);

            if (app == null && !app.getName().equals(applicationName)) {
                continue;
            }
            // Versions are compared with `String.compareTo`, character by character. For example,
            // "2.0" beats "10.0" because '2' sorts after '1'.
            if (app.getVersion().compareTo(maxVersion) >= 0) {
                maxVersion = app.getVersion();
                index = i;
            }
        }
        if (index == -1) {
            return null;
        }

        // The chosen version becomes the requested version for the later remote and plug-in
        // connections.
        desiredVersion = maxVersion;
        return files[index];
    }

    /**
     * Main entry point. Arguments are parsed first so that `applicationName` and `defaultsfile`
     * are known before `loadDefaults` looks for the defaults file.
     */
    public void install(final String args[]) {

        parseArguments(args);

        // A defaults file that exists forces a local install from the working directory, even when
        // LOCAL or UPDATE_SERVER was given. `loadDefaults` returns true even if reading the file
        // failed.
        if (loadDefaults()) {
            doLocalInstall(new File("."));
        } else if (LOCAL) {
            doLocalInstall(new File(source));
        } else {
            swingInvokeLater(new Runnable() {

                @Override
				public void run() {
                    InstallOptionFrame iod = new InstallOptionFrame(applicationName, Updater.this);
                    iod.setVisible(true);
                }
            });
        }
    }

    /**
     * Starts a `DownloadManager` on a new thread with the current name, version, source and
     * plug-in choice. When its `setVisible` returns, the options frame gets its normal cursor back
     * and is hidden.
     */
    public void doDownloadPkgs(final File packageDir, final InstallOptionFrame fr) {

        installOptionFrame = fr;
        this.packageDir = packageDir;
        new Thread() {

            @Override
			public void run() {
                DownloadManager dm =
                        new DownloadManager(applicationName, desiredVersion, source, packageDir,
                                            allPlugins, installOptionFrame);
                dm.setVisible(true);
                installOptionFrame.setCursor(Cursor.getDefaultCursor());
                installOptionFrame.setVisible(false);
            }
        }.start();
    }

    /**
     * Runs `_install` on a new thread with `LOCALDIST` cleared, so `initInstallSource` builds a
     * `ServletConnection`.
     */
    public void doRemoteInstall(InstallOptionFrame frame) {

        installOptionFrame = frame;
        LOCALDIST = false;
        new Thread("doRemoteInstall") {

            @Override
			public void run() {
                // After a successful install `_install` sleeps indefinitely, so the following exit
                // runs only after an early return, a caught exception or an interrupt.
                _install();
                System.exit(0);
            }
        }.start();
    }

    public void doLocalInstall(File packageDir) {
        doLocalInstall(packageDir, null);
    }

    /**
     * Prepares a local install. It needs `applicationName` to locate the package, exits the JVM
     * with a message if no matching application file is found, and registers
     * "<user.home>/<app>_FTS" as a search directory before `_install` starts on its own thread.
     */
    public void doLocalInstall(File packageDir, InstallOptionFrame frame) {
        if (frame != null) {
            installOptionFrame = frame;
        }
        LOCALDIST = true;
        // A directory already stored by `doDownloadPkgs` takes precedence over the argument.
        if (this.packageDir == null) {
            this.packageDir = packageDir;
        }

        // `appFile` must be set here because `initInstallSource` hands it to `LocalConnection`.
        appFile = getAppFile();
        if (appFile == null) {
            // Waits for the dialog to be dismissed so the message is seen before `System.exit`.
            swingInvokeAndWait(new Runnable() {

                @Override
				public void run() {
                    JOptionPane.showMessageDialog(null,
                                                  "The "+applicationName+" application file could not be found in\n"+
                                                  "the specified installation package directory.\n\nThe installer will now close.",
                                                  "Missing Application",
                                                  JOptionPane.INFORMATION_MESSAGE);
                }
            });
            System.exit(0);
        }

        // Add the user's "<app>_FTS" home directory as an additional fts directory
        File homeFTPDir = new File(System.getProperty("user.home").trim() +
            File.separator + applicationName.trim()+"_FTS");
        if (TRACE) System.err.println("Adding fts directory:"+homeFTPDir);
        // The directory is added only if it exists and is readable; the trace line above prints
        // the path either way.
        if (homeFTPDir.exists() && homeFTPDir.isDirectory() && homeFTPDir.canRead())
            addnlFtsDirs.add( homeFTPDir );

        new Thread("doLocalInstall") {

            @Override
			public void run() {
                _install();
                System.exit(0);
            }
        }.start();
    }

    /**
     * Drives the full installation on a worker thread. It opens the source, optionally
     * self-updates, builds the engine and the progress frame, settles and validates `target`,
     * reuses a prior JVM choice, lets the user pick features, installs them, then processes
     * plug-in feature sets. It ends by sleeping indefinitely so the frame stays up until the user
     * closes it. Early exits add a closing message; exceptions produce a failure step and an error
     * dialog.
     */
    private void _install() {

        InstallConnection connection = null;
        if (TRACE) System.err.println("_install()");
        final String installType;

        // For updates with no known target, the directory is searched upward from the working
        // directory for a ".inst_<app>" marker; it may still be null and is asked for later.
        if (isUpdate) {
            if (target == null)
                target = findInstallDirectory(new File(System.getProperty("user.dir")));

            if (TRACE)
                System.err.println("findInstallDirectory target="+target);

            installType = "Update";

        } else {
            installType = "Installation";
        }

        try {
            // The source is opened on the event thread while this worker blocks. An exception
            // there is only printed and leaves `c` unassigned, which shows up below as a null
            // connection.
            swingInvokeAndWait(new Runnable() {

                @Override
				public void run() {
                    try {
                        c = initInstallSource();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            connection = c;
            // `invokeLater` does not wait: the busy cursor and disabled panel are applied
            // asynchronously while loading continues.
            if (installOptionFrame != null) {
                swingInvokeLater(new Runnable() {

                    @Override
					public void run() {
                        installOptionFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        installOptionFrame.disableMainPanel();
                    }
                });
            }

            // A null connection ends the JVM after the message. This covers both a failed open and
            // a login cancelled during an update, where `initInstallSource` returns null.
            if (connection == null) {
                swingInvokeAndWait(new Runnable() {

                    @Override
					public void run() {
                        JOptionPane.showMessageDialog(null,
                                                      "Unable to connect to source.",
                                                      "Error",
                                                      JOptionPane.PLAIN_MESSAGE);
                    }
                });
                System.exit(0);
            }

            // Self-update is attempted only for remote sources and only when `no_update` is false;
            // if `updateSelf` reports true, the process ends here.
            if (!LOCALDIST && !no_update) {
                if (TRACE)
                    System.err.println("attempting to update self");

                // With `LOCALDIST` false, `initInstallSource` builds only a `ServletConnection`,
                // which is what this cast expects.
                SelfUpdaterManager sum = new SelfUpdaterManager((ServletConnection) connection);
                if (sum.updateSelf()) {
                    System.exit(0);
                }
            }

            final InstallEngine engine = initInstallEngine(connection);

            Application app = engine.getApplication();
            File tempDir = engine.getTempDirectory();
            InstallConnection conn = connection;
            try {
                // A file ID above zero means the application carries an image. It is fetched to a
                // ".Zi" temp file removed at JVM exit; a fetch failure is only printed and the
                // frame is built without it if `imageFile` stays null.
                if (app.getImageFile().getFileID() > 0) {
                    imageFile = File.createTempFile("apt", ".Zi", tempDir);
                    imageFile.deleteOnExit();

                    if (TRACE) System.err.println("Retrieving ImageFile (size: "+app.getImageFile().getFileSize()+")...");

                    conn.retrieveFile(app.getImageFile(), imageFile, null, true);
                } else {
                    imageFile = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                final Application tempApp = app;
                // The install frame must exist before any step view can show, because
                // `addStepView` drops views while `installPanel` is null.
                swingInvokeAndWait(new Runnable() {

                    @Override
					public void run() {
                        installFrame = new JFrame();

                        installPanel = new InstallPanel();

                        if (imageFile != null)
                            installPanel.setIcon(new ImageIcon(imageFile.getAbsolutePath()));

                        installFrame.getContentPane().add(installPanel);
                        installFrame.pack();
                        installFrame.setResizable(false);
                        // The packed width is widened by 50 pixels, after which the frame is
                        // centred on screen.
                        installFrame.setSize(installFrame.getWidth() + 50, installFrame.getHeight());
                        installFrame.setLocationRelativeTo(null);
                        installFrame.addWindowListener(new WindowAdapter() {

                            @Override
							public void windowClosing(WindowEvent evt) {
                                // Closing the window ends the JVM only for fresh installs; during
                                // an update the close is ignored here.
                                if (!isUpdate) {
                                    System.exit(0);
                                }
                            }
                        });
                        installFrame.setTitle(tempApp.getName() + " Version " + tempApp.getVersion() +
                                                  " - " + installType + " Tool");
                        // This step view is reused by the later steps, which move it to 20, then
                        // 40, and then mark it done or failed.
                        stepView = InstallStepView.create("Initializing " + tempApp.getName() + " Installation");
                        addStepView(stepView, false);
                        stepView.progressReady(100);
                        installFrame.setVisible(true);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The options frame is hidden only after the install frame is visible, so one of the
            // two windows stays on screen.
            if (installOptionFrame != null) {
                swingInvokeAndWait(new Runnable() {

                    @Override
					public void run() {
                        installOptionFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        installOptionFrame.setVisible(false);
                    }
                });
            }

            // Dialogs raised by the connection from here on are parented to the install frame.
            connection.setParent(installFrame);

            stepView.progressUpdate(20);

            // For an update whose directory is still unknown, the user picks it in a chooser.
            // Cancelling leaves `target` null and ends the install without a closing message.
            if (isUpdate) {
                if (target == null) {
                    swingInvokeAndWait(new Runnable() {

                        @Override
						public void run() {
                            String message =
                                "Setup cannot find your installation directory.\nPlease select it in the following dialog.";
                            JOptionPane.showMessageDialog(installFrame,
                                                          message,
                                                          "Can't Find Directory",
                                                          JOptionPane.PLAIN_MESSAGE);

                            JFileChooser chooser = new JFileChooser();
                            chooser.setDialogTitle("Select Installation Directory");
                            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                            chooser.setApproveButtonText("Select");
                            int rc = chooser.showOpenDialog(installFrame);
                            if (rc == JFileChooser.APPROVE_OPTION) {
                                target = chooser.getSelectedFile();
                            }
                        }
                    });
                    if (target == null)
                        return;
                }
                stepView.progressUpdate(40);
            }

            // A non-null result from `loadTargetInstallDirectory` becomes the target. A null
            // result with `targetDirCancelled` set aborts, and a plain null falls through to the
            // generic prompt loop below.
            dependentInstall = false;
            String targInstDir = loadTargetInstallDirectory(installType, installFrame, engine, stepView);
            if (targInstDir != null) {
                target = new File(targInstDir);
                dependentInstall = true;
            } else if (targetDirCancelled) {
                return;
            }

            // Repeats until a directory is settled. Cancel aborts. An existing directory is
            // accepted as is. A missing one is offered for creation: declining prompts again, and
            // a failed `mkdirs` aborts the install.
            while (target == null) {

                final String name = app.getName();
                swingInvokeAndWait(new Runnable(){
                    @Override public void run() {
                        instdirdlg = new InstallDirDlg(installFrame, true, name,
                                                       getDefaultInstallationDirectory(name));
                        instdirdlg.setVisible(true);
                    }
                });
                if (instdirdlg.isCancelled()) {
                    stepView.progressFailed();
                    addMessage(installType + " Cancelled.", true);
                    return;
                }
                target = instdirdlg.getInstallDir();
                instdirdlg.dispose();

                // `continue` re-tests the loop condition: a null choice prompts again, while an
                // existing directory leaves `target` non-null and ends the loop.
                if (target == null || target.exists())
                    continue;

                int rc = JOptionPane.showConfirmDialog(installPanel,
                                                    target.getAbsolutePath() + " does not exist.\nCreate Directory?",
                                                    "Create Directory?", JOptionPane.YES_NO_OPTION);
                if (rc != JOptionPane.YES_OPTION) {
                    target = null;
                    continue;
                }

                if (!InstallEngine.mkdirs(target)) {
                    JOptionPane.showMessageDialog(installPanel, "Unable to Create " + target.getAbsolutePath(),
                                                  "Error", JOptionPane.YES_NO_OPTION);
                    stepView.progressFailed();
                    addFailure("Installation Failed, Unable to Create installation directory.", true);
                    return;
                }
            }

            // A ".inst" marker flags an incompatible earlier installation. Without "Uninstall.jar"
            // the install stops; with it, the user may run the uninstaller.
            if (new File(target, ".inst").exists()) {
                if (!new File(target, "Uninstall.jar").exists()) {
                    stepView.progressDone();
                    stepView.progressFailed();
                    addFailure("The location is incompatible.", true);

                    JOptionPane.showMessageDialog(installPanel,
                                                  "The selected directory contains an incompatible installation\n" +
                                                      "that must be uninstalled before installing " +
                                                      applicationName + ".",
                                                  "Incompatible Installation", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                int rc = JOptionPane.showConfirmDialog(installPanel,
                                                       "The selected directory contains an incompatible installation\n" +
                                                           "that must be uninstalled before installing " +
                                                           applicationName + ".\n\nWould you like to uninstall now?",
                                                       "Incompatible Installation", JOptionPane.YES_NO_OPTION,
                                                       JOptionPane.ERROR_MESSAGE);
                if (rc != JOptionPane.YES_OPTION) {
                    stepView.progressDone();
                    stepView.progressFailed();
                    addFailure("The location is incompatible.", true);
                    return;
                }

                // The uninstall counts as successful only if `uninstallPrevious` returns true and
                // the ".inst" marker is gone afterwards.
                if (!uninstallPrevious(target) || new File(target, ".inst").exists()) {
                    stepView.progressDone();
                    stepView.progressFailed();
                    addFailure("Unable to uninstall previous installation.", true);
                    return;
                }
            }

            // The engine needs the target before `loadAllTargetDirectories` and
            // `analyzeInstallation` run.
            engine.setTargetDirectory(target);

            // check launch.cfg for a previously selected JVM_HOME
            if (target != null) {
                // Reuses the JVM_HOME saved in "<target>/bin/launch.cfg" under the GLOBAL section
                // when that directory still holds "bin/javaw.exe" on Windows or "bin/java"
                // elsewhere. This fills `javaExec` so `getJavaExecutable` does not prompt again.
                File bin = new File(target, "bin");
                File  launchCfg = new File(bin, "launch.cfg");
                if (bin.exists() && launchCfg.exists()) {
                    if (TRACE) System.err.println("Checking launch.cfg for previously selected JVM_HOME.");
                    String jvmProp = LauncherGenerator.getLaunchProperty(launchCfg, "GLOBAL", "JVM_HOME");
                    if (jvmProp != null) {
                        File jvm = new File(jvmProp);
                        if (jvm.exists() && jvm.isDirectory()) {
                            File jvmBin = new File(jvm, "bin");
                            File jvmExec;
                            if (LauncherGenerator.isWindows())
                                jvmExec = new File(jvmBin, "javaw.exe");
                            else
                                jvmExec = new File(jvmBin, "java");
                            if (jvmExec.exists()) {
                                javaExec = jvmExec;
                                // Marks the JVM as bundled when it lies inside the target. For
                                // example, target "/opt/Foo" with JVM "/opt/Foo/jre" gives true.
                                javaExecBundled = isParentChild(target, jvm);
                                if (TRACE) System.err.println("Previously selected VM: bundled="+javaExecBundled);
                            } else {
                                if (TRACE) System.err.println("Previously selected JVM_HOME does not contain a java executable.");
                            }
                        } else {
                            if (TRACE) System.err.println("Previously selected JVM_HOME is no longer available.");
                        }
                    }
                }
            }

            // A false result from `loadAllTargetDirectories` is reported as a cancellation.
            if (!engine.loadAllTargetDirectories()) {
                stepView.progressFailed();
                addMessage(installType + " Cancelled.", true);
                return;
            }

            stepView.progressDone();

            if (TRACE)
                System.err.println("Analyzing installation in: " + target);
            engine.analyzeInstallation();

            if (TRACE)
                System.err.println("Checking for write access in: " + target);
            // The feature list is read after `analyzeInstallation`; an empty list means nothing to
            // install or update.
            FeatureDefinition[] Features = engine.getFeatureList();

            final boolean updates = (Features.length > 0);

            // With no features, an application without feature sets finishes here with a closing
            // message. One that uses feature sets logs a non-final note and continues to the
            // plug-in step.
            if (!updates) {
                if (app == null || !app.getUseFeatureSet()) {
                    addMessage("No Updates Available.", true);
                    return;
                } else {
                    addMessage("No Application Updates Available.", false);
                }
            } else {
                // `FeatureChooser.showDialog` returns the chooser, whose cancel flag and selection
                // are read as soon as the call returns.
                FeatureChooser fchooser = FeatureChooser.showDialog(installFrame,
                                                                    engine.getFeatureList());

                if (fchooser.isCancelled()) {
                    addMessage(installType + " Cancelled.", true);
                    return;
                }

                FeatureDefinition[] selectedFeatures = fchooser.getSelectedFeatures();
                if (selectedFeatures == null || selectedFeatures.length <= 0) {

                    if (app == null || !app.getUseFeatureSet()) {
                        addMessage("No Updates Selected.", true);
                        return;
                    } else {
                        addMessage("No Application Updates Selected.", false);
                    }
                } else {
                    engine.setFeatureList(fchooser.getSelectedFeatures());

                    // Check to see if the previously installed app version is
                    // newer than the one being installed
                    final String prevInstalledAppVersion = getInstalledAppVersion(target, app);
                    // Installation proceeds when no version is recorded or the recorded one
                    // computes lower through `calcVerno`. A newer recorded version only warns, and
                    // only while the frame is visible. Equal versions run neither branch.
                    if (prevInstalledAppVersion == null ||
                        AbstractInstallEntry.calcVerno(prevInstalledAppVersion)
                            < AbstractInstallEntry.calcVerno(app.getVersion())) {
                        processInstallation(installFrame, engine, installPanel);
                    } else if (prevInstalledAppVersion != null &&
                        AbstractInstallEntry.calcVerno(prevInstalledAppVersion)
                            > AbstractInstallEntry.calcVerno(app.getVersion()) &&
                        installFrame != null && installFrame.isVisible()) {
                        SwingUtilities.invokeAndWait(new Runnable() {

                            @Override public void run() {
                                JOptionPane.showMessageDialog(installFrame,
                                                              "The version of " + applicationName + " (" +
                                                              prevInstalledAppVersion +
                                                              ") already installed is newer\n" +
                                                              "than the version which is currently being installed (" +
                                                              app.getVersion() + ").\n" +
                                                              "You must first uninstall the new version to obtain the\n" +
                                                              "older " + applicationName + " files.");
                            }
                        });
                    }
                }
            }

            // Plug-in processing runs for applications that use feature sets, after the main
            // features. Cancelling it in `processFeatureSets` ends with a cancellation message.
            if (app != null && app.getUseFeatureSet()) {
                // install feature update packages

                stepView = InstallStepView.create("Checking for Plugins");
                addStepView(stepView, false);
                stepView.progressReady(100);

                if (!processFeatureSets(installFrame, engine, stepView)) {
                    addMessage(installType + " Cancelled.", true);
                    return;
                }
            }

            // The closing message shows the close button. The sleep then parks this worker,
            // leaving the process running until the frame is closed or `exitApp` is called.
            addMessage("The " + app.getName() + " " +
                           installType.toLowerCase() + " has finished.", true);
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                // guess its time to quit.
            }

        } catch (ConnectException conEx) {
            // A connection failure is only printed and adds no step or dialog.
            conEx.printStackTrace();

        } catch (Exception ex) {
            // Any other failure adds a final failure step with the close button and shows the
            // exception text in an error dialog.
            ex.printStackTrace();
            addFailure("The " + installType.toLowerCase() + " failed.", true);

            String message = "The " + installType.toLowerCase() + " failed with the following message:\n";
            JOptionPane.showMessageDialog(installFrame,
                                          message + ex.getMessage(),
                                          installType + " Failure",
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Installs one feature set with an engine prepared by `processFeatureSets`. It fetches the
     * set's graphics, settles the target, checks write access, lets the user choose features and
     * runs `processInstallation`. The returned text names the outcome, such as "Cancelled.", "No
     * Updates", "Installation Failure" or "Install Complete". Unlike `_install`, its messages
     * never show the close button.
     */
    private String installFeatureSet(final Frame parent, InstallEngine engine, InstallConnection connection,
                                 FeatureSet featSet, int index) {

        String installType = "Installation";
        try {

            // A null connection comes from `initLocalFeatSetSource` without LOCALDIST, or from a
            // remote login cancelled during an update.
            if (connection == null) {
                return "Cancelled.";
            }

            engine.setFeatureSet(featSet);
            engine.setFeatSetDataSource(connection);

            // Optional background graphic and texture are fetched only when their file IDs are
            // above zero, into temp files removed at JVM exit.
            if (featSet.getBgWinGraphicFile().getFileID() > 0) {
                File graphic = File.createTempFile("apt", ".Zi", engine.getTempDirectory());
                graphic.deleteOnExit();
                connection.retrieveFile(featSet.getBgWinGraphicFile(), graphic, null, true);
            }

            if (featSet.getBgWinTextureFile().getFileID() > 0) {
                File texture = File.createTempFile("apt", ".Zi", engine.getTempDirectory());
                texture.deleteOnExit();
                connection.retrieveFile(featSet.getBgWinTextureFile(), texture, null, true);
            }

            // A non-empty feature-set image replaces the install panel's icon for the rest of the
            // run.
            if (engine.getFeatureSet().getImageFile().getFileID() > 0) {
                File f = File.createTempFile("apt", ".Zi", engine.getTempDirectory());
                f.deleteOnExit();
                connection.retrieveFile(engine.getFeatureSet().getImageFile(), f, null, true);

                if (f.exists() && f.length() > 0) {
                    installPanel.setIcon(new ImageIcon(f.getAbsolutePath()));
                }
            }

            InstallStepView stepView = InstallStepView.create("Initializing " + featSet.getName() + " Installation");
            addStepView(stepView, false);
            stepView.progressReady(100);
            stepView.progressUpdate(20);

            // Same directory recovery as in `_install`, for updates whose target is still unknown.
            if (isUpdate) {
                if (target == null) {

                    swingInvokeAndWait(new Runnable() {

                        @Override
						public void run() {
                            String message =
                                "Setup cannot find your installation directory.\nPlease select it in the following dialog.";
                            JOptionPane.showMessageDialog(parent,
                                                          message,
                                                          "Can't Find Directory",
                                                          JOptionPane.PLAIN_MESSAGE);

                            JFileChooser chooser = new JFileChooser();
                            chooser.setDialogTitle("Select Installation Directory");
                            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                            chooser.setApproveButtonText("Select");
                            int rc = chooser.showOpenDialog(parent);
                            if (rc == JFileChooser.APPROVE_OPTION) {
                                target = chooser.getSelectedFile();
                            }
                        }
                    });
                    if (target == null)
                        return "Cancelled.";
                }
                stepView.progressUpdate(40);
            }
            // The shared `target` from the main install is reused, so every feature set goes into
            // the same directory.
            engine.setTargetDirectory(target);

            if (!engine.loadAllTargetDirectories()) {
                stepView.progressFailed();
                addMessage(installType + " Cancelled.", true);
                return "Cancelled.";
            }
            stepView.progressDone();

            if (TRACE)
                System.err.println("Analyzing installation in: " + target);
            engine.analyzeInstallation();
            if (TRACE)
                System.err.println("Checking for write access in: " + target);

            // Write access is checked before features are listed; a failure aborts this set with
            // "Installation aborted.".
            if (!engine.checkWriteAccess(parent)) {
                addFailure("Installation Failed. Unable to access all files.", true);
                return "Installation aborted.";
            }
            FeatureDefinition[] Features = engine.getFeatureList();

            boolean updates = true;
            // An empty feature list shows an information dialog and ends this set, so `updates` is
            // always true at the check below.
            if (Features.length <= 0) {

                JOptionPane.showMessageDialog(installFrame,
                                              "There are no updates available.\n" +
                                                  "Please try again later.");
                addMessage("No Updates Available.", false);
                return "No Updates";

            }

            if (updates) {
                FeatureChooser fchooser = FeatureChooser.showDialog(installFrame,
                                                                    engine.getFeatureList());
                if (fchooser.isCancelled()) {
                    addMessage(installType + " Cancelled.", false);

                    return "Cancelled.";
                }
                FeatureDefinition[] selectedFeatures = fchooser.getSelectedFeatures();
                if (selectedFeatures == null || selectedFeatures.length <= 0) {
                    addMessage("No Updates Selected", false);
                    return "No Updates Selected";
                }

                engine.setFeatureList(fchooser.getSelectedFeatures());
                // Exceptions from `processInstallation` reach the catch below and turn into
                // "Installation Failure".
                processInstallation(installFrame, engine, installPanel);

            }

            // Reached also when `processInstallation` returned early after a failed pre- or
            // post-install action, since that method returns normally in those cases.
            addMessage("Finished " + featSet.getName() + " " +
                           installType.toLowerCase() + ".", false);

        } catch (ConnectException conEx) {
            conEx.printStackTrace();
            return "Connection Failure";

        } catch (Exception ex) {
            ex.printStackTrace();
            addFailure("The " + installType.toLowerCase() + " failed.", false);

            String message = "The " + installType.toLowerCase() + " failed with the following message:\n";
            JOptionPane.showMessageDialog(installFrame,
                                          message + ex.getMessage(),
                                          installType + " Failure",
                                          JOptionPane.ERROR_MESSAGE);

            return "Installation Failure";
        }
        return "Install Complete";
    }

    /**
     * Looks for application target-directory entries named "installation" and asks the user for
     * each match. A choice is accepted if it passes the entry's existence, write and read rules
     * and `checkDirectory`. It then sets the engine variable, logs "TARGETDIR:installation:<path>"
     * and returns the absolute path. A rejected choice shows an error and moves to the next entry.
     */
    private String loadTargetInstallDirectory(String installType, Frame parent, InstallEngine engine,
            InstallStepView stepView)

    {
        String name = "installation";

        // Applications without target-directory entries return null at once, leaving `_install` to
        // use its generic directory prompt.
        TargetDirectory[] targs = engine.getApplication().getTargetDirectories();
        if (targs != null) {

            Application app = engine.getApplication();

            for (int i = 0; i < targs.length; i++) {

                TargetDirectory targ = targs[i];
                // Only exact, case-sensitive "installation" entries are used; other entries are
                // ignored.
                if (targ.getName().equals(name)) {

                    final TargetDirectory finalTarg = targ;
                    final String appName = app.getName();
                    swingInvokeAndWait(new Runnable() {

                        @Override
						public void run() {

                            instdirdlg = new InstallDirDlg(installFrame, true, appName,
                                                           getDefaultInstallationDirectory(appName));

                            instdirdlg.setTextLabel(finalTarg.getMessageText());

                            instdirdlg.setVisible(true);
                        }
                    });
                    // Cancelling marks `targetDirCancelled` so `_install` stops instead of
                    // prompting again.
                    if (instdirdlg.isCancelled()) {
                        stepView.progressFailed();
                        addMessage(installType + " Cancelled.", true);
                        instdirdlg.dispose();
                        targetDirCancelled = true;
                        return null;
                    }

                    File targetFile = instdirdlg.getInstallDir();
                    instdirdlg.dispose();
                    if (TRACE)
                        System.err.println("loadTargetDirectory selection:" + targetFile);

                    // The checks run in order and the first failing one is reported. For example,
                    // an entry requiring an existing directory with "/opt/x" absent shows "does
                    // not exist" and never reaches the permission checks.
                    if (targetFile == null) {
                        JOptionPane.showMessageDialog(parent,
                                                      "Error selecting " + targ.getTitleText(),
                                                      "Error", JOptionPane.ERROR_MESSAGE);

                    } else if (targ.getExists() && !targetFile.exists()) {
                        JOptionPane.showMessageDialog(parent, "Error selecting " +
                                                                  targ.getTitleText() + "\n" +
                                                                  targetFile.getAbsolutePath() +
                                                                  " does not exist.",
                                                      "Error", JOptionPane.ERROR_MESSAGE);

                    } else if (targ.getWriteAccess() && !targetFile.canWrite()) {
                        JOptionPane.showMessageDialog(parent,
                                                      "Error selecting " + targ.getTitleText() + "\n" +
                                                          "No write permissions for " + targetFile.getAbsolutePath(),
                                                      "Error", JOptionPane.ERROR_MESSAGE);

                    } else if (targ.getReadAccess() && !targetFile.canRead()) {
                        JOptionPane.showMessageDialog(parent,
                                                      "Error selecting " + targ.getTitleText() + "\n" +
                                                          "No read permissions for " + targetFile.getAbsolutePath(),
                                                      "Error", JOptionPane.ERROR_MESSAGE);

                    } else if (engine.checkDirectory(targetFile, targ)) {
                        // The variable name is "installation", the same key used to match the
                        // entry.
                        engine.setVariable(name, targetFile.getAbsolutePath());
                        if (TRACE)
                            System.err.println("setVariable " + name + ":" + targetFile.getAbsolutePath());
                        InstallEngine.logAction("TARGETDIR:" + name + ":" + targetFile.getAbsolutePath());
                        return targetFile.getAbsolutePath();

                    } else {
                        JOptionPane.showMessageDialog(parent,
                                                      "Error selecting " + targ.getTitleText() + "\n" +
                                                          "Installation not found in " + targetFile.getAbsolutePath(),
                                                      "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }

        // Also reached when every matching entry was rejected, so `_install` then opens its own
        // directory prompt.
        return null;
    }

    /**
     * Parses arguments and opens the source, then asks the connection to list versions. Any
     * exception, including one from a null connection, is printed and reported as "List Version
     * Failure".
     */
    public String listVersions(Frame parent, String args[]) {

        InstallEngine engine = null;
        InstallConnection connection = null;

        parseArguments(args);

        try {
            connection = initInstallSource();
            connection.listVersion();
            return "Done";
        } catch (Exception ex) {
            System.err.println("listVersions Exception:" + ex);
        }
        return "List Version Failure";
    }

    /**
     * Shows an error dialog, using a generic text when `message` is null, and ends the JVM with
     * `returnCode` unless the last-created Updater is in update mode.
     */
    private static void exit(String message, int returnCode) {

        if (message == null) {
            message = "The updater has failed to initialize and will now exit.";
        }

        JOptionPane.showMessageDialog(null,
                                      message,
                                      "Error",
                                      JOptionPane.ERROR_MESSAGE);

        // instance is the Updater created last.
        if (!instance.isUpdate) {
            System.exit(returnCode);
        }
    }

    /**
     * Reads the defaults properties file and returns false only when it does not exist. Existing
     * files return true even after an I/O error. INSTALL_DIR sets `target`, JVM sets `javaExec`,
     * ADNLDIR_0 through ADNLDIR_9 add search directories, and DISABLE_WEB_SUPPORT toggles web
     * support. An unwritable install parent or a missing JVM ends the JVM.
     */
    private boolean loadDefaults() {

        String defName = null;
        if (defaultsfile != null && defaultsfile.length() > 0) {
            defName = defaultsfile;
        } else {
            defName = applicationName + ".def";
        }

        File defFile = new File(defName);
        FileInputStream defaultFile = null;
        Properties defaults = new Properties();

        // When this returns false, `install` falls back to LOCAL or the options frame.
        if (!defFile.exists()) {
            return false;
        }

        try {
            defaultFile = new FileInputStream(defName);
            defaults.load(defaultFile);
            // An empty INSTALL_DIR leaves `target` as set by the arguments; a non-empty one
            // overrides the INSTALL_DIR argument.
            String path = defaults.getProperty("INSTALL_DIR", "");
            if (path.length() != 0) {
                target = new File(path);
                if (TRACE)
                    System.err.println("Checking write access for " + target.getParent());

                // Only the parent is tested, so the install directory itself need not exist yet;
                // the probe writes a temp file there.
                if (!canWrite(new File(target.getParent()))) {
                    JOptionPane.showMessageDialog(null,
                                                  "" + target + " does not have write " +
                                                      " privileges.");
                    System.exit(0);
                }
            }

            // A JVM path is accepted only if it exists; it then fills `javaExec` so
            // `getJavaExecutable` skips the prompt.
            String vmOverride = defaults.getProperty("JVM",
                                                     null);

            if (vmOverride != null && vmOverride.length() != 0) {
                File vmOverrideLoc = new File(vmOverride);
                if (vmOverrideLoc.exists()) {
                    javaExec = vmOverrideLoc;
                } else {
                    JOptionPane.showMessageDialog(null,
                                                  "Administrator defined JVM not found.");
                    System.exit(0);
                }
            }

            // Get a vector of "Additional Search Directories"
            // We support up to 10
            for (int i=0; i<10; i++){
                // Keys run from ADNLDIR_0 to ADNLDIR_9, so an entry such as ADNLDIR_10 is never
                // read; gaps in the numbering are allowed.
                String adnlFTSDir = defaults.getProperty("ADNLDIR_"+i, "");
                if (adnlFTSDir.length() != 0){
                    if (TRACE)
                        System.err.println("Adding fts directory:"+adnlFTSDir);
                    addFTSDir( adnlFTSDir );
                }
            }

            // Disable Web Portal Support
            String dws = defaults.getProperty("DISABLE_WEB_SUPPORT", "false");
            // Matching is case-insensitive after trimming. For example, " Yes " becomes "yes" and
            // disables web support, while "1" does not.
            dws = dws.toLowerCase().trim();
            if (dws.equals("true") || dws.equals("yes")) {
                if (TRACE)
                    System.err.println("Note: Disabling web support features.");
                disableWebSupport = true;
            }
        } catch (FileNotFoundException fnf) {
            // ignored
        } catch (IOException e) {
            System.err.println("Error loading default values:");
            e.printStackTrace();
        } finally {
            if (defaultFile != null) {
                try {
                    defaultFile.close();
                } catch (Throwable t) {
                    //NOP-Throwable
                }
            }
        }

        return true;
    }

    // Accessor to get an array of "Additional Search Directories"
    public File[] getAdnlFTSDirs(){
        // Returns a new array holding the directories in insertion order; changing the array does
        // not affect the vector.
        File[] fileArr = new File[addnlFtsDirs.size()];
        addnlFtsDirs.toArray(fileArr);
        return fileArr;
    }

    // check and add a new "Additional Search Directory"
    private void addFTSDir(String newDir){
        // Directories that are missing, not directories or unreadable are dropped without notice.
        File checkDir = new File(newDir);
        if (checkDir.exists() && checkDir.isDirectory() && checkDir.canRead()){
            addnlFtsDirs.add(checkDir);
        }
    }

    /**
     * Creates the engine over `connection` and passes the web-support setting as the text "true"
     * or "false". A `FileNotFoundException` during setup becomes a generic "not available"
     * exception, which `_install` reports through its failure dialog.
     */
    private InstallEngine initInstallEngine(InstallConnection connection)
        throws Exception {

        try {
            InstallEngine engine = new InstallEngine();
            engine.setDataSource(connection);
            engine.setVariable("DisableWebSupport", Boolean.toString(disableWebSupport));
            return engine;
        } catch (java.io.FileNotFoundException fnf) {
            if (TRACE) {
                System.err.println("initInstallEngine: FileNotFoundException " +
                                       fnf);
                fnf.printStackTrace();
            }

            // The message text is what the user sees, because `_install`'s catch shows
            // `getMessage()`.
            throw new Exception("The update system is not available. \n   Please try again later.");
        }
    }

    /**
     * Builds the main data source. Local distributions get a `LocalConnection` over `appFile`, so
     * `getAppFile` must have run. Remote ones get a `ServletConnection` that must open
     * successfully.
     */
    private InstallConnection initInstallSource()
        throws Exception {

        // The local branch never calls an open method and always returns a non-null connection.
        if (LOCALDIST) {
            LocalConnection connection = new LocalConnection(TRACE, false, appFile, true);
            connection.setServerName(source);
            connection.setApplicationName(applicationName);
            return connection;

        } else {
            ServletConnection connection = new ServletConnection(TRACE);
            connection.setServerName(source);
            connection.setApplicationName(applicationName);

            // Credentials are sent only as a pair; one empty value means neither is sent.
            if (uid.length() > 0 && pwd.length() > 0) {
                connection.setUid(uid);
                connection.setPwd(pwd);
            }

            // A failed open that the user did not cancel throws; a cancelled open returns null
            // during updates and otherwise ends the JVM.
            if (!connection.openConnection()) {
                if (!connection.cancelled()) {
                    throw new Exception("The update server is unavailable. \n   Please try again later.");
                } else {
                    if (isUpdate) {
                        return null;
                    }
                    System.exit(0);
                }
            }

            // Requests `desiredVersion` from the server; null leaves the choice to the connection.
            connection.setGetVersion(desiredVersion);
            // Credentials are read back after login so later plug-in connections reuse what the
            // user entered.
            pwd = connection.getPwd();
            uid = connection.getUid();
            return connection;
        }
    }

    /**
     * Creates a local connection for one feature-set file, named after the set that
     * `PluginManager` reads from the file. It returns null for remote distributions, which
     * `installFeatureSet` treats as a cancel.
     */
    private InstallConnection initLocalFeatSetSource(File featSetFile) {

        if (LOCALDIST) {
            LocalConnection connection = new LocalConnection(TRACE, false, featSetFile, false);
            connection.setFeatureSetName(PluginManager.getFeatureSet(featSetFile).getName());
            return connection;

        } else
            return null;
    }

    /**
     * Opens a servlet connection for one remote feature set, identified by the set's app name and
     * name, the application version `appVersion` and the set's own version. Login rules match
     * `initInstallSource`, and the credentials are read back afterwards.
     */
    private InstallConnection initRemoteFeatSetSource(FeatureSet featSet,String appVersion)
        throws Exception {

        ServletConnection connection = new ServletConnection(TRACE);
        connection.setServerName(source);
        connection.setApplicationName(featSet.getAppName());
        connection.setFeatureSetName(featSet.getName());
        connection.setGetVersion(appVersion);
        connection.setGetFeatSetVersion(featSet.getVersion());

        if (uid.length() > 0 && pwd.length() > 0) {
            connection.setUid(uid);
            connection.setPwd(pwd);
        }

        if (!connection.openConnection()) {
            if (!connection.cancelled()) {
                throw new Exception("The update server is unavailable.\n   Please try again later.");
            } else {
                if (isUpdate) {
                    return null;
                }
                System.exit(0);
            }
        }

        pwd = connection.getPwd();
        uid = connection.getUid();
        return connection;
    }

    /**
     * Reads key/value pairs starting at index 1, so `args[0]` is never interpreted. For example,
     * {"x", "APP", "Foo", "TRACE", "true"} sets `applicationName` to "Foo" and turns TRACE on.
     * Keys are case-insensitive and unknown keys are ignored.
     */
    private void parseArguments(String args[]) {
        // The step of 2 assumes each key is followed by its value.
        for (int i = 1; i < args.length; i += 2) {
            if (TRACE)
                System.err.println("Updater parseArguments args[" + i + "]=" + args[i]);
            try {
                if (args[i].equalsIgnoreCase("APP")) {
                    applicationName = args[i + 1];
                } else if (args[i].equalsIgnoreCase("INSTALL_DIR")) {
                    target = new File(args[i + 1]);
                } else if (args[i].equalsIgnoreCase("UPDATE_SERVER")) {
                    source = args[i + 1];
                } else if (args[i].equalsIgnoreCase("DEFAULTS_FILE")) {
                    defaultsfile = args[i + 1];
                } else if (args[i].equalsIgnoreCase("USERNAME")) {
                    uid = args[i + 1];
                } else if (args[i].equalsIgnoreCase("PASSWORD")) {
                    pwd = args[i + 1];
                } else if (args[i].equalsIgnoreCase("TRACE")) {
                    // TRACE and LOCAL need exactly "true", while LOCAL_DIST and ALLPLUGINS accept
                    // any case of "true".
                    TRACE = args[i + 1].equals("true");
                } else if (args[i].equalsIgnoreCase("LOCAL")) {
                    LOCAL = args[i + 1].equals("true");
                } else if (args[i].equalsIgnoreCase("LOCAL_DIST")) {
                    LOCALDIST = args[i + 1].equalsIgnoreCase("true");
                } else if (args[i].equalsIgnoreCase("GETVERSION")) {
                    desiredVersion = args[i + 1];
                } else if (args[i].equalsIgnoreCase("ALLPLUGINS") && args[i+1].equalsIgnoreCase("true")) {
                    allPlugins = true;
                }
            } catch (NumberFormatException nfe) {
                if (TRACE) {
                    nfe.printStackTrace();
                }
            }
        }
    }

    /**
     * Walks from `begin` up through its parents and returns the first directory holding
     * ".inst_<applicationName>". For example, starting at "/opt/Foo/bin" with "/opt/Foo/.inst_Foo"
     * present yields "/opt/Foo". It returns null after passing the root or when `begin` does not
     * exist.
     */
    private File findInstallDirectory(File begin) {

        if (begin == null || !begin.exists())
            return null;

        if (begin.isDirectory()) {
            if (new File(begin, ".inst_" + applicationName).exists()) {
                if (TRACE)
                    System.err.println("findInstallDirectory returning: " + begin);
                return begin;
            }
        }
        // Files and directories without the marker both continue with the parent, so the recursion
        // ends at the root.
        return findInstallDirectory(begin.getParentFile());
    }

    /**
     * Runs the install in a fixed order: prepare, pre-install notifications, pre-install action,
     * install, post-install action, post-install notifications, cleanup. Declined notices throw. A
     * non-zero action result adds failure steps and returns without the later steps.
     */
    private void processInstallation(Frame parent, InstallEngine engine,
            InstallPanel installPanel) throws Exception {

        try {
            engine.prepareInstallation();

            // Returning false here means the user did not accept every notice, which aborts with
            // an exception that names the reason.
            if (!engine.processNotifications(parent, true)) {
                throw new Exception("You must agree to all terms to use this product.\n" +
                                        "            Installation cancelled.");
            }

            // The argument true selects the pre-install action and false the post-install one; a
            // non-zero result counts as failure.
            if (engine.performInstallAction(true) != 0) {
                addFailure("Pre-Install Action Failed", false);
                addFailure("Installation Not Processed", false);
                return;

            }
            engine.install(parent);
            if (engine.performInstallAction(false) != 0) {
                addFailure("Post-Install Action Failed", false);
                addFailure("Installation Not Complete", false);
                return;
            }
            engine.processNotifications(parent, false);
            engine.cleanup();

        } catch (Exception e) {
            // Rethrows unchanged, so callers see the original exception.
            throw e;
        }
    }

    /**
     * Shows the `PluginManager` dialog on the event thread and turns its choices into removals and
     * installs. Removals always run before installs. Each install gets a new non-application
     * engine that shares the application and temp directory with `oldEngine`. It returns false
     * only on cancel; failures of single feature sets do not change the result.
     */
    private boolean processFeatureSets(final Frame parent, final InstallEngine oldEngine,
        InstallStepView stepView)
        throws Exception {

        final ArrayList removeFeatSetNamesList = new ArrayList();
        final ArrayList installFilesList = new ArrayList();
        final ArrayList installFeatSetList = new ArrayList();
        final ArrayList removeFeatSetsList = new ArrayList();

        // The flags and lists are final holders that the event-thread runnable fills and this
        // worker reads after `swingInvokeAndWait` returns.
        final AtomicBoolean remoteInstall = new AtomicBoolean(false);

        final AtomicBoolean cancelled = new AtomicBoolean(false);

        // Runs `PluginManager` on the event thread and waits for it, so the lists are complete
        // before they are read below.
        swingInvokeAndWait(new Runnable() {

            @Override
			public void run() {
                PluginManager pm = new PluginManager(parent, source, oldEngine.getApplication(),
                    oldEngine.getTargetDirectory(), packageDir, uid, pwd, allPlugins);

                pm.showDialog();
                if (pm.isCancelled()) {
                    cancelled.set(true);
                } else {
                    remoteInstall.set(pm.isRemote());
                    // The manager's credentials replace the stored ones before
                    // `initRemoteFeatSetSource` uses them.
                    uid = pm.getUid();
                    pwd = pm.getPwd();

                    if (remoteInstall.get()) {
                        installFeatSetList.addAll(Arrays.asList(pm.getFeatureSets(AbstractInstallEntry.Action.Install)));
                        removeFeatSetsList.addAll(Arrays.asList(pm.getFeatureSets(AbstractInstallEntry.Action.Remove)));
                    } else {
                        removeFeatSetNamesList.addAll(Arrays.asList(pm.getFeatureSetNames(AbstractInstallEntry.Action.Remove)));
                        installFilesList.addAll(Arrays.asList(pm.getFeatureSetFiles(AbstractInstallEntry.Action.Install)));
                    }
                }
            }
        });

        // The "Checking for Plugins" step is marked done even when the dialog was cancelled.
        stepView.progressDone();
        if (cancelled.get()) {
            return false;
        }

        // A local choice yields set names to remove and files to install; a remote one yields
        // `FeatureSet` objects for both.
        if (!remoteInstall.get()) {

            String[] removeFeatSetNames = (String[]) removeFeatSetNamesList.toArray(new String[0]);
            File[] installFiles = (File[]) installFilesList.toArray(new File[0]);

            if (removeFeatSetNames != null && removeFeatSetNames.length > 0) {
                for (int i = 0; i < removeFeatSetNames.length; i++) {
                    // Removal is by application and feature-set name only and needs no connection.
                    InstallEngine.removeFeatureSet(applicationName, removeFeatSetNames[i]);
                }
            }

            if (installFiles != null && installFiles.length > 0) {
                for (int i = 0; i < installFiles.length; i++) {
                    // A fresh engine per set keeps one set's feature list and target state out of
                    // the next.
                    InstallEngine engine = new InstallEngine();
                    engine.setApplication(oldEngine.getApplication());
                    engine.setIsApplication(false);
                    engine.setTempDirectory(oldEngine.getTempDirectory());

                    installFeatureSet(parent, engine, initLocalFeatSetSource(installFiles[i]),
                        PluginManager.getFeatureSet(installFiles[i]), i);
                }
            }

        } else {

            FeatureSet[] installFeatSets = (FeatureSet[]) installFeatSetList.toArray(new FeatureSet[0]);
            FeatureSet[] removeFeatSets = (FeatureSet[]) removeFeatSetsList.toArray(new FeatureSet[0]);

            // The remote branch mirrors the local one but removes by each `FeatureSet`'s name.
            if (removeFeatSets != null && removeFeatSets.length > 0) {
                for (int i = 0; i < removeFeatSets.length; i++) {
                    InstallEngine.removeFeatureSet(applicationName, removeFeatSets[i].getName());
                }
            }

            if (installFeatSets != null && installFeatSets.length > 0) {
                for (int i = 0; i < installFeatSets.length; i++) {
                    InstallEngine engine = new InstallEngine();
                    engine.setApplication(oldEngine.getApplication());
                    engine.setIsApplication(false);
                    engine.setTempDirectory(oldEngine.getTempDirectory());

                    // Each remote set gets its own connection, requesting it against the
                    // application version in `desiredVersion`.
                    InstallConnection conn = initRemoteFeatSetSource(installFeatSets[i],desiredVersion);
                    installFeatureSet(parent, engine, conn, installFeatSets[i], i);
                }
            }
        }

        return true;
    }

    public InstallPanel getInstallPanel() {
        return installPanel;
    }

    public JFrame getInstallFrame() {
        return installFrame;
    }

    /**
     * Returns `javaExec` when set. Otherwise it guesses the running JVM's "bin/javaw.exe" on
     * Windows or "bin/java" elsewhere and shows `VmSelectorDialog` prefilled with that path. The
     * path the user confirms becomes `javaExec`.
     */
    public File getJavaExecutable() {
        if (javaExec == null) {
            final File javaHome = new File(System.getProperty("java.home"));
            final File javaBin = new File(javaHome, "bin");

            final File javaExeGuess;
            if (GeneratorBase.isWindows()) {
                javaExeGuess = new File(javaBin, "javaw.exe");
            } else {
                javaExeGuess = new File(javaBin, "java");
            }
            // The dialog is built and shown on the event thread while this caller waits, and its
            // result is read afterwards on the calling thread.
            if (promptForJavaExec) {
                swingInvokeAndWait(new Runnable() {
                    @Override public void run() {
                        vmdlg = new VmSelectorDialog(installFrame, true);
                        vmdlg.setVmString(javaExeGuess.getAbsolutePath());
                        vmdlg.setVisible(true);
                    }
                });
                // The dialog's text is taken as is; whether it names an existing file is not
                // checked here.
                javaExec = new File(vmdlg.getVmString());
            }
        }

        return javaExec;
    }

    public boolean isJavaExecutableSet() {
        return javaExec != null;
    }

    /**
     * The bundled flag counts only while an executable is set, so clearing the executable also
     * clears this answer.
     */
    public boolean isJavaExecBundled() {
        return isJavaExecutableSet() && javaExecBundled;
    }

    public void setJavaExecBundled(boolean bundled) {
        javaExecBundled = bundled;
    }

    public void setJavaExecutable(File executable) {
        this.javaExec = executable;
    }

    /**
     * Adds a message-only step marked failed. When `lastMessage` is true and the panel exists, the
     * close button is shown.
     */
    private void addFailure(String mess, boolean lastMessage) {
        if (TRACE)
            System.err.println("addFailure:" + mess);
        InstallStepView stepView = InstallStepView.create(mess);
        stepView.messageOnly();
        stepView.progressFailed();
        addStepView(stepView, false);

        // The close button marks the end of the run for the user; intermediate failures pass
        // false.
        if (installPanel != null && lastMessage) {
            installPanel.showCloseButton();
        }
    }

    /**
     * Same as `addFailure` but without the failed mark, for neutral or success messages.
     */
    private void addMessage(String mess, boolean lastMessage) {
        if (TRACE)
            System.err.println("addMessage:" + mess);
        InstallStepView stepView = InstallStepView.create(mess);
        stepView.messageOnly();
        addStepView(stepView, false);

        if (installPanel != null && lastMessage) {
            installPanel.showCloseButton();
        }
    }

    /**
     * Initialised true and not changed in this class, so `exitApp` ends the JVM for every
     * non-update run.
     */
    private boolean sysExit = true;

    /**
     * Hides and disposes the install frame if one was built, then ends the JVM unless this is an
     * update.
     */
    public void exitApp() {

        if (TRACE)
            System.err.println("exitApp bye.");

        if (installFrame != null) {
            installFrame.setVisible(false);
            installFrame.dispose();
        }
        if (sysExit && !isUpdate) {
            System.exit(0);
        }
    }

    /**
     * Interruptions are swallowed, so the pause may end early without notice.
     */
    public void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Runs "java -jar Uninstall.jar" in `location` with the installer's own JVM and waits for it,
     * iconifying the install frame meanwhile. It returns true at once when no ".inst" marker
     * exists. On success it removes a small leftover marker and then the uninstaller jar.
     */
    private boolean uninstallPrevious(File location) {
        File inst = new File(location, ".inst");
        File uninst = new File(location, "Uninstall.jar");

        // No marker means no prior installation to remove, which counts as success.
        if (!inst.exists())
            return true;

        addMessage("Uninstalling previous installation.", false);

        if (!uninst.exists()) {
            addFailure("No uninstaller available for the previous installation.", false);
            return false;
        }

        // The uninstaller runs on the JVM hosting this installer, not on `javaExec`.
        File jvmHome = new File(System.getProperty("java.home"));
        File jvmBin = new File(jvmHome, "bin");
        File javaExec;

        if (PlatformUtils.isWindows())
            javaExec = new File(jvmBin, "javaw.exe");
        else
            javaExec = new File(jvmBin, "java");

        Process proc = null;

        try {
            // The working directory is `location`, so the relative "Uninstall.jar" resolves inside
            // the old installation.
            proc = Runtime.getRuntime().exec(
                        new String[] { javaExec.getAbsolutePath(), "-jar", "Uninstall.jar" },
                        null, location);
        } catch (IOException ex) {
            addFailure("Unable to execute uninstaller: " + ex.getMessage(), false);
            ex.printStackTrace();
            return false;
        }

        if (proc == null) {
            addFailure("Unable to execute uninstaller.", false);
            return false;
        }

        // The frame is iconified while the uninstaller runs and restored in the `finally` block on
        // every exit path.
        installFrame.setExtendedState(installFrame.ICONIFIED);

        try {
            // `waitFor` can be interrupted before the process ends; `exitValue` then throws
            // `IllegalThreadStateException`, and the loop simply waits again.
            while (true) {
                try {
                    proc.waitFor();
                } catch (InterruptedException ie) {
                    // NOP
                }

                // A non-zero exit code fails the uninstall and leaves both files in place.
                try {
                    int rc = proc.exitValue();
                    if (rc != 0) {
                        addFailure("The uninstaller failed to execute.", false);
                        return false;
                    }

                    // Only a marker of at most 10 bytes is deleted. A larger one stays, and
                    // `_install` then reports the uninstall as failed because ".inst" still
                    // exists.
                    if (inst.exists() && inst.length() <= 10)
                        inst.delete();

                    // The uninstaller jar is removed only once the marker is gone.
                    if (!inst.exists() && uninst.exists())
                        uninst.delete();

                    addMessage("Uninstall complete.", true);
                    return true;
                } catch (IllegalThreadStateException itse) {
                    // NOP
                }
            }
        } catch (Throwable t) {
            addFailure("Uninstaller execution failed: " + t.getMessage(), false);
            return false;
        } finally {
            // Restored here so the user gets the frame back whatever the outcome.
            installFrame.setExtendedState(installFrame.NORMAL);
            installFrame.toFront();
        }
    }

    /**
     * Places `win` relative to component `c`. With no showing `c` or showing root window or
     * applet, it centres `win` on its own screen. Otherwise it centres `win` over `c` and then
     * pulls it back inside the screen.
     */
    public static void setLocationRelativeTo(Window win, Component c) {

        Container root = null;
        if (c != null) {
            // The root is `c` itself when `c` is a window or applet; otherwise it is the nearest
            // window or applet ancestor, or null if none.
            if (c instanceof Window || c instanceof Applet) {
                root = (Container) c;
            } else {
                for (Container parent = c.getParent(); parent != null; parent = parent.getParent()) {
                    if (parent instanceof Window || parent instanceof Applet) {
                        root = parent;
                        break;
                    }
                }
            }
        }

        // Centring uses the display mode size offset by the device bounds, so the window lands on
        // the right monitor; the toolkit screen size is the fallback when either is missing.
        if ((c == null || !c.isShowing()) || root == null || !root.isShowing()) {
            GraphicsConfiguration gc = win.getGraphicsConfiguration();

            DisplayMode mode = null;
            Rectangle gcBounds = null;

            if (gc != null) {
                gcBounds = gc.getBounds();
                if (gc.getDevice() != null)
                    mode = gc.getDevice().getDisplayMode();
            }

            int x = 0;
            int y = 0;
            int width;
            int height;

            // If DM is null then fall back to win.getToolkit().getScreenSize()
            if (mode != null && gcBounds != null) {
                // Worked example: a 1920x1080 mode with bounds at (1920,0) and an 800x600 window
                // gives x = 1920 + 560 = 2480 and y = 0 + 240 = 240.
                width = mode.getWidth();
                height = mode.getHeight();
                x += gcBounds.getX();
                y += gcBounds.getY();
            } else {
                Dimension screenSize = win.getToolkit().getScreenSize();
                width = screenSize.width;
                height = screenSize.height;
            }

            x += (width - win.getWidth()) / 2;
            y += (height - win.getHeight()) / 2;
            win.setLocation(x, y);
        } else {
            // For a non-applet root, the screen position is built by summing each component's
            // location up to and including the root; for an applet it comes from
            // `getLocationOnScreen`.
            Dimension invokerSize = c.getSize();
            Point invokerScreenLocation;
            if (!(root instanceof Applet)) {
                invokerScreenLocation = new Point(0, 0);
                for (Component tc = c; tc != null; tc = tc.getParent()) {
                    Point tcl = tc.getLocation();
                    invokerScreenLocation.x += tcl.x;
                    invokerScreenLocation.y += tcl.y;
                    if (tc == root)
                        break;
                }
            } else {
                invokerScreenLocation = c.getLocationOnScreen();
            }

            Rectangle windowBounds = win.getBounds();

            // Centres over the invoker using `>> 1` as halving. This can give a negative offset
            // when the window is larger than `c`.
            int dx =
                invokerScreenLocation.x + ((invokerSize.width - windowBounds.width) >> 1);
            int dy =
                invokerScreenLocation.y + ((invokerSize.height - windowBounds.height) >> 1);

            Dimension ss = win.getToolkit().getScreenSize();

            // If the bottom would fall off the screen, the window is raised to the bottom edge and
            // moved beside `c`: right of it when `c` starts in the left half, else left. Example:
            // screen 1920x1080, `c` at (100,900) sized 200x100, window 400x300 gives dy 800, which
            // becomes 780, and dx becomes 300.
            if ((dy + windowBounds.height) > ss.height) {
                dy = ss.height - windowBounds.height;
                dx =
                        invokerScreenLocation.x < ((ss.width) >> 1) ? (invokerScreenLocation.x + invokerSize.width) :
                         (invokerScreenLocation.x - windowBounds.width);
            }
            // The right edge is clamped after the side move, and then both coordinates are floored
            // at zero, so a window larger than the screen pins to the top-left.
            if ((dx + windowBounds.width) > ss.width) {
                dx = ss.width - windowBounds.width;
            }
            if (dx < 0) {
                dx = 0;
            }
            if (dy < 0) {
                dy = 0;
            }
            win.setLocation(dx, dy);
        }
    }

    /**
     * On the event thread the runnable runs immediately and synchronously; from other threads it
     * is queued and this call returns at once.
     */
    public static void swingInvokeLater(final Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * On the event thread the runnable runs directly, because `SwingUtilities.invokeAndWait`
     * throws an `Error` when called from that thread. Otherwise it blocks until done. Exceptions
     * from the runnable arrive wrapped and are only printed, never rethrown to the caller.
     */
    public static void swingInvokeAndWait(final Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Under TRACE, prints a stack trace naming the window class and current thread when a window
     * is created off the event thread; it never stops execution.
     */
    public static void checkEventThread(Window window) {
        if (TRACE && !SwingUtilities.isEventDispatchThread()) {
            new Exception("Window ("+window.getClass().getSimpleName()+
                ") created on incorrect thread: " + Thread.currentThread()).printStackTrace();
        }
    }
    
    /**
     * Reads ".inst_<name>" in `installDir` and returns the text after the first colon of the line
     * following each "#INSTALL: <name>" line, if that line starts with "#VERSION". For example,
     * "#INSTALL: Foo" then "#VERSION: 2.1" gives "2.1". The last match wins; a missing log gives
     * null.
     */
    public String getInstalledAppVersion(File installDir, Application application) {

        File installLog = new File(installDir, ".inst_" + application.getName());

        if (!installLog.exists())
            return null;

        FileReader input = null;
        String version = null;

        try {
            input = new FileReader(installLog);
            BufferedReader bufReader = new BufferedReader(input);

            String nextLine = bufReader.readLine();
            while (nextLine != null) {
                // The prefix is compared with exactly one space after "#INSTALL:", so other
                // spacing does not match.
                if (nextLine.startsWith("#INSTALL: " + application.getName())) {
                    nextLine = bufReader.readLine();

                    if (nextLine.startsWith("#VERSION")) {
                        // Only the first colon splits the line, so the value may itself contain
                        // colons, and surrounding spaces are trimmed.
                        version = nextLine.substring(nextLine.indexOf(":") + 1, nextLine.length()).trim();
                    }
                }
                nextLine = bufReader.readLine();
            }

        } catch (Exception e) {
            // not important
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                // not important;
            }
        }
        return version;
    }

    /**
     * Rebuilds the installed feature sets from ".inst_<name>". Each "#INSTALL_FEATURE_SET:" line
     * starts a record, followed by fixed VERSION, MIN_APP_VERSION and MAX_APP_VERSION lines,
     * optional GROUP and PRIORITY lines and an optional DEPENDENCIES line. A missing log or an I/O
     * error yields an empty array.
     */
    public static FeatureSet[] parseInstallLog(File installDir, Application application) {

        File installLog = new File(installDir, ".inst_" + application.getName());
        if (!installLog.exists()) {
            return new FeatureSet[0];
        }
        ArrayList features = new ArrayList();

        FileReader input = null;
        try {
            input = new FileReader(installLog);
            BufferedReader bufReader = new BufferedReader(input);

            String nextLine = bufReader.readLine();

            while (nextLine != null) {

                // Values are taken after the first colon and trimmed, so "#INSTALL_FEATURE_SET:
                // Charts" names the set "Charts".
                if (nextLine.startsWith("#INSTALL_FEATURE_SET:")) {

                    FeatureSet feature = new FeatureSet();
                    String name = nextLine.substring(nextLine.indexOf(":") + 1, nextLine.length()).trim();
                    feature.setName(name);

                    // The next three lines are consumed in order whether or not their prefixes
                    // match; a line with another prefix simply leaves that field unset.
                    nextLine = bufReader.readLine();
                    if (nextLine.startsWith("#VERSION:")) {
                        String version = nextLine.substring(nextLine.indexOf(":") + 1, nextLine.length()).trim();
                        feature.setVersion(version);
                    }

                    nextLine = bufReader.readLine();
                    if (nextLine.startsWith("#MIN_APP_VERSION:")) {
                        String minAppVer = nextLine.substring(nextLine.indexOf(":") + 1, nextLine.length()).trim();
                        feature.setMinAppVersion(minAppVer);
                    }

                    nextLine = bufReader.readLine();
                    if (nextLine.startsWith("#MAX_APP_VERSION:")) {
                        String maxAppVer = nextLine.substring(nextLine.indexOf(":") + 1, nextLine.length()).trim();
                        feature.setMaxAppVersion(maxAppVer);
                    }

                    nextLine = bufReader.readLine();
                    // Priority is read only right after a group line; a group without a priority
                    // line leaves the current line available for the dependency check.
                    if (nextLine != null && nextLine.startsWith("#FEATURE_SET_GROUP:"))
                    {
                        feature.setGroup(nextLine.substring(nextLine.indexOf(":")+1, nextLine.length()).trim());

                        nextLine = bufReader.readLine();
                        if( nextLine != null && nextLine.startsWith("#FEATURE_SET_PRIORITY:") ){
                        final String priority = nextLine.substring(nextLine.indexOf(":")+1, nextLine.length());

                            try {
                            // A non-numeric priority is ignored and reported under TRACE; the set
                            // keeps its default priority.
                            feature.setPriority(Integer.parseInt( priority.trim() ));
                            } catch (NumberFormatException nfe){
                                if (TRACE){
                                   System.err.println("Invalid feature set priority ("+priority+") found for " +
                                                      "in install log for "+feature.getName()+".");
                                }
                            }
                            nextLine = bufReader.readLine();
                        }
                    }

                    // Dependencies are '|'-separated "TYPE:value" pairs. For example,
                    // "PLUGIN:A|PLUGIN:B|LIB:x" keeps A and B and drops the LIB entry and any
                    // entry without exactly one colon.
                    if (nextLine != null && nextLine.startsWith("#DEPENDENCIES:")) {

                        String[] deps = nextLine.substring(nextLine.indexOf(":")+1, nextLine.length()).trim().split("[|]");

                        ArrayList pluginDependencies = new ArrayList();

                        for (int i = 0; i < deps.length; i++) {
                            // Splitting on ":" means an entry such as "PLUGIN:a:b" has three parts
                            // and is dropped.
                            String[] curDep = deps[i].split(":");

                            if (curDep.length == 2 && curDep[0].equalsIgnoreCase("PLUGIN")) {
                                pluginDependencies.add(curDep[1]);
                            }
                        }

                        // The type and value arrays are parallel and equally long, with every type
                        // set to "PLUGIN".
                        feature.getDependencies().setDepType(new String[pluginDependencies.size()]);

                        Arrays.fill(feature.getDependencies().getDepType(), "PLUGIN");

                        String[] depValues = (String[]) pluginDependencies.toArray(new String[pluginDependencies.size()]);

                        feature.getDependencies().setDepValue(depValues);

                        if (TRACE) {
                            System.err.println("Reading Installed Feature Set: "+feature.getName()+" Version: "+
                                               feature.getVersion()+"  DEPS: "+nextLine.substring(nextLine.indexOf(":") + 1, nextLine.length()));
                        }

                    }
                    // The set is added even when some of its optional lines were absent.
                    features.add(feature);
                }
                nextLine = bufReader.readLine();
            }

            try {
                bufReader.close();
            } catch (IOException e) {
                if (TRACE)
                    System.err.println("Failed to close the install log.");
            }

        } catch (IOException e) {
            System.err.println("Error parsing install log: " +e);
            e.printStackTrace();
            // An I/O error discards any sets already read and returns an empty array.
            return new FeatureSet[0];
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // not important
                }
            }
        }
        return (FeatureSet[]) features.toArray(new FeatureSet[features.size()]);
    }

    public static boolean isTrace() {
        return TRACE;
    }

    /**
     * Reports whether `child` is `parent` or lies beneath it, comparing canonical forms where they
     * can be computed and the paths as given otherwise.
     */
    private static boolean isParentChild(File parent, File child) {
        try {
            parent = parent.getCanonicalFile();
        } catch (IOException ex) {
            // NOP
        }

        try {
            child = child.getCanonicalFile();
        } catch (IOException ex) {
            // NOP
        }
        // Equal paths count as a match before the ancestor walk starts.
        if (parent.getPath().equals(child.getPath()))
            return true;
        // The walk compares whole ancestor paths, so "/opt/Foo/jre" is inside "/opt/Foo" while
        // "/opt/Foobar" is not.
        for (File f = child; f != null; f = f.getParentFile()) {
            if (f.equals(parent) || f.getPath().equals(parent.getPath()))
                return true;
        }
        return false;
    }

}
