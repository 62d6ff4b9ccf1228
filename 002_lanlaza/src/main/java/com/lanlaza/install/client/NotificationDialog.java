/*
 * Shows a block of text, plain or HTML, in a modal dialog and records whether the user accepted
 * it. The constructor builds the components through initComponents, sizes the text pane to a fixed
 * character width, shows the Agree/Disagree radio buttons only when acceptance is required, and
 * installs the Hyperactive listener for HTML so links and in-page anchors open inside the same
 * pane. The OK button copies the radio choice into agreed before closing, while the window's close
 * box closes without touching it. The caller reads the outcome from isAgreed once the modal dialog
 * returns.
 */
package com.lanlaza.install.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * Modal dialog that shows a notice or license text and, if required,
 * lets the user agree or disagree with it.
 */
public class NotificationDialog extends javax.swing.JDialog
{
    // Hyperlink routing
    private class Hyperactive implements HyperlinkListener
    {
        /**
         * Only ACTIVATED events, that is clicks, are acted on; ENTERED and EXITED events pass
         * through with no effect.
         */
        public void hyperlinkUpdate(HyperlinkEvent e)
        {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
            {
                JEditorPane pane = (JEditorPane) e.getSource();
                // Links that target a frame are handed to the HTMLDocument, which loads the target
                // into that frame instead of replacing the whole page.
                if (e instanceof HTMLFrameHyperlinkEvent)
                {
                    HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
                    HTMLDocument doc = (HTMLDocument)pane.getDocument();
                    doc.processHTMLFrameHyperlinkEvent(evt);
                }
                else
                {
                    URL url = e.getURL();
                    // unresolved links may be an anchor in the same page given as #a
                    if (url == null)
                    {
                        String desc = e.getDescription();
                        if (desc != null && desc.startsWith("#"))
                        {
                            // Drops the leading '#', so a link "#terms" scrolls to the anchor
                            // named terms.
                            pane.scrollToReference(desc.substring(1));
                        }
                    }
                    else
                    {
                        try {
                            // Replaces the shown page with the link target; any failure, such as
                            // an unreachable URL, is only printed, so the dialog stays open and
                            // usable.
                            pane.setPage(e.getURL());
                        }
                        catch (Throwable t) 
                        {
                            t.printStackTrace();
                        }
                    }
                }
            }
                
        }
    }
    
    public NotificationDialog (Frame parent, 
                               boolean requiresAccept, 
                               String textContent,
                               String contentType)
    {
        // Passing true makes the dialog modal, so making it visible blocks the caller until
        // closeDialog hides it.
        super (parent, true);

        Updater.checkEventThread(this);
        
        //
        // Store args and set up defaults.
        //
        this.requiresAccept = requiresAccept;
        // A notice starts agreed and a license starts not agreed; because closing the window
        // leaves this unchanged, dismissing a license without pressing OK counts as not agreed.
        agreed              = !requiresAccept;
        
        initComponents();
        // Must run after initComponents, which creates the pane with its monospaced font and
        // 500-pixel preferred height; the width becomes 90 widths of 'M'.
        setFixedWidth (notificationTextArea, 90);
        //
        // If the license does not require accept, hide the radio buttons.
        //
        centerButtons.setVisible (requiresAccept);

        // The content type is set before the text so that setText parses textContent as HTML or
        // plain text accordingly.
        notificationTextArea.setContentType (contentType);

        if (contentType.equalsIgnoreCase("text/html"))
        {
            // listen for hyper links
            notificationTextArea.addHyperlinkListener (new Hyperactive());
        } else {
            htmlPanel.setVisible(false);
        }
        htmlPanel.setVisible(false);

        //
        // Set the text.
        //
        notificationTextArea.setText(textContent);
        // Puts the caret at the start so the scroll pane opens at the top of the text.
        notificationTextArea.setCaretPosition(0);
        
        // Pack and center the frame.
        pack();
        Updater.setLocationRelativeTo(this, parent);
    }

    /**
     * Sets both size and preferred size to width characters, measured by the width of 'M' in the
     * component's current font, and keeps the preferred height; with a 7-pixel 'M', width 90 gives
     * 630 pixels. Without font metrics the component is left unchanged.
     */
    public static void setFixedWidth (Component component, int width)
    {
        FontMetrics fm = component.getFontMetrics(component.getFont());
        if (fm != null)
        {
            int  cw = fm.charWidth ('M');

            Dimension preferredSize = component.getPreferredSize();

            component.setSize (new Dimension (width * cw, preferredSize.height));
            component.setPreferredSize (new Dimension (width * cw, preferredSize.height));
        }
    }

    //
    // Design-generated component initializer.
    //

    private void initComponents()
    {//GEN-BEGIN:initComponents
        agreeMentRadioGroup = new ButtonGroup();
        centerScrollPane    = new JScrollPane();
        notificationTextArea= new JTextPane();
        bottomPanel         = new JPanel();
        centerButtons       = new JPanel();
        agreeRadio          = new JRadioButton();
        disagreeRadio       = new JRadioButton();
        rightButtons        = new JPanel();
        okButton            = new JButton();
        htmlPanel           = new JPanel();
        backButton          = new JButton();
        forwardButton       = new JButton();
        statusLabel         = new JLabel();

        setTitle                    ("Notice");
        setModal(true);
        setName                     ("NotificationDialog");
        // The close box goes straight to closeDialog, so agreed keeps its default.
        addWindowListener(new java.awt.event.WindowAdapter()
                          {
                              public void windowClosing(java.awt.event.WindowEvent evt)
                              {
                                  closeDialog (evt);
                              }
                          }
                         );

        // Read-only, so the user can scroll and select the text but not change it.
        notificationTextArea.setEditable(false);
        notificationTextArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        // The width of 6 is replaced by setFixedWidth in the constructor; only the 500-pixel
        // height is kept.
        notificationTextArea.setPreferredSize(new Dimension(6,500));
        centerScrollPane.setViewportView(notificationTextArea);
        getContentPane().add(centerScrollPane, BorderLayout.CENTER);

        bottomPanel.setLayout(new BorderLayout());

        // Adding both radio buttons to one group makes the two choices exclusive.
        agreeMentRadioGroup.add(agreeRadio);
        agreeRadio.setText("Agree");
        agreeRadio.setToolTipText("Select this if you do agree with the above text.");
        centerButtons.add(agreeRadio);

        agreeMentRadioGroup.add(disagreeRadio);
        // Disagree starts selected, so accepting a license takes an explicit click on Agree.
        disagreeRadio.setSelected(true);
        disagreeRadio.setText("Disagree");
        disagreeRadio.setToolTipText("Select this if you do not agree with the above text.");
        centerButtons.add(disagreeRadio);
        bottomPanel.add(centerButtons, BorderLayout.CENTER);

        okButton.setText("OK");
        okButton.setToolTipText("Continue with the installation.");
        okButton.setPreferredSize(null);
        okButton.addActionListener(new java.awt.event.ActionListener()
                                   {
                                       public void actionPerformed(java.awt.event.ActionEvent evt)
                                       {
                                           okButtonActionPerformed (evt);
                                       }
                                   }
                                  );
        rightButtons.add(okButton);

        bottomPanel.add(rightButtons, BorderLayout.EAST);
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);

        htmlPanel.setLayout(new GridBagLayout());

        //
        //  Add Back and Forward buttons to see HTML help contents
        //
        backButton.setText("<<");
        backButton.setToolTipText("Back");
        backButton.addActionListener(new java.awt.event.ActionListener()
                                   {
                                       public void actionPerformed(java.awt.event.ActionEvent evt)
                                       {
                                           backButtonActionPerformed (evt);
                                       }
                                   }
                                  );
        // One GridBag row: back and forward buttons at their natural size, then the status label
        // stretching over the remaining width.
        GridBagConstraints gbc = new GridBagConstraints ();
        gbc.insets = new Insets (0,5,0,0);
        htmlPanel.add (backButton, gbc);

        forwardButton.setText(">>");
        forwardButton.setToolTipText("Forward");
        forwardButton.addActionListener(new java.awt.event.ActionListener()
                                   {
                                       public void actionPerformed(java.awt.event.ActionEvent evt)
                                       {
                                           forwardButtonActionPerformed (evt);
                                       }
                                   }
                                  );
        gbc = new GridBagConstraints ();
        htmlPanel.add (forwardButton, gbc);
        gbc = new GridBagConstraints ();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.insets = new Insets  (0, 5, 0, 0);
        htmlPanel.add (statusLabel, gbc);

        getContentPane().add(htmlPanel, BorderLayout.NORTH);

        // A starting size only; the constructor's later pack() recomputes the size from the
        // components' preferred sizes.
        setSize (new Dimension (520,574));
        
    }//GEN-END:initComponents

    private void forwardButtonActionPerformed(ActionEvent evt)
    {
        //not ready
    }
    
    private void backButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        //not ready
    }
    /**
     * Only a license takes the radio choice; for a notice agreed stays true.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_okButtonActionPerformed
        // If the license requires consent, update the flag.
        if (requiresAccept)
            agreed = agreeRadio.isSelected();

        // Hide/kill the window.
        closeDialog(null);
    }//GEN-LAST:event_okButtonActionPerformed

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt)
    {//GEN-FIRST:event_closeDialog
        // Hiding the modal dialog releases the blocked caller, and dispose then frees its native
        // resources; isAgreed still works afterwards because it only reads a field.
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog

    /**
     * Returns the agreed state.  True is the default for notices, but false
     * is the default for licenses.
     */
    public boolean isAgreed()
    {
        return agreed;
    }
    
   
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton okButton;
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JScrollPane centerScrollPane;
    private javax.swing.JPanel rightButtons;
    private javax.swing.JRadioButton disagreeRadio;
    private javax.swing.JRadioButton agreeRadio;
    private javax.swing.JPanel centerButtons;
    private javax.swing.ButtonGroup agreeMentRadioGroup;
    private javax.swing.JTextPane notificationTextArea;
    private javax.swing.JButton backButton;
    private javax.swing.JButton forwardButton;
    private javax.swing.JPanel htmlPanel;
    private javax.swing.JLabel statusLabel;
    // End of variables declaration//GEN-END:variables

    // State
    private boolean     agreed;
    /**
     * Fixed by the constructor; decides whether the radio buttons are shown and whether OK reads
     * them.
     */
    private boolean     requiresAccept;
    public  Vector      httpLinks    = new Vector();
    
}
