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
 * Java Class for Notification
 *
 */
public class Notification implements StateEditable
{
  // **** Non-Array XDR Data  ****
  public String title = "Notice";
  /**
   * These defaults apply only to the default constructor; a successful readBlock overwrites all
   * four fields.
   */
  public boolean preInstall = true;
  public boolean requiresAccept = false;
  public FileDescription fileDesc = new FileDescription();

  // **** Data for internal use ****
  private static final String fkNames[] = null;
  private static final String childFKs[] = null;
  /**
   * Written first by both writeBlock methods. The readers accept only this value and throw for any
   * other, so changing it makes earlier data unreadable unless a matching case is added.
   */
  public static final int BLOCKVER = 0;
  /**
   * Stays -1 until a version number has been read. It keeps the read value even when that version
   * is unsupported and the read fails.
   */
  private int _READVERSION_ = -1;

  /** Constructor which loads from PibFile */
  public Notification (PibFile pibFile)
  {
    // readBlock(PibFile) reports failure by throwing IllegalArgumentException, so a failed load
    // propagates out of this constructor.
    readBlock(pibFile);
  }

  /** Default Constructor */
  public Notification ()
  {
  }

  public String getBlockType () { return "Notification"; }
  public int getReadVersion () { return _READVERSION_; }

  public void setTitle (String val_) { title = val_; }
  public void setPreInstall (boolean val_) { preInstall = val_; }
  public void setRequiresAccept (boolean val_) { requiresAccept = val_; }
  public void setFileDesc (FileDescription val_) { fileDesc = val_; }
  
  public String     getTitle () { return title; }
  public boolean    getPreInstall () { return preInstall; }
  public boolean    getRequiresAccept () { return requiresAccept; }
  public FileDescription   getFileDesc () { return fileDesc; }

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
  public boolean isEqual (Notification compBlock_)
  {
    // Compare all elements
    if (!title.equals(compBlock_.title)) return false;
    if (preInstall != compBlock_.preInstall) return false;
    if (requiresAccept != compBlock_.requiresAccept) return false;
    // fileDesc on both sides, like title, must be non-null here or a NullPointerException is
    // thrown.
    if (!fileDesc.isEqual(compBlock_.fileDesc)) return false;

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
  public void compare (PrintWriter pw, Notification compBlock_)
  {
    // Lines marked "<" show this block's value and ">" the compared block's. The nested
    // FileDescription is compared even when earlier fields differ.
    pw.println ("Comparing sub-block type: "+getBlockType());
    if (!title.equals(compBlock_.title))
    {
      pw.println ("  title Differs:");
    	pw.println ("   <"+title);
      pw.println ("   >"+compBlock_.title);
    }
    
    if (preInstall != compBlock_.preInstall)
    {
      pw.println ("  preInstall Differs:");
    	pw.println ("   <"+preInstall);
      pw.println ("   >"+compBlock_.preInstall);
    }
    
    if (requiresAccept != compBlock_.requiresAccept)
    {
      pw.println ("  requiresAccept Differs:");
    	pw.println ("   <"+requiresAccept);
      pw.println ("   >"+compBlock_.requiresAccept);
    }
    
    fileDesc.compare (pw, compBlock_.fileDesc);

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
                Xdr.writeString(pibFile.getFile(), title, 160) &&
                Xdr.writeBool(pibFile.getFile(), preInstall) &&
                Xdr.writeBool(pibFile.getFile(), requiresAccept) &&
                fileDesc.writeBlock(pibFile);
    // Field order must stay the one both readBlock methods expect. The && chain stops at the first
    // failed write, so false can leave part of a block already written.
    return rc;
  }
  
  /**
   * Same layout as writeBlock(PibFile): version, title, preInstall, requiresAccept, then the
   * nested FileDescription block.
   */
  public boolean writeBlock (DataOutputStream s)
  {
    // Write the Block version Number
    boolean rc =  Xdr.writeInt(s, BLOCKVER) &&
                Xdr.writeString(s, title, 160) &&
                Xdr.writeBool(s, preInstall) &&
                Xdr.writeBool(s, requiresAccept) &&
                fileDesc.writeBlock(s);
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
      throw new IllegalArgumentException("Error reading version no. for block: Notification");
    }
    // Only BLOCKVER is understood; any other version throws before a field is changed.
    switch (_READVERSION_)
    {
      case BLOCKVER:
        // An IllegalArgumentException from a nested read passes through unchanged; any other
        // exception is wrapped with this block's name and version. Fields read before the failure
        // keep their new values.
        try
        {
          title = Xdr.readString(pibFile.getFile());
          preInstall = Xdr.readBool(pibFile.getFile());
          requiresAccept = Xdr.readBool(pibFile.getFile());
          fileDesc = new FileDescription(pibFile);
        }
        catch (IllegalArgumentException e) {throw e;}
        catch (Exception e)
        {
          throw new IllegalArgumentException("Error reading block: Notification (Ver. "+_READVERSION_+") "+e.getMessage());
        }
        break;
      default:
        throw new IllegalArgumentException("Unsupported Version ("+_READVERSION_+") encountered in block: Notification");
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
    // Unlike the PibFile overload, every failure here is reported through showError and turned
    // into a false return, including the IllegalArgumentExceptions thrown below.
    try
    {
      // Read the Block version Number
      try {_READVERSION_ = Xdr.readInt(in);}
      catch (Exception e)
      {
        throw new IllegalArgumentException("Error reading version no. for block: Notification");
      }
      switch (_READVERSION_)
      {
        case BLOCKVER:
          try
          {
            title = Xdr.readString(in);
            preInstall = Xdr.readBool(in);
            requiresAccept = Xdr.readBool(in);
            // Reading into a fresh instance leaves the previous FileDescription object unmodified.
            fileDesc = new FileDescription();
            fileDesc.readBlock(in);
          }
          catch (IllegalArgumentException e) {throw e;}
          catch (Exception e)
          {
            throw new IllegalArgumentException("Error reading block: Notification (Ver. "+_READVERSION_+") "+e.getMessage());
          }
          break;
        default:
          throw new IllegalArgumentException("Unsupported Version ("+_READVERSION_+") encountered in block: Notification");
      }
    }
    catch (Exception e)
    {
      InstallFile_file.showError ("Notification", "readBlock Error: ", e);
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
    // Any exception while dumping, such as from a null fileDesc, yields false instead of
    // propagating.
    try
    {
      dumpFile.println ("Dumping Block: Notification");
      dumpFile.println ("   title="+title);
      dumpFile.println ("   preInstall="+preInstall);
      dumpFile.println ("   requiresAccept="+requiresAccept);
      fileDesc.dumpBlock(dumpFile);
      return true;
    }
    catch (Exception e) {return false;}
  }

/**
 * Reads an array of Notification's from the PibFile specified.
 *
 * @param pibFile File which contains the data
 * @return Array of Notification containing data from file.
 */
  public static Notification[] readArray (PibFile pibFile)
  {
    try
    {
      int arrSize;

      arrSize = Xdr.readInt(pibFile.getFile());

      // A negative count is rejected; zero yields an empty array, not null.
      if (arrSize < 0)
      {
        throw new IllegalArgumentException("Invalid array size ("+arrSize+") for block: Notification");
      }

      ArrayList<Notification> list = new ArrayList<Notification>();

      for (int i=0; i < arrSize;i++)
      {
        Notification item = new Notification();
        // readBlock(PibFile) reports failure by throwing, never by returning false, so a bad
        // element ends in the catch below and the whole array comes back null.
        boolean rc = item.readBlock(pibFile);
        if (!rc)
        {
          InstallFile_file.showError ("Notification", "readBlock Error", null);
          return null;
        }
        list.add(item);
      }
      return list.toArray(new Notification[list.size()]);
    }
    catch (Exception e)
    {
      InstallFile_file.showError ("Notification", "readArray exception", e);
      return null;
    }
  }

/**
 * Writes an array of Notification's to the PibFile specified.
 *
 * @param pibFile File to which the Notification data will be written.
 * @param  arr Array of Notification to write
 * @return Returns true if OK.  False if errors occurred.
 */
  public static boolean writeArray (PibFile pibFile,Notification[] arr)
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
      // written. A null element throws and is reported below.
      for (int i=0; i < arr.length; i++)
      {
        rc = arr[i].writeBlock(pibFile);
        if (!rc) return rc;
      }
      return true;
    }
    catch (Exception e)
    {
      InstallFile_file.showError ("Notification", "writeArray exception", e);
      return false;
    }
  }

/**
 * Reads an array of Notification's from the DataInputStream specified.
 *
 * @param in DataInputStream from which to read.
 * @return Array of Notification containing data from DataInputStream.
 */
  public static Notification[] readArray (DataInputStream in)
  {
    try
    {
      int arrSize;

      arrSize = Xdr.readInt(in);

      if (arrSize < 0)
      {
        throw new IllegalArgumentException("Invalid array size ("+arrSize+") for block: Notification");
      }

      ArrayList<Notification> list = new ArrayList<Notification>();

      for (int i=0; i < arrSize;i++)
      {
        Notification item = new Notification();
        // readBlock(DataInputStream) reports its own error before returning false, and the array
        // read then gives up with null.
        boolean rc = item.readBlock(in);
        if (!rc)
        {
          InstallFile_file.showError ("Notification", "readBlock Error", null);
          return null;
        }
        list.add(item);
      }
      return list.toArray(new Notification[list.size()]);
    }
    catch (Exception e)
    {
      InstallFile_file.showError ("Notification", "readArray exception", e);
      return null;
    }
  }

/**
 * Writes an array of Notification's to the DataOutputStream specified.
 *
 * @param s DataOutputStream to which the data will be written.
 * @param  arr Array of Notification to write
 * @return Returns true if OK.  False if errors occurred.
 */
  public static boolean writeArray (DataOutputStream s,Notification[] arr)
  {
    try
    {
      boolean rc = false;
      // A null array is written as a count of 0, as in the PibFile overload.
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
      InstallFile_file.showError ("Notification", "writeArray exception", e);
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
    state.put ("title", title);
    state.put ("preInstall", new Boolean(preInstall));
    state.put ("requiresAccept", new Boolean(requiresAccept));
    // fileDesc is stored by reference, so edits made to that same object after this call are not
    // undone by restoreState; only replacing the field is.
    state.put ("fileDesc", fileDesc);
  }

/**
 * Restores the State which was saved in this object for an UNDO.
 *
 * @param  state A Hashtable from which the state is is restored.
 */
  public void restoreState (Hashtable state)
  {
    // A key missing from state leaves its field unchanged; a value of the wrong type throws
    // ClassCastException.
    Object obj = null;
    // Restore non-arrays
    obj = state.get("title");
    if (obj != null) setTitle((String)obj);
    
    obj = state.get("preInstall");
    if (obj != null) setPreInstall(((Boolean)obj).booleanValue());
    
    obj = state.get("requiresAccept");
    if (obj != null) setRequiresAccept(((Boolean)obj).booleanValue());
    
    obj = state.get("fileDesc");
    if (obj != null) setFileDesc((FileDescription)obj);
  }
}
