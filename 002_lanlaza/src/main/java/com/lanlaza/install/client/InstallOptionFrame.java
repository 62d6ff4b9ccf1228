/*
 * Builds the installer's first window, where three mutually exclusive radio buttons pick the
 * install mode, and a text field with a Browse button picks a folder. Pressing Continue reads the
 * selected mode and the trimmed folder text at that moment, then passes them to the Updater. The
 * folder goes to both the local-install and the download calls, and the remote install ignores it.
 * Cancel and the window's close button both end the JVM. disableMainPanel walks the whole
 * component tree, so the buttons inside the nested panels are disabled too.
 */
package com.lanlaza.install.client;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The installer's first screen: install from the update server, install from a local folder,
 * or download the packages for a later local install.
 */
public class InstallOptionFrame extends javax.swing.JFrame {
    private final Updater updater;
    /**
     * With zero rows and one column, GridLayout adds one row per component, so the three radio
     * buttons, the folder row and the button row each get a full-width row with 5-pixel gaps.
     */
    private final JPanel mainPanel = new JPanel(new GridLayout(0, 1, 5, 5));
    private final JRadioButton remoteButton = new JRadioButton("Install or Update from the Update Server", true);
    private final JRadioButton localButton = new JRadioButton("Install or Update from a Local Folder");
    private final JRadioButton downloadButton = new JRadioButton("Download Packages for a Later Local Installation");
    /**
     * The absolute form of "." ends in "/.", so its parent is the working directory itself. For
     * example, "/home/u/app/." gives "/home/u/app".
     */
    private final JTextField folderField = new JTextField(new File(".").getAbsoluteFile().getParent(), 30);

    public InstallOptionFrame(String applicationName, Updater updater) {
        Updater.checkEventThread(this);
        this.updater = updater;
        setTitle(applicationName);
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        // Grouping makes the buttons exclusive, and remoteButton starts selected, so exactly one
        // mode is always chosen when doContinue runs.
        ButtonGroup group = new ButtonGroup();
        group.add(remoteButton);
        group.add(localButton);
        group.add(downloadButton);

        JButton browseButton = new JButton("Browse...");
        browseButton.addActionListener(evt -> browse());
        JPanel folderPanel = new JPanel();
        folderPanel.add(folderField);
        folderPanel.add(browseButton);

        JButton continueButton = new JButton("Continue");
        continueButton.addActionListener(evt -> doContinue());
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(evt -> System.exit(0));
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(continueButton);
        buttonPanel.add(cancelButton);

        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        mainPanel.add(remoteButton);
        mainPanel.add(localButton);
        mainPanel.add(downloadButton);
        mainPanel.add(folderPanel);
        mainPanel.add(buttonPanel);
        getContentPane().add(mainPanel);
        // pack must come first, because setLocationRelativeTo(null) centres the window by its
        // current size.
        pack();
        setLocationRelativeTo(null);
    }

    private void browse() {
        JFileChooser chooser = new JFileChooser(folderField.getText());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // The field changes only on approval, so cancelling the chooser keeps the earlier text.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            folderField.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    private void doContinue() {
        // The File is built before the branch even though the remote install does not use it.
        // Trimming keeps stray spaces out of the path.
        File folder = new File(folderField.getText().trim());
        if (remoteButton.isSelected()) {
            updater.doRemoteInstall(this);
        } else if (localButton.isSelected()) {
            updater.doLocalInstall(folder, this);
        } else {
            updater.doDownloadPkgs(folder, this);
        }
    }

    /** Disables the controls so that no second action starts. */
    public void disableMainPanel() {
        disableAll(mainPanel);
    }

    /**
     * Disabling a container does not disable its children, so the method recurses into folderPanel
     * and buttonPanel to reach Browse, Continue and Cancel.
     */
    private static void disableAll(java.awt.Container container) {
        for (java.awt.Component c : container.getComponents()) {
            c.setEnabled(false);
            if (c instanceof java.awt.Container) {
                disableAll((java.awt.Container) c);
            }
        }
    }
}
