/*
 * Holds one cleanup entry, a file string plus a three-part major/minor/bugfix version, and moves
 * it to and from XDR-encoded data through Xdr, over either a PibFile's underlying file or a plain
 * data stream. Every block begins with the BLOCKVER integer, followed by the fields in a fixed
 * order. readBlock reads that integer first and switches on it, so the write order and the read
 * order must change together. Static readArray/writeArray wrap blocks in a count-prefixed list,
 * isEqual, compare and dumpBlock inspect field values, and storeState/restoreState copy the fields
 * through a Hashtable for Swing undo support.
 */
package com.lanlaza.install.pib;

import com.lanlaza.xdr.PibFile;
import com.lanlaza.xdr.Xdr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

public class CleanupFiles implements StateEditable {
    /**
     * Starts as "" so isEqual, compare and storeState work on an instance that has not been read
     * or set.
     */
    public String file = "";
    public int majorVersion;
    public int minorVersion;
    public int bugfixVersion;
    private static final String[] fkNames = null;
    private static final String[] childFKs = null;
    /**
     * Version written at the head of every block; readBlock accepts only 0, so a different value
     * here needs a matching case there before freshly written blocks can be read back.
     */
    public static final int BLOCKVER = 0;
    /**
     * Version found by the last readBlock; stays -1 on an instance made with the no-arg
     * constructor and never read.
     */
    private int _READVERSION_ = -1;

    /**
     * Reads at once from pibFile; a bad or unsupported block makes readBlock throw
     * IllegalArgumentException, which passes out of this constructor.
     */
    public CleanupFiles(PibFile pibFile) {
        readBlock(pibFile);
    }

    public CleanupFiles() {
    }

    /**
     * Returns the same type label that appears in this class's error, compare and dump messages.
     */
    public String getBlockType() {
        return "CleanupFiles";
    }

    public int getReadVersion() {
        return _READVERSION_;
    }

    public void setFile(String val_) {
        this.file = val_;
    }

    public void setMajorVersion(int val_) {
        this.majorVersion = val_;
    }

    public void setMinorVersion(int val_) {
        this.minorVersion = val_;
    }

    public void setBugfixVersion(int val_) {
        this.bugfixVersion = val_;
    }

    public String getFile() {
        return file;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getBugfixVersion() {
        return bugfixVersion;
    }

    /**
     * No primary key: hasPK is false and getPK returns -1.
     */
    public boolean hasPK() {
        return false;
    }

    public int getPK() {
        return -1;
    }

    /**
     * Returns null because no foreign-key names are declared, so callers get null rather than an
     * empty array.
     */
    public String[] getFkNames() {
        return (fkNames);
    }

    /**
     * Always 0 whatever i is, in line with there being no foreign keys.
     */
    public int getFK(int i) {
        int rc = 0;
        return (rc);
    }

    public String[] getChildFKs() {
        return (childFKs);
    }

    /**
     * Compares all four fields and stops at the first mismatch; file uses String.equals, so
     * this.file must be non-null, and compBlock_ itself must be non-null.
     */
    public boolean isEqual(CleanupFiles compBlock_) {
        if (!(this.file.equals(compBlock_.file))) {
            return (false);
        }
        if (!(this.majorVersion == compBlock_.majorVersion)) {
            return (false);
        }
        if (!(this.minorVersion == compBlock_.minorVersion)) {
            return (false);
        }
        if (!(this.bugfixVersion == compBlock_.bugfixVersion)) {
            return (false);
        }
        return true;
    }

    /**
     * Prints only the fields that differ, each as a '<' line with this block's value and a '>'
     * line with compBlock_'s; for equal blocks only the header line is printed.
     */
    public void compare(PrintWriter pw, CleanupFiles compBlock_) {
        pw.println("Comparing sub-block type: CleanupFiles");
        if (!(this.file.equals(compBlock_.file))) {
            pw.println("  file Differs:");
            pw.println("   <" + this.file);
            pw.println("   >" + compBlock_.file);
        }
        if (!(this.majorVersion == compBlock_.majorVersion)) {
            pw.println("  majorVersion Differs:");
            pw.println("   <" + this.majorVersion);
            pw.println("   >" + compBlock_.majorVersion);
        }
        if (!(this.minorVersion == compBlock_.minorVersion)) {
            pw.println("  minorVersion Differs:");
            pw.println("   <" + this.minorVersion);
            pw.println("   >" + compBlock_.minorVersion);
        }
        if (!(this.bugfixVersion == compBlock_.bugfixVersion)) {
            pw.println("  bugfixVersion Differs:");
            pw.println("   <" + this.bugfixVersion);
            pw.println("   >" + compBlock_.bugfixVersion);
        }
    }

    public boolean writeBlock(PibFile pibFile) {
        // Writes version, file, then major, minor and bugfix; && stops at the first false from
        // Xdr, so a failed write returns false and can leave a partial block behind.
        boolean rc = Xdr.writeInt(pibFile.getFile(), BLOCKVER)
                && Xdr.writeString(pibFile.getFile(), this.file, 102400)
                && Xdr.writeInt(pibFile.getFile(), this.majorVersion)
                && Xdr.writeInt(pibFile.getFile(), this.minorVersion)
                && Xdr.writeInt(pibFile.getFile(), this.bugfixVersion);
        return rc;
    }

    public boolean writeBlock(DataOutputStream s) {
        boolean rc = Xdr.writeInt(s, BLOCKVER)
                && Xdr.writeString(s, this.file, 102400)
                && Xdr.writeInt(s, this.majorVersion)
                && Xdr.writeInt(s, this.minorVersion)
                && Xdr.writeInt(s, this.bugfixVersion);
        return rc;
    }

    /**
     * Unlike the stream overload, this one never returns false: any failure leaves as
     * IllegalArgumentException, so callers must catch it.
     */
    public boolean readBlock(PibFile pibFile) {
        try {
            _READVERSION_ = Xdr.readInt(pibFile.getFile());
        } catch (Exception e) {
            throw (new IllegalArgumentException(
                    "Error reading version no. for block: CleanupFiles"));
        }
        // The version picks the field layout; only layout 0 exists, and any other value, including
        // one read from a misaligned position, ends in the default throw.
        switch (_READVERSION_) {
            case 0 : {
                try {
                    this.file = Xdr.readString(pibFile.getFile());
                    this.majorVersion = Xdr.readInt(pibFile.getFile());
                    this.minorVersion = Xdr.readInt(pibFile.getFile());
                    this.bugfixVersion = Xdr.readInt(pibFile.getFile());
                    // break leaves the switch once all four fields are read, skipping the default
                    // case's throw.
                    break;
                } catch (IllegalArgumentException e) {
                    throw (e);
                } catch (Exception e) {
                    throw (new IllegalArgumentException("Error reading block: CleanupFiles (Ver. " + _READVERSION_
                            +") "
                            + e.getMessage()));
                }
            }
            default : {
                throw (new IllegalArgumentException(
                        "Unsupported Version (" + _READVERSION_
                                +") encountered in block: CleanupFiles"));
            }
        }
        return true;
    }

    /**
     * Same layout as the PibFile overload, but the outer catch turns every failure into a
     * showError report and a false result instead of an exception.
     */
    public boolean readBlock(DataInputStream in) {
        try {
            try {
                _READVERSION_ = Xdr.readInt(in);
            } catch (Exception e) {
                throw (new IllegalArgumentException(
                        "Error reading version no. for block: CleanupFiles"));
            }
            switch (_READVERSION_) {
                case 0 : {
                    try {
                        this.file = Xdr.readString(in);
                        this.majorVersion = Xdr.readInt(in);
                        this.minorVersion = Xdr.readInt(in);
                        this.bugfixVersion = Xdr.readInt(in);
                        break;
                    } catch (IllegalArgumentException e) {
                        throw (e);
                    } catch (Exception e) {
                        throw (new IllegalArgumentException("Error reading block: CleanupFiles (Ver. "
                                + _READVERSION_ + ") "
                                + e.getMessage()));
                    }
                }
                default : {
                    throw (new IllegalArgumentException(
                            "Unsupported Version (" + _READVERSION_
                                    +") encountered in block: CleanupFiles"));
                }
            }
            return true;
        } catch (Exception e) {
            InstallFile_file.showError("CleanupFiles", "readBlock Error: ", e);
            return false;
        }
    }

    /**
     * PrintWriter reports output errors through checkError, not exceptions, so false here only
     * follows a runtime exception.
     */
    public boolean dumpBlock(PrintWriter dumpFile) {
        try {
            dumpFile.println("Dumping Block: CleanupFiles");
            dumpFile.println("   file=" + this.file);
            dumpFile.println("   majorVersion=" + this.majorVersion);
            dumpFile.println("   minorVersion=" + this.minorVersion);
            dumpFile.println("   bugfixVersion=" + this.bugfixVersion);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads an int count, then that many blocks. A count of 0 gives an empty array; a negative
     * count makes the allocation throw, which lands in the catch and gives null; a failing element
     * also gives null, dropping the elements already read.
     */
    public static CleanupFiles[] readArray(PibFile pibFile) {
        try {
            int arrSize = Xdr.readInt(pibFile.getFile());
            CleanupFiles[] arr = new CleanupFiles[arrSize];
            for (int i = 0; i < arrSize; i++) {
                arr[i] = new CleanupFiles();
                boolean rc = (arr[i]).readBlock(pibFile);
                if (!rc) {
                    InstallFile_file.showError("CleanupFiles", "readBlock Error", null);
                    return (null);
                }
            }
            return (arr);
        } catch (Exception e) {
            InstallFile_file.showError("CleanupFiles", "readArray exception", e);
            return (null);
        }
    }

    /**
     * A null array is written as count 0, so readArray later returns an empty array, not null.
     * Otherwise the length goes first, then each block; a null element throws
     * NullPointerException, which is caught, reported and turned into false.
     */
    public static boolean writeArray(PibFile pibFile, CleanupFiles[] arr) {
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
            InstallFile_file.showError("CleanupFiles", "writeArray exception", e);
            return (false);
        }
    }

    /**
     * Stream counterpart of readArray(PibFile); here readBlock reports its own failure and returns
     * false, so a failing element is reported once there and once more here before null is
     * returned.
     */
    public static CleanupFiles[] readArray(DataInputStream in) {
        try {
            int arrSize = Xdr.readInt(in);
            CleanupFiles[] arr = new CleanupFiles[arrSize];
            for (int i = 0; i < arrSize; i++) {
                arr[i] = new CleanupFiles();
                boolean rc = (arr[i]).readBlock(in);
                if (!rc) {
                    InstallFile_file.showError("CleanupFiles", "readBlock Error", null);
                    return (null);
                }
            }
            return (arr);
        } catch (Exception e) {
            InstallFile_file.showError("CleanupFiles", "readArray exception", e);
            return (null);
        }
    }

    /**
     * Same format as writeArray(PibFile): count first, with a null array written as count 0.
     */
    public static boolean writeArray(DataOutputStream s, CleanupFiles[] arr) {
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
            InstallFile_file.showError("CleanupFiles", "writeArray exception", e);
            return (false);
        }
    }

    /**
     * Ints are autoboxed to Integer, which restoreState casts back; Hashtable.put rejects null
     * values, so file must be non-null here.
     */
    @Override
    public void storeState(Hashtable state) {
        state.put("file", file);
        state.put("majorVersion", majorVersion);
        state.put("minorVersion", minorVersion);
        state.put("bugfixVersion", bugfixVersion);
    }

    /**
     * Keys missing from state leave their field unchanged; a value of the wrong type makes its
     * cast throw ClassCastException.
     */
    @Override
    public void restoreState(Hashtable state) {
        Object obj = null;
        obj = state.get("file");
        if (obj != null) {
            setFile((String) obj);
        }
        obj = state.get("majorVersion");
        if (obj != null) {
            setMajorVersion(((Integer) obj).intValue());
        }
        obj = state.get("minorVersion");
        if (obj != null) {
            setMinorVersion(((Integer) obj).intValue());
        }
        obj = state.get("bugfixVersion");
        if (obj != null) {
            setBugfixVersion(((Integer) obj).intValue());
        }
    }

}
