/*
 * Gives each installable item a status, a pending action, an optional file and a comparable
 * version number, and sets the rules for sorting items and picking the better of two. Subclasses
 * supply the name, description and version string; calcVerno turns that string into a long, which
 * compareTo and isBetterVersion then compare. Group and priority default to empty and zero, so an
 * item without a group is matched only by its name.
 */
package com.lanlaza.install.client;

import java.io.File;

public abstract class AbstractInstallEntry implements Comparable<AbstractInstallEntry>
	{
	public enum Status
		{
		Installed, NotInstalled, Downloaded
		};

	public enum Action
		{
		None, Download, Install, Remove
		};

	private File   file   = null;
	private Status status = Status.NotInstalled;
	private Action action = Action.None;

	public abstract String getName();

	public abstract String getDescription();

	public abstract String getVersion();

	public long getVersionNumber()
		{
		return calcVerno(getVersion());
		}

	/**
	 * Returns -1 for null, blank or ill-formed input, so such versions rank below any valid one. A
	 * letter is accepted only after at least one dotted part, so "1a" gives -1.
	 */
	public static long calcVerno(String ver)
		{
		if(ver == null)
			{
			return -1;
			}
		ver = ver.trim();
		if(ver.length() == 0)
			{
			return -1;
			}

		if(!ver.matches("([0-9]{1,4})(([.][0-9]{1,4}){1,3}([a-zA-Z]?))?"))
			{
			return -1;
			}
		long val = 0;
		String[] tokens = ver.split("[.]");
		for(int i = 0; i < tokens.length; i++)
			{
			// Each part takes four decimal digits, and missing parts count as zero so that every
			// version has four. Two more digits follow, for an optional letter read in base 36
			// (A=10 to Z=35). For example, "1.2" gives 100020000000000 and "1.2a" gives
			// 100020000000010.
			val *= 10000;
			if(i == tokens.length - 1)
				{
				val *= 100;
				if(tokens[i].matches("[0-9]+[a-zA-Z]"))
					{
					val += Long.parseLong(tokens[i].replaceAll("([0-9]+)([a-zA-Z])", "$1")) * 100;
					val += Long.parseLong(tokens[i].replaceAll("([0-9]+)([a-zA-Z])", "$2").toUpperCase(), 36);
					}
				else
					{
					val += Long.parseLong(tokens[i]) * 100;
					}
				}
			else
				{
				val += Long.parseLong(tokens[i]);
				}
			}
		// The letter's two digits are held aside so the padding below shifts only the number
		// parts. For "1.2a", val here is 1000210 and the letter is 10; two passes give
		// 100020000000010.
		long letter = val % 100;
		for(int i = tokens.length; i < 4; i++)
			{
			val = (val - letter) * 10000 + letter;
			}
		return val;
		}

	public Status getStatus()
		{
		return status;
		}

	public void setStatus(Status status)
		{
		this.status = status;
		}

	public Action getAction()
		{
		return action;
		}

	public void setAction(Action action)
		{
		this.action = action;
		}

	/**
	 * Entries that are AppInstallEntry instances sort before all others. Items with the same name
	 * sort by ascending version number. All other items sort by name.
	 */
	public int compareTo(AbstractInstallEntry inst)
		{
		if ( (this instanceof AppInstallEntry) && !(inst instanceof AppInstallEntry))
			{
			return -1;
			}

		if ( !(this instanceof AppInstallEntry) && (inst instanceof AppInstallEntry))
			{
			return 1;
			}

		if(getName().equals(inst.getName()))
			{
			long v1 = getVersionNumber();
			long v2 = inst.getVersionNumber();
			if(v2 == v1)
				{
				return 0;
				}
			if(v2 > v1)
				{
				return -1;
				}
			return 1;
			}
		return getName().compareTo(inst.getName());
		}

	public File getFile()
		{
		return file;
		}

	public void setFile(File file)
		{
		this.file = file;
		}

	public String getGroup()
		{
		return "";
		}

	public int getPriority()
		{
		return 0;
		}

	public boolean isBetterVersion(AbstractInstallEntry inst)
		{
		return isBetterVersion(inst, true);
		}

	/**
	 * Items with the same name are compared by version alone. With useGroups, a blank group falls
	 * back to the item's name, and the groups must match. This item's version must not be lower,
	 * and its priority must be strictly higher. When both groups are blank, or useGroups is false
	 * and the names differ, the result is false.
	 */
	public boolean isBetterVersion(AbstractInstallEntry inst, boolean useGroups)
		{
		if(getName().equals(inst.getName()))
			{
			return getVersionNumber() > inst.getVersionNumber();
			}
		if(useGroups)
			{
			if(getGroup().isEmpty() && inst.getGroup().isEmpty())
				{
				return false;
				}

			String g1;
			if(getGroup().isEmpty())
				{
				g1 = getName();
				}
			else
				{
				g1 = getGroup();
				}

			String g2;
			if(inst.getGroup().isEmpty())
				{
				g2 = inst.getName();
				}
			else
				{
				g2 = inst.getGroup();
				}
			if(!g1.equals(g2))
				{
				return false;
				}
			if(getVersionNumber() < inst.getVersionNumber())
				{
				return false;
				}

			if(getPriority() <= inst.getPriority())
				{
				return false;
				}
			return true;
			}
		return false;
		}
	}
