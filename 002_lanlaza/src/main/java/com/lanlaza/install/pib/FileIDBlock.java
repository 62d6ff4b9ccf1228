/*
 * Stores a single int file id as a top-level block framed by the PibFile's openblock and
 * closeblock, with optional compression. Uncompressed, the int is written directly between the two
 * calls. Compressed, writeBlockToByteArray serializes it, Xdr.compress shrinks it, a length prefix
 * and the compressed bytes are written, and the uncompressed size goes to closeblock for the
 * header. readBlock takes the header values the caller read: a positive blockparm[1] selects the
 * expand path, and blockparm[2] is the version. Equality, diff printing, dumping and undo state
 * follow the same single field.
 */
package com.lanlaza.install.pib;

import com.lanlaza.xdr.PibBlock;
import com.lanlaza.xdr.PibFile;
import com.lanlaza.xdr.Xdr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

/***********************************************************************************************************
 * The FileID block holds a file id number                                                                 *
 ***********************************************************************************************************/
public class FileIDBlock implements PibBlock,StateEditable {

	// FileIDBlock data fields

	public int fileID;

	// construct FK info 

	private static final String[] fkNames	= null;
	private static final String[] childFKs	= null;

	// identify the block's version number

	public static final int BLOCKVER = 0;
	/**
	 * Both read paths take the version from the caller instead of reading it, so it stays -1 until
	 * one of them runs.
	 */
	private int _READVERSION_ = -1;

	// Constructor reads block's information from file

	public FileIDBlock(PibFile pibFile,int[] blockparm) {
		// blockparm is the header array: index 1 holds the uncompressed size when compressed,
		// index 2 the version.
		readBlock(pibFile,blockparm);
	}

	// Blank constructor

	public FileIDBlock() {
	}

	// return block (class) name

	public String getBlockType() {
		return "FileIDBlock";
	}

	// get actual version no. just read
	
	public int getReadVersion() {
		return _READVERSION_;
	}

	// ************ Set methods for attributes ************

	public void setFileID(int val_) {
		fileID = val_;
	}

	// ************ Get methods for attributes ************

	public int getFileID() {
		return fileID;
	}

	// FK-related methods

	public boolean hasPK() {
		return false;
	}

	public int getPK() {
		return -1;
	}

	public String[] getFkNames() {
		return fkNames;
	}

	public int getFK(int i) {
		return 0;
	}

	public String[] getChildFKs() {
		return childFKs;
	}

	public boolean isEqual(FileIDBlock compBlock_) {

		if (!(fileID == compBlock_.fileID)) {
			return false;
		}
		return true;
	}

	public void compare(PrintWriter pw, FileIDBlock compBlock_) {

		pw.println("Comparing block type: FileIDBlock");

		if (!(fileID == compBlock_.fileID)) {
			pw.println("  fileID Differs:");
			pw.println("   <" + fileID);
			pw.println("   >" + compBlock_.fileID);
		}
	}

	public boolean writeBlock(PibFile pibFile, boolean compress) {

		// Write Data Block to file
        
        boolean rc; 
        if (compress) {
            // The header is opened first so that closeblock can later patch in the block size
            // measured from this position.
            rc = pibFile.openblock("FileIDBlock", BLOCKVER);
            if (rc) {
                int sz = 0;
                try {
                    byte[] rawArray = writeBlockToByteArray(); /* Invoke variation of this method that writes block to a byte array */
                    if (rawArray == null)
                        return false;
                    // The raw length is what closeblock stores, and readBlock later hands it to
                    // Xdr.expand as blockparm[1].
                    sz = rawArray.length;
                    byte[] cmpArray = Xdr.compress(rawArray);
                    // The length prefix tells readBlock how many compressed bytes to read back.
                    pibFile.getFile().writeInt(cmpArray.length);
                    pibFile.getFile().write(cmpArray);
                } catch(Exception e) {
                    return false;
                }
                rc = pibFile.closeblock(sz);
            }
        } else {
            // closeblock() passes -1, so the size slot keeps the -1 that openblock wrote and
            // readBlock takes the uncompressed path.
            rc = pibFile.openblock("FileIDBlock", BLOCKVER) && 
                 Xdr.writeInt(pibFile.getFile(), fileID) && 
                 pibFile.closeblock();
        }
		return rc;
	}

    /**
     * Serializes only the fields, with no header or version, and returns null when the write
     * reports failure.
     */
    public byte[] writeBlockToByteArray() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
              
        DataOutputStream   s = new DataOutputStream(baos);
        boolean rc = Xdr.writeInt(s, fileID);
        if (rc) {
            try {
               return baos.toByteArray();
            } catch(Exception e) {
               return null;
            }
        } else
           return null;
    }
    
    public boolean writeBlock(PibFile pibFile)
    {
        // The plain form is uncompressed.
        return writeBlock(pibFile,false);
    }
	public boolean readBlock(PibFile pibFile, int[] blockparm) {

        // A positive uncompressed size means the block is compressed

        if (blockparm[1] > 0 )
        {
            try
            {
                // Reads the prefix and the compressed bytes, expands them to blockparm[1] bytes,
                // and parses them from memory through the stream variant with version
                // blockparm[2].
                int len = pibFile.getFile().readInt();
                byte[] arr = new byte[len];
                pibFile.getFile().read(arr,0,len);
                byte[] rawData = Xdr.expand(arr,blockparm[1]);
                ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
                DataInputStream s = new DataInputStream(bais);
                return readBlock(s,blockparm[2]);                
            }
            catch (Exception ioe)
            {
                InstallFile_file.showError("FileIDBlock","readBlock Error: ",ioe);
                return false;
            }
        }
        else           
            _READVERSION_ = blockparm[2];
        
		// Read block's attributes for this version

		switch (_READVERSION_) {

		// The uncompressed path reads straight from the file and throws IllegalArgumentException
		// on error, whereas the compressed path returns false.
		case 0: 
			try {
				fileID = Xdr.readInt(pibFile.getFile());
			}
			catch (IllegalArgumentException e) {
				throw e;
			}
			catch (Exception e) {
				throw new IllegalArgumentException("Error reading block: FileIDBlock (Ver. " + _READVERSION_ + ") " + e.getMessage());
			}
			break;

		default : 
			throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: FileIDBlock");
		}

		return true;
	}

	// read block from DataInputStream in

	public boolean readBlock(DataInputStream in, int ver_)
	{
		// Every exception here is reported through showError and turned into false.
		try {


			// block-level version number is supplied by the caller

			_READVERSION_ = ver_;

			// Read block's attributes for this version

			switch (_READVERSION_) {

			case 0: 
				try {
					fileID = Xdr.readInt(in);
				}
				catch (IllegalArgumentException e) {
					throw e;
				}
				catch (Exception e) {
					throw new IllegalArgumentException("Error reading block: FileIDBlock (Ver. " + _READVERSION_ + ") " + e.getMessage());
				}
				break;

			default : 
				throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: FileIDBlock");
			}

			return true;
		}
		catch(Exception e)
		{
			InstallFile_file.showError("FileIDBlock","readBlock Error: ",e);
			return false;
		}
	}

	public boolean dumpBlock(PrintWriter dumpFile)
	{
		try {

			dumpFile.println("Dumping Block: FileIDBlock");
			dumpFile.println("   fileID=" + fileID);

			return true;
			}
		catch(Exception e)
			{
			return false;
			}
	}
	/**************************************************
	 * Implement StateEditable (for UndoableEdits)    *
	 **************************************************/

	public void storeState(Hashtable state) {

		// Boxed under the key "fileID"; restoreState leaves fileID unchanged when that key is
		// missing.
		state.put("fileID",new Integer(fileID));
	}

	public void restoreState(Hashtable state) {

		Object obj = null;

		obj = state.get("fileID");
		if (obj != null) 
			setFileID(((Integer) obj).intValue());
	}

}
