/*
 * Holds one bundled Java VM entry: a name, a description, a word size, an os number and two nested
 * FileDescription blocks. It moves that entry to and from a PibFile or a data stream. Each writer
 * emits a version int and then the fields in a fixed order, and each reader consumes that same
 * order, so write and read sequences must change together. The array methods frame blocks with a
 * leading count. storeState and restoreState let Swing undo support snapshot and restore the
 * fields through a Hashtable.
 */
package com.lanlaza.install.pib;

import com.lanlaza.xdr.PibFile;
import com.lanlaza.xdr.Xdr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

public class BundledJavaVM implements StateEditable
{
//ATTRIABUTES
public	String	 name ;
public	String	 description ;
/**
 * Both constructors default this to 64, and it is written and read as a plain int.
 */
public	int	 wordSize ;
/**
 * No constructor assigns this, so it starts at 0.
 */
public	int	 os ;
/**
 * This nested block is serialized after the four scalar fields and before license.
 */
public	FileDescription	 file ;
public	FileDescription	 license ;

//Compiler generated attributes
private static final String[] fkNames = null;
private static final String[] childFKs = null;

//Internal implementation attributes
public static final int BLOCKVER = 0;
/**
 * Holds -1 until a readBlock call reads a version int. After that it holds the value read, even
 * when that value is then rejected as unsupported.
 */
private int _READVERSION_ = -1;

//CONSTRUCTORS
public BundledJavaVM(PibFile pibFile)
	{
	name = "";
	description = "";
	wordSize = 64;
	file = new FileDescription();
	license = new FileDescription();
	// Defaults are set before reading. A failed read throws IllegalArgumentException out of
	// readBlock, and so out of this constructor.
	readBlock(pibFile);
	}

public BundledJavaVM()
	{
	name = "";
	description = "";
	wordSize = 64;
	file = new FileDescription();
	license = new FileDescription();
	}


//METHODS
public String getBlockType()
	{
	return "BundledJavaVM";
	}

public int getReadVersion()
	{ return _READVERSION_; }

public void	setName(String val_) {name = val_;}

public void	setDescription(String val_) {description = val_;}

public void	setWordSize(int val_) {wordSize = val_;}

public void	setOs(int val_) {os = val_;}

public void	setFile(FileDescription val_) {file = val_;}

public void	setLicense(FileDescription val_) {license = val_;}


public String	 getName(){ return name ;}
public String	 getDescription(){ return description ;}
public int	 getWordSize(){ return wordSize ;}
public int	 getOs(){ return os ;}
public FileDescription	 getFile(){ return file ;}
public FileDescription	 getLicense(){ return license ;}


/**
 * This block has no primary key: hasPK is always false, getPK returns -1 and getFK returns 0 for
 * every index.
 */
public boolean	hasPK(){ return false;};
public int	getPK(){ return -1;};

public String[] getFkNames(){ return fkNames; }
public int getFK(int i){ return 0; }
public String[] getChildFKs(){ return childFKs; }

/**
 * compare a BundledJavaVM Block for equality.
 * @param compBlock_ Block to compare
 */
public boolean isEqual(BundledJavaVM compBlock_)
	{
	// Fields are checked in write order, and the first mismatch returns false. compBlock_, name
	// and description must be non-null here.
	if (!(name.equals(compBlock_.name))) return false;
	if (!(description.equals(compBlock_.description))) return false;
	if (!(wordSize == compBlock_.wordSize)) return false;
	if (!(os == compBlock_.os)) return false;
	if (!(file.isEqual(compBlock_.file))) return false;
	if (!(license.isEqual(compBlock_.license))) return false;
	return true;
	}

/**
 * compares a BundledJavaVM block and reports the differences to a PrintWriter
 * @param pw PrintWriter to report differances to.
 * @param compBlock_ Block to compare
 */
 public void compare(PrintWriter pw, BundledJavaVM compBlock_)
	{
	// Each differing scalar prints its name, then this block's value after "<" and compBlock_'s
	// after ">". The nested blocks are always handed to FileDescription.compare, which decides
	// what to print.
	pw.println("Comparing sub-block type: BundledJavaVM");
	if (!(name.equals(compBlock_.name)))
			{
			pw.println("  name Differs:");
			pw.println("   <" + name);
			pw.println("   >" + compBlock_.name);
			}
	if (!(description.equals(compBlock_.description)))
			{
			pw.println("  description Differs:");
			pw.println("   <" + description);
			pw.println("   >" + compBlock_.description);
			}
	if (!(wordSize == compBlock_.wordSize))
			{
			pw.println("  wordSize Differs:");
			pw.println("   <" + wordSize);
			pw.println("   >" + compBlock_.wordSize);
			}
	if (!(os == compBlock_.os))
			{
			pw.println("  os Differs:");
			pw.println("   <" + os);
			pw.println("   >" + compBlock_.os);
			}

	file.compare(pw, compBlock_.file);

	license.compare(pw, compBlock_.license);

	}

/**
 * writes a BundledJavaVM block to a pibFile.
 * @param pibFile PibFile to write to.
 */
public boolean	writeBlock(PibFile pibFile)
	{
	boolean rc = false;
	// The && chain stops at the first false, so no later field is written and false is returned.
	// This order is the block layout: version, name, description, wordSize, os, file, license.
	rc = Xdr.writeInt(pibFile.getFile(), BLOCKVER);

	rc = rc && Xdr.writeString(pibFile.getFile(), name, 80);
	rc = rc && Xdr.writeString(pibFile.getFile(), description, 10240);
	
	rc = rc && Xdr.writeInt(pibFile.getFile(), wordSize);
	rc = rc && Xdr.writeInt(pibFile.getFile(), os);

	rc = rc && file.writeBlock(pibFile);

	rc = rc && license.writeBlock(pibFile);

	return rc;
	}


/**
 * writes a BundledJavaVM block to a DataOutputStream.
 * @param s DataOutputStream to write to.
 */
public boolean	writeBlock(DataOutputStream s)
	{
	boolean rc = false;
	// This uses the same field order as the PibFile writer; keep the two in step.
	rc = Xdr.writeInt(s, BLOCKVER);

	rc = rc && Xdr.writeString(s, name, 80);
	rc = rc && Xdr.writeString(s, description, 10240);
	
	rc = rc && Xdr.writeInt(s, wordSize);
	rc = rc && Xdr.writeInt(s, os);

	rc = rc && file.writeBlock(s);

	rc = rc && license.writeBlock(s);

	return rc;
	}

/**
 * reads a BundledJavaVM Block from a PibFile.
 * @param pibFile PibFile to read from.
 */
public boolean	readBlock(PibFile pibFile)
	{
	// This reader reports failure only by throwing IllegalArgumentException; it never returns
	// false.
	try
		{ _READVERSION_ = Xdr.readInt(pibFile.getFile());}
	catch(Exception e)
		{
		throw new IllegalArgumentException("Error reading version no. for block: BundledJavaVM");
		}
	switch(_READVERSION_)
		{
		case BLOCKVER:
		try
			{
			name = Xdr.readString(pibFile.getFile());
			description = Xdr.readString(pibFile.getFile());
			wordSize = Xdr.readInt(pibFile.getFile());
			os = Xdr.readInt(pibFile.getFile());
			file = new FileDescription(pibFile);
			license = new FileDescription(pibFile);
			}
		catch (IllegalArgumentException e)
			{
			throw e;
			}
		catch (Exception e)
			{
			throw new IllegalArgumentException("Error reading block: BundledJavaVM (Ver. " + _READVERSION_ + ") " + e.getMessage());
			}
		break;
		// Any version other than 0 is rejected before a field is read. For example, 3 gives
		// "Unsupported Version (3) encountered in block: BundledJavaVM".
		default: throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: BundledJavaVM");
		}
	return true;
	}

/**
 * reads a BundledJavaVM Block from a DataInputStream.
 * @param in DataInputStream to read from.
 */
public boolean	readBlock(DataInputStream in)
	{
	// Unlike the PibFile reader, this outer try catches every exception, including the version
	// errors raised inside. Each one is shown through InstallFile_file.showError and turned into a
	// false return.
	try
		{
		try
			{ _READVERSION_ = Xdr.readInt(in);}
		catch(Exception e)
			{
			throw new IllegalArgumentException("Error reading version no. for block: BundledJavaVM");
			}
		switch(_READVERSION_)
			{
			case BLOCKVER:
			try
				{
				name = Xdr.readString(in);
				description = Xdr.readString(in);
				wordSize = Xdr.readInt(in);
				os = Xdr.readInt(in);
				// The nested blocks are read from the same stream directly after os, in write
				// order.
				file = new FileDescription();
				file.readBlock(in);
				license = new FileDescription();
				license.readBlock(in);
				}
			catch (IllegalArgumentException e)
				{
				throw e;
				}
			catch (Exception e)
				{
				throw new IllegalArgumentException("Error reading block: BundledJavaVM (Ver. " + _READVERSION_ + ") " + e.getMessage());
				}
			break;
			default: throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: BundledJavaVM");
			}
		}
	catch (Exception e)
		{
		InstallFile_file.showError("BundledJavaVM", "readBlock Error: ", e);
		return false;
		}
	return true;
	}


	/**
 * dumps a BundledJavaVM block to a PrintWriter
* @param dumpFile PrintWriter to dump to. Returns false if dumpFile == null.
*/
public boolean	dumpBlock(PrintWriter dumpFile)
	{
	// A null dumpFile throws on the first println, which is caught and returns false.
	try
		{
		dumpFile.println("Dumping Block: BundledJavaVM");
		dumpFile.println("   name=" + name);
		dumpFile.println("   description=" + description);
		dumpFile.println("   wordSize=" + wordSize);
		dumpFile.println("   os=" + os);
		file.dumpBlock(dumpFile);
		license.dumpBlock(dumpFile);
		}
	catch (Exception e)
		{ return false; }
	return true;
	}

/*
* reads an array of BundledJavaVM objects
*/
public static BundledJavaVM[] readArray(PibFile pibFile)
	{
	try
		{
		// The layout is a count followed by that many blocks. A count of 0 gives an empty array. A
		// negative count makes the allocation throw, which lands in the catch and returns null.
		int arrSize = Xdr.readInt(pibFile.getFile());
		BundledJavaVM[] arr = new BundledJavaVM[arrSize];
		boolean rc = false;
		for (int i=0; i<arrSize; i++)
			{
			arr[i] = new BundledJavaVM();
			// readBlock(PibFile) throws rather than returning false, so a bad element reaches the
			// catch below. Either way the partly filled array is dropped and null is returned.
			rc = arr[i].readBlock(pibFile);
			if (!rc)
				{
				InstallFile_file.showError("BundledJavaVM", "readBlock Error" , null);
				return null;
				}
			}
		return arr;
		}
	catch (Exception e)
		{
		InstallFile_file.showError("BundledJavaVM", "readArray exception" , e);
		return null;
		}
	}

/**
 * writes an array of BundledJavaVM objects
 */
public static boolean writeArray(PibFile pibFile, BundledJavaVM[] arr)
	{
	try
		{
		boolean rc = false;
		// A null array is written as count 0, so a later readArray returns an empty array, not
		// null.
		if (arr == null)
			{
			rc = Xdr.writeInt(pibFile.getFile(), 0);
			return rc;
			}
		rc = Xdr.writeInt(pibFile.getFile(), arr.length);
		if (!rc) return false;
		for (int i=0; i<arr.length; i++)
			{
			// Writing stops at the first element that fails, and elements already written stay in
			// the output. A null element throws, is shown through showError, and gives false.
			rc = arr[i].writeBlock(pibFile);
			if (!rc) return false;
			}
		return true;
		}
	catch (Exception e)
		{
		InstallFile_file.showError("BundledJavaVM", "writeArray exception" , e);
		return false;
		}
	}

	/**
 * reads an array of BundledJavaVM objects
*/
public static BundledJavaVM[] readArray(DataInputStream in)
	{
	try
		{
		// An element failure comes back as false from readBlock(DataInputStream), which has
		// already shown its own error before the message below.
		int arrSize = Xdr.readInt(in);
		BundledJavaVM[] arr = new BundledJavaVM[arrSize];
		boolean rc = false;
		for (int i=0; i<arrSize; i++)
			{
			arr[i] = new BundledJavaVM();
			rc = arr[i].readBlock(in);
			if (!rc)
				{
				InstallFile_file.showError("BundledJavaVM", "readBlock Error" , null);
				return null;
				}
			}
		return arr;
		}
	catch (Exception e)
		{
		InstallFile_file.showError("BundledJavaVM", "readArray exception" , e);
		return null;
		}
	}

/**
* writes an array of BundledJavaVM objects
* @param s DataOutputStream to write to.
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
		if (!rc) return false;
		for (int i=0; i<arr.length; i++)
			{
			rc = arr[i].writeBlock(s);
			if (!rc) return false;
			}
		return true;
		}
	catch (Exception e)
		{
		InstallFile_file.showError("BundledJavaVM", "writeArray exception" , e);
		return false;
		}
	}


/**
* store data to a Hashtable.
* @param state Hashtable to write to.
*/

public void storeState(Hashtable state)
	{
	// file and license are put in as references, so later changes to those FileDescription objects
	// also show in the stored state. The ints are boxed as Integer so the Hashtable can hold them.
	state.put("name", name);
	state.put("description", description);
	state.put("wordSize", new Integer(wordSize));
	state.put("os", new Integer(os));
	state.put("file", file);
	state.put("license", license);
	
	}

/**
* restore data from a Hashtable.
* @param state Hashtable to read data from.
*/
public void restoreState(Hashtable state)
	{
	Object obj = null;

	// Only keys present in state are applied, each through its setter; a missing key leaves that
	// field as it is. A value of the wrong type throws ClassCastException.
	obj = state.get("name");
	if (obj != null) setName((String) obj);
	obj = state.get("description");
	if (obj != null) setDescription((String) obj);
	obj = state.get("wordSize");
	if (obj != null) setWordSize(((Integer) obj).intValue());
	obj = state.get("os");
	if (obj != null) setOs(((Integer) obj).intValue());
	obj = state.get("file");
	if (obj != null) setFile((FileDescription) obj);
	obj = state.get("license");
	if (obj != null) setLicense((FileDescription) obj);
	}

}
