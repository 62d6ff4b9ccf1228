/*
 * Holds a platform description made of four strings (a display name, OS name, OS version and
 * architecture) and converts it to and from a versioned binary block through Xdr, using either a
 * PibFile or a data stream. Each block is a version int, BLOCKVER, followed by the four strings in
 * a fixed order, and the reader accepts only version 0. The static array helpers write an element
 * count before the blocks and read it back to size the array. The class also compares two blocks,
 * dumps one as text, and supports undo snapshots through StateEditable.
 */
package com.lanlaza.install.pib;

import com.lanlaza.xdr.PibFile;
import com.lanlaza.xdr.Xdr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

public class Platform implements StateEditable {

    /**
     * The empty-string defaults let isEqual and compare call equals on a newly constructed block.
     */
    public String displayName = "";
    public String osname = "";
    public String osversion = "";
    public String arch = "";

    /**
     * Both arrays are null, so the foreign-key accessors return null, not an empty array.
     */
    private final static String[] fkNames = null;
	private final static String[] childFKs = null;
	
	//Construct block by reading from a PibFile.  This will cause child blocks to be read also (if any).
	public Platform(PibFile pibFile) {
		// readBlock(PibFile) throws IllegalArgumentException on any failure, and the exception
		// passes out of this constructor.
		readBlock(pibFile);
	}
	//Construct a new, empty block.
	public Platform() {
	}
	//Block type accessor.
	public String getBlockType() {return "Platform";}
	
	//Version handling.
	public static final int BLOCKVER = 0;
	/**
	 * Set from the first int read, before validation, so it keeps a rejected version number; -1
	 * means no read has happened.
	 */
	private int _READVERSION_ = -1;
	public int getReadVersion() {return _READVERSION_;}

    //Field accessors.
	public void setDisplayName(String val_) {displayName=val_;}
	public void setOsname(String val_) {osname=val_;}
	public void setOsversion(String val_) {osversion=val_;}
	public void setArch(String val_) {arch=val_;}
	public String getDisplayName() {return displayName;}
	public String getOsname() {return osname;}
	public String getOsversion() {return osversion;}
	public String getArch() {return arch;}

	//properties pertaining to database references.
	public boolean hasPK() {return false;}
	/**
	 * No primary key is defined, and getFK returns 0 for every index.
	 */
	public int getPK() {return -1;}
	public String[] getFkNames() {return fkNames;}
	public int getFK(int i) {return 0;}
	public String[] getChildFKs() {return childFKs;}

	//Compare this block with another one of the same type.
	public boolean isEqual(Platform compBlock_) {
		// Compares the four strings in write order and stops at the first mismatch.
		if (!displayName.equals(compBlock_.displayName)) return false;
		if (!osname.equals(compBlock_.osname)) return false;
		if (!osversion.equals(compBlock_.osversion)) return false;
		if (!arch.equals(compBlock_.arch)) return false;
		return true; //are equal
	}

	//Compare this block with another one of the same type and write differences to given file.
	public void compare(PrintWriter pw, Platform compBlock_) {
		// The header is always written. "<" marks this block's value and ">" the other's, and only
		// differing fields are listed.
		pw.println("Comparing sub-block type: Platform");
		if (!displayName.equals(compBlock_.displayName)) {
			pw.println("  displayName Differs:");
			pw.println("   <"+displayName);
			pw.println("   >"+compBlock_.displayName);
		}
		if (!osname.equals(compBlock_.osname)) {
			pw.println("  osname Differs:");
			pw.println("   <"+osname);
			pw.println("   >"+compBlock_.osname);
		}
		if (!osversion.equals(compBlock_.osversion)) {
			pw.println("  osversion Differs:");
			pw.println("   <"+osversion);
			pw.println("   >"+compBlock_.osversion);
		}
		if (!arch.equals(compBlock_.arch)) {
			pw.println("  arch Differs:");
			pw.println("   <"+arch);
			pw.println("   >"+compBlock_.arch);
		}
	}

	//Write this block to file.
	public boolean writeBlock(PibFile pibFile) {
		// Writes the version and then the four strings, in the order both readBlock variants
		// expect. The && chain stops at the first failed write and returns false, leaving earlier
		// bytes in place.
		boolean rc=Xdr.writeInt(pibFile.getFile(),BLOCKVER)
                   && Xdr.writeString(pibFile.getFile(),displayName,80)
                   && Xdr.writeString(pibFile.getFile(),osname,80)
                   && Xdr.writeString(pibFile.getFile(),osversion,80)
                   && Xdr.writeString(pibFile.getFile(),arch,80)
                     ;
		return rc;
	}
	//Write this block to stream.
	public boolean writeBlock(DataOutputStream s) {
		// Same layout as the PibFile variant, with the same short-circuit on the first failed
		// write.
		boolean rc=Xdr.writeInt(s,BLOCKVER)
                   && Xdr.writeString(s,displayName,80)
                   && Xdr.writeString(s,osname,80)
                   && Xdr.writeString(s,osversion,80)
                   && Xdr.writeString(s,arch,80)
                     ;
		return rc;
	}

	//Read this block from file.
	public boolean readBlock(PibFile pibFile) {
		try {
			// The version is read first to choose the layout, and any read failure is turned into
			// an IllegalArgumentException.
			_READVERSION_=Xdr.readInt(pibFile.getFile());
		} catch (Exception e) {
			throw new IllegalArgumentException("Error reading version no. for block: Platform");
		}
		switch(_READVERSION_) {
			// Only version 0, equal to BLOCKVER, is understood. Any other value throws from
			// default.
			case 0:
				try {
					displayName = Xdr.readString(pibFile.getFile());
					osname = Xdr.readString(pibFile.getFile());
					osversion = Xdr.readString(pibFile.getFile());
					arch = Xdr.readString(pibFile.getFile());
				} catch (IllegalArgumentException e) {
					throw e;
				} catch (Exception e) {
					throw new IllegalArgumentException("Error reading block: Platform (Ver. "+_READVERSION_+") " + e.getMessage());
				}
				break;
			default:
				throw new IllegalArgumentException("Unsupported Version ("+_READVERSION_+") encountered in block: Platform");
		}
		// Reached only on success, because every failure throws.
		return true;
	}

	//Read this block from stream.
	public boolean readBlock(DataInputStream in) {
		// The outer catch reports any failure, including a bad version, and returns false instead
		// of throwing.
		try {
			try {
				_READVERSION_=Xdr.readInt(in);
			} catch (Exception e) {
				throw new IllegalArgumentException("Error reading version no. for block: Platform");
			}
			switch(_READVERSION_) {
				case 0:
					try {
						displayName = Xdr.readString(in);
						osname = Xdr.readString(in);
						osversion = Xdr.readString(in);
						arch = Xdr.readString(in);
					} catch (IllegalArgumentException e) {
						throw e;
					} catch (Exception e) {
						throw new IllegalArgumentException("Error reading block: Platform (Ver. "+_READVERSION_+") " + e.getMessage());
					}
					break;
				default:
					throw new IllegalArgumentException("Unsupported Version ("+_READVERSION_+") encountered in block: Platform");
			}
			return true;
		} catch (Exception e) {
			InstallFile_file.showError("Platform","readBlock Error: ",e);
			return false;
		}
	}

	//Dump this block to a text file.
	public boolean dumpBlock(PrintWriter dumpFile) {
		// PrintWriter hides I/O errors, so this catch sees only runtime exceptions.
		try {
			dumpFile.println("Dumping Block: Platform");
			dumpFile.println("   displayName="+displayName);
			dumpFile.println("   osname="+osname);
			dumpFile.println("   osversion="+osversion);
			dumpFile.println("   arch="+arch);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	//Read an array of blocks from inputfile.
	public static Platform[] readArray(PibFile pibFile) {
		Platform arr[] = null;
		try {
			// A negative count throws NegativeArraySizeException, and the catch below turns it
			// into null.
			int arrSize = Xdr.readInt(pibFile.getFile());
			arr = new Platform[arrSize];
			for (int i=0; i<arrSize; i++) {
				arr[i] = new Platform(); //create a new block.
				boolean rc =  arr[i].readBlock(pibFile);
				// Failures in readBlock(PibFile) arrive as exceptions at the catch below rather
				// than through this check.
				if (!rc) {
					InstallFile_file.showError("Platform","readBlock Error",null);
					return null;
				}
			}
		} catch (Exception e) {
			InstallFile_file.showError("Platform","readArray exception",e);
			return null;
		}
		return arr;
	}
	
	//write an array of blocks to pibFile.
	public static boolean writeArray(PibFile pibFile, Platform[] arr) {
		try {
			boolean rc = false;
			if (arr==null) {
				// Null is written as count 0, so a later readArray returns an empty array rather
				// than null.
				rc = Xdr.writeInt(pibFile.getFile(),0);
				return rc;
			}
			rc = Xdr.writeInt(pibFile.getFile(),arr.length);
			if (!rc) return false;
			for (int i=0; i<arr.length; i++) {
				// A null element throws NullPointerException, which the catch turns into false
				// after partial output.
				rc = arr[i].writeBlock(pibFile);
				if (!rc) return false;
			}
		} catch (Exception e) {
			InstallFile_file.showError("Platform","writeArray exception",e);
			return false;
		}
		return true;
	}
	
	//Read an array of blocks from inputfile.
	public static Platform[] readArray(DataInputStream in) {
		Platform arr[] = null;
		try {
			int arrSize = Xdr.readInt(in);
			arr = new Platform[arrSize];
			for (int i=0; i<arrSize; i++) {
				arr[i] = new Platform(); //create a new block.
				boolean rc =  arr[i].readBlock(in);
				// The element's readBlock has already shown its error, so one failure is reported
				// twice and the whole result is null.
				if (!rc) {
					InstallFile_file.showError("Platform","readBlock Error",null);
					return null;
				}
			}
		} catch (Exception e) {
			InstallFile_file.showError("Platform","readArray exception",e);
			return null;
		}
		return arr;
	}

	//write an array of blocks to stream.
	public static boolean writeArray(DataOutputStream s, Platform[] arr) {
		try {
			boolean rc = false;
			if (arr==null) {
				rc = Xdr.writeInt(s,0);
				return rc;
			}
			rc = Xdr.writeInt(s,arr.length);
			if (!rc) return false;
			for (int i=0; i<arr.length; i++) {
				rc = arr[i].writeBlock(s);
				if (!rc) return false;
			}
		} catch (Exception e) {
			InstallFile_file.showError("Platform","writeArray exception",e);
			return false;
		}
		return true;
	}
	
    //methods required by StateEditable interface
	public void storeState(Hashtable state) {
		// All four fields go in as String references under their field names.
		state.put("displayName",displayName);
		state.put("osname",osname);
		state.put("osversion",osversion);
		state.put("arch",arch);
	}
	public void restoreState(Hashtable state) {
		// A missing key leaves its field as it is, so a partial table restores only the keys it
		// holds.
		Object obj = null;
		obj=state.get("displayName");
		if (obj!=null) setDisplayName((String)obj);
		obj=state.get("osname");
		if (obj!=null) setOsname((String)obj);
		obj=state.get("osversion");
		if (obj!=null) setOsversion((String)obj);
		obj=state.get("arch");
		if (obj!=null) setArch((String)obj);
	}

}
