/*
 * Holds a feature record (a name, a description, required and selected flags, and five arrays of
 * nested blocks) and moves it to and from a versioned binary block through Xdr. writeBlock emits a
 * version integer of 1, then the scalar fields, then each nested array through its element type's
 * writeArray. readBlock reads the version first and picks the matching field layout; version 0
 * lacks only the trailing custom actions. The static readArray and writeArray pairs frame a list
 * of these records with a leading count. isEqual, compare and dumpBlock walk the fields in the
 * same order, and storeState and restoreState expose them to Swing undo support through a
 * Hashtable.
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
 * Implements StateEditable so a javax.swing.undo.StateEdit can snapshot this object before and
 * after an edit and put either snapshot back through restoreState.
 */
public class FeatureDefinition implements StateEditable {

    /**
     * Public and also reachable through setters. Both constructors set it to "New Feature" until a
     * read or a setter replaces it.
     */
    public String name;
    public String description;
    /**
     * Neither constructor assigns this field, so it stays false until readBlock or setRequired
     * changes it.
     */
    public boolean required;
    public boolean selected;
    /**
     * The five arrays start empty rather than null. storeState, dumpBlock and the indexed
     * accessors read .length on them, so they require non-null arrays.
     */
    public FileGroup[] files;
    public PlatformCondition[] platformConditions;
    public Notification[] notifications;
    public Launcher[] launchers;
    public CustomAction[] customActions;
    /**
     * The defaults are assigned before readBlock runs. A version-0 block holds no custom actions,
     * so customActions stays the empty array instead of null. readBlock(PibFile) returns true or
     * throws IllegalArgumentException, which leaves this constructor; its return value is not
     * needed.
     */
    public FeatureDefinition(PibFile pibFile) {
        name = "New Feature";
        description = "";
        selected = true;
        files = new FileGroup[0];
        platformConditions = new PlatformCondition[0];
        notifications = new Notification[0];
        launchers = new Launcher[0];
        customActions = new CustomAction[0];
        readBlock(pibFile);
    }

    /**
     * Builds a record with the same defaults as the reading constructor. readArray uses it to get
     * a fresh object before filling it from a block.
     */
    public FeatureDefinition() {
        name = "New Feature";
        description = "";
        selected = true;
        files = new FileGroup[0];
        platformConditions = new PlatformCondition[0];
        notifications = new Notification[0];
        launchers = new Launcher[0];
        customActions = new CustomAction[0];
    }

    /**
     * A constant tag naming the block kind. It matches the text used in the error messages and in
     * the dump header.
     */
    public String getBlockType() {
        return "FeatureDefinition";
    }

    /**
     * Returns -1 until readBlock has read a version number. After that it holds the value read,
     * even one the switch rejected, because the field is assigned before the version is checked. A
     * block holding 7 leaves 7 here after the exception.
     */
    public int getReadVersion() {
        return _READVERSION_;
    }

    public void setName(String val_) {
        name = val_;
    }

    public void setDescription(String val_) {
        description = val_;
    }

    public void setRequired(boolean val_) {
        required = val_;
    }

    public void setSelected(boolean val_) {
        selected = val_;
    }

    /**
     * Stores the caller's array itself. Later changes the caller makes to that array show through
     * this object, and this is the only way to change an array's length.
     */
    public void setFiles(FileGroup files_[]) {
        files = files_;
    }

    /**
     * Replaces one slot of the current array. Any index outside 0 to length minus one, such as -1
     * or length, throws ArrayIndexOutOfBoundsException with no message, so it cannot grow the
     * array. The other four indexed setters follow the same rule.
     */
    public void setFiles(int i, FileGroup val_) throws ArrayIndexOutOfBoundsException {
        if (i >= 0 && i < files.length) {
            files[i] = val_;
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    public void setPlatformConditions(PlatformCondition platformConditions_[]) {
        platformConditions = platformConditions_;
    }

    public void setPlatformConditions(int i, PlatformCondition val_) throws ArrayIndexOutOfBoundsException {
        if (i >= 0 && i < platformConditions.length) {
            platformConditions[i] = val_;
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    public void setNotifications(Notification notifications_[]) {
        notifications = notifications_;
    }

    public void setNotifications(int i, Notification val_) throws ArrayIndexOutOfBoundsException {
        if (i >= 0 && i < notifications.length) {
            notifications[i] = val_;
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    public void setLaunchers(Launcher launchers_[]) {
        launchers = launchers_;
    }

    public void setLaunchers(int i, Launcher val_) throws ArrayIndexOutOfBoundsException {
        if (i >= 0 && i < launchers.length) {
            launchers[i] = val_;
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    public void setCustomActions(CustomAction customActions_[]) {
        customActions = customActions_;
    }

    public void setCustomActions(int i, CustomAction val_) throws ArrayIndexOutOfBoundsException {
        if (i >= 0 && i < customActions.length) {
            customActions[i] = val_;
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean getRequired() {
        return required;
    }

    public boolean getSelected() {
        return selected;
    }

    /**
     * Returns the internal array itself, not a copy, so writes into the returned array change this
     * record.
     */
    public FileGroup[] getFiles() {
        return files;
    }

    /**
     * Uses the same bounds rule as the indexed setter: for an array of length 3, indexes 0 to 2
     * return an element and 3 throws. The other indexed getters behave the same way.
     */
    public FileGroup getFiles(int i) throws ArrayIndexOutOfBoundsException {
        if (i >= 0 && i < files.length) {
            return files[i];
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    public PlatformCondition[] getPlatformConditions() {
        return platformConditions;
    }

    public PlatformCondition getPlatformConditions(int i) throws ArrayIndexOutOfBoundsException {
        if (i >= 0 && i < platformConditions.length) {
            return platformConditions[i];
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    public Notification[] getNotifications() {
        return notifications;
    }

    public Notification getNotifications(int i) throws ArrayIndexOutOfBoundsException {
        if (i >= 0 && i < notifications.length) {
            return notifications[i];
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    public Launcher[] getLaunchers() {
        return launchers;
    }

    public Launcher getLaunchers(int i) throws ArrayIndexOutOfBoundsException {
        if (i >= 0 && i < launchers.length) {
            return launchers[i];
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    public CustomAction[] getCustomActions() {
        return customActions;
    }

    public CustomAction getCustomActions(int i) throws ArrayIndexOutOfBoundsException {
        if (i >= 0 && i < customActions.length) {
            return customActions[i];
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /**
     * Reports that this block has no primary key. getPK returns -1, and the foreign-key queries
     * below return null arrays or 0 whatever the index.
     */
    public boolean hasPK() {
        return false;
    }

    public int getPK() {
        return -1;
    }
    private static final String[] fkNames = null;

    public String[] getFkNames() {
        return fkNames;
    }

    /**
     * Ignores its argument and returns 0 for every index.
     */
    public int getFK(int i) {
        return 0;
    }
    private static final String[] childFKs = null;

    public String[] getChildFKs() {
        return childFKs;
    }

    /**
     * Checks that the scalar fields match, then, for each array, that both are null or both have
     * the same length with pairwise isEqual elements in index order. The same elements in a
     * different order count as different. It returns at the first mismatch, so later fields are
     * not examined.
     */
    public boolean isEqual(FeatureDefinition compBlock_) {

        // Strings are compared with equals, so case and whitespace differences count.
        if (!name.equals(compBlock_.name)) {
            return false;
        }
        if (!description.equals(compBlock_.description)) {
            return false;
        }
        if (required != compBlock_.required) {
            return false;
        }
        if (selected != compBlock_.selected) {
            return false;
        }
        // Both arrays null counts as a match. Exactly one null is a mismatch, decided before any
        // length check.
        if (files == null && compBlock_.files != null) {
            return false;
        }
        if (files != null && compBlock_.files == null) {
            return false;
        }
        if (files != null && compBlock_.files != null) {
            if (files.length != compBlock_.files.length) {
                return false;
            }
            // The lengths were already checked, so indexing compBlock_.files with i stays in
            // range. Elements are compared by their own isEqual, not by reference.
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isEqual(compBlock_.files[i])) {
                    return false;
                }
            }
        }
        if (platformConditions == null && compBlock_.platformConditions != null) {
            return false;
        }
        if (platformConditions != null && compBlock_.platformConditions == null) {
            return false;
        }
        if (platformConditions != null && compBlock_.platformConditions != null) {
            if (platformConditions.length != compBlock_.platformConditions.length) {
                return false;
            }
            for (int i = 0; i < platformConditions.length; i++) {
                if (!platformConditions[i].isEqual(compBlock_.platformConditions[i])) {
                    return false;
                }
            }
        }
        if (notifications == null && compBlock_.notifications != null) {
            return false;
        }
        if (notifications != null && compBlock_.notifications == null) {
            return false;
        }
        if (notifications != null && compBlock_.notifications != null) {
            if (notifications.length != compBlock_.notifications.length) {
                return false;
            }
            for (int i = 0; i < notifications.length; i++) {
                if (!notifications[i].isEqual(compBlock_.notifications[i])) {
                    return false;
                }
            }
        }
        if (launchers == null && compBlock_.launchers != null) {
            return false;
        }
        if (launchers != null && compBlock_.launchers == null) {
            return false;
        }
        if (launchers != null && compBlock_.launchers != null) {
            if (launchers.length != compBlock_.launchers.length) {
                return false;
            }
            for (int i = 0; i < launchers.length; i++) {
                if (!launchers[i].isEqual(compBlock_.launchers[i])) {
                    return false;
                }
            }
        }
        if (customActions == null && compBlock_.customActions != null) {
            return false;
        }
        if (customActions != null && compBlock_.customActions == null) {
            return false;
        }
        if (customActions != null && compBlock_.customActions != null) {
            if (customActions.length != compBlock_.customActions.length) {
                return false;
            }
            for (int i = 0; i < customActions.length; i++) {
                if (!customActions[i].isEqual(compBlock_.customActions[i])) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Writes a line-oriented diff to pw. Each differing field prints a header, then "<" with this
     * object's value and ">" with the other's. Unlike isEqual, it keeps going after a difference
     * so every field is reported.
     */
    public void compare(PrintWriter pw, FeatureDefinition compBlock_) {
        pw.println("Comparing sub-block type: FeatureDefinition");
        if (!name.equals(compBlock_.name)) {
            pw.println("  name Differs:");
            pw.println("   <" + name);
            pw.println("   >" + compBlock_.name);
        }
        if (!description.equals(compBlock_.description)) {
            pw.println("  description Differs:");
            pw.println("   <" + description);
            pw.println("   >" + compBlock_.description);
        }
        if (required != compBlock_.required) {
            pw.println("  required Differs:");
            pw.println("   <" + required);
            pw.println("   >" + compBlock_.required);
        }
        if (selected != compBlock_.selected) {
            pw.println("  selected Differs:");
            pw.println("   <" + selected);
            pw.println("   >" + compBlock_.selected);
        }
        // When only one side is null, both sides are printed with string concatenation, so the
        // null side appears as the text "null".
        if (files == null && compBlock_.files != null) {
            pw.println("  files Differs:");
            pw.println("   <" + files);
            pw.println("   >" + compBlock_.files);
        } else if (files != null && compBlock_.files == null) {
            pw.println("  files Differs:");
            pw.println("   <" + files);
            pw.println("   >" + compBlock_.files);
        } else if (files != null && compBlock_.files != null) {
            // On a length mismatch only the two lengths are printed, for example "files Length
            // mismatch:3 != 2", and no element is compared. Each element is compared only when the
            // lengths agree.
            if (files.length != compBlock_.files.length) {
                pw.println("  files Length mismatch:" + files.length + " != " + compBlock_.files.length);
            } else {
                for (int i = 0; i < files.length; i++) {
                    // Each nested compare prints its own output for its pair, so equal-length
                    // arrays always produce nested output even when the elements match.
                    files[i].compare(pw, compBlock_.files[i]);
                }
            }
        }
        if (platformConditions == null && compBlock_.platformConditions != null) {
            pw.println("  platformConditions Differs:");
            pw.println("   <" + platformConditions);
            pw.println("   >" + compBlock_.platformConditions);
        } else if (platformConditions != null && compBlock_.platformConditions == null) {
            pw.println("  platformConditions Differs:");
            pw.println("   <" + platformConditions);
            pw.println("   >" + compBlock_.platformConditions);
        } else if (platformConditions != null && compBlock_.platformConditions != null) {
            if (platformConditions.length != compBlock_.platformConditions.length) {
                pw.println("  platformConditions Length mismatch:" + platformConditions.length + " != " + compBlock_.platformConditions.length);
            } else {
                for (int i = 0; i < platformConditions.length; i++) {
                    platformConditions[i].compare(pw, compBlock_.platformConditions[i]);
                }
            }
        }
        if (notifications == null && compBlock_.notifications != null) {
            pw.println("  notifications Differs:");
            pw.println("   <" + notifications);
            pw.println("   >" + compBlock_.notifications);
        } else if (notifications != null && compBlock_.notifications == null) {
            pw.println("  notifications Differs:");
            pw.println("   <" + notifications);
            pw.println("   >" + compBlock_.notifications);
        } else if (notifications != null && compBlock_.notifications != null) {
            if (notifications.length != compBlock_.notifications.length) {
                pw.println("  notifications Length mismatch:" + notifications.length + " != " + compBlock_.notifications.length);
            } else {
                for (int i = 0; i < notifications.length; i++) {
                    notifications[i].compare(pw, compBlock_.notifications[i]);
                }
            }
        }
        if (launchers == null && compBlock_.launchers != null) {
            pw.println("  launchers Differs:");
            pw.println("   <" + launchers);
            pw.println("   >" + compBlock_.launchers);
        } else if (launchers != null && compBlock_.launchers == null) {
            pw.println("  launchers Differs:");
            pw.println("   <" + launchers);
            pw.println("   >" + compBlock_.launchers);
        } else if (launchers != null && compBlock_.launchers != null) {
            if (launchers.length != compBlock_.launchers.length) {
                pw.println("  launchers Length mismatch:" + launchers.length + " != " + compBlock_.launchers.length);
            } else {
                for (int i = 0; i < launchers.length; i++) {
                    launchers[i].compare(pw, compBlock_.launchers[i]);
                }
            }
        }
        if (customActions == null && compBlock_.customActions != null) {
            pw.println("  customActions Differs:");
            pw.println("   <" + customActions);
            pw.println("   >" + compBlock_.customActions);
        } else if (customActions != null && compBlock_.customActions == null) {
            pw.println("  customActions Differs:");
            pw.println("   <" + customActions);
            pw.println("   >" + compBlock_.customActions);
        } else if (customActions != null && compBlock_.customActions != null) {
            if (customActions.length != compBlock_.customActions.length) {
                pw.println("  customActions Length mismatch:" + customActions.length + " != " + compBlock_.customActions.length);
            } else {
                for (int i = 0; i < customActions.length; i++) {
                    customActions[i].compare(pw, compBlock_.customActions[i]);
                }
            }
        }
    }
    /**
     * Equal to the version number writeBlock writes first, and readBlock handles it alongside the
     * older version 0.
     */
    public static final int BLOCKVER = 1;

    /**
     * Writes the layout that case 1 of readBlock reads back: version 1, name, description,
     * required, selected, then the five arrays in the order files, platformConditions,
     * notifications, launchers, customActions. The && chain stops at the first write that returns
     * false, so bytes already written stay in the file and the method returns false. Name and
     * description go to Xdr.writeString with 120 and 240 as its third argument.
     */
    public boolean writeBlock(PibFile pibFile) {
        boolean rc = Xdr.writeInt(pibFile.getFile(), 1)
                && Xdr.writeString(pibFile.getFile(), name, 120)
                && Xdr.writeString(pibFile.getFile(), description, 240)
                && Xdr.writeBool(pibFile.getFile(), required)
                && Xdr.writeBool(pibFile.getFile(), selected)
                && FileGroup.writeArray(pibFile, files)
                && PlatformCondition.writeArray(pibFile, platformConditions)
                && Notification.writeArray(pibFile, notifications)
                && Launcher.writeArray(pibFile, launchers)
                && CustomAction.writeArray(pibFile, customActions);
        return rc;
    }

    /**
     * Writes the same bytes as the PibFile form, in the same order, to a DataOutputStream. A
     * reader on either side can therefore take data from either writer.
     */
    public boolean writeBlock(DataOutputStream s) {
        boolean rc = Xdr.writeInt(s, 1)
                && Xdr.writeString(s, name, 120)
                && Xdr.writeString(s, description, 240)
                && Xdr.writeBool(s, required)
                && Xdr.writeBool(s, selected)
                && FileGroup.writeArray(s, files)
                && PlatformCondition.writeArray(s, platformConditions)
                && Notification.writeArray(s, notifications)
                && Launcher.writeArray(s, launchers)
                && CustomAction.writeArray(s, customActions);
        return rc;
    }
    /**
     * Shared by both readBlock forms and read back by getReadVersion. Its starting value of -1 is
     * not a version that readBlock accepts.
     */
    private int _READVERSION_ = -1;

    /**
     * Reads the version integer, then the fields in the order that version was written. Any
     * failure leaves as IllegalArgumentException. On a failure, fields read before it have already
     * been overwritten, so the object may be partly updated. It returns true whenever it returns
     * at all.
     */
    public boolean readBlock(PibFile pibFile) {
        try {
            _READVERSION_ = Xdr.readInt(pibFile.getFile());
        } catch (Exception e) {
            // The underlying cause is dropped, so only this fixed message reports a failed version
            // read.
            throw new IllegalArgumentException("Error reading version no. for block: FeatureDefinition");
        }

        switch (_READVERSION_) {

            // Version 0 has the same layout as version 1 minus customActions, which keeps its
            // current value.
            case 0:
                try {
                    name = Xdr.readString(pibFile.getFile());
                    description = Xdr.readString(pibFile.getFile());
                    required = Xdr.readBool(pibFile.getFile());
                    selected = Xdr.readBool(pibFile.getFile());
                    files = FileGroup.readArray(pibFile);
                    platformConditions = PlatformCondition.readArray(pibFile);
                    notifications = Notification.readArray(pibFile);
                    launchers = Launcher.readArray(pibFile);

                } catch (IllegalArgumentException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IllegalArgumentException("Error reading block: FeatureDefinition (Ver. " + _READVERSION_ + ") " + e.getMessage());
                }
                break;
            case 1:
                try {
                    name = Xdr.readString(pibFile.getFile());
                    description = Xdr.readString(pibFile.getFile());
                    required = Xdr.readBool(pibFile.getFile());
                    selected = Xdr.readBool(pibFile.getFile());
                    files = FileGroup.readArray(pibFile);
                    platformConditions = PlatformCondition.readArray(pibFile);
                    notifications = Notification.readArray(pibFile);
                    launchers = Launcher.readArray(pibFile);
                    customActions = CustomAction.readArray(pibFile);

                } catch (IllegalArgumentException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IllegalArgumentException("Error reading block: FeatureDefinition (Ver. " + _READVERSION_ + ") " + e.getMessage());
                }
                break;
            // Any version other than 0 or 1, such as 2 or -1, is rejected before any field is
            // read.
            default:
                throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: FeatureDefinition");
        }
        return true;
    }

    /**
     * Uses the same layouts as the PibFile form, but the outer try turns every failure, including
     * an unsupported version, into a showError call and a false return instead of an exception.
     * readArray(DataInputStream) relies on that false return to stop reading.
     */
    public boolean readBlock(DataInputStream in) {
        try {
            try {
                _READVERSION_ = Xdr.readInt(in);
            } catch (Exception e) {
                throw new IllegalArgumentException("Error reading version no. for block: FeatureDefinition");
            }

            switch (_READVERSION_) {

                case 0:
                    try {
                        name = Xdr.readString(in);
                        description = Xdr.readString(in);
                        required = Xdr.readBool(in);
                        selected = Xdr.readBool(in);
                        files = FileGroup.readArray(in);
                        platformConditions = PlatformCondition.readArray(in);
                        notifications = Notification.readArray(in);
                        launchers = Launcher.readArray(in);

                    } catch (IllegalArgumentException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new IllegalArgumentException("Error reading block: FeatureDefinition (Ver. " + _READVERSION_ + ") " + e.getMessage());
                    }
                    break;
                case 1:
                    try {
                        name = Xdr.readString(in);
                        description = Xdr.readString(in);
                        required = Xdr.readBool(in);
                        selected = Xdr.readBool(in);
                        files = FileGroup.readArray(in);
                        platformConditions = PlatformCondition.readArray(in);
                        notifications = Notification.readArray(in);
                        launchers = Launcher.readArray(in);
                        customActions = CustomAction.readArray(in);

                    } catch (IllegalArgumentException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new IllegalArgumentException("Error reading block: FeatureDefinition (Ver. " + _READVERSION_ + ") " + e.getMessage());
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported Version (" + _READVERSION_ + ") encountered in block: FeatureDefinition");
            }
            // Reached only when one of the two known versions was read completely.
            return true;
        } catch (Exception e) {
            InstallFile_file.showError("FeatureDefinition", "readBlock Error: ", e);
            return false;
        }
    }

    /**
     * Prints each scalar as name=value, then each array under a heading with an "Element [i ]:"
     * line before the nested dump. Any exception, such as a null array or element, ends the dump
     * and returns false, and lines printed before it stay in the output.
     */
    public boolean dumpBlock(PrintWriter dumpFile) {
        try {
            dumpFile.println("Dumping Block: FeatureDefinition");
            dumpFile.println("   name=" + name);
            dumpFile.println("   description=" + description);
            dumpFile.println("   required=" + required);
            dumpFile.println("   selected=" + selected);
            dumpFile.println("   files[]=");
            for (int i = 0; i < files.length; i++) {
                dumpFile.println("Element [" + i + " ]:");
                files[i].dumpBlock(dumpFile);
            }
            dumpFile.println("   platformConditions[]=");
            for (int i = 0; i < platformConditions.length; i++) {
                dumpFile.println("Element [" + i + " ]:");
                platformConditions[i].dumpBlock(dumpFile);
            }
            dumpFile.println("   notifications[]=");
            for (int i = 0; i < notifications.length; i++) {
                dumpFile.println("Element [" + i + " ]:");
                notifications[i].dumpBlock(dumpFile);
            }
            dumpFile.println("   launchers[]=");
            for (int i = 0; i < launchers.length; i++) {
                dumpFile.println("Element [" + i + " ]:");
                launchers[i].dumpBlock(dumpFile);
            }
            dumpFile.println("   customActions[]=");
            for (int i = 0; i < customActions.length; i++) {
                dumpFile.println("Element [" + i + " ]:");
                customActions[i].dumpBlock(dumpFile);
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads a count n, then n blocks, each into a fresh default object. A count of 0 gives an
     * empty array. A negative count, or any exception from readBlock(PibFile), which throws rather
     * than returning false, reaches the catch and gives null after showError.
     */
    public static FeatureDefinition[] readArray(PibFile pibFile) {
        try {
            int arrSize = Xdr.readInt(pibFile.getFile());
            FeatureDefinition[] arr = new FeatureDefinition[arrSize];
            boolean rc = false;
            for (int i = 0; i < arrSize; i++) {
                arr[i] = new FeatureDefinition();
                rc = arr[i].readBlock(pibFile);
                if (!rc) {
                    InstallFile_file.showError("FeatureDefinition", "readBlock Error", null);
                    return null;
                }
            }
            // Returned only when every block read, so callers get either a complete array or null,
            // never a partly filled one.
            return arr;
        } catch (Exception e) {
            InstallFile_file.showError("FeatureDefinition", "readArray exception", e);
            return null;
        }
    }

    /**
     * Writes the element count and then each block in index order. A null array is written as
     * count 0, so reading it back yields an empty array, not null. It stops at the first element
     * whose write returns false, and a null element throws and is reported through showError.
     */
    public static boolean writeArray(PibFile pibFile, FeatureDefinition[] arr) {
        try {
            boolean rc = false;
            if (arr == null) {
                rc = Xdr.writeInt(pibFile.getFile(), 0);
                return rc;
            }
            rc = Xdr.writeInt(pibFile.getFile(), arr.length);
            if (!rc) {
                return false;
            }
            for (int i = 0; i < arr.length; i++) {
                rc = arr[i].writeBlock(pibFile);
                if (!rc) {
                    return false;
                }
            }
        } catch (Exception e) {
            InstallFile_file.showError("FeatureDefinition", "writeArray exception", e);
            return false;
        }
        return true;
    }

    /**
     * Same framing as the PibFile form, but readBlock(DataInputStream) reports its own errors and
     * returns false. The !rc check then shows a second, general error and returns null. A negative
     * count still reaches the catch.
     */
    public static FeatureDefinition[] readArray(DataInputStream in) {
        try {
            int arrSize = Xdr.readInt(in);
            FeatureDefinition[] arr = new FeatureDefinition[arrSize];
            boolean rc = false;
            for (int i = 0; i < arrSize; i++) {
                arr[i] = new FeatureDefinition();
                rc = arr[i].readBlock(in);
                if (!rc) {
                    InstallFile_file.showError("FeatureDefinition", "readBlock Error", null);
                    return null;
                }
            }
            return arr;
        } catch (Exception e) {
            InstallFile_file.showError("FeatureDefinition", "readArray exception", e);
            return null;
        }
    }

    /**
     * Same framing as the PibFile writeArray: count first, with a null array written as 0, then
     * each element's block.
     */
    public static boolean writeArray(DataOutputStream s, FeatureDefinition[] arr) {
        try {
            boolean rc = false;
            if (arr == null) {
                rc = Xdr.writeInt(s, 0);
                return rc;
            }
            rc = Xdr.writeInt(s, arr.length);
            if (!rc) {
                return false;
            }
            for (int i = 0; i < arr.length; i++) {
                rc = arr[i].writeBlock(s);
                if (!rc) {
                    return false;
                }
            }
        } catch (Exception e) {
            InstallFile_file.showError("FeatureDefinition", "writeArray exception", e);
            return false;
        }
        return true;
    }

    /**
     * Records each scalar under its field name, with the two booleans boxed. Each array is stored
     * as a NUM__ length entry plus one entry per element under keys such as "files_0" and
     * "files_1". The element objects themselves go into the table, so later changes made inside an
     * element are seen through the stored reference as well.
     */
    @Override
    public void storeState(Hashtable state) {
        int i;
        state.put("name", name);
        state.put("description", description);
        state.put("required", new Boolean(required));
        state.put("selected", new Boolean(selected));
        state.put("NUM__files", new Integer(files.length));
        for (i = 0; i < files.length; i++) {
            state.put("files_" + i, files[i]);
        }
        state.put("NUM__platformConditions", new Integer(platformConditions.length));
        for (i = 0; i < platformConditions.length; i++) {
            state.put("platformConditions_" + i, platformConditions[i]);
        }
        state.put("NUM__notifications", new Integer(notifications.length));
        for (i = 0; i < notifications.length; i++) {
            state.put("notifications_" + i, notifications[i]);
        }
        state.put("NUM__launchers", new Integer(launchers.length));
        for (i = 0; i < launchers.length; i++) {
            state.put("launchers_" + i, launchers[i]);
        }
        state.put("NUM__customActions", new Integer(customActions.length));
        for (i = 0; i < customActions.length; i++) {
            state.put("customActions_" + i, customActions[i]);
        }
    }

    /**
     * Applies only the keys present in the table, so a partial snapshot leaves the other fields as
     * they are. Values are cast to the types storeState stores, so other types give
     * ClassCastException. The booleans unbox through the setters.
     */
    @Override
    public void restoreState(Hashtable state) {
        int i;
        int oldSize;
        Object obj = null;
        obj = state.get("name");
        if (obj != null) {
            setName((String) obj);
        }
        obj = state.get("description");
        if (obj != null) {
            setDescription((String) obj);
        }
        obj = state.get("required");
        if (obj != null) {
            setRequired((Boolean) obj);
        }
        obj = state.get("selected");
        if (obj != null) {
            setSelected((Boolean) obj);
        }
        // resize each array to the stored length, keeping the elements that still fit
        obj = state.get("NUM__files");
        // Example: files has 3 elements and NUM__files is 2. A new array of 2 keeps files[0] and
        // files[1], and the third is dropped. If NUM__files were 4, slots 2 and 3 would stay null
        // unless the loop below finds files_2 and files_3.
        if (obj != null) {
            oldSize = (Integer) obj;
            FileGroup[] temp_Arr = new FileGroup[oldSize];
            for (i = 0; i < temp_Arr.length; i++) {
                if (i < files.length) {
                    temp_Arr[i] = files[i];
                }
            }
            files = temp_Arr;
        }
        // Runs after the resize so every stored element index fits the new length and setFiles
        // never throws here. Any index with no stored entry keeps the element carried over by the
        // resize.
        for (i = 0; i < files.length; i++) {
            obj = state.get("files_" + i);
            if (obj != null) {
                setFiles(i, (FileGroup) obj);
            }
        }
        // Same resize-then-fill sequence as for files, keyed by NUM__platformConditions and
        // platformConditions_i.
        obj = state.get("NUM__platformConditions");
        if (obj != null) {
            oldSize = (Integer) obj;
            PlatformCondition[] temp_Arr = new PlatformCondition[oldSize];
            for (i = 0; i < temp_Arr.length; i++) {
                if (i < platformConditions.length) {
                    temp_Arr[i] = platformConditions[i];
                }
            }
            platformConditions = temp_Arr;
        }
        for (i = 0; i < platformConditions.length; i++) {
            obj = state.get("platformConditions_" + i);
            if (obj != null) {
                setPlatformConditions(i, (PlatformCondition) obj);
            }
        }
        // Same resize-then-fill sequence, keyed by NUM__notifications and notifications_i.
        obj = state.get("NUM__notifications");
        if (obj != null) {
            oldSize = (Integer) obj;
            Notification[] temp_Arr = new Notification[oldSize];
            for (i = 0; i < temp_Arr.length; i++) {
                if (i < notifications.length) {
                    temp_Arr[i] = notifications[i];
                }
            }
            notifications = temp_Arr;
        }
        for (i = 0; i < notifications.length; i++) {
            obj = state.get("notifications_" + i);
            if (obj != null) {
                setNotifications(i, (Notification) obj);
            }
        }
        // Same resize-then-fill sequence, keyed by NUM__launchers and launchers_i.
        obj = state.get("NUM__launchers");
        if (obj != null) {
            oldSize = (Integer) obj;
            Launcher[] temp_Arr = new Launcher[oldSize];
            for (i = 0; i < temp_Arr.length; i++) {
                if (i < launchers.length) {
                    temp_Arr[i] = launchers[i];
                }
            }
            launchers = temp_Arr;
        }
        for (i = 0; i < launchers.length; i++) {
            obj = state.get("launchers_" + i);
            if (obj != null) {
                setLaunchers(i, (Launcher) obj);
            }
        }
        // Same resize-then-fill sequence, keyed by NUM__customActions and customActions_i. It is
        // the last array in the same order storeState writes them.
        obj = state.get("NUM__customActions");
        if (obj != null) {
            oldSize = (Integer) obj;
            CustomAction[] temp_Arr = new CustomAction[oldSize];
            for (i = 0; i < temp_Arr.length; i++) {
                if (i < customActions.length) {
                    temp_Arr[i] = customActions[i];
                }
            }
            customActions = temp_Arr;
        }
        for (i = 0; i < customActions.length; i++) {
            obj = state.get("customActions_" + i);
            if (obj != null) {
                setCustomActions(i, (CustomAction) obj);
            }
        }
    }
}
