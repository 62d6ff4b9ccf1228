package com.lanlaza.install.client;

import com.lanlaza.install.pib.Launcher;
import com.lanlaza.win32.RegistryException;
import com.lanlaza.win32.StartMenu;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

/**
 * Creates menu entries for launchers: start menu shortcuts on Windows,
 * GNOME and KDE desktop menu entries on unix.
 */
public class MenuEntryGenerator extends GeneratorBase
{
    private StartMenu start = null;

    //-----------------------------------------------------
    // Methods
    //-----------------------------------------------------
    public MenuEntryGenerator (InstallEngine engine)
            throws SecurityException, java.lang.UnsatisfiedLinkError
    {
        super (engine);
    }

    /**
     * Given a Launcher,  build a shell/menu launcher
     * --------------       --------------------
     * Win32:               Start menu
     * unix:                desktop normal menu
     * mac:                 not supported
     * 
     */
    public void generate (Launcher l, String productGroup) throws IOException
    {        
        // The StartMenu helper is created on first Windows use and reused by later calls on this
        // generator.
        if (isWindows())
        {
            if (start == null)
            {
                start  = new StartMenu (InstallEngine.findRegExecutable());
            }
        }
        //  Get base for resolving installation
        File installDir = engine.getTargetDirectory();

        //  Create launcher for windows or unix
        if (isUnix())
        {
            // Unix failures end inside buildUnixEntry as a false result that is not used here;
            // only the Windows branch can throw from this method.
            buildUnixEntry (l, installDir, productGroup);
        }
        else
        if (isWindows())
        {
            //  Create Windows Icons and Start Menu Entries
            buildWindowsEntry (l, installDir, productGroup);
        }
    }

    /**
     * Builds a KDE and a GNOME desktop menu entry for the launcher,
     * in the public menu if writable, otherwise in the user's private menu.
     * Returns true if at least one entry was written.
     */
    private boolean buildUnixEntry(Launcher l, File installDir, String productGroup)
    {
        boolean result1 = false;
        boolean result2 = false;

        if (TRACE) System.err.println ("Generating menu entry : " + l.getName());
        
        // KDE is tried first, then GNOME. Both are always attempted, and one failing does not stop
        // the other.
        result2 = buildKdeEntry (l, installDir, productGroup);
        result1 = buildGnomeEntry (l, installDir, productGroup);
        
        // True if at least one of the two desktop entries was written.
        return (result1 || result2);
    }

    private boolean buildGnomeEntry(Launcher l, File installDir, String productGroup)
    {
        String gnomeAppsPrefixStr = "Unknown";
        try
        {
            String[] args = {"gnome-config", "--datadir"};
            // Only the first line printed by the tool is used as the data directory.
            gnomeAppsPrefixStr = getCmdOutput (args);
        }
        catch (Exception ex)
        {
            if (TRACE) ex.printStackTrace();
            // If gnome-config cannot be run, no GNOME entry is made.
            return false;
        }
        //  else break and finish below

        String gnomeMenuEntryPathStr = "";
        String productMenuGroup      = l.getMenuGroup() + "/" + productGroup;
        String menuStem              = gnomeAppsPrefixStr +    "/gnome/apps/";
        
        File menuStemGnome = new File (gnomeAppsPrefixStr + "/gnome/apps/");
        // The system-wide menu is used only if its directory already exists and is writable.
        // Otherwise the entry goes under the user's home directory.
        if (  (menuStemGnome != null)
            &&(menuStemGnome.exists())
            &&(menuStemGnome.canWrite())
            )
        {
            // we can write here, ok for public menu
            gnomeMenuEntryPathStr = convertToPathChars (
                    gnomeAppsPrefixStr + "/gnome/apps/"
                    + productMenuGroup
                    );
        }
        else
        {
            // we can't write to command line path directory probably cause we're not root
            //  try building private menu in $home/.gnome/apps/...
            gnomeMenuEntryPathStr = convertToPathChars (System.getProperty ("user.home") 
                    + "/.gnome/apps/" 
                    + productMenuGroup
                   );
        }
        
        // Filename is composed of menu entry name + ".desktop" with
        // spaces replaced with underscores and in lower-case
        String menuEntryFileName = l.getName() + ".desktop";
        // Example: a launcher named "My App" gives the file name "my_app.desktop".
        menuEntryFileName = menuEntryFileName.replace (' ', '_');
        menuEntryFileName = menuEntryFileName.toLowerCase();

        // write the icon menu entry file to the menu path.
        try
        {
            return writeUnixEntry (l, gnomeMenuEntryPathStr, menuEntryFileName);
        }
        catch (IOException ioe)
        {
            if (TRACE) ioe.printStackTrace();
        }
        
        return false;
    }

    private boolean buildKdeEntry(Launcher l, File installDir, String productGroup)
    {
        String kdeAppsPrefixStr = "Unknown";
        try
        {
            String[] args = {"kde-config", "--prefix"};
            kdeAppsPrefixStr = getCmdOutput (args);
        }
        catch (Exception ex)
        {
            if (TRACE) ex.printStackTrace();
            // If kde-config cannot be run, no KDE entry is made.
            return false;
        }
        //  else break and finish below
        
        String kdeMenuEntryPathStr = "";
        String productMenuGroup    = l.getMenuGroup() + "/" + productGroup;
        String menuStemKde = kdeAppsPrefixStr +  "/share/applnk";
        
        File  menuStemKdeDir = new File (menuStemKde);
        if (  (menuStemKdeDir != null)
            &&(menuStemKdeDir.exists())
            &&(menuStemKdeDir.canWrite())
            )
        {
            // we can write here, ok for public menu
            kdeMenuEntryPathStr = convertToPathChars (menuStemKdeDir  + "/" + productMenuGroup);
        }
        else
        {
            // we can't write to command line path directory probably cause we're not root
            //  try building private menu in $home/.kde/share/applnk/...
            kdeMenuEntryPathStr = convertToPathChars (System.getProperty ("user.home") 
                                                      + "/.kde/share/applnk/" 
                                                      + productMenuGroup
                                                     );
        }
        
        // Filename is composed of menu entry name + ".desktop" with
        // spaces replaced with underscores and in lower-case
        String menuEntryFileName = l.getName() + ".desktop";
        menuEntryFileName = menuEntryFileName.replace (' ', '_');
        menuEntryFileName = menuEntryFileName.toLowerCase();

        // write the icon menu entry file to the menu path.
        try
        {
            return writeUnixEntry(l, kdeMenuEntryPathStr, menuEntryFileName);
        }
        catch (IOException ioe)
        {
            if (TRACE) ioe.printStackTrace();
        }

        return false;
    }

    private boolean writeUnixEntry (Launcher l, String menuEntryPathStr, String menuEntryFileName)
            throws IOException
    {
        File menuEntryPath = new File (menuEntryPathStr);
        // Missing menu group directories are created here. If that fails, the entry is skipped and
        // false is returned.
        if (!menuEntryPath.exists())
        {
            // create the public directory path if doesn't exist and log to
            // manifest file
            if (!InstallEngine.mkdirs (menuEntryPath))
            {
                if (TRACE) System.err.println ("Cannot create directory for unix menu entry: "
                            + menuEntryPath.getAbsolutePath());
                return false;
            }
        }

        // private or public path is ready
        // create private menu file entry
        File menuEntryFile = new File (menuEntryPath, menuEntryFileName);
        // An existing entry file is overwritten when it is writable. A read-only one makes this
        // method return false.
        if (menuEntryFile.exists()
            && !menuEntryFile.canWrite()
           )
        {
            // menu entry exists but can't overwrite
            if (TRACE) System.err.println ("Cannot write unix menu entry to: " 
                    + menuEntryFile.getAbsolutePath()
                   );
            return false;
        }

        // we're ok to write the private menu icon file
        if (TRACE) System.err.println ("Writing unix menu entry: " 
                + menuEntryFile.getAbsolutePath()
               );

        // add the icon entry to the manifest so removed when uninstalled
        InstallEngine.logAction ("FILE:" + menuEntryFile.getAbsolutePath());

        String  shellLauncherName = getShellLauncherName  (l);
        String  shellLauncherPath = getShellLauncherPath  (l, engine.getTargetDirectory());
        String  shellIconPath     = l.getIcon().getDestLocation()
                                    + "/" + 
                                    l.getIcon().getName()
                                    ;
        shellIconPath = convertToPathChars (shellIconPath);
        // Makes the icon path absolute under the target directory. Example: target "/opt/prod",
        // icon location "icons" and name "app.png" give "/opt/prod/icons/app.png", with separators
        // converted.
        shellIconPath = engine.getTargetDirectory().getAbsolutePath() 
                        + File.separatorChar
                        + shellIconPath;
        try
        {
            // open private or public menu entry file and write out the unix menu entry
            // Desktop style entry
            PrintWriter out = new PrintWriter (new FileWriter (menuEntryFile));
            out.println ("[Desktop Entry]");
            out.println ("Name=" + l.getName());
            out.println ("Comment=" + l.getDescription());
            // build command string and substitute in conformant path dir values
            // and use '  ' around command path to allow spaces in dir name.
            out.println ("Exec='" + shellLauncherPath + shellLauncherName + "'");
            out.println ("Icon=" + shellIconPath);
            out.println ("Terminal=0");
            out.println ("Type=Application");
            out.close();
            return true;
        }
        catch (IOException ioe)
        {
            if (TRACE) ioe.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the command's first output line, or null if it prints nothing. The process is
     * destroyed once that line has been read. A failure to start the command is thrown as an
     * IOException, while read errors are printed and give null.
     */
    private String getCmdOutput (String[] cmd)
            throws IOException
    {
        String  s = null;
        Process p = null;

        // Run the command and get the first line of its output
        p = Runtime.getRuntime().exec (cmd);
        try
        {
            BufferedReader stdout = new BufferedReader (new InputStreamReader (
                            p.getInputStream()));
            s = stdout.readLine();
            p.destroy();
        }
        catch (Exception itse)
        {
            itse.printStackTrace();
        }
        return s;
    }

    private void buildWindowsEntry(Launcher l, File installDir, String productGroup)
            throws IOException
    {
        String  shellLauncherArgs = null;

        String shellLauncherName = l.getName();

        String installDirStr = installDir.getAbsolutePath();
        // Example: "C:\Prod" becomes "C:\Prod/". Later parts are appended directly to this string.
        if (!installDirStr.endsWith (File.separator))
        {
            installDirStr += "/";
        }
        
        String windowsIconPath = l.getWindowsIcon().getDestLocation();
        if (windowsIconPath.startsWith ("/"))
        {
            if (windowsIconPath.length() > 0) 
            {
                // A leading "/" in the icon location means relative to the install directory.
                // Example: "/icons" becomes "C:\Prod\icons".
                windowsIconPath = installDirStr + windowsIconPath.substring (1);
            }
            else
            {
                windowsIconPath = installDirStr;
            }
        }
        // make sure the icon directory ends with a slash
        if (!windowsIconPath.endsWith("/"))
        {
            windowsIconPath = windowsIconPath + "/";
        }
        // add on icon name and fix up any path separator characters
        windowsIconPath = windowsIconPath + l.getWindowsIcon().getName();
        windowsIconPath = convertToPathChars (windowsIconPath);

boolean failed = false;
        //  create folder in start menu program group
        File   appStartDir = null;
        String location;
        try
        {
            // check to see if the program group exists
            location = "PROGRAMS";
            // The program group is placed under the folder path returned for "PROGRAMS". If that
            // folder does not exist, no shortcut is made.
            String startDirName = start.GetFolderPath (location);
            File   startDir   = new File (startDirName);
            if (startDir != null && startDir.exists())
            {
                appStartDir = new File (startDirName 
                                        + File.separator
                                        + productGroup
                                       );
                // An existing group is reused. Only a group created here is logged as DIR, so
                // uninstall removes only directories this install made.
                if (!appStartDir.exists())
                {
                    // service group doesn't exist so create it, mark for uninstall
                    if (appStartDir.mkdir())
                    {
                        InstallEngine.logAction ("DIR:"+appStartDir.getAbsolutePath());
                    }
                    else
                    {
failed = true;
                    }
                }
            }
else
{
failed = true;
}
        }
        catch (RegistryException regEx)
        {
            if (TRACE) regEx.printStackTrace();
            // Registry failures reach the caller as IOException, unlike the unix path, which only
            // returns false.
            throw new IOException (regEx.getMessage() +
                    ": Unable to create program group "    + 
                    productGroup    + 
                    File.separatorChar                      + 
                    l.getName()
                   );
        }
        // program group folder is unavailable so skip the shortcut
        if (failed)  return;

        // This is reached only when the program group folder exists or was just created, so
        // appStartDir is set when the shortcut is logged below.
        try
        {
            //  Create shortcut launcher now in start menu folder
            location = "PROGRAMS";
            
            String shortcutPath = convertToPathChars (l.getDestination());
            
            //  resolve shortcut target path
            File targetDir  = new File (installDir, shortcutPath);
            // The target is <install>/<destination>/<lowercased name>.exe. Example: "My App" with
            // destination "bin" gives "bin/my app.exe"; spaces are kept here, unlike in unix file
            // names.
            File targetFile = new File (targetDir, l.getName().toLowerCase() + ".exe");

            start.CreateShortCut (
                //  absolute pathname to executable target
                targetFile.getCanonicalPath(),
                //  relative directory under the programs folder
                productGroup,
                //  name of shortcut
                shellLauncherName + ".lnk",
                //  status bar text
                l.getDescription(),
                //  path to fully resolved icon
                windowsIconPath,
                //  icon index
                0, 
                //  working directory for target executable (shortcut target)
                installDir.getAbsolutePath(), 
                //  cmd line args
                shellLauncherArgs,
                //  show window
                1,
                //  location under which to create icon
                location
               );
               
            //  Add shortcut to uninstall manifest
            InstallEngine.logAction ("FILE:" + appStartDir.getAbsolutePath()
                                     + File.separatorChar
                                     + shellLauncherName + ".lnk"
                                    );
        }
        catch (RegistryException regEx)
        {
            if (TRACE) regEx.printStackTrace();
            throw new IOException (regEx.getMessage() +
                    ": Unable to create icon "    + 
                    productGroup    + 
                    File.separatorChar                      + 
                    l.getName()
                   );
        }
        catch (Exception ex)
        {
            if (TRACE) ex.printStackTrace();
            throw new IOException (ex.getMessage() +
                    ": Unable to create start menu entry "    + 
                    productGroup    + 
                    File.separatorChar                      + 
                    l.getName()
                   );
        }
    }

    public void buildStartMenuEntry (String menuItemName, File targetFile, File iconFile, String productGroup)
            throws IOException
    {
        // not supported on other platforms !
        if (!isWindows())
        {
            // On other platforms this returns without doing anything or reporting.
            return;
        }
        
        if (start == null)
        {
            start  = new StartMenu (InstallEngine.findRegExecutable());
        }

        // check to see if the program group exists
        File appStartDir = null;
        try
        {
            File startDir = new File (start.GetFolderPath ("PROGRAMS"));
            if (!startDir.exists())
            {
                // With no programs folder, no entry is made and nothing is reported.
                return;
            }

            appStartDir = new File (startDir, productGroup);
            if (!appStartDir.exists())
            {
                // service group doesn't exist so create it, mark for uninstall
                if (appStartDir.mkdir())
                {
                    InstallEngine.logAction ("DIR:" + appStartDir.getAbsolutePath());
                }
                else
                {
                    return;
                }
            }
        }
        catch (RegistryException e)
        {
            if (TRACE) e.printStackTrace();
            throw new IOException("Failed to create program group: " + productGroup, e);
        }

        File lnkFile = new File(appStartDir,menuItemName + ".lnk");
        try
        {
            start.CreateShortCut(
                targetFile.getCanonicalPath(),
                productGroup,
                lnkFile.getName(),
                menuItemName,
                iconFile.getCanonicalPath(),
                0,
                targetFile.getParentFile().getAbsolutePath(),
                "",
                1,
                "PROGRAMS"
            );
            InstallEngine.logAction("FILE:" + lnkFile.getAbsolutePath());
        }
        catch (Exception e)
        {
            if (TRACE) e.printStackTrace();
            throw new IOException("Failed to create start menu entry: " + productGroup + "\\" + menuItemName, e);
        }
    }
}
