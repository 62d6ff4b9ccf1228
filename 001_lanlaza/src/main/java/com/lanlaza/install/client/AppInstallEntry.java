/*
 * Wraps an Application as an install entry, taking its name and version from it and always giving
 * an empty description.
 */
package com.lanlaza.install.client;

import com.lanlaza.install.pib.Application;

public final class AppInstallEntry
extends AbstractInstallEntry
{

	private Application app = null;

	public AppInstallEntry(Application app)
	{
		this.app = app;
	}

	public String getName()
	{
		return app.getName();
	}

	public String getDescription()
	{
		return "";
	}

	public Application getApplication()
	{
		return app;
	}

	public String getVersion()
	{
		return app.getVersion();
	}

	/**
	 * Equality compares the version strings as written, so "1.2" and "1.2.0" differ here although
	 * calcVerno ranks them equal.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof AppInstallEntry)
		{
			AppInstallEntry a2 = (AppInstallEntry)o;
			return app.getName().equals(a2.getName())
				&& app.getVersion().equals(a2.getVersion());
		} else {
			return false;
		}
	}

}
