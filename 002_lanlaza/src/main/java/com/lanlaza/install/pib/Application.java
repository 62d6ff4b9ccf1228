/*
 * Holds one application's installer settings as a single block of a PibFile: fourteen strings, a
 * flag, an int, five nested FileDescription records and three arrays of child records. writeBlock
 * stores them either field by field or, when compression is asked for, as one byte array built by
 * writeBlockToByteArray, compressed with Xdr and prefixed by its length. readBlock reverses this.
 * It picks the field layout from the stored version 0 to 5, and for a compressed block it expands
 * the bytes and reads them through the DataInputStream overload. isEqual, compare and dumpBlock
 * walk the same fields in the same order. storeState and restoreState copy them into and out of a
 * Hashtable for Swing undo support.
 */
package com.lanlaza.install.pib;

import com.lanlaza.xdr.PibBlock;
import com.lanlaza.xdr.PibFile;
import com.lanlaza.xdr.Xdr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

/**
 * Implements PibBlock for reading and writing, and StateEditable so an undo edit can snapshot and
 * restore every field. The fields are public and also have accessors, so callers may bypass the
 * setters.
 */
public class Application implements PibBlock, StateEditable
{

  /**
   * These defaults are what a new object holds, and they survive any read of an older version that
   * does not carry the field. For example, reading version 0 leaves preInstallClassName,
   * locationFile, useFeatureSet, appJavaVersion, the two install-class FileDescriptions,
   * targetDirectories and bundledVMs exactly as they were before the call.
   */
  public String  name = "My Application";
  /**
   * Written with 120 as the limit argument of Xdr.writeString, while name and image use 240. Those
   * limits must stay the same in writeBlock and writeBlockToByteArray.
   */
  public String  updateServer = "update-server.example";
  public String  version = "0.0.0";
  /**
   * The string fields start as empty strings rather than null. isEqual and compare call equals on
   * this object's copy without a null check, so a null stored here through a setter or
   * restoreState makes those methods throw NullPointerException.
   */
  public String  image = "";
  public String  bgWinSize = "";
  public String  bgWinText = "";
  public String  bgWinTextFont = "";
  public String  bgWinTextColor = "";
  public String  bgWinColor = "";
  public String  bgWinGraphic = "";
  public String  bgWinTexture = "";
  public String  preInstallClassName = "";
  public String  postInstallClassName = "";
  public String  locationFile = "";
  /**
   * Present in the stream only from version 2 onward. Older versions keep whatever value the
   * object already had.
   */
  public boolean useFeatureSet = false;
  /**
   * Only versions 4 and 5 read this int from the stream, so objects read from older versions keep
   * 160.
   */
  public int     appJavaVersion = 160;
  /**
   * Each FileDescription starts as a real object because writeBlock, isEqual, compare and
   * dumpBlock call methods on it without checking for null. Reading any version replaces
   * imageFile, bgWinGraphicFile and bgWinTextureFile with freshly read objects.
   */
  public FileDescription  imageFile = new FileDescription();
  public FileDescription  bgWinGraphicFile = new FileDescription();
  public FileDescription  bgWinTextureFile = new FileDescription();
  public FileDescription  preInstallClassFile = new FileDescription();
  public FileDescription  postInstallClassFile = new FileDescription();
  /**
   * The arrays start empty, not null. dumpBlock and storeState read their length with no null
   * check, while isEqual and compare do accept null arrays.
   */
  public FeatureDefinition[]  features = new FeatureDefinition[0];
  public TargetDirectory[]  targetDirectories = new TargetDirectory[0];
  public BundledJavaVM[]  bundledVMs = new BundledJavaVM[0];

  /**
   * Reads the block at once, with the same blockparm layout as readBlock: index 1 above zero marks
   * a compressed block, and index 2 is the version. The boolean result is discarded. A
   * compressed-path failure leaves defaults or partly read values in place. An uncompressed
   * failure escapes the constructor as an IllegalArgumentException.
   */
  public Application( PibFile pibFile, int[] blockparm)
  {
    super();
    readBlock(pibFile, blockparm);
  }

  /**
   * Leaves every field at its declared default, ready to be filled through setters or
   * restoreState.
   */
  public Application()
  {
    super();
  }

  /**
   * Returns the same block name that writeBlock passes to openblock and that readBlock and
   * showError use in their messages.
   */
  public String getBlockType()
  {
    return "Application";
  }
  /**
   * Reports the version seen by the last readBlock call, or -1 if the object was never read. It is
   * not the version that writeBlock produces, which is fixed at BLOCKVER.
   */
  public int getReadVersion()
  {
    return _READVERSION_;
  }

  /**
   * Each setter stores the given reference as is, with no null check or copy. Passing null to a
   * string or FileDescription setter breaks isEqual, compare and writeBlock later.
   */
  public void setName( String val_)                                        { this.name = val_; }
  public void setUpdateServer( String val_)                                { this.updateServer = val_; }
  public void setVersion( String val_)                                     { this.version = val_; }
  public void setImage( String val_)                                       { this.image = val_; }
  public void setBgWinSize( String val_)                                   { this.bgWinSize = val_; }
  public void setBgWinText( String val_)                                   { this.bgWinText = val_; }
  public void setBgWinTextFont( String val_)                               { this.bgWinTextFont = val_; }
  public void setBgWinTextColor( String val_)                              { this.bgWinTextColor = val_; }
  public void setBgWinColor( String val_)                                  { this.bgWinColor = val_; }
  public void setBgWinGraphic( String val_)                                { this.bgWinGraphic = val_; }
  public void setBgWinTexture( String val_)                                { this.bgWinTexture = val_; }
  public void setPreInstallClassName( String val_)                         { this.preInstallClassName = val_; }
  public void setPostInstallClassName( String val_)                        { this.postInstallClassName = val_; }
  public void setLocationFile( String val_)                                { this.locationFile = val_; }
  public void setUseFeatureSet( boolean val_)                              { this.useFeatureSet = val_; }
  public void setAppJavaVersion( int val_)                                 { this.appJavaVersion = val_; }
  public void setImageFile( FileDescription val_)                          { this.imageFile = val_; }
  public void setBgWinGraphicFile( FileDescription val_)                   { this.bgWinGraphicFile = val_; }
  public void setBgWinTextureFile( FileDescription val_)                   { this.bgWinTextureFile = val_; }
  public void setPreInstallClassFile( FileDescription val_)                { this.preInstallClassFile = val_; }
  public void setPostInstallClassFile( FileDescription val_)               { this.postInstallClassFile = val_; }
  /**
   * Replaces the whole array reference, so later changes to the caller's array show up in this
   * object.
   */
  public void setFeatures( FeatureDefinition[] val_)                       { this.features = val_; }
  /**
   * Replaces one element only inside the current length and never grows the array. For a
   * two-element array, i = 2 or i = -1 throws ArrayIndexOutOfBoundsException. restoreState resizes
   * the array first so its indexed calls stay in range.
   */
  public void setFeatures( int i, FeatureDefinition val_ )
    throws ArrayIndexOutOfBoundsException
  {
    if( i >= 0 && i < this.features.length ) this.features[ i ] = val_;
    else                                     throw new ArrayIndexOutOfBoundsException();
  }
  /**
   * Stores the caller's array reference directly, the same as setFeatures with an array argument.
   */
  public void setTargetDirectories( TargetDirectory[] val_)                { this.targetDirectories = val_; }
  /**
   * Uses the same bounds rule as setFeatures(int, ...): the index must satisfy 0 <= i <
   * targetDirectories.length, or ArrayIndexOutOfBoundsException is thrown.
   */
  public void setTargetDirectories( int i, TargetDirectory val_ )
    throws ArrayIndexOutOfBoundsException
  {
    if( i >= 0 && i < this.targetDirectories.length ) this.targetDirectories[ i ] = val_;
    else                                              throw new ArrayIndexOutOfBoundsException();
  }
  /**
   * Stores the caller's array reference directly, with no copy.
   */
  public void setBundledVMs( BundledJavaVM[] val_)                         { this.bundledVMs = val_; }
  /**
   * Uses the same bounds rule as the other indexed setters: only existing slots can be replaced.
   */
  public void setBundledVMs( int i, BundledJavaVM val_ )
    throws ArrayIndexOutOfBoundsException
  {
    if( i >= 0 && i < this.bundledVMs.length ) this.bundledVMs[ i ] = val_;
    else                                       throw new ArrayIndexOutOfBoundsException();
  }

  /**
   * The getters hand out the live references. Changing a returned array or FileDescription changes
   * this object without going through a setter.
   */
  public String                   getName()               { return this.name; }
  public String                   getUpdateServer()       { return this.updateServer; }
  public String                   getVersion()            { return this.version; }
  public String                   getImage()              { return this.image; }
  public String                   getBgWinSize()          { return this.bgWinSize; }
  public String                   getBgWinText()          { return this.bgWinText; }
  public String                   getBgWinTextFont()      { return this.bgWinTextFont; }
  public String                   getBgWinTextColor()     { return this.bgWinTextColor; }
  public String                   getBgWinColor()         { return this.bgWinColor; }
  public String                   getBgWinGraphic()       { return this.bgWinGraphic; }
  public String                   getBgWinTexture()       { return this.bgWinTexture; }
  public String                   getPreInstallClassName()    { return this.preInstallClassName; }
  public String                   getPostInstallClassName()   { return this.postInstallClassName; }
  public String                   getLocationFile()       { return this.locationFile; }
  public boolean                  getUseFeatureSet()      { return this.useFeatureSet; }
  public int                      getAppJavaVersion()     { return this.appJavaVersion; }
  public FileDescription          getImageFile()          { return this.imageFile; }
  public FileDescription          getBgWinGraphicFile()   { return this.bgWinGraphicFile; }
  public FileDescription          getBgWinTextureFile()   { return this.bgWinTextureFile; }
  public FileDescription          getPreInstallClassFile()   { return this.preInstallClassFile; }
  public FileDescription          getPostInstallClassFile()  { return this.postInstallClassFile; }
  public FeatureDefinition[]      getFeatures()           { return this.features; }
  /**
   * Checks both ends of the range and throws ArrayIndexOutOfBoundsException itself. A negative or
   * too-large index therefore fails the same way as plain array access would, without a value
   * being read.
   */
  public FeatureDefinition        getFeatures( int i )
    throws ArrayIndexOutOfBoundsException
  {
    if( i >= 0 && i < this.features.length ) return this.features[ i ];
    else throw new ArrayIndexOutOfBoundsException();
  }
  public TargetDirectory[]        getTargetDirectories()  { return this.targetDirectories; }
  /**
   * Applies the same explicit bounds check as getFeatures(int) to the targetDirectories array.
   */
  public TargetDirectory          getTargetDirectories( int i )
    throws ArrayIndexOutOfBoundsException
  {
    if( i >= 0 && i < this.targetDirectories.length ) return this.targetDirectories[ i ];
    else throw new ArrayIndexOutOfBoundsException();
  }
  public BundledJavaVM[]          getBundledVMs()         { return this.bundledVMs; }
  /**
   * Applies the same explicit bounds check as getFeatures(int) to the bundledVMs array.
   */
  public BundledJavaVM            getBundledVMs( int i )
    throws ArrayIndexOutOfBoundsException
  {
    if( i >= 0 && i < this.bundledVMs.length ) return this.bundledVMs[ i ];
    else throw new ArrayIndexOutOfBoundsException();
  }

  /**
   * This block reports no primary key: hasPK is false and getPK gives -1.
   */
  public boolean                  hasPK()   { return false; }
  public int                      getPK()   { return -1; }

  /**
   * No foreign-key names are declared, so getFkNames returns null and getFK returns 0 for any
   * index.
   */
  private static final String[]     fkNames = null;
  public  String[]                  getFkNames()  { return fkNames; }
  public  int                       getFK(int i)  { return 0; }

  /**
   * No child foreign keys are declared, so getChildFKs returns null. Callers have to handle a null
   * result rather than an empty array.
   */
  private static final String[]     childFKs = null;
  public  String[]                  getChildFKs() { return childFKs; }

  /**
   * Compares every field in declaration order and returns false at the first difference. Strings
   * use equals, so this object's strings must be non-null, although the other object's may be
   * null. Each nested FileDescription decides equality through its own isEqual. For each array,
   * two nulls count as equal and one null counts as different. Otherwise the lengths must match
   * and each pair of elements must pass isEqual. An empty array and a null array are therefore not
   * equal.
   */
  public boolean isEqual(Application compBlock_)
  {
    if (!name.equals(compBlock_.name)) return false;
    if (!updateServer.equals(compBlock_.updateServer)) return false;
    if (!version.equals(compBlock_.version)) return false;
    if (!image.equals(compBlock_.image)) return false;
    if (!bgWinSize.equals(compBlock_.bgWinSize)) return false;
    if (!bgWinText.equals(compBlock_.bgWinText)) return false;
    if (!bgWinTextFont.equals(compBlock_.bgWinTextFont)) return false;
    if (!bgWinTextColor.equals(compBlock_.bgWinTextColor)) return false;
    if (!bgWinColor.equals(compBlock_.bgWinColor)) return false;
    if (!bgWinGraphic.equals(compBlock_.bgWinGraphic)) return false;
    if (!bgWinTexture.equals(compBlock_.bgWinTexture)) return false;
    if (!preInstallClassName.equals(compBlock_.preInstallClassName)) return false;
    if (!postInstallClassName.equals(compBlock_.postInstallClassName)) return false;
    if (!locationFile.equals(compBlock_.locationFile)) return false;
    if (useFeatureSet != compBlock_.useFeatureSet) return false;
    if (appJavaVersion != compBlock_.appJavaVersion) return false;
    if (!imageFile.isEqual(compBlock_.imageFile)) return false;
    if (!bgWinGraphicFile.isEqual(compBlock_.bgWinGraphicFile)) return false;
    if (!bgWinTextureFile.isEqual(compBlock_.bgWinTextureFile)) return false;
    if (!preInstallClassFile.isEqual(compBlock_.preInstallClassFile)) return false;
    if (!postInstallClassFile.isEqual(compBlock_.postInstallClassFile)) return false;
    // These two checks reject the case where exactly one side is null. The block below runs only
    // when both arrays exist.
    if (features == null && compBlock_.features != null)  return false;
    if (features != null && compBlock_.features == null)  return false;
    if (features != null && compBlock_.features != null)
    {
      if (features.length != compBlock_.features.length) return false;
      for(int i=0; i<features.length; i++)
      {
        // Elements on this side must be non-null because isEqual is called on them. A null element
        // on the other side is handed to the element's own isEqual.
        if (!features[i].isEqual(compBlock_.features[i])) return false;
      }
    }
    if (targetDirectories == null && compBlock_.targetDirectories != null)  return false;
    if (targetDirectories != null && compBlock_.targetDirectories == null)  return false;
    if (targetDirectories != null && compBlock_.targetDirectories != null)
    {
      if (targetDirectories.length != compBlock_.targetDirectories.length) return false;
      for(int i=0; i<targetDirectories.length; i++)
      {
        if (!targetDirectories[i].isEqual(compBlock_.targetDirectories[i])) return false;
      }
    }
    if (bundledVMs == null && compBlock_.bundledVMs != null)  return false;
    if (bundledVMs != null && compBlock_.bundledVMs == null)  return false;
    if (bundledVMs != null && compBlock_.bundledVMs != null)
    {
      if (bundledVMs.length != compBlock_.bundledVMs.length) return false;
      for(int i=0; i<bundledVMs.length; i++)
      {
        if (!bundledVMs[i].isEqual(compBlock_.bundledVMs[i])) return false;
      }
    }
    return true;
  }

  /**
   * Unlike isEqual, this method never stops early. It prints a header, then for each differing
   * scalar a "Differs" line, a line with "<" and this object's value, and a line with ">" and the
   * other object's value. For example, name "A" against "B" prints "  name Differs:", "   <A", "
   * >B". Fields that match print nothing. Nested records and array elements print through their
   * own compare methods.
   */
  public void compare(PrintWriter pw, Application compBlock_)
  {
    pw.println("Comparing block type: Application");
    if (!name.equals(compBlock_.name))
    {
      pw.println("  name Differs:");
      pw.println("   <" + name);
      pw.println("   >" + compBlock_.name);
    }
    if (!updateServer.equals(compBlock_.updateServer))
    {
      pw.println("  updateServer Differs:");
      pw.println("   <" + updateServer);
      pw.println("   >" + compBlock_.updateServer);
    }
    if (!version.equals(compBlock_.version))
    {
      pw.println("  version Differs:");
      pw.println("   <" + version);
      pw.println("   >" + compBlock_.version);
    }
    if (!image.equals(compBlock_.image))
    {
      pw.println("  image Differs:");
      pw.println("   <" + image);
      pw.println("   >" + compBlock_.image);
    }
    if (!bgWinSize.equals(compBlock_.bgWinSize))
    {
      pw.println("  bgWinSize Differs:");
      pw.println("   <" + bgWinSize);
      pw.println("   >" + compBlock_.bgWinSize);
    }
    if (!bgWinText.equals(compBlock_.bgWinText))
    {
      pw.println("  bgWinText Differs:");
      pw.println("   <" + bgWinText);
      pw.println("   >" + compBlock_.bgWinText);
    }
    if (!bgWinTextFont.equals(compBlock_.bgWinTextFont))
    {
      pw.println("  bgWinTextFont Differs:");
      pw.println("   <" + bgWinTextFont);
      pw.println("   >" + compBlock_.bgWinTextFont);
    }
    if (!bgWinTextColor.equals(compBlock_.bgWinTextColor))
    {
      pw.println("  bgWinTextColor Differs:");
      pw.println("   <" + bgWinTextColor);
      pw.println("   >" + compBlock_.bgWinTextColor);
    }
    if (!bgWinColor.equals(compBlock_.bgWinColor))
    {
      pw.println("  bgWinColor Differs:");
      pw.println("   <" + bgWinColor);
      pw.println("   >" + compBlock_.bgWinColor);
    }
    if (!bgWinGraphic.equals(compBlock_.bgWinGraphic))
    {
      pw.println("  bgWinGraphic Differs:");
      pw.println("   <" + bgWinGraphic);
      pw.println("   >" + compBlock_.bgWinGraphic);
    }
    if (!bgWinTexture.equals(compBlock_.bgWinTexture))
    {
      pw.println("  bgWinTexture Differs:");
      pw.println("   <" + bgWinTexture);
      pw.println("   >" + compBlock_.bgWinTexture);
    }
    if (!preInstallClassName.equals(compBlock_.preInstallClassName))
    {
      pw.println("  preInstallClassName Differs:");
      pw.println("   <" + preInstallClassName);
      pw.println("   >" + compBlock_.preInstallClassName);
    }
    if (!postInstallClassName.equals(compBlock_.postInstallClassName))
    {
      pw.println("  postInstallClassName Differs:");
      pw.println("   <" + postInstallClassName);
      pw.println("   >" + compBlock_.postInstallClassName);
    }
    if (!locationFile.equals(compBlock_.locationFile))
    {
      pw.println("  locationFile Differs:");
      pw.println("   <" + locationFile);
      pw.println("   >" + compBlock_.locationFile);
    }
    if (useFeatureSet != compBlock_.useFeatureSet)
    {
      pw.println("  useFeatureSet Differs:");
      pw.println("   <" + useFeatureSet);
      pw.println("   >" + compBlock_.useFeatureSet);
    }
    if (appJavaVersion != compBlock_.appJavaVersion)
    {
      pw.println("  appJavaVersion Differs:");
      pw.println("   <" + appJavaVersion);
      pw.println("   >" + compBlock_.appJavaVersion);
    }
    // The FileDescription comparisons are called unconditionally, so whatever they print follows
    // the scalar lines, in this fixed order.
    imageFile.compare(pw, compBlock_.imageFile);
    bgWinGraphicFile.compare(pw, compBlock_.bgWinGraphicFile);
    bgWinTextureFile.compare(pw, compBlock_.bgWinTextureFile);
    preInstallClassFile.compare(pw, compBlock_.preInstallClassFile);
    postInstallClassFile.compare(pw, compBlock_.postInstallClassFile);
    // When exactly one side is null, both references are printed. The non-null side appears
    // through the array's default toString, not its contents, and the other side as "null".
    if (features == null && compBlock_.features != null)
    {
      pw.println("  features Differs:");
      pw.println("   <" + features);
      pw.println("   >" + compBlock_.features);
    }
    else if (features != null && compBlock_.features == null)
    {
      pw.println("  features Differs:");
      pw.println("   <" + features);
      pw.println("   >" + compBlock_.features);
    }
    else if (features != null && compBlock_.features != null)
    {
      // A length difference prints only the two lengths, such as "features Length mismatch:3 !=
      // 2", and no element is compared. Pairwise comparison runs only when the lengths match.
      if (features.length != compBlock_.features.length)
      {
        pw.println("  features Length mismatch:" +features.length+ " != " +compBlock_.features.length);
      }
      else
      {
        for(int i=0; i<features.length; i++)
        {
          features[i].compare(pw, compBlock_.features[i]);
        }
      }
    }
    // Handles targetDirectories with the same three cases as features: one side null, different
    // lengths, or an element-by-element compare.
    if (targetDirectories == null && compBlock_.targetDirectories != null)
    {
      pw.println("  targetDirectories Differs:");
      pw.println("   <" + targetDirectories);
      pw.println("   >" + compBlock_.targetDirectories);
    }
    else if (targetDirectories != null && compBlock_.targetDirectories == null)
    {
      pw.println("  targetDirectories Differs:");
      pw.println("   <" + targetDirectories);
      pw.println("   >" + compBlock_.targetDirectories);
    }
    else if (targetDirectories != null && compBlock_.targetDirectories != null)
    {
      if (targetDirectories.length != compBlock_.targetDirectories.length)
      {
        pw.println("  targetDirectories Length mismatch:" +targetDirectories.length+ " != " +compBlock_.targetDirectories.length);
      }
      else
      {
        for(int i=0; i<targetDirectories.length; i++)
        {
          targetDirectories[i].compare(pw, compBlock_.targetDirectories[i]);
        }
      }
    }
    // Handles bundledVMs with the same three cases. This is the last field compared, matching its
    // place in the serialized layout.
    if (bundledVMs == null && compBlock_.bundledVMs != null)
    {
      pw.println("  bundledVMs Differs:");
      pw.println("   <" + bundledVMs);
      pw.println("   >" + compBlock_.bundledVMs);
    }
    else if (bundledVMs != null && compBlock_.bundledVMs == null)
    {
      pw.println("  bundledVMs Differs:");
      pw.println("   <" + bundledVMs);
      pw.println("   >" + compBlock_.bundledVMs);
    }
    else if (bundledVMs != null && compBlock_.bundledVMs != null)
    {
      if (bundledVMs.length != compBlock_.bundledVMs.length)
      {
        pw.println("  bundledVMs Length mismatch:" +bundledVMs.length+ " != " +compBlock_.bundledVMs.length);
      }
      else
      {
        for(int i=0; i<bundledVMs.length; i++)
        {
          bundledVMs[i].compare(pw, compBlock_.bundledVMs[i]);
        }
      }
    }
  }

  /**
   * Both paths open a block named "Application" with version 5, the same value as BLOCKVER. The
   * compressed path serializes all fields to memory, compresses them, and writes an int length
   * followed by the compressed bytes. It then closes the block with the uncompressed size. The
   * plain path writes the fields straight to the file. Either way the result is true only if every
   * step, including closeblock, succeeded.
   */
  public boolean writeBlock(PibFile pibFile, boolean compress)
  {
    boolean rc;
    if (compress)
    {
      rc = pibFile.openblock("Application",5);
      if (rc)
      {
        int sz = 0;
        try
        {
          byte[] rawArray = this.writeBlockToByteArray();
          // A null array means one of the field writes in writeBlockToByteArray returned false.
          // The method returns false here without reaching closeblock.
          if (rawArray == null)
          {
            return false;
          }
          // sz keeps the uncompressed length so it can be passed to closeblock after the
          // compressed bytes are written.
          sz = rawArray.length;
          byte[] cmpArray = Xdr.compress(rawArray);
          // This length prefix is what the compressed branch of readBlock reads with readInt
          // before collecting exactly that many bytes.
          pibFile.getFile().writeInt(cmpArray.length);
          pibFile.getFile().write(cmpArray);
        }
        catch(Exception e)
        {
          // Any exception from serializing, compressing or writing ends the method with false
          // before closeblock is called.
          return false;
        }
        rc = pibFile.closeblock(sz);
      }
    }
    else
    {
      // Each step runs only if the previous one returned true, so the first failure stops all
      // later writes and skips closeblock. The field order here must match the version 5 case of
      // both readBlock methods: fourteen strings, the flag, the int, five FileDescriptions, then
      // the three arrays.
      rc =  (pibFile.openblock("Application",5)
        && Xdr.writeString(pibFile.getFile(), this.name, 240)
        && Xdr.writeString(pibFile.getFile(), this.updateServer, 120)
        && Xdr.writeString(pibFile.getFile(), this.version, 120)
        && Xdr.writeString(pibFile.getFile(), this.image, 240)
        && Xdr.writeString(pibFile.getFile(), this.bgWinSize, 120)
        && Xdr.writeString(pibFile.getFile(), this.bgWinText, 1024)
        && Xdr.writeString(pibFile.getFile(), this.bgWinTextFont, 240)
        && Xdr.writeString(pibFile.getFile(), this.bgWinTextColor, 120)
        && Xdr.writeString(pibFile.getFile(), this.bgWinColor, 120)
        && Xdr.writeString(pibFile.getFile(), this.bgWinGraphic, 240)
        && Xdr.writeString(pibFile.getFile(), this.bgWinTexture, 240)
        && Xdr.writeString(pibFile.getFile(), this.preInstallClassName, 1024)
        && Xdr.writeString(pibFile.getFile(), this.postInstallClassName, 1024)
        && Xdr.writeString(pibFile.getFile(), this.locationFile, 1024)
        && Xdr.writeBool(pibFile.getFile(), this.useFeatureSet)
        && Xdr.writeInt(pibFile.getFile(), this.appJavaVersion)
        && this.imageFile.writeBlock( pibFile )
        && this.bgWinGraphicFile.writeBlock( pibFile )
        && this.bgWinTextureFile.writeBlock( pibFile )
        && this.preInstallClassFile.writeBlock( pibFile )
        && this.postInstallClassFile.writeBlock( pibFile )
        && FeatureDefinition.writeArray( pibFile, this.features )
        && TargetDirectory.writeArray( pibFile, this.targetDirectories )
        && BundledJavaVM.writeArray( pibFile, this.bundledVMs )
        && pibFile.closeblock() );
    }
    return rc;
  }

  /**
   * Serializes the same fields, in the same order and with the same limits, as the plain path of
   * writeBlock. It writes into a memory buffer and has no openblock or closeblock calls. The
   * resulting bytes are the payload that writeBlock compresses and that readBlock(DataInputStream,
   * int) reads after expansion.
   */
  public byte[] writeBlockToByteArray()
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream s = new DataOutputStream(baos);
    boolean rc = (  Xdr.writeString(s, this.name, 240)
        && Xdr.writeString(s, this.updateServer, 120)
        && Xdr.writeString(s, this.version, 120)
        && Xdr.writeString(s, this.image, 240)
        && Xdr.writeString(s, this.bgWinSize, 120)
        && Xdr.writeString(s, this.bgWinText, 1024)
        && Xdr.writeString(s, this.bgWinTextFont, 240)
        && Xdr.writeString(s, this.bgWinTextColor, 120)
        && Xdr.writeString(s, this.bgWinColor, 120)
        && Xdr.writeString(s, this.bgWinGraphic, 240)
        && Xdr.writeString(s, this.bgWinTexture, 240)
        && Xdr.writeString(s, this.preInstallClassName, 1024)
        && Xdr.writeString(s, this.postInstallClassName, 1024)
        && Xdr.writeString(s, this.locationFile, 1024)
        && Xdr.writeBool(s, this.useFeatureSet)
        && Xdr.writeInt(s, this.appJavaVersion)
        && this.imageFile.writeBlock( s )
        && this.bgWinGraphicFile.writeBlock( s )
        && this.bgWinTextureFile.writeBlock( s )
        && this.preInstallClassFile.writeBlock( s )
        && this.postInstallClassFile.writeBlock( s )
        && FeatureDefinition.writeArray( s, this.features )
        && TargetDirectory.writeArray( s, this.targetDirectories )
        && BundledJavaVM.writeArray( s, this.bundledVMs ) );
        // When any field write fails, the method returns null instead of a partial buffer.
        // writeBlock treats null as failure.
        if (rc)
        {
          try
          {
            return baos.toByteArray();
          }
          catch (Exception e)
          {
            return null;
          }
        }
        return null;
  }

  /**
   * The one-argument form always writes an uncompressed block.
   */
  public boolean writeBlock(PibFile pibFile)
  {
    return writeBlock(pibFile, false);
  }

  /**
   * This must stay equal to the version literal passed to openblock in writeBlock and to the
   * highest case handled by both readBlock methods. A new layout needs all three changed together.
   */
  public static final int BLOCKVER = 5;
  /**
   * Stays -1 until a readBlock call records the version it was asked to read. getReadVersion
   * reports this value.
   */
  private int _READVERSION_ = -1;
  /**
   * blockparm[1] above zero selects the compressed path, where the data is collected, expanded and
   * handed to the stream overload with version blockparm[2]. Any error on that path is reported
   * through InstallFile_file.showError and gives false. On the plain path, blockparm[2] picks one
   * of six field layouts read directly from the file. Errors there escape as
   * IllegalArgumentException instead of returning false.
   */
  public boolean readBlock( PibFile pibFile, int[] blockparm )
  {
    // A compressed block is expanded and then read from memory
    if (blockparm[1] > 0)
    {
      try
      {
        // The int length prefix written by the compressed branch of writeBlock. A negative value
        // is rejected before any buffer is sized from it.
        int len = pibFile.getFile().readInt();
        if (len < 0)
        {
          throw new IOException("Invalid compressed block length: " + len);
        }
        ByteArrayOutputStream cmpData = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int remaining = len;
        // read may return fewer bytes than asked for, so the loop repeats until len bytes have
        // been collected, taking at most 8192 per call. For len 20000 with full reads, it takes
        // 8192, 8192, then 3616. A result of -1 means the file ended early and raises
        // EOFException.
        while (remaining > 0)
        {
          int n = pibFile.getFile().read(chunk, 0, Math.min(chunk.length, remaining));
          if (n < 0)
          {
            throw new EOFException("Unexpected end of file in compressed block");
          }
          cmpData.write(chunk, 0, n);
          remaining -= n;
        }
        byte[] arr = cmpData.toByteArray();
        // blockparm[1] is passed to Xdr.expand together with the compressed bytes. The expanded
        // bytes are then read from memory using the version in blockparm[2].
        byte[] rawData = Xdr.expand(arr, blockparm[1]);
        ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
        DataInputStream s = new DataInputStream(bais);
        // The stream overload catches every exception itself and reports it, so a parse failure
        // comes back here as false, not as an exception.
        return readBlock(s, blockparm[2]);
      }
      catch (Exception ioe)
      {
        // Covers failures in reading the length, collecting the bytes and expanding them. These
        // are reported once and turned into false.
        InstallFile_file.showError("Application", "readBlock Error: ", ioe);
        return false;
      }
    }

    // The version is stored before the switch so the error messages and getReadVersion reflect the
    // layout that was attempted, even when reading fails.
    this._READVERSION_ = blockparm[2];
    switch (this._READVERSION_)
    {

      // Version 0 layout: eleven strings, three FileDescriptions read straight from the file, then
      // the features array. Fields absent from this layout keep their previous values.
      case 0:
        try
        {
          this.name = Xdr.readString(pibFile.getFile());
          this.updateServer = Xdr.readString(pibFile.getFile());
          this.version = Xdr.readString(pibFile.getFile());
          this.image = Xdr.readString(pibFile.getFile());
          this.bgWinSize = Xdr.readString(pibFile.getFile());
          this.bgWinText = Xdr.readString(pibFile.getFile());
          this.bgWinTextFont = Xdr.readString(pibFile.getFile());
          this.bgWinTextColor = Xdr.readString(pibFile.getFile());
          this.bgWinColor = Xdr.readString(pibFile.getFile());
          this.bgWinGraphic = Xdr.readString(pibFile.getFile());
          this.bgWinTexture = Xdr.readString(pibFile.getFile());
          this.imageFile = new FileDescription( pibFile );
          this.bgWinGraphicFile = new FileDescription( pibFile );
          this.bgWinTextureFile = new FileDescription( pibFile );
          this.features = FeatureDefinition.readArray( pibFile );
          // break leaves the switch for the final return true. The catches below rethrow an
          // IllegalArgumentException unchanged, so a message from a nested reader is not wrapped
          // twice. Any other exception is wrapped with the version number.
          break;
        }
        catch (IllegalArgumentException e)
        {
          throw e;
        }
        catch (Exception e)
        {
          throw new IllegalArgumentException("Error reading block: Application (Ver. "+this._READVERSION_+") "+ e.getMessage() );
        }

      // Version 1 is version 0 plus targetDirectories, read after features.
      case 1:
        try
        {
          this.name = Xdr.readString(pibFile.getFile());
          this.updateServer = Xdr.readString(pibFile.getFile());
          this.version = Xdr.readString(pibFile.getFile());
          this.image = Xdr.readString(pibFile.getFile());
          this.bgWinSize = Xdr.readString(pibFile.getFile());
          this.bgWinText = Xdr.readString(pibFile.getFile());
          this.bgWinTextFont = Xdr.readString(pibFile.getFile());
          this.bgWinTextColor = Xdr.readString(pibFile.getFile());
          this.bgWinColor = Xdr.readString(pibFile.getFile());
          this.bgWinGraphic = Xdr.readString(pibFile.getFile());
          this.bgWinTexture = Xdr.readString(pibFile.getFile());
          this.imageFile = new FileDescription( pibFile );
          this.bgWinGraphicFile = new FileDescription( pibFile );
          this.bgWinTextureFile = new FileDescription( pibFile );
          this.features = FeatureDefinition.readArray( pibFile );
          this.targetDirectories = TargetDirectory.readArray( pibFile );
          break;
        }
        catch (IllegalArgumentException e)
        {
          throw e;
        }
        catch (Exception e)
        {
          throw new IllegalArgumentException("Error reading block: Application (Ver. "+this._READVERSION_+") "+ e.getMessage() );
        }

      // Version 2 inserts preInstallClassName, postInstallClassName and useFeatureSet after the
      // eleven original strings. It also reads preInstallClassFile and postInstallClassFile after
      // the three original FileDescriptions.
      case 2:
        try
        {
          this.name = Xdr.readString(pibFile.getFile());
          this.updateServer = Xdr.readString(pibFile.getFile());
          this.version = Xdr.readString(pibFile.getFile());
          this.image = Xdr.readString(pibFile.getFile());
          this.bgWinSize = Xdr.readString(pibFile.getFile());
          this.bgWinText = Xdr.readString(pibFile.getFile());
          this.bgWinTextFont = Xdr.readString(pibFile.getFile());
          this.bgWinTextColor = Xdr.readString(pibFile.getFile());
          this.bgWinColor = Xdr.readString(pibFile.getFile());
          this.bgWinGraphic = Xdr.readString(pibFile.getFile());
          this.bgWinTexture = Xdr.readString(pibFile.getFile());
          this.preInstallClassName = Xdr.readString(pibFile.getFile());
          this.postInstallClassName = Xdr.readString(pibFile.getFile());
          this.useFeatureSet = Xdr.readBool(pibFile.getFile());
          this.imageFile = new FileDescription( pibFile );
          this.bgWinGraphicFile = new FileDescription( pibFile );
          this.bgWinTextureFile = new FileDescription( pibFile );
          this.preInstallClassFile = new FileDescription( pibFile );
          this.postInstallClassFile = new FileDescription( pibFile );
          this.features = FeatureDefinition.readArray( pibFile );
          this.targetDirectories = TargetDirectory.readArray( pibFile );
          break;
        }
        catch (IllegalArgumentException e)
        {
          throw e;
        }
        catch (Exception e)
        {
          throw new IllegalArgumentException("Error reading block: Application (Ver. "+this._READVERSION_+") "+ e.getMessage() );
        }

      // Version 3 adds locationFile between postInstallClassName and useFeatureSet. The remaining
      // order is unchanged from version 2.
      case 3:
        try
        {
          this.name = Xdr.readString(pibFile.getFile());
          this.updateServer = Xdr.readString(pibFile.getFile());
          this.version = Xdr.readString(pibFile.getFile());
          this.image = Xdr.readString(pibFile.getFile());
          this.bgWinSize = Xdr.readString(pibFile.getFile());
          this.bgWinText = Xdr.readString(pibFile.getFile());
          this.bgWinTextFont = Xdr.readString(pibFile.getFile());
          this.bgWinTextColor = Xdr.readString(pibFile.getFile());
          this.bgWinColor = Xdr.readString(pibFile.getFile());
          this.bgWinGraphic = Xdr.readString(pibFile.getFile());
          this.bgWinTexture = Xdr.readString(pibFile.getFile());
          this.preInstallClassName = Xdr.readString(pibFile.getFile());
          this.postInstallClassName = Xdr.readString(pibFile.getFile());
          this.locationFile = Xdr.readString(pibFile.getFile());
          this.useFeatureSet = Xdr.readBool(pibFile.getFile());
          this.imageFile = new FileDescription( pibFile );
          this.bgWinGraphicFile = new FileDescription( pibFile );
          this.bgWinTextureFile = new FileDescription( pibFile );
          this.preInstallClassFile = new FileDescription( pibFile );
          this.postInstallClassFile = new FileDescription( pibFile );
          this.features = FeatureDefinition.readArray( pibFile );
          this.targetDirectories = TargetDirectory.readArray( pibFile );
          break;
        }
        catch (IllegalArgumentException e)
        {
          throw e;
        }
        catch (Exception e)
        {
          throw new IllegalArgumentException("Error reading block: Application (Ver. "+this._READVERSION_+") "+ e.getMessage() );
        }

      // Version 4 adds appJavaVersion as an int right after useFeatureSet.
      case 4:
        try
        {
          this.name = Xdr.readString(pibFile.getFile());
          this.updateServer = Xdr.readString(pibFile.getFile());
          this.version = Xdr.readString(pibFile.getFile());
          this.image = Xdr.readString(pibFile.getFile());
          this.bgWinSize = Xdr.readString(pibFile.getFile());
          this.bgWinText = Xdr.readString(pibFile.getFile());
          this.bgWinTextFont = Xdr.readString(pibFile.getFile());
          this.bgWinTextColor = Xdr.readString(pibFile.getFile());
          this.bgWinColor = Xdr.readString(pibFile.getFile());
          this.bgWinGraphic = Xdr.readString(pibFile.getFile());
          this.bgWinTexture = Xdr.readString(pibFile.getFile());
          this.preInstallClassName = Xdr.readString(pibFile.getFile());
          this.postInstallClassName = Xdr.readString(pibFile.getFile());
          this.locationFile = Xdr.readString(pibFile.getFile());
          this.useFeatureSet = Xdr.readBool(pibFile.getFile());
          this.appJavaVersion = Xdr.readInt(pibFile.getFile());
          this.imageFile = new FileDescription( pibFile );
          this.bgWinGraphicFile = new FileDescription( pibFile );
          this.bgWinTextureFile = new FileDescription( pibFile );
          this.preInstallClassFile = new FileDescription( pibFile );
          this.postInstallClassFile = new FileDescription( pibFile );
          this.features = FeatureDefinition.readArray( pibFile );
          this.targetDirectories = TargetDirectory.readArray( pibFile );
          break;
        }
        catch (IllegalArgumentException e)
        {
          throw e;
        }
        catch (Exception e)
        {
          throw new IllegalArgumentException("Error reading block: Application (Ver. "+this._READVERSION_+") "+ e.getMessage() );
        }

      // Version 5 adds bundledVMs at the end. This is the only layout writeBlock produces, and its
      // order matches the plain write path field for field.
      case 5:
        try
        {
          this.name = Xdr.readString(pibFile.getFile());
          this.updateServer = Xdr.readString(pibFile.getFile());
          this.version = Xdr.readString(pibFile.getFile());
          this.image = Xdr.readString(pibFile.getFile());
          this.bgWinSize = Xdr.readString(pibFile.getFile());
          this.bgWinText = Xdr.readString(pibFile.getFile());
          this.bgWinTextFont = Xdr.readString(pibFile.getFile());
          this.bgWinTextColor = Xdr.readString(pibFile.getFile());
          this.bgWinColor = Xdr.readString(pibFile.getFile());
          this.bgWinGraphic = Xdr.readString(pibFile.getFile());
          this.bgWinTexture = Xdr.readString(pibFile.getFile());
          this.preInstallClassName = Xdr.readString(pibFile.getFile());
          this.postInstallClassName = Xdr.readString(pibFile.getFile());
          this.locationFile = Xdr.readString(pibFile.getFile());
          this.useFeatureSet = Xdr.readBool(pibFile.getFile());
          this.appJavaVersion = Xdr.readInt(pibFile.getFile());
          this.imageFile = new FileDescription( pibFile );
          this.bgWinGraphicFile = new FileDescription( pibFile );
          this.bgWinTextureFile = new FileDescription( pibFile );
          this.preInstallClassFile = new FileDescription( pibFile );
          this.postInstallClassFile = new FileDescription( pibFile );
          this.features = FeatureDefinition.readArray( pibFile );
          this.targetDirectories = TargetDirectory.readArray( pibFile );
          this.bundledVMs = BundledJavaVM.readArray( pibFile );
          break;
        }
        catch (IllegalArgumentException e)
        {
          throw e;
        }
        catch (Exception e)
        {
          throw new IllegalArgumentException("Error reading block: Application (Ver. "+this._READVERSION_+") "+ e.getMessage() );
        }

      // Any version outside 0 to 5, such as 6 or -1, is rejected here. The message carries the
      // version number.
      default: throw new IllegalArgumentException("Unsupported Version (" + this._READVERSION_ + ") encountered in block: Application");
    }

    // Reached only through a break from one of the six cases, after every field of that layout was
    // read.
    return true;
  }

  /**
   * Reads the same six layouts as the PibFile overload, but from an in-memory stream, typically
   * the expanded payload of a compressed block. Nested FileDescriptions are created empty and then
   * fill themselves through readBlock(in). The outer catch turns every failure, including an
   * unsupported version, into a showError report and false rather than an exception.
   */
  public boolean readBlock(DataInputStream in, int ver)
  {
    try
    {
      this._READVERSION_ = ver;
      switch (this._READVERSION_)
      {

        case 0:
          try
          {
            this.name = Xdr.readString(in);
            this.updateServer = Xdr.readString(in);
            this.version = Xdr.readString(in);
            this.image = Xdr.readString(in);
            this.bgWinSize = Xdr.readString(in);
            this.bgWinText = Xdr.readString(in);
            this.bgWinTextFont = Xdr.readString(in);
            this.bgWinTextColor = Xdr.readString(in);
            this.bgWinColor = Xdr.readString(in);
            this.bgWinGraphic = Xdr.readString(in);
            this.bgWinTexture = Xdr.readString(in);
            // Each nested record is created with the no-argument constructor and then reads from
            // the same stream. The order of these calls must match the write order.
            this.imageFile = new FileDescription();
            this.imageFile.readBlock( in );
            this.bgWinGraphicFile = new FileDescription();
            this.bgWinGraphicFile.readBlock( in );
            this.bgWinTextureFile = new FileDescription();
            this.bgWinTextureFile.readBlock( in );
            this.features = FeatureDefinition.readArray( in );
            // As in the other overload, the inner catches rethrow IllegalArgumentException as is
            // and wrap other exceptions with the version. The outer catch then converts either
            // kind into false.
            break;
          }
          catch (IllegalArgumentException e)
          {
            throw e;
          }
          catch (Exception e)
          {
            throw new IllegalArgumentException("Error reading block: Application (Ver. "+this._READVERSION_+") "+ e.getMessage() );
          }

        // Version 1 adds targetDirectories after features.
        case 1:
          try
          {
            this.name = Xdr.readString(in);
            this.updateServer = Xdr.readString(in);
            this.version = Xdr.readString(in);
            this.image = Xdr.readString(in);
            this.bgWinSize = Xdr.readString(in);
            this.bgWinText = Xdr.readString(in);
            this.bgWinTextFont = Xdr.readString(in);
            this.bgWinTextColor = Xdr.readString(in);
            this.bgWinColor = Xdr.readString(in);
            this.bgWinGraphic = Xdr.readString(in);
            this.bgWinTexture = Xdr.readString(in);
            this.imageFile = new FileDescription();
            this.imageFile.readBlock( in );
            this.bgWinGraphicFile = new FileDescription();
            this.bgWinGraphicFile.readBlock( in );
            this.bgWinTextureFile = new FileDescription();
            this.bgWinTextureFile.readBlock( in );
            this.features = FeatureDefinition.readArray( in );
            this.targetDirectories = TargetDirectory.readArray( in );
            break;
          }
          catch (IllegalArgumentException e)
          {
            throw e;
          }
          catch (Exception e)
          {
            throw new IllegalArgumentException("Error reading block: Application (Ver. "+this._READVERSION_+") "+ e.getMessage() );
          }

        // Version 2 adds the two install-class names and useFeatureSet among the strings, and the
        // two install-class FileDescriptions after the first three.
        case 2:
          try
          {
            this.name = Xdr.readString(in);
            this.updateServer = Xdr.readString(in);
            this.version = Xdr.readString(in);
            this.image = Xdr.readString(in);
            this.bgWinSize = Xdr.readString(in);
            this.bgWinText = Xdr.readString(in);
            this.bgWinTextFont = Xdr.readString(in);
            this.bgWinTextColor = Xdr.readString(in);
            this.bgWinColor = Xdr.readString(in);
            this.bgWinGraphic = Xdr.readString(in);
            this.bgWinTexture = Xdr.readString(in);
            this.preInstallClassName = Xdr.readString(in);
            this.postInstallClassName = Xdr.readString(in);
            this.useFeatureSet = Xdr.readBool(in);
            this.imageFile = new FileDescription();
            this.imageFile.readBlock( in );
            this.bgWinGraphicFile = new FileDescription();
            this.bgWinGraphicFile.readBlock( in );
            this.bgWinTextureFile = new FileDescription();
            this.bgWinTextureFile.readBlock( in );
            this.preInstallClassFile = new FileDescription();
            this.preInstallClassFile.readBlock( in );
            this.postInstallClassFile = new FileDescription();
            this.postInstallClassFile.readBlock( in );
            this.features = FeatureDefinition.readArray( in );
            this.targetDirectories = TargetDirectory.readArray( in );
            break;
          }
          catch (IllegalArgumentException e)
          {
            throw e;
          }
          catch (Exception e)
          {
            throw new IllegalArgumentException("Error reading block: Application (Ver. "+this._READVERSION_+") "+ e.getMessage() );
          }

        // Version 3 adds locationFile after postInstallClassName.
        case 3:
          try
          {
            this.name = Xdr.readString(in);
            this.updateServer = Xdr.readString(in);
            this.version = Xdr.readString(in);
            this.image = Xdr.readString(in);
            this.bgWinSize = Xdr.readString(in);
            this.bgWinText = Xdr.readString(in);
            this.bgWinTextFont = Xdr.readString(in);
            this.bgWinTextColor = Xdr.readString(in);
            this.bgWinColor = Xdr.readString(in);
            this.bgWinGraphic = Xdr.readString(in);
            this.bgWinTexture = Xdr.readString(in);
            this.preInstallClassName = Xdr.readString(in);
            this.postInstallClassName = Xdr.readString(in);
            this.locationFile = Xdr.readString(in);
            this.useFeatureSet = Xdr.readBool(in);
            this.imageFile = new FileDescription();
            this.imageFile.readBlock( in );
            this.bgWinGraphicFile = new FileDescription();
            this.bgWinGraphicFile.readBlock( in );
            this.bgWinTextureFile = new FileDescription();
            this.bgWinTextureFile.readBlock( in );
            this.preInstallClassFile = new FileDescription();
            this.preInstallClassFile.readBlock( in );
            this.postInstallClassFile = new FileDescription();
            this.postInstallClassFile.readBlock( in );
            this.features = FeatureDefinition.readArray( in );
            this.targetDirectories = TargetDirectory.readArray( in );
            break;
          }
          catch (IllegalArgumentException e)
          {
            throw e;
          }
          catch (Exception e)
          {
            throw new IllegalArgumentException("Error reading block: Application (Ver. "+this._READVERSION_+") "+ e.getMessage() );
          }

        // Version 4 adds appJavaVersion after useFeatureSet.
        case 4:
          try
          {
            this.name = Xdr.readString(in);
            this.updateServer = Xdr.readString(in);
            this.version = Xdr.readString(in);
            this.image = Xdr.readString(in);
            this.bgWinSize = Xdr.readString(in);
            this.bgWinText = Xdr.readString(in);
            this.bgWinTextFont = Xdr.readString(in);
            this.bgWinTextColor = Xdr.readString(in);
            this.bgWinColor = Xdr.readString(in);
            this.bgWinGraphic = Xdr.readString(in);
            this.bgWinTexture = Xdr.readString(in);
            this.preInstallClassName = Xdr.readString(in);
            this.postInstallClassName = Xdr.readString(in);
            this.locationFile = Xdr.readString(in);
            this.useFeatureSet = Xdr.readBool(in);
            this.appJavaVersion = Xdr.readInt(in);
            this.imageFile = new FileDescription();
            this.imageFile.readBlock( in );
            this.bgWinGraphicFile = new FileDescription();
            this.bgWinGraphicFile.readBlock( in );
            this.bgWinTextureFile = new FileDescription();
            this.bgWinTextureFile.readBlock( in );
            this.preInstallClassFile = new FileDescription();
            this.preInstallClassFile.readBlock( in );
            this.postInstallClassFile = new FileDescription();
            this.postInstallClassFile.readBlock( in );
            this.features = FeatureDefinition.readArray( in );
            this.targetDirectories = TargetDirectory.readArray( in );
            break;
          }
          catch (IllegalArgumentException e)
          {
            throw e;
          }
          catch (Exception e)
          {
            throw new IllegalArgumentException("Error reading block: Application (Ver. "+this._READVERSION_+") "+ e.getMessage() );
          }

        // Version 5 adds bundledVMs last, matching writeBlockToByteArray.
        case 5:
          try
          {
            this.name = Xdr.readString(in);
            this.updateServer = Xdr.readString(in);
            this.version = Xdr.readString(in);
            this.image = Xdr.readString(in);
            this.bgWinSize = Xdr.readString(in);
            this.bgWinText = Xdr.readString(in);
            this.bgWinTextFont = Xdr.readString(in);
            this.bgWinTextColor = Xdr.readString(in);
            this.bgWinColor = Xdr.readString(in);
            this.bgWinGraphic = Xdr.readString(in);
            this.bgWinTexture = Xdr.readString(in);
            this.preInstallClassName = Xdr.readString(in);
            this.postInstallClassName = Xdr.readString(in);
            this.locationFile = Xdr.readString(in);
            this.useFeatureSet = Xdr.readBool(in);
            this.appJavaVersion = Xdr.readInt(in);
            this.imageFile = new FileDescription();
            this.imageFile.readBlock( in );
            this.bgWinGraphicFile = new FileDescription();
            this.bgWinGraphicFile.readBlock( in );
            this.bgWinTextureFile = new FileDescription();
            this.bgWinTextureFile.readBlock( in );
            this.preInstallClassFile = new FileDescription();
            this.preInstallClassFile.readBlock( in );
            this.postInstallClassFile = new FileDescription();
            this.postInstallClassFile.readBlock( in );
            this.features = FeatureDefinition.readArray( in );
            this.targetDirectories = TargetDirectory.readArray( in );
            this.bundledVMs = BundledJavaVM.readArray( in );
            break;
          }
          catch (IllegalArgumentException e)
          {
            throw e;
          }
          catch (Exception e)
          {
            throw new IllegalArgumentException("Error reading block: Application (Ver. "+this._READVERSION_+") "+ e.getMessage() );
          }

        // The exception thrown here is caught by the outer catch below, so callers of this
        // overload see false, not the exception.
        default: throw new IllegalArgumentException("Unsupported Version (" + this._READVERSION_ + ") encountered in block: Application");
      }

      return true;
    }
    catch (Exception e)
    {
      InstallFile_file.showError("Application", "readBlock Error: ", e);
      return false;
    }
  }

  /**
   * Prints each field as an indented "name=value" line, then lets each nested record and array
   * element print itself. A blank value shows as "name=" with nothing after it. PrintWriter does
   * not throw on write errors, so false comes from exceptions such as a null array or element, or
   * a failure inside a nested dumpBlock.
   */
  public boolean dumpBlock( PrintWriter dumpFile )
  {
    try
    {
      dumpFile.println("Dumping Block: Application");
      dumpFile.println("   name=" + this.name);
      dumpFile.println("   updateServer=" + this.updateServer);
      dumpFile.println("   version=" + this.version);
      dumpFile.println("   image=" + this.image);
      dumpFile.println("   bgWinSize=" + this.bgWinSize);
      dumpFile.println("   bgWinText=" + this.bgWinText);
      dumpFile.println("   bgWinTextFont=" + this.bgWinTextFont);
      dumpFile.println("   bgWinTextColor=" + this.bgWinTextColor);
      dumpFile.println("   bgWinColor=" + this.bgWinColor);
      dumpFile.println("   bgWinGraphic=" + this.bgWinGraphic);
      dumpFile.println("   bgWinTexture=" + this.bgWinTexture);
      dumpFile.println("   preInstallClassName=" + this.preInstallClassName);
      dumpFile.println("   postInstallClassName=" + this.postInstallClassName);
      dumpFile.println("   locationFile=" + this.locationFile);
      dumpFile.println("   useFeatureSet=" + this.useFeatureSet);
      dumpFile.println("   appJavaVersion=" + this.appJavaVersion);
      this.imageFile.dumpBlock( dumpFile );
      this.bgWinGraphicFile.dumpBlock( dumpFile );
      this.bgWinTextureFile.dumpBlock( dumpFile );
      this.preInstallClassFile.dumpBlock( dumpFile );
      this.postInstallClassFile.dumpBlock( dumpFile );
      dumpFile.println("   features[]=");
      for(int i=0; i<this.features.length; i++)
      {
        // Each element gets a numbered header, such as "Element [0 ]:" with a space before the
        // bracket, followed by that element's own dump.
        dumpFile.println("Element [" + i + " ]:");
        this.features[i].dumpBlock( dumpFile );
      }
      dumpFile.println("   targetDirectories[]=");
      for(int i=0; i<this.targetDirectories.length; i++)
      {
        dumpFile.println("Element [" + i + " ]:");
        this.targetDirectories[i].dumpBlock( dumpFile );
      }
      dumpFile.println("   bundledVMs[]=");
      for(int i=0; i<this.bundledVMs.length; i++)
      {
        dumpFile.println("Element [" + i + " ]:");
        this.bundledVMs[i].dumpBlock( dumpFile );
      }

      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }
  /**
   * Stores every field under its own name as the key. The two primitives are boxed, and nested
   * objects are stored by reference, not copied, so later changes to them also alter the saved
   * state. Each array is flattened into a count key and one key per index: two features give
   * NUM__features=2, features_0 and features_1. Hashtable rejects null values, so a null field or
   * element makes this throw NullPointerException.
   */
  public void storeState(Hashtable state)
  {
    state.put("name", this.name);
    state.put("updateServer", this.updateServer);
    state.put("version", this.version);
    state.put("image", this.image);
    state.put("bgWinSize", this.bgWinSize);
    state.put("bgWinText", this.bgWinText);
    state.put("bgWinTextFont", this.bgWinTextFont);
    state.put("bgWinTextColor", this.bgWinTextColor);
    state.put("bgWinColor", this.bgWinColor);
    state.put("bgWinGraphic", this.bgWinGraphic);
    state.put("bgWinTexture", this.bgWinTexture);
    state.put("preInstallClassName", this.preInstallClassName);
    state.put("postInstallClassName", this.postInstallClassName);
    state.put("locationFile", this.locationFile);
    state.put("useFeatureSet", new Boolean(this.useFeatureSet));
    state.put("appJavaVersion", new Integer(this.appJavaVersion));
    state.put("imageFile", this.imageFile);
    state.put("bgWinGraphicFile", this.bgWinGraphicFile);
    state.put("bgWinTextureFile", this.bgWinTextureFile);
    state.put("preInstallClassFile", this.preInstallClassFile);
    state.put("postInstallClassFile", this.postInstallClassFile);
    state.put("NUM__features", new Integer(this.features.length));
    for(int i=0; i<this.features.length; i++)
      state.put("features_" + i, this.features[i]);
    state.put("NUM__targetDirectories", new Integer(this.targetDirectories.length));
    for(int i=0; i<this.targetDirectories.length; i++)
      state.put("targetDirectories_" + i, this.targetDirectories[i]);
    state.put("NUM__bundledVMs", new Integer(this.bundledVMs.length));
    for(int i=0; i<this.bundledVMs.length; i++)
      state.put("bundledVMs_" + i, this.bundledVMs[i]);
  }

  /**
   * Applies only keys that are present, so any missing key leaves the matching field unchanged.
   * Each value is cast to the field's type, where a wrong type throws ClassCastException, and
   * Boolean and Integer are unboxed on the way into the setters.
   */
  public void restoreState(Hashtable state)
  {
    Object obj = null;
    obj = state.get("name");
    if (obj != null) this.setName( (String)obj );
    obj = state.get("updateServer");
    if (obj != null) this.setUpdateServer( (String)obj );
    obj = state.get("version");
    if (obj != null) this.setVersion( (String)obj );
    obj = state.get("image");
    if (obj != null) this.setImage( (String)obj );
    obj = state.get("bgWinSize");
    if (obj != null) this.setBgWinSize( (String)obj );
    obj = state.get("bgWinText");
    if (obj != null) this.setBgWinText( (String)obj );
    obj = state.get("bgWinTextFont");
    if (obj != null) this.setBgWinTextFont( (String)obj );
    obj = state.get("bgWinTextColor");
    if (obj != null) this.setBgWinTextColor( (String)obj );
    obj = state.get("bgWinColor");
    if (obj != null) this.setBgWinColor( (String)obj );
    obj = state.get("bgWinGraphic");
    if (obj != null) this.setBgWinGraphic( (String)obj );
    obj = state.get("bgWinTexture");
    if (obj != null) this.setBgWinTexture( (String)obj );
    obj = state.get("preInstallClassName");
    if (obj != null) this.setPreInstallClassName( (String)obj );
    obj = state.get("postInstallClassName");
    if (obj != null) this.setPostInstallClassName( (String)obj );
    obj = state.get("locationFile");
    if (obj != null) this.setLocationFile( (String)obj );
    obj = state.get("useFeatureSet");
    if (obj != null) this.setUseFeatureSet( (Boolean)obj );
    obj = state.get("appJavaVersion");
    if (obj != null) this.setAppJavaVersion( (Integer)obj );
    obj = state.get("imageFile");
    if (obj != null) this.setImageFile( (FileDescription)obj );
    obj = state.get("bgWinGraphicFile");
    if (obj != null) this.setBgWinGraphicFile( (FileDescription)obj );
    obj = state.get("bgWinTextureFile");
    if (obj != null) this.setBgWinTextureFile( (FileDescription)obj );
    obj = state.get("preInstallClassFile");
    if (obj != null) this.setPreInstallClassFile( (FileDescription)obj );
    obj = state.get("postInstallClassFile");
    if (obj != null) this.setPostInstallClassFile( (FileDescription)obj );
    // The array is first resized to the saved count, keeping existing elements at indices present
    // in both sizes. New slots start as null. With three current features and a saved count of 2,
    // the result holds the old elements 0 and 1. With one current feature and a saved count of 3,
    // it becomes the old element followed by two nulls.
    obj = state.get("NUM__features");
    if (obj != null)
    {
      int oldSize = ( (Integer) obj).intValue();
      FeatureDefinition[] temp_Arr = new FeatureDefinition[oldSize];
      for(int i=0; i<temp_Arr.length; i++)
      {
        if (i < this.features.length)
        {
          temp_Arr[i] = this.features[i];
        }
      }
      this.features = temp_Arr;
    }
    // This runs over the resulting length even when no count key was present. It overwrites each
    // slot that has a features_i entry, while slots without one keep the old element or null.
    // Indices stay inside the array, so setFeatures never throws here.
    for(int i=0; i<this.features.length; i++)
    {
      obj = state.get("features_" + i);
      if (obj != null) this.setFeatures(i, (FeatureDefinition) obj);
    }

    // targetDirectories is resized and refilled the same way, from NUM__targetDirectories and the
    // targetDirectories_i keys.
    obj = state.get("NUM__targetDirectories");
    if (obj != null)
    {
      int oldSize = ( (Integer) obj).intValue();
      TargetDirectory[] temp_Arr = new TargetDirectory[oldSize];
      for(int i=0; i<temp_Arr.length; i++)
      {
        if (i < this.targetDirectories.length)
        {
          temp_Arr[i] = this.targetDirectories[i];
        }
      }
      this.targetDirectories = temp_Arr;
    }
    for(int i=0; i<this.targetDirectories.length; i++)
    {
      obj = state.get("targetDirectories_" + i);
      if (obj != null) this.setTargetDirectories(i, (TargetDirectory) obj);
    }

    // bundledVMs follows the same resize-then-refill steps, from NUM__bundledVMs and the
    // bundledVMs_i keys.
    obj = state.get("NUM__bundledVMs");
    if (obj != null)
    {
      int oldSize = ( (Integer) obj).intValue();
      BundledJavaVM[] temp_Arr = new BundledJavaVM[oldSize];
      for(int i=0; i<temp_Arr.length; i++)
      {
        if (i < this.bundledVMs.length)
        {
          temp_Arr[i] = this.bundledVMs[i];
        }
      }
      this.bundledVMs = temp_Arr;
    }
    for(int i=0; i<this.bundledVMs.length; i++)
    {
      obj = state.get("bundledVMs_" + i);
      if (obj != null) this.setBundledVMs(i, (BundledJavaVM) obj);
    }

  }

}
