package com.lanlaza.install.client;

import java.io.File;

/**
 * Natural order: application entries first, then by name, then by version number.
 */
public abstract class AbstractInstallEntry
implements Comparable<AbstractInstallEntry>
{

	public static enum Status { Installed, NotInstalled, Downloaded };
	public static enum Action { None, Download, Install, Remove };

	private File file = null;
	private Status status = Status.NotInstalled;
	private Action action = Action.None;

	public abstract String getName();
	public abstract String getDescription();
	public abstract String getVersion();

	public long getVersionNumber() {
		return calcVerno(getVersion());
	}

	/**
	 * Negative parts fail the format check in calcVerno(String), which then returns -1.
	 */
	public static long calcVerno(int major, int minor, int build) {
		return calcVerno(String.format("%d.%d.%d", major, minor, build));
	}

	/**
	 * Packs a version into a long: four decimal digits per number, with two extra digits on the
	 * last one for an optional letter. Missing numbers count as zero up to four, so "1.2.3" gives
	 * 100020003000000 and "1.2.3a" adds 'A' in base 36 (10), giving 100020003000010. "1.2" gives
	 * 100020000000000, so it ranks below "1.2.3" and equals "1.2.0". Null, blank or malformed input
	 * gives -1.
	 */
	public static long calcVerno(String ver)
	{
		if (ver == null) {
			return -1;
		}
		ver = ver.trim();
		if (ver.length() == 0) {
			return -1;
		}
		// Accepted numbers are:
		//  n.n.n[.n]
		//  n.n[.n]
		//  n
		// each n is at most 4 digits
		// a version with more than one number can be followed by a single letter
		if (!ver.matches("([0-9]{1,4})(([.][0-9]{1,4}){1,3}([a-zA-Z]?))?")) {
			return -1;
		}

		long val = 0;
		String[] tokens = ver.split("[.]");
		for (int i=0; i<tokens.length; ++i) {
			// Move the previously computed value before adding the next number
			val *= 10000;
			if (i == tokens.length - 1) {
				// The last number (if length>1) can be followed by a single alphabetic char
				val *= 100;
				if (tokens[i].matches("[0-9]+[a-zA-Z]")) {
					val += Long.parseLong(tokens[i].replaceAll("([0-9]+)([a-zA-Z])", "$1")) * 100;
					val += Long.parseLong(tokens[i].replaceAll("([0-9]+)([a-zA-Z])", "$2").toUpperCase(), 36);
				} else {
					val += Long.parseLong(tokens[i]) * 100;
				}
			} else {
				val += Long.parseLong(tokens[i]);
			}
		}
		long letter = val % 100;
		for (int i = tokens.length; i < 4; i++) {
			val = (val - letter) * 10000 + letter;
		}

		return val;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	/**
	 * Two malformed versions of the same name both give -1 and compare equal.
	 */
	public int compareTo(AbstractInstallEntry inst) {
		if (this instanceof AppInstallEntry && !(inst instanceof AppInstallEntry)) {
			return -1;
		} else if (!(this instanceof AppInstallEntry) && inst instanceof AppInstallEntry) {
			return 1;
		}

		if (getName().equals(inst.getName())) {
			// Compare versions if names are equal
			long v1 = getVersionNumber();
			long v2 = inst.getVersionNumber();

			if (v2 == v1) {
				return 0;
			}

			return (v2 > v1) ? -1 : 1;
		} else {
			return getName().compareTo(inst.getName());
		}
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
	
	public String getGroup() {
		return "";
	}
	
	public int getPriority() {
		return 0;
	}
	
	public boolean isBetterVersion(AbstractInstallEntry inst) {
		return this.isBetterVersion(inst, true);
	}
	
	/**
	 * With the same name, the version must be strictly higher. Otherwise both entries must share a
	 * group, falling back to the name when one is empty, and this entry must have a version no
	 * lower and a strictly higher priority.
	 */
	public boolean isBetterVersion(AbstractInstallEntry inst, boolean showUpdateForGroup) {
		if (getName().equals(inst.getName())) {
			return (getVersionNumber() > inst.getVersionNumber());
		} else if (showUpdateForGroup) {
			//Check if this one belongs to a different group
			if(this.getGroup().isEmpty() && inst.getGroup().isEmpty()) {
				return false;
			} 
			
			String g1 = this.getGroup().isEmpty() ? this.getName() : this.getGroup();
			String g2 = inst.getGroup().isEmpty() ? inst.getName() : inst.getGroup();
			if (! g1.equals(g2)) {
				return false;
			}
			
			//Same group
			if(this.getVersionNumber() < inst.getVersionNumber()) {
				return false;
			}
			
			if(this.getPriority() <= inst.getPriority()) {
				return false;
			}
			
			return true;
		}
		
		return false;
	}
}
