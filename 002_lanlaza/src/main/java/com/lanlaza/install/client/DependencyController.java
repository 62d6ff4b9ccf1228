/*
 * Defines how an install item's prerequisites and dependencies are looked up and how feature lists
 * are installed or removed, with shared version and action labels.
 */
package com.lanlaza.install.client;

import java.util.ArrayList;

public interface DependencyController {
    public static final String VERSION_NOT_INSTALLED = "not installed";
    public static final String ACTION_NONE = "none";
    public static final String ACTION_INSTALL = "install";
    public static final String ACTION_REINSTALL = "reinstall";
    public static final String ACTION_REMOVE = "remove";

    /**
     * Returns a raw ArrayList, so element types go unchecked by the compiler.
     */
    public ArrayList getPrerequisites(InstallItem check);

    public ArrayList getDependencies(InstallItem check);

    public void ensureFeaturesRemoved(ArrayList features);

    public void ensureFeaturesInstalled(ArrayList features);
}
