/*
 * Joins three constants with dots to build the installer version string, giving "2.6.3" for the
 * values below.
 */
package com.lanlaza.install.common;

/**
 * Holds the version string of the Updater.
 */
public class InstallerVersion 
{
    final static int ver_major = 2;
    final static int ver_minor = 6;
    final static int ver_bugfix = 3;
    
    public final static String getVersionString() 
    {
        final String version = "" + ver_major + "." + ver_minor + "." +  ver_bugfix;

        return version;
    }
}
