/*
 * Holds a named entry with a word size, an integer OS code, two FileDescription sub-blocks and a
 * license flag, and moves it to and from an XDR-encoded stream through the Xdr helpers, either
 * through a PibFile or through plain Data streams. The writers always emit the version-2 layout,
 * prefixed with BLOCKVER. The readers first read a version number into _READVERSION_ and then
 * choose the field layout for version 0, 1 or 2. The static readArray and writeArray methods frame
 * a count-prefixed run of blocks. isEqual, compare and dumpBlock check and report field values,
 * and storeState and restoreState implement StateEditable so an undo step can snapshot and restore
 * the fields.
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
 * 'BundledJavaVM' sub-block class definition.
 */
public class BundledJavaVM implements StateEditable
{
    /**
     * Reads the block at the file's current position straight away; a read failure comes out of
     * readBlock as IllegalArgumentException, so the constructor throws and no object is returned.
     */
    public BundledJavaVM(PibFile pibFile)
    {
        readBlock(pibFile);
    }

    /**
     * Leaves every field at its declared default: empty name, wordSize 64, os 0, new empty
     * FileDescriptions and licenseRequired true. readArray builds blocks this way and then calls
     * readBlock on them.
     */
    public BundledJavaVM()
    {
    }

    /**
     * Returns the same literal that this class uses in its error, compare and dump messages.
     */
    public String getBlockType()
    {
        return "BundledJavaVM";
    }

    /**
     * Stays -1 until a readBlock has read a version number. After that it holds the number found
     * in the stream, which can be 0, 1 or 2, or an unsupported value if readBlock threw right
     * after reading it.
     */
    public int getReadVersion()
    {
        return _READVERSION_;
    }

    public void setName(String val_)
    {
        name = val_;
    }

    public void setWordSize(int val_)
    {
        wordSize = val_;
    }

    public void setOs(int val_)
    {
        os = val_;
    }

    public void setFile(FileDescription val_)
    {
        file = val_;
    }

    public void setLicense(FileDescription val_)
    {
        license = val_;
    }

    public void setLicenseRequired(boolean val_)
    {
        licenseRequired = val_;
    }

    public String getName()
    {
        return name;
    }

    public int getWordSize()
    {
        return wordSize;
    }

    public int getOs()
    {
        return os;
    }

    public FileDescription getFile()
    {
        return file;
    }

    public FileDescription getLicense()
    {
        return license;
    }

    public boolean getLicenseRequired()
    {
        return licenseRequired;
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
     * fkNames and childFKs are both null constants, so these getters return null rather than empty
     * arrays.
     */
    public String[] getFkNames()
    {
        return fkNames;
    }

    /**
     * Returns 0 for any index, including out-of-range ones, because the block declares no foreign
     * keys.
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
     * Checks the six serialised fields in write order and returns false at the first mismatch.
     * legacy__0_description is not checked, so two blocks that differ only in it count as equal.
     * This object's name, file and license must be non-null, because methods are called on them.
     */
    public boolean isEqual(BundledJavaVM compBlock_)
    {
        if (!name.equals(compBlock_.name))
        {
            return false;
        }

        if (wordSize != compBlock_.wordSize)
        {
            return false;
        }

        if (os != compBlock_.os)
        {
            return false;
        }

        if (!file.isEqual(compBlock_.file))
        {
            return false;
        }

        if (!license.isEqual(compBlock_.license))
        {
            return false;
        }

        if (licenseRequired != compBlock_.licenseRequired)
        {
            return false;
        }

        return true;
    }

    /**
     * Unlike isEqual, this keeps going after a mismatch and reports every differing scalar as two
     * lines: this object's value after "<" and the other's after ">". For example, wordSize 64
     * against 32 prints "  wordSize Differs:", "   <64", "   >32". The two FileDescriptions print
     * their own reports through their compare methods.
     */
    public void compare(PrintWriter pw, BundledJavaVM compBlock_)
    {
        pw.println("Comparing sub-block type: BundledJavaVM");

        if (!name.equals(compBlock_.name))
        {
            pw.println("  name Differs:");
            pw.println("   <" + name);
            pw.println("   >" + compBlock_.name);
        }

        if (wordSize != compBlock_.wordSize)
        {
            pw.println("  wordSize Differs:");
            pw.println("   <" + wordSize);
            pw.println("   >" + compBlock_.wordSize);
        }

        if (os != compBlock_.os)
        {
            pw.println("  os Differs:");
            pw.println("   <" + os);
            pw.println("   >" + compBlock_.os);
        }

        file.compare(pw, compBlock_.file);
        license.compare(pw, compBlock_.license);

        if (licenseRequired != compBlock_.licenseRequired)
        {
            pw.println("  licenseRequired Differs:");
            pw.println("   <" + licenseRequired);
            pw.println("   >" + compBlock_.licenseRequired);
        }
    }

    /**
     * The field order here defines the version-2 layout: version int, name, wordSize, os, file
     * block, license block, licenseRequired. The && chain stops at the first write that returns
     * false and gives false, but bytes already written stay in the file. The name is passed to
     * Xdr.writeString with 80 as its size argument.
     */
    public boolean writeBlock(PibFile pibFile)
    {
        boolean rc = Xdr.writeInt(pibFile.getFile(), BLOCKVER) &&
                Xdr.writeString(pibFile.getFile(), name, 80) &&
                Xdr.writeInt(pibFile.getFile(), wordSize) &&
                Xdr.writeInt(pibFile.getFile(), os) &&
                file.writeBlock(pibFile) &&
                license.writeBlock(pibFile) &&
                Xdr.writeBool(pibFile.getFile(), licenseRequired);

        return rc;
    }

    /**
     * Writes the same layout as the PibFile variant, so readBlock(DataInputStream) can read this
     * output; the chain stops at the first write that returns false.
     */
    public boolean writeBlock(DataOutputStream s)
    {
        boolean rc = Xdr.writeInt(s, BLOCKVER) &&
                Xdr.writeString(s, name, 80) &&
                Xdr.writeInt(s, wordSize) &&
                Xdr.writeInt(s, os) &&
                file.writeBlock(s) &&
                license.writeBlock(s) &&
                Xdr.writeBool(s, licenseRequired);

        return rc;
    }

    /**
     * Reads the version and then the matching field layout. Any failure throws
     * IllegalArgumentException instead of returning false, so the method only ever returns true;
     * callers learn of failure through the exception.
     */
    public boolean readBlock(PibFile pibFile)
    {
        try
        {
            // Assigned before the switch so that getReadVersion and the later error messages both
            // show the version that was found.
            _READVERSION_ = Xdr.readInt(pibFile.getFile());
        }
        catch(Exception e)
        {
            throw new IllegalArgumentException("Error reading version no. for block: BundledJavaVM");
        }

        switch(_READVERSION_)
        {
        // The version-0 layout has an extra string after the name. It is kept only in
        // legacy__0_description, and the next writeBlock drops it because that writes the
        // version-2 layout.
        case 0:
            try
            {
                name = Xdr.readString(pibFile.getFile());
                legacy__0_description = Xdr.readString(pibFile.getFile());
                wordSize = Xdr.readInt(pibFile.getFile());
                os = Xdr.readInt(pibFile.getFile());
                file = new FileDescription(pibFile);
                license = new FileDescription(pibFile);
                break;
            }
            catch(IllegalArgumentException e)
            {
                // An IllegalArgumentException raised by the Xdr calls or by the FileDescription
                // constructors passes through unchanged. Any other exception is wrapped with the
                // version number and its own message.
                throw e;
            }
            catch(Exception e)
            {
                throw new IllegalArgumentException("Error reading block: BundledJavaVM (Ver. " + _READVERSION_ + ") " + e.getMessage());
            }
        // The version-1 layout has no licenseRequired. The field keeps its current value: true on
        // a fresh object, or whatever an earlier read or setter left on a reused one.
        case 1:
            try
            {
                name = Xdr.readString(pibFile.getFile());
                wordSize = Xdr.readInt(pibFile.getFile());
                os = Xdr.readInt(pibFile.getFile());
                file = new FileDescription(pibFile);
                license = new FileDescription(pibFile);
                break;
            }
            catch(IllegalArgumentException e)
            {
                throw e;
            }
            catch(Exception e)
            {
                throw new IllegalArgumentException("Error reading block: BundledJavaVM (Ver. " + _READVERSION_ + ") " + e.getMessage());
            }
        // Version 2 is the layout that writeBlock produces, so a block written by this class reads
        // back through this case.
        case 2:
            try
            {
                name = Xdr.readString(pibFile.getFile());
                wordSize = Xdr.readInt(pibFile.getFile());
                os = Xdr.readInt(pibFile.getFile());
                file = new FileDescription(pibFile);
                license = new FileDescription(pibFile);
                licenseRequired = Xdr.readBool(pibFile.getFile());
                break;
            }
            catch(IllegalArgumentException e)
            {
                throw e;
            }
            catch(Exception e)
            {
                throw new IllegalArgumentException("Error reading block: BundledJavaVM (Ver. " + _READVERSION_ + ") " + e.getMessage());
            }
        // Any other number, such as 3 or -1, is rejected after the version int has been consumed,
        // leaving the stream positioned inside the block.
        default:
            throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: BundledJavaVM");
        }

        return true;
    }

    /**
     * Uses the same version dispatch as the PibFile variant, but builds each nested
     * FileDescription empty and then fills it with readBlock(in). The outer try catches every
     * exception, including the ones thrown inside, reports it through InstallFile_file.showError
     * and returns false, so callers must check the return value.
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
                throw new IllegalArgumentException("Error reading version no. for block: BundledJavaVM");
            }

            switch(_READVERSION_)
            {
            case 0:
                try
                {
                    name = Xdr.readString(in);
                    legacy__0_description = Xdr.readString(in);
                    wordSize = Xdr.readInt(in);
                    os = Xdr.readInt(in);
                    file = new FileDescription();
                    file.readBlock(in);
                    license = new FileDescription();
                    license.readBlock(in);
                    break;
                }
                catch(IllegalArgumentException e)
                {
                    throw e;
                }
                catch(Exception e)
                {
                    throw new IllegalArgumentException("Error reading block: BundledJavaVM (Ver. " + _READVERSION_ + ") " + e.getMessage());
                }
            case 1:
                try
                {
                    name = Xdr.readString(in);
                    wordSize = Xdr.readInt(in);
                    os = Xdr.readInt(in);
                    file = new FileDescription();
                    file.readBlock(in);
                    license = new FileDescription();
                    license.readBlock(in);
                    break;
                }
                catch(IllegalArgumentException e)
                {
                    throw e;
                }
                catch(Exception e)
                {
                    throw new IllegalArgumentException("Error reading block: BundledJavaVM (Ver. " + _READVERSION_ + ") " + e.getMessage());
                }
            case 2:
                try
                {
                    name = Xdr.readString(in);
                    wordSize = Xdr.readInt(in);
                    os = Xdr.readInt(in);
                    file = new FileDescription();
                    file.readBlock(in);
                    license = new FileDescription();
                    license.readBlock(in);
                    licenseRequired = Xdr.readBool(in);
                    break;
                }
                catch(IllegalArgumentException e)
                {
                    throw e;
                }
                catch(Exception e)
                {
                    throw new IllegalArgumentException("Error reading block: BundledJavaVM (Ver. " + _READVERSION_ + ") " + e.getMessage());
                }
            default:
                throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: BundledJavaVM");
            }

            // Reached only when a recognised version's fields have all been read.
            return true;

        }
        catch(Exception e)
        {
            InstallFile_file.showError("BundledJavaVM", "readBlock Error: ", e);
        }

        return false;
    }

    /**
     * Prints one line per scalar field and lets the FileDescriptions print themselves;
     * legacy__0_description is not printed. Returns false only if something inside throws, for
     * example when file or license is null.
     */
    public boolean dumpBlock(PrintWriter dumpFile)
    {
        try
        {
            dumpFile.println("Dumping Block: BundledJavaVM");

            dumpFile.println("   name=" + name);
            dumpFile.println("   wordSize=" + wordSize);
            dumpFile.println("   os=" + os);
            file.dumpBlock(dumpFile);
            license.dumpBlock(dumpFile);
            dumpFile.println("   licenseRequired=" + licenseRequired);
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * Reads a count and then that many blocks. A count of 0 gives an empty array. Because
     * readBlock(PibFile) throws rather than returning false, failures arrive in the catch below,
     * which reports them and returns null, never a partly filled array.
     */
    public static BundledJavaVM[] readArray(PibFile pibFile)
    {
        try
        {
            // The count becomes the array length directly; a negative count throws
            // NegativeArraySizeException, which the catch turns into a report and null.
            int arrSize = Xdr.readInt(pibFile.getFile());

            BundledJavaVM[] arr = new BundledJavaVM[arrSize];

            boolean rc = false;

            for(int i = 0; i < arrSize; i++)
            {
                arr[i] = new BundledJavaVM();

                rc = arr[i].readBlock(pibFile);

                if (!rc)
                {
                    InstallFile_file.showError("BundledJavaVM","readBlock Error", null);
                    return null;
                }
            }

            return arr;
        }
        catch(Exception e)
        {
            InstallFile_file.showError("BundledJavaVM","readArray exception", e);
            return null;
        }
    }

    /**
     * Writes the element count and then each block. A null array is written as count 0, so reading
     * it back gives an empty array, not null. Returns false at the first failed write, after the
     * count and any earlier blocks are already in the file. A null element throws
     * NullPointerException, which is caught, reported and returned as false.
     */
    public static boolean writeArray(PibFile pibFile, BundledJavaVM[] arr)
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
            InstallFile_file.showError("BundledJavaVM","writeArray exception", e);
            return false;
        }
    }

    /**
     * Stream counterpart of readArray. Here readBlock(in) reports its own errors and returns
     * false, and this loop then reports a second time and returns null.
     */
    public static BundledJavaVM[] readArray(DataInputStream in)
    {
        try
        {
            int arrSize = Xdr.readInt(in);

            BundledJavaVM[] arr = new BundledJavaVM[arrSize];

            boolean rc = false;

            for(int i = 0; i < arrSize; i++)
            {
                arr[i] = new BundledJavaVM();

                rc = arr[i].readBlock(in);

                if (!rc)
                {
                    InstallFile_file.showError("BundledJavaVM","readBlock Error", null);
                    return null;
                }
            }

            return arr;
        }
        catch(Exception e)
        {
            InstallFile_file.showError("BundledJavaVM","readArray exception", e);
            return null;
        }
    }

    /**
     * Uses the same count-then-blocks framing as the PibFile writeArray, for reading back with
     * readArray(DataInputStream).
     */
    public static boolean writeArray(DataOutputStream s, BundledJavaVM[] arr)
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
            InstallFile_file.showError("BundledJavaVM","writeArray exception", e);
            return false;
        }
    }

    /*******************************************
     * Implementation of the StateEditable interface 
     */

    public void storeState(Hashtable state)
    {
        // Hashtable rejects null values, so a null name, file or license makes put throw
        // NullPointerException. wordSize, os and licenseRequired are boxed to Integer and Boolean.
        // legacy__0_description and _READVERSION_ are not saved.
        state.put("name", name);
        state.put("wordSize", wordSize);
        state.put("os", os);
        state.put("file", file);
        state.put("license", license);
        state.put("licenseRequired", licenseRequired);
    }

    public void restoreState(Hashtable state)
    {
        // Each key is optional: a missing key leaves its field unchanged. Values that are present
        // are cast back to the types storeState put in, and the Integer and Boolean values are
        // unboxed on the way into the setters. The FileDescription values are the same objects
        // storeState put in, so changes made to them in place are still visible after a restore.
        Object obj = null;

        obj = state.get("name");
        if (obj != null)
        {
            setName((String)obj); 
        }

        obj = state.get("wordSize");
        if (obj != null)
        {
            setWordSize((Integer)obj); 
        }

        obj = state.get("os");
        if (obj != null)
        {
            setOs((Integer)obj); 
        }

        obj = state.get("file");
        if (obj != null)
        {
            setFile((FileDescription)obj); 
        }

        obj = state.get("license");
        if (obj != null)
        {
            setLicense((FileDescription)obj); 
        }

        obj = state.get("licenseRequired");
        if (obj != null)
        {
            setLicenseRequired((Boolean)obj); 
        }

    }

    /*******************************************
     * Public Data Items (FieldNames)
     */

    public String name = "";
    /**
     * These initialisers apply to blocks built with the no-arg constructor and to any field that
     * an older-version read does not assign.
     */
    public int wordSize = 64;
    public int os;
    public FileDescription file = new FileDescription();
    public FileDescription license = new FileDescription();
    /**
     * A version 0 or 1 read leaves this default true in place.
     */
    public boolean licenseRequired = true;
    /**
     * Filled only by version-0 reads; it is never written, compared, dumped or saved in the undo
     * state.
     */
    public String legacy__0_description = "";

    /*******************************************
     * Private Data Items (ForeignKeys)
     */

    private static final String[] fkNames = null;

    private static final String[] childFKs = null;

    /**
     * Every writeBlock writes this version. The readers accept it plus the older layouts 0 and 1,
     * so raising it needs a new case in both readBlock methods.
     */
    public static final int BLOCKVER = 2;

    /**
     * -1 means no version number has been read into this object yet.
     */
    private int _READVERSION_ = -1;
}
