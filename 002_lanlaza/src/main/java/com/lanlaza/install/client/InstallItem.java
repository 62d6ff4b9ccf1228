package com.lanlaza.install.client;

import com.lanlaza.install.pib.Application;
import com.lanlaza.install.pib.FeatureSet;

import java.util.ArrayList;

/**
 * Wraps either an Application or a FeatureSet; exactly one of app and fs is expected to be set.
 * Natural order is by name.
 */
public class InstallItem implements Comparable {
	
	public static final String NOT_INSTALLED = "Not Installed";
	public static final String REMOVE = "Remove";
	
	private boolean install = false;
	private boolean remove = false;
	private boolean isRemovable = false;
	private Application app = null;
	private FeatureSet fs = null;
	
	//Versioning starts here
	
	private ArrayList versions = new ArrayList(); //full version list
	private ArrayList featureSets = new ArrayList(); //all matching FeatureSets
	private String selectedVersion = "";  //selected or current version
	/**
	 * Holds NOT_INSTALLED, REMOVE or the installed version string.
	 */
	private String status = NOT_INSTALLED;
	
	
	
	public InstallItem (Application app) {
		this.app = app;
		if (app.getVersion() != null) {
			addVersion(app.getVersion());
			setSelectedVersion(app.getVersion());
		}
	}
	
	
	public InstallItem (FeatureSet fs) {
		this.fs = fs;
		if (fs.getVersion() != null) {
			featureSets.add(fs);
			addVersion(fs.getVersion());
			
			setSelectedVersion(fs.getVersion());
		}
	}
	
	public void setFS(FeatureSet f){
		fs = f;		
	}
	
	
	public String getName () {
		if (app != null) {
			return app.getName ();
		}else {
			return fs.getName ();
		}
	}
	
	
	public void setName (String s) {
		if (app != null) {
			app.setName(s);
		}else {
			fs.setName(s);
		}
	}
	
	
	public String getDescription () {
		if (app != null) {
			return "";
		}else {
			return fs.getDescription ();
		}
	}
	
	
	public FeatureSet getFeatureSet () {
		return fs;
	}
	
	
	public Application getApplication () {
		return app;
	}
	
	
	public boolean isApplication () {
		return app != null;
	}
	
	
	public boolean isSelectedForInstall () {
		return install;
	}
	
	
	public void setSelectedForInstall (boolean v) {
		install = v;
	}
	
	
	public void setSelectedToBeRemoved (boolean v) {
		remove = v;
	}
	
	
	public boolean isSelectedToBeRemoved () {
		return remove;
	}
	
	
	public boolean isRemovable () {
		return isRemovable;
	}
	

	public void setRemovable (boolean v) {
		isRemovable = v;
	}
	
	public boolean isUpToDate () {
		// True only when the installed version string equals the highest known version exactly.
		return getMaxVersion().equals(status);
	}
	
	
	//Versioning 
	
	/**
	 * Adds version for the feature/app if the it is not already present.  
	 * Keeps the list of versions in ascending order, compared by calcVerno.
	 */
	public void addVersion (String s) {
		int position = 0;
		s = s.trim(); 
		boolean found = false;
		//Sort and Check for same version existence
		for (; position < versions.size(); position++) {
			// Versions are equal when calcVerno matches, so all invalid versions (-1) collapse
			// into the first one added.
			if (calcVerno(s) == calcVerno((String) versions.get (position))) {
				found = true;
				break;
			}			
			if (calcVerno(s) < calcVerno((String) versions.get (position))) {
				break;
			}
		}
		
		if (!found) { //add only if that version is unique
			versions.add (position, s);
		}
	}
	
	
	//removes as well
	public int removeVersion (String v) {
		// Removal matches the exact string. A removed selection falls back to the highest version.
		versions.remove(v);
		if (selectedVersion.equals(v)) {
			selectedVersion = getMaxVersion();  //select Max Version by default
		}
		// Returns how many versions remain.
		return versions.size();
	}
	
	
	public ArrayList getVersions () {
		return versions;
	}
		
	
	public void setVersions (ArrayList versions) {
		this.versions = versions;
	}
	
	
	public String getSelectedVersion () {
		return selectedVersion;
	}
	
	
	public void setSelectedVersion (String selectedVersion) {
		this.selectedVersion = selectedVersion;   
		// Writes the selection through to the wrapped feature set, or to the application if there
		// is none.
		if (fs != null) {
			fs.setVersion(selectedVersion);
		}else if (app != null) {
			app.setVersion(selectedVersion);
		}
	}
	
	
	/**
	 * Returns the highest version in the list, compared by calcVerno.
	 */
	public String getMaxVersion() {
		// Returns "" when the list is empty or holds only invalid versions; on ties the first one
		// wins.
		String tempV = "";
		long tempMax = 0;
		// find the highest value of version in the set
		
		for (int i=0; i < versions.size(); i++) {
			String version = (String) versions.get (i);
			long temp = calcVerno(version);
			if (temp>tempMax){
				tempV = version;
				tempMax = temp;
			}
		}
		return tempV;		
	}
	
	
	/**
	 * Returns a lightly wrapped version of the feature set (containing information about the installed fs) for 
	 * uninstallation.
	 */
	public FeatureSet getFeatureSetForUninstall() {
		FeatureSet temp = new FeatureSet();
		temp.setName(new String(fs.getName()));
		temp.setAppName(fs.getAppName());
		
		// send back the version to be uninstalled instead of the selected version
		temp.setVersion(new String(status));
		
		temp.setMinAppVersion(fs.getMinAppVersion());
		temp.setMaxAppVersion(fs.getMaxAppVersion());	
		
		return temp;
	}
	
	/**
	 * Creates a number with the following characteristics 
	 * First four numbers are mostly used
	 * Works for the following types of versions
	 * 9
	 * 9.0
	 * 9.0.0
	 * 9.0.0
	 * 9.0.0a 	( just a single character after last period '.')
	 * 
	 * @param ver
	 * @return -1 for invalid versions, positive long for valid versions
	 */
	public static long calcVerno (String ver) {
		if (ver == null) return -1;
		ver = ver.trim ();
		if (ver.length () == 0) return -1;
		// Parts have 1 to 4 digits, with 1 to 4 parts; a letter suffix needs at least two parts.
		if (!ver.matches ("([0-9]{1,4})(([.][0-9]{1,4}){1,3}([a-zA-Z]?))?")) return -1;
		
		long val = 0;
		long letter = 0;
		String[] tokens = ver.split("[.]");
		// Worked example: "9.0.0a" gives 9 -> 90,000 -> 900,000,000, padded to four parts as
		// 9,000,000,000,000, then *100 plus 'A' in base 36 (10) = 900,000,000,000,010.
		for (int i = 0; i < tokens.length; i++) {
			val = val * 10000;
			// Missing parts count as 0, so "10" > "9.0" and "9" equals "9.0". A letter on the
			// last part (A=10 ... Z=35) fills the final two digits, e.g. "1.2a" > "1.2". Four
			// full parts reach about 10^18, within long range.
			if (i == tokens.length - 1) { // last 			
				if (tokens[i].matches ("[0-9]+[a-zA-Z]")) {
					val += Long.parseLong (tokens[i].replaceAll ("([0-9]+)([a-zA-Z])", "$1") );
					letter = Long.parseLong (
							tokens[i].replaceAll ("([0-9]+)([a-zA-Z])", "$2").toUpperCase (), 36);
				}else {
					val += Long.parseLong (tokens[i]);					
				}			
			}else { // full four digits
				val += Long.parseLong (tokens[i]);
			}
		}
		for (int i = tokens.length; i < 4; i++) {
			val = val * 10000;
		}
		return val * 100 + letter;
	}
	
	
	//Status of the FeatureSet
	
	/**
	 * Returns the feature's status. Only can be "Not Installed", "Remove" or the installed version 
	 * @return status
	 */
	public String getStatus() {
		return status;
	}
	
	
	/**
	 * Sets the feature's status. Only can be "Not Installed", "Remove" or the version 
	 * @param status
	 */
	public void setStatus(String status) {
		this.status = status.trim();		
	}


	public int compareTo (Object o) {
		// A null argument sorts after this item.
		if (o == null) return -1;
		InstallItem inst = (InstallItem) o;
		return getName ().compareTo (inst.getName ());
	} 

}
