package com.lanlaza.util;

import com.lanlaza.install.client.Updater;

/**
 * This is a modal dialog that displays progress information as its
 * thread executes. It is a rough equivelent to a blocking single
 * frame application, however if the dialog is disabled or has no
 * parent window (and is non-modal) such an executable can be run
 * in peace outside the single frame applications Event thread.
 *
 */
public abstract class BlockingProgressDialog extends javax.swing.JDialog implements Runnable {

    /**
     * Saved by show() and restored by setVisible(false).
     */
    private java.awt.Cursor oldCursor = null;

    public BlockingProgressDialog( java.awt.Frame parent, boolean modal ){
        super( parent, modal );
        //sanity check
        Updater.checkEventThread(this);
        initComponents();
        setLocationRelativeTo( parent );
        // All parts start hidden so that pack() only makes room for the ones a setter has turned
        // on.
        topLabel.setVisible(false);
        progressBar.setVisible(false);
        progressLabel.setVisible(false);
        bottomLabel.setVisible(false);
        prefSize = null;
    }

    /**
     * The top label will be the first item in the dialog, if it is not
     * set then no room will be made available for it (it will be
     * invisible until setTopLabel is called.
     */
    public void setTopLabel( String text ){
        topLabel.setText(text);
        if( topLabel.isVisible() == false ){
            topLabel.setVisible(true);
            pack();
        }
    }

    /**
     * This text appears directly under the progress bar.
     */
    public void setProgressBarLabel( String text ){
        progressLabel.setText(text);
        // Clearing the fixed size lets the label recompute its preferred size from the new text,
        // so pack() can widen the dialog.
        progressLabel.setPreferredSize(null);
        pack();
        if( progressLabel.isVisible() == false ){
            progressLabel.setVisible( true );
            pack();
        }
    }

    /**
     * The bottom label will appear under the progress bar and will be
     * invisible until it is set.
     */
    public void setBottomLabel( String text ){
        bottomLabel.setText(text);
        if( bottomLabel.isVisible() == false ){
            bottomLabel.setVisible(true);
            pack();
        }
    }

    public void setProgressBarValue( int value ){
        progressBar.setValue(value);
    }

    public void setProgressBarMax( int max ){
        // The bar appears only once a maximum is set; before that, setProgressBarValue updates a
        // hidden bar.
        progressBar.setMaximum(max);
        if( progressBar.isVisible() == false ){
            progressBar.setVisible( true );
            pack();
        }
    }

    /**
     * This method will show the dialog and start a new thread to
     * execute the contents of the run method. The dialog is disposed
     * when setVisible(false) is called.
     */
    public void start(){
        // The worker must start before show(), because a modal show() blocks until run() calls
        // setVisible(false).
        Thread t = new Thread(this, getTitle());
        t.start();
        show();
    }

    /**
     * Makes the dialog visible and sets the cursor to its hourglass
     * status for the parent window.
     */
    public void show(){
        pack();
        // Centres on the parent again each time the dialog is shown.
        setLocationRelativeTo( getParent() );
        java.awt.Component owner = getOwner();
        if( owner != null ){
            oldCursor = owner.getCursor();
            owner.setCursor( java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR) );
        }
        setCursor( java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR) );
        super.show();
    }

    /**
     * Largest size seen so far; it is updated in place and never decreases.
     */
    transient private java.awt.Dimension prefSize = null;
    /**
     * This method will prevents the dialogs preferred size from ever
     * shrinking.
     */
    public void pack(){
        // Only calls setSize and never calls super.pack(). For example, a stored 250x120 with a
        // new preferred 230x140 becomes 250x140.
        if( prefSize == null ){
            prefSize = getPreferredSize();
            setSize(prefSize);
        }else{
            java.awt.Dimension nPref = getPreferredSize();
            if( nPref.width > prefSize.width || nPref.height > prefSize.height ){
                //we have to repack
                prefSize.height = Math.max( prefSize.height, nPref.height );
                prefSize.width = Math.max( prefSize.width, nPref.width );
                setSize(prefSize);
            }
        }
    }

    /**
     * Abstract run method. This will exectute in a new thread when
     * start is called. If needed, parent components can be disabled
     * here during execution and then reenabled before dispose is
     * called.
     */
    abstract public void run();

    /**
     * Hiding waits, polling every 100 ms, until the dialog is visible: run() may finish before the
     * modal show() has opened it. Hiding also disposes, so the dialog cannot be shown again.
     */
    public void setVisible(boolean b){
        if( b ){
            show();
        }else{
            while( isVisible() != true ){
                //need to wait until it is actually visible
                try{
                    Thread.sleep( 100 );
                }catch( InterruptedException ie ){
                }
            }
            super.setVisible( false );
            java.awt.Component owner = getOwner();
            if( owner != null ){
                owner.setCursor(oldCursor);
            }
            dispose();
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents()    {
        java.awt.GridBagConstraints gridBagConstraints;

        topLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();
        progressLabel = new javax.swing.JLabel();
        bottomLabel = new javax.swing.JLabel();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // The wait cursor is set here as well as in show().
        setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
        setResizable(false);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        topLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        topLabel.setText("Top Label");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 5, 5);
        getContentPane().add(topLabel, gridBagConstraints);

        // Fixes the bar at 200x20, which sets the minimum width of the dialog.
        progressBar.setMinimumSize(new java.awt.Dimension(200, 20));
        progressBar.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        getContentPane().add(progressBar, gridBagConstraints);

        progressLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        progressLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        progressLabel.setText("Progress Label");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 10, 10);
        getContentPane().add(progressLabel, gridBagConstraints);

        bottomLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        bottomLabel.setText("Bottom Label");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 10, 10);
        getContentPane().add(bottomLabel, gridBagConstraints);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
        getContentPane().add(cancelButton, gridBagConstraints);

        pack();
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Only raises a flag; run() must poll isCancelRequested to stop.
        setCancelRequested(true);
    }

    private javax.swing.JLabel bottomLabel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JLabel progressLabel;
    private javax.swing.JLabel topLabel;
    //</editor-fold>

    public boolean isCancelRequested() {
        return cancelRequested;
    }

    public void setCancelRequested(boolean cancelRequested) {
        this.cancelRequested = cancelRequested;
    }

    private volatile boolean cancelRequested = false;
}
