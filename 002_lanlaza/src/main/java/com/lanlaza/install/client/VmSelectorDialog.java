/*
 * A modal Swing dialog that lets the user pick a Java executable and returns the accepted path
 * through vmString. Browse opens a file chooser and keeps a pick only if a java launcher exists
 * under the installation root walked up from it. OK runs the typed path with -version and compares
 * the parsed version against a VersionCheck class loaded by reflection, asking for confirmation
 * when the version is unknown or unsupported. Callers can seed the path with setVmString, show the
 * dialog, then read getVmString once it closes. Closing with the window button leaves vmString at
 * its earlier value.
 */
package com.lanlaza.install.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.swing.JFileChooser;

public class VmSelectorDialog extends javax.swing.JDialog {

    public VmSelectorDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        Updater.checkEventThread(this);
		initComponents();
        // Runs after initComponents because okButton must exist; making it the default button lets
        // Enter in the text field go through the same version check as clicking OK.
        getRootPane().setDefaultButton(okButton);
        Updater.setLocationRelativeTo(this, parent);
    }
    
    /**
     * Row 0 holds the label across both columns. Row 1 holds the text field, which absorbs all
     * extra width, and Browse beside it. Row 2 holds the OK panel across both columns. pack then
     * sizes the dialog to these preferred sizes.
     */
    private void initComponents() {
        centerPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        vmTextField = new javax.swing.JTextField();
        changeButton = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();

        setTitle("Select Java VM");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        centerPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 10, 5, 10));
        centerPanel.setLayout(new java.awt.GridBagLayout());

        jLabel1.setText("Select the Java virtual machine used to launch applications.");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 5, 10);
        centerPanel.add(jLabel1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        centerPanel.add(vmTextField, gridBagConstraints);

        changeButton.setText("Browse");
        changeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                changeButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 5);
        centerPanel.add(changeButton, gridBagConstraints);

        jPanel1.setLayout(new java.awt.GridLayout(1, 0, 5, 0));

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        jPanel1.add(okButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 5, 10);
        centerPanel.add(jPanel1, gridBagConstraints);

        getContentPane().add(centerPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * vmString takes the field text only once the version passed or the user accepted the warning.
     * If the user declines a warning, vmString keeps its earlier value and the dialog stays open.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {                                         
        String vmPath = vmTextField.getText();
        // Check applicability of JVM
		String selectedJVMVersion = getVMVersion(new File(vmPath));
		// A null version covers both a failure to run the file and output whose first line lacks
		// the expected banner.
		if ( selectedJVMVersion == null ) {
			int rc= javax.swing.JOptionPane.showConfirmDialog(this, 
				"Unable to determine the selected Java version.  Please be aware that \n" +
				"this application requires Java " + getRequiredAppVersion() + " or newer.\n" +				
				"Continue?","Unknown Java Version", javax.swing.JOptionPane.YES_NO_OPTION );
			if ( rc != javax.swing.JOptionPane.YES_OPTION ) {				
				return;
			}
		} else {
			// isValidAppVersion answers true when VersionCheck cannot be consulted, so no warning
			// appears in that case.
			if ( !isValidAppVersion(selectedJVMVersion) ) {
				int rc= javax.swing.JOptionPane.showConfirmDialog(this, 
					"This application requires Java version " + getRequiredAppVersion() + " or newer. \n" +
					"The selected Java installation is version " + selectedJVMVersion + ".\n" +
					"Proceed anyway?","Incorrect Java Version", javax.swing.JOptionPane.YES_NO_OPTION );
				if ( rc != javax.swing.JOptionPane.YES_OPTION ) {
					return;
				}
			}
		}

        vmString = vmPath;
        setVisible(false);
        dispose();
    }                                        

	/**
	 * Runs the given file with the single argument -version and parses only the first line of its
	 * error stream, where the version banner is read from. The line is lowercased and must contain
	 * "java version". substring(13) drops those twelve characters plus the following space, and
	 * quotes are then stripped. For example, java version "1.8.0_202" becomes 1.8.0_202. Any
	 * exception, including a null line when the process writes nothing, is printed and yields
	 * null.
	 */
	public static String getVMVersion(File jvmExec) {
		try {
			String [] command = new String [2];
			command[0] = jvmExec.getAbsolutePath();
			command[1] = "-version";

			Runtime rt = Runtime.getRuntime();
			Process p = rt.exec(command);
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			String line;
			// The finally block closes the reader and both other process streams whether or not
			// readLine succeeds. The process itself is not waited on.
			try {
				line = reader.readLine();
			} finally {
				reader.close();
				p.getInputStream().close();
				p.getOutputStream().close();
			}
			line = line.toLowerCase();
			if ( !line.contains("java version") ) {
				return null;
			} else {
				line = line.substring(13).replaceAll("\"","").trim();
				
			}
			return line;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}


    /**
     * Package-private and null until setVmString or an accepted OK stores a path.
     */
    String vmString= null;
    private javax.swing.JPanel centerPanel;
    private javax.swing.JButton changeButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JButton okButton;
    private javax.swing.JTextField vmTextField;
    /**
     * The chooser preselects the field's current path only when that file exists. An approved file
     * replaces the field text only if isValidJavaVM accepts it; otherwise a message is shown and
     * the field is left unchanged.
     */
    private void changeButtonActionPerformed(java.awt.event.ActionEvent evt) {                                             
        javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
        chooser.setDialogTitle("Select Java VM");
        chooser.setApproveButtonText("Select");

        File selectedFile = new File(vmTextField.getText());
        if ( selectedFile != null && selectedFile.exists() ) {
            chooser.setSelectedFile(selectedFile);
        }
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int  rc = chooser.showOpenDialog(this);
        if ( rc == javax.swing.JFileChooser.APPROVE_OPTION ) {
            selectedFile = chooser.getSelectedFile();
            if ( isValidJavaVM(selectedFile.getAbsolutePath()) ) {
                vmTextField.setText(selectedFile.getAbsolutePath());
            } else {
                javax.swing.JOptionPane.showMessageDialog(this,"Selection is not a valid Java virtual machine.");                
            }
        }            
    }                                            


    
    /**
     * Loads a class named VersionCheck from the default package, creates it with its public
     * no-argument constructor and calls isSupportedApplicationVersion(String). The result's
     * toString is parsed, so a Boolean or the string "true" counts as supported. Any failure
     * (class or method absent, null result) prints the trace and falls through to true, so the
     * check only rejects when VersionCheck actually answers false.
     */
    private boolean isValidAppVersion(String version) {
		try {
			Class c = Class.forName("VersionCheck");
			Constructor constructor = c.getConstructor();
			Object installerObj = constructor.newInstance();

			Method m = c.getMethod("isSupportedApplicationVersion", new Class<?>[] {String.class });
			Object rc = m.invoke(installerObj, version);
			return Boolean.parseBoolean(rc.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// if we can't validate, just return true
		return true;
		
	}
	

	/**
	 * Uses the same reflective lookup as isValidAppVersion, but returns null on any failure, and
	 * that null is concatenated into the warning text.
	 */
	private String getRequiredAppVersion() {
		try {
			Class c = Class.forName("VersionCheck");
			Constructor constructor = c.getConstructor();
			Object installerObj = constructor.newInstance();

			Method m = c.getMethod("getRequiredAppVersion");
			Object version = m.invoke(installerObj);
			return version.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

    
    /**
     * Accepts a path if, after climbing to the installation root, either root/jre/bin/java or
     * root/bin/java exists. For example, on Linux /opt/jdk/jre/bin/java climbs bin, then jre, to
     * /opt/jdk, and /opt/jdk/jre/bin/java is found.
     */
    private boolean isValidJavaVM(String path) {
        File file = new File (path);
        if ( file == null || !file.exists() ) {
            return false;
        }
        
        // move up from a file and out of javaws, bin and jre directories to the installation root
        if (!file.isDirectory()) {
            file = file.getParentFile();
        }
        if (file.getName().equalsIgnoreCase("javaws")) {
            file = file.getParentFile();
        }
        if (file.getName().equalsIgnoreCase("bin")) {
            file = file.getParentFile();
        }
        if (file.getName().equalsIgnoreCase("jre")) {
            file = file.getParentFile();
        }
        // Suffixes use the platform separator. On Windows each gets "w.exe" appended, so it looks
        // for bin\javaw.exe, and a java.exe pick passes only when javaw.exe sits beside it.
        char s = File.separatorChar;
        String jdkExt = s + "jre" + s + "bin" + s + "java";
        String jreExt = s + "bin" + s + "java";
        
        if ( GeneratorBase.isWindows() ) {
            jdkExt = jdkExt + "w.exe";
            jreExt = jreExt + "w.exe";
        }
        
        if ( !(new File (file, jdkExt).exists() ||
                new File (file, jreExt).exists()) ) {            
            
            return false;
        }
        return true;
    }

    /**
     * Hides and disposes without touching vmString, so a caller reading getVmString afterwards
     * gets whatever was there before.
     */
    private void closeDialog(java.awt.event.WindowEvent evt) {                             
        setVisible(false);
        dispose();
    }                            



    /**
     * Opens the dialog with a throwaway frame; because the dialog is modal, show blocks until it
     * closes.
     */
    public static void main(String args[]) {
        new VmSelectorDialog(new javax.swing.JFrame(), true).show();
    }
    
    public String getVmString() {
        return vmString;
    }

    /**
     * Also copies the value into the text field, so the dialog opens showing the current path, and
     * OK or Browse start from it.
     */
    public void setVmString(String vmString) {
        this.vmString = vmString;
        vmTextField.setText(this.vmString);
    }
}
