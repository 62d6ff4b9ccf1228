/*
 * Holds a name with a three-part version number (major, minor, bugfix) and moves it to and from an
 * XDR-encoded stream through the Xdr helpers, either through a PibFile or through plain Data
 * streams. Each writer prefixes the fields with BLOCKVER, which is 0, and each reader accepts only
 * version 0, so the written and read layouts match: version int, name, then three ints. The static
 * readArray and writeArray methods frame count-prefixed sequences of blocks. isEqual, compare and
 * dumpBlock report on field values, and storeState and restoreState implement StateEditable for
 * undo snapshots.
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
 * 'CleanupFeature' sub-block class definition.
 */
public class CleanupFeature implements StateEditable
{
    /**
     * Reads immediately; a failure comes out of readBlock(PibFile) as IllegalArgumentException, so
     * construction throws instead of returning a partly read object.
     */
    public CleanupFeature(PibFile pibFile)
    {
        readBlock(pibFile);
    }

    /**
     * Leaves an empty name and all three version numbers at 0; readArray creates blocks this way
     * and then fills them.
     */
    public CleanupFeature()
    {
    }

    public String getBlockType()
    {
        return "CleanupFeature";
    }

    /**
     * Returns -1 before any read and 0 after a successful one. If readBlock threw after reading an
     * unsupported number, it returns that number, for example 1.
     */
    public int getReadVersion()
    {
        return _READVERSION_;
    }

    public void setName(String val_)
    {
        name = val_;
    }

    public void setMajorVersion(int val_)
    {
        majorVersion = val_;
    }

    public void setMinorVersion(int val_)
    {
        minorVersion = val_;
    }

    public void setBugfixVersion(int val_)
    {
        bugfixVersion = val_;
    }

    public String getName()
    {
        return name;
    }

    public int getMajorVersion()
    {
        return majorVersion;
    }

    public int getMinorVersion()
    {
        return minorVersion;
    }

    public int getBugfixVersion()
    {
        return bugfixVersion;
    }

    /**
     * The block has no primary key, so hasPK is false and getPK returns the -1 sentinel.
     */
    public boolean hasPK()
    {
        return false;
    }

    public int getPK()
    {
        return -1;
    }

    /**
     * Both key-name arrays are null constants, so callers get null rather than an empty array.
     */
    public String[] getFkNames()
    {
        return fkNames;
    }

    /**
     * Returns 0 for any index, because the block declares no foreign keys.
     */
    public int getFK(int i)
    {
        return 0;
    }

    public String[] getChildFKs()
    {
        return childFKs;
    }

    /**
     * Compares the name and then major, minor and bugfix, returning false at the first difference.
     * For example, 2.1.0 against 2.1.3 passes name, major and minor and fails on bugfix. This
     * object's name must be non-null because equals is called on it.
     */
    public boolean isEqual(CleanupFeature compBlock_)
    {
        if (!name.equals(compBlock_.name))
        {
            return false;
        }

        if (majorVersion != compBlock_.majorVersion)
        {
            return false;
        }

        if (minorVersion != compBlock_.minorVersion)
        {
            return false;
        }

        if (bugfixVersion != compBlock_.bugfixVersion)
        {
            return false;
        }

        return true;
    }

    /**
     * Reports every differing field rather than stopping at the first one. For example,
     * majorVersion 1 against 2 prints "  majorVersion Differs:", "   <1", "   >2". If nothing
     * differs, only the header line is printed.
     */
    public void compare(PrintWriter pw, CleanupFeature compBlock_)
    {
        pw.println("Comparing sub-block type: CleanupFeature");

        if (!name.equals(compBlock_.name))
        {
            pw.println("  name Differs:");
            pw.println("   <" + name);
            pw.println("   >" + compBlock_.name);
        }

        if (majorVersion != compBlock_.majorVersion)
        {
            pw.println("  majorVersion Differs:");
            pw.println("   <" + majorVersion);
            pw.println("   >" + compBlock_.majorVersion);
        }

        if (minorVersion != compBlock_.minorVersion)
        {
            pw.println("  minorVersion Differs:");
            pw.println("   <" + minorVersion);
            pw.println("   >" + compBlock_.minorVersion);
        }

        if (bugfixVersion != compBlock_.bugfixVersion)
        {
            pw.println("  bugfixVersion Differs:");
            pw.println("   <" + bugfixVersion);
            pw.println("   >" + compBlock_.bugfixVersion);
        }
    }

    /**
     * Writes the version int, then the name with 1024 as the size argument to Xdr.writeString,
     * then the three version numbers. The && chain stops at the first write that returns false and
     * gives false; earlier bytes stay written.
     */
    public boolean writeBlock(PibFile pibFile)
    {
        boolean rc = Xdr.writeInt(pibFile.getFile(), BLOCKVER) &&
                Xdr.writeString(pibFile.getFile(), name, 1024) &&
                Xdr.writeInt(pibFile.getFile(), majorVersion) &&
                Xdr.writeInt(pibFile.getFile(), minorVersion) &&
                Xdr.writeInt(pibFile.getFile(), bugfixVersion);

        return rc;
    }

    /**
     * Writes the same byte layout as the PibFile variant, so output from either can be read by
     * either readBlock.
     */
    public boolean writeBlock(DataOutputStream s)
    {
        boolean rc = Xdr.writeInt(s, BLOCKVER) &&
                Xdr.writeString(s, name, 1024) &&
                Xdr.writeInt(s, majorVersion) &&
                Xdr.writeInt(s, minorVersion) &&
                Xdr.writeInt(s, bugfixVersion);

        return rc;
    }

    /**
     * Accepts only version 0. Every failure throws IllegalArgumentException, so true is the only
     * value ever returned and errors reach callers only as exceptions.
     */
    public boolean readBlock(PibFile pibFile)
    {
        try
        {
            // Stored before the switch so that getReadVersion and the messages below report the
            // number found, even when it is rejected.
            _READVERSION_ = Xdr.readInt(pibFile.getFile());
        }
        catch(Exception e)
        {
            throw new IllegalArgumentException("Error reading version no. for block: CleanupFeature");
        }

        switch(_READVERSION_)
        {
        case 0:
            try
            {
                name = Xdr.readString(pibFile.getFile());
                majorVersion = Xdr.readInt(pibFile.getFile());
                minorVersion = Xdr.readInt(pibFile.getFile());
                bugfixVersion = Xdr.readInt(pibFile.getFile());
                break;
            }
            catch(IllegalArgumentException e)
            {
                // An IllegalArgumentException raised by the Xdr reads passes through as is. Other
                // exceptions are wrapped with the version number and their message.
                throw e;
            }
            catch(Exception e)
            {
                throw new IllegalArgumentException("Error reading block: CleanupFeature (Ver. " + _READVERSION_ + ") " + e.getMessage());
            }
        default:
            // Any other number, for example 1, is rejected after the version int has been
            // consumed, so the stream is left inside the block.
            throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: CleanupFeature");
        }

        return true;
    }

    /**
     * Uses the same layout check as the PibFile variant, but the outer try turns every exception,
     * including the ones thrown inside, into a showError report and a false return, so callers
     * must check the result.
     */
    public boolean readBlock(DataInputStream in)
    {
        try
        {
            try
            {
                _READVERSION_ = Xdr.readInt(in);
            }
            catch(Exception e)
            {
                throw new IllegalArgumentException("Error reading version no. for block: CleanupFeature");
            }

            switch(_READVERSION_)
            {
            case 0:
                try
                {
                    name = Xdr.readString(in);
                    majorVersion = Xdr.readInt(in);
                    minorVersion = Xdr.readInt(in);
                    bugfixVersion = Xdr.readInt(in);
                    break;
                }
                catch(IllegalArgumentException e)
                {
                    throw e;
                }
                catch(Exception e)
                {
                    throw new IllegalArgumentException("Error reading block: CleanupFeature (Ver. " + _READVERSION_ + ") " + e.getMessage());
                }
            default:
                throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: CleanupFeature");
            }

            // Reached only after all version-0 fields have been read.
            return true;

        }
        catch(Exception e)
        {
            InstallFile_file.showError("CleanupFeature", "readBlock Error: ", e);
        }

        return false;
    }

    /**
     * Prints a header and one name=value line per field. Returns false only if printing throws;
     * PrintWriter itself does not throw on write errors.
     */
    public boolean dumpBlock(PrintWriter dumpFile)
    {
        try
        {
            dumpFile.println("Dumping Block: CleanupFeature");

            dumpFile.println("   name=" + name);
            dumpFile.println("   majorVersion=" + majorVersion);
            dumpFile.println("   minorVersion=" + minorVersion);
            dumpFile.println("   bugfixVersion=" + bugfixVersion);
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * Reads a count, then that many blocks. A count of 0 gives an empty array. readBlock(PibFile)
     * throws rather than returning false, so failures land in the catch, which reports them and
     * returns null instead of a partial array.
     */
    public static CleanupFeature[] readArray(PibFile pibFile)
    {
        try
        {
            // The count is used directly as the array length, so a negative value throws
            // NegativeArraySizeException, which is reported and returned as null.
            int arrSize = Xdr.readInt(pibFile.getFile());

            CleanupFeature[] arr = new CleanupFeature[arrSize];

            boolean rc = false;

            for(int i = 0; i < arrSize; i++)
            {
                arr[i] = new CleanupFeature();

                rc = arr[i].readBlock(pibFile);

                if (!rc)
                {
                    InstallFile_file.showError("CleanupFeature","readBlock Error", null);
                    return null;
                }
            }

            return arr;
        }
        catch(Exception e)
        {
            InstallFile_file.showError("CleanupFeature","readArray exception", e);
            return null;
        }
    }

    /**
     * Writes the count and then each block. A null array is written as count 0, so it reads back
     * as an empty array rather than null. Returns false at the first failed write, with earlier
     * data already written; a null element throws, and the exception is caught, reported and
     * returned as false.
     */
    public static boolean writeArray(PibFile pibFile, CleanupFeature[] arr)
    {
        try
        {
            boolean rc = false;

            if (arr == null)
            {
                rc = Xdr.writeInt(pibFile.getFile(), 0);
                return rc;
            }

            rc = Xdr.writeInt(pibFile.getFile(), arr.length);

            if (!rc)
            {
                return false;
            }

            for(int i = 0; i < arr.length; i++)
            {
                rc = arr[i].writeBlock(pibFile);
    
                if (!rc)
                {
                    return false;
                }
            }

            return true;
        }
        catch(Exception e)
        {
            InstallFile_file.showError("CleanupFeature","writeArray exception", e);
            return false;
        }
    }

    /**
     * Stream counterpart of readArray. readBlock(in) reports its own error and returns false, and
     * this loop then reports again and returns null.
     */
    public static CleanupFeature[] readArray(DataInputStream in)
    {
        try
        {
            int arrSize = Xdr.readInt(in);

            CleanupFeature[] arr = new CleanupFeature[arrSize];

            boolean rc = false;

            for(int i = 0; i < arrSize; i++)
            {
                arr[i] = new CleanupFeature();

                rc = arr[i].readBlock(in);

                if (!rc)
                {
                    InstallFile_file.showError("CleanupFeature","readBlock Error", null);
                    return null;
                }
            }

            return arr;
        }
        catch(Exception e)
        {
            InstallFile_file.showError("CleanupFeature","readArray exception", e);
            return null;
        }
    }

    /**
     * Uses the same count-then-blocks framing as the PibFile writeArray, so
     * readArray(DataInputStream) can read its output.
     */
    public static boolean writeArray(DataOutputStream s, CleanupFeature[] arr)
    {
        try
        {
            boolean rc = false;

            if (arr == null)
            {
                rc = Xdr.writeInt(s, 0);
                return rc;
            }

            rc = Xdr.writeInt(s, arr.length);

            if (!rc)
            {
                return false;
            }

            for(int i = 0; i < arr.length; i++)
            {
                rc = arr[i].writeBlock(s);
    
                if (!rc)
                {
                    return false;
                }
            }

            return true;
        }
        catch(Exception e)
        {
            InstallFile_file.showError("CleanupFeature","writeArray exception", e);
            return false;
        }
    }

    /*******************************************
     * Implementation of the StateEditable interface 
     */

    public void storeState(Hashtable state)
    {
        // Hashtable rejects null values, so a null name makes put throw NullPointerException. The
        // three int fields are boxed to Integer.
        state.put("name", name);
        state.put("majorVersion", majorVersion);
        state.put("minorVersion", minorVersion);
        state.put("bugfixVersion", bugfixVersion);
    }

    public void restoreState(Hashtable state)
    {
        // A missing key leaves its field unchanged, so a partial snapshot restores only what it
        // holds. Present values are cast back to String or Integer and unboxed into the setters.
        Object obj = null;

        obj = state.get("name");
        if (obj != null)
        {
            setName((String)obj); 
        }

        obj = state.get("majorVersion");
        if (obj != null)
        {
            setMajorVersion((Integer)obj); 
        }

        obj = state.get("minorVersion");
        if (obj != null)
        {
            setMinorVersion((Integer)obj); 
        }

        obj = state.get("bugfixVersion");
        if (obj != null)
        {
            setBugfixVersion((Integer)obj); 
        }

    }

    /*******************************************
     * Public Data Items (FieldNames)
     */

    public String name = "";
    /**
     * The version numbers default to 0 until a read or setter assigns them.
     */
    public int majorVersion;
    public int minorVersion;
    public int bugfixVersion;

    /*******************************************
     * Private Data Items (ForeignKeys)
     */

    private static final String[] fkNames = null;

    private static final String[] childFKs = null;

    /**
     * The writers emit this version and the readers accept only this value, so raising it needs a
     * new case in both readBlock methods.
     */
    public static final int BLOCKVER = 0;

    /**
     * -1 means no version number has been read into this object yet.
     */
    private int _READVERSION_ = -1;
}
