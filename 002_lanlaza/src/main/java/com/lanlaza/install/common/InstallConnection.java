/*
 * Abstract contract for talking to an install server. It covers opening and cancelling a
 * connection, fetching Application and FeatureSet descriptions, retrieving files while reporting
 * progress to an InstallStepView, uploading distributions and feature sets, and holding server,
 * proxy, servlet and credential settings. Its one concrete method, removeGroupDuplicates, prunes a
 * feature-set list so that within each non-empty group only the highest-priority sets remain. It
 * keeps an optional parallel list of files aligned by index while doing so.
 */
package com.lanlaza.install.common;

import com.lanlaza.install.client.Updater;
import com.lanlaza.install.pib.Application;
import com.lanlaza.install.pib.FeatureSet;
import com.lanlaza.install.pib.FileDescription;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public abstract class InstallConnection {
	public abstract boolean openConnection();
        public abstract boolean cancelled();
	
	public abstract Application getApplication() throws IOException;
	public abstract FeatureSet getFeatureSet() throws IOException;
	public abstract void listVersion() throws IOException;
	public abstract boolean logDownload() throws IOException;
	public abstract boolean versionExists(String pVersion);
	
	public abstract void retrieveFile(FileDescription pPackage, File pOutputFile, InstallStepView pStep) throws IOException;
	public abstract void retrieveFile(FileDescription pPackage, File pOutputFile, InstallStepView pStep, boolean overrideCache) throws IOException;
	public abstract String retrieveTextFile(FileDescription pPackage) throws IOException ;
	public abstract String uploadDistribution(String name, String version, String filepath);
	public abstract String uploadFeatureSet(String serverFileName, FeatureSet featureSet);

	
	public abstract String getServerName();
	public abstract void setServerName(String pServerName);
	public abstract boolean isSecureOnly();
	public abstract String getProxyHost();
	public abstract void setProxyHost(String pProxyHost);
	public abstract String getProxyPort();
	public abstract void setProxyPort(String pProxyPort);
	
	public abstract boolean isLoggedOn();
	public abstract boolean isUsingProxy();
	public abstract void setUsingProxy(boolean pUsingProxy);

	public abstract URL getSupportURL();

	public abstract java.awt.Frame getParent();
	public abstract void setParent(java.awt.Frame pParent);
	public abstract String getPwd();
	public abstract void setPwd(String pPwd);
	public abstract String getUid();
	public abstract void setUid(String pUid);
	public abstract String getApplicationName();
	public abstract void setApplicationName(String pApplicationName);
	public abstract void setServletName(String serverName);
	public abstract String getServletName();
	public abstract String getGetVersion();
	public abstract void setGetVersion(String getVersion);
	public abstract String getGetFeatSetVersion();
	public abstract void setGetFeatSetVersion(String getFeatSetVersion);
	
	/**
	 * relatedFiles is treated as parallel to featureList: entry i belongs to feature set i. The
	 * outer loop walks a LinkedList copy, so removals made through the inner iterator on
	 * featureList do not disturb it. Because of this, a set already removed can still remove
	 * lower-priority sets in its group.
	 */
	public static void removeGroupDuplicates(List<FeatureSet> featureList, List<File> relatedFiles) {
		ListIterator<FeatureSet> it1 = new LinkedList<FeatureSet>(featureList).listIterator();
		while ( it1.hasNext() ) {
			FeatureSet f1 = it1.next();
			// Sets with an empty group are never used to remove others, and they can only be
			// removed by a set whose group equals theirs.
			if ( f1.getGroup().isEmpty() ) {
				continue;
			}
			
			ListIterator<FeatureSet> it2 = featureList.listIterator();
			while (it2.hasNext() ) {
				FeatureSet f2 = it2.next();
				// Self-detection is by name, so two sets sharing a name never remove each other.
				if ( f1.getName().equals(f2.getName()) ) {
					continue; // can't compare to self
				}
				
				if ( !f1.getGroup().equals(f2.getGroup())) {
					continue; // not in same group
				}
				
				// if f1 priority is > f2 priority, and in the same group, remove f2 and its related file
				if ( f1.getPriority() > f2.getPriority() ) {
					// previousIndex is the index of f2, just returned by next(). The file is
					// removed before it2.remove so both lists still share that index. A shorter
					// relatedFiles list is simply left alone.
					if ( relatedFiles != null && relatedFiles.size() > it2.previousIndex() ) {
						relatedFiles.remove(it2.previousIndex());
					}
					it2.remove();
					if ( Updater.isTrace() ) {
						System.err.printf("Using feature set %s (priority %d) instead of %s (priority %d).%n", f2.getName(), f2.getPriority(), f1.getName(), f1.getPriority());						
					}
				}
			}
		}
	}
	
}
