package com.lanlaza.install.client;

import java.util.ArrayList;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Extension of a TableModel to support the feature installer plugins.
 */
public class InstallItemTableModel<T extends AbstractInstallEntry> extends AbstractTableModel
{
    private final ArrayList<T> availableFeatures;
    private final PluginManager control;
    private final DescriptionViewer descView;
    private final AbstractInstallEntry.Action selectedAction;

    /**
     * Constructs a new InstallItemTableModel associated with a set of features, a
     * plugin for controlling install/remove actions and a panel for displaying
     * the descriptions of the features.
     *
     * @param items       The set of feature line items.
     * @param control     Controller for the plugin.
     * @param descView    Description display panel.
     * @param selectedAction The type of action to set the line item to when installing.
     */
    public InstallItemTableModel(ArrayList<T> items, PluginManager control,
                                 DescriptionViewer descView,
                                 AbstractInstallEntry.Action selectedAction)
    {
        // The model keeps the caller's list itself, not a copy, so rows are read from whatever
        // that list holds at the time of each call.
        availableFeatures = items;
        this.control = control;
        this.descView = descView;
        this.selectedAction = selectedAction;
    }

    /**
     * Returns the number of line items in the model.
     *
     * @return The number of line items in the model.
     */
    public int getRowCount()
    {
        return availableFeatures.size();
    }

    /**
     * Returns the number of columns associated with each item.
     *
     * @return The number of columns associated with each item.
     */
    public int getColumnCount()
    {
        // Must stay in step with the cases in getColumnName, getColumnClass and getValueAt, which
        // cover indexes 0 to 3.
        return 4;
    }

    /**
     * Retrieves the specified line item.
     *
     * @param row The row of the line item to retrieve.
     * @return Returns the line item corresponding to the specified row.
     */
    public AbstractInstallEntry getItemAt(int row)
    {
        // An out-of-range row throws IndexOutOfBoundsException from the list.
        return availableFeatures.get(row);
    }

    /**
     * Retrieves the name of the specified column.
     *
     * @param columnIndex The column number to get the name of.
     * @return The name of the specified column.
     */
    public String getColumnName(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
                // The check box column has no header text.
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

    /**
     * Provides the class for all cells of the specified column.
     *
     * @param columnIndex The column number to get the class of.
     * @return The class of all cells of the specified column.
     */
    public Class getColumnClass(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
                // Reporting Boolean lets JTable render and edit column 0 as a check box.
                return Boolean.class;
            case 1:
            case 2:
            case 3:
                return String.class;
        }
        return null;
    }

    /**
     * Determines if the cell at (rowIndex, columnIndex) is editable by the user.
     *
     * @param rowIndex  The row number to check if editable.
     * @param columnIndex   The column number to check if editable.
     * @return True, when the cell is editable. False, otherwise.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // Update the description display panel to show the item of this row.
        if (descView != null) {
            // Asking whether a cell is editable also moves the description panel to that row,
            // whatever the column.
            descView.changeDescription(availableFeatures.get(rowIndex));
        }

        // The user is only allowed to change whether or not the item is
        // installing and not the name, status or version fields.
        return columnIndex == 0;
    }

    /**
     * Retrieves the value of the cell at (rowIndex, columnIndex).
     *
     * @param rowIndex  The row index of the cell.
     * @param columnIndex   The column index of the cell.
     * @return The value of the cell at (rowIndex, columnIndex).
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        AbstractInstallEntry entry = availableFeatures.get(rowIndex);
        switch (columnIndex)
        {
            case 0:
                // Checked only when the entry's action equals this model's action; None or any
                // other action shows unchecked.
                return entry.getAction() == selectedAction;
            case 1:
                return entry.getName();
            case 2:
                // Entries that are not installed show an empty cell; any other status shows its
                // name in blue, centered.
                return entry.getStatus() == AbstractInstallEntry.Status.NotInstalled
                             ? ""
                             : "<HTML><CENTER><font color=\"#0000FF\">" + entry.getStatus() + "</font></CENTER></HTML>";
            case 3:
                return "<HTML><CENTER>" + entry.getVersion() + "</CENTER></HTML>";
        }
        return null;
    }

    /**
     * Sets the value of the cell at (rowIndex, columnIndex) to aValue.
     *
     * @param aValue        The value to change the cell to.
     * @param rowIndex  The row index of the cell.
     * @param columnIndex   The column index of the cell.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        AbstractInstallEntry entry = availableFeatures.get(rowIndex);
        switch (columnIndex)
        {
            case 0:
                // Only a value whose text is "true", in any case, selects the entry; anything else
                // resets its action to None.
                if (Boolean.valueOf(aValue.toString())) {
                    entry.setAction(selectedAction);
                } else {
                    entry.setAction(AbstractInstallEntry.Action.None);
                }
                if (control != null) {
                    // The action is read back after being set. Selecting pulls in the entry's
                    // prerequisites, and deselecting removes the features that depend on it.
                    if (entry.getAction() == selectedAction) {
                        control.ensureFeaturesInstalled(control.getPrerequisites(entry));
                    } else {
                        control.ensureFeaturesRemoved(control.getDependencies(entry));
                    }
                    fireTableRowsUpdated(rowIndex, rowIndex);
                }
                break;
        }
        // Runs for every column, including those that change nothing.
        if (descView != null) {
            descView.fireDataChanged();
        }
    }

    /**
     * Registers a new table model listener.
     *
     * @param l The listener to be added.
     */
    public void addTableModelListener(TableModelListener l)
    {
        super.addTableModelListener(l);
    }

    /**
     * Removes a table model listener.
     *
     * @param l The listener to be removed.
     */
    public void removeTableModelListener(TableModelListener l)
    {
        super.removeTableModelListener(l);
    }
}
