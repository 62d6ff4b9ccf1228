/*
 * Holds one custom action entry: a name, an init class name, two flags, a jar file name and a
 * nested FileDescription. It serializes the entry to a PibFile or data stream as a version int
 * followed by the fields in a fixed order. Writers always emit version 1, while readers also
 * accept version 0, which has no required flag. For version 0 input, required keeps its current
 * value, false after construction. The array methods frame blocks with a leading count, and
 * storeState and restoreState snapshot the fields for Swing undo.
 */
package com.lanlaza.install.pib;

import com.lanlaza.xdr.PibFile;
import com.lanlaza.xdr.Xdr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

public class CustomAction implements StateEditable
{
//ATTRIABUTES
public	String	 name ;
public	String	 initClassName ;
public	boolean	 beforeFeature ;
/**
 * This flag is present only in version 1 blocks and defaults to false.
 */
public	boolean	 required ;
public	String	 jarFileName ;
/**
 * This nested block is always the last part of the layout, after jarFileName.
 */
public	FileDescription	 jarFile ;

//Compiler generated attributes
private static final String[] fkNames = null;
/**
 * Both key-name arrays stay null, so getFkNames and getChildFKs return null rather than empty
 * arrays.
 */
private static final String[] childFKs = null;

//Internal implementation attributes
public static final int BLOCKVER = 1;
/**
 * Holds -1 before any read, then the version int read, so getReadVersion tells version 0 blocks
 * from version 1 blocks. It is set even when the version is then rejected.
 */
private int _READVERSION_ = -1;

//CONSTRUCTORS
public CustomAction(PibFile pibFile)
	{
	name = "";
	initClassName = "";
	beforeFeature = false;
	required = false;
	jarFileName = "";
	jarFile = new FileDescription();
	// Defaults come first, so a version 0 block leaves required false. A read failure throws
	// IllegalArgumentException out of this constructor.
	readBlock(pibFile);
	}

public CustomAction()
	{
	name = "";
	initClassName = "";
	beforeFeature = false;
	required = false;
	jarFileName = "";
	jarFile = new FileDescription();
	}


//METHODS
public String getBlockType()
	{
	return "CustomAction";
	}

public int getReadVersion()
	{ return _READVERSION_; }

public void	setName(String val_) {name = val_;}

public void	setInitClassName(String val_) {initClassName = val_;}

public void	setBeforeFeature(boolean val_) {beforeFeature = val_;}

public void	setRequired(boolean val_) {required = val_;}

public void	setJarFileName(String val_) {jarFileName = val_;}

public void	setJarFile(FileDescription val_) {jarFile = val_;}


public String	 getName(){ return name ;}
public String	 getInitClassName(){ return initClassName ;}
public boolean	 getBeforeFeature(){ return beforeFeature ;}
public boolean	 getRequired(){ return required ;}
public String	 getJarFileName(){ return jarFileName ;}
public FileDescription	 getJarFile(){ return jarFile ;}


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
 * compare a CustomAction Block for equality.
 * @param compBlock_ Block to compare
 */
public boolean isEqual(CustomAction compBlock_)
	{
	// Fields are checked in write order, and the first mismatch returns false. compBlock_ and the
	// three strings must be non-null.
	if (!(name.equals(compBlock_.name))) return false;
	if (!(initClassName.equals(compBlock_.initClassName))) return false;
	if (!(beforeFeature == compBlock_.beforeFeature)) return false;
	if (!(required == compBlock_.required)) return false;
	if (!(jarFileName.equals(compBlock_.jarFileName))) return false;
	if (!(jarFile.isEqual(compBlock_.jarFile))) return false;
	return true;
	}

/**
 * compares a CustomAction block and reports the differences to a PrintWriter
 * @param pw PrintWriter to report differances to.
 * @param compBlock_ Block to compare
 */
 public void compare(PrintWriter pw, CustomAction compBlock_)
	{
	// Each differing field prints its name, then this block's value after "<" and compBlock_'s
	// after ">". For example, differing required flags print "required Differs:", "<true" and
	// ">false". jarFile is always passed on to FileDescription.compare.
	pw.println("Comparing sub-block type: CustomAction");
	if (!(name.equals(compBlock_.name)))
			{
			pw.println("  name Differs:");
			pw.println("   <" + name);
			pw.println("   >" + compBlock_.name);
			}
	if (!(initClassName.equals(compBlock_.initClassName)))
			{
			pw.println("  initClassName Differs:");
			pw.println("   <" + initClassName);
			pw.println("   >" + compBlock_.initClassName);
			}
	if (!(beforeFeature == compBlock_.beforeFeature))
			{
			pw.println("  beforeFeature Differs:");
			pw.println("   <" + beforeFeature);
			pw.println("   >" + compBlock_.beforeFeature);
			}
	if (!(required == compBlock_.required))
			{
			pw.println("  required Differs:");
			pw.println("   <" + required);
			pw.println("   >" + compBlock_.required);
			}
	if (!(jarFileName.equals(compBlock_.jarFileName)))
			{
			pw.println("  jarFileName Differs:");
			pw.println("   <" + jarFileName);
			pw.println("   >" + compBlock_.jarFileName);
			}

	jarFile.compare(pw, compBlock_.jarFile);

	}

/**
 * writes a CustomAction block to a pibFile.
 * @param pibFile PibFile to write to.
 */
public boolean	writeBlock(PibFile pibFile)
	{
	boolean rc = false;
	// The && chain stops at the first failed write and returns false. This order is the version 1
	// layout: version, name, initClassName, beforeFeature, required, jarFileName, jarFile. Any
	// change here needs a new version number and a matching reader case.
	rc = Xdr.writeInt(pibFile.getFile(), BLOCKVER);

	rc = rc && Xdr.writeString(pibFile.getFile(), name, 80);
	rc = rc && Xdr.writeString(pibFile.getFile(), initClassName, 240);
	
	rc = rc && Xdr.writeBool(pibFile.getFile(), beforeFeature);
	rc = rc && Xdr.writeBool(pibFile.getFile(), required);
	rc = rc && Xdr.writeString(pibFile.getFile(), jarFileName, 1024);
	rc = rc && jarFile.writeBlock(pibFile);

	return rc;
	}


/**
 * writes a CustomAction block to a DataOutputStream.
 * @param s DataOutputStream to write to.
 */
public boolean	writeBlock(DataOutputStream s)
	{
	boolean rc = false;
	// This uses the same field order as the PibFile writer; keep the two in step.
	rc = Xdr.writeInt(s, BLOCKVER);

	rc = rc && Xdr.writeString(s, name, 80);
	rc = rc && Xdr.writeString(s, initClassName, 240);
	
	rc = rc && Xdr.writeBool(s, beforeFeature);
	rc = rc && Xdr.writeBool(s, required);
	rc = rc && Xdr.writeString(s, jarFileName, 1024);
	rc = rc && jarFile.writeBlock(s);

	return rc;
	}

/**
 * reads a CustomAction Block from a PibFile.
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
		throw new IllegalArgumentException("Error reading version no. for block: CustomAction");
		}
	switch(_READVERSION_)
		{
		// The version 0 layout is name, initClassName, beforeFeature, jarFileName, jarFile. It has
		// no required flag, so required is left untouched. A version 0 block read into a fresh
		// object therefore has required false, and a rewrite emits it as version 1 with required
		// false.
		case 0:
		try
			{
			name = Xdr.readString(pibFile.getFile());
			initClassName = Xdr.readString(pibFile.getFile());
			beforeFeature = Xdr.readBool(pibFile.getFile());
			jarFileName = Xdr.readString(pibFile.getFile());
			jarFile = new FileDescription(pibFile);
			}
		catch (IllegalArgumentException e)
			{
			// An IllegalArgumentException from the nested FileDescription read passes through
			// unchanged. Other exceptions are wrapped with the version number, for example "(Ver.
			// 0)".
			throw e;
			}
		catch (Exception e)
			{
			throw new IllegalArgumentException("Error reading block: CustomAction (Ver. " + _READVERSION_ + ") " + e.getMessage());
			}
		break;
		// Version 1 reads required directly after beforeFeature, which matches both writers.
		case BLOCKVER:
		try
			{
			name = Xdr.readString(pibFile.getFile());
			initClassName = Xdr.readString(pibFile.getFile());
			beforeFeature = Xdr.readBool(pibFile.getFile());
			required = Xdr.readBool(pibFile.getFile());
			jarFileName = Xdr.readString(pibFile.getFile());
			jarFile = new FileDescription(pibFile);
			}
		catch (IllegalArgumentException e)
			{
			throw e;
			}
		catch (Exception e)
			{
			throw new IllegalArgumentException("Error reading block: CustomAction (Ver. " + _READVERSION_ + ") " + e.getMessage());
			}
		break;
		// Any other version is rejected before a field is read. For example, 2 gives "Unsupported
		// Version (2) encountered in block: CustomAction".
		default: throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: CustomAction");
		}
	return true;
	}

/**
 * reads a CustomAction Block from a DataInputStream.
 * @param in DataInputStream to read from.
 */
public boolean	readBlock(DataInputStream in)
	{
	// This outer try catches every exception, including the version errors raised inside. Each is
	// shown through InstallFile_file.showError and turned into a false return, unlike the PibFile
	// reader.
	try
		{
		try
			{ _READVERSION_ = Xdr.readInt(in);}
		catch(Exception e)
			{
			throw new IllegalArgumentException("Error reading version no. for block: CustomAction");
			}
		switch(_READVERSION_)
			{
			// This is the version 0 layout as in the PibFile reader. required is not read and
			// keeps its current value.
			case 0:
			try
				{
				name = Xdr.readString(in);
				initClassName = Xdr.readString(in);
				beforeFeature = Xdr.readBool(in);
				jarFileName = Xdr.readString(in);
				// The nested block reads on from the same stream position, right after
				// jarFileName.
				jarFile = new FileDescription();
				jarFile.readBlock(in);
				}
			catch (IllegalArgumentException e)
				{
				throw e;
				}
			catch (Exception e)
				{
				throw new IllegalArgumentException("Error reading block: CustomAction (Ver. " + _READVERSION_ + ") " + e.getMessage());
				}
			break;
			// This is the version 1 layout with required after beforeFeature, matching
			// writeBlock(DataOutputStream).
			case BLOCKVER:
			try
				{
				name = Xdr.readString(in);
				initClassName = Xdr.readString(in);
				beforeFeature = Xdr.readBool(in);
				required = Xdr.readBool(in);
				jarFileName = Xdr.readString(in);
				jarFile = new FileDescription();
				jarFile.readBlock(in);
				}
			catch (IllegalArgumentException e)
				{
				throw e;
				}
			catch (Exception e)
				{
				throw new IllegalArgumentException("Error reading block: CustomAction (Ver. " + _READVERSION_ + ") " + e.getMessage());
				}
			break;
			default: throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: CustomAction");
			}
		}
	catch (Exception e)
		{
		InstallFile_file.showError("CustomAction", "readBlock Error: ", e);
		return false;
		}
	return true;
	}


	/**
 * dumps a CustomAction block to a PrintWriter
* @param dumpFile PrintWriter to dump to. Returns false if dumpFile == null.
*/
public boolean	dumpBlock(PrintWriter dumpFile)
	{
	// A null dumpFile throws on the first println, which is caught and returns false.
	try
		{
		dumpFile.println("Dumping Block: CustomAction");
		dumpFile.println("   name=" + name);
		dumpFile.println("   initClassName=" + initClassName);
		dumpFile.println("   beforeFeature=" + beforeFeature);
		dumpFile.println("   required=" + required);
		dumpFile.println("   jarFileName=" + jarFileName);
		jarFile.dumpBlock(dumpFile);
		}
	catch (Exception e)
		{ return false; }
	return true;
	}

/*
* reads an array of CustomAction objects
*/
public static CustomAction[] readArray(PibFile pibFile)
	{
	try
		{
		// The layout is a count followed by that many blocks, each with its own version, so
		// version 0 and version 1 blocks may be mixed. A count of 0 gives an empty array. A
		// negative count makes the allocation throw, which is caught and returns null.
		int arrSize = Xdr.readInt(pibFile.getFile());
		CustomAction[] arr = new CustomAction[arrSize];
		boolean rc = false;
		for (int i=0; i<arrSize; i++)
			{
			arr[i] = new CustomAction();
			// readBlock(PibFile) throws instead of returning false, so a bad element reaches the
			// catch below. The partly filled array is dropped and null is returned.
			rc = arr[i].readBlock(pibFile);
			if (!rc)
				{
				InstallFile_file.showError("CustomAction", "readBlock Error" , null);
				return null;
				}
			}
		return arr;
		}
	catch (Exception e)
		{
		InstallFile_file.showError("CustomAction", "readArray exception" , e);
		return null;
		}
	}

/**
 * writes an array of CustomAction objects
 */
public static boolean writeArray(PibFile pibFile, CustomAction[] arr)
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
			// Writing stops at the first failing element, and elements already written stay in the
			// output. A null element throws, is shown, and gives false.
			rc = arr[i].writeBlock(pibFile);
			if (!rc) return false;
			}
		return true;
		}
	catch (Exception e)
		{
		InstallFile_file.showError("CustomAction", "writeArray exception" , e);
		return false;
		}
	}

	/**
 * reads an array of CustomAction objects
*/
public static CustomAction[] readArray(DataInputStream in)
	{
	try
		{
		// Each element is read by readBlock(DataInputStream), which shows its own error and
		// returns false. A failure therefore shows two messages before null is returned.
		int arrSize = Xdr.readInt(in);
		CustomAction[] arr = new CustomAction[arrSize];
		boolean rc = false;
		for (int i=0; i<arrSize; i++)
			{
			arr[i] = new CustomAction();
			rc = arr[i].readBlock(in);
			if (!rc)
				{
				InstallFile_file.showError("CustomAction", "readBlock Error" , null);
				return null;
				}
			}
		return arr;
		}
	catch (Exception e)
		{
		InstallFile_file.showError("CustomAction", "readArray exception" , e);
		return null;
		}
	}

/**
* writes an array of CustomAction objects
* @param s DataOutputStream to write to.
*/
public static boolean writeArray(DataOutputStream s, CustomAction[] arr)
	{
	try
		{
		boolean rc = false;
		if (arr == null)
			{
			rc = Xdr.writeInt(s, 0);
			return rc;
			}
		// The count goes first, and every element is then written in the version 1 layout,
		// whatever version it was read from.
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
		InstallFile_file.showError("CustomAction", "writeArray exception" , e);
		return false;
		}
	}


/**
* store data to a Hashtable.
* @param state Hashtable to write to.
*/

public void storeState(Hashtable state)
	{
	// The booleans are boxed so the Hashtable can hold them. jarFile is put in as a reference, so
	// later changes to that FileDescription also show in the stored state.
	state.put("name", name);
	state.put("initClassName", initClassName);
	state.put("beforeFeature", new Boolean(beforeFeature));
	state.put("required", new Boolean(required));
	state.put("jarFileName", jarFileName);
	state.put("jarFile", jarFile);
	
	}

/**
* restore data from a Hashtable.
* @param state Hashtable to read data from.
*/
public void restoreState(Hashtable state)
	{
	Object obj = null;

	// Only keys present in state are applied, each through its setter; a missing key leaves that
	// field as it is. A value of the wrong type, such as a String under beforeFeature, throws
	// ClassCastException.
	obj = state.get("name");
	if (obj != null) setName((String) obj);
	obj = state.get("initClassName");
	if (obj != null) setInitClassName((String) obj);
	obj = state.get("beforeFeature");
	if (obj != null) setBeforeFeature(((Boolean) obj).booleanValue());
	obj = state.get("required");
	if (obj != null) setRequired(((Boolean) obj).booleanValue());
	obj = state.get("jarFileName");
	if (obj != null) setJarFileName((String) obj);
	obj = state.get("jarFile");
	if (obj != null) setJarFile((FileDescription) obj);
	}

}
