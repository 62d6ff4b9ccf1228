/*
 * Shows a modal dialog that lists the given locked files and offers Try Again and Abort
 * Installation buttons. The caller shows it and then reads isAborted. The aborted flag starts true
 * and only the retry button clears it, so pressing abort or closing the window both report an
 * abort. The constructor builds the components, fills the list model from the given list and
 * centres the dialog on the screen.
 */
package com.lanlaza.install.client;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal dialog listing files locked by the system, letting the user retry or abort.
 *
 */
public class LockedFileDlg extends JDialog {

    /**
     * Creates new form LockedFileDlg
     * @param parent owner frame
     * @param lockedFiles files to list
     */
    public LockedFileDlg(Frame parent, ArrayList lockedFiles) {
        // The true argument makes the dialog modal, so a caller's setVisible(true) blocks until a
        // button or the close box hides it.
        super(parent, true);
        Updater.checkEventThread(this);

        initComponents();
        fileList.setVisibleRowCount(6);
        // Entries are added in the list's iteration order; an empty list gives an empty list box.
        Iterator iter = lockedFiles.iterator();
        while (iter.hasNext()) {
            listModel.addElement(iter.next());
        }
        // Center the dialog on the screen
        Toolkit toolkit =  Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        // Centring uses the size fixed by pack in initComponents, so it must come after that call;
        // for example, a 1920-wide screen and a 400-wide dialog give x = 760.
        int x = (screenSize.width - getWidth())/2;
        int y = (screenSize.height - getHeight())/2;
        setLocation(x, y);
    }

    /**
     * Returns true unless Try Again was pressed.
     */
    public boolean isAborted() {
        return aborted;
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
    messageLabel = new JLabel();
    listScrollPane = new JScrollPane();
    // The model is created before the JList built on it, and the constructor later adds entries to
    // this same model.
    listModel = new DefaultListModel<>();
    fileList = new JList<>(listModel);
    jPanel1 = new JPanel();
    retryButton = new JButton();
    abortButton = new JButton();

    // Closing the window only disposes it, leaving aborted true, so it counts as an abort.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Locked File List");
    setName("dialog"); // NOI18N
        getContentPane().setLayout(new GridBagLayout());

        messageLabel.setText("<html>\nThe following files are currently locked by the system. Please close any related files or programs and try again.\n</html>");
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 5, 10);
        getContentPane().add(messageLabel, gridBagConstraints);

        listScrollPane.setViewportView(fileList);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 5, 10);
        getContentPane().add(listScrollPane, gridBagConstraints);

        // One row with any number of columns and a 5-pixel gap gives both buttons equal width.
        jPanel1.setLayout(new GridLayout(1, 0, 5, 0));

        retryButton.setText("Try Again");
        retryButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                retryButtonActionPerformed(evt);
            }
        });

        jPanel1.add(retryButton);

        abortButton.setText("Abort Installation");
        abortButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                abortButtonActionPerformed(evt);
            }
        });

        jPanel1.add(abortButton);

        // gridy is left at RELATIVE, so the button row goes below the list; with no fill, it keeps
        // its preferred size and is centred.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        getContentPane().add(jPanel1, gridBagConstraints);

        pack();
    }

    private void abortButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    private void retryButtonActionPerformed(ActionEvent evt) {
        // Clearing the flag before hiding the dialog makes the change visible when the blocked
        // caller resumes.
        aborted = false;
        setVisible(false);
        dispose();
    }



    private JButton abortButton;
    private JList fileList;
    private JPanel jPanel1;
    private JScrollPane listScrollPane;
    private JLabel messageLabel;
    private JButton retryButton;
    private boolean aborted = true;
    private DefaultListModel listModel = null;
}
