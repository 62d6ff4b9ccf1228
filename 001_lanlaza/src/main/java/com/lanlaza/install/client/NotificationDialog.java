/*
 * Shows one or more license or notice texts in a modal dialog and, when any of them requires
 * acceptance, records whether the user chose Agree. The constructor decides `requiresAccept` from
 * the whole list, builds one toggle button per text when there is more than one, and shows the
 * first text. `selectNotification` switches the text pane between plain and HTML content, and HTML
 * links are followed by `Hyperactive` inside the same pane. The caller reads `isAgreed` after the
 * modal dialog returns.
 */
package com.lanlaza.install.client;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public final class NotificationDialog extends javax.swing.JDialog {

	/**
	 * Starts true when no text needs acceptance, so `isAgreed` reports true even if the window is
	 * simply closed.
	 */
	private boolean agreed;
	private final boolean requiresAccept;
	private final ArrayList<UserLicense> notifications = new ArrayList<>();


	public Vector  httpLinks = new Vector();
    private Hyperactive hyperActive = new Hyperactive();
    
	/**
	 * Creates new form NotificationDialog
	 */
	public NotificationDialog(java.awt.Frame parent, List<UserLicense> list) {
		super(parent, true);
		Updater.checkEventThread(this);
		// Acceptance is needed if any single entry requires it. The Agree/Disagree choice then
		// applies to all texts shown.
		requiresAccept = list.stream().anyMatch(m -> m.getRequiresAccept());
		agreed = !requiresAccept;
		initComponents();
		setFixedWidth(notificationTextArea, 90);
		centerButtons.setVisible(requiresAccept);
		
		// With a single entry, no toggle buttons are added and the toggle panel stays empty.
		if (list.size() > 1) {
			ArrayList<JToggleButton> buttons = new ArrayList<>();
			for (UserLicense ul : list) {
				buttons.add(addLicense(ul));
			}
			// Selecting the first button is deferred to the event queue, after the constructor
			// finishes. It only marks the button, and the text itself is shown by the call below.
			SwingUtilities.invokeLater(() -> buttons.get(0).setSelected(true));
		}
		// The list must be non-empty, since `get(0)` fails on an empty list.
		selectNotification(list.get(0));
		pack();
		Updater.setLocationRelativeTo(this, parent);
	}

	private JToggleButton addLicense(UserLicense license) {
		JToggleButton jb = new JToggleButton();
		jb.setAction(new AbstractAction(license.getText()) {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				selectNotification(license);
			}
		});
		togglePanel.add(jb);
		licenseRadioGroup.add(jb);
		// `setText` runs after `setAction`, so the button shows the title, not the text used as
		// the action name.
		jb.setText(license.getTitle());
		return jb;
	}
	
	private void selectNotification(UserLicense note) {
		// The content type is set before the text so that `setText` parses it with the matching
		// editor kit.
		notificationTextArea.setContentType(note.getMimeType());
        if(note.getMimeType().equalsIgnoreCase("text/html")) {
        	// The listener is removed before it is added, so switching between HTML texts never
        	// registers it twice.
        	notificationTextArea.removeHyperlinkListener(hyperActive);
        	notificationTextArea.addHyperlinkListener(hyperActive);
        } else {
        	notificationTextArea.removeHyperlinkListener(hyperActive);
        }
		notificationTextArea.setText(note.getText());
		// Moving the caret to the start scrolls the newly shown text back to the top.
		notificationTextArea.setCaretPosition(0);
	}	

	/**
	 * Sets the width to `width` times the pixel width of `M` in the component's font, keeping the
	 * preferred height. For example, 90 with an 8-pixel `M` gives 720 pixels. Nothing changes when
	 * no font metrics are available.
	 */
	public static void setFixedWidth(Component component, int width) {
		java.awt.FontMetrics fm = component.getFontMetrics(component.getFont());
		if(fm != null) {
			int cw = fm.charWidth('M');
			java.awt.Dimension preferredSize = component.getPreferredSize();
			component.setSize(new Dimension(width * cw, preferredSize.height));
			component.setPreferredSize(new Dimension(width * cw, preferredSize.height));
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		agreeMentRadioGroup = new javax.swing.ButtonGroup();
		licenseRadioGroup = new javax.swing.ButtonGroup();
		togglePanel = new javax.swing.JPanel();
		centerScrollPane = new javax.swing.JScrollPane();
		notificationTextArea = new javax.swing.JTextPane();
		bottomPanel = new javax.swing.JPanel();
		centerButtons = new javax.swing.JPanel();
		agreeRadio = new javax.swing.JRadioButton();
		disagreeRadio = new javax.swing.JRadioButton();
		rightButtons = new javax.swing.JPanel();
		okButton = new javax.swing.JButton();

		setTitle("Notice");
		setModal(true);
		setName("NotificationDialog"); // NOI18N
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent evt) {
				closeDialog(evt);
			}
		});
		getContentPane().setLayout(new java.awt.GridBagLayout());

		java.awt.GridBagConstraints gridBagConstraints;

		togglePanel.setLayout(new java.awt.GridLayout(1, 0, 5, 0));

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 5, 10);
		getContentPane().add(togglePanel, gridBagConstraints);

		notificationTextArea.setEditable(false);
		notificationTextArea.setFont(new java.awt.Font("Monospaced", 0, 12)); // NOI18N
		// The width of 6 here is replaced by `setFixedWidth` in the constructor. The 500-pixel
		// height is kept.
		notificationTextArea.setPreferredSize(new java.awt.Dimension(6, 500));
		centerScrollPane.setViewportView(notificationTextArea);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
		getContentPane().add(centerScrollPane, gridBagConstraints);

		bottomPanel.setLayout(new java.awt.BorderLayout());

		agreeMentRadioGroup.add(agreeRadio);
		agreeRadio.setText("Agree");
		agreeRadio.setToolTipText("Select this if you do agree with the above text.");
		centerButtons.add(agreeRadio);

		agreeMentRadioGroup.add(disagreeRadio);
		// Disagree is preselected, so pressing OK without choosing Agree leaves `agreed` false.
		disagreeRadio.setSelected(true);
		disagreeRadio.setText("Disagree");
		disagreeRadio.setToolTipText("Select this if you do not agree with the above text.");
		centerButtons.add(disagreeRadio);

		bottomPanel.add(centerButtons, java.awt.BorderLayout.CENTER);

		okButton.setText("OK");
		okButton.setToolTipText("Continue with the installation.");
		okButton.setPreferredSize(null);
		okButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		rightButtons.add(okButton);

		bottomPanel.add(rightButtons, java.awt.BorderLayout.EAST);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
		getContentPane().add(bottomPanel, gridBagConstraints);

		// This size is overridden by the `pack` call in the constructor.
		setSize(new java.awt.Dimension(520, 574));
	}// </editor-fold>

	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// `agreed` is read from the radio buttons only when acceptance is required. Otherwise it
		// keeps its initial true value.
		if (requiresAccept) {
			agreed = agreeRadio.isSelected();
		}
		closeDialog(null);
	}

	/**
	 * Closes the dialog.
	 */
	private void closeDialog(java.awt.event.WindowEvent evt) {
		// Closing the window takes this path directly and skips the radio check, so `agreed` keeps
		// its prior value: false when acceptance is required.
		setVisible(false);
		dispose();
	}

	public boolean isAgreed() {
		return agreed;
	}

	private  class Hyperactive implements HyperlinkListener {

		@Override
		public void hyperlinkUpdate(HyperlinkEvent e) {
            // Only clicks are handled. Hover enter and exit events are ignored.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                JEditorPane pane = (JEditorPane) e.getSource();
                // Links targeting frames are delegated to the HTML document, which updates the
                // matching frame.
                if (e instanceof HTMLFrameHyperlinkEvent) {
                    HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
                    HTMLDocument doc = (HTMLDocument)pane.getDocument();
                    doc.processHTMLFrameHyperlinkEvent(evt);
                } else {
                    URL url = e.getURL();
                    if (url == null) {
                        String desc = e.getDescription();
                        // A link with no resolvable URL but a `#name` description scrolls to that
                        // anchor within the current text.
                        if (desc != null && desc.startsWith("#")) {
                            pane.scrollToReference(desc.substring(1));
                        }
                    } else {
                        try {
                            // The linked page replaces the current text in the same pane. A load
                            // failure is only printed, leaving the current content shown.
                            pane.setPage(e.getURL());
                        } catch (IOException t) {
                            t.printStackTrace();
                        }
                    }
                }
            }
        }
	}
	
	// Variables declaration - do not modify
	private javax.swing.ButtonGroup agreeMentRadioGroup;
	private javax.swing.JRadioButton agreeRadio;
	private javax.swing.JPanel bottomPanel;
	private javax.swing.JPanel centerButtons;
	private javax.swing.JScrollPane centerScrollPane;
	private javax.swing.JRadioButton disagreeRadio;
	private javax.swing.ButtonGroup licenseRadioGroup;
	private javax.swing.JTextPane notificationTextArea;
	private javax.swing.JButton okButton;
	private javax.swing.JPanel rightButtons;
	private javax.swing.JPanel togglePanel;
	// End of variables declaration
}
