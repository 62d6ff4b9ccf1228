/*
 * Presents a list of installed features as a four-column table whose first column is a check box
 * marking a feature for removal. Reads go straight to the shared entries. Ticking or clearing the
 * box sets the entry's action and asks the PluginManager to remove dependent features or install
 * prerequisites, so the selection stays consistent. An optional DescriptionViewer is shown the
 * entry of each row the table queries for editing and is told whenever a value is set.
 */
package com.lanlaza.install.client;

import java.util.ArrayList;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

//
// Table model for maintenance panel.
//
/*  RemoveItemTableModel
 *
 *  Columns: remove check box, package name, remove marker, status.
 *     
 */
public class RemoveItemTableModel extends AbstractTableModel
{
    // Construction
    public RemoveItemTableModel (ArrayList<FeatureInstallEntry> items, PluginManager control, DescriptionViewer descView)
    {
        // The list is kept, not copied, so edits through setValueAt change the caller's entries;
        // control and descView may be null.
        this.items = items;
        this.control = control;
        this.descView = descView;
    }
    
    // TableModel interface implementation
    public int getRowCount()
    {
        return items.size();
    }
    public int getColumnCount()
    {
        return 4;
    }

    public AbstractInstallEntry getItemAt (int row)
    {
        return items.get(row);
    }
    
    public String getColumnName (int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
                return "";
            case 1:
                return "Package";
            case 2:
                return "";
            case 3:
                return "Status";
            default:
                return "";
        }
    }
    
    /**
     * Returning Boolean for column 0 makes a JTable render and edit that column as a check box.
     */
    public Class getColumnClass (int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
                return Boolean.class;
            case 1:
            case 2:
            case 3:
                return String.class;
            default:
                return null;
        }
    }
    
    public boolean isCellEditable (int rowIndex, int columnIndex)
    {
        // Called whenever the table checks editability, so it also points the description viewer
        // at the row's entry, whatever the column.
        if (descView != null)
        {
            descView.changeDescription(items.get(rowIndex));
        }
        
        switch (columnIndex)
        {
            case 0:
                return true;
            case 1:
            case 2:
            case 3:
            default:
                return false;
        }
    }
    
    public Object getValueAt (int rowIndex, int columnIndex)
    {
        AbstractInstallEntry entry = items.get(rowIndex);
        switch (columnIndex)
        {
            // Checked exactly when the entry's action is Remove.
            case 0:
                // are we removing ?
                return Boolean.valueOf(entry.getAction() == AbstractInstallEntry.Action.Remove);
            case 1:
                // product name
                return entry.getName();
            case 2:
                // HTML label: a centred red Remove marker only for entries marked for removal.
                if (entry.getAction() != AbstractInstallEntry.Action.Remove) {
                    return "";
                } else {
                    return "<HTML><CENTER><font color=\"#FF0000\">Remove</font></CENTER></HTML>";
                }                
            case 3:
                // Blank for NotInstalled, otherwise the status name in blue.
                if (entry.getStatus() == AbstractInstallEntry.Status.NotInstalled) {
                    return "";
                }else{
                    return "<HTML><CENTER><font color=\"#0000FF\">" + entry.getStatus() + "</font></CENTER></HTML>";
                }
            default:
                return null;
        }
    }
    
    public void setValueAt (Object aValue, int rowIndex, int columnIndex)
    {
        FeatureInstallEntry entry = items.get(rowIndex);
        switch (columnIndex)
        {
            case 0:
                // Accepts a Boolean or any value whose text is "true" in any case; anything else
                // clears the removal mark.
                if (Boolean.parseBoolean(aValue.toString()))
                    entry.setAction(AbstractInstallEntry.Action.Remove);
                else
                    entry.setAction(AbstractInstallEntry.Action.None);

                if (control != null)
                {
                    // Removing a feature also asks for the features that depend on it to be
                    // removed; keeping it asks for its prerequisites to be installed.
                    if (entry.getAction() == AbstractInstallEntry.Action.Remove) {
                        control.ensureFeaturesRemoved(control.getDependencies(entry));
                    } else
                    {
                        control.ensureFeaturesInstalled(control.getPrerequisites(entry));
                    }
                    fireTableRowsUpdated(rowIndex, rowIndex);
                }
                break;
            default:
                break;
        }
        
        if (descView != null)
        {
            // Runs after every setValueAt, whatever the column.
            descView.fireDataChanged();
        }
    }
    
    public void addTableModelListener (TableModelListener l)
    {
        super.addTableModelListener (l);
    }
    
    public void removeTableModelListener (TableModelListener l)
    {
        super.removeTableModelListener (l);
    }
    
    // Data
    private ArrayList<FeatureInstallEntry> items = null;
    private PluginManager control = null;
    private DescriptionViewer descView = null;
}
