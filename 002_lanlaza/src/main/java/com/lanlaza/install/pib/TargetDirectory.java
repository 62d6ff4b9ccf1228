/*
 * Holds the settings of one target-directory entry (a name, five flags, a default path, a
 * verify-files string and title and message texts) and moves them to and from a versioned binary
 * block through Xdr, either via a PibFile or via plain data streams. writeBlock emits a version
 * number followed by the fields in a fixed order, and readBlock must consume them in that same
 * order, so any field change has to be made in both. The static array helpers frame a sequence of
 * blocks with a leading count. storeState and restoreState copy the fields into and out of a
 * Hashtable keyed by field name, which lets Swing undo edits capture and roll back the entry.
 */
package com.lanlaza.install.pib;

import com.lanlaza.xdr.PibFile;
import com.lanlaza.xdr.Xdr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

/**
 * Implementing StateEditable lets a javax.swing.undo.StateEdit call storeState before and after an
 * edit, and restoreState on undo or redo.
 */
public class TargetDirectory
       implements StateEditable
{
    /**
     * The string fields start as empty strings rather than null, because isEqual, compare and
     * storeState call methods on them or put them in a Hashtable without checking for null.
     */
    public       String  name            = "";
    public       boolean exists;
    public       boolean create;
    public       boolean readAccess;
    public       boolean writeAccess;
    /**
     * Unlike the other flags, this one defaults to true, so a block built with the no-argument
     * constructor and never read still has it set.
     */
    public       boolean directoriesOnly = true;
    public       String  defaultPath     = "";
    public       String  verifyFiles     = "";
    public       String  titleText       = "";
    public       String  messageText     = "";

    /**
     * Both arrays stay null, so getFkNames and getChildFKs return null and callers must treat that
     * as "no keys".
     */
    static private final String fkNames[]      = null;
    static private final String childFKs[]     = null;
    /**
     * Version number written at the start of every block; readBlock accepts only this value and
     * rejects any other.
     */
    static public   final int   BLOCKVER       = 0;
    /**
     * Stays -1 until readBlock has read a version, then keeps whatever number was read, even one
     * that was rejected.
     */
    private         int         _READVERSION_  = -1;

    /**
     * readBlock(PibFile) either returns true or throws IllegalArgumentException, so a bad version
     * or short data makes this constructor throw instead of yielding a partly filled object.
     */
    public TargetDirectory(PibFile pibFile)
    {
        readBlock(pibFile);
    }

    /**
     * Leaves every field at its declared default; readArray uses this form and then fills the
     * instance with readBlock.
     */
    public TargetDirectory()
    {
    }

    public  String getBlockType()
    {
        return "TargetDirectory";
    }

    public  int getReadVersion()
    {
        return _READVERSION_;
    }

    /* Field Set Methods */
    public  void  setName(String val_)
    {
        name = val_;
    }

    public  void  setExists(boolean val_)
    {
        exists = val_;
    }

    public  void  setCreate(boolean val_)
    {
        create = val_;
    }

    public  void  setReadAccess(boolean val_)
    {
        readAccess = val_;
    }

    public  void  setWriteAccess(boolean val_)
    {
        writeAccess = val_;
    }

    public  void  setDirectoriesOnly(boolean val_)
    {
        directoriesOnly = val_;
    }

    public  void  setDefaultPath(String val_)
    {
        defaultPath = val_;
    }

    public  void  setVerifyFiles(String val_)
    {
        verifyFiles = val_;
    }

    public  void  setTitleText(String val_)
    {
        titleText = val_;
    }

    public  void  setMessageText(String val_)
    {
        messageText = val_;
    }

    /* Field Get Methods */
    public  String getName()
    {
        return name;
    }

    public  boolean getExists()
    {
        return exists;
    }

    public  boolean getCreate()
    {
        return create;
    }

    public  boolean getReadAccess()
    {
        return readAccess;
    }

    public  boolean getWriteAccess()
    {
        return writeAccess;
    }

    public  boolean getDirectoriesOnly()
    {
        return directoriesOnly;
    }

    public  String getDefaultPath()
    {
        return defaultPath;
    }

    public  String getVerifyFiles()
    {
        return verifyFiles;
    }

    public  String getTitleText()
    {
        return titleText;
    }

    public  String getMessageText()
    {
        return messageText;
    }

    /**
     * The block has no primary key: hasPK is false, getPK returns -1, and getFK returns 0 whatever
     * index is passed.
     */
    public  boolean hasPK()
    {
        return false;
    }

    public  int getPK()
    {
        return -1;
    }

    public  String[] getFkNames()
    {
        return fkNames;
    }

    public  int getFK(int i)
    {
        return 0;
    }

    /**
       Identifies which FKs of this block point to child blocks.
       <p>
       @return An array of Strings, or null as this block has no
               child blocks.
    **/
    public  String[] getChildFKs()
    {
        return childFKs;
    }

    /**
       Tests if the contents of this block are equal to that of another.
       Equality requires that all fields are duplicated to the same values.
       <p>
       @param  compBlock_ - The block to be tested against.
       @return true  - if the blocks are equal.
               false - if the blocks are different.
    **/
    public  boolean isEqual(TargetDirectory compBlock_)
    {
        // Checks fields in declaration order and returns at the first difference; strings use
        // equals, so the string fields of this block must be non-null, while a null on the other
        // block simply counts as different.
        if( !(name.equals(compBlock_.name) ) )
            return false;
        if( exists != compBlock_.exists )
            return false;
        if( create != compBlock_.create )
            return false;
        if( readAccess != compBlock_.readAccess )
            return false;
        if( writeAccess != compBlock_.writeAccess )
            return false;
        if( directoriesOnly != compBlock_.directoriesOnly )
            return false;
        if( !(defaultPath.equals(compBlock_.defaultPath) ) )
            return false;
        if( !(verifyFiles.equals(compBlock_.verifyFiles) ) )
            return false;
        if( !(titleText.equals(compBlock_.titleText) ) )
            return false;
        if( !(messageText.equals(compBlock_.messageText) ) )
            return false;
        return true;
    }

    /**
       Compares the contents of a block with a comparison block.
       The outcome of the compare is written to the provided PrintWriter.
       <p>
       @param  PrintWriter pw             - Printwriter to hold the comparison data. 
       @param  TargetDirectory compBlock_ - The block to be tested against.
       @return None.
    **/
    public  void compare(PrintWriter pw, TargetDirectory compBlock_)
    {
        // The header line is always printed; each differing field then adds three lines (its name,
        // "<" with this block's value, ">" with the other's), and equal fields print nothing. For
        // example, if only create differs, with true here and false there, the output is the
        // header plus "  create Differs:", "   <true" and "   >false".
        pw.println("Comparing sub-block type: TargetDirectory");
        if( !(name.equals(compBlock_.name) ) )
        {
            pw.println("  name Differs:");
            pw.println("   <" + name);
            pw.println("   >" + compBlock_.name);
        }
        if( exists != compBlock_.exists )
        {
            pw.println("  exists Differs:");
            pw.println("   <" + exists);
            pw.println("   >" + compBlock_.exists);
        }
        if( create != compBlock_.create )
        {
            pw.println("  create Differs:");
            pw.println("   <" + create);
            pw.println("   >" + compBlock_.create);
        }
        if( readAccess != compBlock_.readAccess )
        {
            pw.println("  readAccess Differs:");
            pw.println("   <" + readAccess);
            pw.println("   >" + compBlock_.readAccess);
        }
        if( writeAccess != compBlock_.writeAccess )
        {
            pw.println("  writeAccess Differs:");
            pw.println("   <" + writeAccess);
            pw.println("   >" + compBlock_.writeAccess);
        }
        if( directoriesOnly != compBlock_.directoriesOnly )
        {
            pw.println("  directoriesOnly Differs:");
            pw.println("   <" + directoriesOnly);
            pw.println("   >" + compBlock_.directoriesOnly);
        }
        if( !(defaultPath.equals(compBlock_.defaultPath) ) )
        {
            pw.println("  defaultPath Differs:");
            pw.println("   <" + defaultPath);
            pw.println("   >" + compBlock_.defaultPath);
        }
        if( !(verifyFiles.equals(compBlock_.verifyFiles) ) )
        {
            pw.println("  verifyFiles Differs:");
            pw.println("   <" + verifyFiles);
            pw.println("   >" + compBlock_.verifyFiles);
        }
        if( !(titleText.equals(compBlock_.titleText) ) )
        {
            pw.println("  titleText Differs:");
            pw.println("   <" + titleText);
            pw.println("   >" + compBlock_.titleText);
        }
        if( !(messageText.equals(compBlock_.messageText) ) )
        {
            pw.println("  messageText Differs:");
            pw.println("   <" + messageText);
            pw.println("   >" + compBlock_.messageText);
        }
    }

    /**
       Writes the block data to the XDR file.
       Writing stops at the first field that fails.
       <p>
       @param  PibFile pibFile    - XDR file. 
       @return true  - if block data written OK.
               false - if an error occurred          
    **/
    public  boolean writeBlock(PibFile pibFile)
    {
        // The chained && stops at the first write that returns false, so a failure leaves a
        // truncated block on the file and later fields are not attempted. The order is version,
        // name, five booleans, then four strings, matching readBlock. Each string write passes a
        // limit of 240, except titleText with 120.
        boolean rc = Xdr.writeInt( pibFile.getFile(), BLOCKVER )
                && Xdr.writeString( pibFile.getFile(), name, 240 )
                && Xdr.writeBool( pibFile.getFile(), exists )
                && Xdr.writeBool( pibFile.getFile(), create )
                && Xdr.writeBool( pibFile.getFile(), readAccess )
                && Xdr.writeBool( pibFile.getFile(), writeAccess )
                && Xdr.writeBool( pibFile.getFile(), directoriesOnly )
                && Xdr.writeString( pibFile.getFile(), defaultPath, 240 )
                && Xdr.writeString( pibFile.getFile(), verifyFiles, 240 )
                && Xdr.writeString( pibFile.getFile(), titleText, 120 )
                && Xdr.writeString( pibFile.getFile(), messageText, 240 );
        return(rc);
    }

    /**
       Writes the block data to the File.
       Writing stops at the first field that fails.
       <p>
       @param  DataOutputStream s    - Output stream. 
       @return true  - if block data written OK.
               false - if an error occurred          
    **/
    public  boolean writeBlock(DataOutputStream s)
    {
        // Same field order and limits as the PibFile variant, so data written here can be read by
        // either readBlock.
        boolean rc = Xdr.writeInt(s, BLOCKVER)
                && Xdr.writeString(s, name, 240)
                && Xdr.writeBool(s, exists)
                && Xdr.writeBool(s, create)
                && Xdr.writeBool(s, readAccess)
                && Xdr.writeBool(s, writeAccess)
                && Xdr.writeBool(s, directoriesOnly)
                && Xdr.writeString(s, defaultPath, 240)
                && Xdr.writeString(s, verifyFiles, 240)
                && Xdr.writeString(s, titleText, 120)
                && Xdr.writeString(s, messageText, 240);
        return rc;
    }

    /**
       Reads the block data from the XDR file.
       <p>
       @param  PibFile pibFile    - XDR file. 
       @return true - if block data read OK.
               exception - if an error occurred (IOexception, invalid version)
    **/
    public boolean readBlock(PibFile pibFile)
    {
        try
        {
            // Any failure reading the version is replaced by a fresh IllegalArgumentException that
            // carries neither the original exception nor its message.
            _READVERSION_ = Xdr.readInt( pibFile.getFile() );
        }
        catch( Exception e )
        {
            throw new IllegalArgumentException("Error reading version no. for block: TargetDirectory");
        }
        // Only BLOCKVER (0) is handled; a block starting with, say, 1 ends in "Unsupported Version
        // (1) encountered in block: TargetDirectory".
        switch( _READVERSION_ )
        {
        case BLOCKVER  :
            try
            {
                // Fields are assigned one at a time, so if a read fails midway the fields already
                // read keep their new values and the rest keep their old ones.
                name = Xdr.readString( pibFile.getFile() );
                exists = Xdr.readBool( pibFile.getFile() );
                create = Xdr.readBool( pibFile.getFile() );
                readAccess = Xdr.readBool( pibFile.getFile() );
                writeAccess = Xdr.readBool( pibFile.getFile() );
                directoriesOnly = Xdr.readBool( pibFile.getFile() );
                defaultPath = Xdr.readString( pibFile.getFile() );
                verifyFiles = Xdr.readString( pibFile.getFile() );
                titleText = Xdr.readString( pibFile.getFile() );
                messageText = Xdr.readString( pibFile.getFile() );
            }
            catch(IllegalArgumentException e)
            {
                //Internally generated Exceptions are passed straight up.
                throw e;
            }
            catch( Exception e )
            {
                // Any other failure is wrapped with the version and the original message, so the
                // caller always receives IllegalArgumentException.
                throw new IllegalArgumentException("Error reading block: TargetDirectory (Ver. " + _READVERSION_ + ") " + e.getMessage() );
            }
            break;
        default:
            throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: TargetDirectory");
        }
        // Reaching here means every field was read; failure never produces false, only an
        // exception.
        return(true);
    }

    /**
       Reads the block data from the File.
       <p>
       @param  DataInputStream in    - File data input stream. 
       @return true  - if block data read OK.
               false - if an error occurred (the error is reported)
    **/
    public boolean readBlock(DataInputStream in)
    {
        // The outer try catches the IllegalArgumentExceptions raised inside as well, so this
        // variant reports through InstallFile_file.showError and returns false rather than
        // throwing.
        try
        {
            try
            {
                _READVERSION_ = Xdr.readInt(in);
            }
            catch( Exception e )
            {
                throw new IllegalArgumentException("Error reading version no. for block: TargetDirectory");
            }
            switch( _READVERSION_ )
            {
            case BLOCKVER  :
                try
                {
                    name = Xdr.readString(in);
                    exists = Xdr.readBool(in);
                    create = Xdr.readBool(in);
                    readAccess = Xdr.readBool(in);
                    writeAccess = Xdr.readBool(in);
                    directoriesOnly = Xdr.readBool(in);
                    defaultPath = Xdr.readString(in);
                    verifyFiles = Xdr.readString(in);
                    titleText = Xdr.readString(in);
                    messageText = Xdr.readString(in);
                }
                catch(IllegalArgumentException e)
                {
                    //Internally generated Exceptions are passed straight up.
                    throw e;
                }
                catch( Exception e )
                {
                    throw new IllegalArgumentException("Error reading block: TargetDirectory (Ver. " + _READVERSION_ + ") " + e.getMessage() );
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: TargetDirectory");
            }
        }
        catch( Exception e )
        {
            InstallFile_file.showError("TargetDirectory", "readBlock Error: ", e);
            return false;
        }
        return true;
    }

    /**
       Dump the contents of the block to the supplied PrintWriter.
       <p>
       @param  PrintWriter dumpFile   - File for block contents dump.
       @return true  - if dump ok
               false - if an error occurred
    **/
    public  boolean dumpBlock(PrintWriter dumpFile)
    {
        try
        {
            dumpFile.println("Dumping Block: TargetDirectory");
            dumpFile.println("   name=" + name);
            dumpFile.println("   exists=" + exists);
            dumpFile.println("   create=" + create);
            dumpFile.println("   readAccess=" + readAccess);
            dumpFile.println("   writeAccess=" + writeAccess);
            dumpFile.println("   directoriesOnly=" + directoriesOnly);
            dumpFile.println("   defaultPath=" + defaultPath);
            dumpFile.println("   verifyFiles=" + verifyFiles);
            dumpFile.println("   titleText=" + titleText);
            dumpFile.println("   messageText=" + messageText);
        }
        catch( Exception e )
        {
            return false;
        }
        return true;
    }

    public static TargetDirectory[] readArray(PibFile pibFile)
    {
        try
        {
            // A count of 0 yields an empty array. A negative count makes the array allocation
            // throw, and the outer catch then returns null.
            int arrSize = Xdr.readInt( pibFile.getFile() );
            TargetDirectory[] arr = new TargetDirectory[arrSize];
            for ( int i=0; i<arrSize; i++ )
            {
                arr[i] = new TargetDirectory();
                // readBlock(PibFile) signals failure by throwing, so a bad element normally
                // reaches the outer catch and is reported as "readArray exception"; the false
                // branch is kept for the return-value contract.
                boolean rc = arr[i].readBlock( pibFile );
                if ( !rc )
                {
                    InstallFile_file.showError("TargetDirectory",
                                              "readBlock Error",
                                              null);
                    return null;
                }
            }
            return arr;
        }
        catch( Exception e )
        {
            InstallFile_file.showError("TargetDirectory",
                                      "readArray exception",
                                      e);
            return null;
        }
    }

    /**
     * Writes the element count followed by each block in index order and returns false at the
     * first failed write, after the count and earlier blocks have already been written.
     */
    public static boolean writeArray(PibFile pibFile,
                                     TargetDirectory[] arr)
    {
        try
        {
            boolean rc = false;
            if( arr == null )
            {
                // A null array is written as a count of 0, so reading it back gives an empty
                // array, not null.
                rc = Xdr.writeInt( pibFile.getFile(), 0 );
                return(rc);
            }
            rc = Xdr.writeInt( pibFile.getFile(), arr.length );
            if( !rc )
                return(false);
            for( int i=0; i<arr.length; i++ )
            {
                // A null element throws inside writeBlock; the catch below reports it and returns
                // false.
                rc = arr[i].writeBlock( pibFile );
                if( !rc )
                    return(false);
            }
            return( true );
        }
        catch( Exception e )
        {
            InstallFile_file.showError("TargetDirectory",
                                      "writeArray exception",
                                      e);
            return( false );
        }
    }

    public static TargetDirectory[] readArray(DataInputStream in)
    {
        try
        {
            int arrSize = Xdr.readInt(in);
            TargetDirectory[] arr = new TargetDirectory[arrSize];
            for (int i=0; i<arrSize; i++)
            {
                arr[i] = new TargetDirectory();
                // readBlock(DataInputStream) already reports its own error before returning false,
                // so a failed element is reported twice (once with the cause, once as "readBlock
                // Error"), and the whole array is discarded as null.
                boolean rc = arr[i].readBlock(in);
                if (!rc)
                {
                    InstallFile_file.showError("TargetDirectory",
                                              "readBlock Error",
                                              null);
                    return null;
                }
            }
            return arr;
        }
        catch (Exception e)
        {
            InstallFile_file.showError("TargetDirectory",
                                      "readArray exception",
                                      e);
            return null;
        }
    }

    /**
     * Mirrors the PibFile writeArray: a null array becomes a count of 0, and writing stops at the
     * first element whose writeBlock returns false.
     */
    public static boolean writeArray(DataOutputStream s,
                                     TargetDirectory[] arr)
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
            for (int i=0; i<arr.length; i++)
            {
                rc = arr[i].writeBlock(s);
                if (!rc)
                    return false;
            }
            return true;
        }
        catch (Exception e)
        {
            InstallFile_file.showError("TargetDirectory",
                                      "writeArray exception",
                                      e);
            return false;
        }
    }

    /* Field Update/Restore Methods */
    public  void storeState(Hashtable state)
    {
        // Keys are the field names, and the five flags are boxed as Boolean because Hashtable
        // holds only objects. Hashtable rejects null values, so every string field must be
        // non-null when this is called.
        state.put("name", name);
        state.put("exists", new Boolean(exists));
        state.put("create", new Boolean(create));
        state.put("readAccess", new Boolean(readAccess));
        state.put("writeAccess", new Boolean(writeAccess));
        state.put("directoriesOnly", new Boolean(directoriesOnly));
        state.put("defaultPath", defaultPath);
        state.put("verifyFiles", verifyFiles);
        state.put("titleText", titleText);
        state.put("messageText", messageText);
    }

    /**
     * Each key is read back only if present, so a missing key leaves that field unchanged. Values
     * go through the setters, and a value of the wrong type for its key fails the cast with
     * ClassCastException.
     */
    public  void restoreState(Hashtable state)
    {
        Object obj = null;
        obj = state.get("name");
        if (obj != null)
            setName((String)obj);
        obj = state.get("exists");
        if (obj != null)
            setExists(((Boolean)obj).booleanValue());
        obj = state.get("create");
        if (obj != null)
            setCreate(((Boolean)obj).booleanValue());
        obj = state.get("readAccess");
        if (obj != null)
            setReadAccess(((Boolean)obj).booleanValue());
        obj = state.get("writeAccess");
        if (obj != null)
            setWriteAccess(((Boolean)obj).booleanValue());
        obj = state.get("directoriesOnly");
        if (obj != null)
            setDirectoriesOnly(((Boolean)obj).booleanValue());
        obj = state.get("defaultPath");
        if (obj != null)
            setDefaultPath((String)obj);
        obj = state.get("verifyFiles");
        if (obj != null)
            setVerifyFiles((String)obj);
        obj = state.get("titleText");
        if (obj != null)
            setTitleText((String)obj);
        obj = state.get("messageText");
        if (obj != null)
            setMessageText((String)obj);
    }
}
