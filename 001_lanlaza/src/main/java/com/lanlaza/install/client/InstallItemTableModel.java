/*
 * Shows a list of install entries in a four-column Swing table: a checkbox, the name, the status
 * and the version. A row is checked when its entry's action equals the action this model was built
 * with. Toggling the box sets that action or None and, when a PluginManager is given, asks its
 * manager to install prerequisites or remove dependent entries. An optional DescriptionViewer is
 * told which row is being edited and is refreshed after each edit.
 */
package com.lanlaza.install.client;

import java.util.ArrayList;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class InstallItemTableModel<T extends AbstractInstallEntry> extends AbstractTableModel{

    private final ArrayList<T> availableFeatures;
    private final PluginManager control;
    private final DescriptionViewer descView;
    /**
     * The action that a checked row receives, and the value that getValueAt compares against to
     * decide whether the box is shown checked.
     */
    private final AbstractInstallEntry.Action selectedAction;

    public InstallItemTableModel(ArrayList<T> items, PluginManager control, DescriptionViewer descView, AbstractInstallEntry.Action selectedAction){
        this.availableFeatures = items;
        this.control = control;
        this.descView = descView;
        this.selectedAction = selectedAction;
    }

    @Override
    public int getRowCount() {
        return availableFeatures.size();
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    public AbstractInstallEntry getItemAt(int row){
        return availableFeatures.get(row);
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch(columnIndex){
            case 0:
                return "";
            case 1:
                return "Package";
            case 2:
                return "Status";
            case 3:
                return "Available";
        }

        return "";
    }

    @Override
    public Class getColumnClass(int columnIndex) {

        switch(columnIndex){
            case 0:
                return Boolean.class;
            case 1:
            case 2:
            case 3:
                return String.class;
        }
        return null;
    }

    /**
     * Besides answering, this points the description viewer at the row, so trying to edit any cell
     * shows that entry's description; only the checkbox column is editable.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if(descView!=null){
            descView.changeDescription(availableFeatures.get(rowIndex));
        }        
        return (columnIndex==0);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        AbstractInstallEntry entry = availableFeatures.get(rowIndex);
        switch(columnIndex){
            case 0:
               return (entry.getAction()==selectedAction);
            case 1:
                return entry.getName();
            case 2:
                // Entries that are not installed show a blank status; any other status is shown in
                // centered blue HTML.
                if (entry.getStatus() == AbstractInstallEntry.Status.NotInstalled) {
                    return "";
                }
                return "<HTML><CENTER><font color=\"#0000FF\">" + entry.getStatus() + "</font></CENTER></HTML>";
            case 3:
                return "<HTML><CENTER>" + entry.getVersion() + "</CENTER></HTML>";
        }

        return null;

    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        AbstractInstallEntry entry = availableFeatures.get(rowIndex);
        switch(columnIndex){
            case 0:
                // The value goes through toString and Boolean.valueOf, so only the text "true", in
                // any letter case, checks the row; a null value would throw.
                if (Boolean.valueOf(aValue.toString())) {
                    entry.setAction(selectedAction);
                } else {
                    entry.setAction(AbstractInstallEntry.Action.None);
                }

                // Checking a row installs its prerequisites and unchecking removes its
                // dependencies; the row is redrawn only when a PluginManager is present.
                if (control != null) {
                    if (entry.getAction() == selectedAction) {
                        control.getManager().ensureFeaturesInstalled(control.getManager().getPrerequisites(entry));
                    } else {
                        control.getManager().ensureFeaturesRemoved(control.getManager().getDependencies(entry));
                    }
                    fireTableRowsUpdated(rowIndex, rowIndex);
                }
                break;
        }

        // The description viewer is refreshed after an edit to any column.
        if(descView!=null){
            descView.fireDataChanged();
        }

    }

    @Override
    public void addTableModelListener(TableModelListener l) {
        super.addTableModelListener(l);
    }

    @Override
    public void removeTableModelListener(TableModelListener l) {
        super.removeTableModelListener(l);
    }



}
