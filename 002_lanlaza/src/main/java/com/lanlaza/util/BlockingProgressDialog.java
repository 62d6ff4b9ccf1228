/*
 * Runs a subclass's long task on a background thread while this dialog shows its progress, and
 * blocks the caller when the dialog is modal. start() launches run() on a new thread and then
 * calls show(); for a modal dialog show() does not return until the worker calls
 * setVisible(false), which hides the dialog, restores the owner's cursor and disposes it. Each
 * label and the progress bar stay hidden until its first setter is called, and the overridden
 * pack() only ever grows the window. The Cancel button only raises a volatile flag, which run()
 * must poll through isCancelRequested().
 */
package com.lanlaza.util;

import com.lanlaza.install.client.Updater;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

/**
 * Blocking Version of the ProgressDialog.
 *
 */
public abstract class BlockingProgressDialog extends javax.swing.JDialog implements Runnable {


    /** The cursor prior to the dialog being shown. Will be restored when the dialog is hidden */
    private java.awt.Cursor oldCursor=null;

   
    /** Creates new form BlockingProgressDialog */
    public BlockingProgressDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        Updater.checkEventThread(this); // ensure I'm on the event thread
        initComponents();
        setLocationRelativeTo(parent);
        topLabel.setVisible(false);
        progressBar.setVisible(false);
        progressLabel.setVisible(false);
        bottomLabel.setVisible(false);
        // initComponents() packed with every component visible, so prefSize held the size of the
        // full layout; clearing it lets the next pack() measure the smaller layout that has the
        // four components hidden.
        prefSize=null;
    }

    public void setTopLabel(String text) {
        topLabel.setText(text);
        if (! topLabel.isVisible()) {
            topLabel.setVisible(true);
            pack();
        }
    }

    public void setProgressBarLabel(String text) {
        progressLabel.setText(text);
        // Clearing the preferred size makes the label size itself to the new text, so the
        // following pack() can widen the window for a longer string.
        progressLabel.setPreferredSize(null);
        pack();
        if (! progressLabel.isVisible()) {
            progressLabel.setVisible(true);
            pack();
        }
    }

    public void setBottomLabel(String text) {
        bottomLabel.setText(text);
        if (!bottomLabel.isVisible()) {
            bottomLabel.setVisible(true);
            pack();
        }
    }

    /**
     * Only the value changes; the bar becomes visible only once setProgressBarMax has been called.
     */
    public void setProgressBarValue(int value) {
        progressBar.setValue(value);
    }

    public void setProgressBarMax(int max) {
        progressBar.setMaximum(max);
        if (! progressBar.isVisible()) {
            progressBar.setVisible(true);
            pack();
        }
    }


    /**
     * The worker thread starts before show(), so run() may finish and call setVisible(false)
     * before the dialog appears; the wait loop in setVisible covers that case.
     */
    public void start() {
        Thread t = new Thread(this,getTitle());
        t.start();
        show();
    }


    /**
     * Over-ridden implementation to ensure the window centres properly after
     * some components have been shown.
     */
    public void show() {
        pack();
        // The size may have changed since construction, so the dialog is centred again only after
        // the final pack().
        setLocationRelativeTo(getParent());

        java.awt.Component owner = getOwner();

        if (owner!=null) {
            oldCursor=owner.getCursor();
            owner.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        }

        setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        super.show();
    }

    /** The preferred size of this dialog */
    private transient Dimension prefSize=null;

    /**
     * Special version of pack that ensures that the window
     * does not get resized smaller than it already is.
     */
     public void pack() {
         // The first call records the current preferred size as the baseline and applies it.
         if (prefSize==null) {
             prefSize=this.getPreferredSize();
             setSize(prefSize);
         } else {
             Dimension nPref=this.getPreferredSize();

             // Each dimension grows on its own and never shrinks; for example, with 300x100 stored
             // and a new preferred size of 250x120, the stored size becomes 300x120.
             if ((nPref.width>prefSize.width)||(nPref.height>prefSize.height)) {
                 prefSize.height = Math.max(prefSize.height,nPref.height);
                 prefSize.width = Math.max(prefSize.width,nPref.width);
                 setSize(prefSize);
             }
         }
     }


    public abstract void run();

public void setVisible(boolean b) {
        if (b) {
            show();
        } else {
            // Polls every 100 ms until show() has made the dialog visible, so a worker that
            // finishes quickly cannot hide the dialog before it appears and leave a modal show()
            // blocked; an interrupt is ignored and the loop keeps waiting.
            while (! isVisible()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) { }
            }
            super.setVisible(false);
            java.awt.Component owner = getOwner();
            if (owner!=null) {
                // Restores the cursor saved by show(); if show() never ran, oldCursor is still
                // null.
                owner.setCursor(oldCursor);
            }
            // Hiding also disposes the dialog, so it is released right after the task ends.
            dispose();
        }
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        topLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();
        progressLabel = new javax.swing.JLabel();
        bottomLabel = new javax.swing.JLabel();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // The dialog shows a wait cursor from the start, and show() sets it again.
        setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
        setResizable(false);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        topLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        topLabel.setText("Top Label");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(10, 5, 5, 5);
        getContentPane().add(topLabel, gridBagConstraints1);

        progressBar.setMinimumSize(new java.awt.Dimension(200, 20));
        progressBar.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new java.awt.Insets(10, 10, 0, 10);
        getContentPane().add(progressBar, gridBagConstraints1);

        progressLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        progressLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        progressLabel.setText("Progress Label");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(5, 10, 10, 10);
        getContentPane().add(progressLabel, gridBagConstraints1);

        bottomLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        bottomLabel.setText("Bottom Label");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(5, 10, 10, 10);
        getContentPane().add(bottomLabel, gridBagConstraints1);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 10, 0);
        getContentPane().add(cancelButton, gridBagConstraints1);

        pack();
    }//GEN-END:initComponents

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // Nothing is stopped here; the flag only takes effect if run() checks isCancelRequested().
        setCancelRequested(true);
    }
    
    /**
     * @return true if the cancel button has been pressed.
     */
    public boolean isCancelRequested() {
        return cancelRequested;
    }
    /**
     * Volatile because the flag is written on the event thread and read by the worker thread that
     * runs run().
     */
    private volatile boolean cancelRequested;

    /**
     * Set whether the cancel button pressed.
     * @param cancelRequested true if cancelling has been requested
     */
    public void setCancelRequested(boolean cancelRequested) {
        this.cancelRequested = cancelRequested;
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel bottomLabel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JLabel progressLabel;
    private javax.swing.JLabel topLabel;
    // End of variables declaration//GEN-END:variables
    
}
