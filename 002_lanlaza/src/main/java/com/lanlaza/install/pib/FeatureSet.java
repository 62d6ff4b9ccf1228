package com.lanlaza.install.pib;

import com.lanlaza.xdr.PibBlock;
import com.lanlaza.xdr.PibFile;
import com.lanlaza.xdr.Xdr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

/**
 * FeatureSet is a block type in the PIB file format.<br>
 *
 */

public class FeatureSet implements PibBlock, StateEditable {
	/**
	 * Each field holds one value of a FeatureSet block. Strings default to empty, and nested
	 * objects and arrays default to empty instances, so a new block can be written, compared,
	 * dumped and stored without null values.
	 */
	public String name = "My Feature Set";
	public String version = "0.0.0";
	public String group = "";
	public int priority = 0;
	public String appName = "";
	public String minAppVersion = "";
	public String maxAppVersion = "";
	public String description = "";
	public String image = "";
	public String bgWinSize = "";
	public String bgWinText = "";
	public String bgWinTextFont = "";
	public String bgWinTextColor = "";
	public String bgWinColor = "";
	public String bgWinGraphic = "";
	public String bgWinTexture = "";
	public String preInstallClassName = "";
	public String postInstallClassName = "";
	public Dependency dependencies = new Dependency();
	public FileDescription imageFile = new FileDescription();
	public FileDescription bgWinGraphicFile = new FileDescription();
	public FileDescription bgWinTextureFile = new FileDescription();
	public FileDescription preInstallClassFile = new FileDescription();
	public FileDescription postInstallClassFile = new FileDescription();
	public FeatureDefinition features[] = new FeatureDefinition[0];
	public TargetDirectory targetDirectories[] = new TargetDirectory[0];
	/**
	 * Both stay null, which per the contract on getFkNames and getChildFKs means this block has no
	 * foreign keys and no children.
	 */
	private static final String[] fkNames = null;
	private static final String[] childFKs = null;
	/**
	 * This is the version both write paths stamp on the block. readBlock accepts 0 through this
	 * value.
	 */
	public static final int BLOCKVER = 3;
	/**
	 * This holds -1 until a read. After that it holds the version from blockparm[2] or ver, even
	 * if that read failed.
	 */
	private int _READVERSION_=-1;

	/**
	 * This constructor fills the block from the file. The boolean from readBlock is dropped. A
	 * failed compressed read leaves a partly filled object, while an uncompressed read error
	 * leaves the constructor as an IllegalArgumentException.
	 */
	public FeatureSet(PibFile pibFile, int[] blockparm) {
		readBlock(pibFile, blockparm);
	}

	public FeatureSet() {
	}

	/**
	 * This type name is passed to openblock when the block is written.
	 */
	public String getBlockType() {
		return "FeatureSet";
	}

	public int getReadVersion() {
		return _READVERSION_;
	}

	/**
	* Gets the IDs of the parent blocks for this block<br>
	* Blocks that do not have a PK should not use this
	* @param idx Index of parent block
	* @return Parent block ID
	*/
	@Override
	public int getFK(int idx) {
		// This block has no parent block, so 0 is returned for every idx.
		return 0;
	}

	/**
	* Sets name of this FeatureSet block.
	* @param val_ name
	*/
	public void setName(String val_) {
		name = val_;
	}

	/**
	* Sets version of this FeatureSet block.
	* @param val_ version
	*/
	public void setVersion(String val_) {
		version = val_;
	}

	/**
	* Sets group of this FeatureSet block.
	* @param val_ group
	*/
	public void setGroup(String val_) {
		group = val_;
	}

	/**
	* Sets priority of this FeatureSet block.
	* @param val_ priority
	*/
	public void setPriority(int val_) {
		priority = val_;
	}

	/**
	* Sets appName of this FeatureSet block.
	* @param val_ appName
	*/
	public void setAppName(String val_) {
		appName = val_;
	}

	/**
	* Sets minAppVersion of this FeatureSet block.
	* @param val_ minAppVersion
	*/
	public void setMinAppVersion(String val_) {
		minAppVersion = val_;
	}

	/**
	* Sets maxAppVersion of this FeatureSet block.
	* @param val_ maxAppVersion
	*/
	public void setMaxAppVersion(String val_) {
		maxAppVersion = val_;
	}

	/**
	* Sets description of this FeatureSet block.
	* @param val_ description
	*/
	public void setDescription(String val_) {
		description = val_;
	}

	/**
	* Sets image of this FeatureSet block.
	* @param val_ image
	*/
	public void setImage(String val_) {
		image = val_;
	}

	/**
	* Sets bgWinSize of this FeatureSet block.
	* @param val_ bgWinSize
	*/
	public void setBgWinSize(String val_) {
		bgWinSize = val_;
	}

	/**
	* Sets bgWinText of this FeatureSet block.
	* @param val_ bgWinText
	*/
	public void setBgWinText(String val_) {
		bgWinText = val_;
	}

	/**
	* Sets bgWinTextFont of this FeatureSet block.
	* @param val_ bgWinTextFont
	*/
	public void setBgWinTextFont(String val_) {
		bgWinTextFont = val_;
	}

	/**
	* Sets bgWinTextColor of this FeatureSet block.
	* @param val_ bgWinTextColor
	*/
	public void setBgWinTextColor(String val_) {
		bgWinTextColor = val_;
	}

	/**
	* Sets bgWinColor of this FeatureSet block.
	* @param val_ bgWinColor
	*/
	public void setBgWinColor(String val_) {
		bgWinColor = val_;
	}

	/**
	* Sets bgWinGraphic of this FeatureSet block.
	* @param val_ bgWinGraphic
	*/
	public void setBgWinGraphic(String val_) {
		bgWinGraphic = val_;
	}

	/**
	* Sets bgWinTexture of this FeatureSet block.
	* @param val_ bgWinTexture
	*/
	public void setBgWinTexture(String val_) {
		bgWinTexture = val_;
	}

	/**
	* Sets preInstallClassName of this FeatureSet block.
	* @param val_ preInstallClassName
	*/
	public void setPreInstallClassName(String val_) {
		preInstallClassName = val_;
	}

	/**
	* Sets postInstallClassName of this FeatureSet block.
	* @param val_ postInstallClassName
	*/
	public void setPostInstallClassName(String val_) {
		postInstallClassName = val_;
	}

	/**
	* Sets dependencies of this FeatureSet block.
	* @param val_ dependencies
	*/
	public void setDependencies(Dependency val_) {
		dependencies = val_;
	}

	/**
	* Sets imageFile of this FeatureSet block.
	* @param val_ imageFile
	*/
	public void setImageFile(FileDescription val_) {
		imageFile = val_;
	}

	/**
	* Sets bgWinGraphicFile of this FeatureSet block.
	* @param val_ bgWinGraphicFile
	*/
	public void setBgWinGraphicFile(FileDescription val_) {
		bgWinGraphicFile = val_;
	}

	/**
	* Sets bgWinTextureFile of this FeatureSet block.
	* @param val_ bgWinTextureFile
	*/
	public void setBgWinTextureFile(FileDescription val_) {
		bgWinTextureFile = val_;
	}

	/**
	* Sets preInstallClassFile of this FeatureSet block.
	* @param val_ preInstallClassFile
	*/
	public void setPreInstallClassFile(FileDescription val_) {
		preInstallClassFile = val_;
	}

	/**
	* Sets postInstallClassFile of this FeatureSet block.
	* @param val_ postInstallClassFile
	*/
	public void setPostInstallClassFile(FileDescription val_) {
		postInstallClassFile = val_;
	}

	/**
	* Sets features of this FeatureSet block.
	* @param val_ features
	*/
	public void setFeatures(FeatureDefinition[] val_) {
		features = val_;
	}

	/**
	* Sets an element of features of this FeatureSet block.
	* @param i index of the element
	* @param val_ features
	*/
   public void setFeatures(int i, FeatureDefinition val_) 
       throws ArrayIndexOutOfBoundsException {
		// This replaces an existing slot only and never grows the array, so i must be in
		// 0..length-1. Use setFeatures(FeatureDefinition[]) to change the length.
		if ((i < 0) ||(i >= features.length))
			throw new ArrayIndexOutOfBoundsException();
		else features[i] = val_;
	}

	/**
	* Sets targetDirectories of this FeatureSet block.
	* @param val_ targetDirectories
	*/
	public void setTargetDirectories(TargetDirectory[] val_) {
		targetDirectories = val_;
	}

	/**
	* Sets an element of targetDirectories of this FeatureSet block.
	* @param i index of the element
	* @param val_ targetDirectories
	*/
   public void setTargetDirectories(int i, TargetDirectory val_) 
       throws ArrayIndexOutOfBoundsException {
		// This replaces an existing slot only, so i must be in 0..length-1. The array length
		// changes only through setTargetDirectories(TargetDirectory[]).
		if ((i < 0) ||(i >= targetDirectories.length))
			throw new ArrayIndexOutOfBoundsException();
		else targetDirectories[i] = val_;
	}

	/**
	* Gets name of this FeatureSet block.
	* @return value for name
	*/
	public String getName() {
		return name;
	}

	/**
	* Gets version of this FeatureSet block.
	* @return value for version
	*/
	public String getVersion() {
		return version;
	}

	/**
	* Gets group of this FeatureSet block.
	* @return value for group
	*/
	public String getGroup() {
		return group;
	}

	/**
	* Gets priority of this FeatureSet block.
	* @return value for priority
	*/
	public int getPriority() {
		return priority;
	}

	/**
	* Gets appName of this FeatureSet block.
	* @return value for appName
	*/
	public String getAppName() {
		return appName;
	}

	/**
	* Gets minAppVersion of this FeatureSet block.
	* @return value for minAppVersion
	*/
	public String getMinAppVersion() {
		return minAppVersion;
	}

	/**
	* Gets maxAppVersion of this FeatureSet block.
	* @return value for maxAppVersion
	*/
	public String getMaxAppVersion() {
		return maxAppVersion;
	}

	/**
	* Gets description of this FeatureSet block.
	* @return value for description
	*/
	public String getDescription() {
		return description;
	}

	/**
	* Gets image of this FeatureSet block.
	* @return value for image
	*/
	public String getImage() {
		return image;
	}

	/**
	* Gets bgWinSize of this FeatureSet block.
	* @return value for bgWinSize
	*/
	public String getBgWinSize() {
		return bgWinSize;
	}

	/**
	* Gets bgWinText of this FeatureSet block.
	* @return value for bgWinText
	*/
	public String getBgWinText() {
		return bgWinText;
	}

	/**
	* Gets bgWinTextFont of this FeatureSet block.
	* @return value for bgWinTextFont
	*/
	public String getBgWinTextFont() {
		return bgWinTextFont;
	}

	/**
	* Gets bgWinTextColor of this FeatureSet block.
	* @return value for bgWinTextColor
	*/
	public String getBgWinTextColor() {
		return bgWinTextColor;
	}

	/**
	* Gets bgWinColor of this FeatureSet block.
	* @return value for bgWinColor
	*/
	public String getBgWinColor() {
		return bgWinColor;
	}

	/**
	* Gets bgWinGraphic of this FeatureSet block.
	* @return value for bgWinGraphic
	*/
	public String getBgWinGraphic() {
		return bgWinGraphic;
	}

	/**
	* Gets bgWinTexture of this FeatureSet block.
	* @return value for bgWinTexture
	*/
	public String getBgWinTexture() {
		return bgWinTexture;
	}

	/**
	* Gets preInstallClassName of this FeatureSet block.
	* @return value for preInstallClassName
	*/
	public String getPreInstallClassName() {
		return preInstallClassName;
	}

	/**
	* Gets postInstallClassName of this FeatureSet block.
	* @return value for postInstallClassName
	*/
	public String getPostInstallClassName() {
		return postInstallClassName;
	}

	/**
	* Gets dependencies of this FeatureSet block.
	* @return value for dependencies
	*/
	public Dependency getDependencies() {
		return dependencies;
	}

	/**
	* Gets imageFile of this FeatureSet block.
	* @return value for imageFile
	*/
	public FileDescription getImageFile() {
		return imageFile;
	}

	/**
	* Gets bgWinGraphicFile of this FeatureSet block.
	* @return value for bgWinGraphicFile
	*/
	public FileDescription getBgWinGraphicFile() {
		return bgWinGraphicFile;
	}

	/**
	* Gets bgWinTextureFile of this FeatureSet block.
	* @return value for bgWinTextureFile
	*/
	public FileDescription getBgWinTextureFile() {
		return bgWinTextureFile;
	}

	/**
	* Gets preInstallClassFile of this FeatureSet block.
	* @return value for preInstallClassFile
	*/
	public FileDescription getPreInstallClassFile() {
		return preInstallClassFile;
	}

	/**
	* Gets postInstallClassFile of this FeatureSet block.
	* @return value for postInstallClassFile
	*/
	public FileDescription getPostInstallClassFile() {
		return postInstallClassFile;
	}

	/**
	* Gets features of this FeatureSet block.
	* @return value for features
	*/
	public FeatureDefinition[] getFeatures() {
		// This returns the array itself, so writing into it changes this block.
		return features;
	}

	/**
	* Gets an element of features of this FeatureSet block.
	* @param i index of element to return
	* @return the feature definition at index i
	*/
   public FeatureDefinition getFeatures(int i) 
       throws ArrayIndexOutOfBoundsException {
		// Any index outside 0..length-1 throws, including every index on an empty array.
		if ((i < 0) ||(i >= features.length))
			throw new ArrayIndexOutOfBoundsException();
		else return features[i];
	}

	/**
	* Gets targetDirectories of this FeatureSet block.
	* @return value for targetDirectories
	*/
	public TargetDirectory[] getTargetDirectories() {
		return targetDirectories;
	}

	/**
	* Gets an element of targetDirectories of this FeatureSet block.
	* @param i index of element to return
	* @return the target directory definition at index i
	*/
   public TargetDirectory getTargetDirectories(int i) 
       throws ArrayIndexOutOfBoundsException {
		// Any index outside 0..length-1 throws, including every index on an empty array.
		if ((i < 0) ||(i >= targetDirectories.length))
			throw new ArrayIndexOutOfBoundsException();
		else return targetDirectories[i];
	}

	/**
	 * Indicates if this block uses a PK.
	 * Blocks that do not have a PK should return false
	 * @return Flag indicating whether or not this block uses a PK
	 *
	 */
	@Override
	public boolean hasPK() {
		return false;
	}

	/**
	 * Gets PK ID of this block<br>
	 * Blocks that do not have a PK should return -1
	 * @return id of PK
	 *
	 */
	@Override
	public int getPK() {
		return -1;
	}

	/**
	 * Returns array of Foreign keys in this block<br/>
	 * Blocks that do not have FKs should return null
	 */
	@Override
	public String[] getFkNames() {
		return fkNames;
	}

	/**
	 * Returns array of child Foreign keys of this block<br/>
	 * Blocks that do not have children should return null
	 */
	@Override
	public String[] getChildFKs() {
		return childFKs;
	}

	/**
	* Compares this block for equality with another FeatureSet block.
	* @return boolean indicating if blocks are equal
	* @param compBlock_ Block to compare this block to
	*/
	public boolean isEqual(FeatureSet compBlock_) {
		// Fields are compared one by one in write order, and the method returns at the first
		// difference. This block's string and object fields must be non-null. A null string in
		// compBlock_ simply counts as different. Nested objects are compared with their own
		// isEqual.
		if(!name.equals(compBlock_.name)) 
			return false;
		if(!version.equals(compBlock_.version)) 
			return false;
		if(!group.equals(compBlock_.group)) 
			return false;
		if(priority != compBlock_.priority)
			return false;
		if(!appName.equals(compBlock_.appName)) 
			return false;
		if(!minAppVersion.equals(compBlock_.minAppVersion)) 
			return false;
		if(!maxAppVersion.equals(compBlock_.maxAppVersion)) 
			return false;
		if(!description.equals(compBlock_.description)) 
			return false;
		if(!image.equals(compBlock_.image)) 
			return false;
		if(!bgWinSize.equals(compBlock_.bgWinSize)) 
			return false;
		if(!bgWinText.equals(compBlock_.bgWinText)) 
			return false;
		if(!bgWinTextFont.equals(compBlock_.bgWinTextFont)) 
			return false;
		if(!bgWinTextColor.equals(compBlock_.bgWinTextColor)) 
			return false;
		if(!bgWinColor.equals(compBlock_.bgWinColor)) 
			return false;
		if(!bgWinGraphic.equals(compBlock_.bgWinGraphic)) 
			return false;
		if(!bgWinTexture.equals(compBlock_.bgWinTexture)) 
			return false;
		if(!preInstallClassName.equals(compBlock_.preInstallClassName)) 
			return false;
		if(!postInstallClassName.equals(compBlock_.postInstallClassName)) 
			return false;
		if(!dependencies.isEqual(compBlock_.dependencies)) 
			return false;
		if(!imageFile.isEqual(compBlock_.imageFile)) 
			return false;
		if(!bgWinGraphicFile.isEqual(compBlock_.bgWinGraphicFile)) 
			return false;
		if(!bgWinTextureFile.isEqual(compBlock_.bgWinTextureFile)) 
			return false;
		if(!preInstallClassFile.isEqual(compBlock_.preInstallClassFile)) 
			return false;
		if(!postInstallClassFile.isEqual(compBlock_.postInstallClassFile)) 
			return false;
        // Two null arrays count as equal. Otherwise the lengths must match and every element pair
        // must match in order. Elements of this array must be non-null.
        if ((features == null) && (compBlock_.features != null))
            return false;
        if ((features != null) && (compBlock_.features == null))
            return false;
        if ((features != null) && (compBlock_.features != null)) {
            if (features.length != compBlock_.features.length)
                return false;
            for (int i = 0; i < features.length; i++) {
                if (!features[i].isEqual(compBlock_.features[i]))
                    return false;
            }
        }
        if ((targetDirectories == null) && (compBlock_.targetDirectories != null))
            return false;
        if ((targetDirectories != null) && (compBlock_.targetDirectories == null))
            return false;
        if ((targetDirectories != null) && (compBlock_.targetDirectories != null)) {
            if (targetDirectories.length != compBlock_.targetDirectories.length)
                return false;
            for (int i = 0; i < targetDirectories.length; i++) {
                if (!targetDirectories[i].isEqual(compBlock_.targetDirectories[i]))
                    return false;
            }
        }
		return true;
	}

	/**
	* Compares this block to another FeatureSet block.
	* @param pw Writer to output block equality information. 
	* @param compBlock_ Block to compare this block to
	*/
	public void compare(PrintWriter pw, FeatureSet compBlock_) {
		// Unlike isEqual, this never stops early. Each differing scalar is printed as "<" with
		// this block's value, then ">" with the other's. Nested objects always print their own
		// comparison, whether or not they differ.
		pw.println("Comparing block type: FeatureSet");
		if(!name.equals(compBlock_.name)) {
			pw.println("  name Differs:");
			pw.println("   <" + name);
			pw.println("   >" + compBlock_.name);
		}
		if(!version.equals(compBlock_.version)) {
			pw.println("  version Differs:");
			pw.println("   <" + version);
			pw.println("   >" + compBlock_.version);
		}
		if(!group.equals(compBlock_.group)) {
			pw.println("  group Differs:");
			pw.println("   <" + group);
			pw.println("   >" + compBlock_.group);
		}
		if(priority != compBlock_.priority) {
			pw.println("  priority Differs:");
			pw.println("   <" + priority);
			pw.println("   >" + compBlock_.priority);
		}
		if(!appName.equals(compBlock_.appName)) {
			pw.println("  appName Differs:");
			pw.println("   <" + appName);
			pw.println("   >" + compBlock_.appName);
		}
		if(!minAppVersion.equals(compBlock_.minAppVersion)) {
			pw.println("  minAppVersion Differs:");
			pw.println("   <" + minAppVersion);
			pw.println("   >" + compBlock_.minAppVersion);
		}
		if(!maxAppVersion.equals(compBlock_.maxAppVersion)) {
			pw.println("  maxAppVersion Differs:");
			pw.println("   <" + maxAppVersion);
			pw.println("   >" + compBlock_.maxAppVersion);
		}
		if(!description.equals(compBlock_.description)) {
			pw.println("  description Differs:");
			pw.println("   <" + description);
			pw.println("   >" + compBlock_.description);
		}
		if(!image.equals(compBlock_.image)) {
			pw.println("  image Differs:");
			pw.println("   <" + image);
			pw.println("   >" + compBlock_.image);
		}
		if(!bgWinSize.equals(compBlock_.bgWinSize)) {
			pw.println("  bgWinSize Differs:");
			pw.println("   <" + bgWinSize);
			pw.println("   >" + compBlock_.bgWinSize);
		}
		if(!bgWinText.equals(compBlock_.bgWinText)) {
			pw.println("  bgWinText Differs:");
			pw.println("   <" + bgWinText);
			pw.println("   >" + compBlock_.bgWinText);
		}
		if(!bgWinTextFont.equals(compBlock_.bgWinTextFont)) {
			pw.println("  bgWinTextFont Differs:");
			pw.println("   <" + bgWinTextFont);
			pw.println("   >" + compBlock_.bgWinTextFont);
		}
		if(!bgWinTextColor.equals(compBlock_.bgWinTextColor)) {
			pw.println("  bgWinTextColor Differs:");
			pw.println("   <" + bgWinTextColor);
			pw.println("   >" + compBlock_.bgWinTextColor);
		}
		if(!bgWinColor.equals(compBlock_.bgWinColor)) {
			pw.println("  bgWinColor Differs:");
			pw.println("   <" + bgWinColor);
			pw.println("   >" + compBlock_.bgWinColor);
		}
		if(!bgWinGraphic.equals(compBlock_.bgWinGraphic)) {
			pw.println("  bgWinGraphic Differs:");
			pw.println("   <" + bgWinGraphic);
			pw.println("   >" + compBlock_.bgWinGraphic);
		}
		if(!bgWinTexture.equals(compBlock_.bgWinTexture)) {
			pw.println("  bgWinTexture Differs:");
			pw.println("   <" + bgWinTexture);
			pw.println("   >" + compBlock_.bgWinTexture);
		}
		if(!preInstallClassName.equals(compBlock_.preInstallClassName)) {
			pw.println("  preInstallClassName Differs:");
			pw.println("   <" + preInstallClassName);
			pw.println("   >" + compBlock_.preInstallClassName);
		}
		if(!postInstallClassName.equals(compBlock_.postInstallClassName)) {
			pw.println("  postInstallClassName Differs:");
			pw.println("   <" + postInstallClassName);
			pw.println("   >" + compBlock_.postInstallClassName);
		}
		dependencies.compare(pw, compBlock_.dependencies);
		imageFile.compare(pw, compBlock_.imageFile);
		bgWinGraphicFile.compare(pw, compBlock_.bgWinGraphicFile);
		bgWinTextureFile.compare(pw, compBlock_.bgWinTextureFile);
		preInstallClassFile.compare(pw, compBlock_.preInstallClassFile);
		postInstallClassFile.compare(pw, compBlock_.postInstallClassFile);
        // When only one side is null, both array references are printed. A length mismatch prints
        // the two lengths and skips the element comparison.
        if ((features == null) && (compBlock_.features != null)) {
            pw.println("  features Differs:");
            pw.println("   <" + features);
            pw.println("   >" + compBlock_.features);
        } else if ((features != null) && (compBlock_.features == null)) {
            pw.println("  features Differs:");
            pw.println("   <" + features);
            pw.println("   >" + compBlock_.features);
        } else if ((features != null) && (compBlock_.features != null)) {
            if (features.length != compBlock_.features.length) {
                pw.println("  features Length mismatch:"+features.length + " != " + compBlock_.features.length);
            } else {
                for (int i = 0; i < features.length; i++) {
                    features[i].compare(pw, compBlock_.features[i]);
                }
            }
        }
        if ((targetDirectories == null) && (compBlock_.targetDirectories != null)) {
            pw.println("  targetDirectories Differs:");
            pw.println("   <" + targetDirectories);
            pw.println("   >" + compBlock_.targetDirectories);
        } else if ((targetDirectories != null) && (compBlock_.targetDirectories == null)) {
            pw.println("  targetDirectories Differs:");
            pw.println("   <" + targetDirectories);
            pw.println("   >" + compBlock_.targetDirectories);
        } else if ((targetDirectories != null) && (compBlock_.targetDirectories != null)) {
            if (targetDirectories.length != compBlock_.targetDirectories.length) {
                pw.println("  targetDirectories Length mismatch:"+targetDirectories.length + " != " + compBlock_.targetDirectories.length);
            } else {
                for (int i = 0; i < targetDirectories.length; i++) {
                    targetDirectories[i].compare(pw, compBlock_.targetDirectories[i]);
                }
            }
        }
	}

    /**
     * Write this block to file.
     * If compress is specified, the block will be compressed before writing.<br>
     * Blocks can be written compressed or uncompressed, but must be read based on how they 
	 * were written, that is, if written uncompressed they must be read uncompressed,
	 * and blocks written compressed must be read compressed.
     * @param pibFile the file to write to
     * @param compress if specified the block is written compressed
	 * @return boolean indicating if write was successful
     */
	@Override
	public boolean writeBlock(PibFile pibFile, boolean compress) {
		boolean rc;
		// Both branches write the BLOCKVER layout with the same field order. The compressed branch
		// stores an int holding the compressed length, then the compressed bytes.
		if (compress) {
			rc = pibFile.openblock(getBlockType(), BLOCKVER);
			if (rc) {
				int sz = 0;
				try {
					byte rawArray[] = writeBlockToByteArray();
					// If rawArray is null, writing the block to the ByteArray failed
					if(rawArray == null) {
						return(false);
					}
					// sz keeps the uncompressed length, and that is what closeblock receives, not
					// the compressed length written just below.
					sz = rawArray.length;
					byte[] cmpArray = Xdr.compress(rawArray);
					pibFile.getFile().writeInt(cmpArray.length);
					pibFile.getFile().write(cmpArray);
				} catch (Exception e) {
					// Any exception while building, compressing or writing the payload returns
					// false without reaching closeblock.
					return(false);
				}			
				rc = pibFile.closeblock(sz);
				return(rc);
			} else return(rc);
		} else {
			// Write out block in non-compressed format
			 rc	=
			pibFile.openblock(getBlockType(), BLOCKVER)
			&& Xdr.writeString(pibFile.getFile(),name,240)
			&& Xdr.writeString(pibFile.getFile(),version,120)
			&& Xdr.writeString(pibFile.getFile(),group,120)
			&& Xdr.writeInt(pibFile.getFile(), priority)
			&& Xdr.writeString(pibFile.getFile(),appName,240)
			&& Xdr.writeString(pibFile.getFile(),minAppVersion,120)
			&& Xdr.writeString(pibFile.getFile(),maxAppVersion,120)
			&& Xdr.writeString(pibFile.getFile(),description,1024)
			&& Xdr.writeString(pibFile.getFile(),image,240)
			&& Xdr.writeString(pibFile.getFile(),bgWinSize,120)
			&& Xdr.writeString(pibFile.getFile(),bgWinText,1024)
			&& Xdr.writeString(pibFile.getFile(),bgWinTextFont,240)
			&& Xdr.writeString(pibFile.getFile(),bgWinTextColor,120)
			&& Xdr.writeString(pibFile.getFile(),bgWinColor,120)
			&& Xdr.writeString(pibFile.getFile(),bgWinGraphic,240)
			&& Xdr.writeString(pibFile.getFile(),bgWinTexture,240)
			&& Xdr.writeString(pibFile.getFile(),preInstallClassName,1024)
			&& Xdr.writeString(pibFile.getFile(),postInstallClassName,1024)
			&& dependencies.writeBlock(pibFile)
			&& imageFile.writeBlock(pibFile)
			&& bgWinGraphicFile.writeBlock(pibFile)
			&& bgWinTextureFile.writeBlock(pibFile)
			&& preInstallClassFile.writeBlock(pibFile)
			&& postInstallClassFile.writeBlock(pibFile)
            && FeatureDefinition.writeArray(pibFile, features)
            && TargetDirectory.writeArray(pibFile, targetDirectories)
				&& pibFile.closeblock();
		
			// The && chain stops at the first step that returns false. A failed step skips the
			// remaining fields and closeblock, and rc is false. If openblock fails, nothing of
			// this block is written.
			return(rc);
		}
	}

	/**
	 * Write block to a byte array, used for compressed writes
	 * @return byte array containing written block
	 */
	public byte[] writeBlockToByteArray() {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream s = new DataOutputStream(baos);
      // This sequence mirrors the uncompressed branch of writeBlock, without openblock and
      // closeblock. The numeric argument given to Xdr.writeString with each field (240, 120 or
      // 1024) must match between the two lists. A change to either list must also be made in the
      // other and in readBlock version 3.
      boolean rc =
			 Xdr.writeString(s,name,240)
			&& Xdr.writeString(s,version,120)
			&& Xdr.writeString(s,group,120)
			&& Xdr.writeInt(s, priority)
			&& Xdr.writeString(s,appName,240)
			&& Xdr.writeString(s,minAppVersion,120)
			&& Xdr.writeString(s,maxAppVersion,120)
			&& Xdr.writeString(s,description,1024)
			&& Xdr.writeString(s,image,240)
			&& Xdr.writeString(s,bgWinSize,120)
			&& Xdr.writeString(s,bgWinText,1024)
			&& Xdr.writeString(s,bgWinTextFont,240)
			&& Xdr.writeString(s,bgWinTextColor,120)
			&& Xdr.writeString(s,bgWinColor,120)
			&& Xdr.writeString(s,bgWinGraphic,240)
			&& Xdr.writeString(s,bgWinTexture,240)
			&& Xdr.writeString(s,preInstallClassName,1024)
			&& Xdr.writeString(s,postInstallClassName,1024)
			&& dependencies.writeBlock(s)
			&& imageFile.writeBlock(s)
			&& bgWinGraphicFile.writeBlock(s)
			&& bgWinTextureFile.writeBlock(s)
			&& preInstallClassFile.writeBlock(s)
			&& postInstallClassFile.writeBlock(s)
            && FeatureDefinition.writeArray(s, features)
            && TargetDirectory.writeArray(s, targetDirectories);
		// null reports failure, and writeBlock treats a null result as a failed write.
		if(rc) {
			try {
				return(baos.toByteArray());
        	} catch (Exception e) {
        		return(null);
        	}
		} else return(null);
	}

    /**
     * Write this block to file.
     * @param pibFile the file to write to
	 * @return boolean indicating if write was successful
     */
	public boolean writeBlock(PibFile pibFile) {
		// This always writes uncompressed, so the block must be read back through the uncompressed
		// path.
		return(writeBlock(pibFile, false));
	}

    /**
     * Read this block from platform pibFile.
     * If blockparm[1] is greater than zero the block is expected to be compressed; it is
     * expanded and then read with readBlock(DataInputStream, int). Otherwise it is read directly.
     * @param pibFile PibFile to read from
     * @param blockparm Block information
	 * @return boolean indicating if read was successful
     */
	@Override
	public boolean readBlock(PibFile pibFile, int[] blockparm) {
		// A positive blockparm[1] marks a compressed block, and the same value is handed to
		// Xdr.expand. blockparm[2] is the stored block version in both paths. Failures on the
		// compressed path are reported through showError and return false. The uncompressed path
		// below throws IllegalArgumentException instead, so callers must handle both outcomes.
		if (blockparm[1] > 0) {
			try {
				// The compressed payload starts with its byte count, which matches the writeInt
				// that writeBlock emits before the compressed bytes. A negative count is rejected
				// before any buffer is filled.
				int len = pibFile.getFile().readInt();
				if (len < 0) {
					throw new IllegalArgumentException("Invalid compressed length (" + len + ") in block: FeatureSet");
				}
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				int remaining = len;
				// A single read may return fewer bytes than asked for, so the loop runs until
				// exactly len bytes are collected. A negative count means the file ended inside
				// the block. When len is 0 the loop is skipped and an empty array goes to
				// Xdr.expand.
				while (remaining > 0) {
					int n = pibFile.getFile().read(chunk, 0, Math.min(chunk.length, remaining));
					if (n < 0) {
						throw new EOFException("Unexpected end of file in block: FeatureSet");
					}
					buf.write(chunk, 0, n);
					remaining -= n;
				}
				byte[] arr = buf.toByteArray();
				byte[] rawData = Xdr.expand(arr, (int)blockparm[1]);
				ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
				DataInputStream s = new DataInputStream(bais);
				// On this path _READVERSION_ is set by the stream reader, which also catches its
				// own failures and returns false.
				return(readBlock(s, blockparm[2]));				
			} catch (Exception ioe) {
				InstallFile_file.showError("FeatureSet","readBlock Error: ",ioe);
				return(false);
			} 
		}
		
		// Only the uncompressed path reaches this switch. The field order depends on the version.
		// Version 0 has no group, priority or dependencies. Version 1 adds dependencies after
		// postInstallClassName. Version 2 adds priority directly after version. Version 3 adds
		// group between version and priority. Fields that a version lacks are never assigned, so
		// they keep the value the object already had, which on a new object is the field
		// initializer.
		_READVERSION_ = blockparm[2];
		switch(_READVERSION_) {
			case 0:
			try {
				name = Xdr.readString(pibFile.getFile());
				version = Xdr.readString(pibFile.getFile());
				// Versions 0 and 1 store neither group nor priority, so both keep their current
				// values.
				appName = Xdr.readString(pibFile.getFile());
				minAppVersion = Xdr.readString(pibFile.getFile());
				maxAppVersion = Xdr.readString(pibFile.getFile());
				description = Xdr.readString(pibFile.getFile());
				image = Xdr.readString(pibFile.getFile());
				bgWinSize = Xdr.readString(pibFile.getFile());
				bgWinText = Xdr.readString(pibFile.getFile());
				bgWinTextFont = Xdr.readString(pibFile.getFile());
				bgWinTextColor = Xdr.readString(pibFile.getFile());
				bgWinColor = Xdr.readString(pibFile.getFile());
				bgWinGraphic = Xdr.readString(pibFile.getFile());
				bgWinTexture = Xdr.readString(pibFile.getFile());
				preInstallClassName = Xdr.readString(pibFile.getFile());
				postInstallClassName = Xdr.readString(pibFile.getFile());
				// Version 0 has no dependencies entry, so the current dependencies object is kept.
				imageFile = new FileDescription(pibFile);
				bgWinGraphicFile = new FileDescription(pibFile);
				bgWinTextureFile = new FileDescription(pibFile);
				preInstallClassFile = new FileDescription(pibFile);
				postInstallClassFile = new FileDescription(pibFile);
                features = FeatureDefinition.readArray(pibFile);
                targetDirectories = TargetDirectory.readArray(pibFile);
			}
			catch (IllegalArgumentException e) {
				// The exception is rethrown as is, so an IllegalArgumentException from a nested
				// reader keeps its message instead of being wrapped again by the catch below.
				throw e;
			}
			catch(Exception e) {
				// Any other failure, such as an IOException or end of file, becomes an
				// IllegalArgumentException that names the version being read.
				throw new IllegalArgumentException("Error reading block: FeatureSet (Ver. " + _READVERSION_ + ") " + e.getMessage());
			}
			break;
			case 1:
			try {
				name = Xdr.readString(pibFile.getFile());
				version = Xdr.readString(pibFile.getFile());
				appName = Xdr.readString(pibFile.getFile());
				minAppVersion = Xdr.readString(pibFile.getFile());
				maxAppVersion = Xdr.readString(pibFile.getFile());
				description = Xdr.readString(pibFile.getFile());
				image = Xdr.readString(pibFile.getFile());
				bgWinSize = Xdr.readString(pibFile.getFile());
				bgWinText = Xdr.readString(pibFile.getFile());
				bgWinTextFont = Xdr.readString(pibFile.getFile());
				bgWinTextColor = Xdr.readString(pibFile.getFile());
				bgWinColor = Xdr.readString(pibFile.getFile());
				bgWinGraphic = Xdr.readString(pibFile.getFile());
				bgWinTexture = Xdr.readString(pibFile.getFile());
				preInstallClassName = Xdr.readString(pibFile.getFile());
				postInstallClassName = Xdr.readString(pibFile.getFile());
				dependencies = new Dependency(pibFile);
				imageFile = new FileDescription(pibFile);
				bgWinGraphicFile = new FileDescription(pibFile);
				bgWinTextureFile = new FileDescription(pibFile);
				preInstallClassFile = new FileDescription(pibFile);
				postInstallClassFile = new FileDescription(pibFile);
                features = FeatureDefinition.readArray(pibFile);
                targetDirectories = TargetDirectory.readArray(pibFile);
			}
			catch (IllegalArgumentException e) {
				throw e;
			}
			catch(Exception e) {
				throw new IllegalArgumentException("Error reading block: FeatureSet (Ver. " + _READVERSION_ + ") " + e.getMessage());
			}
			break;
			case 2:
			try {
				name = Xdr.readString(pibFile.getFile());
				version = Xdr.readString(pibFile.getFile());
				// Priority first appears in version 2, right after version. Group is still absent.
				priority = Xdr.readInt(pibFile.getFile());
				appName = Xdr.readString(pibFile.getFile());
				minAppVersion = Xdr.readString(pibFile.getFile());
				maxAppVersion = Xdr.readString(pibFile.getFile());
				description = Xdr.readString(pibFile.getFile());
				image = Xdr.readString(pibFile.getFile());
				bgWinSize = Xdr.readString(pibFile.getFile());
				bgWinText = Xdr.readString(pibFile.getFile());
				bgWinTextFont = Xdr.readString(pibFile.getFile());
				bgWinTextColor = Xdr.readString(pibFile.getFile());
				bgWinColor = Xdr.readString(pibFile.getFile());
				bgWinGraphic = Xdr.readString(pibFile.getFile());
				bgWinTexture = Xdr.readString(pibFile.getFile());
				preInstallClassName = Xdr.readString(pibFile.getFile());
				postInstallClassName = Xdr.readString(pibFile.getFile());
				dependencies = new Dependency(pibFile);
				imageFile = new FileDescription(pibFile);
				bgWinGraphicFile = new FileDescription(pibFile);
				bgWinTextureFile = new FileDescription(pibFile);
				preInstallClassFile = new FileDescription(pibFile);
				postInstallClassFile = new FileDescription(pibFile);
                features = FeatureDefinition.readArray(pibFile);
                targetDirectories = TargetDirectory.readArray(pibFile);
			}
			catch (IllegalArgumentException e) {
				throw e;
			}
			catch(Exception e) {
				throw new IllegalArgumentException("Error reading block: FeatureSet (Ver. " + _READVERSION_ + ") " + e.getMessage());
			}
			break;
			case 3:
			try {
				name = Xdr.readString(pibFile.getFile());
				version = Xdr.readString(pibFile.getFile());
				// Version 3 is the only layout that both write paths produce. This sequence must
				// stay identical to the field order in writeBlock and writeBlockToByteArray, or
				// blocks written now will not read back.
				group = Xdr.readString(pibFile.getFile());
				priority = Xdr.readInt(pibFile.getFile());
				appName = Xdr.readString(pibFile.getFile());
				minAppVersion = Xdr.readString(pibFile.getFile());
				maxAppVersion = Xdr.readString(pibFile.getFile());
				description = Xdr.readString(pibFile.getFile());
				image = Xdr.readString(pibFile.getFile());
				bgWinSize = Xdr.readString(pibFile.getFile());
				bgWinText = Xdr.readString(pibFile.getFile());
				bgWinTextFont = Xdr.readString(pibFile.getFile());
				bgWinTextColor = Xdr.readString(pibFile.getFile());
				bgWinColor = Xdr.readString(pibFile.getFile());
				bgWinGraphic = Xdr.readString(pibFile.getFile());
				bgWinTexture = Xdr.readString(pibFile.getFile());
				preInstallClassName = Xdr.readString(pibFile.getFile());
				postInstallClassName = Xdr.readString(pibFile.getFile());
				dependencies = new Dependency(pibFile);
				imageFile = new FileDescription(pibFile);
				bgWinGraphicFile = new FileDescription(pibFile);
				bgWinTextureFile = new FileDescription(pibFile);
				preInstallClassFile = new FileDescription(pibFile);
				postInstallClassFile = new FileDescription(pibFile);
                features = FeatureDefinition.readArray(pibFile);
                targetDirectories = TargetDirectory.readArray(pibFile);
			}
			catch (IllegalArgumentException e) {
				throw e;
			}
			catch(Exception e) {
				throw new IllegalArgumentException("Error reading block: FeatureSet (Ver. " + _READVERSION_ + ") " + e.getMessage());
			}
			break;
			default:
				// Any version outside 0..3 is rejected before a field is read. When BLOCKVER is
				// raised, a new case is needed both here and in readBlock(DataInputStream, int).
				throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: FeatureSet");
		}
		return(true);
	}

	/**
	 * Read this block from platform input stream.
	 * @param in DataInputStream to read from
	 * @param ver Version of the block to read
	 * @return boolean indicating if read was successful
	 */
	@Override
	public boolean readBlock(DataInputStream in, int ver) {
		// Unlike the file reader, every failure here is caught by the outer try, reported through
		// showError and turned into false. That includes an unsupported version. _READVERSION_ is
		// assigned before the switch, so it holds ver even when the read fails.
		try {
			
			_READVERSION_ = ver;
			 switch(_READVERSION_) {
			 	case 0:
			 	try {
					name = Xdr.readString(in);
					version = Xdr.readString(in);
					appName = Xdr.readString(in);
					minAppVersion = Xdr.readString(in);
					maxAppVersion = Xdr.readString(in);
					description = Xdr.readString(in);
					image = Xdr.readString(in);
					bgWinSize = Xdr.readString(in);
					bgWinText = Xdr.readString(in);
					bgWinTextFont = Xdr.readString(in);
					bgWinTextColor = Xdr.readString(in);
					bgWinColor = Xdr.readString(in);
					bgWinGraphic = Xdr.readString(in);
					bgWinTexture = Xdr.readString(in);
					preInstallClassName = Xdr.readString(in);
					postInstallClassName = Xdr.readString(in);
					// A version 0 stream has no dependencies, so the existing dependencies object
					// is left in place.
					imageFile = new FileDescription();
					imageFile.readBlock(in);
					bgWinGraphicFile = new FileDescription();
					bgWinGraphicFile.readBlock(in);
					bgWinTextureFile = new FileDescription();
					bgWinTextureFile.readBlock(in);
					preInstallClassFile = new FileDescription();
					preInstallClassFile.readBlock(in);
					postInstallClassFile = new FileDescription();
					postInstallClassFile.readBlock(in);
                    features = FeatureDefinition.readArray(in);
                    targetDirectories = TargetDirectory.readArray(in);
			 	}
			 	catch (IllegalArgumentException e) {
			 		throw e;
			 	}
			 	catch(Exception e) {
			 		throw new IllegalArgumentException("Error reading block: FeatureSet (Ver. " + _READVERSION_ + ") " + e.getMessage());
			 	}
			 	break;
			 	case 1:
			 	try {
					name = Xdr.readString(in);
					version = Xdr.readString(in);
					appName = Xdr.readString(in);
					minAppVersion = Xdr.readString(in);
					maxAppVersion = Xdr.readString(in);
					description = Xdr.readString(in);
					image = Xdr.readString(in);
					bgWinSize = Xdr.readString(in);
					bgWinText = Xdr.readString(in);
					bgWinTextFont = Xdr.readString(in);
					bgWinTextColor = Xdr.readString(in);
					bgWinColor = Xdr.readString(in);
					bgWinGraphic = Xdr.readString(in);
					bgWinTexture = Xdr.readString(in);
					preInstallClassName = Xdr.readString(in);
					postInstallClassName = Xdr.readString(in);
					// From version 1 on, each nested object is created new and then filled from
					// the stream, so no value from an earlier read survives.
					dependencies = new Dependency();
					dependencies.readBlock(in);
					imageFile = new FileDescription();
					imageFile.readBlock(in);
					bgWinGraphicFile = new FileDescription();
					bgWinGraphicFile.readBlock(in);
					bgWinTextureFile = new FileDescription();
					bgWinTextureFile.readBlock(in);
					preInstallClassFile = new FileDescription();
					preInstallClassFile.readBlock(in);
					postInstallClassFile = new FileDescription();
					postInstallClassFile.readBlock(in);
                    features = FeatureDefinition.readArray(in);
                    targetDirectories = TargetDirectory.readArray(in);
			 	}
			 	catch (IllegalArgumentException e) {
			 		throw e;
			 	}
			 	catch(Exception e) {
			 		throw new IllegalArgumentException("Error reading block: FeatureSet (Ver. " + _READVERSION_ + ") " + e.getMessage());
			 	}
			 	break;
			 	case 2:
			 	try {
					name = Xdr.readString(in);
					version = Xdr.readString(in);
					priority = Xdr.readInt(in);
					appName = Xdr.readString(in);
					minAppVersion = Xdr.readString(in);
					maxAppVersion = Xdr.readString(in);
					description = Xdr.readString(in);
					image = Xdr.readString(in);
					bgWinSize = Xdr.readString(in);
					bgWinText = Xdr.readString(in);
					bgWinTextFont = Xdr.readString(in);
					bgWinTextColor = Xdr.readString(in);
					bgWinColor = Xdr.readString(in);
					bgWinGraphic = Xdr.readString(in);
					bgWinTexture = Xdr.readString(in);
					preInstallClassName = Xdr.readString(in);
					postInstallClassName = Xdr.readString(in);
					dependencies = new Dependency();
					dependencies.readBlock(in);
					imageFile = new FileDescription();
					imageFile.readBlock(in);
					bgWinGraphicFile = new FileDescription();
					bgWinGraphicFile.readBlock(in);
					bgWinTextureFile = new FileDescription();
					bgWinTextureFile.readBlock(in);
					preInstallClassFile = new FileDescription();
					preInstallClassFile.readBlock(in);
					postInstallClassFile = new FileDescription();
					postInstallClassFile.readBlock(in);
                    features = FeatureDefinition.readArray(in);
                    targetDirectories = TargetDirectory.readArray(in);
			 	}
			 	catch (IllegalArgumentException e) {
			 		throw e;
			 	}
			 	catch(Exception e) {
			 		throw new IllegalArgumentException("Error reading block: FeatureSet (Ver. " + _READVERSION_ + ") " + e.getMessage());
			 	}
			 	break;
				case 3:
			 	try {
					name = Xdr.readString(in);
					version = Xdr.readString(in);
					group = Xdr.readString(in);
					priority = Xdr.readInt(in);
					appName = Xdr.readString(in);
					minAppVersion = Xdr.readString(in);
					maxAppVersion = Xdr.readString(in);
					description = Xdr.readString(in);
					image = Xdr.readString(in);
					bgWinSize = Xdr.readString(in);
					bgWinText = Xdr.readString(in);
					bgWinTextFont = Xdr.readString(in);
					bgWinTextColor = Xdr.readString(in);
					bgWinColor = Xdr.readString(in);
					bgWinGraphic = Xdr.readString(in);
					bgWinTexture = Xdr.readString(in);
					preInstallClassName = Xdr.readString(in);
					postInstallClassName = Xdr.readString(in);
					dependencies = new Dependency();
					dependencies.readBlock(in);
					imageFile = new FileDescription();
					imageFile.readBlock(in);
					bgWinGraphicFile = new FileDescription();
					bgWinGraphicFile.readBlock(in);
					bgWinTextureFile = new FileDescription();
					bgWinTextureFile.readBlock(in);
					preInstallClassFile = new FileDescription();
					preInstallClassFile.readBlock(in);
					postInstallClassFile = new FileDescription();
					postInstallClassFile.readBlock(in);
                    features = FeatureDefinition.readArray(in);
                    targetDirectories = TargetDirectory.readArray(in);
			 	}
			 	catch (IllegalArgumentException e) {
			 		throw e;
			 	}
			 	catch(Exception e) {
			 		throw new IllegalArgumentException("Error reading block: FeatureSet (Ver. " + _READVERSION_ + ") " + e.getMessage());
			 	}
			 	break;
			 	default:
					throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: FeatureSet");
			 }
			return(true);
		} catch (Exception e) {
			InstallFile_file.showError("FeatureSet","readBlock Error: ",e);
			return(false);
		} 
	}

	/**
	 * Lists the contents of this block to a print writer.
	 * @param dumpFile PrintWriter to write block's contents
	 * @return boolean indicating if dump was successful
	 */
	@Override
	public boolean dumpBlock(PrintWriter dumpFile) {
		// Any exception, for instance a null array or element, makes this return false after
		// whatever lines were already printed.
		try {
						dumpFile.println("Dumping Block: FeatureSet");
			dumpFile.println("   name=" + name);
			dumpFile.println("   version=" + version);
			dumpFile.println("   group=" + group);
			dumpFile.println("   priority=" + priority);
			dumpFile.println("   appName=" + appName);
			dumpFile.println("   minAppVersion=" + minAppVersion);
			dumpFile.println("   maxAppVersion=" + maxAppVersion);
			dumpFile.println("   description=" + description);
			dumpFile.println("   image=" + image);
			dumpFile.println("   bgWinSize=" + bgWinSize);
			dumpFile.println("   bgWinText=" + bgWinText);
			dumpFile.println("   bgWinTextFont=" + bgWinTextFont);
			dumpFile.println("   bgWinTextColor=" + bgWinTextColor);
			dumpFile.println("   bgWinColor=" + bgWinColor);
			dumpFile.println("   bgWinGraphic=" + bgWinGraphic);
			dumpFile.println("   bgWinTexture=" + bgWinTexture);
			dumpFile.println("   preInstallClassName=" + preInstallClassName);
			dumpFile.println("   postInstallClassName=" + postInstallClassName);
			dependencies.dumpBlock(dumpFile);
			imageFile.dumpBlock(dumpFile);
			bgWinGraphicFile.dumpBlock(dumpFile);
			bgWinTextureFile.dumpBlock(dumpFile);
			preInstallClassFile.dumpBlock(dumpFile);
			postInstallClassFile.dumpBlock(dumpFile);
            dumpFile.println("   features[]=");
            for (int i = 0; i < features.length; i++) {
                dumpFile.println("Element [" + i + " ]:");
                features[i].dumpBlock(dumpFile);
            }
            dumpFile.println("   targetDirectories[]=");
            for (int i = 0; i < targetDirectories.length; i++) {
                dumpFile.println("Element [" + i + " ]:");
                targetDirectories[i].dumpBlock(dumpFile);
            }
        	return(true);
		} catch (Exception e) {
			return(false);
		}
	}

	/**
	* Stores the state of this block.
	* @param state the Hashtable to store the state in.
	*/
	@Override
	public void storeState(Hashtable state) {
		// Hashtable rejects null values, so every field and every array element must be non-null
		// here. Objects and array elements are stored by reference, so later changes to them show
		// in the saved state.
		state.put("name",name);
		state.put("version",version);
		state.put("group",group);
		state.put("priority", new Integer(priority));
		state.put("appName",appName);
		state.put("minAppVersion",minAppVersion);
		state.put("maxAppVersion",maxAppVersion);
		state.put("description",description);
		state.put("image",image);
		state.put("bgWinSize",bgWinSize);
		state.put("bgWinText",bgWinText);
		state.put("bgWinTextFont",bgWinTextFont);
		state.put("bgWinTextColor",bgWinTextColor);
		state.put("bgWinColor",bgWinColor);
		state.put("bgWinGraphic",bgWinGraphic);
		state.put("bgWinTexture",bgWinTexture);
		state.put("preInstallClassName",preInstallClassName);
		state.put("postInstallClassName",postInstallClassName);
		state.put("dependencies",dependencies);
		state.put("imageFile",imageFile);
		state.put("bgWinGraphicFile",bgWinGraphicFile);
		state.put("bgWinTextureFile",bgWinTextureFile);
		state.put("preInstallClassFile",preInstallClassFile);
		state.put("postInstallClassFile",postInstallClassFile);
        // An array is saved as a NUM__ count plus one features_i or targetDirectories_i entry per
        // element. restoreState depends on these exact key names.
        state.put("NUM__features", new Integer(features.length));
        for (int i = 0; i < features.length; i++) {
            state.put("features_" + i, features[i]);
        }
        state.put("NUM__targetDirectories", new Integer(targetDirectories.length));
        for (int i = 0; i < targetDirectories.length; i++) {
            state.put("targetDirectories_" + i, targetDirectories[i]);
        }
	}

	/**
	* Retrieves the state information to restore this block.
	* @param state the Hashtable to restore the state from.
	*/
	@Override
	public void restoreState(Hashtable state) {
		// A key missing from state leaves the current value unchanged, so a partial table restores
		// only what it holds. Each value must have the type storeState put there, or the cast
		// throws ClassCastException.
		Object obj = null;
		obj = state.get("name");
		if(obj != null) setName((String) obj);
		obj = state.get("version");
		if(obj != null) setVersion((String) obj);
		obj = state.get("group");
		if(obj != null) setGroup((String) obj);
		obj = state.get("priority");
		if(obj != null) setPriority((int) (Integer) obj);
		obj = state.get("appName");
		if(obj != null) setAppName((String) obj);
		obj = state.get("minAppVersion");
		if(obj != null) setMinAppVersion((String) obj);
		obj = state.get("maxAppVersion");
		if(obj != null) setMaxAppVersion((String) obj);
		obj = state.get("description");
		if(obj != null) setDescription((String) obj);
		obj = state.get("image");
		if(obj != null) setImage((String) obj);
		obj = state.get("bgWinSize");
		if(obj != null) setBgWinSize((String) obj);
		obj = state.get("bgWinText");
		if(obj != null) setBgWinText((String) obj);
		obj = state.get("bgWinTextFont");
		if(obj != null) setBgWinTextFont((String) obj);
		obj = state.get("bgWinTextColor");
		if(obj != null) setBgWinTextColor((String) obj);
		obj = state.get("bgWinColor");
		if(obj != null) setBgWinColor((String) obj);
		obj = state.get("bgWinGraphic");
		if(obj != null) setBgWinGraphic((String) obj);
		obj = state.get("bgWinTexture");
		if(obj != null) setBgWinTexture((String) obj);
		obj = state.get("preInstallClassName");
		if(obj != null) setPreInstallClassName((String) obj);
		obj = state.get("postInstallClassName");
		if(obj != null) setPostInstallClassName((String) obj);
		obj = state.get("dependencies");
		if(obj != null) setDependencies((Dependency) obj);
		obj = state.get("imageFile");
		if(obj != null) setImageFile((FileDescription) obj);
		obj = state.get("bgWinGraphicFile");
		if(obj != null) setBgWinGraphicFile((FileDescription) obj);
		obj = state.get("bgWinTextureFile");
		if(obj != null) setBgWinTextureFile((FileDescription) obj);
		obj = state.get("preInstallClassFile");
		if(obj != null) setPreInstallClassFile((FileDescription) obj);
		obj = state.get("postInstallClassFile");
		if(obj != null) setPostInstallClassFile((FileDescription) obj);
		obj = state.get("NUM__features");
		// The stored count resizes the array and keeps existing elements up to the new length. New
		// slots stay null unless an entry fills them. For example, with length 2 and NUM__features
		// 4, elements 0 and 1 are kept and slots 2 and 3 come from features_2 and features_3. With
		// NUM__features 1, only element 0 is kept.
		if (obj != null) {
			int oldSize = (Integer) obj;
			FeatureDefinition[] temp_Arr = new FeatureDefinition[oldSize];
			for (int i=0; i<temp_Arr.length; i++) {
				if (i < features.length)temp_Arr[i]=features[i];
			}
			features = temp_Arr;
		}
		// This runs after the resize, so the bounds check in setFeatures covers every restored
		// index. Entries at or beyond the count are ignored.
		for (int i=0; i<features.length; i++) {
			obj = state.get("features_" + i);
			if(obj != null) setFeatures(i, (FeatureDefinition) obj);
		}
		obj = state.get("NUM__targetDirectories");
		// The same resize rule as for features applies, using NUM__targetDirectories.
		if (obj != null) {
			int oldSize = (Integer) obj;
			TargetDirectory[] temp_Arr = new TargetDirectory[oldSize];
			for (int i=0; i<temp_Arr.length; i++) {
				if (i < targetDirectories.length)temp_Arr[i]=targetDirectories[i];
			}
			targetDirectories = temp_Arr;
		}
		for (int i=0; i<targetDirectories.length; i++) {
			obj = state.get("targetDirectories_" + i);
			if(obj != null) setTargetDirectories(i, (TargetDirectory) obj);
		}
	}

}
