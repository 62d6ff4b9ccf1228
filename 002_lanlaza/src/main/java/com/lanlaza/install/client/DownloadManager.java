/*
 * Swing window that lists the application versions and plugin feature sets offered by an update
 * server, lets the user mark which ones to fetch, and downloads them into a local folder. The
 * constructor builds the form and then runs internetSearch, which queries the server through
 * ServletConnection, merges what it finds with package files already in the download folder into
 * fListComplete, and filters that into fListAvailable, the list the table shows. The selection
 * buttons set each entry's Action, and Continue walks fListAvailable in order, downloading each
 * marked entry over its own connection. Cancel, closing the window, an empty list and the end of
 * Continue all end the process through System.exit. Credentials gathered by the first connection
 * are kept in uid and pwd and reused by the download connections.
 */
package com.lanlaza.install.client;

import com.lanlaza.install.common.ServletConnection;
import com.lanlaza.install.pib.Application;
import com.lanlaza.install.pib.FeatureSet;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This class handles user interaction for the download manager interface.
 */
public class DownloadManager extends javax.swing.JFrame implements DescriptionViewer {
    /**
     * Application name sent with every server request and compared against the application and
     * feature files found in downloadDir.
     */
    private final String appName;
    /**
     * Folder that is scanned for existing packages and receives downloads; it may not exist until
     * Continue creates it, so every listFiles call on it can return null.
     */
    private final File downloadDir;
    /**
     * Chooses getAllFeatureSets over getFeatureSets when internetSearch asks the server for
     * plugins.
     */
    private final boolean allPlugins;
    private final boolean TRACE = Updater.TRACE;
    /**
     * Every entry known after internetSearch: server application versions, server feature sets,
     * and extra package files found on disk with a name the list already contains.
     */
    private ArrayList<AbstractInstallEntry> fListComplete = new ArrayList<AbstractInstallEntry>();
    /**
     * Subset of fListComplete kept by findNecessaryItems; the table is built over it, and
     * fireDataChanged uses a selected table row directly as an index into it.
     */
    private ArrayList<AbstractInstallEntry> fListAvailable = new ArrayList<AbstractInstallEntry>();
    /**
     * The credentials stay null until internetSearch completes its full path and copies them from
     * its connection; each download connection receives them only when both are set.
     */
    private String uid, pwd, updateServer;
    /**
     * Gains one line per downloaded or cancelled package, after the heading it starts with.
     */
    private StringBuilder message = new StringBuilder("Downloading Complete\n\n");
    private String defaultText = "Please select the packages to be downloaded from the list on the left.  These packages can be " +
                                 "later installed by re-running the installation tool and selecting the \"Local Installation\" option.";
    /**
     * Option window whose cursor and main panel internetSearch changes once the server connection
     * is open.
     */
    private InstallOptionFrame frame;

    /**
     * Creates new form DownloadManager
     */
    public DownloadManager(String appName, String appVer, String updateServer, File downloadDir, boolean allPlugins, InstallOptionFrame frame) {
        // The whole server search below runs inside the constructor, before it returns.
        Updater.checkEventThread(this);
        this.updateServer = updateServer;
        this.appName = appName;
        this.downloadDir = downloadDir;
        this.allPlugins = allPlugins;
        this.frame = frame;
        initComponents();
        setLocationRelativeTo(null);
        // Replaces the four-column placeholder model set in initComponents with one built over
        // fListAvailable, which is still empty at this point and is filled by internetSearch.
        installTable.setModel(new InstallItemTableModel<AbstractInstallEntry>(fListAvailable, null, this, AbstractInstallEntry.Action.Download));
        installTable.getColumnModel().getColumn(0).setPreferredWidth(10);
        installTable.getColumnModel().setColumnMargin(0);
        installTable.setShowHorizontalLines(false);
        installTable.setShowVerticalLines(false); 
        installTable.setRowHeight(16);
        // A scroll step of 8 pixels is half of the 16-pixel row height set just above.
        updateScrollPane.getVerticalScrollBar().setUnitIncrement(8);
        internetSearch();
        // The list is empty when internetSearch returned early (connection failure, version or
        // plugin lookup error) or when nothing survived its filtering; in every such case the
        // message is shown and the process ends.
        if (fListAvailable.isEmpty()) {
            JOptionPane.showMessageDialog(null, "There are no plugins available from the update server.", "Download Failed", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        descTextArea.setText(defaultText);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated layout: the Downloads table and the Details text sit side by side in row 0 of
        // mainPanel, and the button bar spans both columns in row 1.
        mainPanel = new javax.swing.JPanel();
        featuresPanel = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        updateScrollPane = new javax.swing.JScrollPane();
        installTable = new javax.swing.JTable();
        detailsPanel = new javax.swing.JPanel();
        descScrollPane = new javax.swing.JScrollPane();
        descTextArea = new javax.swing.JTextArea();
        selectionButtonPanel = new javax.swing.JPanel();
        selectAllButton = new javax.swing.JButton();
        deselectButton = new javax.swing.JButton();
        selectUpdatesButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        continueButton = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();

        // Closing the window still ends the process, because windowClosing below routes to the
        // Cancel handler, which calls System.exit.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Download Manager");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        mainPanel.setMinimumSize(new java.awt.Dimension(658, 450));
        mainPanel.setPreferredSize(new java.awt.Dimension(660, 320));
        mainPanel.setLayout(new java.awt.GridBagLayout());

        featuresPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Downloads"));
        featuresPanel.setLayout(new java.awt.GridBagLayout());

        jPanel2.setLayout(new java.awt.GridBagLayout());

        updateScrollPane.setMinimumSize(new java.awt.Dimension(319, 240));
        updateScrollPane.setPreferredSize(new java.awt.Dimension(319, 240));

        installTable.setFont(installTable.getFont());
        // Placeholder model only; the constructor swaps it for the real one right after
        // initComponents returns.
        installTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        installTable.getTableHeader().setReorderingAllowed(false);
        updateScrollPane.setViewportView(installTable);

        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        jPanel2.add(updateScrollPane, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.RELATIVE;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        featuresPanel.add(jPanel2, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 5);
        mainPanel.add(featuresPanel, gridBagConstraints);

        detailsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Details"));
        detailsPanel.setMinimumSize(new java.awt.Dimension(319, 340));
        detailsPanel.setPreferredSize(new java.awt.Dimension(319, 480));
        detailsPanel.setLayout(new java.awt.GridBagLayout());

        descScrollPane.setMinimumSize(new java.awt.Dimension(24, 60));
        descScrollPane.setPreferredSize(new java.awt.Dimension(204, 0));

        descTextArea.setColumns(20);
        descTextArea.setEditable(false);
        descTextArea.setLineWrap(true);
        descTextArea.setRows(3);
        descTextArea.setWrapStyleWord(true);
        descTextArea.setMinimumSize(new java.awt.Dimension(280, 0));
        descScrollPane.setViewportView(descTextArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the description area takes the rest
        // of its row.
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 2;
        gridBagConstraints.ipady = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        detailsPanel.add(descScrollPane, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 10);
        mainPanel.add(detailsPanel, gridBagConstraints);

        selectionButtonPanel.setLayout(new java.awt.GridBagLayout());

        selectAllButton.setText("Select Available");
        selectAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectAllButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 2);
        selectionButtonPanel.add(selectAllButton, gridBagConstraints);

        deselectButton.setText("Deselect All");
        deselectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deselectButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 0);
        selectionButtonPanel.add(deselectButton, gridBagConstraints);

        selectUpdatesButton.setText("Select Updates");
        selectUpdatesButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectUpdatesButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        selectionButtonPanel.add(selectUpdatesButton, gridBagConstraints);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        // Columns 3 to 6 and 8 hold no component, so they take no width; Cancel and Continue end
        // up right after the spacer at column 7.
        gridBagConstraints.gridx = 9;
        selectionButtonPanel.add(cancelButton, gridBagConstraints);

        continueButton.setText("Continue");
        continueButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                continueButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 10;
        selectionButtonPanel.add(continueButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        // This empty spacer has the only horizontal weight in the bar, so it absorbs all extra
        // width, keeping the three selection buttons at the left and pushing Cancel and Continue
        // to the right edge.
        gridBagConstraints.gridx = 7;
        gridBagConstraints.weightx = 1.0D;
        selectionButtonPanel.add(jPanel1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 10);
        mainPanel.add(selectionButtonPanel, gridBagConstraints);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void deselectButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deselectButtonActionPerformed
        // Clears the mark on every listed entry, downloaded or not; only a repaint follows,
        // whereas selectUpdates calls fireDataChanged.
        for (AbstractInstallEntry inst : fListAvailable) {
            inst.setAction(AbstractInstallEntry.Action.None);
        }
        installTable.repaint();
    }//GEN-LAST:event_deselectButtonActionPerformed

    private void selectAllButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectAllButtonActionPerformed
        for (AbstractInstallEntry inst : fListAvailable) {
            // Entries already downloaded are skipped, which leaves their current action unchanged,
            // so a downloaded entry that was marked earlier stays marked.
            if (inst.getStatus() != AbstractInstallEntry.Status.Downloaded) {
                inst.setAction(AbstractInstallEntry.Action.Download);
            }
        }
        installTable.repaint();
    }//GEN-LAST:event_selectAllButtonActionPerformed

    private boolean downloadApplication() {
        // The version fetched is always the best application entry in fListAvailable as chosen by
        // getBestApp, whichever application row carried the Download mark.
        AbstractInstallEntry inst = getBestApp(fListAvailable);
        if (checkExists(inst.getName(), inst.getVersion())) {
            // A result of 1 is JOptionPane.NO_OPTION: answering No skips the download and returns
            // true, which the caller still counts as a package. Yes, or closing the dialog (-1),
            // goes on to replace the file.
            if (JOptionPane.showConfirmDialog(this, inst.getName() + " version " + inst.getVersion() + 
                    " file already exists.\n\nDo you want to replace the existing file?", "Replace File?", JOptionPane.YES_NO_OPTION) == 1) {
                return true;
            }
        }
        // Each download opens a fresh connection configured with server, application and version.
        ServletConnection connection = new ServletConnection(TRACE);
        connection.setParent(this);
        connection.setServerName(updateServer);
        connection.setApplicationName(appName);
        connection.setGetVersion(inst.getVersion());
        if (uid != null && pwd != null) {
            connection.setUid(uid);
            connection.setPwd(pwd);
        }
        connection.openConnection();
        // Only cancellation is acted on here; any other outcome of openConnection carries on to
        // the versionExists check.
        if (connection.cancelled()) {
            System.exit(0);
        }
        if (connection.versionExists(inst.getVersion())) {
            try {
                // The download is first logged with the server; a false result is turned into an
                // IOException so the catch below reports it like any other failure.
                if (!connection.logDownload()) {
                    throw new IOException("Could not log download.");
                }
                String fileName = null;
                // For an entry already on disk the existing file's name is passed to downloadFile;
                // otherwise null is passed. The last argument is true here and false in
                // downloadFeature.
                if (inst.getStatus() == AbstractInstallEntry.Status.Downloaded) {
                    fileName = inst.getFile().getName();
                }
                if (connection.downloadFile(downloadDir, fileName, true)) {
                    message.append(appName).append(" version ").append(inst.getVersion()).append("\n");
                } else {
                    // A false result from downloadFile is recorded as cancelled and returned as
                    // false, which makes Continue end the process at once.
                    message.append(appName).append(" version ").append(inst.getVersion()).append(" Download Cancelled.").append("\n");
                    return false;
                }
            } catch (IOException ioe) {
                if (TRACE) {
                    ioe.printStackTrace();
                }
                String errorMessage = "The download of " + appName + " version " + inst.getVersion() + " failed.";
                // The exception text, when present, is added below the standard line in the error
                // dialog.
                if (ioe.getMessage() != null) {
                    errorMessage += "\n\n" + ioe.getMessage();
                }
                JOptionPane.showMessageDialog(this, errorMessage, "Download Failed", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // A version missing on the server is only reported; returning true lets Continue go on
            // with the remaining entries.
            JOptionPane.showMessageDialog(this, "The installation file for " + appName + " version "
                    + inst.getVersion() + " does not exist on the server.");
            return true;
        }
        return true;
    }

    private boolean downloadFeature(AbstractInstallEntry inst) {
        // Same replace-or-skip prompt as for the application: No (1) returns true without
        // downloading.
        if (checkExists(appName, inst.getName(), inst.getVersion())) {
            if (JOptionPane.showConfirmDialog(this, inst.getName() + " version "
                    + inst.getVersion() + " file for " + appName + " already exists.\n\n"
                    + "Do you want to replace the existing file?", "Replace File?", JOptionPane.YES_NO_OPTION) == 1) {
                return true;
            }
        }
        ServletConnection connection = new ServletConnection(TRACE);
        connection.setParent(this);
        connection.setServerName(updateServer);
        connection.setApplicationName(appName);
        // The feature request also carries the version of the best application entry in
        // fListAvailable, not only the feature set's own name and version.
        connection.setGetVersion(getBestApp(fListAvailable).getVersion());
        connection.setFeatureSetName(inst.getName());
        connection.setGetFeatSetVersion(inst.getVersion());
        if (uid != null && pwd != null) {
            connection.setUid(uid);
            connection.setPwd(pwd);
        }
        connection.openConnection();
        if (connection.cancelled()) {
            System.exit(0);
        }
        try {
            if (!connection.logDownload()) {
                throw new IOException("Could not log download.");
            }
            String fileName = null;
            if (inst.getStatus() == AbstractInstallEntry.Status.Downloaded) {
                fileName = inst.getFile().getName();
            }
            // A successful download returns true from inside the try; a false result from
            // downloadFile is recorded as cancelled and returns false.
            if (connection.downloadFile(downloadDir, fileName, false)) {
                message.append(inst.getName()).append(" version ").append(inst.getVersion()).append("\n");
                return true;
            } else {
                message.append(inst.getName()).append(" version ").append(inst.getVersion()).append(" Download Cancelled. \n");
                return false;
            }
        } catch (IOException ioe) {
            if (TRACE) {
                ioe.printStackTrace();
            }
            // The message names the feature set together with its version and the application.
            String errorMessage = "The download of " + inst.getName() + " version " + inst.getVersion() + " for " + appName + " failed.";
            if (ioe.getMessage() != null) {
                errorMessage += "\n\n" + ioe.getMessage();
            }
            JOptionPane.showMessageDialog(this, errorMessage, "Download Failed", JOptionPane.ERROR_MESSAGE);
            return false;
        } 
    }

    private void continueButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_continueButtonActionPerformed
        // mkdir creates only the last folder in the path, so this fails, and the process ends,
        // when the parent folder is missing too.
        if (!downloadDir.exists()) {
            if(!downloadDir.mkdir()) {
                JOptionPane.showMessageDialog(this, "The Download folder cannot be created.\n  " + downloadDir, 
                    "Download Failed", JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }
        }
        int numNewPackages = 0;
        // Marked entries are handled in list order. An application failure ends the process at
        // once with no summary; a feature failure breaks the loop, skipping the later entries, but
        // the summary below still appears if anything was counted.
        for (int i=0; i < fListAvailable.size(); i++) {
            AbstractInstallEntry inst = fListAvailable.get(i);
            
            if (inst.getAction() == AbstractInstallEntry.Action.Download) {
                if (inst instanceof AppInstallEntry) {
                    if (!downloadApplication()) {
                        setVisible(false);
                        System.exit(0);
                        return;
                    }
                    numNewPackages++;
                }
                else {
                    if (!downloadFeature(inst)) {
						break;
                    }
                    numNewPackages++;
                }
            }
        }
        // The count includes application entries that were skipped as existing or missing on the
        // server, since those paths return true; for example, one feature downloaded and then a
        // failing one gives a count of 1, so the dialog is shown before exiting.
        if (numNewPackages > 0) {
            JOptionPane.showMessageDialog(this, new StringBuilder()
                    .append("The installation packages have been downloaded to:\n\n  ").append(downloadDir)
                    .append("\n\n")
                    .append("To install the software, rerun this installer and select the\n")
                    .append("\"Install or Update from a Local Folder\"  option.\n  ")
                    .toString(), "Download Complete", JOptionPane.INFORMATION_MESSAGE);
        }
        setVisible(false);
        System.exit(0);
    }//GEN-LAST:event_continueButtonActionPerformed

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // Closing the window behaves exactly like pressing Cancel.
        cancelButtonActionPerformed(null);
    }//GEN-LAST:event_formWindowClosing

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        setVisible(false);
        System.exit(0);
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void selectUpdatesButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectUpdatesButtonActionPerformed
        // Marks each not-installed entry for which isBetterVersion reports true against at least
        // one downloaded entry in fListComplete; the inner break stops at the first such match.
        // Marks are only added here, never cleared. internetSearch also calls this with a null
        // event to preselect updates.
        for (AbstractInstallEntry availableEntry : fListAvailable) {
            if (availableEntry.getStatus() == AbstractInstallEntry.Status.NotInstalled) {
                for (AbstractInstallEntry completeEntry : fListComplete) {
                    if (completeEntry.getStatus() == AbstractInstallEntry.Status.Downloaded) {
                        if (availableEntry.isBetterVersion(completeEntry)) {
                            availableEntry.setAction(AbstractInstallEntry.Action.Download);
                            break;
                        }
                    }
                }
            }
        }
        fireDataChanged();
    }//GEN-LAST:event_selectUpdatesButtonActionPerformed

    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
    }//GEN-LAST:event_formWindowClosed

    /**
     * Reports whether downloadDir holds a non-.fts file that Updater.getApplication reads as this
     * application at exactly this version. Names and versions are compared with String.equals, so
     * a file at "2.0" does not match a request for "2.0.0".
     */
    private boolean checkExists(final String appName, final String version) {
        final String aName = appName;
        final String ver = version;
        File[] files = downloadDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.getAbsolutePath().endsWith(".fts")) {
                    return false;
                }
                Application app = Updater.getApplication(file);
                if (app == null) {
                    return false;
                }
                if (!app.getName().equals(aName)) {
                    return false;
                }
                if (!app.getVersion().equals(ver)) {
                    return false;
                }
                return true;
            }
        });
        // listFiles returns null when the folder is missing or cannot be read, which counts as not
        // found.
        if (files != null && files.length > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Feature counterpart of checkExists: only .fts files are read, and the application name,
     * feature set name and version must all be equal.
     */
    private boolean checkExists(final String appName, final String featSetName, final String version) {
        final String aName = appName;
        final String fsName = featSetName;
        final String ver = version;
        File[] files = downloadDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (!file.getAbsolutePath().endsWith(".fts")) {
                    return false;
                }
                FeatureSet featSet = PluginManager.getFeatureSet(file);
                if (featSet == null) {
                    return false;
                }
                if (!featSet.getAppName().equals(aName)) {
                    return false;
                }
                if (!featSet.getName().equals(fsName)) {
                    return false;
                }
                if (!featSet.getVersion().equals(ver)) {
                    return false;
                }
                return true;
            }
        });
        if (files != null && files.length > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Initialize version table, update table, and feature panels.
     */
    private void internetSearch() {
        // This connection takes the trace flag straight from Updater rather than the TRACE field.
        ServletConnection connection = new ServletConnection(Updater.TRACE);
        connection.setParent(this);
        connection.setServerName(updateServer);
        connection.setApplicationName(appName);
        // On the constructor's call uid and pwd are still null, so no credentials are passed here;
        // the ones the connection ends up with are copied back at the end of this method.
        if (uid != null && pwd != null) {
            connection.setUid(uid);
            connection.setPwd(pwd);
        }
        // When the connection fails, a cancel ends the process; any other failure returns with
        // both lists empty, so the constructor reports that nothing is available and exits.
        if (!connection.openConnection()) {
            if (connection.cancelled()) {
                System.exit(0);
            }
            return;
        }
        // invokeLater queues this on the event thread to run after the current task, so the option
        // frame gets its wait cursor and disabled panel later rather than immediately.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                frame.disableMainPanel();
            }
            
        });
        
        SelfUpdaterManager sum = new SelfUpdaterManager(connection);
        // When the self-updater reports true, the process ends before any versions are listed.
        if (sum.updateSelf()) {
            System.exit(0);
        }
        try {
            // search all versions of application
			for (String version : connection.getVersions()) {
                Application app = new Application();
                app.setName(appName);
                // A version string carrying the marker keeps only its first space-separated token;
                // for example "2.1 <<--current" becomes "2.1".
                if (version.contains(" <<--current")) {
                    app.setVersion(version.split(" ")[0]);
                } else {
                    app.setVersion(version);
                }
                AppInstallEntry entry = new AppInstallEntry(app);
                // Versions whose file already sits in downloadDir are marked Downloaded.
                if (checkExists(appName, app.getVersion())) {
                    entry.setStatus(AbstractInstallEntry.Status.Downloaded);
                }
                fListComplete.add(entry);
			}
        } catch (IOException ioe) {
            // On failure fListAvailable is still empty, since it is filled only at the end of this
            // method, so the constructor exits after this dialog.
            JOptionPane.showMessageDialog(this, "Could not retrieve " + appName + " versions from internet source.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        Collections.sort(fListComplete);
        FeatureSet[] features;
        // search all feature sets for application
        try {
            if (allPlugins) {
                features = connection.getAllFeatureSets();
            } else {
                features = connection.getFeatureSets();
            }
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(this, "Could not retrieve plugins from internet source.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        List<FeatureInstallEntry> featureEntries = new ArrayList<FeatureInstallEntry>();
        // A null array from the server is treated as no feature sets at all.
        if (features != null) {
            for (FeatureSet feature : features) {
                FeatureInstallEntry entry = new FeatureInstallEntry(feature);
                if (checkExists(appName, feature.getName(), feature.getVersion())) {
                    entry.setStatus(AbstractInstallEntry.Status.Downloaded);
                }
                featureEntries.add(entry);
            }
        }
        fListComplete.addAll(featureEntries);
        // Applications are scanned before features, and each scan sees everything added so far;
        // the entries they return are appended at the end, so the list is sorted again before
        // filtering.
        fListComplete.addAll(findDownloadedApps(fListComplete));
        fListComplete.addAll(findDownloadedFeatures(fListComplete));
        Collections.sort(fListComplete);
        // Only entries that no other entry beats by isBetterVersion reach the table.
        fListAvailable.addAll(findNecessaryItems(fListComplete));
        selectUpdatesButtonActionPerformed(null);
        uid = connection.getUid();
        pwd = connection.getPwd();
    }

    @Override
    public void changeDescription(AbstractInstallEntry inst) {
        // Application rows show the default instructions with an empty panel title; feature rows
        // show their own description with their name as the title.
        if (inst instanceof AppInstallEntry) {
            descTextArea.setText(defaultText);
            ((javax.swing.border.TitledBorder)detailsPanel.getBorder()).setTitle("");
        } else {
            descTextArea.setText(inst.getDescription());
            ((javax.swing.border.TitledBorder)detailsPanel.getBorder()).setTitle(inst.getName());
        }
        // Moving the caret to 0 scrolls the description back to its top for each new entry.
        descTextArea.setCaretPosition(0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fireDataChanged() {
        ((javax.swing.table.AbstractTableModel)installTable.getModel()).fireTableDataChanged();
        // getSelectedRow is -1 when nothing is selected; otherwise the row number is used directly
        // as an index into fListAvailable, so rows must stay in list order.
        if (installTable.getSelectedRow() >= 0) {
            changeDescription((AbstractInstallEntry) fListAvailable.get(installTable.getSelectedRow()));
        }
    }

    private javax.swing.JButton cancelButton;
    private javax.swing.JButton continueButton;
    private javax.swing.JScrollPane descScrollPane;
    private javax.swing.JTextArea descTextArea;
    private javax.swing.JButton deselectButton;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JPanel featuresPanel;
    private javax.swing.JTable installTable;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JButton selectAllButton;
    private javax.swing.JButton selectUpdatesButton;
    private javax.swing.JPanel selectionButtonPanel;
    private javax.swing.JScrollPane updateScrollPane;

    // End of variables declaration//GEN-END:variables

    private List<AbstractInstallEntry> findDownloadedFeatures(final ArrayList<AbstractInstallEntry> availableList) {
        // Scans the .fts files in downloadDir. A file whose feature name and version both match an
        // entry marks that entry Downloaded and records the file on it; the application name is
        // not compared here. Files that cannot be read as a FeatureSet are only logged when
        // tracing.
        File[] files = downloadDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getAbsolutePath().endsWith(".fts");
            }
        });
        // the download folder may not exist yet
        if (files == null) {
            return new ArrayList<AbstractInstallEntry>();
        }
        List<AbstractInstallEntry> list = new ArrayList<AbstractInstallEntry>(files.length);
        nextFile:
        for (File file : files) {
            FeatureSet featSet = PluginManager.getFeatureSet(file);
            if (featSet != null) {
                boolean foundName = false;
                for (AbstractInstallEntry entry : availableList) {
                    if (entry.getName().equals(featSet.getName())) {
                        foundName = true;
                        if (entry.getVersion().equals(featSet.getVersion())) {
                            entry.setStatus(AbstractInstallEntry.Status.Downloaded);
                            entry.setFile(file);
                            continue nextFile;
                        }
                    }
                }
                // if this is not on the list, add it
                if (foundName) {
                    FeatureInstallEntry entry = new FeatureInstallEntry(featSet);
                    entry.setStatus(AbstractInstallEntry.Status.Downloaded);
                    entry.setFile(file);
                    list.add(entry);
                }
            } else {
                if (Updater.isTrace()) {
                    System.err.println("This file does not contain a FeatureSet: " + file);
                }
            }
        }
        return list;		
    }

    /**
     * Application counterpart of findDownloadedFeatures: non-.fts files must parse as this
     * appName; an exact version match marks the existing entry Downloaded with its file, and other
     * versions are added as new Downloaded entries only when an entry with the application's name
     * is already listed.
     */
    private List<AbstractInstallEntry> findDownloadedApps(final ArrayList<AbstractInstallEntry> availableList) {
        File[] files = downloadDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return !file.getAbsolutePath().endsWith(".fts");
            }
        });
        // the download folder may not exist yet
        if (files == null) {
            return new ArrayList<AbstractInstallEntry>();
        }
        List<AbstractInstallEntry> list = new ArrayList<AbstractInstallEntry>(files.length);
        nextFile:
        for (File file : files) {
            Application app = Updater.getApplication(file);
            if (app == null) {
                if (Updater.isTrace()) {
                    System.err.println("This file does not contain an Application: " + file);
                }
            } else if (app.getName().equals(appName)) {
                boolean foundName = false;
                for (AbstractInstallEntry entry : availableList) {
                    if (entry.getName().equals(appName)) {
                        foundName = true;
                        if (entry.getVersion().equals(app.getVersion())) {
                            entry.setStatus(AbstractInstallEntry.Status.Downloaded);
                            entry.setFile(file);
                            continue nextFile;
                        }
                    }
                }
                // if this is not on the list, add it
                if (foundName) {
                    AppInstallEntry entry = new AppInstallEntry(app);
                    entry.setStatus(AbstractInstallEntry.Status.Downloaded);
                    entry.setFile(file);
                    list.add(entry);
                }
            } else {
                if (Updater.isTrace()) {
                    System.err.println("This file contains a different Application (" + app.getName() + "): " + file);
                }
            }
        }
        return list;
    }
    
    /**
     * Keeps an item only when no other item in the list reports isBetterVersion(item, false);
     * every pair is compared, so the cost grows with the square of the list size. The identity
     * check skips only the item itself, so two equal but separate entries are still compared with
     * each other. Kept items keep their original order.
     */
    private static <T extends AbstractInstallEntry> List<T> findNecessaryItems(List<T> originalList) {
        if (Updater.isTrace()) {
            System.err.println("DownloadManager: Finding necessary feature entries.");
        }
        List<T> results = new ArrayList<T>(originalList.size());
        nextItem:
        for (T item : originalList) {
            for (T other : originalList) {
                if (item == other) {
                    continue;
                }
                // One better entry is enough to discard the item; for example, if a 2.0 entry
                // reports itself better than a 1.0 entry with the same name, only 2.0 is kept.
                if (other.isBetterVersion(item, false)) {
                    if (Updater.isTrace()) {
                        System.err.printf("DownloadManager: Discarding %s v%s (%s v%s is better)%n", item.getName(), item.getVersion(),
                                other.getName(), other.getVersion());
                    }
                    continue nextItem;
                }
            }
            if (Updater.isTrace()) {
                System.err.printf("DownloadManager: Keeping %s v%s (%s) Group[%s] Priority [%d]%n", item.getName(), item.getVersion(), item.getStatus(),
                item.getGroup(), item.getPriority());
            }
            results.add(item);
        }
        return results;
    }
    
    /**
     * Linear scan for the application entry that beats all others by isBetterVersion; an entry
     * replaces the current best only when strictly better, so the first of equal entries wins.
     * Returns null when the list holds no application entry.
     */
    private static AppInstallEntry getBestApp(List<AbstractInstallEntry> list) {
        AppInstallEntry best = null;
        for (AbstractInstallEntry entry : list) {
            if (entry instanceof AppInstallEntry) {
                AppInstallEntry appEntry = (AppInstallEntry) entry;
                if (best == null) {
                    best = appEntry;
                } else if (appEntry.isBetterVersion(best)) {
                    best = appEntry;
                }
            }
        }
        return best;
    }
}
