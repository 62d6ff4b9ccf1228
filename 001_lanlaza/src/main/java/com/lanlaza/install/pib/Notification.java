/*
 * Holds one notice record (a title, two flags and a nested FileDescription) and converts it to and
 * from a versioned binary block through Xdr, using either a PibFile or a data stream. Each block
 * starts with a version int, BLOCKVER, followed by the fields in a fixed order, and the reader
 * accepts only version 0. The static array helpers put an element count before the blocks. The
 * class also compares two records, dumps one as text, and snapshots or restores its fields for
 * undo through StateEditable.
 */
package com.lanlaza.install.pib;

import com.lanlaza.xdr.PibFile;
import com.lanlaza.xdr.Xdr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

public class Notification implements StateEditable {

    public String title = "Notice";
    public boolean preInstall = true;
    public boolean requiresAccept = false;
    /**
     * readBlock replaces this reference with a new FileDescription instead of filling the old one,
     * so a reference held elsewhere keeps the old object.
     */
    public FileDescription fileDesc = new FileDescription();

    /**
     * Both arrays are null, so getFkNames and getChildFKs return null rather than an empty array.
     */
    private final static String[] fkNames = null;
	private final static String[] childFKs = null;
	
	//Construct block by reading from a PibFile.  This will cause child blocks to be read also (if any).
	public Notification(PibFile pibFile) {
		// readBlock(PibFile) reports every failure by throwing IllegalArgumentException, so this
		// constructor throws instead of returning a partly read block.
		readBlock(pibFile);
	}
	//Construct a new, empty block.
	public Notification() {
	}
	//Block type accessor.
	public String getBlockType() {return "Notification";}
	
	//Version handling.
	public static final int BLOCKVER = 0;
	/**
	 * Set from the first int of each read before the version is checked, so after an
	 * unsupported-version failure it holds the rejected number; -1 means no read has happened.
	 */
	private int _READVERSION_ = -1;
	public int getReadVersion() {return _READVERSION_;}

    //Field accessors.
	public void setTitle(String val_) {title=val_;}
	public void setPreInstall(boolean val_) {preInstall=val_;}
	public void setRequiresAccept(boolean val_) {requiresAccept=val_;}
	public void setFileDesc(FileDescription val_) {fileDesc=val_;}
	public String getTitle() {return title;}
	public boolean getPreInstall() {return preInstall;}
	public boolean getRequiresAccept() {return requiresAccept;}
	public FileDescription getFileDesc() {return fileDesc;}

	//properties pertaining to database references.
	public boolean hasPK() {return false;}
	/**
	 * This block has no primary key, and getFK returns 0 for any index.
	 */
	public int getPK() {return -1;}
	public String[] getFkNames() {return fkNames;}
	public int getFK(int i) {return 0;}
	public String[] getChildFKs() {return childFKs;}

	//Compare this block with another one of the same type.
	public boolean isEqual(Notification compBlock_) {
		// Checks fields in write order and returns false at the first difference.
		if (!title.equals(compBlock_.title)) return false;
		if (preInstall!=compBlock_.preInstall) return false;
		if (requiresAccept!=compBlock_.requiresAccept) return false;
		if (!fileDesc.isEqual(compBlock_.fileDesc)) return false;
		return true; //are equal
	}

	//Compare this block with another one of the same type and write differences to given file.
	public void compare(PrintWriter pw, Notification compBlock_) {
		// The header is printed even when nothing differs. Lines starting with "<" show this block
		// and ">" the other. fileDesc is always passed on, so its own output follows.
		pw.println("Comparing sub-block type: Notification");
		if (!title.equals(compBlock_.title)) {
			pw.println("  title Differs:");
			pw.println("   <"+title);
			pw.println("   >"+compBlock_.title);
		}
		if (preInstall!=compBlock_.preInstall) {
			pw.println("  preInstall Differs:");
			pw.println("   <"+preInstall);
			pw.println("   >"+compBlock_.preInstall);
		}
		if (requiresAccept!=compBlock_.requiresAccept) {
			pw.println("  requiresAccept Differs:");
			pw.println("   <"+requiresAccept);
			pw.println("   >"+compBlock_.requiresAccept);
		}
		fileDesc.compare(pw, compBlock_.fileDesc);
	}

	//Write this block to file.
	public boolean writeBlock(PibFile pibFile) {
		// The field order must match readBlock: version, title, the two flags, then the nested
		// block. Because && short-circuits, the first failed write stops the rest and returns
		// false, but bytes already written stay in the file.
		boolean rc=Xdr.writeInt(pibFile.getFile(),BLOCKVER)
                   && Xdr.writeString(pibFile.getFile(),title,160)
                   && Xdr.writeBool(pibFile.getFile(),preInstall)
                   && Xdr.writeBool(pibFile.getFile(),requiresAccept)
                   && fileDesc.writeBlock(pibFile)
                     ;
		return rc;
	}
	//Write this block to stream.
	public boolean writeBlock(DataOutputStream s) {
		// Uses the same field order as the PibFile variant and as readBlock(DataInputStream).
		boolean rc=Xdr.writeInt(s,BLOCKVER)
                   && Xdr.writeString(s,title,160)
                   && Xdr.writeBool(s,preInstall)
                   && Xdr.writeBool(s,requiresAccept)
                   && fileDesc.writeBlock(s)
                     ;
		return rc;
	}

	//Read this block from file.
	public boolean readBlock(PibFile pibFile) {
		try {
			// The version is read first because it selects the layout, and any failure reading it
			// becomes an IllegalArgumentException.
			_READVERSION_=Xdr.readInt(pibFile.getFile());
		} catch (Exception e) {
			throw new IllegalArgumentException("Error reading version no. for block: Notification");
		}
		switch(_READVERSION_) {
			// Only version 0 is handled, which matches BLOCKVER. Any other value, for example 1,
			// goes to default and throws.
			case 0:
				try {
					title = Xdr.readString(pibFile.getFile());
					preInstall = Xdr.readBool(pibFile.getFile());
					requiresAccept = Xdr.readBool(pibFile.getFile());
					fileDesc = new FileDescription(pibFile);
				} catch (IllegalArgumentException e) {
					throw e;
				} catch (Exception e) {
					throw new IllegalArgumentException("Error reading block: Notification (Ver. "+_READVERSION_+") " + e.getMessage());
				}
				break;
			default:
				throw new IllegalArgumentException("Unsupported Version ("+_READVERSION_+") encountered in block: Notification");
		}
		// Reached only on success, because every failure above throws.
		return true;
	}

	//Read this block from stream.
	public boolean readBlock(DataInputStream in) {
		// Unlike the PibFile variant, this outer catch turns every failure, including an
		// unsupported version, into an error report and a false result.
		try {
			try {
				_READVERSION_=Xdr.readInt(in);
			} catch (Exception e) {
				throw new IllegalArgumentException("Error reading version no. for block: Notification");
			}
			switch(_READVERSION_) {
				case 0:
					try {
						title = Xdr.readString(in);
						preInstall = Xdr.readBool(in);
						requiresAccept = Xdr.readBool(in);
						// A fresh FileDescription is created and filled from the same stream,
						// right after the two flags.
						fileDesc = new FileDescription();
						fileDesc.readBlock(in);
					} catch (IllegalArgumentException e) {
						throw e;
					} catch (Exception e) {
						throw new IllegalArgumentException("Error reading block: Notification (Ver. "+_READVERSION_+") " + e.getMessage());
					}
					break;
				default:
					throw new IllegalArgumentException("Unsupported Version ("+_READVERSION_+") encountered in block: Notification");
			}
			return true;
		} catch (Exception e) {
			InstallFile_file.showError("Notification","readBlock Error: ",e);
			return false;
		}
	}

	//Dump this block to a text file.
	public boolean dumpBlock(PrintWriter dumpFile) {
		try {
			dumpFile.println("Dumping Block: Notification");
			dumpFile.println("   title="+title);
			dumpFile.println("   preInstall="+preInstall);
			dumpFile.println("   requiresAccept="+requiresAccept);
			fileDesc.dumpBlock(dumpFile);
		} catch (Exception e) {
			// PrintWriter does not throw on I/O errors, so false comes only from a runtime
			// exception, such as one from the nested dump.
			return false;
		}
		return true;
	}
	
	//Read an array of blocks from inputfile.
	public static Notification[] readArray(PibFile pibFile) {
		Notification arr[] = null;
		try {
			// The count comes before the blocks. A negative count throws
			// NegativeArraySizeException, which the catch below turns into null.
			int arrSize = Xdr.readInt(pibFile.getFile());
			arr = new Notification[arrSize];
			for (int i=0; i<arrSize; i++) {
				arr[i] = new Notification(); //create a new block.
				boolean rc =  arr[i].readBlock(pibFile);
				// readBlock(PibFile) throws rather than returning false, so element failures
				// arrive at the catch below.
				if (!rc) {
					InstallFile_file.showError("Notification","readBlock Error",null);
					return null;
				}
			}
		} catch (Exception e) {
			InstallFile_file.showError("Notification","readArray exception",e);
			return null;
		}
		return arr;
	}
	
	//write an array of blocks to pibFile.
	public static boolean writeArray(PibFile pibFile, Notification[] arr) {
		try {
			boolean rc = false;
			if (arr==null) {
				// A null array is written as count 0, so reading it back gives an empty array, not
				// null. For example, writeArray(f, null) followed by readArray(f) yields length 0.
				rc = Xdr.writeInt(pibFile.getFile(),0);
				return rc;
			}
			rc = Xdr.writeInt(pibFile.getFile(),arr.length);
			if (!rc) return false;
			for (int i=0; i<arr.length; i++) {
				// A null element throws NullPointerException, which the catch turns into false
				// after the count and earlier blocks are written.
				rc = arr[i].writeBlock(pibFile);
				if (!rc) return false;
			}
		} catch (Exception e) {
			InstallFile_file.showError("Notification","writeArray exception",e);
			return false;
		}
		return true;
	}
	
	//Read an array of blocks from inputfile.
	public static Notification[] readArray(DataInputStream in) {
		Notification arr[] = null;
		try {
			int arrSize = Xdr.readInt(in);
			arr = new Notification[arrSize];
			for (int i=0; i<arrSize; i++) {
				arr[i] = new Notification(); //create a new block.
				boolean rc =  arr[i].readBlock(in);
				// readBlock(DataInputStream) has already reported its own error, so a failing
				// element produces two reports and a null result.
				if (!rc) {
					InstallFile_file.showError("Notification","readBlock Error",null);
					return null;
				}
			}
		} catch (Exception e) {
			InstallFile_file.showError("Notification","readArray exception",e);
			return null;
		}
		return arr;
	}

	//write an array of blocks to stream.
	public static boolean writeArray(DataOutputStream s, Notification[] arr) {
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
			InstallFile_file.showError("Notification","writeArray exception",e);
			return false;
		}
		return true;
	}
	
    //methods required by StateEditable interface
	public void storeState(Hashtable state) {
		state.put("title",title);
		// The two flags are stored as Boolean objects through autoboxing. fileDesc is stored by
		// reference, so later changes to that same object also appear in the snapshot.
		state.put("preInstall",preInstall);
		state.put("requiresAccept",requiresAccept);
		state.put("fileDesc",fileDesc);
	}
	public void restoreState(Hashtable state) {
		// Keys missing from the table leave their field unchanged, and the casts expect the types
		// that storeState put there.
		Object obj = null;
		obj=state.get("title");
		if (obj!=null) setTitle((String)obj);
		obj=state.get("preInstall");
		if (obj!=null) setPreInstall((Boolean)obj);
		obj=state.get("requiresAccept");
		if (obj!=null) setRequiresAccept((Boolean)obj);
		obj=state.get("fileDesc");
		if (obj!=null) setFileDesc((FileDescription)obj);
	}

}
