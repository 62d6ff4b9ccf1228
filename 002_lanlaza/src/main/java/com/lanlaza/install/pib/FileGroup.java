/*
 * Holds one group of files (a name, a source directory, a destination directory, a filter and an
 * array of FileDescription entries) and serializes it with Xdr, either to the PibFile's
 * random-access file or to Data streams. writeBlock emits version 0, then the four strings, then
 * the entry array through FileDescription.writeArray. readBlock reads the version first and then
 * the fields in that same order, so the two must change together. The static readArray and
 * writeArray frame a count followed by that many blocks. isEqual and compare check field by field,
 * and storeState and restoreState copy the fields to and from a Hashtable for Swing undo.
 */
package com.lanlaza.install.pib;

import com.lanlaza.xdr.PibFile;
import com.lanlaza.xdr.Xdr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

/***********************************************************************************************
 * The FileGroup block consists of a set of files that go together                             *
 ***********************************************************************************************/
public class FileGroup implements StateEditable {

	// FileGroup data fields

	public String name = "New File Group";
	/**
	 * Empty-string defaults let the equals calls in isEqual and compare run on a blank instance.
	 */
	public String srcDirectory = "";
	public String destDirectory = "";
	public String filter = "";
	/**
	 * A zero-length default lets dumpBlock, storeState and the array writers loop zero times on a
	 * blank group.
	 */
	public FileDescription[] fileList = new FileDescription[0];

	// construct FK info 

	private static final String[] fkNames	= null;
	private static final String[] childFKs	= null;

	// identify the block's version number

	public static final int BLOCKVER = 0;
	/**
	 * Stays -1 until a readBlock call reads a version, so getReadVersion reports -1 for a blank
	 * instance.
	 */
	private int _READVERSION_ = -1;

	// Constructor reads block's information from file

	public FileGroup(PibFile pibFile) {
		// readBlock(PibFile) throws IllegalArgumentException on a bad version or read error, so
		// construction fails instead of yielding a half-filled group.
		readBlock(pibFile);
	}

	// Blank constructor

	public FileGroup() {
	}

	// return block (class) name

	public String getBlockType() {
		return "FileGroup";
	}

	// get actual version no. just read
	
	public int getReadVersion() {
		return _READVERSION_;
	}

	// ************ Set methods for attributes ************

	public void setName(String val_) {
		name = val_;
	}

	public void setSrcDirectory(String val_) {
		srcDirectory = val_;
	}

	public void setDestDirectory(String val_) {
		destDirectory = val_;
	}

	public void setFilter(String val_) {
		filter = val_;
	}

	public void setFileList(FileDescription[] val_) {
		fileList = val_;
	}

	/**
	 * Only replaces an existing slot; growing or shrinking the list needs setFileList(array).
	 */
	public void setFileList(int i, FileDescription val_) throws ArrayIndexOutOfBoundsException {
		if ((i >= 0) && (i < fileList.length)) {
			fileList[i] = val_;
		}
		else {
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	// ************ Get methods for attributes ************

	public String getName() {
		return name;
	}

	public String getSrcDirectory() {
		return srcDirectory;
	}

	public String getDestDirectory() {
		return destDirectory;
	}

	public String getFilter() {
		return filter;
	}

	public FileDescription[] getFileList() {
		// Returns the live array, so changes to its elements go straight into this block.
		return (FileDescription[]) fileList;
	}

	public FileDescription getFileList(int i) throws ArrayIndexOutOfBoundsException {
		if ((i >= 0) && (i < fileList.length)) {
			return (FileDescription) fileList[i];
		}
		else {
			throw new ArrayIndexOutOfBoundsException();
		}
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

	/**
	 * Two null lists count as equal; entries are matched by position through
	 * FileDescription.isEqual, so the same entries in a different order are unequal.
	 */
	public boolean isEqual(FileGroup compBlock_) {

		if (!(name.equals(compBlock_.name))) {
			return false;
		}
		if (!(srcDirectory.equals(compBlock_.srcDirectory))) {
			return false;
		}
		if (!(destDirectory.equals(compBlock_.destDirectory))) {
			return false;
		}
		if (!(filter.equals(compBlock_.filter))) {
			return false;
		}
		if ((fileList == null) && (compBlock_.fileList != null)) {
			return false;
		}
		if ((fileList != null) && (compBlock_.fileList == null)) {
			return false;
		}
		if ((fileList != null) && (compBlock_.fileList != null)) {
			if (fileList.length != compBlock_.fileList.length) {
				return false;
			}
			for (int i= 0; i < fileList.length; i++) {
				 if (!(fileList[i].isEqual(compBlock_.fileList[i]))) {
					return false;
				 }
			 }
		 }
		return true;
	}

	/**
	 * Each differing string field is printed as "<" this value and ">" the other's; lists of
	 * different lengths report only the lengths, while equal lengths delegate to each entry's
	 * compare.
	 */
	public void compare(PrintWriter pw, FileGroup compBlock_) {

		pw.println("Comparing sub-block type: FileGroup");

		if (!(name.equals(compBlock_.name))) {
			pw.println("  name Differs:");
			pw.println("   <" + name);
			pw.println("   >" + compBlock_.name);
		}
		if (!(srcDirectory.equals(compBlock_.srcDirectory))) {
			pw.println("  srcDirectory Differs:");
			pw.println("   <" + srcDirectory);
			pw.println("   >" + compBlock_.srcDirectory);
		}
		if (!(destDirectory.equals(compBlock_.destDirectory))) {
			pw.println("  destDirectory Differs:");
			pw.println("   <" + destDirectory);
			pw.println("   >" + compBlock_.destDirectory);
		}
		if (!(filter.equals(compBlock_.filter))) {
			pw.println("  filter Differs:");
			pw.println("   <" + filter);
			pw.println("   >" + compBlock_.filter);
		}
		if ((fileList == null) && (compBlock_.fileList != null)) {
			pw.println("  fileList Differs:");
			pw.println("   <" + fileList);
			pw.println("   >" + compBlock_.fileList);
		}
		else if ((fileList != null) && (compBlock_.fileList == null)) {
			pw.println("  fileList Differs:");
			pw.println("   <" + fileList);
			pw.println("   >" + compBlock_.fileList);
		}
		else if ((fileList != null) && (compBlock_.fileList != null)) {
			if (fileList.length != compBlock_.fileList.length) {
				pw.println("  fileList Length mismatch:" + fileList.length + " != " + compBlock_.fileList.length);
			}
			else {
				for (int i= 0; i < fileList.length; i++) {
					 fileList[i].compare(pw, compBlock_.fileList[i]);
				 }
			 }
		 }
	}

	/**
	 * The chained && stops at the first failed write and returns false, leaving whatever was
	 * already written; each string is written with a limit of 240.
	 */
	public boolean writeBlock(PibFile pibFile) {

		// Write Data Block to file

		boolean rc = Xdr.writeInt(pibFile.getFile(), 0) && 
					 Xdr.writeString(pibFile.getFile(), name, 240) && 
					 Xdr.writeString(pibFile.getFile(), srcDirectory, 240) && 
					 Xdr.writeString(pibFile.getFile(), destDirectory, 240) && 
					 Xdr.writeString(pibFile.getFile(), filter, 240) && 
					 FileDescription.writeArray(pibFile, fileList)	;
		return rc;
	}

	// write block to DataOutputStream s

	public boolean writeBlock(DataOutputStream s)
	{
		// Same layout as the PibFile variant, so a block written either way reads back through
		// either readBlock.
		boolean rc = Xdr.writeInt(s, 0) && 
					 Xdr.writeString(s, name, 240) && 
					 Xdr.writeString(s, srcDirectory, 240) && 
					 Xdr.writeString(s, destDirectory, 240) && 
					 Xdr.writeString(s, filter, 240) && 
					 FileDescription.writeArray(s, fileList);
		return rc;
	}

	/**
	 * Errors here propagate as IllegalArgumentException rather than a false return; the version is
	 * read before any field.
	 */
	public boolean readBlock(PibFile pibFile) {

		// get block-level version number

		try {
			_READVERSION_ = Xdr.readInt(pibFile.getFile());
		}
		catch (Exception e) {
			throw new IllegalArgumentException("Error reading version no. for block: FileGroup");
		}

		// Read block's attributes and sub-blocks for this version

		switch (_READVERSION_) {

		// An IllegalArgumentException from a nested read is rethrown as is, keeping its message,
		// and any other exception is wrapped with the version number.
		case 0: 
			try {
				name = Xdr.readString(pibFile.getFile());
				srcDirectory = Xdr.readString(pibFile.getFile());
				destDirectory = Xdr.readString(pibFile.getFile());
				filter = Xdr.readString(pibFile.getFile());
				fileList = FileDescription.readArray(pibFile);
			}
			catch (IllegalArgumentException e) {
				throw e;
			}
			catch (Exception e) {
				throw new IllegalArgumentException("Error reading block: FileGroup (Ver. " + _READVERSION_ + ") " + e.getMessage());
			}
			break;

		// Any version other than 0, for example 1, is rejected before a field is read.
		default : 
			throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: FileGroup");
		}

		return true;
	}

	// read block from DataInputStream in

	public boolean readBlock(DataInputStream in)
	{
		// Unlike the PibFile variant, every exception is caught here, reported through showError,
		// and turned into false, which readArray(DataInputStream) checks.
		try {


			// get block-level version number

			try {
				_READVERSION_ = Xdr.readInt(in);
			}
			catch (Exception e) {
				throw new IllegalArgumentException("Error reading version no. for block: FileGroup");
			}

			// Read block's attributes and sub-blocks for this version

			switch (_READVERSION_) {

			case 0: 
				try {
					name = Xdr.readString(in);
					srcDirectory = Xdr.readString(in);
					destDirectory = Xdr.readString(in);
					filter = Xdr.readString(in);
					fileList = FileDescription.readArray(in);
				}
				catch (IllegalArgumentException e) {
					throw e;
				}
				catch (Exception e) {
					throw new IllegalArgumentException("Error reading block: FileGroup (Ver. " + _READVERSION_ + ") " + e.getMessage());
				}
				break;

			default : 
				throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: FileGroup");
			}

			return true;
		}
		catch(Exception e)
		{
			InstallFile_file.showError("FileGroup","readBlock Error: ",e);
			return false;
		}
	}

	/**
	 * Any exception while printing, including one from an entry's dumpBlock, yields false.
	 */
	public boolean dumpBlock(PrintWriter dumpFile)
	{
		try {

			dumpFile.println("Dumping Block: FileGroup");
			dumpFile.println("   name=" + name);
			dumpFile.println("   srcDirectory=" + srcDirectory);
			dumpFile.println("   destDirectory=" + destDirectory);
			dumpFile.println("   filter=" + filter);

			dumpFile.println("   fileList[]=");
			for (int i= 0; i < fileList.length; i++) {
				dumpFile.println("Element [" + i + " ]:");
				fileList[i].dumpBlock(dumpFile);
			}

			return true;
			}
		catch(Exception e)
			{
			return false;
			}
	}
	/*********************************************
	 * Static Methods supported by this block *
	 *********************************************/
	 
	// create instance array of data block read from file
	
	public static FileGroup[] readArray(PibFile pibFile) {
		try {
			// The count read here sizes the array; a negative count throws inside the try and the
			// method returns null, and a failed element read also returns null, never a partial
			// array.
			int arrSize = Xdr.readInt(pibFile.getFile());
			FileGroup[] arr = new FileGroup[arrSize];
			for (int i= 0; i < arrSize; i++) {
				arr[i] = new FileGroup();
				boolean rc = arr[i].readBlock(pibFile);
				if (!rc) {
					InstallFile_file.showError("FileGroup","readBlock Error",null);
					return null;
				 }
			 }
			return arr;
			}
		catch (Exception e)
		{
			InstallFile_file.showError("FileGroup","readArray exception",e);
			return null;
		}
	}

	// write instance array of blocks to file
	
	public static boolean writeArray(PibFile pibFile, FileGroup[] arr) {
		try {
			boolean rc = false;
			// A null array is written as count 0, so it reads back as an empty array rather than
			// null.
			if (arr == null) {
				rc = Xdr.writeInt(pibFile.getFile(), 0);
				return rc;
			 }
			rc = Xdr.writeInt(pibFile.getFile(), arr.length);
			if (!rc) return false;

			for (int i= 0; i < arr.length; i++) {
				// Writing stops at the first element that fails, after the count and earlier
				// elements are already in the file.
				rc = arr[i].writeBlock(pibFile);
				if (!rc) return false;
			 }

			return true;	
		 }
		catch (Exception e)
		{
			InstallFile_file.showError("FileGroup","writeArray exception",e);
			return false;
		}
	}
	// read instance array of blocks from DataInputStream in

	public static FileGroup[] readArray(DataInputStream in) {

		try {
			// Same framing as the PibFile variant; here each element's readBlock reports failure
			// by returning false.
			int arrSize = Xdr.readInt(in);
			FileGroup[] arr = new FileGroup[arrSize];
			for (int i= 0; i < arrSize; i++) {
				arr[i] = new FileGroup();
				boolean rc = arr[i].readBlock(in);
				if (!rc) {
					InstallFile_file.showError("FileGroup","readBlock Error",null);
					return null;
				 }
			 }			
			return arr;	
		 }
		catch (Exception e)
		{
			InstallFile_file.showError("FileGroup","readArray exception",e);
			return null;
		}
	
	}
	
	// write instance array of blocks to DataOutputStream s
	
	public static boolean writeArray(DataOutputStream s, FileGroup[] arr) {
		try {
			boolean rc = false;
			if (arr == null) {
				rc = Xdr.writeInt(s, 0);
				return rc;
			 }
			rc = Xdr.writeInt(s, arr.length);
			if (!rc) return false;

			for (int i= 0; i < arr.length; i++) {
				rc = arr[i].writeBlock(s);
				if (!rc) return false;
			 }

			return true;	
		 }
		catch (Exception e)
		{
			InstallFile_file.showError("FileGroup","writeArray exception",e);
			return false;
		}
	}
	/**************************************************
	 * Implement StateEditable (for UndoableEdits)    *
	 **************************************************/

	public void storeState(Hashtable state) {

		// Keys are the field names plus NUM__fileList for the length and fileList_0, fileList_1, …
		// for the entries; the entry objects are stored by reference.
		state.put("name",name);
		state.put("srcDirectory",srcDirectory);
		state.put("destDirectory",destDirectory);
		state.put("filter",filter);
		state.put("NUM__fileList",new Integer(fileList.length));
		for (int i= 0; i < fileList.length; i++) {
			state.put("fileList_" + i, fileList[i]);
		 }
	}

	public void restoreState(Hashtable state) {

		Object obj = null;

		obj = state.get("name");
		if (obj != null) 
			setName((String) obj);
		obj = state.get("srcDirectory");
		if (obj != null) 
			setSrcDirectory((String) obj);
		obj = state.get("destDirectory");
		if (obj != null) 
			setDestDirectory((String) obj);
		obj = state.get("filter");
		if (obj != null) 
			setFilter((String) obj);
		// The list is resized to the stored length, keeping the current entries that fit: with 5
		// current and 3 stored, the first three stay; with 2 current and 4 stored, slots 2 and 3
		// start null and are filled from the fileList_ keys below.
		obj = state.get("NUM__fileList");
		if (obj != null) {
			int oldSize = ((Integer) obj).intValue();
			FileDescription[] temp_Arr = new FileDescription[oldSize];
			for (int i= 0; i < temp_Arr.length; i++) {
				if (i < fileList.length) {
					temp_Arr[i] = fileList[i];
				 }
			 }
			fileList = temp_Arr;
		 }
		// Runs after the resize, so indices follow the restored length; missing keys leave that
		// slot as it was.
		for (int i= 0; i < fileList.length; i++) {
			obj = state.get("fileList_" + i);
			if (obj != null) 
				setFileList(i,(FileDescription) obj);
		 }
	}

}
