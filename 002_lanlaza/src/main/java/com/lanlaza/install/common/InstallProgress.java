/*
 * Callbacks through which a long-running install step reports that it is ready, its numeric
 * progress, and whether it succeeded or failed.
 */
package com.lanlaza.install.common;

public interface InstallProgress {
	public void progressReady();
	public void progressReady(int maxBarVal);
	public void progressReady(String stepText, int maxBarVal);
	public void progressUpdate(int barVal);
	public void progressDone();
	public void progressFailed();
	public int getProgress();
}
