/*
 * Lets a view show one entry's description and refresh when data changes.
 */
package com.lanlaza.install.client;

public interface DescriptionViewer {

	public void changeDescription(AbstractInstallEntry inst);

	public void fireDataChanged();

}
