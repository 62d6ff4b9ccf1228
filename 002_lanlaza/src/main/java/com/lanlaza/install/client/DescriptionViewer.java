/*
 * Callback contract for showing an install item's description and signalling that shown data
 * changed.
 */
package com.lanlaza.install.client;

public interface DescriptionViewer {

    public void changeDescription(InstallItem inst);

    public void fireDataChanged();
}
