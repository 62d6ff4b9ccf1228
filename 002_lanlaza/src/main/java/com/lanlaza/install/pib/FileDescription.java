/*
 * Holds the attributes of one file entry in a PIB block and moves them between memory and an
 * XDR-encoded stream, either a PibFile or a DataInputStream/DataOutputStream. Each write emits a
 * version integer (BLOCKVER) followed by ten fields in a fixed order. Each read takes the version
 * first and then picks the field layout for that version; version 0 data has no zipExtract. The
 * static array helpers write a count and then call the per-block write or read for each element.
 * Comparison, text dump and Swing undo snapshots through storeState and restoreState all cover the
 * same ten fields.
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
 * Fields are public and also reachable through setters and getters; a new instance keeps the
 * defaults below until a read or a setter replaces them.
 */
public class FileDescription
implements  StateEditable
{
    // PIB Block Attributes
    public  String  name = "New File";
    /**
     * The stream order is set inside writeBlock and readBlock, not by this declaration order; both
     * writers and every version branch of both readers must list the fields identically.
     */
    public  boolean binary = true;
    public  boolean zipExtract = false;
    public  int fileSize;
    public  int compressedSize;
    /**
     * fileSize, compressedSize and crc32 are Java ints, so they pass through Xdr.writeInt and
     * readInt as signed 32-bit values, and a CRC above 0x7FFFFFFF is held as a negative number.
     */
    public  int crc32;
    public  boolean destRelativeTo = true;
    public  String  srcLocation = "";
    public  String  destLocation = "";
    public  int fileID;

    /**
     * Both arrays are null, so getFkNames and getChildFKs return null rather than an empty array,
     * and callers must check for null.
     */
    private static final String[] fkNames = null;
    private static final String[] childFKs = null;
    /**
     * Written as the first integer of every block by both writeBlock overloads; readBlock accepts
     * this value and the older 0.
     */
    public  static final int BLOCKVER = 1;

    /**
     * Stays -1 until a readBlock call reads a version integer. It is set before any field is read,
     * so after a failed field read it still holds the version that was read.
     */
    private int _READVERSION_ = -1;

    /**
     * Fills the fields from the current position of pibFile; this readBlock overload throws
     * IllegalArgumentException on bad data, so construction fails with that exception instead of
     * returning an object.
     */
    public  FileDescription (PibFile pibFile)
    {
        readBlock (pibFile);
    }

    /**
     * Keeps the defaults; readArray uses this constructor and then calls readBlock.
     */
    public  FileDescription () {}

    /**
     * Fixed type tag, the same text used in the error and dump messages.
     */
    public String getBlockType ()
    {
        return "FileDescription";
    }

    /**
     * Returns the version of the last block read, or -1 if none was read; writeBlock always writes
     * BLOCKVER whatever this holds.
     */
    public int getReadVersion ()
    {
        return _READVERSION_;
    }

    // Attributes -----------------------------------------------------------
    public void setName (String val_) { this.name = val_; }
    /**
     * Plain setters; restoreState goes through them, while the stream readers assign the fields
     * directly.
     */
    public void setBinary (boolean val_) { this.binary = val_; }
    public void setZipExtract (boolean val_) { this.zipExtract = val_; }
    public void setFileSize (int val_) { this.fileSize = val_; }
    public void setCompressedSize (int val_) { this.compressedSize = val_; }
    public void setCrc32 (int val_) { this.crc32 = val_; }
    public void setDestRelativeTo (boolean val_) { this.destRelativeTo = val_; }
    public void setSrcLocation (String val_) { this.srcLocation = val_; }
    public void setDestLocation (String val_) { this.destLocation = val_; }
    public void setFileID (int val_) { this.fileID = val_; }

    public String getName () { return name; }
    public boolean getBinary () { return binary; }
    public boolean getZipExtract () { return zipExtract; }
    public int getFileSize () { return fileSize; }
    public int getCompressedSize () { return compressedSize; }
    public int getCrc32 () { return crc32; }
    public boolean getDestRelativeTo () { return destRelativeTo; }
    public String getSrcLocation () { return srcLocation; }
    public String getDestLocation () { return destLocation; }
    public int getFileID () { return fileID; }

    /**
     * This block has no primary or foreign keys: hasPK is false, getPK returns -1 and getFK
     * returns 0 for any index.
     */
    public boolean hasPK () { return false; }
    public int getPK () { return -1; }

    public String[] getFkNames() { return this.fkNames; }
    public int getFK (int i) { return 0; }
    public String[] getChildFKs() { return this.childFKs; }

    /**
     * Field-by-field equality over all ten attributes that stops at the first difference;
     * compBlock_ and this block's three string fields must not be null, because equals is called
     * on them.
     */
    public boolean isEqual (FileDescription compBlock_)
    {
        if (!this.name.equals(compBlock_.name)) { return false; }
        if (this.binary != compBlock_.binary) { return false; }
        if (this.zipExtract != compBlock_.zipExtract) { return false; }
        if (this.fileSize != compBlock_.fileSize) { return false; }
        if (this.compressedSize != compBlock_.compressedSize) { return false; }
        if (this.crc32 != compBlock_.crc32) { return false; }
        if (this.destRelativeTo != compBlock_.destRelativeTo) { return false; }
        if (!this.srcLocation.equals(compBlock_.srcLocation)) { return false; }
        if (!this.destLocation.equals(compBlock_.destLocation)) { return false; }
        if (this.fileID != compBlock_.fileID) { return false; }

        return true;
    }

    /**
     * Prints a header line, then a three-line entry for each differing field, with this block's
     * value after "<" and compBlock_'s after ">"; equal blocks print only the header. For example,
     * fileSize 10 against 12 prints "fileSize Differs:", "<10", ">12".
     */
    public void compare (PrintWriter pw, FileDescription compBlock_)
    {
        pw.println("Comparing sub-block type: FileDescription");

        if (!this.name.equals(compBlock_.name))
        {
            pw.println("  name Differs:");
            pw.println("   <"+this.name);
            pw.println("   >"+compBlock_.name);
        }

        if (this.binary != compBlock_.binary)
        {
            pw.println("  binary Differs:");
            pw.println("   <"+this.binary);
            pw.println("   >"+compBlock_.binary);
        }

        if (this.zipExtract != compBlock_.zipExtract)
        {
            pw.println("  zipExtract Differs:");
            pw.println("   <"+this.zipExtract);
            pw.println("   >"+compBlock_.zipExtract);
        }

        if (this.fileSize != compBlock_.fileSize)
        {
            pw.println("  fileSize Differs:");
            pw.println("   <"+this.fileSize);
            pw.println("   >"+compBlock_.fileSize);
        }

        if (this.compressedSize != compBlock_.compressedSize)
        {
            pw.println("  compressedSize Differs:");
            pw.println("   <"+this.compressedSize);
            pw.println("   >"+compBlock_.compressedSize);
        }

        if (this.crc32 != compBlock_.crc32)
        {
            pw.println("  crc32 Differs:");
            pw.println("   <"+this.crc32);
            pw.println("   >"+compBlock_.crc32);
        }

        if (this.destRelativeTo != compBlock_.destRelativeTo)
        {
            pw.println("  destRelativeTo Differs:");
            pw.println("   <"+this.destRelativeTo);
            pw.println("   >"+compBlock_.destRelativeTo);
        }

        if (!this.srcLocation.equals(compBlock_.srcLocation))
        {
            pw.println("  srcLocation Differs:");
            pw.println("   <"+this.srcLocation);
            pw.println("   >"+compBlock_.srcLocation);
        }

        if (!this.destLocation.equals(compBlock_.destLocation))
        {
            pw.println("  destLocation Differs:");
            pw.println("   <"+this.destLocation);
            pw.println("   >"+compBlock_.destLocation);
        }

        if (this.fileID != compBlock_.fileID)
        {
            pw.println("  fileID Differs:");
            pw.println("   <"+this.fileID);
            pw.println("   >"+compBlock_.fileID);
        }

    }

    public boolean writeBlock (PibFile pibFile )
    {
        // The && chain stops at the first write that returns false, so later fields are not
        // written and the stream may hold a partial block. The string limits 120 and 240 are
        // passed to Xdr.writeString. BLOCKVER goes first so readers can pick the layout.
        boolean rc = Xdr.writeInt (pibFile.getFile(), BLOCKVER)
            && Xdr.writeString (pibFile.getFile(), this.name, 120)
            && Xdr.writeBool (pibFile.getFile(), this.binary)
            && Xdr.writeBool (pibFile.getFile(), this.zipExtract)
            && Xdr.writeInt (pibFile.getFile(), this.fileSize)
            && Xdr.writeInt (pibFile.getFile(), this.compressedSize)
            && Xdr.writeInt (pibFile.getFile(), this.crc32)
            && Xdr.writeBool (pibFile.getFile(), this.destRelativeTo)
            && Xdr.writeString (pibFile.getFile(), this.srcLocation, 240)
            && Xdr.writeString (pibFile.getFile(), this.destLocation, 240)
            && Xdr.writeInt (pibFile.getFile(), this.fileID)
            ;

        return rc;
    }

    /**
     * Same layout and short-circuit behaviour as the PibFile overload; the two must stay identical
     * for data to round-trip between them.
     */
    public boolean writeBlock (DataOutputStream s)
    {
        boolean rc = Xdr.writeInt (s, BLOCKVER)
            && Xdr.writeString (s, this.name, 120)
            && Xdr.writeBool (s, this.binary)
            && Xdr.writeBool (s, this.zipExtract)
            && Xdr.writeInt (s, this.fileSize)
            && Xdr.writeInt (s, this.compressedSize)
            && Xdr.writeInt (s, this.crc32)
            && Xdr.writeBool (s, this.destRelativeTo)
            && Xdr.writeString (s, this.srcLocation, 240)
            && Xdr.writeString (s, this.destLocation, 240)
            && Xdr.writeInt (s, this.fileID)
            ;

        return rc;
    }

    /**
     * Reads one block from pibFile into this object and either returns true or throws
     * IllegalArgumentException, because the outer catch only rethrows.
     */
    public boolean readBlock (PibFile pibFile)
    {
        try
        {
        	// Any failure reading the version integer, such as end of stream, becomes an
        	// IllegalArgumentException naming the block; the original cause is not attached.
        	try { _READVERSION_ = Xdr.readInt (pibFile.getFile());  }
            catch (Exception e)
        	{
            	throw new IllegalArgumentException ("Error reading version no. for block: "+ "FileDescription");
        	}

			// The version selects the field layout. Fields are assigned as they are read, so a
			// failure midway leaves the earlier fields already overwritten.
			switch (_READVERSION_)
			{

			// Version 0 has no zipExtract entry: binary is followed directly by fileSize, and
			// zipExtract keeps its current value, which is false on a new instance.
			case 0:

				try
				{
					this.name = Xdr.readString (pibFile.getFile());
					this.binary = Xdr.readBool (pibFile.getFile());
					this.fileSize = Xdr.readInt (pibFile.getFile());
					this.compressedSize = Xdr.readInt (pibFile.getFile());
					this.crc32 = Xdr.readInt (pibFile.getFile());
					this.destRelativeTo = Xdr.readBool (pibFile.getFile());
					this.srcLocation = Xdr.readString (pibFile.getFile());
					this.destLocation = Xdr.readString (pibFile.getFile());
					this.fileID = Xdr.readInt (pibFile.getFile());

				}
				catch (IllegalArgumentException e) { throw e; }
				catch (Exception e)
				{
					// An IllegalArgumentException passes through unchanged; any other exception is
					// wrapped with the version in the message, e.g. "Error reading block:
					// FileDescription (Ver. 0) " followed by the cause's message.
					throw new IllegalArgumentException ("Error reading block: "+ "FileDescription"+ " (Ver. "+
						_READVERSION_+ ") "+ e.getMessage());
				}

			break;

			// Version 1, the layout writeBlock produces, adds zipExtract right after binary.
			case 1:

				try
				{
					this.name = Xdr.readString (pibFile.getFile());
					this.binary = Xdr.readBool (pibFile.getFile());
					this.zipExtract = Xdr.readBool (pibFile.getFile());
					this.fileSize = Xdr.readInt (pibFile.getFile());
					this.compressedSize = Xdr.readInt (pibFile.getFile());
					this.crc32 = Xdr.readInt (pibFile.getFile());
					this.destRelativeTo = Xdr.readBool (pibFile.getFile());
					this.srcLocation = Xdr.readString (pibFile.getFile());
					this.destLocation = Xdr.readString (pibFile.getFile());
					this.fileID = Xdr.readInt (pibFile.getFile());

				}
				catch (IllegalArgumentException e) { throw e; }
				catch (Exception e)
				{
					throw new IllegalArgumentException ("Error reading block: "+ "FileDescription"+ " (Ver. "+
						_READVERSION_+ ") "+ e.getMessage());
				}

			break;

			// Any other version, including a negative one, stops the read before any field is
			// touched.
			default:
				throw new IllegalArgumentException ("Unsupported Version ("+ _READVERSION_+ ") encountered in block: "+
					"FileDescription");

			} // switch

			return true;

        } // try
        catch (IllegalArgumentException e) { throw e; }
    }

    /**
     * Uses the same layouts as the PibFile overload. Here every exception is caught at the end,
     * reported through InstallFile_file.showError and turned into a false return, so callers test
     * the result instead of catching.
     */
    public boolean readBlock (DataInputStream in)
    {
        try
        {
        	try { _READVERSION_ = Xdr.readInt (in); }
            catch (Exception e) {
            	throw new IllegalArgumentException ("Error reading version no. for block: "+ "FileDescription"); }

        	switch (_READVERSION_) {

        	case 0:

        		try {
        			this.name = Xdr.readString (in);
					this.binary = Xdr.readBool (in);
					this.fileSize = Xdr.readInt (in);
					this.compressedSize = Xdr.readInt (in);
					this.crc32 = Xdr.readInt (in);
					this.destRelativeTo = Xdr.readBool (in);
					this.srcLocation = Xdr.readString (in);
					this.destLocation = Xdr.readString (in);
					this.fileID = Xdr.readInt (in);

        		}
				catch (IllegalArgumentException e) { throw e; }
				catch (Exception e) {
					throw new IllegalArgumentException ("Error reading block: "+ "FileDescription"+ " (Ver. "+
						_READVERSION_+ ") "+ e.getMessage());
				}

			break;

			case 1:

				try
				{
					this.name = Xdr.readString (in);
					this.binary = Xdr.readBool (in);
					this.zipExtract = Xdr.readBool (in);
					this.fileSize = Xdr.readInt (in);
					this.compressedSize = Xdr.readInt (in);
					this.crc32 = Xdr.readInt (in);
					this.destRelativeTo = Xdr.readBool (in);
					this.srcLocation = Xdr.readString (in);
					this.destLocation = Xdr.readString (in);
					this.fileID = Xdr.readInt (in);

				}
				catch (IllegalArgumentException e) { throw e; }
				catch (Exception e)
				{
					throw new IllegalArgumentException ("Error reading block: "+ "FileDescription"+ " (Ver. "+
						_READVERSION_+ ") "+ e.getMessage());
				}

			break;

			default:
				throw new IllegalArgumentException ("Unsupported Version ("+ _READVERSION_+ ") encountered in block: "+
					"FileDescription");

			} // switch

			return true;

        } // try
        catch (Exception e)
        {
            // Reports with the block name and the caught exception; some fields may already be
            // updated when this runs.
            InstallFile_file.showError ("FileDescription", "readBlock Error: ", e);
        	return false;
        }
    }

    /**
     * Writes a header and one "name=value" line per field in stream order; returns false only if
     * printing throws.
     */
    public boolean dumpBlock (PrintWriter dumpFile)
    {
        try
        {
            dumpFile.println ("Dumping Block: FileDescription");
            dumpFile.println ("   name=" + this.name);
            dumpFile.println ("   binary=" + this.binary);
            dumpFile.println ("   zipExtract=" + this.zipExtract);
            dumpFile.println ("   fileSize=" + this.fileSize);
            dumpFile.println ("   compressedSize=" + this.compressedSize);
            dumpFile.println ("   crc32=" + this.crc32);
            dumpFile.println ("   destRelativeTo=" + this.destRelativeTo);
            dumpFile.println ("   srcLocation=" + this.srcLocation);
            dumpFile.println ("   destLocation=" + this.destLocation);
            dumpFile.println ("   fileID=" + this.fileID);
            return true;
        }
        catch (Exception e) { return false; }
    }

    /**
     * Reads a count, then that many blocks, and returns null after reporting any failure. A count
     * of 0 yields an empty array. A negative count makes the allocation throw
     * NegativeArraySizeException, which also ends in null.
     */
    public static FileDescription[] readArray (PibFile pibFile)
    {
        try
        {
            int arrSize = Xdr.readInt (pibFile.getFile());
            FileDescription[] arr = new FileDescription[arrSize];
            for (int i=0; i<arrSize; i++)
            {
                // Each element gets a new object so no field carries over from a previous element,
                // which matters for version 0 blocks where zipExtract is not read.
                arr [i] = new FileDescription ();
                boolean rc = arr [i].readBlock (pibFile);
                if (!rc)
                {
                    InstallFile_file.showError ("FileDescription", "readBlock Error", null);
                    return null;
                }
            } // for

            return arr;
        }
        catch (Exception e)
        {
            InstallFile_file.showError ("FileDescription", "readArray exception", e);
            return null;
        }
    }

    /**
     * Writes the element count followed by each element's block. A null array is written as count
     * 0, which readArray reads back as an empty array, not null.
     */
    public static boolean writeArray (PibFile pibFile, FileDescription[] arr)
    {
        try
        {
            boolean rc = false;

            if (arr == null) { rc = Xdr.writeInt (pibFile.getFile(), 0); return rc; }

            // A failed count write returns false at once. A failed element write also returns
            // false immediately, leaving the earlier elements in the stream. A null element makes
            // arr[i].writeBlock throw, which the catch reports before returning false.
            rc = Xdr.writeInt (pibFile.getFile(), arr.length);
            if (!rc) return false;

            for (int i=0; i<arr.length; i++)
            {
                rc = arr[i].writeBlock (pibFile);
                if (!rc) return false;
            }

            return true;
        }
        catch (Exception e)
        {
            InstallFile_file.showError ("FileDescription", "writeArray exception", e);
            return false;
        }
    }

    /**
     * Stream version of readArray for PibFile, with the same count handling.
     */
    public static FileDescription[] readArray (DataInputStream in)
    {
        try
        {
        	int arrSize = Xdr.readInt (in);
            FileDescription[] arr = new FileDescription[arrSize];
            for (int i=0; i<arrSize; i++)
            {
                arr [i] = new FileDescription ();
                boolean rc = arr [i].readBlock (in);
                if (!rc)
                {
                    // readBlock(DataInputStream) has already reported its own error before
                    // returning false, so this adds a second report and drops the elements read so
                    // far.
                    InstallFile_file.showError ("FileDescription", "readBlock Error", null);
                    return null;
                }
            } // for

            return arr;
        }
        catch (Exception e)
        {
            InstallFile_file.showError ("FileDescription", "readArray exception", e);
            return null;
        }
    }

    /**
     * Stream version of writeArray for PibFile; a null array becomes a count of 0.
     */
    public static boolean writeArray (DataOutputStream s, FileDescription[] arr)
    {
        try
        {
            boolean rc = false;

            if (arr == null) { rc = Xdr.writeInt (s, 0); return rc; }

            rc = Xdr.writeInt (s, arr.length);
            if (!rc) return false;

            for (int i=0; i<arr.length; i++)
            {
                rc = arr[i].writeBlock (s);
                if (!rc) return false;
            }

            return true;
        }
        catch (Exception e)
        {
            InstallFile_file.showError ("FileDescription", "writeArray exception", e);
            return false;
        }
    }

    /**
     * Saves all ten fields into the undo table under their field names, boxing the primitives;
     * restoreState reads the same keys, so the names must match in both methods.
     */
    @Override
    public void storeState (Hashtable state)
    {
        state.put ("name", this.name);
        state.put ("binary", new Boolean(this.binary));
        state.put ("zipExtract", new Boolean(this.zipExtract));
        state.put ("fileSize", new Integer(this.fileSize));
        state.put ("compressedSize", new Integer(this.compressedSize));
        state.put ("crc32", new Integer(this.crc32));
        state.put ("destRelativeTo", new Boolean(this.destRelativeTo));
        state.put ("srcLocation", this.srcLocation);
        state.put ("destLocation", this.destLocation);
        state.put ("fileID", new Integer(this.fileID));

    }

    /**
     * Restores only the keys that are present; a missing key leaves that field unchanged. Values
     * are cast to the type storeState stored and unboxed for the setters, so a key holding another
     * type throws ClassCastException.
     */
    @Override
    public void restoreState (Hashtable state)
    {
        Object obj = null;

        obj = state.get ("name");
        if (obj != null) this.setName ((String)obj);
        obj = state.get ("binary");
        if (obj != null) this.setBinary ((Boolean)obj);
        obj = state.get ("zipExtract");
        if (obj != null) this.setZipExtract ((Boolean)obj);
        obj = state.get ("fileSize");
        if (obj != null) this.setFileSize ((Integer)obj);
        obj = state.get ("compressedSize");
        if (obj != null) this.setCompressedSize ((Integer)obj);
        obj = state.get ("crc32");
        if (obj != null) this.setCrc32 ((Integer)obj);
        obj = state.get ("destRelativeTo");
        if (obj != null) this.setDestRelativeTo ((Boolean)obj);
        obj = state.get ("srcLocation");
        if (obj != null) this.setSrcLocation ((String)obj);
        obj = state.get ("destLocation");
        if (obj != null) this.setDestLocation ((String)obj);
        obj = state.get ("fileID");
        if (obj != null) this.setFileID ((Integer)obj);

    }

}
