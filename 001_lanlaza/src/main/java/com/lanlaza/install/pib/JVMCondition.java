/*
 * Holds a JVM requirement, a JVMDescription plus an orBetter flag, and serialises it as a
 * versioned XDR block, either to a PibFile or to plain data streams. A block is the version int
 * BLOCKVER (0), then the bool, then the nested JVMDescription block. The readers record the
 * version they read and reject any version other than 0. Arrays are written as a count followed by
 * each block, and a null array is written as count 0. The StateEditable methods copy both fields
 * into and out of a Hashtable for Swing undo.
 */
package com.lanlaza.install.pib;

import com.lanlaza.xdr.PibFile;
import com.lanlaza.xdr.Xdr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

public class JVMCondition implements StateEditable
{

    public boolean orBetter;
    public JVMDescription jvm = new JVMDescription();
    ///////////////////////////////////////////////////////////////////////
    //  block handling code
    //
    private static final String fkNames[] = null;
    private static final String childFKs[] = null;
    //
    //  block version written by this class
    //
    public static final int BLOCKVER = 0;
    //
    //  block internals
    //
    private int _READVERSION_ = -1;

    //
    //  constructors
    //
    public JVMCondition(PibFile pibFile)
    {
        // Reads from the PibFile's current position; any read error escapes as an
        // IllegalArgumentException.
        readBlock(pibFile);
    }

    public JVMCondition()
    {
    }

    //
    //  utility functions
    //
    public String getBlockType()
    {
        return "JVMCondition";
    }

    public int getReadVersion()
    {
        return _READVERSION_;
    }

    public void setOrBetter(boolean val_)
    {
        this.orBetter = val_;
    }

    public void setJvm(JVMDescription val_)
    {
        this.jvm = val_;
    }

    public boolean getOrBetter()
    {
        return orBetter;
    }

    public JVMDescription getJvm()
    {
        return jvm;
    }

    public boolean hasPK()
    {
        // The block has no primary key, so getPK returns -1.
        return false;
    }

    public int getPK()
    {
        return (-1);
    }

    public String[] getFkNames()
    {
        return fkNames;
    }

    public int getFK(int i)
    {
        // Gives 0 for any index, since there are no foreign keys.
        return 0;
    }

    public String[] getChildFKs()
    {
        return childFKs;
    }

    //
    //  is-equal
    //

    public boolean isEqual(JVMCondition compBlock_)
    {
        // Checks orBetter first, then defers to JVMDescription.isEqual; compBlock_ and both jvm
        // fields must be non-null.
        if (orBetter != compBlock_.orBetter)
        {
            return false;
        }
        if ((jvm.isEqual(compBlock_.jvm)) != true)
        {
            return false;
        }
        return true;
    }

    // compare

    public void compare(PrintWriter pw, JVMCondition compBlock_)
    {
        // orBetter is printed only when it differs, while the nested comparison is always handed
        // to JVMDescription.compare.
        pw.println("Comparing sub-block type: JVMCondition");
        if (orBetter != compBlock_.orBetter)
        {
            pw.println("  orBetter Differs:");
            pw.println("   <" + orBetter);
            pw.println("   >" + compBlock_.orBetter);
        }
        jvm.compare(pw, compBlock_.jvm);
    }

    //
    //  write block
    //

    public boolean writeBlock(PibFile pibFile)
    {
        boolean rc;
        // && stops at the first failed write, so false may leave a partly written block; the
        // trailing true changes nothing.
        rc = Xdr.writeInt(pibFile.getFile(), BLOCKVER) &&
                Xdr.writeBool(pibFile.getFile(), orBetter) &&
                jvm.writeBlock(pibFile) &&
                true;
        return rc;

    }

    public boolean writeBlock(DataOutputStream s)
    {
        boolean rc;
        rc = Xdr.writeInt(s, BLOCKVER) &&
                Xdr.writeBool(s, orBetter) &&
                jvm.writeBlock(s) &&
                true;
        return rc;

    }

    //
    //  read block
    //

    public boolean readBlock(PibFile pibFile)
    {
        // Unlike the stream variant, this one signals every failure by throwing
        // IllegalArgumentException and never returns false; the cause's message is dropped only
        // for the version read.
        try
        {
            _READVERSION_ = Xdr.readInt(pibFile.getFile());
        } catch (Exception e)
        {
            throw new IllegalArgumentException("Error reading version no. for block: JVMCondition");
        }
        switch (_READVERSION_)
        {
            case 0:
                try
                {
                    orBetter = Xdr.readBool(pibFile.getFile());
                    // The nested description is read by its own PibFile constructor, carrying on
                    // in the same file right after the bool.
                    jvm = new JVMDescription(pibFile);
                    return true;
                } catch (IllegalArgumentException e)
                {
                    // IllegalArgumentExceptions from the nested read are rethrown unchanged, so
                    // their message is not wrapped a second time.
                    throw (e);
                } catch (Exception e)
                {
                    throw new IllegalArgumentException("Error reading block: JVMCondition (Ver. " + _READVERSION_ + ") " + e.getMessage());
                }

            default:
                throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: JVMCondition");
        }
    }

    /**
     * Every failure here is caught, reported through showError and turned into false.
     * _READVERSION_ may still have been set, and the fields may hold part of the data read.
     */
    public boolean readBlock(DataInputStream in)
    {
        try
        {
            try
            {
                _READVERSION_ = Xdr.readInt(in);
            } catch (Exception e)
            {
                throw new IllegalArgumentException("Error reading version no. for block: JVMCondition");
            }
            switch (_READVERSION_)
            {

                case 0:
                    try
                    {
                        orBetter = Xdr.readBool(in);
                        // A fresh JVMDescription replaces the current one before its block is
                        // read.
                        jvm = new JVMDescription();
                        jvm.readBlock(in);
                    } catch (IllegalArgumentException e)
                    {
                        throw (e);
                    } catch (Exception e)
                    {
                        throw new IllegalArgumentException("Error reading block: JVMCondition (Ver. " + _READVERSION_ + ") " + e.getMessage());
                    }
                    ;
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: JVMCondition");
            }
            return true;
        } catch (Exception e)
        {
            InstallFile_file.showError("JVMCondition", "readBlock Error: ", e);
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    public boolean dumpBlock(PrintWriter dumpFile)
    {
        // Any exception while dumping is swallowed, and false is returned.
        try
        {
            dumpFile.println("Dumping Block: JVMCondition");
            dumpFile.println("   orBetter=" + orBetter);
            jvm.dumpBlock(dumpFile);
            return true;
        } catch (Exception e)
        {

        }
        return false;
    }

    public static JVMCondition[] readArray(PibFile pibFile)
    {
        try
        {
            // A negative count makes array creation throw; like a failed element, that is reported
            // and gives null, never a partly filled array.
            int arrSize = Xdr.readInt(pibFile.getFile());
            JVMCondition arr[] = new JVMCondition[arrSize];
            for (int i = 0; i < arrSize; i++)
            {
                arr[i] = new JVMCondition();
                boolean rc = arr[i].readBlock(pibFile);
                if (rc != true)
                {
                    InstallFile_file.showError("JVMCondition", "readBlock Error", null);
                    return null;
                }
            }

            return arr;
        } catch (Exception e)
        {
            InstallFile_file.showError("JVMCondition", "readArray exception", e);
        }
        return null;
    }

    /**
     * A null array is written as count 0, so reading it back gives an empty array rather than
     * null.
     */
    public static boolean writeArray(PibFile pibFile, JVMCondition arr[])
    {
        try
        {
            boolean rc = false;
            if (arr == null)
            {
                rc = Xdr.writeInt(pibFile.getFile(), 0);
                return rc;
            } else
            {
                rc = Xdr.writeInt(pibFile.getFile(), arr.length);
            }
            if (rc != true)
            {

                return false;
            }
            for (int i = 0; i < arr.length; i++)
            {
                // A null element throws NullPointerException here, which the outer catch reports
                // before returning false.
                rc = arr[i].writeBlock(pibFile);
                if (rc != true)
                {

                    return false;
                }
            }
            return true;
        } catch (Exception e)
        {
            InstallFile_file.showError("JVMCondition", "writeArray exception", e);
        }
        return false;
    }

    public static JVMCondition[] readArray(DataInputStream in)
    {
        try
        {

            // Matches readArray(PibFile), except that element failures come back as false from the
            // stream readBlock instead of as exceptions.
            int arrSize = Xdr.readInt(in);
            JVMCondition arr[] = new JVMCondition[arrSize];
            for (int i = 0; i < arrSize; i++)
            {
                arr[i] = new JVMCondition();
                boolean rc = arr[i].readBlock(in);
                if (rc != true)
                {
                    InstallFile_file.showError("JVMCondition", "readBlock Error", null);
                    return null;
                }
            }

            return arr;
        } catch (Exception e)
        {
            InstallFile_file.showError("JVMCondition", "readArray exception", e);
        }
        return null;
    }

    public static boolean writeArray(DataOutputStream s, JVMCondition arr[])
    {
        try
        {
            boolean rc = false;
            if (arr == null)
            {
                rc = Xdr.writeInt(s, 0);
                return rc;
            } else
            {
                rc = Xdr.writeInt(s, arr.length);
            }
            if (rc != true)
            {

                return false;
            }
            for (int i = 0; i < arr.length; i++)
            {
                rc = arr[i].writeBlock(s);
                if (rc != true)
                {

                    return false;
                }
            }

            return true;
        } catch (Exception e)
        {
            InstallFile_file.showError("JVMCondition", "writeArray exception", e);
        }
        return false;
    }

    /////////////////////////////////////////////////////////////////////////
    // undo support

    @Override
    public void storeState(Hashtable state)
    {
        // orBetter is boxed into the map, while jvm is stored as the same object, so edits made to
        // it in place also show in the saved state.
        state.put("orBetter", orBetter);
        state.put("jvm", jvm);
    }

    /**
     * A missing key leaves its field unchanged; the stored Boolean is unboxed by the cast.
     */
    @Override
    public void restoreState(Hashtable state)
    {
        Object obj = null;

        obj = state.get("orBetter");
        if (obj != null)
        {
            setOrBetter((boolean) obj);
        }
        obj = state.get("jvm");
        if (obj != null)
        {
            setJvm((JVMDescription) obj);
        }
    }
}
