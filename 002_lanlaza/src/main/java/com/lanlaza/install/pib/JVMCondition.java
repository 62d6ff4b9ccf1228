/*
 * Holds one JVM requirement, an orBetter flag plus a nested JVMDescription, and moves it in and
 * out of the XDR block format through PibFile or plain data streams. Each block starts with a
 * version number, then the flag, then the nested description's own versioned block, so reads must
 * mirror writes field by field. The static array helpers add a leading element count. isEqual,
 * compare and dumpBlock walk the same two fields, and storeState/restoreState expose them to
 * Swing's undo support under fixed keys.
 */
package com.lanlaza.install.pib;

import com.lanlaza.xdr.PibFile;
import com.lanlaza.xdr.Xdr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

public class JVMCondition implements StateEditable
{
  public JVMCondition(PibFile pibFile)
  {
    readBlock (pibFile);
  }

  public JVMCondition()
  {
  }

  public String getBlockType() { return "JVMCondition"; }
  public int getReadVersion() { return _READVERSION_; }
  /**
   * Serialized right after the version number; isEqual, compare and dumpBlock all include it.
   */
  public boolean orBetter;
public void setOrBetter(boolean val_)
{ orBetter = val_;
}
/**
 * Starts as an empty description, so isEqual, compare, writeBlock and dumpBlock can use it even on
 * an object that was never read.
 */
public JVMDescription jvm = new JVMDescription();
public void setJvm(JVMDescription val_)
{ jvm = val_;
}
public boolean getOrBetter() { return orBetter; }
public JVMDescription getJvm() { return jvm; }
  /**
   * The key accessors report no primary key and no foreign or child key names; getFK returns 0 for
   * any index.
   */
  public boolean hasPK() { return false; }
  public int getPK() { return -1; }
  private static final String fkNames[] = null;
  public String[] getFkNames() { return fkNames; }
  public int getFK(int i) { return 0; }
  private static final String childFKs[] = null;
  public String[] getChildFKs() { return childFKs; }
  /**
   * The only version readBlock accepts, and the first int writeBlock emits.
   */
  public static final int BLOCKVER = 0;
  /**
   * Stays -1 until a read happens; it is assigned before the version check, so after a rejected
   * read it holds the unsupported number.
   */
  private int _READVERSION_ = -1;

  public boolean isEqual(JVMCondition compBlock_)
  {
    if (orBetter != compBlock_.orBetter)
      return false;
    if (!jvm.isEqual(compBlock_.jvm))
      return false;
    return true;
  }

  /**
   * Always prints the header; the flag prints only when it differs, and the nested compare prints
   * its own header and differences after it.
   */
  public void compare(PrintWriter pw, JVMCondition compBlock_)
  {
    pw.println("Comparing sub-block type: JVMCondition");
    if (orBetter != compBlock_.orBetter)
    {
      pw.println("  orBetter Differs:");
      pw.println("   <" + orBetter);
      pw.println("   >" + compBlock_.orBetter);
    }
    jvm.compare(pw, compBlock_.jvm);
  }

  /**
   * The && chain stops at the first failed write, so the result is false as soon as any field
   * fails and later fields are not written.
   */
  public boolean writeBlock(PibFile pibFile)
  {
    boolean rc = true;
    rc = rc && Xdr.writeInt(pibFile.getFile(), BLOCKVER);
    rc = rc && Xdr.writeBool(pibFile.getFile(), orBetter);
    rc = rc && jvm.writeBlock(pibFile);
    return rc;
  }

  public boolean writeBlock(DataOutputStream s)
  {
    boolean rc = true;
    rc = rc && Xdr.writeInt(s, BLOCKVER);
    rc = rc && Xdr.writeBool(s, orBetter);
    rc = rc && jvm.writeBlock(s);
    return rc;
  }

  /**
   * Unlike the stream variant, this one never returns false: every failure leaves as an
   * IllegalArgumentException.
   */
  public boolean readBlock(PibFile pibFile)
  {

    try  
    {
      _READVERSION_ = Xdr.readInt(pibFile.getFile());
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException("Error reading version no. for block: JVMCondition");
    }
    switch (_READVERSION_)
    {
      case BLOCKVER :
        try  
        {
          orBetter = Xdr.readBool(pibFile.getFile());
          // The PibFile constructor reads the nested block immediately, so it consumes the bytes
          // that follow the flag.
          jvm = new JVMDescription(pibFile);
        }
        catch (IllegalArgumentException e)
        {
          throw e;
        }
        catch (Exception e)
        {
          throw new IllegalArgumentException("Error reading block: JVMCondition (Ver. " + _READVERSION_ + ") " + e.getMessage());
        }
        break;
      default :
        throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: JVMCondition");
    }
    return true;
  }

  /**
   * Catches every failure, reports it through InstallFile_file.showError and returns false instead
   * of throwing.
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
        throw new IllegalArgumentException("Error reading version no. for block: JVMCondition");
      }
      switch (_READVERSION_)
      {
        case BLOCKVER :
          try  
          {
            orBetter = Xdr.readBool(in);
            jvm = new JVMDescription();
            jvm.readBlock(in);
          }
          catch (IllegalArgumentException e)
          {
            throw e;
          }
          catch (Exception e)
          {
            throw new IllegalArgumentException("Error reading block: JVMCondition (Ver. " + _READVERSION_ + ") " + e.getMessage());
          }
          break;
        default :
          throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: JVMCondition");
      }
    }
    catch (Exception e)
    {
      InstallFile_file.showError("JVMCondition", "readBlock Error: ", e);
      return false;
    }
    return true;
  }

  public boolean dumpBlock (PrintWriter dumpFile)
  {
    try
    { dumpFile.println ("Dumping Block: JVMCondition");
      dumpFile.println ("   orBetter=" + orBetter);
      jvm.dumpBlock (dumpFile);
    }
    catch(Exception e)
    { return false;
    }
    return true;
  }

/**
 * Reads a count, then that many blocks. Because readBlock(PibFile) throws instead of returning
 * false, read errors reach the outer catch, as does a negative count from the array allocation;
 * both return null.
 */
public static JVMCondition[] readArray(PibFile pibFile)
{

try  
{
  int arrSize = Xdr.readInt(pibFile.getFile());
  JVMCondition [] arr = new JVMCondition[arrSize];
  for (int i = 0; i < arrSize; i++)
  {
    arr[i] = new JVMCondition();
    boolean rc = arr[i].readBlock(pibFile);
    if (!rc)
    {
      InstallFile_file.showError("JVMCondition", "readBlock Error", null);
      return null;
    }
  }

  return arr;

}

catch (Exception e)
{
  InstallFile_file.showError("JVMCondition", "readArray exception", e);
}
return null;
}

  /**
   * A null array is written as count 0, so it reads back as an empty array rather than null.
   * Writing stops at the first element that fails.
   */
  public static boolean writeArray(PibFile pibFile, JVMCondition [] arr)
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
      InstallFile_file.showError("JVMCondition", "writeArray exception", e);
      return false;
    }
    return true;
  }

  public static JVMCondition[] readArray(DataInputStream in)
  {
    try  
    {
      int arrSize = Xdr.readInt(in);
      JVMCondition [] arr = new JVMCondition[arrSize];
      for (int i = 0; i < arrSize; i++)
      {
        arr[i] = new JVMCondition();
        boolean rc = arr[i].readBlock(in);
        if (!rc)
        {
          InstallFile_file.showError("JVMCondition", "readBlock Error", null);
          return null;
        }
      }

      return arr;
    }

    catch (Exception e)
    {
      InstallFile_file.showError("JVMCondition", "readArray exception", e);
    }
    return null;
  }

  public static boolean writeArray(DataOutputStream s, JVMCondition [] arr)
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
      InstallFile_file.showError("JVMCondition", "writeArray exception", e);
      return false;
    }
    return true;
  }

  /**
   * The flag is boxed; jvm goes into the table as the same object reference, not a copy.
   */
  public void storeState(Hashtable state)
  {
    state.put("orBetter", new Boolean(orBetter));
    state.put("jvm", jvm);
  }

  /**
   * Only keys present in the table are applied, so a missing key leaves that field unchanged; the
   * Boolean is unboxed when passed to setOrBetter.
   */
  public void restoreState(Hashtable state)
  {
    Object obj = null;
    
    obj = state.get("orBetter");
    if (obj != null)
      setOrBetter((Boolean)obj);
    
    obj = state.get("jvm");
    if (obj != null)
      setJvm((JVMDescription)obj);
    
  }
}
