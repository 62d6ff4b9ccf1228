/*
 * Holds the settings for one application launcher (main class, arguments, classpath, destination,
 * menu entry, icons and shutdown file) and moves them to and from a binary form through the Xdr
 * helpers, using either a PibFile or a plain data stream. Writing always puts out block version 1
 * and then every field in a fixed order. Reading first takes the version number and picks the
 * matching field layout; version 0 has no shutdownFile. Arrays of launchers are stored as a count
 * followed by that many blocks. The class also supports undo snapshots through StateEditable, plus
 * field-by-field comparison and a text dump for diagnostics.
 */
package com.lanlaza.install.pib;

import com.lanlaza.xdr.PibFile;
import com.lanlaza.xdr.Xdr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

/**
 * One launcher record with public fields and matching setters and getters; StateEditable lets an
 * undo mechanism take and reapply snapshots of every field through storeState and restoreState.
 */
public class Launcher implements StateEditable
   {
    // Data Members
    public int id;
    /**
     * Each String field is written with its own numeric argument to Xdr.writeString, for example
     * 32 for name; both writeBlock overloads use the same numbers.
     */
    public String name;
    public String mainClass;
    public String description;
    public String appArgs;
    public String classpath;
    public String destination;
    public String javaArgs;
    /**
     * Stored with writeBool between javaArgs and applicationMenu, so it keeps that position in
     * both read layouts.
     */
    public boolean generateMenuEntry;
    public String applicationMenu;
    public String menuGroup;
    public String iconFileName;
    public String windowsIconFilename;
    /**
     * Exists on disk only from block version 1 on; reading a version 0 block never assigns it, so
     * it keeps its earlier value.
     */
    public String shutdownFile;
    /**
     * Both icons are nested blocks written after all the scalar fields, icon first, and they are
     * read back in the same order.
     */
    public FileDescription icon;
    public FileDescription windowsIcon;

    // Primary/Foreign Key Definitions
    private static final String[] fkNames = null;
    /**
     * Also null, returned as is by getChildFKs.
     */
    private static final String[] childFKs = null;

    // Block Version No. it is originally written
    public static final int BLOCKVER = 1;

    // Block Version no. undergoing read
    private int _READVERSION_ = -1;

    // -- Constructors --------------------------------------
    public Launcher(PibFile pibFile)
       {
        // Defaults are set before readBlock runs so that any field the stored version lacks still
        // has a defined value; for a version 0 block, shutdownFile stays "".
        id = -1;
        name = "New Launcher";
        mainClass = "Main";
        description = "";
        appArgs = "";
        classpath = "";
        destination = "bin/";
        javaArgs = "";
        generateMenuEntry = true;
        applicationMenu = "My Application";
        menuGroup = "Applications";
        iconFileName = "";
        windowsIconFilename = "";
        shutdownFile = "";
        icon = new FileDescription();
        windowsIcon = new FileDescription();
        // Fills the fields from the file's current position; any read failure comes out of this
        // constructor as an IllegalArgumentException, because this readBlock overload throws
        // rather than returning false.
        readBlock(pibFile);
       }

    /**
     * Sets the same defaults without reading anything; readArray uses it to create each element
     * before calling readBlock on it.
     */
    public Launcher()
       {
        id = -1;
        name = "New Launcher";
        mainClass = "Main";
        description = "";
        appArgs = "";
        classpath = "";
        destination = "bin/";
        javaArgs = "";
        generateMenuEntry = true;
        applicationMenu = "My Application";
        menuGroup = "Applications";
        iconFileName = "";
        windowsIconFilename = "";
        shutdownFile = "";
        icon = new FileDescription();
        windowsIcon = new FileDescription();
       }

    /**
     * The type name appears in the dump header and in every error message built by the read
     * methods.
     */
    public String getBlockType()
       {
        return("Launcher");
       }

    /**
     * Returns the version of the last block read into this object, or -1 if nothing has been read
     * yet; writing never changes it.
     */
    public int getReadVersion()
       {
        int retval = _READVERSION_;
        return(retval);
       }

    // -- Modifiers -----------------------------------------
    public void setId(int val_ )
       {
        // Setters store the value as given with no checks; restoreState sends each restored entry
        // through them.
        id = val_ ;
       }

    public void setName(String val_ )
       {
        name = val_ ;
       }

    public void setMainClass(String val_ )
       {
        mainClass = val_ ;
       }

    public void setDescription(String val_ )
       {
        description = val_ ;
       }

    public void setAppArgs(String val_ )
       {
        appArgs = val_ ;
       }

    public void setClasspath(String val_ )
       {
        classpath = val_ ;
       }

    public void setDestination(String val_ )
       {
        destination = val_ ;
       }

    public void setJavaArgs(String val_ )
       {
        javaArgs = val_ ;
       }

    public void setGenerateMenuEntry(boolean val_ )
       {
        generateMenuEntry = val_ ;
       }

    public void setApplicationMenu(String val_ )
       {
        applicationMenu = val_ ;
       }

    public void setMenuGroup(String val_ )
       {
        menuGroup = val_ ;
       }

    public void setIconFileName(String val_ )
       {
        iconFileName = val_ ;
       }

    public void setWindowsIconFilename(String val_ )
       {
        windowsIconFilename = val_ ;
       }

    public void setShutdownFile(String val_ )
       {
        shutdownFile = val_ ;
       }

    public void setIcon(FileDescription val_ )
       {
        icon = val_ ;
       }

    public void setWindowsIcon(FileDescription val_ )
       {
        windowsIcon = val_ ;
       }


    // -- Accessors ------------------------------------------
    public int getId()
       {
        // Getters return the fields directly; the FileDescription objects come back as the live
        // instances, so changing them changes this launcher.
        return(id);
       }

    public String getName()
       {
        return(name);
       }

    public String getMainClass()
       {
        return(mainClass);
       }

    public String getDescription()
       {
        return(description);
       }

    public String getAppArgs()
       {
        return(appArgs);
       }

    public String getClasspath()
       {
        return(classpath);
       }

    public String getDestination()
       {
        return(destination);
       }

    public String getJavaArgs()
       {
        return(javaArgs);
       }

    public boolean getGenerateMenuEntry()
       {
        return(generateMenuEntry);
       }

    public String getApplicationMenu()
       {
        return(applicationMenu);
       }

    public String getMenuGroup()
       {
        return(menuGroup);
       }

    public String getIconFileName()
       {
        return(iconFileName);
       }

    public String getWindowsIconFilename()
       {
        return(windowsIconFilename);
       }

    public String getShutdownFile()
       {
        return(shutdownFile);
       }

    public FileDescription getIcon()
       {
        return(icon);
       }

    public FileDescription getWindowsIcon()
       {
        return(windowsIcon);
       }


    /**
     * The record has no primary key, so hasPK is false and getPK reports -1.
     */
    public boolean hasPK()
       {
        return(false);
       }

    public int getPK()
       {
        return(-1);
       }

    /**
     * Returns the null fkNames array.
     */
    public String[] getFkNames()
       {
        return(fkNames);
       }

    /**
     * Returns 0 for every index, including indexes past any real key, because the record declares
     * no foreign keys.
     */
    public int getFK(int i)
       {
        int retval = 0;

        return retval;
       }

    public String[] getChildFKs()
       {
        return childFKs;
       }

    // -- Queries --------------------------------------------
    public boolean isEqual(Launcher compBlock_)
       {
        // Checks the fields in write order and stops at the first mismatch; strings are compared
        // by content and the icons by FileDescription.isEqual. Two launchers that match everywhere
        // except shutdownFile pass every earlier check and return false there.
        if ( id != compBlock_.id )
         return(false);

        if ( !name.equals(compBlock_.name) )
         return(false);

        if ( !mainClass.equals(compBlock_.mainClass) )
         return(false);

        if ( !description.equals(compBlock_.description) )
         return(false);

        if ( !appArgs.equals(compBlock_.appArgs) )
         return(false);

        if ( !classpath.equals(compBlock_.classpath) )
         return(false);

        if ( !destination.equals(compBlock_.destination) )
         return(false);

        if ( !javaArgs.equals(compBlock_.javaArgs) )
         return(false);

        if ( generateMenuEntry != compBlock_.generateMenuEntry )
         return(false);

        if ( !applicationMenu.equals(compBlock_.applicationMenu) )
         return(false);

        if ( !menuGroup.equals(compBlock_.menuGroup) )
         return(false);

        if ( !iconFileName.equals(compBlock_.iconFileName) )
         return(false);

        if ( !windowsIconFilename.equals(compBlock_.windowsIconFilename) )
         return(false);

        if ( !shutdownFile.equals(compBlock_.shutdownFile) )
         return(false);

        if ( !icon.isEqual(compBlock_.icon) )
         return(false);

        if ( !windowsIcon.isEqual(compBlock_.windowsIcon) )
         return(false);


        return(true);
       }

    /**
     * Prints a header, then three lines for each scalar field that differs: the field name, this
     * object's value after "<" and the other's after ">". For ids 3 and 5 it prints "  id
     * Differs:", "   <3" and "   >5". The two icons are always passed to their own compare,
     * whatever their contents.
     */
    public void compare(PrintWriter pw, Launcher compBlock_)
       {
        pw.println("Comparing sub-block type: Launcher");

        if ( id != compBlock_.id )
           {
            pw.println("  id Differs:");
            pw.println("   <"+id);
            pw.println("   >"+compBlock_.id);
           }

        if ( !name.equals(compBlock_.name) )
           {
            pw.println("  name Differs:");
            pw.println("   <"+name);
            pw.println("   >"+compBlock_.name);
           }

        if ( !mainClass.equals(compBlock_.mainClass) )
           {
            pw.println("  mainClass Differs:");
            pw.println("   <"+mainClass);
            pw.println("   >"+compBlock_.mainClass);
           }

        if ( !description.equals(compBlock_.description) )
           {
            pw.println("  description Differs:");
            pw.println("   <"+description);
            pw.println("   >"+compBlock_.description);
           }

        if ( !appArgs.equals(compBlock_.appArgs) )
           {
            pw.println("  appArgs Differs:");
            pw.println("   <"+appArgs);
            pw.println("   >"+compBlock_.appArgs);
           }

        if ( !classpath.equals(compBlock_.classpath) )
           {
            pw.println("  classpath Differs:");
            pw.println("   <"+classpath);
            pw.println("   >"+compBlock_.classpath);
           }

        if ( !destination.equals(compBlock_.destination) )
           {
            pw.println("  destination Differs:");
            pw.println("   <"+destination);
            pw.println("   >"+compBlock_.destination);
           }

        if ( !javaArgs.equals(compBlock_.javaArgs) )
           {
            pw.println("  javaArgs Differs:");
            pw.println("   <"+javaArgs);
            pw.println("   >"+compBlock_.javaArgs);
           }

        if ( generateMenuEntry != compBlock_.generateMenuEntry )
           {
            pw.println("  generateMenuEntry Differs:");
            pw.println("   <"+generateMenuEntry);
            pw.println("   >"+compBlock_.generateMenuEntry);
           }

        if ( !applicationMenu.equals(compBlock_.applicationMenu) )
           {
            pw.println("  applicationMenu Differs:");
            pw.println("   <"+applicationMenu);
            pw.println("   >"+compBlock_.applicationMenu);
           }

        if ( !menuGroup.equals(compBlock_.menuGroup) )
           {
            pw.println("  menuGroup Differs:");
            pw.println("   <"+menuGroup);
            pw.println("   >"+compBlock_.menuGroup);
           }

        if ( !iconFileName.equals(compBlock_.iconFileName) )
           {
            pw.println("  iconFileName Differs:");
            pw.println("   <"+iconFileName);
            pw.println("   >"+compBlock_.iconFileName);
           }

        if ( !windowsIconFilename.equals(compBlock_.windowsIconFilename) )
           {
            pw.println("  windowsIconFilename Differs:");
            pw.println("   <"+windowsIconFilename);
            pw.println("   >"+compBlock_.windowsIconFilename);
           }

        if ( !shutdownFile.equals(compBlock_.shutdownFile) )
           {
            pw.println("  shutdownFile Differs:");
            pw.println("   <"+shutdownFile);
            pw.println("   >"+compBlock_.shutdownFile);
           }

        icon.compare(pw, compBlock_.icon);

        windowsIcon.compare(pw, compBlock_.windowsIcon);

       }

    /**
     * Writes version 1 and then the fields in the exact order that case 1 of readBlock reads them;
     * the format carries no field tags, so this order, the order of both readBlock overloads and
     * the stream overload below must all change together. The && chain skips every write after the
     * first failure, and the method then returns false.
     */
    public boolean writeBlock(PibFile pibFile)
       {
        boolean rc = true;

        // The first write replaces the initial true, so rc reflects the real result from the
        // start.
        rc = Xdr.writeInt(pibFile.getFile(), BLOCKVER);

        rc = rc && Xdr.writeInt(pibFile.getFile(), id);

        // The numeric arguments differ per field (32 for name and applicationMenu, 40 for
        // menuGroup, 1024 or 4096 for the rest).
        rc = rc && Xdr.writeString(pibFile.getFile(), name, 32);

        rc = rc && Xdr.writeString(pibFile.getFile(), mainClass, 1024);

        rc = rc && Xdr.writeString(pibFile.getFile(), description, 1024);

        rc = rc && Xdr.writeString(pibFile.getFile(), appArgs, 4096);

        rc = rc && Xdr.writeString(pibFile.getFile(), classpath, 4096);

        rc = rc && Xdr.writeString(pibFile.getFile(), destination, 1024);

        rc = rc && Xdr.writeString(pibFile.getFile(), javaArgs, 4096);

        // A boolean goes through writeBool, not writeString.
        rc = rc && Xdr.writeBool(pibFile.getFile(), generateMenuEntry);

        rc = rc && Xdr.writeString(pibFile.getFile(), applicationMenu, 32);

        rc = rc && Xdr.writeString(pibFile.getFile(), menuGroup, 40);

        rc = rc && Xdr.writeString(pibFile.getFile(), iconFileName, 1024);

        rc = rc && Xdr.writeString(pibFile.getFile(), windowsIconFilename, 1024);

        rc = rc && Xdr.writeString(pibFile.getFile(), shutdownFile, 1024);

        // The nested icon blocks are written through their own writeBlock and come last, which
        // matches the order in which readBlock builds them.
        rc = rc && icon.writeBlock(pibFile);

        rc = rc && windowsIcon.writeBlock(pibFile);


        return(rc);
       }

    /**
     * Has the same sequence of calls and numeric arguments as the PibFile overload, but writes to
     * a DataOutputStream, so both produce the same field layout.
     */
    public boolean writeBlock(DataOutputStream s)
       {
        boolean rc = true;

        rc = Xdr.writeInt(s, BLOCKVER);

        rc = rc && Xdr.writeInt(s, id);

        rc = rc && Xdr.writeString(s, name, 32);

        rc = rc && Xdr.writeString(s, mainClass, 1024);

        rc = rc && Xdr.writeString(s, description, 1024);

        rc = rc && Xdr.writeString(s, appArgs, 4096);

        rc = rc && Xdr.writeString(s, classpath, 4096);

        rc = rc && Xdr.writeString(s, destination, 1024);

        rc = rc && Xdr.writeString(s, javaArgs, 4096);

        rc = rc && Xdr.writeBool(s, generateMenuEntry);

        rc = rc && Xdr.writeString(s, applicationMenu, 32);

        rc = rc && Xdr.writeString(s, menuGroup, 40);

        rc = rc && Xdr.writeString(s, iconFileName, 1024);

        rc = rc && Xdr.writeString(s, windowsIconFilename, 1024);

        rc = rc && Xdr.writeString(s, shutdownFile, 1024);

        rc = rc && icon.writeBlock(s);

        rc = rc && windowsIcon.writeBlock(s);


        return(rc);
       }

    /**
     * Reads the version number and chooses the layout for that version. Every failure is thrown as
     * an IllegalArgumentException rather than reported by return value, so true is the only value
     * this method returns.
     */
    public boolean readBlock(PibFile pibFile)
       {
        // Read the block version no. to determine how to interpret
        // the "block" being read.
        try
           {
            // _READVERSION_ is set before the version is checked, so after an unsupported-version
            // error getReadVersion still reports the value that was found.
            _READVERSION_ = Xdr.readInt(pibFile.getFile());
           }
        catch(Exception e)
           {
            // The underlying exception is dropped here; the message names only the block type.
            throw new IllegalArgumentException("Error reading version no. for block: "+getBlockType());
           }
        switch(_READVERSION_)
           {
            // Version 0 layout is the same as version 1 except that nothing sits between
            // windowsIconFilename and the icons, so shutdownFile is not read.
            case 0:
                try
                   {
                    id = Xdr.readInt(pibFile.getFile());

                    name = Xdr.readString(pibFile.getFile());

                    mainClass = Xdr.readString(pibFile.getFile());

                    description = Xdr.readString(pibFile.getFile());

                    appArgs = Xdr.readString(pibFile.getFile());

                    classpath = Xdr.readString(pibFile.getFile());

                    destination = Xdr.readString(pibFile.getFile());

                    javaArgs = Xdr.readString(pibFile.getFile());

                    generateMenuEntry = Xdr.readBool(pibFile.getFile());

                    applicationMenu = Xdr.readString(pibFile.getFile());

                    menuGroup = Xdr.readString(pibFile.getFile());

                    iconFileName = Xdr.readString(pibFile.getFile());

                    windowsIconFilename = Xdr.readString(pibFile.getFile());

                    // The FileDescription constructor that takes the PibFile reads its nested
                    // block from the file's current position, right after windowsIconFilename.
                    icon = new FileDescription(pibFile);
                    windowsIcon = new FileDescription(pibFile);

                   }
                catch(IllegalArgumentException e)
                   { throw e; }
                catch(Exception e)
                   {
                    // Other exceptions are wrapped with the block type, version and original
                    // message; the IllegalArgumentException catch above lets errors already raised
                    // by nested reads pass through unchanged instead of wrapping them again.
                    throw new IllegalArgumentException("Error reading block: "+getBlockType()+" (Ver. "+_READVERSION_+") "+e.getMessage());
                   }
                break;

            // Version 1 is the layout that writeBlock produces, with shutdownFile read just before
            // the icons.
            case 1:
                try
                   {
                    id = Xdr.readInt(pibFile.getFile());

                    name = Xdr.readString(pibFile.getFile());

                    mainClass = Xdr.readString(pibFile.getFile());

                    description = Xdr.readString(pibFile.getFile());

                    appArgs = Xdr.readString(pibFile.getFile());

                    classpath = Xdr.readString(pibFile.getFile());

                    destination = Xdr.readString(pibFile.getFile());

                    javaArgs = Xdr.readString(pibFile.getFile());

                    generateMenuEntry = Xdr.readBool(pibFile.getFile());

                    applicationMenu = Xdr.readString(pibFile.getFile());

                    menuGroup = Xdr.readString(pibFile.getFile());

                    iconFileName = Xdr.readString(pibFile.getFile());

                    windowsIconFilename = Xdr.readString(pibFile.getFile());

                    // The only field version 1 adds over version 0.
                    shutdownFile = Xdr.readString(pibFile.getFile());

                    icon = new FileDescription(pibFile);
                    windowsIcon = new FileDescription(pibFile);

                   }
                catch(IllegalArgumentException e)
                   { throw e; }
                catch(Exception e)
                   {
                    throw new IllegalArgumentException("Error reading block: "+getBlockType()+" (Ver. "+_READVERSION_+") "+e.getMessage());
                   }
                break;

            // Any other number, such as 2 or -1, is rejected before any field is touched.
            default:
                // Trigger an error!
                throw new IllegalArgumentException("Unsupported Version ("+_READVERSION_+") encountered in block: "+getBlockType());
           }
        // Reached only after a full successful read of a known version.
        return(true);
       }

    /**
     * Reads the same two layouts from a stream. The outer catch turns every exception, including
     * the IllegalArgumentExceptions thrown inside, into a showError report and a false return.
     * Fields assigned before the failure keep their new values.
     */
    public boolean readBlock(DataInputStream in)
       {
        try
           {
            // Read the block version no. to determine how to interpret
            // the "block" being read.
            try
               {
                // As in the file overload, the version is stored before the switch checks it.
                _READVERSION_ = Xdr.readInt(in);
               }
            catch(Exception e)
               {
                throw new IllegalArgumentException("Error reading version no. for block: "+getBlockType());
               }
            switch(_READVERSION_)
               {
                case 0:
                    try
                       {
                        id = Xdr.readInt(in);

                        name = Xdr.readString(in);

                        mainClass = Xdr.readString(in);

                        description = Xdr.readString(in);

                        appArgs = Xdr.readString(in);

                        classpath = Xdr.readString(in);

                        destination = Xdr.readString(in);

                        javaArgs = Xdr.readString(in);

                        generateMenuEntry = Xdr.readBool(in);

                        applicationMenu = Xdr.readString(in);

                        menuGroup = Xdr.readString(in);

                        iconFileName = Xdr.readString(in);

                        windowsIconFilename = Xdr.readString(in);

                        // This overload builds each icon with the no-arg FileDescription
                        // constructor and then reads into it from the stream.
                        icon = new FileDescription();
                        icon.readBlock(in);
                        windowsIcon = new FileDescription();
                        windowsIcon.readBlock(in);

                       }
                    catch(IllegalArgumentException e)
                       { throw e; }
                    catch(Exception e)
                       {
                        throw new IllegalArgumentException("Error reading block: "+getBlockType()+" (Ver. "+_READVERSION_+") "+e.getMessage());
                       }
                    break;

                case 1:
                    try
                       {
                        id = Xdr.readInt(in);

                        name = Xdr.readString(in);

                        mainClass = Xdr.readString(in);

                        description = Xdr.readString(in);

                        appArgs = Xdr.readString(in);

                        classpath = Xdr.readString(in);

                        destination = Xdr.readString(in);

                        javaArgs = Xdr.readString(in);

                        generateMenuEntry = Xdr.readBool(in);

                        applicationMenu = Xdr.readString(in);

                        menuGroup = Xdr.readString(in);

                        iconFileName = Xdr.readString(in);

                        windowsIconFilename = Xdr.readString(in);

                        // Present only in version 1, as in the file overload.
                        shutdownFile = Xdr.readString(in);

                        icon = new FileDescription();
                        icon.readBlock(in);
                        windowsIcon = new FileDescription();
                        windowsIcon.readBlock(in);

                       }
                    catch(IllegalArgumentException e)
                       { throw e; }
                    catch(Exception e)
                       {
                        throw new IllegalArgumentException("Error reading block: "+getBlockType()+" (Ver. "+_READVERSION_+") "+e.getMessage());
                       }
                    break;

                default:
                    // Trigger an error!
                    throw new IllegalArgumentException("Unsupported Version ("+_READVERSION_+") encountered in block: "+getBlockType());
               }
            return(true);
           }
        catch(Exception e)
           {
            // The caller gets only false; the details go to InstallFile_file.showError along with
            // the block type.
            InstallFile_file.showError(getBlockType(), "readBlock Error: ", e);
            return(false);
           }
       }

    /**
     * Writes a header line, then one "name=value" line per scalar field indented by three spaces,
     * in write order, then hands off to each icon's own dumpBlock. A default launcher prints "
     * destination=bin/". An exception anywhere in the dump gives false, and the lines already
     * printed stay in the output.
     */
    public boolean dumpBlock(PrintWriter dumpFile)
       {
        // Note: Must explicitly call dumpBlock on all composite
        // types within the block.
        try
           {
            dumpFile.println("Dumping Block: "+getBlockType());
            dumpFile.println("   id="+id);
            dumpFile.println("   name="+name);
            dumpFile.println("   mainClass="+mainClass);
            dumpFile.println("   description="+description);
            dumpFile.println("   appArgs="+appArgs);
            dumpFile.println("   classpath="+classpath);
            dumpFile.println("   destination="+destination);
            dumpFile.println("   javaArgs="+javaArgs);
            dumpFile.println("   generateMenuEntry="+generateMenuEntry);
            dumpFile.println("   applicationMenu="+applicationMenu);
            dumpFile.println("   menuGroup="+menuGroup);
            dumpFile.println("   iconFileName="+iconFileName);
            dumpFile.println("   windowsIconFilename="+windowsIconFilename);
            dumpFile.println("   shutdownFile="+shutdownFile);
            icon.dumpBlock(dumpFile);
            windowsIcon.dumpBlock(dumpFile);
            return(true);
           }
        catch(Exception e)
           {
            return(false);
           }
       }

    // Array read/write
    public static Launcher []readArray(PibFile pibFile)
       {
        // Reads a count and then that many launcher blocks in order. A count of 2 gives a
        // two-element array; a count of 0 gives an empty array, not null. A negative count makes
        // the array allocation throw NegativeArraySizeException, which the catch below reports
        // before returning null.
        try
           {
            int arrSize = Xdr.readInt(pibFile.getFile());
            Launcher[] arr = new Launcher[arrSize];
            boolean rc = false;
            for ( int i = 0; i < arrSize; i++ )
               {
                arr[i] = new Launcher();
                // readBlock(PibFile) returns true or throws, so a bad block normally ends up in
                // the catch below rather than this branch.
                rc = arr[i].readBlock(pibFile);
                if ( !rc )
                   {
                    InstallFile_file.showError("Launcher", "readBlock Error", null);
                    return(null);
                   }
               }
            return(arr);
           }
        catch(Exception e)
           {
            InstallFile_file.showError("Launcher", "readArray exception", e);
            return(null);
           }
       }

    /**
     * A null array is written as a count of 0, so reading it back gives an empty array instead of
     * null. Otherwise the length is written and then each block; the loop stops at the first
     * failed block and returns false, and the blocks already written stay in the output.
     */
    public static boolean writeArray(PibFile pibFile, Launcher []arr)
       {
        try
           {
            boolean rc = false;
            // The null check comes before arr.length is read, which would otherwise throw.
            if ( arr == null )
               {
                rc = Xdr.writeInt(pibFile.getFile(), 0);
                return(rc);
               }

            rc = Xdr.writeInt(pibFile.getFile(), arr.length);

            if ( rc )
               {
                for ( int i = 0; i < arr.length; i++ )
                   {
                    rc = arr[i].writeBlock(pibFile);
                    if ( !rc )
                        return(false);
                   }
               }
            else
               return(false);
            return(true);
           }
        catch(Exception e)
           {
            InstallFile_file.showError("Launcher", "writeArray exception", e);
            return(false);
           }
       }

    // Array read/write on streams
    public static Launcher []readArray(DataInputStream in)
       {
        // The stream version of readArray. Here readBlock(in) catches its own errors, reports them
        // and returns false, so a bad block is handled by the branch below and reported twice:
        // once by readBlock and once here.
        try
           {
            int arrSize = Xdr.readInt(in);
            Launcher[] arr = new Launcher[arrSize];
            boolean rc = false;
            for ( int i = 0; i < arrSize; i++ )
               {
                arr[i] = new Launcher();
                rc = arr[i].readBlock(in);
                if ( !rc )
                   {
                    InstallFile_file.showError("Launcher", "readBlock Error", null);
                    return(null);
                   }
               }
            return(arr);
           }
        catch(Exception e)
           {
            InstallFile_file.showError("Launcher", "readArray exception", e);
            return(null);
           }
       }

    /**
     * Writes to a stream with the same rules as the PibFile overload: null becomes a count of 0,
     * and writing stops at the first failed block.
     */
    public static boolean writeArray(DataOutputStream s, Launcher []arr)
       {
        try
           {
            boolean rc = false;
            if ( arr == null )
               {
                rc = Xdr.writeInt(s, 0);
                return(rc);
               }

            rc = Xdr.writeInt(s, arr.length);

            if ( rc )
               {
                for ( int i = 0; i < arr.length; i++ )
                   {
                    rc = arr[i].writeBlock(s);
                    if ( !rc )
                        return(false);
                   }
               }
            else
               return(false);
            return(true);
           }
        catch(Exception e)
           {
            InstallFile_file.showError("Launcher", "writeArray exception", e);
            return(false);
           }
       }

    // Support methods for implementing StateEditable
    public void storeState(Hashtable state)
       {
        // Puts one entry per field under the field's own name, which restoreState looks up again;
        // int and boolean values are boxed. The icon entries hold the same FileDescription objects
        // as this launcher, not copies.
        state.put("id", new Integer(id));

        state.put("name", name);

        state.put("mainClass", mainClass);

        state.put("description", description);

        state.put("appArgs", appArgs);

        state.put("classpath", classpath);

        state.put("destination", destination);

        state.put("javaArgs", javaArgs);

        state.put("generateMenuEntry", new Boolean(generateMenuEntry));

        state.put("applicationMenu", applicationMenu);

        state.put("menuGroup", menuGroup);

        state.put("iconFileName", iconFileName);

        state.put("windowsIconFilename", windowsIconFilename);

        state.put("shutdownFile", shutdownFile);

        state.put("icon", icon);

        state.put("windowsIcon", windowsIcon);

       }

    /**
     * For each key found in the table, casts the value and applies it through the matching setter;
     * a missing key leaves that field as it is. A table holding only "name" mapped to "Demo"
     * changes the name and nothing else. A value of the wrong type under a key causes a
     * ClassCastException.
     */
    public void restoreState(Hashtable state)
       {
        Object obj = null;

        obj = state.get("id");
        if ( obj != null )
           setId(((Integer)obj).intValue());

        obj = state.get("name");
        if ( obj != null )
           setName((String)obj);

        obj = state.get("mainClass");
        if ( obj != null )
           setMainClass((String)obj);

        obj = state.get("description");
        if ( obj != null )
           setDescription((String)obj);

        obj = state.get("appArgs");
        if ( obj != null )
           setAppArgs((String)obj);

        obj = state.get("classpath");
        if ( obj != null )
           setClasspath((String)obj);

        obj = state.get("destination");
        if ( obj != null )
           setDestination((String)obj);

        obj = state.get("javaArgs");
        if ( obj != null )
           setJavaArgs((String)obj);

        obj = state.get("generateMenuEntry");
        if ( obj != null )
           setGenerateMenuEntry(((Boolean)obj).booleanValue());

        obj = state.get("applicationMenu");
        if ( obj != null )
           setApplicationMenu((String)obj);

        obj = state.get("menuGroup");
        if ( obj != null )
           setMenuGroup((String)obj);

        obj = state.get("iconFileName");
        if ( obj != null )
           setIconFileName((String)obj);

        obj = state.get("windowsIconFilename");
        if ( obj != null )
           setWindowsIconFilename((String)obj);

        obj = state.get("shutdownFile");
        if ( obj != null )
           setShutdownFile((String)obj);

        // Reinstalls the stored FileDescription object itself, so this launcher and the snapshot
        // share the same icon instance again.
        obj = state.get("icon");
        if ( obj != null )
           setIcon((FileDescription)obj);

        obj = state.get("windowsIcon");
        if ( obj != null )
           setWindowsIcon((FileDescription)obj);

       }


   }
