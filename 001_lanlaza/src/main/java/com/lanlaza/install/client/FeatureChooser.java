/*
 * Modal dialog that lists feature definitions as check boxes, one per feature in array order, so a
 * box's index in featurePanel equals its feature's index. Ticking a box writes straight into that
 * FeatureDefinition's selected flag, and hovering over a box shows its description. showDialog
 * builds the dialog inside a Runnable handed to Updater.swingInvokeAndWait and shows it only when
 * some feature is optional. Callers then read isCancelled and getSelectedFeatures; cancelling or
 * closing the window sets cancelled but leaves flags already changed by clicks.
 */
package com.lanlaza.install.client;

import com.lanlaza.install.pib.FeatureDefinition;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

/**
 * This is a <tt>JDialog</tt> used by the installer to select the features to
 * be installed or upgraded.
 * 
 */
public class FeatureChooser
extends JDialog
{
	/** Creates new form FeatureChooser */
	private FeatureChooser(java.awt.Frame parent, FeatureDefinition[] features) {
		// Modal, so setVisible(true) in showDialog does not return until the dialog is hidden.
		super(parent, true);
		Updater.checkEventThread(this);
		initComponents();
		// Stored before any listener is attached, since both listeners index into this array.
		this.features = features;
		featureScrollPane.getVerticalScrollBar().setUnitIncrement(8);
		// Replaces the one-cell GridLayout set in initComponents so the boxes stack vertically in
		// array order.
		featurePanel.setLayout(new BoxLayout(featurePanel,BoxLayout.Y_AXIS));

		JCheckBox c = null;
		for(int i = 0; i < features.length; i++)
		{
			c = new JCheckBox(features[i].getName());
			c.setSelected(features[i].getSelected());
			// Required features are shown disabled, so their selected flag cannot be changed
			// through this dialog.
			c.setEnabled(!features[i].getRequired());
			c.setBackground(java.awt.Color.white);
			c.addMouseListener(new DescMouseListener());
			c.addActionListener(new CheckBoxListener());
			featurePanel.add(c);
		}

		Updater.setLocationRelativeTo(this, parent);
	}


	public static FeatureChooser showDialog(final java.awt.Frame parent,
	final FeatureDefinition[] features)
	{
		// A one-element array lets the anonymous Runnable hand the dialog back out, because
		// captured locals must be final.
		final FeatureChooser[] dialog = new FeatureChooser[1];
		Updater.swingInvokeAndWait(new Runnable() {
			public void run() {
				dialog[0] = new FeatureChooser(parent, features);
				// With no optional feature the dialog is returned unshown, so isCancelled is false
				// and getSelectedFeatures gives the features already flagged selected.
				if (dialog[0].hasSelectableFeatures()) {
					dialog[0].setVisible(true);
				}
			}
		});
		return dialog[0];
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Two passes: count the selected flags to size the array, then copy in order; e.g. flags true,
	 * false, true give a two-element array holding features 0 and 2.
	 */
	public FeatureDefinition[] getSelectedFeatures() {
		int selectedCount = 0;
		for (int i=0; i<features.length; ++i) {
			if (features[i].getSelected()) {
				selectedCount++;
			}
		}
		FeatureDefinition[] selectedFeatures = new FeatureDefinition[selectedCount];
		selectedCount = 0;
		for (int i=0; i < features.length; i++) {
			if (features[i].getSelected()) {
				selectedFeatures[selectedCount++] = features[i];
			}
		}
		return selectedFeatures;
	}

	/**
	 * Check if there are any features the user can modify.
	 * 
	 * @return true if the user can modify the features.
	 */
	public boolean hasSelectableFeatures() {
		int selectedCount = 0;
		// Returns at the first optional feature; an empty array gives false.
		for (int i=0; i<features.length; ++i) {
			if (!features[i].getRequired()) {
				return true;
			}
		}

		return false;
	}

	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">
	private void initComponents()
	{
		noteLabel = new javax.swing.JLabel();
		buttonPanel = new javax.swing.JPanel();
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		featureScrollPane = new javax.swing.JScrollPane();
		featurePanel = new javax.swing.JPanel();
		descriptionPanel = new javax.swing.JPanel();
		descScrollPane = new javax.swing.JScrollPane();
		descText = new javax.swing.JTextArea();

		// With a null layout, each component below is placed by fixed setBounds pixels inside a
		// 600 by 313 window.
		getContentPane().setLayout(null);

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Choose Features");
		setResizable(false);
		// Closing through the window frame counts as cancelling, just like the Cancel button.
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				closeDialog(evt);
			}
		});

		noteLabel
		.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 14));
		noteLabel
		.setText("<html>Select the features from the list<br>to be installed or updated:</html>");
		noteLabel.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		getContentPane().add(noteLabel);
		noteLabel.setBounds(20, 20, 220, 70);

		buttonPanel.setLayout(new java.awt.FlowLayout(
				java.awt.FlowLayout.RIGHT));
		buttonPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		okButton.setText("OK");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		buttonPanel.add(okButton);

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		buttonPanel.add(cancelButton);

		getContentPane().add(buttonPanel);
		buttonPanel.setBounds(0, 240, 590, 41);

		featureScrollPane
		.setBorder(javax.swing.BorderFactory.createTitledBorder(
				javax.swing.BorderFactory.createEtchedBorder(),
		"Features"));

		featurePanel.setLayout(new java.awt.GridLayout(1, 1));
		featurePanel.setBackground(Color.white);
		featureScrollPane.setViewportView(featurePanel);

		getContentPane().add(featureScrollPane);
		featureScrollPane.setBounds(290, 0, 300, 230);

		descriptionPanel.setLayout(null);

		descriptionPanel.setBorder(javax.swing.BorderFactory
				.createTitledBorder(javax.swing.BorderFactory
						.createEtchedBorder(), "Description"));
		descScrollPane.setBorder(null);
		descText.setColumns(20);
		descText.setEditable(false);
		descText.setLineWrap(true);
		descText.setRows(5);
		descText.setWrapStyleWord(true);
		descScrollPane.setViewportView(descText);

		descriptionPanel.add(descScrollPane);
		descScrollPane.setBounds(10, 20, 270, 100);

		getContentPane().add(descriptionPanel);
		descriptionPanel.setBounds(0, 100, 290, 130);

		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit()
		.getScreenSize();
		// Centres the window on the screen; e.g. a 1920 by 1080 screen gives (660, 383), since the
		// division truncates 383.5.
		setBounds((screenSize.width - 600) / 2,
				(screenSize.height - 313) / 2, 600, 313);
	}// </editor-fold>

	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// OK leaves cancelled false; selections were already stored as the boxes were clicked.
		setVisible(false);
		dispose();
	}

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		cancelled = true;
		this.setVisible(false);
		dispose();
	}

	/**
	 * Called if the user closes the dialog.
	 * 
	 * @param evt
	 *            the event that caused this call.
	 */
	private void closeDialog(java.awt.event.WindowEvent evt) {
		cancelled = true;
		setVisible(false);
		dispose();
	}

	private class DescMouseListener extends java.awt.event.MouseAdapter {
		public void mouseEntered(java.awt.event.MouseEvent e) {
			java.awt.Component c = (Component) e.getSource();
			// The hovered box is found by its position among featurePanel's children, which
			// matches the features index because the constructor adds only check boxes to the
			// panel.
			java.awt.Component[] component = featurePanel.getComponents();

			for (int i = 0; i < component.length; i++) {
				if (c.equals(component[i])) {
					descText.setText(features[i].getDescription());
					break;
				}
			}
		}

		public void mouseExited(java.awt.event.MouseEvent e) {
			descText.setText(null);
		}
	}

	private class CheckBoxListener implements java.awt.event.ActionListener {
		public void actionPerformed(ActionEvent e) {
			java.awt.Component c = (Component) e.getSource();
			java.awt.Component[] component = featurePanel.getComponents();

			// Same index lookup as DescMouseListener, then the box state is copied into the
			// matching FeatureDefinition.
			for (int i = 0; i < component.length; i++) {
				if (c.equals(component[i])) {
					if (((JCheckBox) c).isSelected()) {
						features[i].setSelected(true);
					} else {
						features[i].setSelected(false);
					}
					break;
				}
			}
		}
	}

	// <editor-fold defaultstate="collapsed" desc=" Non-Generated Code ">
	// Non-generated variable declarations. Generated variable declarations
	// are at the bottom of
	// this file.
	private boolean cancelled = false;
	/**
	 * Holds the caller's own array, so selection changes made here are visible to the caller
	 * through it.
	 */
	private FeatureDefinition[] features = null;
	private DefaultListModel listModel = null;

	// </editor-fold>

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JButton cancelButton;
	private javax.swing.JScrollPane descScrollPane;
	private javax.swing.JTextArea descText;
	private javax.swing.JPanel descriptionPanel;
	private javax.swing.JPanel featurePanel;
	private javax.swing.JScrollPane featureScrollPane;
	private javax.swing.JLabel noteLabel;
	private javax.swing.JButton okButton;
	// End of variables declaration//GEN-END:variables

}
