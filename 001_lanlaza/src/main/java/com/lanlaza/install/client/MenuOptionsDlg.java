package com.lanlaza.install.client;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A dialog containing controls to change Menu Options like generate menu
 * entries, create desktop icons if applicable etc. based on Operating System.
 */
public class MenuOptionsDlg extends JDialog {

	// The name of the application being installed.
	String appName = null;

	// The menu group specified by the user to place all generate menu items.
	String programGroup = null;

	// Flag to indicate if the user cancelled the dialog.
	boolean cancelled = false;

	// Flag to indicate if the user wish to have menu items generated
	// automatically.
	boolean genMenuItems = true;

	// Flag which indicates if the logged in user has permissions to
	// modify the Windows registry.
	boolean canModifyRegistry = true;

	/**
	 * Creates new form MenuOptionsDlg
	 */
	public MenuOptionsDlg(Frame parent, boolean modal, String appName, String programGroup) {
		super(parent, modal);
		// Updater.checkEventThread is called before any component is created.
		Updater.checkEventThread(this);
		this.appName = appName;
		this.programGroup = programGroup;

		initComponents();

		// Must follow initComponents, which fills the field with the placeholder "jTextField1".
		programGroupTF.setText(programGroup);

		Updater.setLocationRelativeTo(this, parent);

		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(okButton);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		optPanel = new JPanel();
		createMICheckBox = new JCheckBox();
		jLabel1 = new JLabel();
		programGroupTF = new JTextField();
		createDICheckBox = new JCheckBox();
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();

		setTitle("Menu Options");
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent evt) {
				closeDialog(evt);
			}
		});

		optPanel.setLayout(new java.awt.GridBagLayout());

		optPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 20, 10));

		// Starts selected to match genMenuItems = true, so the program group field starts enabled.
		createMICheckBox.setSelected(true);
		createMICheckBox.setText("Create Menu Items");
		createMICheckBox.setToolTipText("Create Menu Items under a Program Group.");
		createMICheckBox.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				createMenuItemsActionPerformed(evt);
			}
		});
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
		optPanel.add(createMICheckBox, gridBagConstraints);

		jLabel1.setText("Program Group:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		// No gridx is set, so the label and the text field are placed left to right in row 2. Rows
		// 0, 2 and 6 are used, and the unused rows in between hold no components.
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
		optPanel.add(jLabel1, gridBagConstraints);

		programGroupTF.setText("jTextField1");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		optPanel.add(programGroupTF, gridBagConstraints);

		createDICheckBox.setText("Create Desktop Icons");
		createDICheckBox.setEnabled(false);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
		optPanel.add(createDICheckBox, gridBagConstraints);

		getContentPane().add(optPanel, java.awt.BorderLayout.CENTER);

		okButton.setText("OK");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(okButton);

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(cancelButton);

		getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

		pack();
	}// </editor-fold>

	/**
	 * Keeps the program group field's enabled state in step with the checkbox.
	 */
	private void createMenuItemsActionPerformed(java.awt.event.ActionEvent evt) {
		// When the createMenuItemsCheckbox is selected, enable the
		// textfield so that the user can type the program group name.
		programGroupTF.setEnabled(createMICheckBox.isSelected());
	}

	/**
	 * Cancel leaves programGroup and genMenuItems at the values the constructor was given.
	 */
	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// For a cancelled event, set cancelled to true.
		cancelled = true;
		setVisible(false);
		dispose();
	}

	/**
	 * The program group text is taken as typed, with no trimming or empty check. It is read even
	 * when menu items are turned off. cancelled stays false.
	 */
	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// For an OK event, set the fields based on whats chosen by the user.
		programGroup = programGroupTF.getText();
		genMenuItems = createMICheckBox.isSelected();
		setVisible(false);
		dispose();
	}

	/**
	 * Closes the dialog
	 */
	private void closeDialog(java.awt.event.WindowEvent evt) {
		// Closing the window counts as Cancel.
		cancelButtonActionPerformed(null);
	}

	// Getters and setters.
	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public String getProgramGroup() {
		return programGroup;
	}

	public void setProgramGroup(String programGroup) {
		this.programGroup = programGroup;
	}

	public boolean isGenMenuItems() {
		return genMenuItems;
	}

	public void setGenMenuItems(boolean genMenuItems) {
		this.genMenuItems = genMenuItems;
	}

	
	// Variables declaration - do not modify
	private JButton cancelButton;
	private JCheckBox createDICheckBox;
	private JCheckBox createMICheckBox;
	private JPanel buttonPanel;
	private JLabel jLabel1;
	private JButton okButton;
	private JPanel optPanel;
	private JTextField programGroupTF;
	// End of variables declaration
}
