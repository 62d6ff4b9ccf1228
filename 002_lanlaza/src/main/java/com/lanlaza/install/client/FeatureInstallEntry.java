/*
 * Adapts a FeatureSet to an install entry. Name, description, version, group and priority are all
 * read from it, so fs must be set before use.
 */
package com.lanlaza.install.client;

import com.lanlaza.install.pib.FeatureSet;

public class FeatureInstallEntry extends AbstractInstallEntry
	{
	private FeatureSet fs = null;

	public FeatureInstallEntry(FeatureSet fs)
		{
		this.fs = fs;
		}

	public void setFS(FeatureSet f)
		{
		fs = f;
		}

	@Override
	public String getName()
		{
		return (fs.getName());
		}

	@Override
	public String getDescription()
		{
		return (fs.getDescription());
		}

	public FeatureSet getFeatureSet()
		{
		return (fs);
		}

	public String getVersion()
		{
		return (fs.getVersion());
		}

	@Override
	public String getGroup()
		{
		return (fs.getGroup());
		}

	@Override
	public int getPriority()
		{
		return (fs.getPriority());
		}

	@Override
	public boolean equals(Object o)
		{
		if(o instanceof FeatureInstallEntry)
			{
			FeatureInstallEntry f2 = (FeatureInstallEntry) o;
			return (fs.getName().equals(f2.getName()) && fs.getVersion().equals(f2.getVersion()));
			}
		return false;
		}
	}
