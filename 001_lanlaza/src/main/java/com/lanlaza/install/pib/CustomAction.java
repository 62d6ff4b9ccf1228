/*
 * Describes one custom action, made up of a name, an init class name, two flags, and a jar given
 * both as a file name string and as a nested FileDescription. The action moves to and from
 * XDR-encoded data through Xdr, over a PibFile's file or a plain data stream. writeBlock always
 * emits version BLOCKVER (1), while readBlock also accepts version 0, whose layout has no required
 * flag. The nested FileDescription is written and read last through its own methods, so its
 * encoding sits directly after the scalar fields. Static array helpers add a count prefix, and
 * storeState/restoreState copy the fields through a Hashtable for Swing undo support.
 */
package com.lanlaza.install.pib;

import com.lanlaza.xdr.PibFile;
import com.lanlaza.xdr.Xdr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

public class CustomAction implements StateEditable {
    /**
     * name, initClassName and jarFileName start as "" so isEqual, compare and storeState work on
     * an instance that has not been read or set.
     */
    public String name = "";
    public String initClassName = "";
    public boolean beforeFeature;
    public boolean required;
    public String jarFileName = "";
    /**
     * Starts as a fresh FileDescription so writeBlock, isEqual, compare and dumpBlock can call
     * into it on a new instance; readBlock replaces it with a newly read one.
     */
    public FileDescription jarFile = new FileDescription();
    private static final String[] fkNames = null;
    private static final String[] childFKs = null;
    /**
     * Written at the head of every block. readBlock handles 0 and 1, so any new value needs its
     * own case there before blocks carrying it can be read back.
     */
    public static final int BLOCKVER = 1;
    /**
     * Set by the last readBlock and -1 until then; a value of 0 shows the block came from the
     * layout without the required flag.
     */
    private int _READVERSION_ = -1;

    /**
     * Reads right away; an IllegalArgumentException from readBlock passes out of this constructor.
     */
    public CustomAction(PibFile pibFile) {
        readBlock(pibFile);
    }

    public CustomAction() {
    }

    public String getBlockType() {
        return "CustomAction";
    }

    public int getReadVersion() {
        return _READVERSION_;
    }

    public void setName(String val_) {
        this.name = val_;
    }

    public void setInitClassName(String val_) {
        this.initClassName = val_;
    }

    public void setBeforeFeature(boolean val_) {
        this.beforeFeature = val_;
    }

    public void setRequired(boolean val_) {
        this.required = val_;
    }

    public void setJarFileName(String val_) {
        this.jarFileName = val_;
    }

    public void setJarFile(FileDescription val_) {
        this.jarFile = val_;
    }

    public String getName() {
        return name;
    }

    public String getInitClassName() {
        return initClassName;
    }

    public boolean getBeforeFeature() {
        return beforeFeature;
    }

    public boolean getRequired() {
        return required;
    }

    public String getJarFileName() {
        return jarFileName;
    }

    public FileDescription getJarFile() {
        return jarFile;
    }

    /**
     * No primary key: hasPK is false and getPK returns -1 to match.
     */
    public boolean hasPK() {
        return false;
    }

    public int getPK() {
        return -1;
    }

    /**
     * Null rather than an empty array, since no foreign-key names are declared.
     */
    public String[] getFkNames() {
        return (fkNames);
    }

    /**
     * Always 0 for any i.
     */
    public int getFK(int i) {
        int rc = 0;
        return (rc);
    }

    public String[] getChildFKs() {
        return (childFKs);
    }

    /**
     * Checks the five scalar fields in order, then delegates to FileDescription.isEqual for
     * jarFile; this block's string fields and compBlock_ itself must be non-null, or equals throws
     * NullPointerException.
     */
    public boolean isEqual(CustomAction compBlock_) {
        if (!(this.name.equals(compBlock_.name))) {
            return (false);
        }
        if (!(this.initClassName.equals(compBlock_.initClassName))) {
            return (false);
        }
        if (!(this.beforeFeature == compBlock_.beforeFeature)) {
            return (false);
        }
        if (!(this.required == compBlock_.required)) {
            return (false);
        }
        if (!(this.jarFileName.equals(compBlock_.jarFileName))) {
            return (false);
        }
        if (!this.jarFile.isEqual(compBlock_.jarFile)) {
            return (false);
        }
        return true;
    }

    /**
     * Each differing scalar field prints a '<' line for this block and a '>' line for compBlock_;
     * jarFile is always passed on to FileDescription.compare, whatever the scalar results.
     */
    public void compare(PrintWriter pw, CustomAction compBlock_) {
        pw.println("Comparing sub-block type: CustomAction");
        if (!(this.name.equals(compBlock_.name))) {
            pw.println("  name Differs:");
            pw.println("   <" + this.name);
            pw.println("   >" + compBlock_.name);
        }
        if (!(this.initClassName.equals(compBlock_.initClassName))) {
            pw.println("  initClassName Differs:");
            pw.println("   <" + this.initClassName);
            pw.println("   >" + compBlock_.initClassName);
        }
        if (!(this.beforeFeature == compBlock_.beforeFeature)) {
            pw.println("  beforeFeature Differs:");
            pw.println("   <" + this.beforeFeature);
            pw.println("   >" + compBlock_.beforeFeature);
        }
        if (!(this.required == compBlock_.required)) {
            pw.println("  required Differs:");
            pw.println("   <" + this.required);
            pw.println("   >" + compBlock_.required);
        }
        if (!(this.jarFileName.equals(compBlock_.jarFileName))) {
            pw.println("  jarFileName Differs:");
            pw.println("   <" + this.jarFileName);
            pw.println("   >" + compBlock_.jarFileName);
        }
        (this.jarFile).compare(pw, compBlock_.jarFile);
    }

    public boolean writeBlock(PibFile pibFile) {
        // Field order is the version-1 layout that readBlock expects: name, initClassName,
        // beforeFeature, required, jarFileName, then the nested jarFile block. && stops at the
        // first failing write, returning false and possibly leaving a partial block.
        boolean rc = Xdr.writeInt(pibFile.getFile(), BLOCKVER)
                && Xdr.writeString(pibFile.getFile(), this.name, 80)
                && Xdr.writeString(pibFile.getFile(), this.initClassName, 240)
                && Xdr.writeBool(pibFile.getFile(), this.beforeFeature)
                && Xdr.writeBool(pibFile.getFile(), this.required)
                && Xdr.writeString(pibFile.getFile(), this.jarFileName, 1024)
                && (this.jarFile).writeBlock(pibFile);
        return (rc);
    }

    public boolean writeBlock(DataOutputStream s) {
        boolean rc = Xdr.writeInt(s, BLOCKVER)
                && Xdr.writeString(s, this.name, 80)
                && Xdr.writeString(s, this.initClassName, 240)
                && Xdr.writeBool(s, this.beforeFeature)
                && Xdr.writeBool(s, this.required)
                && Xdr.writeString(s, this.jarFileName, 1024)
                && (this.jarFile).writeBlock(s);
        return (rc);
    }

    /**
     * Throws IllegalArgumentException on any failure rather than returning false; only a
     * successful read reaches return true.
     */
    public boolean readBlock(PibFile pibFile) {
        try {
            _READVERSION_ = Xdr.readInt(pibFile.getFile());
        } catch (Exception e) {
            throw (new IllegalArgumentException(
                    "Error reading version no. for block: CustomAction"));
        }
        switch (_READVERSION_) {
            // Version 0 carries no required flag, so jarFileName follows beforeFeature directly
            // and required keeps the value it had before the call; on a new instance that is
            // false.
            case 0 : {
                try {
                    this.name = Xdr.readString(pibFile.getFile());
                    this.initClassName = Xdr.readString(pibFile.getFile());
                    this.beforeFeature = Xdr.readBool(pibFile.getFile());
                    this.jarFileName = Xdr.readString(pibFile.getFile());
                    // The FileDescription constructor reads the nested block from the current file
                    // position, so it must come after jarFileName, mirroring writeBlock.
                    this.jarFile = new FileDescription(pibFile);
                    // break leaves the switch; without it control would fall into case 1 and read
                    // a second set of fields.
                    break;
                } catch (IllegalArgumentException e) {
                    throw (e);
                } catch (Exception e) {
                    throw (new IllegalArgumentException("Error reading block: CustomAction (Ver. " + _READVERSION_
                            +") "
                            + e.getMessage()));
                }
            }
            // Version 1 adds required between beforeFeature and jarFileName, the same order
            // writeBlock uses.
            case 1 : {
                try {
                    this.name = Xdr.readString(pibFile.getFile());
                    this.initClassName = Xdr.readString(pibFile.getFile());
                    this.beforeFeature = Xdr.readBool(pibFile.getFile());
                    this.required = Xdr.readBool(pibFile.getFile());
                    this.jarFileName = Xdr.readString(pibFile.getFile());
                    this.jarFile = new FileDescription(pibFile);
                    break;
                } catch (IllegalArgumentException e) {
                    throw (e);
                } catch (Exception e) {
                    throw (new IllegalArgumentException("Error reading block: CustomAction (Ver. " + _READVERSION_
                            +") "
                            + e.getMessage()));
                }
            }
            // Any version other than 0 or 1, for example 2, is rejected with the version number in
            // the message.
            default : {
                throw (new IllegalArgumentException(
                        "Unsupported Version (" + _READVERSION_
                                +") encountered in block: CustomAction"));
            }
        }
        return true;
    }

    /**
     * Stream overload: it reads the same two layouts, but the outer catch reports any failure with
     * showError and returns false instead of throwing.
     */
    public boolean readBlock(DataInputStream in) {
        try {
            try {
                _READVERSION_ = Xdr.readInt(in);
            } catch (Exception e) {
                throw (new IllegalArgumentException(
                        "Error reading version no. for block: CustomAction"));
            }
            switch (_READVERSION_) {
                case 0 : {
                    try {
                        this.name = Xdr.readString(in);
                        this.initClassName = Xdr.readString(in);
                        this.beforeFeature = Xdr.readBool(in);
                        this.jarFileName = Xdr.readString(in);
                        // The nested block is read into a fresh FileDescription through its stream
                        // readBlock, where the PibFile overload uses a constructor.
                        this.jarFile = new FileDescription();
                        (this.jarFile).readBlock(in);
                        break;
                    } catch (IllegalArgumentException e) {
                        throw (e);
                    } catch (Exception e) {
                        throw (new IllegalArgumentException("Error reading block: CustomAction (Ver. " + _READVERSION_
                                +") "
                                + e.getMessage()));
                    }
                }
                case 1 : {
                    try {
                        this.name = Xdr.readString(in);
                        this.initClassName = Xdr.readString(in);
                        this.beforeFeature = Xdr.readBool(in);
                        this.required = Xdr.readBool(in);
                        this.jarFileName = Xdr.readString(in);
                        this.jarFile = new FileDescription();
                        (this.jarFile).readBlock(in);
                        break;
                    } catch (IllegalArgumentException e) {
                        throw (e);
                    } catch (Exception e) {
                        throw (new IllegalArgumentException("Error reading block: CustomAction (Ver. " + _READVERSION_
                                +") "
                                + e.getMessage()));
                    }
                }
                default : {
                    throw (new IllegalArgumentException(
                            "Unsupported Version (" + _READVERSION_
                                    +") encountered in block: CustomAction"));
                }
            }
            return true;
        } catch (Exception e) {
            InstallFile_file.showError("CustomAction", "readBlock Error: ", e);
            return false;
        }
    }

    /**
     * Prints the scalar fields, then lets jarFile dump its own block into the same writer; false
     * only follows a runtime exception, since PrintWriter signals output errors through
     * checkError.
     */
    public boolean dumpBlock(PrintWriter dumpFile) {
        try {
            dumpFile.println("Dumping Block: CustomAction");
            dumpFile.println("   name=" + this.name);
            dumpFile.println("   initClassName=" + this.initClassName);
            dumpFile.println("   beforeFeature=" + this.beforeFeature);
            dumpFile.println("   required=" + this.required);
            dumpFile.println("   jarFileName=" + this.jarFileName);
            (this.jarFile).dumpBlock(dumpFile);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads a count, then that many blocks. A count of 0 gives an empty array; a negative count
     * throws at allocation and gives null, as does an element failure, which drops any elements
     * already read.
     */
    public static CustomAction[] readArray(PibFile pibFile) {
        try {
            int arrSize = Xdr.readInt(pibFile.getFile());
            CustomAction[] arr = new CustomAction[arrSize];
            for (int i = 0; i < arrSize; i++) {
                arr[i] = new CustomAction();
                boolean rc = (arr[i]).readBlock(pibFile);
                if (!rc) {
                    InstallFile_file.showError("CustomAction", "readBlock Error", null);
                    return (null);
                }
            }
            return (arr);
        } catch (Exception e) {
            InstallFile_file.showError("CustomAction", "readArray exception", e);
            return (null);
        }
    }

    /**
     * A null array is written as count 0, so it reads back as an empty array. A null element
     * throws NullPointerException, reported through showError with false returned, while earlier
     * elements stay written.
     */
    public static boolean writeArray(PibFile pibFile, CustomAction[] arr) {
        try {
            boolean rc = false;
            if (arr == null) {
                rc = Xdr.writeInt(pibFile.getFile(), 0);
                return (rc);
            }
            rc = Xdr.writeInt(pibFile.getFile(), (arr.length));
            if (!(rc)) {
                return (false);
            }
            for (int i = 0; i < (arr.length); i++) {
                rc = (arr[i]).writeBlock(pibFile);
                if (!(rc)) {
                    return (false);
                }
            }
            return (true);
        } catch (Exception e) {
            InstallFile_file.showError("CustomAction", "writeArray exception", e);
            return (false);
        }
    }

    /**
     * Stream version of readArray; a failing element is reported first inside readBlock and again
     * here before null is returned.
     */
    public static CustomAction[] readArray(DataInputStream in) {
        try {
            int arrSize = Xdr.readInt(in);
            CustomAction[] arr = new CustomAction[arrSize];
            for (int i = 0; i < arrSize; i++) {
                arr[i] = new CustomAction();
                boolean rc = (arr[i]).readBlock(in);
                if (!rc) {
                    InstallFile_file.showError("CustomAction", "readBlock Error", null);
                    return (null);
                }
            }
            return (arr);
        } catch (Exception e) {
            InstallFile_file.showError("CustomAction", "readArray exception", e);
            return (null);
        }
    }

    /**
     * Same count-prefixed format as the PibFile overload, with a null array written as count 0.
     */
    public static boolean writeArray(DataOutputStream s, CustomAction[] arr) {
        try {
            boolean rc = false;
            if (arr == null) {
                rc = Xdr.writeInt(s, 0);
                return (rc);
            }
            rc = Xdr.writeInt(s, (arr.length));
            if (!(rc)) {
                return (false);
            }
            for (int i = 0; i < (arr.length); i++) {
                rc = (arr[i]).writeBlock(s);
                if (!(rc)) {
                    return (false);
                }
            }
            return (true);
        } catch (Exception e) {
            InstallFile_file.showError("CustomAction", "writeArray exception", e);
            return (false);
        }
    }

    /**
     * Booleans are autoboxed, and jarFile is stored as the same object, not a copy, so later edits
     * to that FileDescription also change what the saved state holds; Hashtable.put rejects null,
     * so no field may be null here.
     */
    @Override
    public void storeState(Hashtable state) {
        state.put("name", name);
        state.put("initClassName", initClassName);
        state.put("beforeFeature", beforeFeature);
        state.put("required", required);
        state.put("jarFileName", jarFileName);
        state.put("jarFile", jarFile);
    }

    /**
     * Only keys present in state are applied; jarFile is put back by reference through setJarFile,
     * and a value of the wrong type throws ClassCastException.
     */
    @Override
    public void restoreState(Hashtable state) {
        Object obj = null;
        obj = state.get("name");
        if (obj != null) {
            setName((String) obj);
        }
        obj = state.get("initClassName");
        if (obj != null) {
            setInitClassName((String) obj);
        }
        obj = state.get("beforeFeature");
        if (obj != null) {
            setBeforeFeature(((Boolean) obj).booleanValue());
        }
        obj = state.get("required");
        if (obj != null) {
            setRequired(((Boolean) obj).booleanValue());
        }
        obj = state.get("jarFileName");
        if (obj != null) {
            setJarFileName((String) obj);
        }
        obj = state.get("jarFile");
        if (obj != null) {
            setJarFile((FileDescription) obj);
        }
    }

}
