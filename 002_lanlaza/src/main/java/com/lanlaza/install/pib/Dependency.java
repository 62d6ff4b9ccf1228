/*
 * Holds two string arrays, depType and depValue, and moves them to and from a PibFile or a data
 * stream as one versioned block through Xdr. Each write puts the version first, then depType, then
 * depValue, and the readers expect that same order. Reading stores the version in _READVERSION_
 * and accepts only version 0. Static array helpers write a count followed by that many blocks, and
 * read them back the same way. isEqual, compare and dumpBlock check or print the arrays, and
 * storeState/restoreState copy them into a Hashtable for the Swing undo support.
 */
package com.lanlaza.install.pib;

import com.lanlaza.xdr.PibFile;
import com.lanlaza.xdr.Xdr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

/** Java Class for: Dependency

@see PibFile
*/
public class Dependency
  implements StateEditable
{
  /**
   * Both arrays start empty rather than null, so dumpBlock and storeState, which read length
   * without a null check, work on a fresh instance; readBlock or the array setters replace them
   * later.
   */
  public String[] depType = new String[0];
  public String[] depValue = new String[0];

  /**
   * getFkNames and getChildFKs return these as they are, so callers get null rather than an empty
   * array.
   */
  private static final String[] fkNames = null;
  private static final String[] childFKs = null;
  /**
   * Version number written ahead of every block; both readBlock methods accept only this value, 0.
   */
  public static final int BLOCKVER = 0;
  /**
   * Stays -1 until a readBlock reads the version prefix; it keeps the value read even when that
   * version is then rejected.
   */
  private int _READVERSION_ = -1;

  /**
   * Reads straight away through readBlock(PibFile), which throws IllegalArgumentException on a bad
   * or unsupported block, so such input makes construction itself fail.
   */
  public Dependency(PibFile pibFile)
  {
    // constructor for block: Dependency
    readBlock(pibFile);
  }

  public Dependency()
  { //empty constructor
  }

  public String getBlockType() { return "Dependency"; }
  public int getReadVersion() { return _READVERSION_; }

  /**
   * Stores the caller's array reference, so later changes to that array are seen by this block.
   */
  public void setDepType(String[] val_) { depType = val_; }
  /**
   * The indexed setters check against the current length and cannot grow the array, which is why
   * restoreState resizes before it calls them.
   */
  public void setDepType(int i, String val_)
    throws ArrayIndexOutOfBoundsException
  {
   if(i < 0 || i >= depType.length)
     throw new ArrayIndexOutOfBoundsException();
   depType[i] = val_;
  }
  public void setDepValue(String[] val_) { depValue = val_; }
  public void setDepValue(int i, String val_)
    throws ArrayIndexOutOfBoundsException
  {
   if(i < 0 || i >= depValue.length)
     throw new ArrayIndexOutOfBoundsException();
   depValue[i] = val_;
  }

  public String[] getDepType() { return depType; }
  public String getDepType(int i)
    throws ArrayIndexOutOfBoundsException
  {
   if(i < 0 || i >= depType.length)
     throw new ArrayIndexOutOfBoundsException();
   return depType[i];
  }
  public String[] getDepValue() { return depValue; }
  public String getDepValue(int i)
    throws ArrayIndexOutOfBoundsException
  {
   if(i < 0 || i >= depValue.length)
     throw new ArrayIndexOutOfBoundsException();
   return depValue[i];
  }
  public boolean hasPK() { return false; }
  public int getPK() { return -1; }
  public String[] getFkNames() { return fkNames; }
  public int getFK(int i) { return 0; }
  public String[] getChildFKs() { return childFKs; }

  /**
   * A null array matches only another null array; two non-null arrays must have equal length and,
   * element by element, pass equals called on this block's element.
   */
  public boolean isEqual(Dependency compBlock_)
  {
    if(depType == null && compBlock_.depType != null)
      return false;
    if(depType != null && compBlock_.depType == null)
      return false;
    if(depType != null && compBlock_.depType != null)
    {
      if (depType.length != compBlock_.depType.length) return false;
      for(int i = 0; i <  depType.length; i++)
      {
        if(!depType[i].equals(compBlock_.depType[i]))
          return false;
      }
    }
    if(depValue == null && compBlock_.depValue != null)
      return false;
    if(depValue != null && compBlock_.depValue == null)
      return false;
    if(depValue != null && compBlock_.depValue != null)
    {
      if (depValue.length != compBlock_.depValue.length) return false;
      for(int i = 0; i <  depValue.length; i++)
      {
        if(!depValue[i].equals(compBlock_.depValue[i]))
          return false;
      }
    }
    return true;
  }

  /**
   * Writes a readable report of differences to pw and returns nothing. When lengths differ only
   * the lengths are printed and no elements are checked. In the null cases the array itself is
   * concatenated, so the output shows "null" for one side. Example: {"os","ram"} against
   * {"os","cpu"} prints depType[1] Differs, then <ram and >cpu.
   */
  public void compare(PrintWriter pw, Dependency compBlock_)
  {
    pw.println("Comparing sub-block type: Dependency");
    if(depType == null && compBlock_.depType != null)
    {
      pw.println("  depType Differs:");
      pw.println("   <" + depType);
      pw.println("   >" + compBlock_.depType);
     }
    else if(depType != null && compBlock_.depType == null)
    {
      pw.println("  depType Differs:");
      pw.println("   <" + depType);
      pw.println("   >" + compBlock_.depType);
    }
    else if(depType != null && compBlock_.depType != null)
    {
      if(depType.length != compBlock_.depType.length)
        pw.println("  depType Length mismatch:" + depType.length + " != " + compBlock_.depType.length);
      else
      {
        for(int i =0; i <  depType.length; i++)
        {
          if(!depType[i].equals(compBlock_.depType[i]))
          {
            pw.println("  depType[" + i + "] Differs:");
            pw.println("   <" + depType[i]);
            pw.println("   >" + compBlock_.depType[i]);
          }
        }
      }
    }
    if(depValue == null && compBlock_.depValue != null)
    {
      pw.println("  depValue Differs:");
      pw.println("   <" + depValue);
      pw.println("   >" + compBlock_.depValue);
     }
    else if(depValue != null && compBlock_.depValue == null)
    {
      pw.println("  depValue Differs:");
      pw.println("   <" + depValue);
      pw.println("   >" + compBlock_.depValue);
    }
    else if(depValue != null && compBlock_.depValue != null)
    {
      if(depValue.length != compBlock_.depValue.length)
        pw.println("  depValue Length mismatch:" + depValue.length + " != " + compBlock_.depValue.length);
      else
      {
        for(int i =0; i <  depValue.length; i++)
        {
          if(!depValue[i].equals(compBlock_.depValue[i]))
          {
            pw.println("  depValue[" + i + "] Differs:");
            pw.println("   <" + depValue[i]);
            pw.println("   >" + compBlock_.depValue[i]);
          }
        }
      }
    }
  }

  public boolean writeBlock(PibFile pibFile)
  {
    // The && chain short-circuits, so a failed version write stops the arrays from being written.
    // The order version, depType, depValue must stay the same as in readBlock.
    boolean rc = Xdr.writeInt(pibFile.getFile(),BLOCKVER)
         && Xdr.writeStringArr(pibFile.getFile(),depType,240)
         && Xdr.writeStringArr(pibFile.getFile(),depValue,240) ;
    return rc;
  }

  /**
   * Write method taking a DataOutputStream as parm.
   */
  public boolean writeBlock(DataOutputStream stream)
  {
    boolean rc = Xdr.writeInt(stream,BLOCKVER)
         && Xdr.writeStringArr(stream,depType,240)
         && Xdr.writeStringArr(stream,depValue,240) ;
    return rc;
  }

  /**
   * Unlike the stream variant, this one reports failure only by throwing IllegalArgumentException;
   * when it returns, it returns true.
   */
  public boolean readBlock(PibFile pibFile)
  {
    try {
      _READVERSION_ = Xdr.readInt(pibFile.getFile());
    } catch (Exception e) {
      throw new IllegalArgumentException("Error reading version no. for block: Dependency");
    }
    switch(_READVERSION_) {
	case 0:
	  try {
      depType = Xdr.readStringArr(pibFile.getFile());
      depValue = Xdr.readStringArr(pibFile.getFile());
      return true;
	  } catch (IllegalArgumentException e) {
	    throw e;
	  }catch (Exception e) {
	    throw new IllegalArgumentException(
        "Error reading block: Dependency (Ver. " + _READVERSION_ + ") " + e.getMessage());
	  }
	default:
      throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: Dependency");
    }
  }

  /**
   * Read method with DataInputStream as parm.
   */
  public boolean readBlock(DataInputStream in)
  {
    // Same layout as the PibFile reader, but the outer catch turns every failure, including an
    // unsupported version, into a showError call and a false result. The break in case 0 leads to
    // the return true.
    try {
      try {
        _READVERSION_ = Xdr.readInt(in);
      } catch (Exception e) {
        throw new IllegalArgumentException("Error reading version no. for block: Dependency");
      }
      switch(_READVERSION_) {
        case 0:
    	  try{
          depType = Xdr.readStringArr(in);
          depValue = Xdr.readStringArr(in);
          break;
    	  } catch (IllegalArgumentException e) {
    	    throw e;
    	  }catch (Exception e) {
    	    throw new IllegalArgumentException(
            "Error reading block: Dependency (Ver. " + _READVERSION_ + ") " + e.getMessage());
    	  }
    	default:
          throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: Dependency");
        }
        return true;
    } catch(Exception e) {
      InstallFile_file.showError("Dependency","readBlock Error: ",e);
      return false;
    }
  }

  /**
   * Prints each element with its index. Any exception, such as a null array, gives false instead
   * of propagating.
   */
  public boolean dumpBlock(PrintWriter dumpFile)
{
    try {
       dumpFile.println("Dumping Block: Dependency");
       dumpFile.println("   depType[]=");
       for (int i = 0; i < depType.length; i++)
       {
         dumpFile.println("       [" + i + "] " + depType[i]);
       }
       dumpFile.println("   depValue[]=");
       for (int i = 0; i < depValue.length; i++)
       {
         dumpFile.println("       [" + i + "] " + depValue[i]);
       }
       return true;
    }
    catch(Exception e)
    {
      return false;
    }
  }

  /**
   * Static method to read an array of data blocks off of the pib file.
   */
  public static Dependency[] readArray(PibFile pibFile)
  {
    try {
      // The stream holds a count followed by that many blocks. If any block fails, null is
      // returned and the blocks already read are discarded. A negative count makes the array
      // allocation throw, which also ends in null.
      int arrSize = Xdr.readInt(pibFile.getFile());
      Dependency arr[] = new Dependency[arrSize];
      boolean rc = false;
      for(int i = 0; i < arrSize; i++)
      {
        arr[i] = new Dependency();
        rc = arr[i].readBlock(pibFile);
        if(!rc)
        {
          InstallFile_file.showError("Dependency","readBlock Error",null);
          return null;
        }
      }
      return arr;
    } catch(Exception e) {
      InstallFile_file.showError("Dependency","readArray exception",e);
      return null;
    }
 }// end of readArray

  /**
   * Static method to write an array of data blocks to the pib file.
   */
  public static boolean writeArray(PibFile pibFile, Dependency[] arr)
  {
    try {
      boolean rc = false;
      // A null array is written as a count of 0, so the matching readArray gives back an empty
      // array rather than null.
      if(arr == null)  // write empty arr if arr == null
      {
        rc = Xdr.writeInt(pibFile.getFile(),0);
        return rc;
      }
      rc = Xdr.writeInt(pibFile.getFile(),arr.length);
      if(!rc) return false;

      for(int i = 0; i < arr.length; i++)
      {
        rc = arr[i].writeBlock(pibFile);
        if(!rc) return false;
      }
      return true;
    } catch(Exception e) {
      InstallFile_file.showError("Dependency","writeArray exception",e);
      return false;
    }
  } // end of writeArray

  /**
   * Static method to read an array of data blocks off of a DataInputStream.
   */
  public static Dependency[] readArray(DataInputStream in)
  {
    try {
      // Same count-then-blocks layout as the PibFile readArray. The stream readBlock reports its
      // errors by returning false, so the !rc branch handles them here.
      int arrSize = Xdr.readInt(in);
      Dependency arr[] = new Dependency[arrSize];
      boolean rc = false;
      for(int i = 0; i < arrSize; i++)
      {
        arr[i] = new Dependency();
        rc = arr[i].readBlock(in);
        if(!rc)
        {
          InstallFile_file.showError("Dependency","readBlock Error",null);
          return null;
        }
      }
      return arr;
    } catch(Exception e) {
      InstallFile_file.showError("Dependency","readArray exception",e);
      return null;
    }
  }// end of readArray

  /**
   * Static method to write an array of data blocks to a DataOutputStream.
   */
  public static boolean writeArray(DataOutputStream stream, Dependency[] arr)
  {
    try {
      boolean rc = false;
      if(arr == null)  // write empty arr if arr == null
      {
        rc = Xdr.writeInt(stream,0);
        return rc;
      }
      // The count goes first, then each block in order; the first failed block write stops the
      // loop and returns false, leaving a partial array in the stream.
      rc = Xdr.writeInt(stream,arr.length);
      if(!rc) return false;

      for(int i = 0; i < arr.length; i++)
      {
        rc = arr[i].writeBlock(stream);
        if(!rc) return false;
      }
      return true;
    } catch(Exception e) {
      InstallFile_file.showError("Dependency","writeArray exception",e);
      return false;
    }
  } // end of writeArray


  /***
    Save state portion of the StateEditable Interface required by
    Undo/Redo mechanism.
  **/
  public void storeState(Hashtable state)
  {
    // Keys are the count under NUM__depType and each element under depType_ plus its index.
    // Example: {"os","ram"} stores NUM__depType=2, depType_0="os" and depType_1="ram".
    state.put("NUM__depType", new Integer(depType.length));
    for (int i = 0; i < depType.length; i++)
    {
      state.put("depType_"+i, depType[i]);
    }
    state.put("NUM__depValue", new Integer(depValue.length));
    for (int i = 0; i < depValue.length; i++)
    {
      state.put("depValue_"+i, depValue[i]);
    }

  }
  /***
    Restore state portion of the StateEditable Interface required by
    Undo/Redo mechanism.
  **/
  public void restoreState(Hashtable state)
  {
    Object obj = null;
    obj = state.get("NUM__depType");
    // With no count key the length is left as it is. Otherwise the array is rebuilt at the stored
    // size, keeping the current elements that still fit. Example: current length 3 and stored
    // count 2 gives a 2-slot array holding the first two current values, before the element keys
    // are applied.
    if (obj != null)
    {
      int oldSize = ((Integer) obj).intValue();
      String[] temp_Arr = new String[oldSize];
      for (int i = 0; i < temp_Arr.length; i++)
      {
        if (i < depType.length)
          temp_Arr[i] = depType[i];
      }
      depType = temp_Arr;
    }
    // Each index that has a stored key is overwritten; an index without one keeps its current
    // value.
    for (int i = 0; i < depType.length; i++)
     {
       obj = state.get("depType_"+i);
       if (obj != null)
       {
         setDepType(i,(String) obj);
       }
    }
    obj = state.get("NUM__depValue");
    if (obj != null)
    {
      int oldSize = ((Integer) obj).intValue();
      String[] temp_Arr = new String[oldSize];
      for (int i = 0; i < temp_Arr.length; i++)
      {
        if (i < depValue.length)
          temp_Arr[i] = depValue[i];
      }
      depValue = temp_Arr;
    }
    for (int i = 0; i < depValue.length; i++)
     {
       obj = state.get("depValue_"+i);
       if (obj != null)
       {
         setDepValue(i,(String) obj);
       }
    }

  }


}
