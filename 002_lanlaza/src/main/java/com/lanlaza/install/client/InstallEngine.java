/*
 * Drives one installation of an application or a feature set from a connected install source into
 * a target directory. The call order matters because each step reads the queue the previous one
 * filled. analyzeInstallation fills featureQueue with features that have out-of-date files, and
 * setFeatureList can narrow it. prepareInstallation then turns those features into FileNodes and
 * custom actions. install retrieves and copies the files, runs the actions, and writes launchers,
 * menu entries and an uninstaller. State shared across these calls includes a symbol table used
 * for <Name> substitution and an append-only uninstall log named .inst_ plus the application name,
 * whose DIR: and FILE: entries removeFeatureSet later reads back.
 */
package com.lanlaza.install.client;

import com.lanlaza.install.common.InstallConnection;
import com.lanlaza.install.common.InstallStepView;
import com.lanlaza.install.pib.Application;
import com.lanlaza.install.pib.BundledJavaVM;
import com.lanlaza.install.pib.CustomAction;
import com.lanlaza.install.pib.FeatureDefinition;
import com.lanlaza.install.pib.FeatureSet;
import com.lanlaza.install.pib.FileDescription;
import com.lanlaza.install.pib.FileGroup;
import com.lanlaza.install.pib.Launcher;
import com.lanlaza.install.pib.Notification;
import com.lanlaza.install.pib.TargetDirectory;
import com.lanlaza.util.Is64BitCheck;
import com.lanlaza.util.JarUtil;
import com.lanlaza.util.PlatformUtils;
import com.lanlaza.win32.WindowsRegistry;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Most per-run state lives in instance fields, but the target directory, the uninstall log writer
 * and the date formatter are static. Every InstallEngine in the JVM therefore shares them, and the
 * static helpers logAction, mkdirs, findRegExecutable and removeFeatureSet act on whatever target
 * and log the most recent instance set up.
 */
public class InstallEngine {
    
    /**
     * Copied from Updater.TRACE when the class loads and again in each constructor, so a later
     * change to Updater.TRACE reaches this class only when a new engine is built. When true,
     * progress and errors are printed to standard error.
     */
    static boolean TRACE = Updater.TRACE;
    
    private static final int BUFFER_SIZE = 4096;
    
    private InstallConnection servletSource = null;
    private Application[] applications = null;
    private Application currentApplication = null;
    /**
     * Static so the static helpers can build paths without an instance. setTargetDirectory must
     * run before the uninstall log, the registry tool or any file analysis is used, since all of
     * them build paths from this value.
     */
    private static File targetDirectory = null;
    // temp directory used to unpack files.
    private File tempDirectory = null;
    // used to translate values in config files such as <InstallDirectory>
    public final Hashtable symbolTable = new Hashtable();
    // a list of FileNodes that require installation
    private final LinkedList<FileNode> installQueue = new LinkedList<FileNode>();
    // a list of FeatureDefinitions with files to be installed
    private final LinkedList<FeatureDefinition> featureQueue = new LinkedList<FeatureDefinition>();
    // a list of files that could not be overwritten during installation
    private final ArrayList lockedFeatures = new ArrayList();
    // a list of custom actions that should be run first
    private final LinkedList customActionRunFirstQueue = new LinkedList();
    // a list of custom actions that should be run last
    private final LinkedList customActionQueue = new LinkedList();
    // post-install operations to execute after all files have been copied
    private final LinkedList<Runnable> postInstallQueue = new LinkedList<Runnable>();
    
    /**
     * Created in the constructor, so getDate, and through it initUninstallLog, depend on at least
     * one engine having been constructed. The pattern gives a compact year-month-day, underscore,
     * hour-minute-second stamp.
     */
    private static java.text.SimpleDateFormat dateFormatter = null;
    /**
     * Open between initUninstallLog and closeUninstallLog; while it is null, logAction drops
     * entries silently. Being static, it lets any code call logAction without holding an engine
     * reference.
     */
    private static java.io.PrintWriter logPW     = null;
    // Windows Registry stuff
    private WindowsRegistry registry = null;
    /**
     * File name under which findRegExecutable extracts the registry tool into the target directory
     * and under which delWin32Registry removes it again.
     */
    private static final String win32RegExe = "aptreg.exe";
    /**
     * Start menu group for this run. It is taken from the first launcher that asks for a menu
     * entry, may then be edited by the user, is shortened to its last path segment and, for a
     * feature set, is prefixed with the application's group. closeUninstallLog records it as
     * PROGRAM_GROUP for applications.
     */
    private String programGroup = null;
    
    // flag to indicate whether we are installing an application
    // or installpack
    boolean isApplication = true;

    private FeatureSet currentFeatureSet = null;
    /**
     * Program group read back from the application's uninstall log. Only generateMenuEntries sets
     * it, and only in a feature-set run; while it is non-null, closeUninstallLog writes no
     * PROGRAM_GROUP line.
     */
    private String appProgramGroup = null;

    /**
     * Refreshes TRACE, recreates the shared date formatter in the local time zone and seeds the
     * symbol table with UserHome. As a result, <UserHome> already substitutes before any data
     * source or target is set.
     */
    public InstallEngine() {
        
        TRACE = Updater.TRACE;

        dateFormatter = 
            new java.text.SimpleDateFormat("yyyyMMdd_HHmmss");
        dateFormatter.setTimeZone(TimeZone.getDefault());
        
        this.symbolTable.put("UserHome", System.getProperty("user.home"));
    }
    
    /**
     * Creates the uninstall log file and writes initial data
     */
    private void initUninstallLog() {
        try {
            // The log is named .inst_ plus the application name and lives in the target directory.
            // A feature set installed into the same directory appends to the same file, which is
            // how removeFeatureSet finds its section later. targetDirectory and currentApplication
            // must both be non-null in either mode.
            File datFile = new File(targetDirectory,
                             ".inst_" + currentApplication.getName());
            if (TRACE) {
                System.err.println("Initializing uninstall log:"+datFile.getAbsolutePath());
            }
            // The true argument opens the file in append mode, so earlier sections survive. The
            // PrintWriter below flushes on every println, so each entry reaches disk as soon as it
            // is written.
            FileWriter    fw  = new FileWriter(datFile.getAbsolutePath(), true);
            logPW = new java.io.PrintWriter(fw, true);
            // Every section starts with a line beginning #INSTALL; removeFeatureSet uses that
            // prefix as the section boundary.
            if (isApplication) {
                logPW.println("#INSTALL: "+currentApplication.getName());
                logPW.println("#VERSION: "+currentApplication.getVersion());
                logPW.println("INST_DIR:"+targetDirectory.getAbsolutePath());
            } else {
                // so log PW preamble slightly different for feature set
                logPW.println("#INSTALL_FEATURE_SET: "+currentFeatureSet.getName());
                logPW.println("#VERSION: "+currentFeatureSet.getVersion());
                logPW.println("#MIN_APP_VERSION: "+currentFeatureSet.getMinAppVersion());
                logPW.println("#MAX_APP_VERSION: "+currentFeatureSet.getMaxAppVersion());            
                // The group line is written only for a non-empty group, and getGroup must not
                // return null here.
                if ( currentFeatureSet.getGroup().length() > 0)
                    logPW.println("#FEATURE_SET_GROUP: "+currentFeatureSet.getGroup());
                logPW.println("#FEATURE_SET_PRIORITY: "+currentFeatureSet.getPriority());
                // Builds one line of type:value pairs joined by a bar. For example, types {app,
                // lib} with values {1.0, 2.3} give #DEPENDENCIES:app:1.0|lib:2.3, and an empty
                // list leaves just the prefix. The value array must be at least as long as the
                // type array.
                String dependencies = "#DEPENDENCIES:";
                String[] types = this.currentFeatureSet.getDependencies().getDepType();
                String[] values = this.currentFeatureSet.getDependencies().getDepValue();
                for (int i=0; i<types.length; i++) {
                    if ( i > 0)
                        dependencies += "|";
                    dependencies += types[i] + ":" + values[i];
                }
                logPW.println(dependencies);
            }
            String key, val;
            logPW.println("#DATE: "+getDate());
            // Writes every symbol known at this point as INST_VAR:key:value. Hashtable enumeration
            // order is unspecified, so the lines come out in no fixed order. The cast requires
            // every value in symbolTable to be a String.
            for ( Enumeration e = symbolTable.keys(); e.hasMoreElements(); ) {
                key = (String)e.nextElement();
                val = (String)symbolTable.get(key);
                logPW.println("INST_VAR:"+key+":"+val);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
    
    /**
     * Retrieves the program group name found as the last line in
     * the uninstall log file
     */
    private String getAppProgramGroup() {
        // Scans the application's log for the first PROGRAM_GROUP: line and returns the text after
        // that 14-character prefix. closeUninstallLog writes this line at the end of an
        // application install. Returns null when the log is missing, has no such line or cannot be
        // read; errors are printed only when tracing.
        try {
            File datFile = new File(targetDirectory,
                             ".inst_" + currentApplication.getName());
            if (TRACE) {
                System.err.println("Reading uninstall log:"+datFile.getAbsolutePath());
            }
            if (datFile.exists()) {
                BufferedReader in = new BufferedReader(new FileReader(datFile));
                String line = in.readLine();
                while (line != null) {
                    if (line.startsWith("PROGRAM_GROUP:"))    {
                        line = line.substring(14);                        
                        if(TRACE) {
                            System.err.println("Found PROGRAM_GROUP: "+line);
                        }
                        in.close();
                        return line;
                    }
                    line = in.readLine();
                }
                in.close();
            }
        } catch (Exception ex) {
            if (TRACE) {
                ex.printStackTrace();
            }
        }
        if (TRACE) {
            System.err.println("Could not locate PROGRAM_GROUP");
        }
        return null;
    }
    
    /**
     * Static method that allow caller to write entries to the
     * uninstall log
     */
    public static void logAction(String mess) {
        // Appends one line verbatim to the open uninstall log, such as DIR:path from mkdirs or
        // TARGETDIR:name:path from the directory prompts. Callers choose the prefix, and
        // removeFeatureSet later matches on DIR: and FILE:.
        if (logPW != null) {
            try {
                logPW.println(mess);
            } catch (Exception ioe) {
                ioe.printStackTrace();
            }
        }
    }
    
    /*
     * Closes the uninstallation log and writes final entry
     */
    private void closeUninstallLog() {
        if (logPW != null) {
            try {
                // Only an application install records its group, and only once a menu group has
                // been chosen. Later feature-set runs read it back through getAppProgramGroup to
                // nest their own entries under it.
                if (isApplication && programGroup != null &&
                        appProgramGroup == null) {
                    logPW.println("PROGRAM_GROUP:"+programGroup);
                }
                logPW.close();
            } catch (Exception ioe) {
                ioe.printStackTrace();
            }
        }
    }
    
    /*
     * Iterates through feature queue and populates the install queue
     * with FileNode objects
     */
    public void prepareInstallation() throws Exception {
                                                
        // empty the install queue
        installQueue.clear();
                                                                                                         
        // Creates the target directory and any missing parents. mkdirs logs each created directory
        // through logAction, which records nothing while logPW is still null.
        File dir = targetDirectory;        
        
        // create the directory
        mkdirs( dir);
                
        InstallStepView step = null;
        if (isApplication) {
            step = InstallStepView.create("Preparing Installation");
        } else {
            step = InstallStepView.create("Preparing Feature Set Installation");
        }
        // The step is shown immediately and uses a 0 to 100 scale: up to 80 for file groups and 80
        // to 100 for launcher icons, as computed below.
        Updater.instance.addStepView(step, true);
        step.progressReady(100);
        
        // Add the bundled JRE if we can, and if we haven't already installed
        // this or another JRE.
        if(isApplication && (!Updater.instance.isJavaExecutableSet() || Updater.instance.isJavaExecBundled())) {
            // The bundled JRE is considered only for application installs, and only if no Java
            // executable is chosen yet or the current one is itself bundled, so an already
            // selected system JVM is not replaced. The first VM whose OS matches and whose word
            // size is 0 (any) or equals the host's wins, and the break below ends the search.
            final int currentOS = PlatformUtils.getOS();
            final int currentWordSize = PlatformUtils.getWordSize(currentOS);
            final BundledJavaVM[] bundledVMs = currentApplication.getBundledVMs();
            for(BundledJavaVM vm : bundledVMs) {
                if(vm.getOs() == currentOS && (vm.getWordSize() == 0 || vm.getWordSize() == currentWordSize)) {
                    final FileNode fileNode = new FileNode(vm.getFile());
                    // analyze returns true when the copy already under the target directory is up
                    // to date. Only a missing or stale JRE therefore triggers the license prompt
                    // and gets queued for download.
                    final boolean upToDate = fileNode.analyze(targetDirectory, step);
                    
                    if(!upToDate) {
                        // Show the notification/license dialog and add this JRE to the
                        // list of files to be installed.
                        
                        final Notification note = new Notification();
                        note.setTitle("Java Runtime Environment License Agreement");
                        note.setPreInstall(true);
                        note.setRequiresAccept(true);
                        note.setFileDesc(vm.getLicense());
                        
                        // The license is shown through a synthetic pre-install notification that
                        // requires acceptance. Declining throws before the JRE is queued and
                        // before any custom action or feature file is processed.
                        if(!processNotification(note)) {
                            throw new Exception("You must agree to the terms of the JRE License agreement to use this product.\n" +
                                                "            Installation cancelled.");
                        }
                        
                        installQueue.add(fileNode);
                    }
                    
                    // Use this bundled JVM as the Java executable.
                    final File destination = new File(getTargetDirectory(), vm.getFile().getDestLocation());
                    final File javaBin = new File(destination, "bin");
                    
                    final File javaExec;
                    // 2 is the Windows OS id
                    if (currentOS == 2) {
                        javaExec = new File(javaBin, "javaw.exe");
                    } else {
                        javaExec = new File(javaBin, "java");
                    }
                    
                    if(Updater.isTrace()) {
                        System.err.printf("InstallEngine using bundled VM '%s' (%s %d-bit): %s%n", vm.getName(), PlatformUtils.getOSName(vm.getOs()), vm.getWordSize(), javaExec);
                    }
                    // Marking the executable as bundled makes is64BitJRE use the host word size
                    // instead of probing the executable. It also lets a later run pass the
                    // bundled-JRE condition above again.
                    Updater.instance.setJavaExecutable(javaExec);
                    Updater.instance.setJavaExecBundled(true);
                    
                    // On non-Windows, we now need to chmod the bundled Java binaries
                    if(!upToDate && !PlatformUtils.isWindows()) {
                        // We need to do it in a post-install operation, since it wont exist yet!
                        postInstallQueue.add(new Runnable() {
                            // Runs from install after installFiles, when the JRE's files exist.
                            // Only regular files directly in bin are made executable.
                            public void run() {
                                if(javaBin.exists()) {
                                    // Only the direct children of bin are made executable.
                                    for(File file : javaBin.listFiles()) {
                                        if(file.isFile()) {
                                            file.setExecutable(true);
                                        }
                                    }
                                }
                            }
                        });
                    }
                    
                    break;
                }
            }
        }
                        
        FeatureDefinition feature = null;

        // Each feature queued by analyzeInstallation has its custom actions split by the
        // before-feature flag into the run-first and run-last queues that runCustomActions drains.
        // Each of its out-of-date files and launcher icons becomes a FileNode in installQueue.
        Iterator it = featureQueue.iterator();
        while (it.hasNext()) {
            feature = (FeatureDefinition)it.next();
            CustomAction[] actions = feature.getCustomActions();
            for (int i = 0; i < actions.length; i++) {
                if (actions[i].getBeforeFeature()) {
                    customActionRunFirstQueue.add(actions[i]);
                } else {
                    customActionQueue.add(actions[i]);
                }
            }
            FileGroup[] groups = feature.getFiles();
            // Spreads 80 progress points over the groups; for example, 4 groups give incr 20 and
            // reports of 0, 20, 40 and 60. With no groups the double division yields Infinity, but
            // the loop then never runs.
            double incr = (double)80/groups.length;
            for (int j = 0; j < groups.length; j++) {
                // Groups whose name ends with [WIN] are installed only on Windows, matching the
                // same test in analyzeInstallation.
                if (groups[j].getName().endsWith("[WIN]") && !GeneratorBase.isWindows()) {
                    // only do win32 files on win32
                } else {
                    FileDescription[] files = groups[j].getFileList();
                    FileNode n = null;
                    for (int k = 0; k < files.length; k++) {
                        n = new FileNode(files[k], groups[j], this);
                        // Each file is analyzed against the target directory and queued only when
                        // analyze reports it is not up to date.
                        if ( !n.analyze(targetDirectory, step))
                            installQueue.add(n);
                        step.progressUpdate((int)(j*incr));
                    }
                }
            }
            Launcher[] launchers = feature.getLaunchers();
            // Launchers get the remaining 20 points; for 5 launchers incr is 4, so the reports run
            // 80, 84 and so on up to 96.
            incr = (double)20/launchers.length;
            for (int j = 0; j < launchers.length; j++) {
                if (launchers[j].getGenerateMenuEntry()) {
                    FileDescription icon;
                    if (GeneratorBase.isWindows()) {
                        icon = launchers[j].getWindowsIcon();
                    } else {
                        icon=launchers[j].getIcon();
                    }
                    // The Windows icon is used on Windows and the generic icon elsewhere. An icon
                    // whose file ID is already in installQueue, because of another launcher or an
                    // ordinary file, is not queued again.
                    if (!check4Dup(icon)) {
                        FileNode n = new FileNode(icon);
                        if ( !n.analyze(targetDirectory, step))
                            installQueue.add(n);
                    }
                }
                step.progressUpdate(80 + (int)(j*incr));
            }
        }
        step.progressDone();
    }

    /**
     * Checks the install queue to see if there is already a FileNode
     * with the same FileID as the given FileDescription.
     * @param icon The FileDescription to check.
     * @return True if there is a FileNode in the list with the same id.
     */
    private boolean check4Dup(FileDescription icon) {
        // Linear scan of installQueue comparing file IDs, returning true at the first match; only
        // nodes already queued at the time of the call are seen.
        FileNode f = null;
        Iterator it = installQueue.iterator();
        while(it.hasNext()) {
            f = (FileNode)it.next();
            if (f.getFileID() == icon.getFileID()) {
                return true;
            }
        }
        return false;

    }
    
            
    /**
     * Initializes the utility used to write to the Windows Registry
     */
    public void initWin32Registry() {
        
        // On Windows only, and at most once per engine, this extracts the registry tool through
        // findRegExecutable and wraps it. Elsewhere registry stays null.
        if (GeneratorBase.isWindows() && registry == null) {
            registry = new WindowsRegistry(findRegExecutable());
        }
        
    }
    
    public void delWin32Registry() {
        
        if (GeneratorBase.isWindows()) {
            try {
                // Removes the extracted registry tool; if it cannot be deleted now, deletion is
                // retried when the JVM exits. Any exception is ignored.
                File f = new File(targetDirectory, win32RegExe);
                if(f.exists() && !f.delete()) f.deleteOnExit();
            } catch (Exception e) {
            }
        }
        
    }
    
    /**
     * Analyzes the files of each feature and adds every feature
     * with at least one file that needs installing to the feature queue.
     */
    public void analyzeInstallation() throws IOException {
        // Fills featureQueue with every feature of the application or feature set that has at
        // least one file not up to date. Features are checked whether or not they are selected,
        // and setFeatureList can then narrow the result before prepareInstallation.
        InstallStepView step;
        if (isApplication) {
            step = InstallStepView.create("Analyzing Installation");
        } else {
            step = InstallStepView.create("Analyzing Feature Set Installation");
        }
        Updater.instance.addStepView(step, true);
        
        FeatureDefinition feature = null;
        FeatureDefinition[] features = null;
        if (isApplication) {
            features = currentApplication.getFeatures();
        } else {
            features = currentFeatureSet.getFeatures();
        }
        FileGroup[] groups = null;
        FileDescription[] files = null;
        FileNode n = null;
// The labelled continue moves to the next feature at the first stale file. Each feature is
// therefore added at most once per call, and its remaining files are left for prepareInstallation,
// which analyzes every file again.
featloop:
        for (int i = 0; i < features.length; i++) {
            feature = features[i];
            groups = feature.getFiles();
            for (int j = 0; j < groups.length; j++) {
                if (groups[j].getName().endsWith("[WIN]") && !GeneratorBase.isWindows()) {
                    // only do win32 files on win32
                } else {
                    files = groups[j].getFileList();
                    for (int k = 0; k < files.length; k++) {
                        n = new FileNode(files[k], groups[j], this);
                        if ( !n.analyze(targetDirectory, step)) {
                            featureQueue.add(feature);
                            continue featloop;
                        }
                    }
                }
            }
        }
        step.progressDone();
    }

    /**
     * Checks the feature queue to get a list of files which are
     * currently locked on the local filesystem.
     * @return An ArrayList containing the name of each file
     * where write permissions were denied.
     */
    public ArrayList getLockedFileList() throws IOException {

        // Rebuilt on each call because checkWriteAccess calls this again after every locked-file
        // dialog.
        lockedFeatures.clear();

        InstallStepView step = InstallStepView.create("Checking File Permissions");
        Updater.instance.addStepView(step, true);
        
        FeatureDefinition feature = null;
        ArrayList temp = null;
        Iterator iter = featureQueue.iterator();
// For each queued feature, the first file that checkWrite reports as blocked contributes its list,
// and the rest of that feature is skipped. A feature with several locked files therefore shows
// only the first batch until that one is freed.
featloop:
        while (iter.hasNext()) {
            feature = (FeatureDefinition)iter.next();
            FileGroup[] groups = feature.getFiles();
            for (int j = 0; j < groups.length; j++) {
                FileDescription[] files = groups[j].getFileList();
                for (int k = 0; k < files.length; k++) {
                    FileNode n = new FileNode(files[k], groups[j], this);
                    temp = n.checkWrite(targetDirectory, step);
                    if (temp != null) {
                        lockedFeatures.addAll(temp);
                        continue featloop;
                    }
                }
            }
        }
        // The generator is used here only to resolve each launcher's output file. An existing
        // launcher file that cannot be renamed is added as a locked entry.
        LauncherGenerator generator = new LauncherGenerator( this, false);
        iter = featureQueue.iterator();
        while (iter.hasNext()) {
            feature = (FeatureDefinition)iter.next();
            Launcher[] launchers = feature.getLaunchers();
            if (launchers != null) {
                for (int j = 0; j < launchers.length; j++) {
                    File exec = generator.getLauncherFile(launchers[j]);
                    if (  exec != null &&             // not null.    
                         exec.exists() && // exists.    
                         !FileNode.canRename( exec)) {     // renamable.    
                        lockedFeatures.add( exec);
                    }
                }
            }
        }
        // Returns null rather than an empty list when nothing is locked; checkWriteAccess relies
        // on the null to end its loop.
        if ( lockedFeatures.isEmpty()) {
            step.progressDone();
            return null;
        }
        step.progressFailed();
        return lockedFeatures;
    }
    
    /**
     * Performs file retrieval and installation for
     * all files in the FileNode list.
     */
    public void install(Frame parent) throws IOException {
        // init win32 registry utilty
        initWin32Registry();
        // pre-create the temp directory
        getTempDirectory( );
        // init uninstall log
        initUninstallLog();
                
        // execute any custom actions that are set to run first
        runCustomActions(true);

        // check all of the files to ensure we can gain write access to them.
        if ( !checkWriteAccess( parent)) {
            // Reached when the user aborts in the locked-file dialog or the check itself failed.
            // By then the registry tool and temp directory exist and the run-first custom actions
            // have already run, so aborting does not undo them. Closing the log keeps the entries
            // written so far.
            closeUninstallLog();
            throw new IOException("Installation aborted.");
        }
        
        // retrieve files
        retrieveFiles();
        
        // install files
        installFiles();
        
        // Execute any post-install operations (such as bundled JRE chmods)
        for(Runnable r : postInstallQueue) {
            // Post-install operations run only after installFiles, so the files they touch exist.
            // Each failure is caught and only traced, so one failing operation neither stops the
            // others nor aborts the install. The queue is then cleared so a later install call
            // does not repeat them.
            try {
                r.run();
            } catch(Throwable t) {
                if(Updater.isTrace()) {
                    System.err.println("Error: Failed to execute post-install operation: "+t);
                    t.printStackTrace();
                }
            }
        }
        postInstallQueue.clear();
        
        // execute any custom actions that are set to run last
        runCustomActions(false);

        // generate launchers
        boolean hasLaunchers = generateLaunchers();

        // generate menu entries
        if ( hasLaunchers) {
            // Menu entries and the uninstaller are produced only when at least one launcher was
            // generated, so with no launchers no uninstaller is written at all. The uninstaller is
            // written for applications only: as an executable on Windows and as a jar elsewhere.
            // Each writer receives hasMenuEntries to decide whether to add its own menu entry.
            boolean hasMenuEntries = generateMenuEntries(parent);
            if (isApplication) {
                // write uninstaller
                if (GeneratorBase.isWindows()) {
                    writeUninstallExe(currentApplication.getName(),
                                      hasMenuEntries);
                } else {
                    writeUninstallJar(currentApplication.getName(),
                                      hasMenuEntries);
                }
            }
        }
        // The location file is written while the log is still open. The registry tool is removed
        // last, after every step that might use it.
        writeLocationFile();
        closeUninstallLog();
        
        // delete win32 registry utility
        delWin32Registry();
    }
    
    /**
     * Runs only when the application names a location file. The name is expanded with
     * substituteVariables, for example <UserHome>/app.loc, and the file is filled with three
     * key=value lines: APP, VER and DIR. Creation or write failures leave no file and raise
     * nothing.
     */
    private void writeLocationFile(){
        if (currentApplication.getLocationFile()==null ||
          currentApplication.getLocationFile().trim().isEmpty())
            return;
        String locFileName = this.substituteVariables(currentApplication.getLocationFile());
        try {
            File locFile = new File(locFileName);
            if (!locFile.exists())
                locFile.createNewFile();
            if (!locFile.exists() || !locFile.canWrite())
                return;
            // PrintWriter truncates an existing file, so only the latest install's values remain.
            PrintWriter pw = new PrintWriter(locFile);
            pw.println("APP="+currentApplication.getName());
            pw.println("VER="+currentApplication.getVersion());
            pw.println("DIR="+targetDirectory.getAbsolutePath());
            pw.close();
        }catch(IOException e){}
    }

    /**
     * Determines if the given Java Virtual Machine is 64 bit.
     *
     * @return True if the Java Virtual Machine installed is 64 bit
     */
    private boolean is64BitJRE() {
        
        // prepareInstallation picks a bundled VM to match the host word size, so for a bundled VM
        // the host's word size answers directly. Otherwise the configured executable is probed,
        // and without an existing executable the result is false.
        if(Updater.instance.isJavaExecBundled()) {
            return PlatformUtils.getWordSize(PlatformUtils.getOS()) == 64;
        } else {
            final File jvm = Updater.instance.getJavaExecutable();
            if(jvm != null && jvm.exists()) {
                return Is64BitCheck.is64BitVM(jvm);
            }
        }
        
        return false;
    }
    
    /**
     * Checks to ensure that current user has write permissions
     * to files in the feature queue.
     * @param parent Parent frame for any dialogs shown during check
     * @return True if the installation can proceed, otherwise
     * false.
     */
    public boolean checkWriteAccess(Frame parent) {
        // Shows the locked-file dialog repeatedly until nothing is locked or the user aborts,
        // rechecking after each dialog that was not aborted. Returns true only when the last check
        // found no locked files, and false on abort or when the check throws.
        ArrayList lockedFiles;
        try {
            boolean aborted = false;
            lockedFiles = getLockedFileList();
            while (lockedFiles != null && !aborted) {
                LockedFileDlg dialog = new LockedFileDlg(parent, lockedFiles);
                dialog.setVisible(true);
                aborted = dialog.isAborted();
                if (!aborted)
                    lockedFiles = getLockedFileList();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        return lockedFiles == null;
    }
    
    /**
     * Executes all custom actions (if any) that are associated
     * with the features selected for installation.
     * @param first If true, will run all custom actions that
     * are set to run first, otherwise will run all custom actions
     * that are set to run last.
     */
    public void runCustomActions( final boolean first) {
        // Runs every queued action of one phase, in queue order, as a separate java -jar process.
        // It uses the JVM running this installer (java.home), not the Updater's chosen executable.
        // tempDirectory and servletSource must already be set, as install arranges.
        final LinkedList actionQueue;
        if(first) {
            actionQueue = customActionRunFirstQueue;
        } else {
            actionQueue = customActionQueue;
        }
        
        if(actionQueue.isEmpty()) {
            return;
        }
        
        final File javaExec;
        {
            // Find a java executable to launch our custom actions.
            final File jvmHome = new File(System.getProperty("java.home"));
            final File jvmBin = new File(jvmHome, "bin");
            
            if (PlatformUtils.isWindows()) {
                javaExec = new File(jvmBin, "javaw.exe");
            } else {
                javaExec = new File(jvmBin, "java");
            }
            if(TRACE) System.err.println("Custom actions will use: "+javaExec);
        }
        
        // Without a usable JVM the whole phase is skipped and only traced, including required
        // actions.
        if(!javaExec.exists()) {
            if(TRACE) System.err.println("Error: There is no JVM available. Custom actions will not be executed.");
            return;
        }
        if(!javaExec.canExecute()) {
            if(TRACE) System.err.println("Error: The current user does not have execute permissions for Java. Custom actions will not be executed.");
            return;
        }
        
        final InstallStepView step = InstallStepView.create("Performing Custom Actions");
        Updater.instance.addStepView(step, true);
        step.progressReady(100);

        // Each action's jar is downloaded to apt_inst_ca_<n>.jar in the temp directory, with n
        // counting from 1. It is then run with the target directory as its only argument and
        // deleted afterwards.
        for (int i = 0; i < actionQueue.size(); i++) {
            final CustomAction current = (CustomAction)actionQueue.get(i);

            final File customActionJar = new File(tempDirectory, "apt_inst_ca_"+(i+1)+".jar");

            if(TRACE) System.err.println("Retrieving custom action '"+current.getName()+"'...");
            try {
                // Retrieve custom action from the server
                servletSource.retrieveFile( current.getJarFile(), customActionJar, step, true);
            } catch(IOException e) {
                customActionJar.delete();
                
                if(TRACE) {
                    System.err.println("Failed to retrieve custom action '"+current.getName()+"': "+e);
                    e.printStackTrace();
                }
                
                // A required action that cannot be retrieved ends the installer: the error is
                // shown on the Swing thread, the log is closed, the registry tool is removed and
                // the JVM exits with status 0. A non-required one continues to the launch step
                // below.
                if(current.required) {
                    Updater.swingInvokeAndWait(new Runnable() {
                        public void run() {
                            JOptionPane.showMessageDialog(
                                null,
                                "Failed to retrieve " + current.getName() + " from installation source."+System.getProperty("line.separator")+"Installation terminated.",
                                "Installation Error",
                                JOptionPane.ERROR_MESSAGE
                            );
                        }
                    });
                    
                    closeUninstallLog();
                    delWin32Registry();
                    System.exit(0);
                }
            }
            
            if(TRACE) System.err.println("Launching custom action '"+current.getName()+"'...");
            try {
                final String[] cmd = new String[]{
                    javaExec.toString(),
                    "-jar",
                    customActionJar.toString(),
                    getTargetDirectory().toString()
                };
                // stderr is merged into stdout and the stream is read to its end, so the child
                // cannot block on a full pipe. The output is discarded and the exit code is not
                // checked, so only an exception counts as failure.
                final Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                final InputStream procOut = process.getInputStream();
                final byte[] drain = new byte[BUFFER_SIZE];
                while (procOut.read(drain) >= 0) {
                }
                procOut.close();
                process.waitFor();
            } catch(Throwable t) {
                if(Updater.TRACE) {
                    System.err.println("Failed to launch custom action '"+current.getName()+"': "+t);
                    t.printStackTrace();
                }
                
                // Launch failures get the same handling as retrieval failures: a required action
                // ends the installer, and an optional one is only traced.
                if(current.required) {
                    Updater.swingInvokeAndWait(new Runnable() {
                        public void run() {
                            JOptionPane.showMessageDialog(
                                null,
                                "Failed to launch " + current.getName() + "."+System.getProperty("line.separator")+"Installation terminated.",
                                "Installation Error",
                                JOptionPane.ERROR_MESSAGE
                            );
                        }
                    });
                    
                    closeUninstallLog();
                    delWin32Registry();
                    System.exit(0);
                }
            } finally {
                // Delete the JAR file whether we executed it successfully or not.
                if(!customActionJar.delete()) {
                    if(Updater.TRACE) System.err.println("Failed to delete custom action JAR '"+customActionJar+"' for action: "+current.getName());
                }
            }
            // The division comes first, in integers. With 3 actions, 100/3 is 33, so the updates
            // are 33, 66 and 99 before progressDone; with more than 100 actions every update is 0.
            step.progressUpdate(100 / actionQueue.size() * (i+1));
        }
        step.progressDone();
    }

    
    /**
     * Performs an action before or after the install action, depending upon the parameter
     * received.
     *
     * @param preInstall true for the pre-install action, false for the post-install action
     * @return the return value from the executed install action
     */
     public int performInstallAction(boolean preInstall) throws IOException {
         // Runs the optional pre- or post-install class of the application or feature set and
         // returns Executor's result, or 0 when nothing runs. The config file is written first in
         // every case and deleted again when no action runs.
         FileDescription installAction = null;
         FileNode fn = null;
         String task = null;
         
         File configFile = writeInstallActionConfig(); // Write an install action configuration file
         int returnValue = 0; // Initialize return value to future return value if installAction is not found

         if ( preInstall ) {
            if (isApplication) {
                installAction = this.currentApplication.getPreInstallClassFile();
            } else {
                installAction = this.currentFeatureSet.getPreInstallClassFile();
            }
            task = "Performing Pre-Install Action";
         } else {
            if (isApplication) {
                // Post-install
                installAction = this.currentApplication.getPostInstallClassFile();
            } else {
                installAction = this.currentFeatureSet.getPostInstallClassFile();
            }
            task = "Performing Post-Install Action";
         }
         
         // A missing description, or one still named New File, means no action is configured.
         if ( installAction != null  && !installAction.getName().equals("New File")) {
             // Without the config file the action is skipped with result 0, and nothing is
             // retrieved.
             if ( configFile == null) {
                 return returnValue; // The install action cannot run without a config file.
             }
             
             InstallStepView step = InstallStepView.create(task);
             Updater.instance.addStepView(step, true);

             // Path of the action file directly under the target directory, used to delete it
             // after the run.
             File installActionFile = new File (this.targetDirectory + System.getProperty("file.separator") + installAction.getName());
             step.progressReady();
             fn = new FileNode( installAction);

             if (TRACE) {
                System.err.println("Unpacking install action file "+installAction.getName());
             }
             // The class file is unpacked into the temp directory and then installed into the
             // target directory. Executor runs it there, given the target directory path and the
             // file name.
             fn.retrieve(tempDirectory, this.servletSource, step);
             fn.install(targetDirectory, step);
             Executor exec = new Executor();
             
             returnValue = exec.execute(this.targetDirectory.getAbsolutePath(), installAction.getName()); // Run installAction class using java runtime available on machine
             
             // The action file and the config are both deleted after the run; if either cannot be
             // deleted now, deletion is retried when the JVM exits.
             if(!installActionFile.delete()) {
                 installActionFile.deleteOnExit();
             }
             if(!configFile.delete()) {
               configFile.deleteOnExit();
             }
             step.progressDone();
             return returnValue;
         } else {
             if ( configFile != null) {
                 configFile.delete();
             }
             return returnValue;
         }
     }

    /**
     * Writes an install action configuration file to the home directory of the machine executing
     * the install action.  The install action can then read this file and use its symbol
     * table content to perform its operations.
     * @returns File configFile is sucessful, else returns null
     */
    
    private File  writeInstallActionConfig() {
        // Writes .iac in the user's home directory as a Java properties file for the install
        // action to read. INSTALLER_DIR is the parent of this class's code source location,
        // URL-decoded so that %20 in the path becomes a space. Returns null if the file cannot be
        // written.
        java.net.URL url = this.getClass().getProtectionDomain().getCodeSource()
                .getLocation();
        java.io.File location = new java.io.File(url.getPath());
        String installerDir = "";
        try {
            installerDir = java.net.URLDecoder.decode(location.getParentFile()
                                .getAbsolutePath(), "UTF-8");
        } catch (java.io.UnsupportedEncodingException uee) {
            // UTF-8 is a charset every Java platform must support, so this fallback is not
            // expected to be reached.
            installerDir = "ERROR";
        }
        String configFileName = ".iac";
        String userHome = System.getProperty("user.home");
        File configFile = new File( userHome + System.getProperty("file.separator") + configFileName);
        TargetDirectory[] targs = null;
        if (isApplication) {
            targs = this.currentApplication.getTargetDirectories();
        } else {
            targs = this.currentFeatureSet.getTargetDirectories();
        }
        Properties p = new Properties();
        // APP_NAME is read from currentApplication even for feature sets, so it must be set in
        // both modes. FEATURE_SET_NAME is added only for feature sets.
        p.setProperty("APP_NAME", this.currentApplication.getName());
        if (!isApplication) {
            p.setProperty("FEATURE_SET_NAME", this.currentFeatureSet.getName());
        }
        p.setProperty("INSTALL_DIR", this.targetDirectory.getAbsolutePath());
        p.setProperty("INSTALLER_DIR", installerDir);
        
       // Adds one property per target directory, keyed by its name, for example DataDir=/srv/data.
       // getVariable may open the directory dialog for a name not yet set. It yields <name> if
       // that dialog is cancelled and an empty string when no lookup finds the name.
       if (targs != null && targs.length > 0 ) {
           for (int i = 0; i < targs.length; i++) {
               p.setProperty( targs[i].getName(), this.getVariable(targs[i].getName()));
            }
        }
       String header = null;
       if (isApplication) {
           header = "Application "+this.currentApplication.getName()+ " Install Action Configuration";
       } else {
           header = "FeatureSet "+this.currentFeatureSet.getName()+ " Install Action Configuration";
       }
       
      // Properties.store escapes keys and values and writes the header as a comment line. The
      // stream is closed even if storing fails, and any I/O error becomes a null return.
      try {
           FileOutputStream configOut = new FileOutputStream( configFile);
           try {
               p.store( configOut, header);
           } finally {
               configOut.close();
           }
      } catch (FileNotFoundException fnfe) {
          return null;
      } catch (IOException ioe) {
          return null;
      }

      return configFile;
    }

    /*
     * Creates new directory for temporary files, used to unpack files
     * before installing them.
     * @return A File object pointing to the temporary directory.
     */
    private File createTempDirectory() throws IOException {
        // Turns a unique temp file name into a directory by deleting the file and creating a
        // directory of the same name. deleteOnExit removes it only if it is empty at exit, so
        // callers delete its contents themselves, as writeUninstallJar does.
        File d = null;
        try {
            d = File.createTempFile("apt", "jar");
            d.delete();
            d.mkdir();
            d.deleteOnExit();
        } catch (IOException ioe) {
            throw new IOException("Unable to create temporary directory.");
        }
        return d;
    }
    
    // extract the uninstaller executable to the target directory
    private boolean writeUninstallExe( String appName,
                                       boolean hasMenuEntries) {
        // Copies the bundled uninstaller executable from the class path to Uninstall_<app>.exe in
        // the target directory. When menu entries were made, it also adds a Start menu entry for
        // it in programGroup. Returns false at the first failure; install does not use the result.
        File executable = new File(targetDirectory,
                                   "Uninstall_" + appName + ".exe");
        URL url = InstallEngine.class.getResource("/com/lanlaza/install/client/APTUninstall.exe");
        FileOutputStream fos = null;
        try {
            fos   = new FileOutputStream( executable);
        } catch ( IOException ioe) {
            if (TRACE) {
                System.err.println("Failed to create uninstallation "+
                    "executable: "+executable);
                ioe.printStackTrace();
            }
            return false;
        }
        try {
            copyStream( url.openStream(), fos);
        } catch ( IOException ioe) {
            if (TRACE) {
                System.err.println("Failed to extract uninstallation "+
                    "executable: "+executable);
                ioe.printStackTrace();
            }
            return false;
        }
        if (hasMenuEntries) {
            MenuEntryGenerator generator = new MenuEntryGenerator( this);
            try {
                generator.buildStartMenuEntry("Uninstall " + appName,
                                              executable,
                                              executable,
                                              programGroup);
            } catch (IOException ioe) {
                if (TRACE) {
                    System.err.println("Failed to create uninstallation "+
                        "start menu entry: " + programGroup + "\\" +
                        "Uninstall " + appName);
                    ioe.printStackTrace();
                }
                return false;
            }
        }
        return true;
    }
    
    /**
     * Writes the UnInstaller jar file
     * @param appName The name of the current application
     * @param hasMenuEntries True if menu entries have been generated (Win)
     * @return true if un-installer jar file successfully written, false otherwise
     */
    private boolean writeUninstallJar(String appName, boolean hasMenuEntries) {
        // Assembles Uninstall_<app>.jar. The uninstaller class and four win32 helper classes are
        // copied from the class path into a fresh temp directory, and a one-line UnInstaller.dat
        // is added. Everything is then packed with a generated manifest. Any exception prints its
        // trace and returns false.
        try {
            String filename = "Uninstall_" + appName + ".jar";
            File jarFile = new File(targetDirectory, filename);
            // Any old jar is removed first so the new one takes its place.
            if(jarFile.exists()) jarFile.delete();
            // create the start menu entry
            if (hasMenuEntries){
                // The menu entry and its launcher are created before the jar exists; they refer to
                // the jar only by file name.
                generateUninstallMenuEntry(appName);
            }
            // create temporary directory
            File tempDir = createTempDirectory();
            // create Manifest
            File man = JarUtil.createManifestFile( tempDir, "1.0", "UnInstaller", "1.3.1_01 (Sun Microsystems Inc.)");
            // files and entry are parallel lists: the i-th file is stored in the jar under the
            // i-th entry name. Every add to one list must be matched by an add to the other at the
            // same position.
            java.util.List<File>   files = new java.util.ArrayList<File>();
            java.util.List<String> entry = new java.util.ArrayList<String>();
                                    
            // copy Uninstaller
            files.add( new File(tempDir, "UnInstaller.class"));
            entry.add( "UnInstaller.class");
            java.io.FileOutputStream fos 
                = new java.io.FileOutputStream( files.get( files.size()-1));                
            java.net.URL url 
                = InstallEngine.class.getResource( "/" + entry.get(entry.size()-1));
            copyStream( url.openStream(), fos);
            // setup the dirs for com/lanlaza/win32
            File win32Dir = new File(tempDir.getAbsolutePath() +
                                     File.separator +
                                     "com" +
                                     File.separator +
                                     "apt" +
                                     File.separator +
                                     "win32");
            // The helper classes are written to disk under this directory, while their place
            // inside the jar comes only from the entry names.
            win32Dir.mkdirs();
            // copy StartMenu.class
            files.add( new File( win32Dir, "StartMenu.class"));
            entry.add( "com/lanlaza/win32/StartMenu.class");
            fos = new java.io.FileOutputStream(files.get(files.size()-1));
            url = InstallEngine.class.getResource("/"+entry.get(entry.size()-1));
            copyStream(url.openStream(), fos);
            // copy WindowsRegistry.class
            files.add( new File( win32Dir, "WindowsRegistry.class"));
            entry.add( "com/lanlaza/win32/WindowsRegistry.class");
            fos = new java.io.FileOutputStream( files.get(files.size()-1));
            url = InstallEngine.class.getResource( "/"+entry.get(entry.size()-1));
            copyStream(url.openStream(), fos);
            // Copy WindowsException.class
            files.add( new File( win32Dir, "WindowsException.class"));
            entry.add( "com/lanlaza/win32/WindowsException.class");
            fos = new java.io.FileOutputStream( files.get(files.size()-1));
            url = InstallEngine.class.getResource( "/"+entry.get(entry.size()-1));
            copyStream(url.openStream(), fos);
            // Copy RegistryException.class
            files.add( new File( win32Dir, "RegistryException.class"));
            entry.add( "com/lanlaza/win32/RegistryException.class");
            fos = new java.io.FileOutputStream( files.get(files.size()-1));
            url = InstallEngine.class.getResource( "/"+entry.get(entry.size()-1));
            copyStream(url.openStream(), fos);
            // Create UnInstaller.dat
            files.add( new File( tempDir, "UnInstaller.dat"));
            entry.add( "UnInstaller.dat");
            // UnInstaller.dat holds a single line, APP: followed by the application name.
            java.io.PrintWriter pw 
                = new PrintWriter( new FileWriter(files.get( files.size()-1)));
            pw.println("APP: "+appName);
            pw.close();
            
            if (TRACE) {
                System.err.println("Temporary files for Uninstaller JAR written.");
            }
            
            JarUtil.createJar( jarFile,
                               files.toArray( new File[files.size()]),
                               entry.toArray( new String[entry.size()]),
                               man);
                               
            // clean up
            for (int i=0; i<files.size(); i++) {
                // Cleanup deletes the files first, then the manifest, then the directories from
                // the deepest up, because File.delete removes only empty directories. Failures
                // here do not change the result.
                files.get(i).delete();
            }
            if ( !man.delete() && TRACE) {
                System.err.println("Error: Failed to delete Uninstaller manifest file: "+man);
            }
            try {
                File aptDir = win32Dir.getParentFile();
                File comDir = aptDir.getParentFile();
                win32Dir.delete();
                aptDir.delete();
                comDir.delete();
                tempDir.delete();
            } catch (Exception e) {
                
            }
         } catch ( Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;

    }

    /*
     * Iterates the entire feature list, looks for enabled notifications.  If it finds
     * any it produces a dialog with the content of the notification and if the
     * notification required agreement waits for the user's response.  Returns true
     * if there is not required acceptance or if the user clicks "Accept".  Returns
     * false if the user clicks cancel.
     */
    public boolean processNotifications(Frame parent, boolean preInstall)
                throws IOException {
        // Collects, in feature order, the notifications of selected features whose pre-install
        // flag matches preInstall, then shows them in turn. With no matching notifications it
        // returns true.
        Vector<Notification> processableNotes = new Vector<Notification>();
        FeatureDefinition feature = null;
        Notification[] notes = null;
        FeatureDefinition[] features = null;
        if (isApplication) {
            features = currentApplication.getFeatures();
        } else {
            features = currentFeatureSet.getFeatures();
        }
        for (int i = 0; i < features.length; i++) {
            if (features[i].getSelected()) {
                notes = features[i].getNotifications();
                for (int j = 0; j < notes.length; j++) {
                    if (notes[j].getPreInstall() == preInstall) {
                        processableNotes.add(notes[j]);
                    }
                }
            }
        }
        return processNotifications( parent, processableNotes);
    }
                
    /**
     * Shows a single notification owned by the install frame; in this class it is used for the
     * bundled JRE license.
     */
    private boolean processNotification(Notification note) throws IOException{
        JFrame parent = Updater.instance.getInstallFrame();
        ArrayList<Notification> list = new ArrayList<Notification>();
        list.add(note);
        return processNotifications(parent, list);
    }

    private boolean processNotifications(final Frame parent, List<Notification> notes) throws IOException {
        // Shows each notification in list order and returns false at the first one not agreed to,
        // so later notices are not shown after a rejection.
        for(final Notification note : notes) {
            // Show a notification dialog, and return false if the notice was rejected.
            
            final boolean[] agreed = new boolean[1];
            
            // Retrieve the text
            final String text = servletSource.retrieveTextFile(note.getFileDesc());
            // The text is fetched before the dialog is built, so a retrieval error propagates as
            // an IOException. A file name ending in html or htm, in any letter case (for example
            // LICENSE.HTM), is shown as HTML, and anything else as plain text.
            final String fileName = note.getFileDesc().getName().trim();
            final String mimeType;
            if (fileName.toLowerCase().endsWith("html") || fileName.toLowerCase().endsWith("htm")) {
                mimeType = "text/html";
            } else {
                mimeType = "text/plain";
            }
            
            // The dialog is built and shown on the Swing event thread while this thread waits. The
            // one-element array carries the answer out of the anonymous class.
            Updater.swingInvokeAndWait(new Runnable() {
                public void run() {
                    // Show the dialog
                    final NotificationDialog dialog = new NotificationDialog(parent, note.requiresAccept, text, mimeType);
                    dialog.setTitle(note.title);
                    dialog.setVisible(true);
                    agreed[0] = dialog.isAgreed();
                    dialog.dispose();
                }
            });

            if(!agreed[0]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes all temp files used in jar unpacking.
     */
    public void cleanup() {
        // Lets each FileNode in installQueue delete its own temporary data; only queued nodes are
        // visited.
        FileNode f = null;
        Iterator it = installQueue.iterator();
        while (it.hasNext()) {
            f = (FileNode)it.next();
            f.cleanup();
        }
    }
    
    /**
     * Iterates through install queue and retrieves the file data.
     * This is done in a separate loop to avoid having to begin
     * the installation before analyzing all files.
     */
    private void retrieveFiles() throws ConnectException, IOException {
        // Retrieves every queued file into the temp directory in one pass, before installFiles
        // copies any of them. The source is told once, up front, that a download is starting.
        InstallStepView step = InstallStepView.create("Unpacking Files");
        Updater.instance.addStepView(step, true);
        step.progressReady();
        
        // Report to server that a download is beginning.
        servletSource.logDownload();
        
        // iterate through the install queue and retrieve files
        FileNode f = null;
        Iterator it = installQueue.iterator();
        int i = 0;
        if (TRACE) {
            System.err.println("Unpacking "+installQueue.size()+" files");
        }
        while (it.hasNext()) {
            f = (FileNode)it.next();
            // The bar is reset for each file to that file's compressed size, so it tracks only the
            // current file.
            step.progressReady(f.getCompressedSize());
            step.progressUpdate(0);
            // Nodes with file ID 0 are skipped, both here and in installFiles.
            if (f.getFileID() == 0L)
                continue;
            if (TRACE) {
                System.err.println("Unpacking file "+f.getName());
            }
            f.retrieve(tempDirectory, servletSource, step);
            if (TRACE) {
                System.err.println("  ... Unpacked");
            }
        }
        // Requests a garbage collection after the downloads; the JVM is free to ignore the
        // request.
        System.gc( );
        step.progressDone();
    }
    
    /**
     * Iterates through FileNode list and installs
     * each file.
     */
    private void installFiles() throws IOException {
        
        // Installs the queued files into the target directory in queue order. An IOException from
        // any file stops the loop and propagates to install.
        InstallStepView step = InstallStepView.create("Installing Files");
        Updater.instance.addStepView(step, true);
        
        FileNode f = null;
        for (int i = 0; i < installQueue.size(); i++) {
            f = (FileNode)installQueue.get(i);
            if (f.getFileID() == 0L)
                continue;
            if (TRACE) {
                System.err.println("Installing file "+f.getName());
            }
            f.install(targetDirectory, step);
            if (TRACE) {
                System.err.println("  ... Installed");
            }
        }
        step.progressDone();
    }

    /**
     * Generates launchers for all selected features.
     */
    private boolean generateLaunchers() throws IOException {
        // The JVM word size is checked only on Windows; elsewhere is64Bit stays false.
        boolean is64Bit = false;
        if (GeneratorBase.isWindows()) {
            is64Bit = is64BitJRE();
        }
        LauncherGenerator generator = new LauncherGenerator(this, is64Bit);
        FeatureDefinition[] features = null;
        if (isApplication) {
            features = currentApplication.getFeatures();
        } else {
            features = currentFeatureSet.getFeatures();
        }
        if(features == null) return false;
        
        // Launchers of selected features are counted first, so the progress bar gets its range and
        // the zero case can return early.
        int numLaunch = 0;
        for (int i = 0; i < features.length; i++) {
            if (features[i] != null && features[i].getSelected()) {
                Launcher[] launchers = features[i].getLaunchers();
                if (launchers != null) {
                    for (int j = 0; j < launchers.length; j++) {
                        numLaunch++;
                    }
                }
            }
        }
        if (GeneratorBase.isWindows()) {
            // compare msvcr dll files between the JVM's bin and InstallFolder/bin
            // copy them over for launches
            File old = Updater.instance.getJavaExecutable();
            // On Windows, msvcr71.dll and msvcr100.dll found next to the chosen Java executable
            // are copied into the bin folder under <InstallDirectory>. msvcr71.dll is copied only
            // when absent there; msvcr100.dll is copied when absent or when the two files differ
            // in length.
            String neww = (String) symbolTable.get("InstallDirectory");
            if (old != null && neww != null) {
                File msvcr71dll = new File(old.getParentFile(), "msvcr71.dll");
                File newMsvcr = new File(neww, "bin/msvcr71.dll");
                if (msvcr71dll.exists() && !newMsvcr.exists() &&
                    newMsvcr.createNewFile())
                    InstallEngine.copyFile(msvcr71dll, newMsvcr);
                File msvcr100dll = new File(old.getParentFile(), "msvcr100.dll");
                File newMsvcr100 = new File(neww, "bin/msvcr100.dll");
                // The exists() alternative lets an existing msvcr100.dll of a different length be
                // overwritten, since createNewFile returns false for a file that is already
                // present.
                if (msvcr100dll.exists() && (!newMsvcr100.exists() || msvcr100dll.length() != newMsvcr100.length()) &&
                    (newMsvcr100.exists() || newMsvcr100.createNewFile()))
                    InstallEngine.copyFile(msvcr100dll, newMsvcr100);
            } else {
                if (TRACE) {
                    System.out.println("dll file reference was null");
                }
            }
        }
        // replace launcher.config if it exists with one containing only set of launchers in this dir
        generator.replaceGlobalConfigEntry();
        // replaceGlobalConfigEntry has already run above, so it takes effect even when there are
        // no launchers to generate.
        if (numLaunch == 0) {
            return false;
        }
        InstallStepView step = InstallStepView.create("Generating Launchers.");
        Updater.instance.addStepView(step, true);
        // The range is set to numLaunch, but the counter keeps running through both loops below;
        // for example, 3 launchers produce updates 1 through 6.
        step.progressReady(numLaunch);
        
        // generate the launchers first, then write their configs
        numLaunch = 0;
        for (int i = 0; i < features.length; i++) {
            if (features[i] != null && features[i].getSelected()) {
                Launcher[] launchers = features[i].getLaunchers();
                if (launchers != null) {
                    for (int j = 0; j < launchers.length; j++) {
                        generator.generate(launchers[j]);
                        numLaunch++;
                        step.progressUpdate(numLaunch, 200);
                    }
                }
            }
        }
        // now write the launcher config
        for (int i = 0; i < features.length; i++) {
            // Configs are written only after every launcher has been generated. The launcher
            // settings jar is copied once per feature, alongside its first launcher.
            if (features[i] != null && features[i].getSelected()) {
                Launcher[] launchers = features[i].getLaunchers();
                for (int j = 0; j < launchers.length; j++) {
                    generator.writeconfig(launchers[j]);
                    numLaunch++;
                    step.progressUpdate(numLaunch, 200);
                    if( j == 0) {
                        generator.copyLauncherSettingsJar(launchers[j]);
                    }
                }
            }
        }
        step.progressDone();
        return true;
    }
    
    /**
     * Generates start menu entries for the launchers of all selected features.
     */
    private boolean generateMenuEntries( Frame parent) throws IOException {
        
        // Creates Start menu entries for selected launchers that ask for one. Returns false when
        // none do or when the user declines in the options dialog. A false result keeps
        // writeUninstallExe and writeUninstallJar from adding an uninstall entry.
        if (TRACE) {
            System.err.println("Generating menu entries...");
        }
        MenuEntryGenerator generator = null;
        // A SecurityException or UnsatisfiedLinkError while creating the generator is rethrown as
        // an IOException whose message names JNIWindowsFunctions.dll.
        try {
            generator = new MenuEntryGenerator(this);
        } catch ( SecurityException   securityEx) {
            if (TRACE)
                securityEx.printStackTrace();
            throw new IOException("There has been an security violation while trying to open JNIWindowsFunctions.dll.");
        } catch ( UnsatisfiedLinkError   linkEx) {
            if (TRACE)
                linkEx.printStackTrace();
            throw new IOException("The application has been unable to find JNIWindowsFunctions.dll.");
        }
        FeatureDefinition[] features = null;
        if (isApplication) {
            features = currentApplication.getFeatures();
        } else {
            features = currentFeatureSet.getFeatures();
        }
        if(features == null) return false;
        
        int numME = 0;
        for (int i = 0; i < features.length; i++) {
            if (features[i].getSelected()) {
                Launcher[] launchers = features[i].getLaunchers();
                for (int j = 0; j < launchers.length; j++) {
                    if (launchers[j].getGenerateMenuEntry()) {
                        // The group comes from the first menu-entry launcher unless programGroup
                        // is already set, for example by an earlier call on this engine.
                        if ( programGroup == null) {
                            programGroup =
                                launchers[j].getApplicationMenu();
                        }
                        numME++;
                    }
                }
            }
        }
        if (numME == 0) {
            return false;
        }
        if (TRACE) {
            System.err.println("Generating "+numME+" menu entries.");
        }
        // reduce program group to only the name of the group,
        // remove any path info
        if ( programGroup.indexOf("\\") != -1) {
            // For example, Programs\Tools/MyApp becomes Tools/MyApp after the backslash step and
            // MyApp after the slash step.
            programGroup = programGroup.substring(
              programGroup.lastIndexOf("\\")+1);
        }
        if( programGroup.indexOf("/") != -1) {
            programGroup = programGroup.substring( 
              programGroup.lastIndexOf("/")+1);
        }
        if (isApplication) {
            // For applications, the user is asked on the Swing thread whether to create menu items
            // and under which group; the answer replaces programGroup.
            final MenuOptionsDlg[] options = new MenuOptionsDlg[1];
            final String group = programGroup;
            Updater.swingInvokeAndWait(() -> {
                options[0] = new MenuOptionsDlg(parent, true, currentApplication.getName(), group);
                options[0].setVisible(true);
            });
            if (!options[0].isGenMenuItems()) {
                return false;
            }
            programGroup = options[0].getProgramGroup();
        }
        if (!isApplication) {
            // Place the feature set's menu entries under the application's program group.
            appProgramGroup = getAppProgramGroup();
            // With no PROGRAM_GROUP line in the application's log, the feature set's own group is
            // used unchanged. Otherwise MyApp and Plugins, for example, give MyApp\Plugins on
            // Windows.
            if(appProgramGroup != null) {
                programGroup = appProgramGroup + File.separatorChar + programGroup;
            }
        }
        InstallStepView step = InstallStepView.create("Generating Menu Entries.");
        Updater.instance.addStepView(step, true);
        step.progressReady(numME);
        numME = 0;
        for (int i = 0; i < features.length; i++) {
            if (features[i].getSelected()) {
                Launcher[] launchers = features[i].getLaunchers();
                for (int j = 0; j < launchers.length; j++) {
                    if (launchers[j].getGenerateMenuEntry()) {
                        if (TRACE) {
                            System.err.println("Generating menu entry for:"+launchers[j].getName());
                        }
                        generator.generate( launchers[j], programGroup);
                        numME++;
                        step.progressUpdate(numME, 200);
                    }
                }
            }
        }
        step.progressDone();
        return true;
    }
    
    /**
     * Returns the temporary directory, creating it on first use.
     * The directory is made from a temporary file that is deleted
     * and recreated as a directory.
     */
    public File getTempDirectory() throws IOException {
        // Created lazily on the first call, with prefix apt and suffix inst, by the same
        // delete-and-mkdir steps as createTempDirectory; later calls return the same directory.
        // Unlike setTempDirectory, this does not publish a TempDirectory symbol.
        try {
            if (tempDirectory == null) {
                tempDirectory = File.createTempFile("apt", "inst");
                tempDirectory.delete();
                tempDirectory.mkdir();
                tempDirectory.deleteOnExit();
            }
        } catch (IOException ioe) {
            throw new IOException("Unable to create temporary directory.");
        }
        return tempDirectory;
    }

    public void setTempDirectory(File temp) {
        // Replaces the temp directory and publishes it as <TempDirectory> for substitution.
        tempDirectory = temp;
        this.symbolTable.put("TempDirectory", temp.getPath());
    }
    
    /**
     * Retrieves the location where the application is being installed.
     * @return The directory where application will be installed.
     */
    public File getTargetDirectory() {
        return targetDirectory;
    }
    
    /**
     * Sets the location where the application is being installed.
     * @param target The directory where application will be installed.
     */
    public void setTargetDirectory( File target) {
        // Sets the static target shared by every engine and static helper, and publishes it as
        // <InstallDirectory>, which generateLaunchers also reads to find the bin folder.
        targetDirectory = target;
        this.symbolTable.put("InstallDirectory", target.getPath());
    }
    
    /* Creates a File object for a temporary file
     * this File will be deleted when the JVM exits.
     */
    private File createTemp() throws IOException {
        // Creates a uniquely named file inside tempDirectory that is removed at JVM exit. While
        // tempDirectory is null, File.createTempFile uses the system temp directory instead.
        File f = File.createTempFile("apt", "", tempDirectory);
        f.deleteOnExit();
        return f;
    }

    /**
     * Normally when invoked by the Updater, the preparation starts out with either a InstallConnection or a UninstallConnection.
     * That isn't possible for an application that is being bundled as an installer.  Here the InstallEngine for an application
     * can just be set up first to be ready to query the symbol table etc before attempting invoking the installer.
     * @param connection
     */
    public void setDataSource(InstallConnection connection)
                throws FileNotFoundException, IOException {
        // servletSource is replaced first, then the connection must be logged on or an IOException
        // is thrown. On success, this publishes <CurrentApplication> and, when a support URL
        // exists, <DataSource>; isApplication is left unchanged.
        servletSource = connection;
        
        if (!servletSource.isLoggedOn()) {
            throw new java.io.IOException("Unable to connect to update server. Aborting."+connection);
        }
        
        // get retrieved application
    currentApplication = servletSource.getApplication();
    this.symbolTable.put("CurrentApplication", currentApplication.getName());
        
        if (servletSource.getSupportURL() != null) {
            this.symbolTable.put("DataSource", servletSource.getSupportURL().toString());
        }
        
    }
    public void setFeatSetDataSource(InstallConnection connection)
                throws FileNotFoundException, IOException {
        // The same contract for a feature set, publishing <CurrentFeatureSet>. isApplication is
        // not changed here, so setIsApplication(false) is what selects the feature-set branches.
        // currentApplication is kept, and the log and config writers still read it.
        servletSource = connection;
        
        if (!servletSource.isLoggedOn()) {
            throw new java.io.IOException("Unable to connect to update server. Aborting."+connection);
        }
        
        // get retrieved feature set
        currentFeatureSet = servletSource.getFeatureSet();
        this.symbolTable.put("CurrentFeatureSet", currentFeatureSet.getName());
        
        if (servletSource.getSupportURL() != null) {
            this.symbolTable.put("DataSource", servletSource.getSupportURL().toString());
        }
        
    }


    /**
     * Normally this is not used, but when an application is bundled as an installer the application is already present
     * in memory.
     */
    public void setApplication(Application application) {
        this.currentApplication = application;
    }
    /**
     * Normally this is not used, but when a feature set is bundled as an installer the feature set is already present
     * in memory.
     */
    public void setFeatureSet(FeatureSet featureSet) {
        this.currentFeatureSet = featureSet;
    }
    
    /**
     * If not intialized with a data source, then this can be used to set the installer
     * type.
     */
    public void setIsApplication(boolean isApp) {
        // Selects between the application and feature-set branches used for logs, notifications,
        // feature lists, install actions, menu groups and the uninstaller.
        this.isApplication = isApp;
    }
    
    Application getApplication() {
        return this.currentApplication;
    }
    
    FeatureSet getFeatureSet() {
        return this.currentFeatureSet;
    }
    
    public FeatureDefinition[] getFeatureList() {
        // Returns a new array holding the queued features; changing the array does not change the
        // queue.
        return (FeatureDefinition[]) this.featureQueue.toArray( new FeatureDefinition[this.featureQueue.size()]);
    }

    public void setFeatureList( FeatureDefinition[] features) {
        // Keeps only the queued features that appear in the given array, compared with equals;
        // features not already queued are not added. For example, a queue of A, B, C with the
        // array B, D leaves only B.
        this.featureQueue.retainAll( Arrays.asList( features));
    }
    
    public String getVariable( String name) {
        // Looks a name up in three places: the symbol table, then the same name with a leading
        // hyphen, then the application's target directories, which may prompt the user. Never
        // returns null; a name none of these resolve yields an empty string.
        Object o = this.symbolTable.get( name);
        if (TRACE) {
            System.err.println("getVariable:"+name+"="+o);
        }
        if (o == null) {
            o = this.symbolTable.get("-"+name);
            if(o == null) {
                // loadTargetDirectory stores the answer in the symbol table, so later lookups of
                // the same name are found above and do not prompt again.
                o = loadTargetDirectory(name);
            }

        }
        if ( o == null) {
            return "";
        }
        if ( o.toString() == null) {
            return "";
        }
        return o.toString();
    }
    
    private String loadTargetDirectory(String name) {
        // Prompts for the application's target directory with the given name and stores the chosen
        // path, returning null if no target directory has that name. It reads the application's
        // target directories even in a feature-set run.
        TargetDirectory[] targs = this.currentApplication.getTargetDirectories();
        if ( targs != null) {
            for ( int i = 0; i < targs.length; i++) {
                final TargetDirectory targ = (TargetDirectory)targs[i];
                if (!name.equals(targ.getName()))
                    continue;
                
                final JFrame parent = Updater.instance.getInstallFrame();
                
                boolean done = false;
                // Reopens the dialog until a choice passes every check; the loop is left only
                // through one of the returns below.
                while(!done) {
                    // show a dialog that provides default directory
                    // and allows user to specify another.  If user
                    // presses cancel this is ok, so set value to <name>
                    final boolean[] cancelled = new boolean[1];
                    final File[] targetFile = new File[1];
                    
                    // The dialog proposes Updater's default installation directory for the
                    // application and runs on the Swing thread; the arrays carry its result back.
                    Updater.swingInvokeAndWait(new Runnable() {
                        public void run() {
                            InstallDirDlg dialog =
                                new InstallDirDlg(parent,
                                                  true,
                                                  InstallEngine.this.getApplication().getName(),
                                                  Updater.getDefaultInstallationDirectory(InstallEngine.this.getApplication().getName()));
                            dialog.setTextLabel(targ.getMessageText());
                            dialog.setVisible(true);
                            
                            cancelled[0] = dialog.isCancelled();
                            targetFile[0] = dialog.getInstallDir();
                            dialog.dispose(); // dispose this dialog in any case it was cancelled or not
                        }
                    });
                    
                    // Cancelling is not an error here: the placeholder <name> is stored and
                    // returned. substituteVariables leaves such placeholders in the text instead
                    // of expanding them again.
                    if(cancelled[0]) {
                        this.setVariable( name, "<"+name+">");
                        return "<"+name+">";
                    }
                    
                    if (TRACE) {
                        System.err.println("loadTargetDirectory selection:"+targetFile[0]);
                    }
                    
                    // Each rejected choice shows an error and reopens the dialog. A choice is
                    // rejected for no selection, a required directory that does not exist, missing
                    // write or read permission, or failed verify files.
                    if (targetFile[0] == null) {
                        JOptionPane.showMessageDialog(parent,
                                                      "Error selecting "+targ.getTitleText(),
                                                      "Error",
                                                      JOptionPane.ERROR_MESSAGE);
                        continue;
                    }
                    if ( targ.getExists() && !targetFile[0].exists()) {
                        JOptionPane.showMessageDialog(parent,
                                                      "Error selecting "+targ.getTitleText()+
                                                      "\n"+targetFile[0].getAbsolutePath()+" does not exist.",
                                                      "Error",
                                                      JOptionPane.ERROR_MESSAGE);
                        continue;
                    }
                    if ( targ.getWriteAccess() && !targetFile[0].canWrite()) {
                        JOptionPane.showMessageDialog(parent,
                                                      "Error selecting "+targ.getTitleText()+
                                                      "\n"+"No write permissions for "+
                                                      targetFile[0].getAbsolutePath(),
                                                      "Error",
                                                      JOptionPane.ERROR_MESSAGE);
                        continue;
                    }
                    if ( targ.getReadAccess() && !targetFile[0].canRead()) {
                        JOptionPane.showMessageDialog(parent,
                                                      "Error selecting "+targ.getTitleText()+
                                                      "\n"+"No read permissions for "+
                                                      targetFile[0].getAbsolutePath(),
                                                      "Error",
                                                      JOptionPane.ERROR_MESSAGE);
                        continue;
                    }
                    if ( !checkDirectory( targetFile[0], targ)) {
                        JOptionPane.showMessageDialog(parent,
                                                      "Error selecting "+targ.getTitleText()+
                                                      "\n"+"Installation not found in "+
                                                      targetFile[0].getAbsolutePath(),
                                                      "Error",
                                                      JOptionPane.ERROR_MESSAGE);
                        continue;
                    }
                    // The accepted path is stored in the symbol table and logged as
                    // TARGETDIR:name:path in the uninstall log.
                    this.setVariable( name, targetFile[0].getAbsolutePath());
                    if (TRACE) {
                        System.err.println("setVariable "+name+":"+targetFile[0].getAbsolutePath());
                    }
                    this.logAction("TARGETDIR:"+name+":"+targetFile[0].getAbsolutePath());
                    return targetFile[0].getAbsolutePath();
                }
            }
        }
        return null;
    }
    
    /**
     * Interrogates the user to get target directories for all of the target directory node values.
     * @return false if the user cancelled, otherwise true
     */
    public boolean loadAllTargetDirectories() {
        // Prompts in turn for every target directory of the application or feature set. Each
        // dialog starts from that directory's default path and uses its title text as the dialog
        // title when one is given. Cancelling any dialog returns false at once, and directories
        // already chosen stay in the symbol table.
        TargetDirectory[] targs;
        if (isApplication) {
            targs = this.currentApplication.getTargetDirectories();
        } else {
            targs = this.currentFeatureSet.getTargetDirectories();
        }
        if ( targs != null) {
            for ( int i = 0; i < targs.length; i++) {
                final TargetDirectory targ = (TargetDirectory)targs[i];
                
                final JFrame parent = Updater.instance.getInstallFrame();
                final File defaultPath = new File(targ.getDefaultPath());
                
                boolean done = false;
                while(!done) {
                    // show a dialog that provides default directory
                    // and allows user to specify another.  If user
                    // presses cancel, loading is aborted.
                    
                    final boolean[] cancelled = new boolean[1];
                    final File[] targetFile = new File[1];
                    
                    Updater.swingInvokeAndWait(new Runnable() {
                        public void run() {
                            InstallDirDlg dialog =
                                new InstallDirDlg(parent,
                                                  true,
                                                  InstallEngine.this.getApplication().getName(),
                                                  defaultPath);
                            dialog.setTextLabel(targ.getMessageText());
                            
                            String title = targ.getTitleText();
                            if(title != null && title.length() > 0) {
                                dialog.setTitle(title);
                            }
                            
                            dialog.setVisible(true);
                            
                            cancelled[0] = dialog.isCancelled();
                            targetFile[0] = dialog.getInstallDir();
                            dialog.dispose(); // dispose this dialog in any case it was cancelled or not
                        }
                    });
                    
                    // Unlike loadTargetDirectory, a cancel here aborts the whole load instead of
                    // storing a placeholder.
                    if(cancelled[0]) {
                        return false;
                    }
                    
                    if (TRACE) {
                        System.err.println("loadTargetDirectory selection:"+targetFile[0]);
                    }
                    
                    if (targetFile[0] == null) {
                        JOptionPane.showMessageDialog(parent,
                                                      "Error selecting "+targ.getTitleText(),
                                                      "Error",
                                                      JOptionPane.ERROR_MESSAGE);
                        continue;
                    }
                    if ( targ.getExists() && !targetFile[0].exists()) {
                        JOptionPane.showMessageDialog(parent,
                                                      "Error selecting "+targ.getTitleText()+
                                                      "\n"+targetFile[0].getAbsolutePath()+" does not exist.",
                                                      "Error",
                                                      JOptionPane.ERROR_MESSAGE);
                        continue;
                    }
                    if ( targ.getWriteAccess() && !targetFile[0].canWrite()) {
                        JOptionPane.showMessageDialog(parent,
                                                      "Error selecting "+targ.getTitleText()+
                                                      "\n"+"No write permissions for "+
                                                      targetFile[0].getAbsolutePath(),
                                                      "Error",
                                                      JOptionPane.ERROR_MESSAGE);
                        continue;
                    }
                    if ( targ.getReadAccess() && !targetFile[0].canRead()) {
                        JOptionPane.showMessageDialog(parent,
                                                      "Error selecting "+targ.getTitleText()+
                                                      "\n"+"No read permissions for "+
                                                      targetFile[0].getAbsolutePath(),
                                                      "Error",
                                                      JOptionPane.ERROR_MESSAGE);
                        continue;
                    }
                    if ( !checkDirectory( targetFile[0], targ)) {
                        JOptionPane.showMessageDialog(parent,
                                                      "Error selecting "+targ.getTitleText()+
                                                      "\n"+"Installation not found in "+
                                                      targetFile[0].getAbsolutePath(),
                                                      "Error",
                                                      JOptionPane.ERROR_MESSAGE);
                        continue;
                    }
                    // Uses the same checks and storage as loadTargetDirectory, then break moves on
                    // to the next target directory.
                    this.setVariable( targ.getName(), targetFile[0].getAbsolutePath());
                    if (TRACE) {
                        System.err.println("setVariable "+targ.getName()+":"+targetFile[0].getAbsolutePath());
                    }
                    this.logAction("TARGETDIR:"+targ.getName()+":"+targetFile[0].getAbsolutePath());
                    break;
                }
            }
        }
        return true;
    }
    /**
     * Checks a chosen directory against the target's colon-separated verify list. Each entry is a
     * path relative to the directory that must exist, or, with a leading hyphen, must not. For
     * example, lib/core.jar:-lock.tmp needs lib/core.jar present and lock.tmp absent. A null or
     * blank list accepts any directory.
     */
    public boolean checkDirectory( File targetFile, TargetDirectory targ) {
        String verifyFiles = targ.getVerifyFiles();
        if (verifyFiles == null || verifyFiles.trim().length()<=0)
            return true;
        boolean done = false;
        while (!done) {
            int nPos = verifyFiles.indexOf(":");
            String nextToken;
            // Splits off the text before the first colon. A colon at index 0 is not treated as a
            // separator, so the whole remainder then becomes one entry.
            if (nPos>0) {
                nextToken = verifyFiles.substring( 0, nPos);
                verifyFiles = verifyFiles.substring( nPos+1);
            } else {
                nextToken = verifyFiles.substring( 0);
                done = true;
            }
            
            // check for leading -, indicating that it must not exist
            boolean shouldExist = true;
            if (nextToken.startsWith("-")) {
                nextToken = nextToken.substring( 1, nextToken.length());
                shouldExist = false;
            }
            File checkFile = new File( targetFile, nextToken);
            if (TRACE && shouldExist)
                System.err.println("Checking for existence of:"+checkFile);
            if (TRACE && !shouldExist)
                System.err.println("Checking for non-existence of:"+checkFile);
            // Returns false at the first entry that fails and true only after every entry passes.
            if (shouldExist && !checkFile.exists())
                return false;
            else if (!shouldExist && checkFile.exists())
                return false;
        }
        return true;
    }
    
    
    /**
     * Stores a symbol, overwriting any earlier value with the same name. The value must be
     * non-null, because Hashtable rejects null values.
     */
    public void setVariable( String name, String value) {
        this.symbolTable.put( name, value);
    }
    
    /**
     * Retrieves the symbol of the specified name and inserts its current value into
     * the given String.
     */
    public String substituteVariables( String text) {
        // Find next <word> portions
        int beginIndex = text.indexOf( "<");
        // Only the first < and the first > in the text are used. When > comes first, as in a>b<c>,
        // the text is returned unchanged even though it holds <c>.
        int endIndex = text.indexOf( ">");
        if ( beginIndex >= 0 && endIndex >= 0 && endIndex > beginIndex) {
            String prefix = text.substring( 0, beginIndex);
            String suffix = text.substring( endIndex + 1);
            String varName = text.substring( beginIndex + 1, endIndex);
            String varValue = this.getVariable( varName);
            // A value equal to its own placeholder, as stored by a cancelled directory prompt, is
            // kept literally and only the suffix is processed further. Rescanning the whole text
            // would find the same placeholder again.
            if ( varValue.equals( "<" + varName + ">")) {
                return prefix + varValue + substituteVariables( suffix);
            }
            // Otherwise the value is inserted and the whole result is scanned again, so values
            // that themselves contain <Other> are expanded too. For example, with
            // InstallDirectory=/opt/app, <InstallDirectory>/bin becomes /opt/app/bin.
            return substituteVariables( prefix + varValue + suffix);
        } else {
            return text;
        }
    }
    
    /**
     * Used internally to extract files from archive.
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        // Copies in chunks of at most BUFFER_SIZE bytes, then closes both streams, output first,
        // so callers must not reuse either stream afterwards.
        final byte[] resultbuffer = new byte[BUFFER_SIZE+1];
        int len;
        while ( (len = input.read(resultbuffer, 0, BUFFER_SIZE)) >= 0)
            output.write(resultbuffer, 0, len);
        output.close();
        input.close();
    }
    
    /*
     * Utility method for copying file contents.
     */
    private static boolean copyFile(File fromFile,
                                    File toFile) {
        // Copies fromFile over toFile, creating toFile if needed, and returns false only on an
        // IOException, which is traced. The finally block ignores close errors, including the
        // NullPointerException raised when a stream was never opened.
        FileOutputStream fout = null;
        FileInputStream fin   = null;
        try {
            // create new if it didn't exist before
            if (!toFile.exists()) {
                toFile.createNewFile();
            }
            fout = new FileOutputStream(toFile);
            fin  = new FileInputStream(fromFile);
            byte[] buffer = new byte[1024];
            int    len    = 0;
            while ( (len = fin.read( buffer)) >= 0) {
                fout.write( buffer, 0, len);
            }
        } catch (IOException ex) {
            if (Updater.TRACE) {
                System.err.println("Error replacing:" + toFile);
                ex.printStackTrace();
            }
            return false;
        } finally {
            try {
                fin.close();
            } catch( Exception ignored) {
            }
            try {
                fout.close();
            } catch( Exception ignored) {
            }
        }
        return true;
    }
    
    /*
     * Return current date in specified format
     */
    private static String getDate() {
        // Formats the current time with the shared formatter; the constructor must have run first,
        // since dateFormatter starts as null.
        return dateFormatter.format(new Date());
    }
    
    /**
     * Creates dir and any missing parents, logging each directory it actually creates as DIR:path,
     * parents before children. Returns false when dir already exists or creation fails, so true
     * means this call created it. For example, with /a present, mkdirs on /a/b/c logs DIR:/a/b
     * then DIR:/a/b/c.
     */
    public static boolean mkdirs(File dir) {
        if (dir.exists())
            return false;
        if (dir.mkdir()) {
            logAction("DIR:"+dir.getAbsolutePath());
            return true;
        }
        String parent = dir.getParent();
        if (parent == null)
            return false;
        // dir is retried only after the recursion has created its parent. If the parent already
        // existed, mkdirs on the parent returns false, and so does this call.
        if (mkdirs(new File(parent)) && dir.mkdir()) {
            logAction("DIR:"+dir.getAbsolutePath());
            return true;
        }
        return false;
    }
    
    /**
     * Builds a launcher that runs the UnInstaller class from Uninstall_<app>.jar with the target
     * directory's URI as its argument. It writes the launcher and its config and adds a menu entry
     * in programGroup, falling back to the application name when no group was chosen. Every
     * failure is only traced.
     */
    private void generateUninstallMenuEntry( String appName) {
        
        // in case there were no features selected, use app name
        if( programGroup == null && currentApplication != null) {
            programGroup = currentApplication.getName();
        }
        Launcher launcher = new Launcher();
        launcher.setMainClass( "UnInstaller");

        String filename = "Uninstall_"+appName+".jar";
        File jarFile = new File(targetDirectory, filename);
        launcher.setClasspath( filename);
        // toASCIIString keeps characters such as spaces escaped, for example %20 in a directory
        // name.
        launcher.setAppArgs( targetDirectory.toURI().toASCIIString());
        launcher.setName("Uninstall "+appName);
        launcher.setGenerateMenuEntry( true);
        boolean is64Bit = false;
        if (GeneratorBase.isWindows()) {
            is64Bit = is64BitJRE();
        }
        LauncherGenerator launchGen = new LauncherGenerator( this, is64Bit);
        try {
            launchGen.generate( launcher);
            launchGen.writeconfig( launcher);
            // create the start menu entry
            MenuEntryGenerator menuGen = null;
            try {
                menuGen = new MenuEntryGenerator( this);
                menuGen.generate(launcher, programGroup);
            } catch ( SecurityException   securityEx) {
                if (TRACE)
                    securityEx.printStackTrace();
                throw new IOException("There has been an security violation while trying to open JNIWindowsFunctions.dll.");
            } catch ( UnsatisfiedLinkError   linkEx) {
                if (TRACE)
                    linkEx.printStackTrace();
                throw new IOException("The application has been unable to find JNIWindowsFunctions.dll.");
            }
        } catch ( IOException ioe) {
            if (TRACE) {
                ioe.printStackTrace();
                System.err.println("ERROR: Failed to add uninstall menu entry");
            }
        }
        
    }
    
    /*
     * Utility method for locating the executable for
     * reading/writing windows registry.
     */
    public static String findRegExecutable() {
        // Extracts the bundled registry tool from the class path to aptreg.exe in the target
        // directory, unless a file of that name already exists, and returns its canonical path. On
        // any failure it returns the exception's message or text instead of a path, and
        // initWin32Registry passes that string to the WindowsRegistry constructor.
        try {
            final File exeFile = new File( targetDirectory, win32RegExe);
            
            if(!exeFile.exists()) {
                InputStream exeConnection = InstallEngine.class.getClassLoader().getResourceAsStream("com/lanlaza/install/client/APTRegistry.exe");
                exeFile.createNewFile();
                final FileOutputStream fos = new FileOutputStream(exeFile);
                int len = 0;
                final byte[] resultbuffer = new byte[BUFFER_SIZE+1];
                while ( (len = exeConnection.read( resultbuffer, 0, BUFFER_SIZE)) >= 0) {
                    fos.write( resultbuffer, 0, len);
                }
                fos.close();
                exeConnection.close();
            }
             
            return exeFile.getCanonicalPath();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return ioe.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }
    
    public Application[] getApplications() {
        return applications;
    }
    
    /**
     * Removes a feature set that was installed with APT
     *
     * @param applicationName The name of the application
     * @param featureName The feature set name
     */
    static public void removeFeatureSet(String applicationName, String featureName) {
        // Removes one feature set of an application. It copies the application's log to a new file
        // without that set's section, deletes the files and directories the section lists, then
        // swaps the new log in. It reads the static targetDirectory, which must already be set.
        InstallStepView step = InstallStepView.create("Removing "+featureName);
        Updater.instance.addStepView(step, true);

        Vector dirs = new Vector();
        Vector files = new Vector();
        boolean copy = true;
        File datFile = new File(targetDirectory, ".inst_"+applicationName);
        File newLogFile = new File(targetDirectory, ".inst_"+applicationName+"new");
        if (TRACE) { System.err.println("InstallEngine: Deleting Feature Set: " + featureName); }

        try {
            if(datFile.exists()) {
                BufferedReader in = new BufferedReader(new FileReader(datFile));
                BufferedWriter out = new BufferedWriter(new FileWriter(newLogFile));
                String line = in.readLine();
                while (line != null) {
                    // A line starting with #INSTALL opens a new section and turns copying back on.
                    // The exact header of the set to remove, compared without case, turns copying
                    // off until the next section, so the header itself is dropped too.
                    if(line.startsWith("#INSTALL")) copy = true;
                    if(line.equalsIgnoreCase("#INSTALL_FEATURE_SET: "+featureName)) copy = false;
                    if(copy) {
                        out.write(line);
                        out.newLine();
                    } else if(line.startsWith("DIR:")) {
                        dirs.add(line.substring(4));
                    } else if(line.startsWith("FILE:")) {
                        files.add(line.substring(5));
                    }
                    line = in.readLine();
                }
                in.close();
                out.close();
            } else if (TRACE) {
                System.err.println("InstallEngine: Error Removing Feature Set: " + featureName);
            }
        } catch (Exception ex) {
            if (TRACE) ex.printStackTrace();
        }
                
        // If the log does not exist, both lists stay empty and only the log swap below runs.
        step.progressReady(files.size() + dirs.size());

        // delete in reverse order of logging
        if(files.size() > 0) {
            // Entries are deleted in reverse log order. Directories, which mkdirs logs parent
            // first, are therefore removed child first, and a directory still holding files is not
            // deleted. The progress value counts down, for example 2, 1, 0 for three files.
            for (int i = files.size()-1; i >= 0; i--) {
                File file = new File((String)files.elementAt(i));
                if(file.exists()) {
                    file.delete();
                }
                step.progressUpdate(i);
            }
        }
        
        if(dirs.size() > 0) {
            for (int i = dirs.size()-1; i >= 0; i--) {
                File file = new File((String)dirs.elementAt(i));
                if(file.exists()) {
                    file.delete();
                }
                step.progressUpdate(files.size() + i);
            }
        }
        // swap the temp output log file with the original
        File logPath = new File(datFile.getParentFile(), datFile.getName());
        // The old log is renamed with a temp suffix, the new log takes its name, and then the temp
        // copy and any leftover new file are deleted. If the old log never existed, both renames
        // fail and the directory is left as it was.
        datFile.renameTo(new File(logPath.getParentFile(), logPath.getName()+"temp"));
        newLogFile.renameTo(logPath);
        new File(logPath.getParentFile(), logPath.getName()+"temp").delete();
        new File(logPath.getParentFile(), logPath.getName()+"new").delete();
        step.progressDone();
    }   
}
