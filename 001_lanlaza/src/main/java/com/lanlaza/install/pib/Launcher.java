/*
 * Holds the settings for one application launcher and moves them to and from a versioned binary
 * block through the Xdr helpers. Each writeBlock emits the block version (BLOCKVER) and then the
 * fields in a fixed order, passing every string with a per-field size argument, and ends by
 * delegating the embedded icon to FileDescription. Each readBlock reads the leading version and
 * picks a field layout: versions 0 and 1 carry extra icon fields that land in the legacy members,
 * while version 2 matches what the writers produce. The PibFile and Data stream overloads mirror
 * each other, except that the PibFile reader throws on failure while the stream reader reports the
 * error and returns false. Array helpers prefix the blocks with a count, and
 * storeState/restoreState copy the fields through a Hashtable so Swing undo edits can snapshot and
 * roll back a launcher.
 */
package com.lanlaza.install.pib;

import com.lanlaza.xdr.PibFile;
import com.lanlaza.xdr.Xdr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

public class Launcher implements StateEditable {

	// Instance Block Data
	public int id = -1;
	public String name = "New Launcher";
	public String mainClass = "Main";
	public String description = "";
	public String appArgs = "";
	public String classpath = "";
	public String destination = "bin/";
	public String javaArgs = "";
	public boolean generateMenuEntry = true;
	public String applicationMenu = "My Application";
	public String menuGroup = "Utility";
	public String windowsIconFilename = "";
	public String shutdownFile = "";
	/**
	 * Must stay non-null: isEqual, compare, both writeBlock overloads and dumpBlock all call
	 * methods on it without a check, so setWindowsIcon(null) would make each of them throw.
	 */
	public FileDescription windowsIcon = new FileDescription();
	// Obsolete data 
	public String legacy__0_iconFileName = "";
	public FileDescription legacy__0_icon = new FileDescription();

	/**
	 * Both arrays are null rather than empty, so getFkNames and getChildFKs hand null to callers,
	 * who must check for it before iterating.
	 */
	private static final String[] fkNames = null;
	private static final String[] childFKs = null;

	// This block version
	public static final int BLOCKVER = 2;
	/**
	 * Holds the version taken from the most recent readBlock call, so a loaded launcher reports
	 * which layout it came from; -1 means nothing has been read yet.
	 */
	private int _READVERSION_ = -1; // Reset to valid version when read-in

	// Constructor: Construct a Launcher by passing in a java file object.
	public Launcher(PibFile pibFile) {
		// Any bad version or read failure escapes as IllegalArgumentException, so the caller never
		// receives a partly filled launcher from this constructor.
		readBlock(pibFile);
	}

	// Constructor: empty constructor
	public Launcher() {
	}

	public String getBlockType() {
		return "Launcher";
	}

	public int getReadVersion() {
		return _READVERSION_;
	}

	public void setId(int val_) {
		this.id = val_;
	}

	public void setName(String val_) {
		this.name = val_;
	}

	public void setMainClass(String val_) {
		this.mainClass = val_;
	}

	public void setDescription(String val_) {
		this.description = val_;
	}

	public void setAppArgs(String val_) {
		this.appArgs = val_;
	}

	public void setClasspath(String val_) {
		this.classpath = val_;
	}

	public void setDestination(String val_) {
		this.destination = val_;
	}

	public void setJavaArgs(String val_) {
		this.javaArgs = val_;
	}

	public void setGenerateMenuEntry(boolean val_) {
		this.generateMenuEntry = val_;
	}

	public void setApplicationMenu(String val_) {
		this.applicationMenu = val_;
	}

	public void setMenuGroup(String val_) {
		this.menuGroup = val_;
	}

	public void setWindowsIconFilename(String val_) {
		this.windowsIconFilename = val_;
	}

	public void setShutdownFile(String val_) {
		this.shutdownFile = val_;
	}

	public void setWindowsIcon(FileDescription val_) {
		this.windowsIcon = val_;
	}

	public int getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getMainClass() {
		return this.mainClass;
	}

	public String getDescription() {
		return this.description;
	}

	public String getAppArgs() {
		return this.appArgs;
	}

	public String getClasspath() {
		return this.classpath;
	}

	public String getDestination() {
		return this.destination;
	}

	public String getJavaArgs() {
		return this.javaArgs;
	}

	public boolean getGenerateMenuEntry() {
		return this.generateMenuEntry;
	}

	public String getApplicationMenu() {
		return this.applicationMenu;
	}

	public String getMenuGroup() {
		return this.menuGroup;
	}

	public String getWindowsIconFilename() {
		return this.windowsIconFilename;
	}

	public String getShutdownFile() {
		return this.shutdownFile;
	}

	public FileDescription getWindowsIcon() {
		return this.windowsIcon;
	}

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
	 * Checks each persisted field in turn and returns false at the first mismatch. The read
	 * version and the legacy fields play no part. Strings use equals on this object's values, so
	 * this object's string fields must be non-null, while a null field in compBlock_ simply yields
	 * false.
	 */
	public boolean isEqual(Launcher compBlock_) {
		if (this.id != compBlock_.id) {
			return false;
		}
		if (!this.name.equals(compBlock_.name)) {
			return false;
		}
		if (!this.mainClass.equals(compBlock_.mainClass)) {
			return false;
		}
		if (!this.description.equals(compBlock_.description)) {
			return false;
		}
		if (!this.appArgs.equals(compBlock_.appArgs)) {
			return false;
		}
		if (!this.classpath.equals(compBlock_.classpath)) {
			return false;
		}
		if (!this.destination.equals(compBlock_.destination)) {
			return false;
		}
		if (!this.javaArgs.equals(compBlock_.javaArgs)) {
			return false;
		}
		if (this.generateMenuEntry != compBlock_.generateMenuEntry) {
			return false;
		}
		if (!this.applicationMenu.equals(compBlock_.applicationMenu)) {
			return false;
		}
		if (!this.menuGroup.equals(compBlock_.menuGroup)) {
			return false;
		}
		if (!this.windowsIconFilename.equals(compBlock_.windowsIconFilename)) {
			return false;
		}
		if (!this.shutdownFile.equals(compBlock_.shutdownFile)) {
			return false;
		}
		if (!this.windowsIcon.isEqual(compBlock_.windowsIcon)) {
			return false;
		}
		return true;
	}

	/**
	 * Unlike isEqual this does not stop at the first difference. It prints every differing field
	 * as a "<" line with this object's value and a ">" line with compBlock_'s value, then passes
	 * the icon pair to FileDescription.compare every time.
	 */
	public void compare(PrintWriter pw, Launcher compBlock_) {
		pw.println("Comparing sub-block type: Launcher");
		if (this.id != compBlock_.id) {
			pw.println("  id Differs:");
			pw.println("   <" + this.id);
			pw.println("   >" + compBlock_.id);
		}
		if (!this.name.equals(compBlock_.name)) {
			pw.println("  name Differs:");
			pw.println("   <" + this.name);
			pw.println("   >" + compBlock_.name);
		}
		if (!this.mainClass.equals(compBlock_.mainClass)) {
			pw.println("  mainClass Differs:");
			pw.println("   <" + this.mainClass);
			pw.println("   >" + compBlock_.mainClass);
		}
		if (!this.description.equals(compBlock_.description)) {
			pw.println("  description Differs:");
			pw.println("   <" + this.description);
			pw.println("   >" + compBlock_.description);
		}
		if (!this.appArgs.equals(compBlock_.appArgs)) {
			pw.println("  appArgs Differs:");
			pw.println("   <" + this.appArgs);
			pw.println("   >" + compBlock_.appArgs);
		}
		if (!this.classpath.equals(compBlock_.classpath)) {
			pw.println("  classpath Differs:");
			pw.println("   <" + this.classpath);
			pw.println("   >" + compBlock_.classpath);
		}
		if (!this.destination.equals(compBlock_.destination)) {
			pw.println("  destination Differs:");
			pw.println("   <" + this.destination);
			pw.println("   >" + compBlock_.destination);
		}
		if (!this.javaArgs.equals(compBlock_.javaArgs)) {
			pw.println("  javaArgs Differs:");
			pw.println("   <" + this.javaArgs);
			pw.println("   >" + compBlock_.javaArgs);
		}
		if (this.generateMenuEntry != compBlock_.generateMenuEntry) {
			pw.println("  generateMenuEntry Differs:");
			pw.println("   <" + this.generateMenuEntry);
			pw.println("   >" + compBlock_.generateMenuEntry);
		}
		if (!this.applicationMenu.equals(compBlock_.applicationMenu)) {
			pw.println("  applicationMenu Differs:");
			pw.println("   <" + this.applicationMenu);
			pw.println("   >" + compBlock_.applicationMenu);
		}
		if (!this.menuGroup.equals(compBlock_.menuGroup)) {
			pw.println("  menuGroup Differs:");
			pw.println("   <" + this.menuGroup);
			pw.println("   >" + compBlock_.menuGroup);
		}
		if (!this.windowsIconFilename.equals(compBlock_.windowsIconFilename)) {
			pw.println("  windowsIconFilename Differs:");
			pw.println("   <" + this.windowsIconFilename);
			pw.println("   >" + compBlock_.windowsIconFilename);
		}
		if (!this.shutdownFile.equals(compBlock_.shutdownFile)) {
			pw.println("  shutdownFile Differs:");
			pw.println("   <" + this.shutdownFile);
			pw.println("   >" + compBlock_.shutdownFile);
		}
		this.windowsIcon.compare(pw, compBlock_.windowsIcon);
	}

	// Write a Launcher to the passed-in file object
	public boolean writeBlock(PibFile pibFile) {
		boolean rc;
		// The && chain short-circuits, so the first write that returns false stops all later
		// writes and the method returns false, possibly after a partial block. The field order
		// must match the case 2 reader exactly, because the format carries no field tags. For
		// example, the bytes begin with the int 2, then id, then name.
		rc = (Xdr.writeInt(pibFile.getFile(), BLOCKVER))
			&& (Xdr.writeInt(pibFile.getFile(), this.id))
			&& (Xdr.writeString(pibFile.getFile(), this.name, 32))
			&& (Xdr.writeString(pibFile.getFile(), this.mainClass, 1024))
			&& (Xdr.writeString(pibFile.getFile(), this.description, 1024))
			&& (Xdr.writeString(pibFile.getFile(), this.appArgs, 4096))
			&& (Xdr.writeString(pibFile.getFile(), this.classpath, 4096))
			&& (Xdr.writeString(pibFile.getFile(), this.destination, 1024))
			&& (Xdr.writeString(pibFile.getFile(), this.javaArgs, 4096))
			&& (Xdr.writeBool(pibFile.getFile(), this.generateMenuEntry))
			&& (Xdr.writeString(pibFile.getFile(), this.applicationMenu, 32))
			&& (Xdr.writeString(pibFile.getFile(), this.menuGroup, 80))
			&& (Xdr.writeString(pibFile.getFile(), this.windowsIconFilename, 1024))
			&& (Xdr.writeString(pibFile.getFile(), this.shutdownFile, 1024))
			&& this.windowsIcon.writeBlock(pibFile)
			;
		return rc;
	}

	// Write a Launcher to the passed-in DataOutputStream
	public boolean writeBlock(DataOutputStream s) {
		boolean rc;
		// Same layout and short-circuit rule as the PibFile overload above; a change to either
		// writer must be made to both and to the version 2 reader.
		rc = (Xdr.writeInt(s, BLOCKVER))
			&& (Xdr.writeInt(s, this.id))
			&& (Xdr.writeString(s, this.name, 32))
			&& (Xdr.writeString(s, this.mainClass, 1024))
			&& (Xdr.writeString(s, this.description, 1024))
			&& (Xdr.writeString(s, this.appArgs, 4096))
			&& (Xdr.writeString(s, this.classpath, 4096))
			&& (Xdr.writeString(s, this.destination, 1024))
			&& (Xdr.writeString(s, this.javaArgs, 4096))
			&& (Xdr.writeBool(s, this.generateMenuEntry))
			&& (Xdr.writeString(s, this.applicationMenu, 32))
			&& (Xdr.writeString(s, this.menuGroup, 80))
			&& (Xdr.writeString(s, this.windowsIconFilename, 1024))
			&& (Xdr.writeString(s, this.shutdownFile, 1024))
			&& this.windowsIcon.writeBlock(s)
			;
		return rc;
	}

	// Read a Launcher from the passed-in file object. 
	public boolean readBlock(PibFile pibFile) {
		// Get the version number
		try {
			// A failure here, such as reaching end of data, becomes an IllegalArgumentException,
			// so the switch below is reached only with a version that was actually read.
			_READVERSION_ = Xdr.readInt(pibFile.getFile());
		}
		catch (Exception e) {
			throw new IllegalArgumentException("Error reading version no. for block: Launcher");
		}
		// The default label comes first but still only catches values no case matches. Any version
		// other than 0, 1 or 2, including -1 or a value above BLOCKVER, throws.
		switch (_READVERSION_) {
			default:
				throw new IllegalArgumentException("Unsupported Version ("+ _READVERSION_ +") encountered in block: Launcher");
			// Version 0 has no shutdownFile, so that field keeps its current value, which is "" on
			// a new instance. Each legacy item sits just before its current counterpart: the
			// legacy icon filename before windowsIconFilename, and the legacy icon before
			// windowsIcon.
			case 0:
				// Version 0 ...
				try	{
					this.id = Xdr.readInt(pibFile.getFile());
					this.name = Xdr.readString(pibFile.getFile());
					this.mainClass = Xdr.readString(pibFile.getFile());
					this.description = Xdr.readString(pibFile.getFile());
					this.appArgs = Xdr.readString(pibFile.getFile());
					this.classpath = Xdr.readString(pibFile.getFile());
					this.destination = Xdr.readString(pibFile.getFile());
					this.javaArgs = Xdr.readString(pibFile.getFile());
					this.generateMenuEntry = Xdr.readBool(pibFile.getFile());
					this.applicationMenu = Xdr.readString(pibFile.getFile());
					this.menuGroup = Xdr.readString(pibFile.getFile());
					this.legacy__0_iconFileName = Xdr.readString(pibFile.getFile());
					this.windowsIconFilename = Xdr.readString(pibFile.getFile());
					this.legacy__0_icon = new FileDescription(pibFile);
					this.windowsIcon = new FileDescription(pibFile);
				} catch (IllegalArgumentException e) {
					throw e;
				} catch (Exception e) {
					throw new IllegalArgumentException("Error reading block: Launcher (Ver. "+ _READVERSION_ +") " + e.getMessage());
				}
				break;
			// Version 1 is version 0 plus shutdownFile, read right after windowsIconFilename; both
			// legacy items are still present and are consumed in the same positions.
			case 1:
				// Version 1 ...
				try	{
					this.id = Xdr.readInt(pibFile.getFile());
					this.name = Xdr.readString(pibFile.getFile());
					this.mainClass = Xdr.readString(pibFile.getFile());
					this.description = Xdr.readString(pibFile.getFile());
					this.appArgs = Xdr.readString(pibFile.getFile());
					this.classpath = Xdr.readString(pibFile.getFile());
					this.destination = Xdr.readString(pibFile.getFile());
					this.javaArgs = Xdr.readString(pibFile.getFile());
					this.generateMenuEntry = Xdr.readBool(pibFile.getFile());
					this.applicationMenu = Xdr.readString(pibFile.getFile());
					this.menuGroup = Xdr.readString(pibFile.getFile());
					this.legacy__0_iconFileName = Xdr.readString(pibFile.getFile());
					this.windowsIconFilename = Xdr.readString(pibFile.getFile());
					this.shutdownFile = Xdr.readString(pibFile.getFile());
					this.legacy__0_icon = new FileDescription(pibFile);
					this.windowsIcon = new FileDescription(pibFile);
				} catch (IllegalArgumentException e) {
					throw e;
				} catch (Exception e) {
					throw new IllegalArgumentException("Error reading block: Launcher (Ver. "+ _READVERSION_ +") " + e.getMessage());
				}
				break;
			// Version 2 drops both legacy items. Its read order is the exact order both writeBlock
			// overloads use.
			case 2:
				// Version 2 ...
				try	{
					this.id = Xdr.readInt(pibFile.getFile());
					this.name = Xdr.readString(pibFile.getFile());
					this.mainClass = Xdr.readString(pibFile.getFile());
					this.description = Xdr.readString(pibFile.getFile());
					this.appArgs = Xdr.readString(pibFile.getFile());
					this.classpath = Xdr.readString(pibFile.getFile());
					this.destination = Xdr.readString(pibFile.getFile());
					this.javaArgs = Xdr.readString(pibFile.getFile());
					this.generateMenuEntry = Xdr.readBool(pibFile.getFile());
					this.applicationMenu = Xdr.readString(pibFile.getFile());
					this.menuGroup = Xdr.readString(pibFile.getFile());
					this.windowsIconFilename = Xdr.readString(pibFile.getFile());
					this.shutdownFile = Xdr.readString(pibFile.getFile());
					this.windowsIcon = new FileDescription(pibFile);
				} catch (IllegalArgumentException e) {
					throw e;
				} catch (Exception e) {
					throw new IllegalArgumentException("Error reading block: Launcher (Ver. "+ _READVERSION_ +") " + e.getMessage());
				}
				break;
		}
		return true;
	}

	// Read a Launcher from the passed-in DataInputStream
	public boolean readBlock(DataInputStream in) {
		// This outer try is what sets this overload apart: every failure, including an unsupported
		// version, is reported through InstallFile_file.showError and turned into false. Fields
		// assigned before the failure keep their new values, so the object may be partly
		// overwritten.
		try {
			// Get the version number
			try {
				_READVERSION_ = Xdr.readInt(in);
			}
			catch (Exception e) {
				throw new IllegalArgumentException("Error reading version no. for block: Launcher");
			}
			switch (_READVERSION_) {
				default:
					throw new IllegalArgumentException("Unsupported Version ("+ _READVERSION_ +") encountered in block: Launcher");
				case 0:
					// Version 0 ...
					try	{
						this.id = Xdr.readInt(in);
						this.name = Xdr.readString(in);
						this.mainClass = Xdr.readString(in);
						this.description = Xdr.readString(in);
						this.appArgs = Xdr.readString(in);
						this.classpath = Xdr.readString(in);
						this.destination = Xdr.readString(in);
						this.javaArgs = Xdr.readString(in);
						this.generateMenuEntry = Xdr.readBool(in);
						this.applicationMenu = Xdr.readString(in);
						this.menuGroup = Xdr.readString(in);
						this.legacy__0_iconFileName = Xdr.readString(in);
						this.windowsIconFilename = Xdr.readString(in);
						// With a stream there is no FileDescription constructor to call, so each
						// nested icon is read by creating an empty FileDescription and calling its
						// stream readBlock.
						this.legacy__0_icon = new FileDescription();
						this.legacy__0_icon.readBlock(in);
						this.windowsIcon = new FileDescription();
						this.windowsIcon.readBlock(in);
					} catch (IllegalArgumentException e) {
						throw e;
					} catch (Exception e) {
						throw new IllegalArgumentException("Error reading block: Launcher (Ver. "+ _READVERSION_ +") " + e.getMessage());
					}
					break;
				case 1:
					// Version 1 ...
					try	{
						this.id = Xdr.readInt(in);
						this.name = Xdr.readString(in);
						this.mainClass = Xdr.readString(in);
						this.description = Xdr.readString(in);
						this.appArgs = Xdr.readString(in);
						this.classpath = Xdr.readString(in);
						this.destination = Xdr.readString(in);
						this.javaArgs = Xdr.readString(in);
						this.generateMenuEntry = Xdr.readBool(in);
						this.applicationMenu = Xdr.readString(in);
						this.menuGroup = Xdr.readString(in);
						this.legacy__0_iconFileName = Xdr.readString(in);
						this.windowsIconFilename = Xdr.readString(in);
						this.shutdownFile = Xdr.readString(in);
						this.legacy__0_icon = new FileDescription();
						this.legacy__0_icon.readBlock(in);
						this.windowsIcon = new FileDescription();
						this.windowsIcon.readBlock(in);
					} catch (IllegalArgumentException e) {
						throw e;
					} catch (Exception e) {
						throw new IllegalArgumentException("Error reading block: Launcher (Ver. "+ _READVERSION_ +") " + e.getMessage());
					}
					break;
				// Must keep the same field order as writeBlock(DataOutputStream) so that a stream
				// written by this class reads back intact.
				case 2:
					// Version 2 ...
					try	{
						this.id = Xdr.readInt(in);
						this.name = Xdr.readString(in);
						this.mainClass = Xdr.readString(in);
						this.description = Xdr.readString(in);
						this.appArgs = Xdr.readString(in);
						this.classpath = Xdr.readString(in);
						this.destination = Xdr.readString(in);
						this.javaArgs = Xdr.readString(in);
						this.generateMenuEntry = Xdr.readBool(in);
						this.applicationMenu = Xdr.readString(in);
						this.menuGroup = Xdr.readString(in);
						this.windowsIconFilename = Xdr.readString(in);
						this.shutdownFile = Xdr.readString(in);
						this.windowsIcon = new FileDescription();
						this.windowsIcon.readBlock(in);
					} catch (IllegalArgumentException e) {
						throw e;
					} catch (Exception e) {
						throw new IllegalArgumentException("Error reading block: Launcher (Ver. "+ _READVERSION_ +") " + e.getMessage());
					}
					break;
			}
		} catch (Exception e) {
			InstallFile_file.showError("Launcher", "readBlock Error: ", e);
			return false;
		}
		return true;
	}

	// Dump the class in a human-friendly format to the file object
	public boolean dumpBlock(PrintWriter dumpFile) {
		// Any exception thrown while printing becomes false. The legacy fields and the read
		// version are not printed; only the fields that writeBlock persists are.
		try {
			dumpFile.println("Dumping Block: Launcher");
			dumpFile.println("   id="+ this.id);
			dumpFile.println("   name="+ this.name);
			dumpFile.println("   mainClass="+ this.mainClass);
			dumpFile.println("   description="+ this.description);
			dumpFile.println("   appArgs="+ this.appArgs);
			dumpFile.println("   classpath="+ this.classpath);
			dumpFile.println("   destination="+ this.destination);
			dumpFile.println("   javaArgs="+ this.javaArgs);
			dumpFile.println("   generateMenuEntry="+ this.generateMenuEntry);
			dumpFile.println("   applicationMenu="+ this.applicationMenu);
			dumpFile.println("   menuGroup="+ this.menuGroup);
			dumpFile.println("   windowsIconFilename="+ this.windowsIconFilename);
			dumpFile.println("   shutdownFile="+ this.shutdownFile);
			this.windowsIcon.dumpBlock(dumpFile);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	// Array Operations
	public static Launcher[] readArray(PibFile pibFile) {
		int arrSize;
		try {
			arrSize = Xdr.readInt(pibFile.getFile());
			Launcher[] arr = new Launcher[arrSize];
			for (int i=0; i<arrSize; i++) {
				arr[i] = new Launcher();
				boolean rc = arr[i].readBlock(pibFile);
				if (!rc) {
					InstallFile_file.showError("Launcher", "readBlock Error", null);
					return null;
				}
			}
			return arr;
		} catch (Exception e) {
			InstallFile_file.showError("Launcher", "readArray exception", e);
			return null;
		}
	}

	/**
	 * Writes the count and then each block, stopping at the first write that returns false.
	 * Elements before the failure are already on disk.
	 */
	public static boolean writeArray(PibFile pibFile, Launcher[] arr) {
		try {
			boolean rc = false;
			if (arr == null) {
				// A null array is stored as a count of 0, so reading it back gives an empty array
				// rather than null.
				rc = Xdr.writeInt(pibFile.getFile(), 0);
				return rc;
			}
			rc = Xdr.writeInt(pibFile.getFile(), arr.length);
			if (!rc) {return false;}
			for (int i=0; i<arr.length; i++) {
				// A null element throws NullPointerException here, which the catch reports before
				// returning false.
				rc = arr[i].writeBlock(pibFile);
				if (!rc) {return false;}
			}
			return true;
		} catch (Exception e) {
			InstallFile_file.showError("Launcher", "writeArray exception", e);
			return false;
		}
	}

	/**
	 * readBlock(DataInputStream) reports its own error and returns false. This method then reports
	 * a second, generic error and returns null, so one bad block produces two messages.
	 */
	public static Launcher[] readArray(DataInputStream in) {
		int arrSize;
		try {
			arrSize = Xdr.readInt(in);
			Launcher[] arr = new Launcher[arrSize];
			for (int i=0; i<arrSize; i++) {
				arr[i] = new Launcher();
				boolean rc = arr[i].readBlock(in);
				if (!rc) {
					InstallFile_file.showError("Launcher", "readBlock Error", null);
					return null;
				}
			}
			return arr;
		} catch (Exception e) {
			InstallFile_file.showError("Launcher", "readArray exception", e);
			return null;
		}
	}

	/**
	 * Same count-then-blocks layout and null handling as the PibFile writeArray, so the two
	 * overloads produce interchangeable data.
	 */
	public static boolean writeArray(DataOutputStream s, Launcher[] arr) {
		try {
			boolean rc = false;
			if (arr == null) {
				rc = Xdr.writeInt(s, 0);
				return rc;
			}
			rc = Xdr.writeInt(s, arr.length);
			if (!rc) {return false;}
			for (int i=0; i<arr.length; i++) {
				rc = arr[i].writeBlock(s);
				if (!rc) {return false;}
			}
			return true;
		} catch (Exception e) {
			InstallFile_file.showError("Launcher", "writeArray exception", e);
			return false;
		}
	}

	// Update inplementation for an undo operation
	public void storeState(Hashtable state) {
		state.put("id", this.id);
		state.put("name", this.name);
		state.put("mainClass", this.mainClass);
		state.put("description", this.description);
		state.put("appArgs", this.appArgs);
		state.put("classpath", this.classpath);
		state.put("destination", this.destination);
		state.put("javaArgs", this.javaArgs);
		state.put("generateMenuEntry", this.generateMenuEntry);
		state.put("applicationMenu", this.applicationMenu);
		state.put("menuGroup", this.menuGroup);
		state.put("windowsIconFilename", this.windowsIconFilename);
		state.put("shutdownFile", this.shutdownFile);
		state.put("windowsIcon", this.windowsIcon);
	}

	// Update inplementation for an undo operation
	public void restoreState(Hashtable state) {
		// Each key is applied through its setter only if present, so a Hashtable holding only
		// "name" restores just the name and leaves the other fields as they are. A value of the
		// wrong type, such as a String under "id", throws ClassCastException.
		Object obj = null;
		obj = state.get("id");
		if (obj != null) {
			this.setId(((Integer) obj).intValue());
		}
		obj = state.get("name");
		if (obj != null) {
			this.setName((String) obj);
		}
		obj = state.get("mainClass");
		if (obj != null) {
			this.setMainClass((String) obj);
		}
		obj = state.get("description");
		if (obj != null) {
			this.setDescription((String) obj);
		}
		obj = state.get("appArgs");
		if (obj != null) {
			this.setAppArgs((String) obj);
		}
		obj = state.get("classpath");
		if (obj != null) {
			this.setClasspath((String) obj);
		}
		obj = state.get("destination");
		if (obj != null) {
			this.setDestination((String) obj);
		}
		obj = state.get("javaArgs");
		if (obj != null) {
			this.setJavaArgs((String) obj);
		}
		obj = state.get("generateMenuEntry");
		if (obj != null) {
			this.setGenerateMenuEntry(((Boolean) obj).booleanValue());
		}
		obj = state.get("applicationMenu");
		if (obj != null) {
			this.setApplicationMenu((String) obj);
		}
		obj = state.get("menuGroup");
		if (obj != null) {
			this.setMenuGroup((String) obj);
		}
		obj = state.get("windowsIconFilename");
		if (obj != null) {
			this.setWindowsIconFilename((String) obj);
		}
		obj = state.get("shutdownFile");
		if (obj != null) {
			this.setShutdownFile((String) obj);
		}
		obj = state.get("windowsIcon");
		if (obj != null) {
			this.setWindowsIcon((FileDescription) obj);
		}
	}
}
