package com.lanlaza.install.client;

import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Slightly modified table allowing the selection between versions
 * The behavior of which is changed when  VERSION_SELECTION is set
 */
public class InstallTable extends JTable {
    
    /**
     * To get a ComboBox of versions to provide the user with a selection
     * among the versions or the options remove
     * @param row the row of the cell to edit, where the first row is 0
     * @param column the column of the cell to edit, where the first column is 0
     * @return the editor for this cell; if null return the
     * default editor for this cell
     * @see DefaultCellEditor#getTableCellEditorComponent
     */
    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        // Column 3 holds the version. The model must be an InstallItemTableModel or this cast
        // fails.
        if (column == 3) {
            InstallItem item = ((InstallItemTableModel)this.getModel()).getItemAt(row);
            JComboBox comboBox = new JComboBox();
            ArrayList<String> versions = item.getVersions();
            // With VERSION_SELECTION every version is offered. Otherwise only "Remove" (if listed)
            // and the current selection are offered.
            if (Updater.VERSION_SELECTION) {
                for (int i = 0 ; i < versions.size() ; i++) {
                    comboBox.addItem(versions.get(i));
                } 
            } else {
                if (item.getVersions().contains("Remove")) {
                    comboBox.addItem("Remove");
                }
                comboBox.addItem(item.getSelectedVersion());
            }
            // A single choice falls back to the default editor instead of a one-item combo box.
            if (comboBox.getItemCount() == 1) {
                return super.getCellEditor(row, column);
            } else {
                // The combo box opens on the item's current version.
                comboBox.setSelectedItem(item.getSelectedVersion()); 
                return new DefaultCellEditor(comboBox);
            }      
        } else {
            return super.getCellEditor(row, column);
        }
    }   
}
