/*
 * Describes a JVM by vendor string, three integer version parts and a version string, and
 * serializes it as an XDR block through PibFile or plain data streams. The block layout is a
 * version number followed by Vendor, majorVersion, minorVersion, bugVersion and version in that
 * order; readBlock must consume fields in exactly the order writeBlock produces them. Array
 * helpers prefix a count of blocks. Equality, field-by-field diff printing, dumping and Swing undo
 * state all walk the same five fields.
 */
package com.lanlaza.install.pib;

import com.lanlaza.xdr.PibFile;
import com.lanlaza.xdr.Xdr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

public class JVMDescription implements StateEditable
{
  public JVMDescription(PibFile pibFile)
  {
    readBlock (pibFile);
  }

  public JVMDescription()
  {
  }

  public String getBlockType() { return "JVMDescription"; }
  public int getReadVersion() { return _READVERSION_; }
  /**
   * Empty-string defaults let isEqual and compare call equals before any read has filled these in.
   */
  public String Vendor = "";
public void setVendor(String val_)
{ Vendor = val_;
}
/**
 * The three numeric parts default to 0 and are each serialized as one XDR int.
 */
public int majorVersion;
public void setMajorVersion(int val_)
{ majorVersion = val_;
}
public int minorVersion;
public void setMinorVersion(int val_)
{ minorVersion = val_;
}
public int bugVersion;
public void setBugVersion(int val_)
{ bugVersion = val_;
}
public String version = "";
public void setVersion(String val_)
{ version = val_;
}
public String getVendor() { return Vendor; }
public int getMajorVersion() { return majorVersion; }
public int getMinorVersion() { return minorVersion; }
public int getBugVersion() { return bugVersion; }
public String getVersion() { return version; }
  public boolean hasPK() { return false; }
  public int getPK() { return -1; }
  private static final String fkNames[] = null;
  public String[] getFkNames() { return fkNames; }
  public int getFK(int i) { return 0; }
  private static final String childFKs[] = null;
  public String[] getChildFKs() { return childFKs; }
  /**
   * The only block version readBlock accepts; writeBlock writes it first.
   */
  public static final int BLOCKVER = 0;
  /**
   * Holds -1 until readBlock runs, and keeps the number read even when that version is rejected.
   */
  private int _READVERSION_ = -1;

  /**
   * Returns false at the first mismatch. Strings are compared with case-sensitive equals and the
   * ints by exact value, so "8" and "8.0" differ even when all three ints match.
   */
  public boolean isEqual(JVMDescription compBlock_)
  {
    if (!Vendor.equals(compBlock_.Vendor))
      return false;
    if (majorVersion != compBlock_.majorVersion)
      return false;
    if (minorVersion != compBlock_.minorVersion)
      return false;
    if (bugVersion != compBlock_.bugVersion)
      return false;
    if (!version.equals(compBlock_.version))
      return false;
    return true;
  }

  /**
   * Each differing field prints a name line and then old and new values. For example, majorVersion
   * 1 against 2 gives "  majorVersion Differs:", "   <1" and "   >2"; matching fields print
   * nothing.
   */
  public void compare(PrintWriter pw, JVMDescription compBlock_)
  {
    pw.println("Comparing sub-block type: JVMDescription");
    if (!Vendor.equals(compBlock_.Vendor))
    {
      pw.println("  Vendor Differs:");
      pw.println("   <" + Vendor);
      pw.println("   >" + compBlock_.Vendor);
    }
    if (majorVersion != compBlock_.majorVersion)
    {
      pw.println("  majorVersion Differs:");
      pw.println("   <" + majorVersion);
      pw.println("   >" + compBlock_.majorVersion);
    }
    if (minorVersion != compBlock_.minorVersion)
    {
      pw.println("  minorVersion Differs:");
      pw.println("   <" + minorVersion);
      pw.println("   >" + compBlock_.minorVersion);
    }
    if (bugVersion != compBlock_.bugVersion)
    {
      pw.println("  bugVersion Differs:");
      pw.println("   <" + bugVersion);
      pw.println("   >" + compBlock_.bugVersion);
    }
    if (!version.equals(compBlock_.version))
    {
      pw.println("  version Differs:");
      pw.println("   <" + version);
      pw.println("   >" + compBlock_.version);
    }
  }

  /**
   * Layout: int BLOCKVER, Vendor, three ints, version. Both strings pass 80 to Xdr.writeString.
   * The && chain skips the remaining writes after the first failure.
   */
  public boolean writeBlock(PibFile pibFile)
  {
    boolean rc = true;
    rc = rc && Xdr.writeInt(pibFile.getFile(), BLOCKVER);
    rc = rc && Xdr.writeString(pibFile.getFile(), Vendor, 80);
    rc = rc && Xdr.writeInt(pibFile.getFile(), majorVersion);
    rc = rc && Xdr.writeInt(pibFile.getFile(), minorVersion);
    rc = rc && Xdr.writeInt(pibFile.getFile(), bugVersion);
    rc = rc && Xdr.writeString(pibFile.getFile(), version, 80);
    return rc;
  }

  /**
   * Writes the same layout as the PibFile variant, so either reader can consume its output.
   */
  public boolean writeBlock(DataOutputStream s)
  {
    boolean rc = true;
    rc = rc && Xdr.writeInt(s, BLOCKVER);
    rc = rc && Xdr.writeString(s, Vendor, 80);
    rc = rc && Xdr.writeInt(s, majorVersion);
    rc = rc && Xdr.writeInt(s, minorVersion);
    rc = rc && Xdr.writeInt(s, bugVersion);
    rc = rc && Xdr.writeString(s, version, 80);
    return rc;
  }

  /**
   * Throws IllegalArgumentException on any failure and otherwise returns true. The reads follow
   * writeBlock's order, and changing one side without the other misaligns every field after it.
   */
  public boolean readBlock(PibFile pibFile)
  {

    try  
    {
      _READVERSION_ = Xdr.readInt(pibFile.getFile());
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException("Error reading version no. for block: JVMDescription");
    }
    switch (_READVERSION_)
    {
      case BLOCKVER :
        try  
        {
          Vendor = Xdr.readString(pibFile.getFile());
          majorVersion = Xdr.readInt(pibFile.getFile());
          minorVersion = Xdr.readInt(pibFile.getFile());
          bugVersion = Xdr.readInt(pibFile.getFile());
          version = Xdr.readString(pibFile.getFile());
        }
        catch (IllegalArgumentException e)
        {
          throw e;
        }
        catch (Exception e)
        {
          throw new IllegalArgumentException("Error reading block: JVMDescription (Ver. " + _READVERSION_ + ") " + e.getMessage());
        }
        break;
      default :
        throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: JVMDescription");
    }
    return true;
  }

  /**
   * Same parsing as the PibFile variant, but any failure is reported through
   * InstallFile_file.showError and turned into a false return.
   */
  public boolean readBlock(DataInputStream in)
  {
    try  
    {

      try  
      {
        _READVERSION_ = Xdr.readInt(in);
      }
      catch (Exception e)
      {
        throw new IllegalArgumentException("Error reading version no. for block: JVMDescription");
      }
      switch (_READVERSION_)
      {
        case BLOCKVER :
          try  
          {
            Vendor = Xdr.readString(in);
            majorVersion = Xdr.readInt(in);
            minorVersion = Xdr.readInt(in);
            bugVersion = Xdr.readInt(in);
            version = Xdr.readString(in);
          }
          catch (IllegalArgumentException e)
          {
            throw e;
          }
          catch (Exception e)
          {
            throw new IllegalArgumentException("Error reading block: JVMDescription (Ver. " + _READVERSION_ + ") " + e.getMessage());
          }
          break;
        default :
          throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: JVMDescription");
      }
    }
    catch (Exception e)
    {
      InstallFile_file.showError("JVMDescription", "readBlock Error: ", e);
      return false;
    }
    return true;
  }

  /**
   * Writes one line per field after a header; returns false only if something inside the try
   * throws.
   */
  public boolean dumpBlock (PrintWriter dumpFile)
  {
    try
    { dumpFile.println ("Dumping Block: JVMDescription");
      dumpFile.println ("   Vendor=" + Vendor);
      dumpFile.println ("   majorVersion=" + majorVersion);
      dumpFile.println ("   minorVersion=" + minorVersion);
      dumpFile.println ("   bugVersion=" + bugVersion);
      dumpFile.println ("   version=" + version);
    }
    catch(Exception e)
    { return false;
    }
    return true;
  }

/**
 * The count comes first; the array is sized from it, so a negative count throws and ends in the
 * catch with a null result. Errors from readBlock(PibFile) arrive as exceptions, not as a false
 * return.
 */
public static JVMDescription[] readArray(PibFile pibFile)
{

try  
{
  int arrSize = Xdr.readInt(pibFile.getFile());
  JVMDescription [] arr = new JVMDescription[arrSize];
  for (int i = 0; i < arrSize; i++)
  {
    arr[i] = new JVMDescription();
    boolean rc = arr[i].readBlock(pibFile);
    if (!rc)
    {
      InstallFile_file.showError("JVMDescription", "readBlock Error", null);
      return null;
    }
  }

  return arr;

}

catch (Exception e)
{
  InstallFile_file.showError("JVMDescription", "readArray exception", e);
}
return null;
}

  /**
   * A null array becomes count 0 and reads back as a zero-length array. A false result from the
   * count or from any element's writeBlock stops the loop and returns false.
   */
  public static boolean writeArray(PibFile pibFile, JVMDescription [] arr)
  {
    try  
    {
      boolean rc = false;
      if (arr == null)
      {
        rc = Xdr.writeInt(pibFile.getFile(), 0);
        return rc;
      }
      rc = Xdr.writeInt(pibFile.getFile(), arr.length);
      if (!rc)
        return false;
      for (int i = 0; i < arr.length; i++)
      {
        rc = arr[i].writeBlock(pibFile);
        if (!rc)
          return false;
      }
    }
    catch (Exception e)
    {
      InstallFile_file.showError("JVMDescription", "writeArray exception", e);
      return false;
    }
    return true;
  }

  /**
   * Stream counterpart: readBlock(in) returns false on error, which triggers a second report here
   * before returning null.
   */
  public static JVMDescription[] readArray(DataInputStream in)
  {
    try  
    {
      int arrSize = Xdr.readInt(in);
      JVMDescription [] arr = new JVMDescription[arrSize];
      for (int i = 0; i < arrSize; i++)
      {
        arr[i] = new JVMDescription();
        boolean rc = arr[i].readBlock(in);
        if (!rc)
        {
          InstallFile_file.showError("JVMDescription", "readBlock Error", null);
          return null;
        }
      }

      return arr;
    }

    catch (Exception e)
    {
      InstallFile_file.showError("JVMDescription", "readArray exception", e);
    }
    return null;
  }

  /**
   * Mirrors the PibFile writer: count first, then each block, stopping at the first failure.
   */
  public static boolean writeArray(DataOutputStream s, JVMDescription [] arr)
  {
    try  
    {
      boolean rc = false;
      if (arr == null)
      {
        rc = Xdr.writeInt(s, 0);
        return rc;
      }
      rc = Xdr.writeInt(s, arr.length);
      if (!rc)
        return false;
      for (int i = 0; i < arr.length; i++)
      {
        rc = arr[i].writeBlock(s);
        if (!rc)
          return false;
      }
    }
    catch (Exception e)
    {
      InstallFile_file.showError("JVMDescription", "writeArray exception", e);
      return false;
    }
    return true;
  }

  /**
   * The ints are boxed into Integer objects; the strings go in as they are.
   */
  public void storeState(Hashtable state)
  {
    state.put("Vendor", Vendor);
    state.put("majorVersion", new Integer(majorVersion));
    state.put("minorVersion", new Integer(minorVersion));
    state.put("bugVersion", new Integer(bugVersion));
    state.put("version", version);
  }

  /**
   * Each field is set only when its key is present, so a partial table leaves the other fields as
   * they were. The Integer values are unboxed by the int setters, and a value of another type
   * would throw ClassCastException at the cast.
   */
  public void restoreState(Hashtable state)
  {
    Object obj = null;
    
    obj = state.get("Vendor");
    if (obj != null)
      setVendor((String)obj);
    
    obj = state.get("majorVersion");
    if (obj != null)
      setMajorVersion((Integer)obj);
    
    obj = state.get("minorVersion");
    if (obj != null)
      setMinorVersion((Integer)obj);
    
    obj = state.get("bugVersion");
    if (obj != null)
      setBugVersion((Integer)obj);
    
    obj = state.get("version");
    if (obj != null)
      setVersion((String)obj);
    
  }
}
