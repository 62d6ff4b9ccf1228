package com.lanlaza.install.pib;

import com.lanlaza.xdr.PibFile;
import com.lanlaza.xdr.Xdr;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

/*************************************************************************************
 * PibFile implementation for the installation block file.                           *
 *************************************************************************************/
public class InstallFile_file implements PibFile
{

	/***********************************************************
	 *                                                         *
	 * Track some public structures/vars for I/O              *
	 *                                                         *
	 ***********************************************************/

	// file handle and (if in Dump mode) print file

	public RandomAccessFile raFile = null;
	public PrintWriter dmpFile = null;

	// block's file position at beginning

	private long filePtr_BlockStart;

	// for IMPORT, file class, version and description

	public String file_type;
	public String file_version;
	public String file_desc;

	// Static constants

	public static final String PIBFILETYPE = "com.lanlaza.install.pib.InstallFile_file";
	public static final String PIBTOOLVERSION = "1.6.1";
	public static final String PIBVERSION = "1.0";
	public static final String PIBDESCRIPTION = "";

	// Separator block

	private static final String PACKAGE_HEADER_SEP = "__PACKAGE_SEP_";

	// for IMPORT, name of current package

	private String currentPackageName = "com.lanlaza.install.pib";
	private String currentPackageFileClassName = "InstallFile_file";
	private String currentPackageDesc = "";

	// block type names

	public static String[] blockTypes = new String[]
	{
		"FeatureSet",
		"Application",
		"FileIDBlock",
	};

	/***************************************************************************
	 * Methods to access file (open, close, read and write blocks)             *
	 ***************************************************************************/

	// Open File for Import; verify file type; return: 0-OK,1-FileNotFound,2-Invalid,3-Unsupported Type.

	public int OpenImportFile(String filename)
	{

		// locate file 

			try {
			File inFile = new File(filename);
			raFile = new RandomAccessFile(inFile,"r");

			} catch(Exception e) {
				return 1;
			}

		// Read file type and text string

			try {
				file_type = Xdr.readString(raFile);			
			} catch(Exception xe) {
				return 2;
			}

		// Check file type

		if (!(file_type.startsWith("com.lanlaza.install.pib.InstallFile_file")))
		{
			return 3;
		}

		// Get file-level version 

			try {
				file_version = Xdr.readString(raFile);			
			} catch(Exception xe2) {
				return 2;
			}

		// Get file-level description

			try {
				file_desc = Xdr.readString(raFile);			
			} catch(Exception xe3) {
				return 2;
			}

			return 0;
	}

	// Open File for Export; write file type, version and text descriptor

	public boolean OpenExportFile(String filename)
	{

		// locate file 

			try {
			File outFile = new File(filename);
			raFile = new RandomAccessFile(outFile,"rw");
			raFile.setLength(0);			// truncate file contents
			} catch(Exception e) {
				return false;
			}

		// Write file type and text string

			try {
				Xdr.writeString(raFile,"com.lanlaza.install.pib.InstallFile_file",80,true);			
			} catch(Exception xe) {
				return false;
			}

		// Write file version

			try {
				Xdr.writeString(raFile,"1.0",80,true);			
			} catch(Exception xe2) {
				return false;
			}

		// Write file description

			try {
				Xdr.writeString(raFile,"",80,true);			
				return true;
			} catch(Exception xe3) {
				return false;
			}
	}

	// Open dump file. Assumes filename is valid

	public boolean OpenDumpFile(String filename)
	{
		boolean rc = true;
			try {

				dmpFile = new PrintWriter(new FileWriter(filename));

				return true;
				}
			catch(Exception e)
			{
				return false;
			}
	}

	// Close file; 
	
	public void Close(boolean writeEOF) {
		if (raFile != null) {

			// Write an EOF block, if indicated

			if (writeEOF) {
				openblock("EOF",0);
				closeblock(-1);
			 }
			try {
				raFile.close();
				}
			catch (Exception e) {
			 }
		 }
		if (dmpFile != null) {
			try {
				dmpFile.close();
				}
			catch (Exception e) {
			 }
		 }
	}

	// Return the underlying RandomAccessFile. Used by PibFile methods

	public RandomAccessFile getFile() {
		return raFile;
	}

	// Write Block start info

	public boolean openblock(String blockname, int blockver)
	{
		try {

			// Get block's file pointer 

			filePtr_BlockStart = raFile.getFilePointer();

			// Write block header

			try {
				Xdr.writeString(raFile,blockname,24,true);
			} catch(Exception ex) {
				throw new Exception("openblock: " + ex);
			}
			int blocksize = -1;
			raFile.writeInt(blocksize);
			raFile.writeInt(blocksize);
			raFile.writeInt(blockver);
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}

	// Write Block end info
     
    public boolean closeblock(int zsize) {
        try {

                // Write Block size (if necessary)

                long filePtr_End = raFile.getFilePointer();
                long blocksize = filePtr_End - filePtr_BlockStart;

                raFile.seek(filePtr_BlockStart + 4 + 24);
                raFile.writeInt((int) blocksize);
                if (zsize > 0)
                    raFile.writeInt(zsize);

                // Reset for next block

                raFile.seek(filePtr_End);
                return true;
        } catch (Exception e) {
           return false;
        }
    }
	
	
	public boolean closeblock() 
	{
	   return closeblock(-1);
	}

	// Get Block Header Data & block file ptr

	public boolean getNextBlock(String[] blocktype, int[] blockParm) {

		try {

				// Get block's file pointer 

				filePtr_BlockStart = raFile.getFilePointer();
				
				// Read Block type 

				blocktype[0] = Xdr.readString(raFile);
				blockParm[0] = raFile.readInt();
				blockParm[1] = raFile.readInt();
				blockParm[2] = raFile.readInt();

				// Get package header data if separator

				if (blocktype[0].equals(PACKAGE_HEADER_SEP)) {
					currentPackageName = Xdr.readString(raFile);
					currentPackageFileClassName = Xdr.readString(raFile);
					currentPackageDesc = Xdr.readString(raFile);
				 }

				// Separator without a file class name

				else if (blocktype[0].equals("_PACKAGE_SEP_")) {
					currentPackageName = Xdr.readString(raFile);
					currentPackageDesc = Xdr.readString(raFile);
				 }

				return true;
			}
			catch(Exception e) {
				return false;
			}
	}

	// Skip current block using known file pos. and block size
	
	public boolean SkipBlock(int blocksize)
	{
		try {

			// Reposition file to end of current block

			raFile.seek(filePtr_BlockStart + blocksize);
			return true;
		}

		catch(Exception e)
		{
			return false;
		}
	}

	// Method to show messages and exceptions

	public static void showError(String clsName, String mess, Exception e) 
	{
		System.err.println("Error encountered in " + clsName + ": " + mess);
		if (e != null) {
			System.err.println("  Exception: " + e.toString());
			e.printStackTrace();
		 }
	}

	// Return array of block types for file 
	public String[] getBlockTypes(){
		 return blockTypes;
 }

	// To implement interface
	public String getFileType() {
		return PIBFILETYPE;
	 }

	// To implement interface
	public String getFileVersion() {
		return PIBVERSION;
	 }

	// To implement interface
	public String getFileDescription() {
		return PIBDESCRIPTION;
	 }

	// Mark the beginning of a package 

	public boolean writePackageHeader(String packageName, String packageFileClassName, String packageDesc) 
	{
		boolean rc = this.openblock(PACKAGE_HEADER_SEP, 0) && 
		             Xdr.writeString(raFile, packageName, 1024) &&
		             Xdr.writeString(raFile, packageFileClassName, 1024) &&
		             Xdr.writeString(raFile, packageDesc, 1024) &&
		             this.closeblock();
		return rc;
	}

	// To get current package (during Import) java class name of PibFile for this package header

	public String getCurrentPackageFileClassName() {
		return currentPackageFileClassName;
	 }

	// To get current package name (during Import)

	public String getCurrentPackageName() {
		return currentPackageName;
	 }

	// To get current package desc name (during Import)

	public String getCurrentPackageDesc() {
		return currentPackageDesc;
	 }

}
