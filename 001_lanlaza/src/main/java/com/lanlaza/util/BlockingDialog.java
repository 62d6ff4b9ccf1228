package com.lanlaza.util;

import javax.swing.JLabel;

/**
 *  This dialog takes over the cursor of its parent window while it is shown and
 *  restores it when the dialog is hidden. This causes other windows to not be
 *  clickable for as long as this dialog is displayed.
 */
public abstract class BlockingDialog extends javax.swing.JDialog implements Runnable {

    /**
     * Starts at 1 because grid row 0 is taken by waitLabel; each addText call takes the next row.
     */
    private int index = 1;//the counter of the number of labels added by addText

    /**
     * Together with y, holds the point the dialog is centred on; show() subtracts half the dialog
     * size from both to get the top-left corner.
     */
    private int x;//the x location on the screen to display the dialog window
    private int y;//the y location on the screen to display the dialog window

    private java.awt.Cursor oldCursor = null;
    private boolean disposed = false;//true when the dispose method is called

    private Thread thread;
    private final java.awt.Window parent;

    private boolean showDialog = true;//whether or not to show the dialog box at all (sometimes the start method
                                      //is called when the parent window is not visible, so it does not appear)

    protected boolean success = false;
    protected Object data = null;
    /**
     * Returns true if the dialog succeeded, false otherwise.
     */
    public boolean succeeded(){
        return success;
    }

    /**
     * Returns any data the dialog created.
     */
    public Object getData(){
        return data;
    }

    /** Creates new form BlockingDialog */
    public BlockingDialog( java.awt.Frame parent, boolean modal )    {
        this( parent, modal, false );
    }


    /** Creates new form BlockingDialog */
    public BlockingDialog( java.awt.Frame parent, boolean modal, boolean cancellable )    {
        super( parent, modal );
        this.parent = parent;
        // initComponents must run before initLocation, because initLocation reads the size that
        // pack() gives the dialog.
        initComponents();
        // Without the Cancel button, the etched border frames the message, and
        // cancellButtonPressed can never be reached.
        if( !cancellable ){
            jPanel1.setBorder( new javax.swing.border.EtchedBorder() );
            getContentPane().remove(buttonPanel);
        }
        initLocation();
    }

    /** Creates new form BlockingDialog */
    public BlockingDialog( java.awt.Dialog parent, boolean modal )    {
        this( parent, modal, false );
    }


    /** Creates new form BlockingDialog */
    public BlockingDialog( java.awt.Dialog parent, boolean modal, boolean cancellable )    {
        super( parent, modal );
        this.parent = parent;
        initComponents();
        if( !cancellable ){
            jPanel1.setBorder( new javax.swing.border.EtchedBorder() );
            getContentPane().remove(buttonPanel);
        }
        initLocation();
    }

    /**
     * Intitial position the dialog window in the centre of the parent
     * window. If no parent window, or parent window not visible, then
     * then centre on the desktop.
     */
    private void initLocation(){
        // With a null parent, Swing centres the dialog on the screen. Either way the result is a
        // top-left corner, which is turned into a centre point below.
        setLocationRelativeTo(parent);
        if( parent == null || parent.isVisible() == true ){
            //put the dialog in the centre of the owning window.
            x = getX() + getWidth()/2;
            y = getY() + getHeight()/2;
        }else{
            //put the dialog in the midle of the screen.
            java.awt.GraphicsConfiguration gc = parent.getGraphicsConfiguration();
            if( gc == null ){
                return;
            }
            java.awt.Rectangle gcBounds = gc.getBounds();
            if( gc.getDevice() == null ){
                return;
            }
            java.awt.DisplayMode mode = gc.getDevice().getDisplayMode();
            if( mode == null ){
                return;
            }
            // For example, a device with bounds starting at 1920,0 in 1280x1024 mode gives
            // 2560,512.
            x = (int)gcBounds.getX() + (mode.getWidth()/2);
            y = (int)gcBounds.getY() + (mode.getHeight()/2);
        }
    }

    /**
     * The stored values are later used by show(), which treats them as the centre point.
     */
    public void setDialogLocation(int x, int y){
        this.x = x;
        this.y = y;
        setLocation(x,y);
    }

    /**
     * Abstract run method. This will exectute in a new thread when
     * start is called. If needed, parent components can be disabled
     * here during execution and then reenabled before dispose is
     * called.
     */
    abstract public void run();


    /**
     * Hook that does nothing by default; subclasses override it to stop their run method.
     */
    public void cancellButtonPressed(){
        //this will be called when the cancel button is pressed. The cancel button
        //is present in the lower portion of the dialog if that makes sense for the
        //use to which it is being put.
    }


    //<editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents()    {
        java.awt.GridBagConstraints gridBagConstraints;

        jPanel1 = new javax.swing.JPanel();
        waitLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();

        getContentPane().setLayout(new java.awt.BorderLayout(5, 5));

        // The window close box cannot dismiss the dialog; only setVisible(false) or dispose hide
        // it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("");
        jPanel1.setLayout(new java.awt.GridBagLayout());

        waitLabel.setText("Please Wait.");
        waitLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        waitLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        jPanel1.add(waitLabel, gridBagConstraints);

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
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        cancellButtonPressed();
    }
    //</editor-fold>

    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel waitLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel jPanel1;

    public static void main(String[] args) {
        // The new JFrame is never shown, so start() runs run() on this thread and never displays
        // the dialog.
        final BlockingDialog d = new BlockingDialog( new javax.swing.JFrame(), true ){
            public void run(){
                System.err.println("Beginning test. Sleeping for 5 seconds.");
                try{
                    Thread.sleep(5000);
                }catch( Exception e ){
                }
                System.err.println("Test complete.");
                setVisible( false );
            }
        };
        d.setText("Set Text");
        d.addText("Add Text1");
        d.addText("Add Text2");
        d.addText("Add Text3");
        d.start();
        // Exits explicitly so the process ends after the demo.
        System.exit(0);
    }

    /**
     * Every call is ignored when start() found the parent hidden. Hiding waits for the dialog to
     * become visible first: the worker may call this before the modal show() in start() has opened
     * the window.
     */
    public void setVisible(boolean b){
        if( showDialog ){
          if( b ){
            show();
          }else{
            if ( disposed==false ){
               //if the dispose menthod has already been called, then the dialog won't be
               //shown, so we can skip the while, otherwise this method will loop forever
               //because isVisible will never return true.
               while( isVisible() != true ){
                   //need to wait until it is actually visible
                   try{
                       Thread.sleep( 100 );
                   }catch( InterruptedException ie ){
                   }
               }
            }
            super.setVisible( false );
            if( parent != null ){
                // Restores the cursor that show() saved from the parent.
                parent.setCursor(oldCursor);
            }
          }
        }
    }

    /**
     * Marks the dialog as disposed and releases its resources.
     */
    public void dispose(){
        // Set before disposing so that a later setVisible(false) skips its wait for visibility.
        disposed = true;
        super.dispose();
    }

    /**
     * Use interrupt to kill a running instance prematurely.
     */
    public void interrupt(){
        // Valid only after start() has shown the dialog; otherwise no thread exists and thread is
        // null.
        thread.interrupt();
    }

    /**
     * This method will show the dialog and start a new thread to
     * execute the contents of the run method. After run has
     * completed, the dialog will automatically be destroyed by a call to
     * dispose.
     */
    public void start(){
        // If the parent is hidden, run() executes synchronously on the caller's thread. Its errors
        // are printed, and its interrupt status is cleared so it does not leak to the caller.
        showDialog = isParentVisible();
        if( showDialog ){
            // The worker must start before show(), because a modal show() blocks this thread until
            // run() hides the dialog. As a non-daemon thread, the worker keeps the JVM alive until
            // run() finishes.
            thread = new Thread( this, getTitle() );
            thread.setDaemon(false);
            thread.start();
            //takes control of the cursor
            show();
        }else{
            try{
                run();
            }catch (Throwable ie){
                ie.printStackTrace();
            }finally{
                Thread.interrupted();
            }
        }
        // Reached on both paths, so every dialog is disposed once start() returns.
        dispose();
    }

    private boolean isParentVisible(){
        //If parent is null then we assume it can always be seen (no parent).
        return ( parent == null || parent.isVisible() );
    }

    /**
     * Makes the dialog visible and sets the cursor to its hourglass
     * status for the parent window.
     */
    public void show(){
        // pack() first so that getWidth and getHeight are current. For example, a centre of
        // 400,250 with a 200x100 dialog gives a corner at 300,200.
        pack();
        x = x - getWidth()/2;
        y = y - getHeight()/2;
        setLocation(x,y);
        if( parent != null ){
            // Saved before being replaced, so that setVisible(false) can put it back.
            oldCursor = parent.getCursor();
            parent.setCursor( java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR) );
        }
        setCursor( java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR) );
        super.show();
    }

    /**
     * Sets the text for this dilaog, this would usually be done once at
     * the beginning, however if the status changes and needs to be
     * displayed then it might be useful to call setText several times.
     */
    public void setText( String text ){
        waitLabel.setText( text );
    }

    /**
     * Adds a peice of text to the bottom of this dialog. This is useful
     * for doing progressive status reporting, or even just a messages
     * such as failed.
     */
    public void addText( String text ){
        // Each line goes in its own row below the previous ones and uses the same font as the main
        // message.
        JLabel l = new JLabel(text);
        l.setForeground(java.awt.Color.black);
        l.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        l.setFont( waitLabel.getFont() );
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = index++;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.insets = new java.awt.Insets(10, 10, 10, 10);
        gridBagConstraints2.weightx = 1.0;
        jPanel1.add(l, gridBagConstraints2);
        doLayout();
    }

}
