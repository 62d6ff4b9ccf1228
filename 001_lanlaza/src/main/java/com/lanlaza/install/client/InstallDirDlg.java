/*
 * Dialog that asks where to install an application, pre-filled with a default directory. OK
 * accepts the typed path only if it exists or can be created and a probe file can be written in
 * it; otherwise an error is shown and the dialog stays open. Cancel, Escape and the window close
 * box all go through the same yes/no confirmation, and only a confirmed cancel sets the cancelled
 * flag. After the dialog is hidden, callers read isCancelled and getInstallDir.
 */
package com.lanlaza.install.client;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class InstallDirDlg extends JDialog {

    String appName = null;
    /**
     * Holds the starting directory, and after each OK press the typed path, even when that path is
     * then rejected.
     */
    File installDir = null;
    boolean cancelled = false;

    private JPanel buttonPanel;
    private JButton cancelButton;
    private JButton installDirButton;
    private JLabel installDirLabel;
    private JTextField installDirTF;
    private JButton okButton;
    private JPanel optPanel;

    /** Creates the installation directory dialog */
    public InstallDirDlg(Frame parent, boolean modal, String appName, File installDir) {
       super(parent, modal);
       Updater.checkEventThread(this);        

        this.appName = appName;
        this.installDir = installDir;

        // initComponents reads appName and installDir, so both must be assigned first; installDir
        // must be non-null because its absolute path fills the text field.
        initComponents();
        Updater.setLocationRelativeTo(this, parent);

        // The bindings are added to the content pane, the text field and the Cancel button, and
        // they use WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Enter and Escape work whichever of these
        // holds focus.
        addKeyMap((JComponent)getContentPane());
        addKeyMap(installDirTF);
        addKeyMap(cancelButton);

        getRootPane().setDefaultButton(okButton);
    }

    public void setTextLabel(String txt) {
        installDirLabel.setText(txt);
    }


    /**
     * Maps Enter to a click on OK and Escape to a click on Cancel through the component's input
     * and action maps, so the keys trigger the same handlers as the buttons.
     */
    private void addKeyMap(JComponent component) {
    //      Bind Enter and ESC keys in order to use them without mouse click
        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

        InputMap input = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap action = component.getActionMap();

        input.put(enter, "Enter");
        action.put("Enter", new AbstractAction("Enter") {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                okButton.doClick();
            }
        });

        input.put(escape, "Escape");
        action.put("Escape", new AbstractAction("Escape") {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                cancelButton.doClick();
            }
        });

    }


    private void initComponents() {//GEN-BEGIN:initComponents
        optPanel = new JPanel();
        installDirLabel = new JLabel();
        installDirTF = new JTextField();
        installDirButton = new JButton();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        setTitle("Installation Directory");
        // Closing the window does not dispose it directly; the listener routes it through
        // closeDialog, which asks for confirmation.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        optPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        optPanel.setLayout(new GridBagLayout());

        installDirLabel.setText("Please specify the location to install APPLICATION.");
        // Replaces the placeholder text set on the line above with the real application name.
        installDirLabel.setText("Please specify the location to install "+appName+".");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 0, 10, 6);
        optPanel.add(installDirLabel, gridBagConstraints);

        installDirTF.setText(installDir.getAbsolutePath());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        optPanel.add(installDirTF, gridBagConstraints);

        installDirButton.setText("Browse");
        installDirButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                installDirButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        optPanel.add(installDirButton, gridBagConstraints);

        buttonPanel.setLayout(new GridLayout(1, 0, 5, 0));

        okButton.setText("OK");
        // Both buttons are non-focusable, so focus stays in the text field while Enter and Escape
        // reach the buttons through the key bindings.
        okButton.setFocusable(false);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.setFocusable(false);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(cancelButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(10, 10, 5, 10);
        optPanel.add(buttonPanel, gridBagConstraints);

        getContentPane().add(optPanel, BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    /**
     * The chooser opens in the parent of the typed path with that path preselected and shows
     * directories only; the text field changes only when the user approves a selection.
     */
    private void installDirButtonActionPerformed(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Select Installation Directory");
        chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
        chooser.setCurrentDirectory(new File(installDirTF.getText()).getParentFile());
        chooser.setSelectedFile(new File(installDirTF.getText()));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        int rc = chooser.showOpenDialog(this);
        if (rc == JFileChooser.APPROVE_OPTION) {
            File target = chooser.getSelectedFile();
            if (target != null) {
                installDirTF.setText(target.getAbsolutePath());
            }
        }
    }

    /**
     * Answering No leaves the dialog open and the cancelled flag unchanged.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        int rc = JOptionPane.showConfirmDialog(this, "Are you sure you want to cancel installation?", "Cancel Installation?", JOptionPane.YES_NO_OPTION);
        if (rc == JOptionPane.YES_OPTION) {
            cancelled = true;
            this.setVisible(false);
            this.dispose();
        }
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * A missing directory is created with mkdir, which makes only the last path element, so
     * /opt/a/b fails when /opt/a does not exist; that case shows the same write-denied message.
     */
    private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        installDir = new File(installDirTF.getText());
        boolean validDir = true;
        if (!installDir.exists()) {
            if (installDir.mkdir() && canWrite(installDir)) {
                validDir = true;
            } else {
                validDir = false;
            }
        } else {
            if (canWrite(installDir)) {
                validDir = true;
            } else {
                validDir = false;
            }
        }

        if (validDir) {
            this.setVisible(false);
            this.dispose();
        } else {
            // On rejection the dialog stays open so the user can pick another directory.
            JOptionPane.showMessageDialog(null, "Write access is denied to this directory. "
                    + "Select another directory or try again after gaining access to the directory.",
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_okButtonActionPerformed

    /**Closes the dialog*/
    private void closeDialog(WindowEvent evt) {//GEN-FIRST:event_closeDialog
        // Passing null is fine because the cancel handler never reads its event argument.
        cancelButtonActionPerformed(null);
    }//GEN-LAST:event_closeDialog

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public File getInstallDir() {
        return installDir;
    }

    public void setInstallDir(File installDir) {
        this.installDir = installDir;
    }

    /**
     * Probes writability by creating a temporary file in dir and deleting it again; any exception,
     * such as an IOException or SecurityException, counts as not writable.
     */
    private static boolean canWrite(File dir) {
        try {
            File testFile = File.createTempFile("_apt_", "_apt_", dir);
            if (testFile == null) {
                return false;
            }
            testFile.delete();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
