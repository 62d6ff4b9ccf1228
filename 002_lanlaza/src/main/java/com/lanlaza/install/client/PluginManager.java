/*
 * Builds a modal Swing dialog that gathers candidate feature sets, either from .fts files in a
 * local directory or from an update server, and merges them with the installation log. From that
 * merged list it drops superseded versions and entries with unmet dependencies, then lets the user
 * mark entries for install or removal. The constructor lays out the widgets and binds the two
 * tables to fListInstall and fListRemove, and showDialog runs initSearch to fill the lists before
 * the dialog opens. Buttons change the action on entries that are shared by all four lists, so a
 * change made through one list shows in every list. After the modal dialog closes, callers read
 * isCancelled and the getFeatureSet* methods, which report entries by action.
 */
package com.lanlaza.install.client;

import com.lanlaza.install.common.ServletConnection;
import com.lanlaza.install.pib.Application;
import com.lanlaza.install.pib.FeatureSet;
import com.lanlaza.install.pib.InstallFile_file;
import com.lanlaza.util.BlockingDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

/**
 * Implements DescriptionViewer through changeDescription and fireDataChanged, and passes itself to
 * both table models when they are built.
 */
public class PluginManager extends javax.swing.JDialog implements DescriptionViewer
{
    private final Application application;
    private final File installDir;
    private final File packageDir;
    /**
     * Chooses between getAllFeatureSets and getFeatureSets when internetSearch queries the server.
     */
    private final boolean allPlugins;
    /**
     * Every entry found by the search, plus entries made for logged installs that had no matching
     * feature set file; initSearch sorts it, and dependency and update lookups scan it.
     */
    private final ArrayList<FeatureInstallEntry> fListComplete = new ArrayList<>();
    /**
     * Subset of fListComplete left after superseded versions and entries with unmet PLUGIN
     * dependencies are pruned; the three getFeatureSet* methods report only from this list.
     */
    private final ArrayList<FeatureInstallEntry> fListAvailable = new ArrayList<>();
    /**
     * Available entries whose status is Installed, shown in the Remove tab.
     */
    private final ArrayList<FeatureInstallEntry> fListRemove = new ArrayList<>();
    /**
     * Available entries whose status is NotInstalled, shown in the New/Updates tab;
     * fireDataChanged indexes this list by the selected row of that table.
     */
    private final ArrayList<FeatureInstallEntry> fListInstall = new ArrayList<>();
    /**
     * Filled only by internetSearch; stays an empty array if the server request throws, so no
     * remote entries are produced.
     */
    private FeatureSet[] featSets = new FeatureSet[0];
    /**
     * Set true by internetSearch and false by directorySearch; when true, getFeatureSetFiles
     * returns null instead of files.
     */
    private boolean remote = false;
    /**
     * Continue, or finding no set at all, sets this to false. Closing the window with
     * confirmation leaves it true.
     */
    private boolean cancelled = true;
    /**
     * When null, internetSearch falls back to the application's own update server.
     */
    private String updateServer = null;
    /**
     * Sent to the server only when both uid and pwd are non-null, and overwritten afterwards with
     * the values the connection holds.
     */
    private String uid;
    private String pwd;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton continueButton;
    private javax.swing.JScrollPane descScrollPane;
    private javax.swing.JTextArea descTextArea;
    private javax.swing.JButton deselectButton;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JPanel featuresPanel;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JScrollPane removeScrollPane;
    private javax.swing.JTable removeTable;
    private javax.swing.JButton selectAll;
    private javax.swing.JButton selectAvailable;
    private javax.swing.JButton selectUpdatesButton;
    private javax.swing.JTabbedPane tableTabs;
    private javax.swing.JScrollPane updateScrollPane;
    private javax.swing.JTable updateTable;

    /**
     * The dialog is modal (second super argument), so showDialog's setVisible(true) returns only
     * after the dialog is hidden again.
     */
    public PluginManager(Frame parent, String updateServer, Application application, File installDir, File packageDir,
            String uid, String pwd, boolean allPlugins)
    {
        super(parent, true);
        Updater.checkEventThread(this);
        this.application = application;
        this.installDir = installDir;
        this.packageDir = packageDir;
        this.allPlugins = allPlugins;
        this.uid = uid;
        this.pwd = pwd;
        this.updateServer = updateServer;

        // Must run before the models are set, because it creates both tables and gives each a
        // placeholder model that is replaced just below.
        initComponents();
        // The model wraps fListInstall itself rather than a copy, so entries that initSearch adds
        // later appear once fireDataChanged tells the table.
        updateTable.setModel(new InstallItemTableModel<>(fListInstall, this, this,
                AbstractInstallEntry.Action.Install));
        // First column capped at 20 pixels; rows are fixed at 16 pixels with no grid lines, and
        // the same settings are repeated for the remove table.
        updateTable.getColumnModel().getColumn(0).setMaxWidth(20);
        updateTable.getColumnModel().setColumnMargin(0);
        updateTable.setShowHorizontalLines(false);
        updateTable.setShowVerticalLines(false);
        updateTable.setRowHeight(16);

        removeTable.setModel(new RemoveItemTableModel(fListRemove, this, this));
        removeTable.getColumnModel().getColumn(0).setMaxWidth(20);
        removeTable.getColumnModel().setColumnMargin(0);
        removeTable.setShowHorizontalLines(false);
        removeTable.setShowVerticalLines(false);
        removeTable.setRowHeight(16);

        // Set up the details panel
        changeDescription(null);

        // Set unit scroll increment to something more reasonable
        updateScrollPane.getVerticalScrollBar().setUnitIncrement(8);
    }

    public void showDialog()
    {
        // Positioning is done before initSearch, so the dialog is centred on the parent even
        // though its contents are filled afterwards.
        setLocationRelativeTo(getParent());
        // When no entries are found, or the installer location cannot be resolved, the dialog is
        // never shown, and there is nothing to install or remove.
        if (initSearch())
        {
            setVisible(true);
        }
        else
        {
            cancelled = false;
        }
    }

    /**
     * Called once at the end of initSearch to decide which selection buttons can be used.
     */
    private void setButtonEnabled()
    {
        boolean allButtonFlag = false;
        // "Select Available" is enabled as soon as one available entry is NotInstalled and has no
        // action yet.
        for (Iterator it = fListAvailable.iterator(); it.hasNext();)
        {
            AbstractInstallEntry inst = (FeatureInstallEntry) it.next();
            if (inst.getStatus() == AbstractInstallEntry.Status.NotInstalled
                    && inst.getAction() == AbstractInstallEntry.Action.None)
            {
                allButtonFlag = true;
                break;
            }
        }

        // "Select Updates" is enabled when some non-installed available entry reports itself as a
        // better version of an installed one.
        boolean selectUpdatesFlag = false;
        for (Iterator it = fListAvailable.iterator(); it.hasNext();)
        {
            AbstractInstallEntry candidate = (FeatureInstallEntry) it.next();
            if (candidate.getStatus() == AbstractInstallEntry.Status.Installed)
            {
                for (Iterator it2 = fListAvailable.iterator(); it2.hasNext();)
                {
                    AbstractInstallEntry feature = (FeatureInstallEntry) it2.next();
                    if (feature.getStatus() != AbstractInstallEntry.Status.Installed)
                    {
                        if (feature.isBetterVersion(candidate))
                        {
                            selectUpdatesFlag = true;
                            // This break leaves only the inner scan, so the outer loop keeps
                            // going; the flag can only move from false to true.
                            break;
                        }
                    }
                }
            }
        }

        selectAvailable.setEnabled(allButtonFlag);
        selectUpdatesButton.setEnabled(selectUpdatesFlag);
    }

    /**
     * Fills all four lists and configures the tabs, returning false when the installer location
     * cannot be found or the search yields no entries at all.
     */
    private boolean initSearch()
    {
        String path;

        // The path is used only by the local directory scan, yet a failure to resolve it returns
        // false even when the server is searched.
        if (packageDir != null && packageDir.exists())
        {
            path = packageDir.getAbsolutePath();
        }
        else
        {

            URL url;
            try
            {
                // Finds where the class named Installer was loaded from, which is a jar file or a
                // class directory.
                url =
                        getClass().getClassLoader().loadClass("Installer").getProtectionDomain()
                        .getCodeSource().getLocation();
            }
            catch (ClassNotFoundException fnfe)
            {
                if (Updater.TRACE)
                {
                    System.err.println("initSearch JAR Location Not Found");
                }
                return false;
            }

            try
            {
                // Takes the parent directory of that location and URL-decodes it as UTF-8, so an
                // escaped sequence such as %20 in the path becomes a space.
                path = URLDecoder
                        .decode(new File(url.getFile()).getParentFile().getAbsolutePath(), "UTF-8");
            }
            catch (UnsupportedEncodingException uee)
            {
                if (Updater.TRACE)
                {
                    System.err.println("initSearch UnsupportedEncodingException");
                }
                return false;
            }
        }
        // LOCALDIST selects the directory scan; otherwise the entries come from the update server.
        if (Updater.LOCALDIST)
        {
            if (Updater.TRACE)
            {
                System.err.println("Retrieving application and feature list from local directory.");
            }
            fListComplete.addAll(directorySearch(path));
        }
        else
        {
            if (Updater.TRACE)
            {
                System.err.println("Retrieving application and feature list from update site.");
            }
            fListComplete.addAll(internetSearch());
        }

        if (Updater.TRACE)
        {
            System.err.println("Retrieved " + fListComplete.size() + " application and feature entries.");
        }

        // Load installed feature infos
        FeatureSet[] installedFeatSets = Updater.parseInstallLog(installDir, application);
        if (Updater.isTrace())
        {
            System.err
                    .println("PluginManager: Processing " + installedFeatSets.length + " feature sets from installation log.");
        }
        // Walks the log from the last set to the first and records each name once, so only the
        // last logged set for a name is used and earlier sets with that name are discarded.
        HashSet<String> installedNames = new HashSet<>();
        nextFeature: for (int i = installedFeatSets.length - 1; i >= 0; i--)
        {
            FeatureSet f = installedFeatSets[i];

            if (!installedNames.contains(f.getName()))
            {
                installedNames.add(f.getName());

                // A searched entry counts as installed only when both the name and the exact
                // version string match the logged set.
                for (FeatureInstallEntry entry : fListComplete)
                {
                    if (entry.getName().equals(f.getName()) && entry.getVersion().equals(f.getVersion()))
                    {
                        entry.setStatus(AbstractInstallEntry.Status.Installed);
                        if (Updater.isTrace())
                        {
                            System.err.println("PluginManager:     Processing installed feature (fts available): "
                                    + f.getName() + " v" + f.getVersion());
                        }
                        // Jumps straight to the next logged set, skipping the code below that adds
                        // an entry for an unmatched log record.
                        continue nextFeature;
                    }
                }

                // Feature is installed, but fts file doesn't exist so add it
                if (Updater.isTrace())
                {
                    System.err.println("PluginManager:     Processing installed feature (fts not available): "
                            + f.getName() + " v" + f.getVersion());
                }
                // No searched entry matches, so the logged set itself becomes an Installed entry;
                // no file is assigned to it here.
                FeatureInstallEntry inst = new FeatureInstallEntry(f);
                inst.setStatus(AbstractInstallEntry.Status.Installed);
                fListComplete.add(inst);
            }
            else
            {
                if (Updater.isTrace())
                {
                    System.err.println("PluginManager:     Discarding installed feature (previously handled): "
                            + f.getName() + " v" + f.getVersion());
                }
            }
        }

        // With nothing found and nothing installed, the dialog is not shown.
        if (fListComplete.isEmpty())
        {
            if (Updater.TRACE)
            {
                System.err.println("No plugins in list.");
            }
            return false;
        }
        // Uses FeatureInstallEntry's natural ordering, which fixes the row order of both tables.
        Collections.sort(fListComplete);

        // Drops NotInstalled entries that another entry beats; installed entries all pass this
        // step.
        fListAvailable.addAll(findNecessaryItems(fListComplete));
        boolean modificationFree = false;

        // TODO This is not terribly efficient
        ArrayList<FeatureInstallEntry> tempItems = new ArrayList<>(fListAvailable);
        // Repeats until a full pass removes nothing, because removing one entry can break the
        // dependency of another. Example: A needs B, B needs C, C is absent, scanned as [A, B].
        // Pass one keeps A (B is present) and removes B; pass two removes A; pass three changes
        // nothing and ends the loop.
        while (!modificationFree)
        {
            modificationFree = true;

            // Iterates the snapshot, so removals from fListAvailable do not disturb this loop;
            // removed entries are looked at again, but remove then returns false and does not
            // restart the loop.
            for (int insti = 0; insti < tempItems.size(); insti++)
            {
                FeatureInstallEntry inst = tempItems.get(insti);
                String[] types = inst.getFeatureSet().getDependencies().getDepType();
                String[] values = inst.getFeatureSet().getDependencies().getDepValue();
                for (int i = 0; i < types.length; i++)
                {
                    // Only PLUGIN dependencies are checked here, and names are compared
                    // case-sensitively against available entries of any version.
                    if (types[i].equals("PLUGIN"))
                    {
                        boolean available = false;
                        for (FeatureInstallEntry item : fListAvailable)
                        {
                            if (item.getName().equals(values[i]))
                            {
                                available = true;
                                break;
                            }
                        }

                        if (!available)
                        {
                            for (Iterator it2 = fListAvailable.iterator(); it2.hasNext();)
                            {
                                FeatureInstallEntry item = (FeatureInstallEntry) it2.next();
                                if (item.getName().equals(values[i]))
                                {
                                    available = true;
                                    break;
                                }
                            }
                        }

                        if (!available)
                        {
                            // The loop ends because every pass that sets modificationFree to false
                            // has made fListAvailable shorter.
                            if (fListAvailable.remove(inst))
                            {
                                modificationFree = false;
                                if (Updater.TRACE)
                                {
                                    System.err
                                            .println("The '" + inst.getName() + "' feature will not be installed due to the following dependency: "
                                                    + types[i] + ":" + values[i]);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Setup initial data
        for (FeatureInstallEntry inst : fListAvailable)
        {
            // An entry whose status is neither Installed nor NotInstalled goes into neither table.
            if (inst.getStatus() == AbstractInstallEntry.Status.Installed)
            {
                fListRemove.add(inst);
            }
            else if (inst.getStatus() == AbstractInstallEntry.Status.NotInstalled)
            {
                fListInstall.add(inst);
            }
        }

        // Preselects updates before the dialog opens; the null event is accepted because the
        // handler ignores it.
        selectUpdatesButtonActionPerformed(null);

        // Tab 0 is New/Updates and tab 1 is Remove; an empty list disables its tab, and titles
        // carry counts, such as "Remove (3)".
        tableTabs.setEnabledAt(0, !fListInstall.isEmpty());
        tableTabs.setEnabledAt(1, !fListRemove.isEmpty());
        tableTabs.setTitleAt(0, "New / Updates (" + fListInstall.size() + ")");
        tableTabs.setTitleAt(1, "Remove (" + fListRemove.size() + ")");
        setButtonEnabled();
        return true;
    }

    /**
     * Returns null in remote mode, so callers must handle that case; otherwise it returns the
     * files of available entries carrying the given action.
     */
    public File[] getFeatureSetFiles(AbstractInstallEntry.Action action)
    {
        if (remote)
        {
            return null;
        }
        ArrayList<File> list = new ArrayList<>();
        for (FeatureInstallEntry inst : fListAvailable)
        {
            if (inst.getAction() == action)
            {
                list.add(inst.getFile());
            }
        }
        return list.toArray(new File[list.size()]);
    }

    /**
     * Same selection as getFeatureSets, but returns names; entries outside fListAvailable are not
     * reported even when an action is set on them.
     */
    public String[] getFeatureSetNames(AbstractInstallEntry.Action action)
    {
        ArrayList<String> names = new ArrayList<>();
        for (FeatureInstallEntry inst : fListAvailable)
        {
            if (inst.getAction() == action)
            {
                names.add(inst.getName());
            }
        }
        return names.toArray(new String[names.size()]);
    }

    public FeatureSet[] getFeatureSets(AbstractInstallEntry.Action action)
    {
        ArrayList<FeatureSet> list = new ArrayList<>();
        for (FeatureInstallEntry inst : fListAvailable)
        {
            if (inst.getAction() == action)
            {
                list.add(inst.getFeatureSet());
            }
        }
        return list.toArray(new FeatureSet[list.size()]);
    }

    /**
     * Creates and lays out every widget; the constructor replaces the placeholder table models
     * afterwards.
     */
    private void initComponents()
    {
        mainPanel = new JPanel();
        featuresPanel = new JPanel();
        tableTabs = new JTabbedPane();
        updateScrollPane = new JScrollPane();
        updateTable = new JTable();
        removeScrollPane = new JScrollPane();
        removeTable = new JTable();
        detailsPanel = new JPanel();
        descScrollPane = new JScrollPane();
        descTextArea = new JTextArea();
        buttonPanel = new JPanel();
        selectAvailable = new JButton();
        deselectButton = new JButton();
        selectUpdatesButton = new JButton();
        selectAll = new JButton();
        continueButton = new JButton();
        jPanel1 = new JPanel();

        // Closing the window does nothing by itself; the listener below routes it through a
        // confirmation in formWindowClosing.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setTitle("Plugin Manager");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        mainPanel.setMinimumSize(new Dimension(658, 450));
        mainPanel.setPreferredSize(new Dimension(660, 320));
        mainPanel.setLayout(new GridBagLayout());

        featuresPanel.setLayout(new BorderLayout());

        tableTabs.setBackground(new Color(255, 255, 255));
        // The listener is registered before any tab is added, so adding the first tab, which
        // selects it, already runs tableTabsStateChanged and hides "Select All".
        tableTabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                tableTabsStateChanged(evt);
            }
        });

        updateScrollPane.setBackground(new Color(255, 255, 255));
        updateScrollPane.setDoubleBuffered(true);
        updateScrollPane.setMinimumSize(new Dimension(319, 240));
        updateScrollPane.setPreferredSize(new Dimension(319, 240));

        updateTable.setFont(updateTable.getFont());
        updateTable.setModel(new DefaultTableModel(new Object [][] {}, new String [] {"Title 1", "Title 2", "Title 3", "Title 4"}));
        updateTable.setGridColor(new Color(204, 204, 204));
        updateTable.getTableHeader().setReorderingAllowed(false);
        updateScrollPane.setViewportView(updateTable);

        // The index order set here (0 = New/Updates, 1 = Remove) is what initSearch and
        // tableTabsStateChanged rely on.
        tableTabs.addTab("New/Updates", updateScrollPane);

        removeScrollPane.setBackground(new Color(255, 255, 255));
        removeScrollPane.setDoubleBuffered(true);
        removeScrollPane.setMinimumSize(new Dimension(319, 240));
        removeScrollPane.setPreferredSize(new Dimension(319, 240));

        removeTable.setFont(removeTable.getFont());
        removeTable.setModel(new DefaultTableModel(new Object [][] {}, new String [] {"Title 1", "Title 2", "Title 3", "Title 4"}));
        removeTable.setGridColor(new Color(204, 204, 204));
        removeTable.getTableHeader().setReorderingAllowed(false);
        removeScrollPane.setViewportView(removeTable);

        tableTabs.addTab("Remove", removeScrollPane);

        featuresPanel.add(tableTabs, BorderLayout.CENTER);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 0, 5);
        // The features panel takes the first cell and the details panel the cell to its right;
        // both grow with the window.
        mainPanel.add(featuresPanel, gridBagConstraints);

        detailsPanel.setBorder(BorderFactory.createTitledBorder("Details"));
        detailsPanel.setMinimumSize(new Dimension(319, 340));
        detailsPanel.setPreferredSize(new Dimension(319, 480));
        detailsPanel.setLayout(new GridBagLayout());

        descScrollPane.setMinimumSize(new Dimension(24, 60));
        descScrollPane.setPreferredSize(new Dimension(204, 0));

        descTextArea.setColumns(20);
        descTextArea.setEditable(false);
        descTextArea.setLineWrap(true);
        descTextArea.setRows(3);
        descTextArea.setWrapStyleWord(true);
        descTextArea.setMinimumSize(new Dimension(280, 0));
        descScrollPane.setViewportView(descTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 2;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        detailsPanel.add(descScrollPane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 5, 0, 10);
        mainPanel.add(detailsPanel, gridBagConstraints);

        buttonPanel.setLayout(new GridBagLayout());

        selectAvailable.setText("Select Available");
        selectAvailable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectAvailableActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(2, 0, 2, 2);
        // "Select Available" and "Select All" share cell (0,0), and tableTabsStateChanged keeps
        // only one of them visible at a time.
        buttonPanel.add(selectAvailable, gridBagConstraints);

        deselectButton.setText("Deselect All");
        deselectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deselectButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 0);
        buttonPanel.add(deselectButton, gridBagConstraints);

        selectUpdatesButton.setText("Select Updates");
        selectUpdatesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectUpdatesButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        buttonPanel.add(selectUpdatesButton, gridBagConstraints);

        selectAll.setText("Select All");
        selectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectAllActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        buttonPanel.add(selectAll, gridBagConstraints);

        continueButton.setText("Continue");
        continueButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                continueButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        // The weighted spacer at column 7 takes the free width, pushing Continue to the right end
        // of the row.
        gridBagConstraints.gridx = 10;
        buttonPanel.add(continueButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.weightx = 1.0;
        buttonPanel.add(jPanel1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        // The button row spans both columns beneath the features and details panels.
        mainPanel.add(buttonPanel, gridBagConstraints);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }

    /**
     * For each NotInstalled entry in the install table, sets Install when it reports being a
     * better version of any installed entry in fListComplete; it only adds actions and never
     * clears them.
     */
    private void selectUpdatesButtonActionPerformed(ActionEvent evt)
    {
        if (Updater.isTrace())
        {
            System.err.println("SelectUpdates: Setting 'Install' action on updated features.");
        }

        nextCandidate:
        for (FeatureInstallEntry candidate : fListInstall)
        {
            if (candidate.getStatus() == AbstractInstallEntry.Status.NotInstalled)
            {
                if (Updater.isTrace())
                {
                    String g = candidate.getGroup();
                    if (g.isEmpty())
                    {
                        g = "-none-";
                    }
                    System.err.printf("SelectUpdates:     %16s v%-10s (%8s) is an update of: ",
                            candidate.getName(), candidate.getVersion(), g);
                }
                for (FeatureInstallEntry installedEntry : fListComplete)
                {
                    if (installedEntry.getStatus() == AbstractInstallEntry.Status.Installed)
                    {
                        if (candidate.isBetterVersion(installedEntry))
                        {
                            candidate.setAction(AbstractInstallEntry.Action.Install);
                            if (Updater.isTrace())
                            {
                                String g = installedEntry.getGroup();
                                if (g.isEmpty())
                                {
                                    g = "-none-";
                                }
                                System.err.printf("%16s v%-10s (%8s)%n", installedEntry.getName(),
                                        installedEntry.getVersion(), g);
                            }
                            // One installed match is enough; the search moves on to the next
                            // candidate.
                            continue nextCandidate;
                        }
                    }
                }
                if (Updater.isTrace())
                {
                    System.err.println("           -NONE-           ");
                }
            }
        }
        fireDataChanged();
    }

    /**
     * Clears the action on every available entry, including those shown in the Remove tab.
     */
    private void deselectButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        for (FeatureInstallEntry inst : fListAvailable)
        {
            inst.setAction(AbstractInstallEntry.Action.None);
        }
        fireDataChanged();
    }

    /**
     * Marks every NotInstalled install-table entry together with its prerequisites; prerequisites
     * come from fListComplete and may lie outside fListAvailable.
     */
    private void selectAvailableActionPerformed(java.awt.event.ActionEvent evt)
    {
        for (FeatureInstallEntry inst : fListInstall)
        {
            if (inst.getStatus() == AbstractInstallEntry.Status.NotInstalled)
            {
                inst.setAction(AbstractInstallEntry.Action.Install);
                ensureFeaturesInstalled(getPrerequisites(inst));
            }
        }

        fireDataChanged();
    }

    private void continueButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        // This action is invoked when the user explicitly presses
        // the continue button in the PluginManager.
        // Installed plugins that are superseded by a version being
        // installed will be flagged for removal.

        // For every installed plugin, check if there is a newer version
        // that is being installed.
        for (FeatureInstallEntry installedEntry : fListComplete)
        {
            // The scan covers all of fListComplete, so pairs are matched even when an entry was
            // pruned from fListAvailable.
            if (installedEntry.getStatus() == AbstractInstallEntry.Status.Installed)
            {
                // For each installed plugin, check all entries marked for install
                for (FeatureInstallEntry newEntry : fListComplete)
                {
                    if (newEntry.getAction() == AbstractInstallEntry.Action.Install && newEntry.isBetterVersion(installedEntry))
                    {
                        if (Updater.isTrace())
                        {
                            System.err.printf("PluginManager: %s v%s will be removed to make room for %s v%s.%n",
                                    installedEntry.getName(), installedEntry.getVersion(),
                                    newEntry.getName(), newEntry.getVersion());
                        }
                        // Several newer entries can match one installed entry; each match just
                        // sets Remove again.
                        installedEntry.setAction(AbstractInstallEntry.Action.Remove);
                    }
                }
            }
        }
        // Cleared before hiding, because hiding disposes the dialog and returns control to the
        // caller of showDialog.
        cancelled = false;
        setVisible(false);
    }

    /**
     * Only a Yes answer hides the dialog; cancelled stays true, so callers see the install as
     * cancelled.
     */
    private void formWindowClosing(WindowEvent evt)
    {
        int rc =
                JOptionPane.showConfirmDialog(this, "Are you sure you want to cancel installation?",
                        "Cancel Installation?", JOptionPane.YES_NO_OPTION);
        if (rc == JOptionPane.YES_OPTION)
        {
            setVisible(false);
        }
    }

    private void tableTabsStateChanged(ChangeEvent evt)
    {
        // Deselect All stays visible on both tabs, while the other buttons depend on which tab is
        // selected.
        selectAvailable.setVisible(tableTabs.getSelectedIndex() == 0);
        selectUpdatesButton.setVisible(tableTabs.getSelectedIndex() == 0);
        selectAll.setVisible(tableTabs.getSelectedIndex() == 1);
    }

    /**
     * Marks every installed entry for removal, together with each installed entry that depends on
     * it, directly or through other entries.
     */
    private void selectAllActionPerformed(java.awt.event.ActionEvent evt)
    {
        for (FeatureInstallEntry inst : fListRemove)
        {
            inst.setAction(AbstractInstallEntry.Action.Remove);
            ensureFeaturesRemoved(getDependencies(inst));
        }
        fireDataChanged();
    }

    /**
     * A missing directory shows a message and returns an empty list, and initSearch then continues
     * with the logged installs only.
     */
    private ArrayList<FeatureInstallEntry> directorySearch(String path)
    {

        remote = false;

        // Load features to be searched
        File sourceDir = new File(path);

        if (!sourceDir.exists())
        {
            JOptionPane.showMessageDialog(this, "Specified directory does not exist.", "Message", JOptionPane.INFORMATION_MESSAGE);
            return new ArrayList<>();
        }

        ArrayList<FeatureInstallEntry> items = new ArrayList<>();
        String appName = application.getName();

        // Search directories for feature set files for installation
        for (File file : listFTSFiles(sourceDir, Updater.instance.getAdnlFTSDirs()))
        {
            if (Updater.TRACE)
            {
                System.err.println("Checking file:" + file.getParent() + File.separator + file.getName()
                        + " for features.");
            }

            // Null when the file cannot be opened or holds no FeatureSet block; such files are
            // skipped.
            FeatureSet featSet = getFeatureSet(file);
            if (featSet != null)
            {
                // The set's application name must equal this application's name exactly, and the
                // application version must fall in the set's range.
                if (featSet.getAppName().equals(appName) &&
                        isValidVersion(featSet.getMinAppVersion(), featSet.getMaxAppVersion()))
                {

                    FeatureInstallEntry entry = new FeatureInstallEntry(featSet);
                    entry.setFile(file);
                    // Duplicates, which arise when one file is reached through several search
                    // directories, are filtered using FeatureInstallEntry.equals.
                    if (!items.contains(entry))
                    {
                        items.add(entry);
                    }
                }
            }
        }

        return items;
    }

    /**
     * Checks only readability and the name suffix; there is no dot before "fts" in the test and no
     * check for a regular file.
     */
    private class FeatureSetFileFilter implements FileFilter
    {

        @Override
        public boolean accept(File file)
        {
            if (file.canRead() && file.getName().endsWith("fts"))
            {
                return true;
            }
            return false;
        }
    }

    /**
     * Collects matching files from the root, from its immediate subdirectories (one level only)
     * and from the extra directories, then sorts them by path.
     */
    private File[] listFTSFiles(File parent, File[] adnlDirs)
    {
        FeatureSetFileFilter filter = new FeatureSetFileFilter();
        ArrayList<File> files = new ArrayList<>();
        // Add root
        if (parent.canRead())
        {
            files.addAll(Arrays.asList(parent.listFiles(filter)));
        }

        // Process the immediate subdirectories
        File[] contents = parent.listFiles();
        // listFiles yields null for an unreadable directory or one that cannot be listed; an empty
        // array then stands in so the loop below is skipped.
        if (contents == null)
        {
            contents = new File[0];
        }
        for (int i = 0; i < contents.length; i++)
        {
            if (contents[i].isDirectory())
            {
                if (contents[i].canRead())
                {
                    File[] subs = contents[i].listFiles(filter);
                    if (subs != null)
                    {
                        files.addAll(Arrays.asList(subs));
                    }
                }
            }
        }

        // Process additional file search directories
        if (adnlDirs != null)
        {
            for (int i = 0; i < adnlDirs.length; i++)
            {
                if (Updater.TRACE)
                {
                    System.err.println("Looking for fts packages in:" + adnlDirs[i]);
                }
                File[] adnlFiles = adnlDirs[i].listFiles(filter);
                if (adnlFiles != null)
                {
                    files.addAll(Arrays.asList(adnlFiles));
                }
            }
        }

        // Sorting by File's natural order makes the scan order, and so the order of the returned
        // entries, independent of directory listing order.
        Collections.sort(files); // Sort
        return files.toArray(new File[files.size()]);
    }

    /**
     * Matches when some set in the list has the same name and exactly the same version string.
     */
    private boolean contains(ArrayList<FeatureSet> list, FeatureSet feature)
    {
        for (FeatureSet f : list)
        {
            if (feature.getName().equals(f.getName()))
            {
                if (feature.getVersion().equals(f.getVersion()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private List<FeatureInstallEntry> internetSearch()
    {
        final ArrayList<FeatureInstallEntry> items = new ArrayList<>();
        // Set before connecting, so isRemote reports true even when the request fails.
        remote = true;
        ServletConnection connection = new ServletConnection(Updater.TRACE);
        if (updateServer == null)
        {
            connection.setServerName(application.getUpdateServer());
        }
        else
        {
            connection.setServerName(updateServer);
        }
        connection.setApplicationName(application.getName());
        connection.setGetVersion(application.getVersion());
        // Credentials are sent only when both are present; a lone uid or pwd is not passed on.
        if (uid != null && pwd != null)
        {
            connection.setUid(uid);
            connection.setPwd(pwd);
        }
        connection.openConnection();

        try
        {
            if (allPlugins)
            {
                featSets = connection.getAllFeatureSets();
            }
            else
            {
                featSets = connection.getFeatureSets();
            }
        }
        catch (IOException ioe)
        {
            // On failure featSets keeps its previous value, which is empty on first use, so the
            // search returns no entries.
            JOptionPane.showMessageDialog(this, "Could not retrieve plugins from internet source.", "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
        // Whatever credentials the connection holds after the request replace the fields, and
        // getUid and getPwd return them.
        uid = connection.getUid();
        pwd = connection.getPwd();

        // The run body converts each fetched set into an entry and hides its own progress dialog
        // when done; items is returned after start() returns.
        BlockingDialog retrieveDialog = new BlockingDialog(this, true) {
            @Override
            public void run()
            {
                try
                {
                    for (FeatureSet f : PluginManager.this.featSets)
                    {
                        items.add(new FeatureInstallEntry(f));
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                setVisible(false);
            }
        };
        retrieveDialog.setTitle("Checking current installation");
        retrieveDialog.setText("Checking status of installed packages");
        retrieveDialog.addText("Please wait.");
        retrieveDialog.start();
        return items;
    }

    /**
     * Returns true if the version of the application being run is contained in the range defined by minVersion and
     * maxVersion.
     *
     * @param minVersion The first acceptable version of the application
     * @param maxVersion The last acceptable version of the application, a null means all versions above and equal to
     *                   the first
     * @return Returns a boolean with the true-ness of the version
     */
    private boolean isValidVersion(String minVersion, String maxVersion)
    {
        String appVersion = application.getVersion();
        long appVerNo = calcVerno(appVersion);
        long minVerNo = calcVerno(minVersion);
        long maxVerNo = calcVerno(maxVersion);

        // An application version that is missing or does not parse accepts every feature set.
        if (appVerNo == -1)
        {
            return true;
        }

        // A null maxVersion means go to the end
        if (maxVerNo == -1)
        {
            // An invalid or missing minimum also gives -1, so it places no lower bound on the
            // version.
            maxVerNo = Long.MAX_VALUE;
        }

        if (appVerNo >= minVerNo && appVerNo <= maxVerNo)
        {
            return true;
        }
        return false;
    }

    /**
     * Takes in the dot format version string and returns a long value. The new version number will be compared to the
     * min and max version numbers.
     *
     * @param ver The short version number (i.e. 11.2.4) or null
     * @return The long version number, or -1 if ver is null, empty or invalid.
     */
    private static long calcVerno(String ver)
    {
        if (ver == null)
        {
            return -1;
        }

        ver = ver.trim();

        if (ver.length() == 0)
        {
            return -1;
        }

        // Allows one to four dot-separated groups of one to four digits; a trailing letter is
        // allowed only when there are at least two groups, so "7b" is rejected and yields -1.
        if (!ver.matches("([0-9]{1,4})(([.][0-9]{1,4}){1,3}([a-zA-Z]?))?"))
        {
            System.err.println("Invalid version number '" + ver + "'");
            return -1;
        }

        // Each group gets four decimal digits, and the last group gets two more for the optional
        // letter. Missing groups are filled with zeros up to four, so "11.2.4" gives
        // 1100020004000000 and "11.2.4b" gives 1100020004000011. A single group "7" gives
        // 700000000000000. Four groups of 9999 stay near 10^18, below Long.MAX_VALUE.
        long val = 0;
        String tokens[] = ver.split("[.]");
        for (int i = 0; i < tokens.length; i++)
        {
            // Each new group shifts the digits already gathered left by four places.
            val *= 10000;

            if (i == tokens.length - 1)
            {
                // Only the last group reserves two further digits, which hold the letter value.
                val *= 100;

                // Look for optional last character
                if (tokens[i].matches("[0-9]+[a-zA-Z]"))
                {
                    // The digits go above the letter slot, and the letter is read in base 36 after
                    // upper-casing, so A to Z map to 10 to 35.
                    val += Long.parseLong(tokens[i].replaceAll("([0-9]+)([a-zA-Z])", "$1")) * 100;

                    val +=
                            Long.parseLong(tokens[i].replaceAll("([0-9]+)([a-zA-Z])", "$2").toUpperCase(),
                                    36);
                }
                else
                {
                    // Without a letter the slot stays 0, so "11.2.4" compares below "11.2.4a".
                    val += Long.parseLong(tokens[i]) * 100;
                }
            }
            else
            {
                val += Long.parseLong(tokens[i]);
            }
        }
        for (int i = tokens.length; i < 4; i++)
        {
            // Division by 100 strips the letter slot, multiplying by 10^6 appends an empty group
            // and a new slot, and the modulo puts the letter back. Example: "1.2a" gives 1000210,
            // then 10002000010, then 100020000000010.
            val = (val / 100) * 10000 * 100 + val % 100;
        }
        return val;
    }

    /**
     * Returns the first FeatureSet block of the file, or null; the file is closed on every return
     * path.
     */
    public static FeatureSet getFeatureSet(File file)
    {
        InstallFile_file ftsFile = new InstallFile_file();
        // A non-zero result means the open failed.
        if (ftsFile.OpenImportFile(file.getAbsolutePath()) != 0)
        {
            ftsFile.Close(false);
            if (Updater.TRACE)
            {
                System.err.println("getFeatureSet failed to open: " + file);
            }
            return null;
        }
        // Arrays serve as out parameters that getNextBlock fills in with the block name and three
        // numbers.
        final String[] blocktype = new String[1];
        final int[] blockparm = new int[3];

        while (ftsFile.getNextBlock(blocktype, blockparm))
        {
            if (blocktype[0].trim().equals("FeatureSet"))
            {
                RandomAccessFile ra = ftsFile.getFile();
                try
                {
                    // The returned position is discarded; if the call throws, the file is closed
                    // and null is returned.
                    ra.getFilePointer();
                }
                catch (IOException ex)
                {
                    if (Updater.TRACE)
                    {
                        System.err.println("getFeatureSet IOException reading: " + file);
                        ex.printStackTrace();
                    }
                    ftsFile.Close(false);
                    return null;
                }
                // Built while the reader sits on the matching block, so the file is closed only
                // after construction.
                FeatureSet featSet = new FeatureSet(ftsFile, blockparm);
                ftsFile.Close(false);
                return featSet;
            }
            // Skips a non-matching block using the first number that getNextBlock filled in.
            ftsFile.SkipBlock(blockparm[0]);
        }
        ftsFile.Close(false);
        if (Updater.TRACE)
        {
            System.err.println("getFeatureSet No feature set in: " + file);
        }
        return null;
    }

    /**
     * Hiding also disposes the dialog, so every path that closes it releases its resources, and a
     * disposed dialog is not meant to be shown again.
     */
    @Override
    public void setVisible(boolean b)
    {
        super.setVisible(b);
        if (!b)
        {
            dispose();
        }
    }

    /**
     * Declared final because the constructor calls it, so no override can run before construction
     * finishes.
     */
    @Override
    public final void changeDescription(AbstractInstallEntry inst)
    {
        // The caret is reset both before and after setting the text so the view opens at the top;
        // entries of other types leave the text unchanged.
        descTextArea.setCaretPosition(0);
        if (inst == null)
        {
            ((TitledBorder) detailsPanel.getBorder()).setTitle("");
            descTextArea.setText("Please select the packages to be installed from the list on the left.");
        }
        else if (inst instanceof FeatureInstallEntry)
        {
            FeatureInstallEntry entry = (FeatureInstallEntry) inst;
            ((TitledBorder) detailsPanel.getBorder()).setTitle(entry.getName());
            descTextArea.setText(entry.getDescription());
        }
        descTextArea.setCaretPosition(0);
        detailsPanel.doLayout();
        detailsPanel.repaint();
    }

    @Override
    public void fireDataChanged()
    {
        ((AbstractTableModel) updateTable.getModel()).fireTableDataChanged();
        ((AbstractTableModel) removeTable.getModel()).fireTableDataChanged();
        // The selected row index is used directly on fListInstall, which relies on table rows
        // matching list order; selection in the remove table is not reflected here.
        if (updateTable.getSelectedRow() >= 0)
        {
            changeDescription(fListInstall.get(updateTable.getSelectedRow()));
        }
    }

    /**
     * Collects every fListComplete entry, of any version, whose name matches a PLUGIN dependency
     * ignoring case, then that entry's own prerequisites. Example: A needs B and B needs C gives
     * [B, C].
     */
    public ArrayList<AbstractInstallEntry> getPrerequisites(AbstractInstallEntry entry)
    {
        ArrayList<AbstractInstallEntry> prerequisites = new ArrayList<>();
        if (entry instanceof FeatureInstallEntry)
        {
            FeatureInstallEntry fentry = (FeatureInstallEntry) entry;

            String[] types = fentry.getFeatureSet().getDependencies().getDepType();
            String[] values = fentry.getFeatureSet().getDependencies().getDepValue();
            for (int i = 0; i < values.length; i++)
            {
                if (types[i].equalsIgnoreCase("PLUGIN"))
                {
                    for (FeatureInstallEntry currentEntry : fListComplete)
                    {
                        if (currentEntry.getName().equalsIgnoreCase(values[i])
                                && !prerequisites.contains(currentEntry))
                        {
                            prerequisites.add(currentEntry);
                            // The duplicate check covers only direct additions; entries returned
                            // by the recursion are appended without it.
                            prerequisites.addAll(getPrerequisites(currentEntry));
                        }
                    }
                }
            }
        }
        return prerequisites;
    }

    /**
     * The reverse of getPrerequisites: returns entries that depend on this one, directly or
     * indirectly. Example: B needs A and C needs B gives [B, C] for A, without duplicates.
     */
    public ArrayList<AbstractInstallEntry> getDependencies(AbstractInstallEntry entry)
    {
        ArrayList<AbstractInstallEntry> list = new ArrayList<>();
        if (entry instanceof FeatureInstallEntry)
        {
            for (FeatureInstallEntry currentEntry : fListComplete)
            {
                String[] types = currentEntry.getFeatureSet().getDependencies().getDepType();
                String[] values = currentEntry.getFeatureSet().getDependencies().getDepValue();
                for (int j = 0; j < types.length; j++)
                {
                    if (types[j].equalsIgnoreCase("PLUGIN"))
                    {
                        if (values[j].equalsIgnoreCase(entry.getName()) && !list.contains(currentEntry))
                        {
                            list.add(currentEntry);
                            ArrayList<AbstractInstallEntry> temps = getDependencies(currentEntry);
                            for (AbstractInstallEntry temp : temps)
                            {
                                if (!list.contains(temp))
                                {
                                    list.add(temp);
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Only entries present in fListComplete that are Installed get Remove; other entries are left
     * as they are.
     */
    public void ensureFeaturesRemoved(ArrayList<AbstractInstallEntry> dependencies)
    {
        for (AbstractInstallEntry inst : dependencies)
        {
            if (fListComplete.contains(inst))
            {
                if (inst.getStatus() == AbstractInstallEntry.Status.Installed)
                {
                    inst.setAction(AbstractInstallEntry.Action.Remove);
                }
            }
        }
        ((AbstractTableModel) updateTable.getModel()).fireTableDataChanged();
    }

    /**
     * Only NotInstalled entries present in fListComplete get Install; entries already installed
     * keep their action.
     */
    public void ensureFeaturesInstalled(ArrayList<AbstractInstallEntry> prerequisites)
    {
        for (AbstractInstallEntry inst : prerequisites)
        {
            if (fListComplete.contains(inst))
            {
                if (inst.getStatus() == AbstractInstallEntry.Status.NotInstalled)
                {
                    inst.setAction(AbstractInstallEntry.Action.Install);
                }
            }
        }
        ((AbstractTableModel) updateTable.getModel()).fireTableDataChanged();
    }

    public String getUid()
    {
        return uid;
    }

    public String getPwd()
    {
        return pwd;
    }

    public boolean isRemote()
    {
        return remote;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Keeps every entry that is not NotInstalled, and keeps a NotInstalled entry only when no
     * other entry reports isBetterVersion over it in the two-argument form; list order is
     * preserved.
     */
    private static <T extends AbstractInstallEntry> List<T> findNecessaryItems(List<T> originalList)
    {
        if (Updater.isTrace())
        {
            System.err.println("PluginManager: Finding necessary feature entries.");
        }
        List<T> results = new ArrayList<>(originalList.size()); // Reserve space
        nextItem:
        for (T item : originalList)
        {
            if (item.getStatus() == AbstractInstallEntry.Status.NotInstalled)
            {
                for (T other : originalList)
                {
                    // The identity test stops an entry being compared with itself, while equal but
                    // distinct entries are still compared.
                    if (item != other)
                    {
                        if (other.isBetterVersion(item, true))
                        {
                            if (Updater.isTrace())
                            {
                                System.err.printf("PluginManager:     Discarding %s v%s (%s v%s is better)%n",
                                        item.getName(), item.getVersion(), other.getName(), other.getVersion());
                            }
                            continue nextItem;
                        }
                    }
                }
            }
            if (Updater.isTrace())
            {
                System.err.printf("PluginManager:     Keeping %s v%s (%s) Group[%s] Priority [%d]%n",
                        item.getName(), item.getVersion(), item.getStatus(), item.getGroup(), item.getPriority());
            }
            results.add(item);
        }
        return results;
    }
}
