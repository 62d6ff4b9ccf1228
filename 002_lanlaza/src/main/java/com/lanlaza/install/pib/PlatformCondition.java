package com.lanlaza.install.pib;

import com.lanlaza.xdr.PibFile;
import com.lanlaza.xdr.Xdr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

/**
 * Java Class for PlatformCondition
 *
 */
public class PlatformCondition implements StateEditable
{
  // **** Non-Array XDR Data  ****
  public boolean include;

  // **** Array XDR Data  ****
  public Platform platform []  = new Platform[0];

  // **** Data for internal use ****
  private static final String fkNames[] = null;
  private static final String childFKs[] = null;
  /**
   * Written first by both writeBlock methods. The readers accept only this value and throw for any
   * other, so changing it makes earlier data unreadable unless a matching case is added.
   */
  public static final int BLOCKVER = 0;
  /**
   * Stays -1 until a version number has been read, and keeps the read value even when that version
   * is unsupported.
   */
  private int _READVERSION_ = -1;

  /** Constructor which loads from PibFile */
  public PlatformCondition (PibFile pibFile)
  {
    // readBlock(PibFile) reports failure by throwing IllegalArgumentException, so a failed load
    // propagates out of this constructor.
    readBlock(pibFile);
  }

  /** Default Constructor */
  public PlatformCondition ()
  {
  }

  public String getBlockType () { return "PlatformCondition"; }
  public int getReadVersion () { return _READVERSION_; }

  public void setInclude (boolean val_) { include = val_; }
  /**
   * May set null. isEqual and compare accept a null array, but storeState, dumpBlock and the
   * indexed accessors need a non-null one.
   */
  public void setPlatform (Platform[] val_) { platform = val_; }
  /**
   * Replaces an existing slot only; the array never grows here, so resizing goes through
   * setPlatform(Platform[]).
   */
  public void setPlatform (int i, Platform val_) throws ArrayIndexOutOfBoundsException
    {
      if ((i < 0) || (i >= platform.length))
      {
        throw new ArrayIndexOutOfBoundsException();
      }
      platform[i] = val_;
    }

  public boolean    getInclude () { return include; }
  public Platform[]    getPlatform () { return platform; }
  public Platform    getPlatform (int i)
    throws ArrayIndexOutOfBoundsException
    {
      if ((i < 0) || (i >= platform.length))
      {
        throw new ArrayIndexOutOfBoundsException();
      }
      return platform[i];
    }

/**
 * Used to determine if block has a primary key.
 *
 * @return    true if block has a primary key.
 *
 */
  public boolean hasPK () { return false;}

/**
 * Get the value of the primary key field.
 *
 * @return    the value of the primary key field.
 *
 */
  public int getPK () { return -1; }

/**
 * Returns the names of all FKs in the Block.
 *
 * @return    array of the names of each FK.
 * 
 */
  public String [] getFkNames () { return fkNames; }

/**
 * Returns the value of Nth Foreign-Key.  
 *
 * @param pkIndex_ Zero-based order of FK in the FK list to return.
 */
  public int getFK (int pkIndex_) { return 0; }

/**
 * Returns an array of the names of all Reference Arrays to other blocks in object.
 *
 * @return    array of the names of ref-arrys.
 * 
 */
  public String [] getChildFKs () { return childFKs; }

/**
 * Compares local Block to the specified Block.
 *
 * @param  compBlock_ The block to which the local block will be compared.
 * @return True if specified block is equal to local, otherwise false.
 * 
 */      
  public boolean isEqual (PlatformCondition compBlock_)
  {
    // Compare all elements
    if (include != compBlock_.include) return false;
    // Two null arrays count as equal; a null and an empty array do not.
    if (platform == null && compBlock_.platform != null) return false;
    if (platform != null && compBlock_.platform == null) return false;
    if (platform != null && compBlock_.platform != null)
    {
      if (platform.length != compBlock_.platform.length) return false;
      for (int i=0; i < platform.length; i++)
      {
        // Elements are compared pairwise by index, so the same platforms in another order are
        // unequal; a null element throws.
        if (!platform[i].isEqual(compBlock_.platform[i])) return false;
      }
    }

    // We're OK
    return true;
  }
  
/**
 * Compares local Block to the specified Block and displays differences to PrintWriter.
 *
 * @param pw          Where differences will be sent.
 * @param  compBlock_ The block to which the local block will be compared.
 * 
 */      
  public void compare (PrintWriter pw, PlatformCondition compBlock_)
  {
    pw.println ("Comparing sub-block type: "+getBlockType());
    if (include != compBlock_.include) 
    {
      pw.println ("  include Differs:");
    	pw.println ("   <"+include);
      pw.println ("   >"+compBlock_.include);
    }
    
    if (platform == null && compBlock_.platform != null) 
    {
      pw.println ("  platform Differs:");
    	pw.println ("   <"+platform);
      pw.println ("   >"+compBlock_.platform);
    }
    else if (platform != null && compBlock_.platform == null) 
    {
      pw.println ("  platform Differs:");
    	pw.println ("   <"+platform);
      pw.println ("   >"+compBlock_.platform);
    }
    else if (platform != null && compBlock_.platform != null)
    {
      // On a length mismatch only the lengths are printed, and no element is compared.
      if (platform.length != compBlock_.platform.length)
      {
        pw.println ("  platform Length mismatch:"+platform.length+" != "+compBlock_.platform.length
  );
      }
      else 
      {
        for (int i=0; i < platform.length; i++)
        {
          platform[i].compare(pw, compBlock_.platform[i]);
        }
      }
    }
  }

/**
 * Writes a single block to the PibFile  specified
 *
 * @param  pibFile File where block will be written
 * @return Returns true if OK.  False if errors occured.
 */
  public boolean writeBlock (PibFile pibFile)
  {
    // Write the Block version Number
    boolean rc =  Xdr.writeInt(pibFile.getFile(), BLOCKVER) &&
                Xdr.writeBool(pibFile.getFile(), include) &&
                Platform.writeArray(pibFile, platform);
    // Field order is version, include, then the platform array, which is the order both readBlock
    // methods read. The && chain stops at the first failed write.
    return rc;
  }
  
  public boolean writeBlock (DataOutputStream s)
  {
    // Write the Block version Number
    boolean rc =  Xdr.writeInt(s, BLOCKVER) &&
                Xdr.writeBool(s, include) &&
                Platform.writeArray(s, platform);
    return rc;
  }
  
/**
 * Reads a single block from the PibFile  specified
 *
 * @param  pibFile File which contains the data
 * @return Returns true if OK.  False if errors occurred.
 */
  public boolean readBlock (PibFile pibFile)
  {
    // Read the Block version Number
    try {_READVERSION_ = Xdr.readInt(pibFile.getFile());}
    catch (Exception e)
    {
      throw new IllegalArgumentException("Error reading version no. for block: PlatformCondition");
    }
    // Only BLOCKVER is understood; any other version throws before a field is changed.
    switch (_READVERSION_)
    {
      case BLOCKVER:
        // An IllegalArgumentException from the nested array read passes through unchanged; any
        // other exception is wrapped with this block's name and version.
        try
        {
          include = Xdr.readBool(pibFile.getFile());
          platform = Platform.readArray(pibFile);
        }
        catch (IllegalArgumentException e) {throw e;}
        catch (Exception e)
        {
          throw new IllegalArgumentException("Error reading block: PlatformCondition (Ver. "+_READVERSION_+") "+e.getMessage());
        }
        break;
      default:
        throw new IllegalArgumentException("Unsupported Version ("+_READVERSION_+") encountered in block: PlatformCondition");
    }
    // This overload never returns false; every failure is thrown.
    return true;
  }

/**
 * Reads a single block from the DataInputStream  specified
 *
 * @param in DataInputStream from which to read.
 * @return Returns true if OK.  False if errors occurred.
 */
  public boolean readBlock (DataInputStream in)
  {
    // Every failure here is reported through showError and turned into a false return, including
    // the IllegalArgumentExceptions thrown below.
    try
    {
      // Read the Block version Number
      try {_READVERSION_ = Xdr.readInt(in);}
      catch (Exception e)
      {
        throw new IllegalArgumentException("Error reading version no. for block: PlatformCondition");
      }
      switch (_READVERSION_)
      {
        case BLOCKVER:
          try
          {
            include = Xdr.readBool(in);
            platform = Platform.readArray(in);
          }
          catch (IllegalArgumentException e) {throw e;}
          catch (Exception e)
          {
            throw new IllegalArgumentException("Error reading block: PlatformCondition (Ver. "+_READVERSION_+") "+e.getMessage());
          }
          break;
        default:
          throw new IllegalArgumentException("Unsupported Version ("+_READVERSION_+") encountered in block: PlatformCondition");
      }
    }
    catch (Exception e)
    {
      InstallFile_file.showError ("PlatformCondition", "readBlock Error: ", e);
      return false;
    }
    return true;
  }
  
/**
 * Dumps the contents of this block to the PrintWriter file Specified
 *
 * @param  dumpFile Stream to which output will be written
 * @return Returns true if OK.  False if errors occured.
 */
  public boolean dumpBlock (PrintWriter dumpFile)
  {
    try
    {
      dumpFile.println ("Dumping Block: PlatformCondition");
      dumpFile.println ("   include="+include);
      dumpFile.println ("   platform[]=");
      // A null platform array or element throws, which the catch below turns into false.
      for (int i=0; i < platform.length; i++)
      {
        dumpFile.println ("Element ["+i+" ]:");
        platform[i].dumpBlock(dumpFile);
      }
      return true;
    }
    catch (Exception e) {return false;}
  }

/**
 * Reads an array of PlatformCondition's from the PibFile specified.
 *
 * @param pibFile File which contains the data
 * @return Array of PlatformCondition containing data from file.
 */
  public static PlatformCondition[] readArray (PibFile pibFile)
  {
    try
    {
      int arrSize;

      arrSize = Xdr.readInt(pibFile.getFile());

      // A negative count is rejected; zero yields an empty array, not null.
      if (arrSize < 0)
      {
        throw new IllegalArgumentException("Invalid array size ("+arrSize+") for block: PlatformCondition");
      }

      ArrayList<PlatformCondition> list = new ArrayList<PlatformCondition>();

      for (int i=0; i < arrSize;i++)
      {
        PlatformCondition item = new PlatformCondition();
        // readBlock(PibFile) throws rather than returning false, so a bad element ends in the
        // catch below and the whole array comes back null.
        boolean rc = item.readBlock(pibFile);
        if (!rc)
        {
          InstallFile_file.showError ("PlatformCondition", "readBlock Error", null);
          return null;
        }
        list.add(item);
      }
      return list.toArray(new PlatformCondition[list.size()]);
    }
    catch (Exception e)
    {
      InstallFile_file.showError ("PlatformCondition", "readArray exception", e);
      return null;
    }
  }

/**
 * Writes an array of PlatformCondition's to the PibFile specified.
 *
 * @param pibFile File to which the PlatformCondition data will be written.
 * @param  arr Array of PlatformCondition to write
 * @return Returns true if OK.  False if errors occurred.
 */
  public static boolean writeArray (PibFile pibFile,PlatformCondition[] arr)
  {
    try
    {
      boolean rc = false;
      // A null array is written as a count of 0, so it reads back as an empty array rather than
      // null.
      if (arr == null)
      {
        rc = Xdr.writeInt (pibFile.getFile(), 0);
        return rc;
      }
      rc = Xdr.writeInt (pibFile.getFile(), arr.length);
      if (!rc) return false;
      // Stops at the first element that fails, with the count and earlier elements already
      // written.
      for (int i=0; i < arr.length; i++)
      {
        rc = arr[i].writeBlock(pibFile);
        if (!rc) return rc;
      }
      return true;
    }
    catch (Exception e)
    {
      InstallFile_file.showError ("PlatformCondition", "writeArray exception", e);
      return false;
    }
  }

/**
 * Reads an array of PlatformCondition's from the DataInputStream specified.
 *
 * @param in DataInputStream from which to read.
 * @return Array of PlatformCondition containing data from DataInputStream.
 */
  public static PlatformCondition[] readArray (DataInputStream in)
  {
    try
    {
      int arrSize;

      arrSize = Xdr.readInt(in);

      if (arrSize < 0)
      {
        throw new IllegalArgumentException("Invalid array size ("+arrSize+") for block: PlatformCondition");
      }

      ArrayList<PlatformCondition> list = new ArrayList<PlatformCondition>();

      for (int i=0; i < arrSize;i++)
      {
        PlatformCondition item = new PlatformCondition();
        // readBlock(DataInputStream) reports its own error before returning false, and the array
        // read then gives up with null.
        boolean rc = item.readBlock(in);
        if (!rc)
        {
          InstallFile_file.showError ("PlatformCondition", "readBlock Error", null);
          return null;
        }
        list.add(item);
      }
      return list.toArray(new PlatformCondition[list.size()]);
    }
    catch (Exception e)
    {
      InstallFile_file.showError ("PlatformCondition", "readArray exception", e);
      return null;
    }
  }

/**
 * Writes an array of PlatformCondition's to the DataOutputStream specified.
 *
 * @param s DataOutputStream to which the data will be written.
 * @param  arr Array of PlatformCondition to write
 * @return Returns true if OK.  False if errors occurred.
 */
  public static boolean writeArray (DataOutputStream s,PlatformCondition[] arr)
  {
    try
    {
      boolean rc = false;
      if (arr == null)
      {
        rc = Xdr.writeInt (s, 0);
        return rc;
      }
      rc = Xdr.writeInt (s, arr.length);
      if (!rc) return false;
      for (int i=0; i < arr.length; i++)
      {
        rc = arr[i].writeBlock(s);
        if (!rc) return rc;
      }
      return true;
    }
    catch (Exception e)
    {
      InstallFile_file.showError ("PlatformCondition", "writeArray exception", e);
      return false;
    }
  }

/**
 * Stores the current State of this object for an UNDO.
 *
 * @param  state A Hashtable in which the state of this object is stored.
 */
  public void storeState (Hashtable state)
  {
    // Store non-arrays
    state.put ("include", new Boolean(include));

    // Arrays of non-simple objects
    state.put ("NUM__platform", Integer.valueOf(platform.length));
    // Saved layout: "NUM__platform" holds the length and "platform_0" onward hold each element by
    // reference. Elements are not copied, so edits made to a Platform after this call are not
    // undone. platform must be non-null here.
    for (int i=0; i < platform.length; i++)
    {
      state.put ("platform_"+i, platform[i]);
    }
  }

/**
 * Restores the State which was saved in this object for an UNDO.
 *
 * @param  state A Hashtable from which the state is is restored.
 */
  public void restoreState (Hashtable state)
  {
    Object obj = null;
    // Restore non-arrays
    obj = state.get("include");
    // A missing "include" key leaves the field unchanged.
    if (obj != null) setInclude(((Boolean)obj).booleanValue());
    

    // Arrays of non-simple objects
    obj = state.get("NUM__platform");
    // Resizes to the saved length, keeping current elements at matching indices. Example: with a
    // current length of 3 and a saved length of 5, slots 0-2 come from the current array and 3-4
    // start null until filled below. A saved length of 2 drops the last element.
    if (obj != null)
    {
      int oldSize = ((Integer)obj).intValue();
      Platform [] temp_Arr = new Platform[oldSize];
      for (int i=0; i < temp_Arr.length; i++)
      {
        if (i < platform.length) temp_Arr[i] = platform[i];
      }
      platform = temp_Arr;
    }

    // Bounded by the possibly resized length, so "platform_" keys left from an earlier, longer
    // store are ignored. Without "NUM__platform" the current length is used. setPlatform(i, ...)
    // cannot throw here because i is always in range.
    for (int i=0; i < platform.length; i++)
    {
      obj = state.get("platform_"+i);
      if (obj != null) setPlatform(i,(Platform)obj);
    }
  }
}
