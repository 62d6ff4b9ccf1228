package com.lanlaza.util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

/**
 * BlockingDialog is used to block the invoking thread while it is executing a short-running task.
 * The invoking thread will be locked until the currently visible dialog window is closed.
 *
 */
public abstract class BlockingDialog extends JDialog implements Runnable {

    /** Grid row for the next label added with addText */
    private int index=1;
    /** X location where the window will be shown */
    private int x;
    /** Y location where the window will be shown */
    private int y;
    /** The cursor prior to the dialog being shown. Will be restored when the dialog is hidden */
    private Cursor oldCursor=null;
    /** The dialog has already been disposed */
    private boolean disposed=false;
    /**
     * Assigned only in start() when the dialog is shown; interrupt() uses it.
     */
    private Thread thread;

    /** The window this dialog was created from. */
    private final Window parent;

    /** Indicates whether the dialog has a parent visible on the screen. If the parent is not visible then this dialog will not be shown. */
    private boolean showDialog=true;
    /**
     * Use this flag to indicate to the calling program whether all went well, or not.
     */
    protected boolean success = false;
    /**
     * Reflects the success flag that the run() implementation sets.
     */
    public boolean succeeded() {
        return success;
    }

    /**
     * Result object that a run() implementation may set for the caller.
     */
    protected Object data=null;
    public Object getData() {
        return data;
    }

    /**
     * Create a new dialog window with the specified parent, and whether it
     * should be modal
     * @param parent the Frame that should be the parent of this dialog window.
     * @param modal whether the dialog window is modal
     */
    public BlockingDialog(Frame parent, boolean modal) {
        this(parent, modal, false);
    }


    /**
     * Create a new dialog window with the specified parent, and whether it
     * should be modal
     * @param parent the Frame that should be the parent of this dialog window
     * @param modal whether the dialog window is modal
     * @param cancellable whether the dialog window is cancellable
     */
    public BlockingDialog(Frame parent, boolean modal, boolean cancellable) {
        // initComponents must run before the button panel can be removed, and initLocation runs
        // last because it needs the packed size.
        super(parent, modal);
        this.parent=parent;
        initComponents();
        // A non-cancellable dialog drops the Cancel button, and the etched border frames the
        // message panel instead.
        if (! cancellable) {
            jPanel1.setBorder(new EtchedBorder());
            getContentPane().remove(buttonPanel);
        }
        initLocation();
    }

    /**
     * Create a new dialog window with the specified parent, and whether it
     * should be modal
     * @param parent the Dialog that should be the parent of this dialog window
     * @param modal whether the dialog window is modal
     */
    public BlockingDialog(Dialog parent, boolean modal) {
        this(parent, modal, false);
    }

    /**
     * Create a new dialog window with the specified parent, and whether it
     * should be modal
     * @param parent the Dialog that should be the parent of this dialog window
     * @param modal whether the dialog window is modal
     * @param cancellable whether the dialog window is cancellable
     */
    public BlockingDialog(Dialog parent, boolean modal, boolean cancellable) {
        super(parent, modal);
        this.parent=parent;
        initComponents();
        if (! cancellable) {
            jPanel1.setBorder(new EtchedBorder());
            getContentPane().remove(buttonPanel);
        }
        initLocation();
    }

    /**
     * Set the initial location of this dialog based upon the location of
     * the parent and the current screen resolution
     */
    private void initLocation() {
        // x and y hold the intended centre of the dialog, not its corner; show() later subtracts
        // half the packed size. With an invisible parent the centre of the parent's screen is
        // used, e.g. bounds at (1920,0) in 1920x1080 mode give (2880,540). If the screen details
        // are unavailable, x and y stay at 0.
        setLocationRelativeTo(parent);
        if ((parent != null) && (!parent.isVisible())) {

            GraphicsConfiguration gc = parent.getGraphicsConfiguration();

            if (gc == null)
                return;
            Rectangle gcBounds = gc.getBounds();

            if (gc.getDevice() == null)
                return;
            DisplayMode mode = gc.getDevice().getDisplayMode();

            if (mode == null)
                return;

            x = (int) gcBounds.getX() + mode.getWidth() / 2;
            y = (int) gcBounds.getY() + mode.getHeight() / 2;
        } else {
            // Centre of the dialog after setLocationRelativeTo has placed it.
            x = getX() + getWidth()/2;
            y = getY() + getHeight()/2;
        }
    }

    /**
     * Set the location of this dialog. The default is in the center of the parent window.
     * @param x the new 'center-x'
     * @param y the new 'center-y'
     */
    public void setDialogLocation(int x, int y) {
        // The point is treated as a centre; show() shifts it by half the dialog size before
        // display.
        this.x=x;
        this.y=y;
        setLocation(x,y);
    }

    public abstract void run();

    /**
     * The cancell Button has been pressed.
     */
    public void cancellButtonPressed() {

    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();
        waitLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();

        getContentPane().setLayout(new java.awt.BorderLayout(5, 5));

        // Title-bar close does nothing, so only setVisible(false) from run() ends the wait.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("");
        jPanel1.setLayout(new java.awt.GridBagLayout());

        waitLabel.setText("Please Wait.");
        waitLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        waitLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(10, 10, 10, 10);
        jPanel1.add(waitLabel, gridBagConstraints1);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        pack();
    }//GEN-END:initComponents

	private void cancelButtonActionPerformed(ActionEvent evt) {
        cancellButtonPressed();
	}

    public static void main(String[] args) {
        BlockingDialog d = new BlockingDialog(new JFrame(),true) {
                    public void run() {
                        System.err.println("Beginning test. Sleeping for 5 seconds.");
                        try {Thread.sleep(5000); } catch (Exception ex) { }
                        System.err.println("Test complete.");
                        setVisible(false);
                    }
        };

        d.setText("Set Text");
        d.addText("Add Text1");
        d.addText("Add Text2");
        d.addText("Add Text3");


        d.start();
        // Exit explicitly, since the AWT event thread started for the dialog would otherwise keep
        // the JVM alive.
        System.exit(0);
    }

    /**
     * Hiding first waits until the dialog is actually visible, so a run() that finishes before the
     * modal show() appears cannot hide too early and leave show() blocking. The wait is skipped
     * once disposed. When start() decided not to show the dialog, this does nothing at all.
     */
    public void setVisible(boolean b) {
        if (showDialog) {
            if (b) {
                show();
            } else {
                if (! disposed) {
                    while (! isVisible()) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ie) { }
                    }
                }
                super.setVisible(false);
                if (parent!=null) {
                    parent.setCursor(oldCursor);
                }
            }
        }
    }

    public void dispose() {
        disposed = true;
        super.dispose();
    }


    public void interrupt() {
        thread.interrupt();
    }

    /**
     * With a visible or absent parent, run() goes to a named non-daemon thread and the modal
     * show() blocks this caller until run() hides the dialog. Otherwise run() executes on the
     * calling thread. Either way the dialog is disposed afterwards. A non-modal dialog is disposed
     * as soon as show() returns.
     */
    public void start() {
        showDialog=isParentVisible();

        if (showDialog) {
            thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        BlockingDialog.this.run();
                    } catch (RuntimeException e) {
                        BlockingDialog.this.setVisible(false);
                        throw e;
                    }
                }
            }, getTitle());
            thread.setDaemon(false);
            thread.start();
            show();
        } else {
            try {
                run();
            } catch (Throwable ie) {
                ie.printStackTrace();
            } finally {
                // Clears any interrupt status left by run() so it does not leak to the caller.
                Thread.interrupted();
            }
        }

        dispose();

    }

    /**
     * Indicates whether the dialog has a parent visible on the screen. If the parent is not visible then this dialog will not be shown.
     * @return true if there is no parent or the parent is visible
     */

    private boolean isParentVisible() {
        return (parent==null)||(parent.isVisible());
    }


    /**
     * Converts the stored centre to a top-left corner, e.g. centre (500,400) and size 200x100 give
     * (400,350). x and y keep the corner afterwards, so each further call shifts by another half
     * size.
     */
    public void show() {
       pack();
       x-=getWidth()/2;
       y-=getHeight()/2;
       setLocation(x,y);

       if (parent!=null) {
          // Saved so setVisible(false) can put the parent's cursor back.
          oldCursor=parent.getCursor();
          parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
       }

       setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
       super.show();
    }

    public void setText(String text) {
       waitLabel.setText(text);
    }

    /**
     * Each added label takes the next grid row below the wait label (row 0), starting at row 1,
     * and copies its font.
     */
    public void addText(String text) {
        JLabel l=new JLabel(text);
        l.setForeground(Color.black);
        l.setHorizontalAlignment(JLabel.CENTER);
        l.setFont(waitLabel.getFont());

        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();

        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = index++;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.insets = new java.awt.Insets(10, 10, 10, 10);
        gridBagConstraints2.weightx = 1.0;
        jPanel1.add(l, gridBagConstraints2);
        doLayout();
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel waitLabel;
    // End of variables declaration//GEN-END:variables

}
