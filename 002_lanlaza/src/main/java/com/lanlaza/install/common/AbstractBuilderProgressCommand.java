/*
 * Declares a flag pair that records whether a progress command is currently running.
 */
package com.lanlaza.install.common;

public interface  AbstractBuilderProgressCommand {

	public void setProgessCmdInProgress(boolean inProgress);
	public boolean getProgessCmdInProgress();
}
