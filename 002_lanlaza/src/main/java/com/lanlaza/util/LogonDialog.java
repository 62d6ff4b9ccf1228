/*
 * Shows a modal logon dialog that collects a user ID, a password and optional proxy settings, and
 * keeps the confirmed values in static fields shared by every instance. The constructor builds the
 * widgets once. init then copies into the fields the stored user ID (preferring the value saved in
 * user Preferences), the password and the proxy settings; each setter and showModal run init
 * again, so a reused dialog shows the latest values. showModal blocks until closeDialog hides the
 * window, and only a confirm with a valid port writes the field contents back to the statics and
 * to the preference store.
 */
package com.lanlaza.util;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class LogonDialog extends JDialog {

    /**
     * Starts true, so a dialog closed without confirming reports cancellation, and so does one
     * never shown; only closeDialog(false) after a passing port check sets it false.
     */
    private boolean cancelled = true;

    /**
     * Stays null when the preference node cannot be obtained; every use is wrapped in a catch of
     * Exception, so the resulting NullPointerException makes the dialog fall back to the static
     * user ID and skip saving.
     */
    private Preferences prefs = null;
    /**
     * user ID
     */
    protected static String userID;
    /**
     * user password
     */
    private static String password;

    /**
     * Encrypted password
     */
    protected static String encryptedPassword;

    /**
     * is proxy used?
     */
    private static boolean proxyUsed = false;
    /**
     * proxy server
     */
    private static String proxyHost = null;
    /**
     * proxy port
     */
    private static String proxyPort = null;

    /**
     * proxy definition file
     */
    public static final String PROXY_FILE = ".proxydef";

    /**
     * The true third argument makes the dialog modal, which showModal relies on to block until the
     * user closes it.
     */
    public LogonDialog(final Frame parent, final String title) {
        super(parent, title, true);

        try {
            prefs = Preferences.userNodeForPackage(this.getClass());
        } catch (final Exception e) {
        }

        // Passing true builds the widgets; the later calls from the setters and showModal pass
        // false, so the components are created only once.
        init(true);
    }

    /**
     * Initialize UI elements of dialog.
     */
    private void init(final boolean initComponents) {

        if (initComponents) {
            initComponents();
        }

        try {
            // The saved "UserId" preference wins over the static userID, which serves only as the
            // default when no preference exists; with a null prefs node the call throws and the
            // catch uses userID directly.
            userField.setText(prefs.get("UserId", userID));
        } catch (final Exception e) {
            userField.setText(userID);
        }
        // The password comes only from the shared static field, never from preferences.
        pwField.setText(password);

        this.setLocationRelativeTo(this.getParent());

        // Registering on the content pane and on each field and button lets Enter and Escape reach
        // the buttons wherever focus sits; each init call puts the same keys again, replacing the
        // earlier entries.
        addKeyMap((JComponent) this.getContentPane());
        addKeyMap(userField);
        addKeyMap(pwField);
        addKeyMap(confirmButton);
        addKeyMap(cancelButton);
        /*
         * retrieve proxy setting if not set
         */
        if (getProxyHost() == null) {
            // Proxy defaults come from the JVM system properties only while no host is stored; if
            // http.proxyHost is unset the host stays null, and the properties are read again on
            // the next init. An absent http.proxySet gives false.
            setProxyUsed(Boolean.valueOf(System.getProperty("http.proxySet",
                    "false")));
            setProxyHost(System.getProperty("http.proxyHost"));
            setProxyPort(System.getProperty("http.proxyPort"));
        }
        /*
         * remove deprecated proxy file if present
         */
        final File legacyProxyFile = new File(System.getProperty("user.home"),
                PROXY_FILE);
        // The file in the user's home directory is deleted whenever init finds it, so it is
        // removed on first opening and its contents are never read.
        if (legacyProxyFile.exists()) {
            legacyProxyFile.delete();
        }
        /*
         * tidy up
         */
        if (getProxyHost() != null) {
            setProxyHost(getProxyHost().trim());
        }
        if (getProxyPort() != null) {
            setProxyPort(getProxyPort().trim());
            // With no stored port the field keeps the text it already has, which on first use is
            // "80" from initComponents.
            proxyPortField.setText(getProxyPort());
        }
        // setSelected fires the item listener only when the state actually changes, so turning the
        // box on enables the proxy fields, while a box that stays off leaves them disabled as
        // created.
        useProxyCheck.setSelected(isProxyUsed());
        proxyServerField.setText(getProxyHost());
        // Makes Enter trigger OK through the root pane as well as through the key bindings added
        // above.
        this.getRootPane().setDefaultButton(confirmButton);
    }

    private void addKeyMap(final JComponent component) {
        final KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        final KeyStroke escape = KeyStroke
                .getKeyStroke(KeyEvent.VK_ESCAPE, 0);

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT fires the binding when focus is on the component or
        // on any child of it, so the content pane binding covers the whole dialog.
        final InputMap input = component
                .getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        final ActionMap action = component.getActionMap();

        input.put(enter, "Enter");
        action.put("Enter", new AbstractAction("Enter") {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // doClick runs the button's action listener, so Enter goes through
                // closeDialog(false) exactly like pressing OK; the buttons are not focusable, so
                // these bindings are how the keyboard reaches them.
                confirmButton.doClick();
            }
        });
        input.put(escape, "Escape");
        action.put("Escape", new AbstractAction("Escape") {

            @Override
            public void actionPerformed(final ActionEvent e) {
                cancelButton.doClick();
            }
        });
    }

    /**
     * Updates the shared user ID, saves a non-null value as the "UserId" preference, then
     * refreshes the fields; passing null leaves the saved preference in place, so init still shows
     * the old saved ID.
     */
    public void setUserIDString(final String uid) {
        userID = uid;
        if (userID != null) {
            try {
                prefs.put("UserId", userID);
            } catch (final Exception e) {
            }
        }
        init(false);
    }

    public String getUserIDString() {
        return userID;
    }

    /**
     * Changes the password shared by every instance and refreshes the fields; nothing is written
     * to preferences.
     */
    public void setPasswordString(final String pw) {
        password = pw;
        init(false);
    }

    /**
     * Returns the value computed by Password.crypt during the last confirm, not the plain text;
     * this class assigns it only when a dialog is confirmed.
     */
    public String getPasswordString() {
        return encryptedPassword;
    }

    public String getPlainPasswordString() {
        return password;
    }

    /**
     * True unless the last close was a confirm that passed the port check.
     */
    public boolean getUserCancel() {
        return cancelled;
    }

    /**
     * The proxy accessors read and write class-wide state, so a change made through any caller
     * affects the next init of every instance.
     */
    public static boolean isProxyUsed() {
        return proxyUsed;
    }

    public static void setProxyUsed(final boolean aProxyUsed) {
        proxyUsed = aProxyUsed;
    }

    public static String getProxyHost() {
        return proxyHost;
    }

    public static void setProxyHost(final String aProxyHost) {
        proxyHost = aProxyHost;
    }

    public static String getProxyPort() {
        return proxyPort;
    }

    public static void setProxyPort(final String aProxyPort) {
        proxyPort = aProxyPort;
    }

    /**
     * Re-enables OK and reloads the fields from the shared state before showing, so values set
     * since construction or since the last showing appear.
     */
    public boolean showModal() {
        confirmButton.setEnabled(true);

        // reload the field values
        init(false);
        userField.requestFocusInWindow();
        // Because the dialog is modal, this call blocks until closeDialog hides it, so the return
        // below reflects the user's choice.
        this.setVisible(true);

        return !cancelled;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        final JLabel usageLabel = new JLabel();
        final JLabel userLabel = new JLabel();
        userField = new JTextField();
        final JLabel pwLabel = new JLabel();
        pwField = new JPasswordField();
        jPanel2 = new JPanel();
        useProxyCheck = new JCheckBox();
        serverLabel = new JLabel();
        portLabel = new JLabel();
        proxyServerField = new JTextField();
        proxyPortField = new JTextField();
        final JPanel buttonPanel = new JPanel();
        final JPanel buttonSubPanel = new JPanel();
        confirmButton = new JButton();
        cancelButton = new JButton();

        // The window listener below runs closeDialog(true) first; JDialog then applies this close
        // operation and disposes the window even when closeDialog returned early on a bad port,
        // leaving cancelled true.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(270, 200));
        addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(final java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new java.awt.GridBagLayout());

        usageLabel.setFont(usageLabel
                .getFont()
                .deriveFont(
                        (usageLabel.getFont().getStyle() | java.awt.Font.BOLD),
                        (usageLabel.getFont().getSize() + 1)));
        usageLabel.setText("Please enter your login information.");
        usageLabel.setFocusable(false);
        java.awt.GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 15, 10);
        getContentPane().add(usageLabel, gridBagConstraints);

        userLabel.setText("Email");
        userLabel.setFocusable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 5, 5);
        getContentPane().add(userLabel, gridBagConstraints);

        userField.setColumns(30);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 10);
        getContentPane().add(userField, gridBagConstraints);

        pwLabel.setText("Password");
        pwLabel.setFocusable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 15, 5);
        getContentPane().add(pwLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 15, 10);
        getContentPane().add(pwField, gridBagConstraints);

        jPanel2.setLayout(new java.awt.GridBagLayout());

        useProxyCheck
                .setToolTipText("Select this checkbox to specify a proxy server.");
        useProxyCheck.addItemListener(new java.awt.event.ItemListener() {

            @Override
            public void itemStateChanged(final java.awt.event.ItemEvent evt) {
                useProxyCheckItemStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel2.add(useProxyCheck, gridBagConstraints);

        serverLabel.setText("Proxy Server");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        jPanel2.add(serverLabel, gridBagConstraints);

        portLabel.setText("Port No.");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel2.add(portLabel, gridBagConstraints);

        proxyServerField.setToolTipText("The proxy server address.");
        proxyServerField.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        jPanel2.add(proxyServerField, gridBagConstraints);

        // Default port shown until init copies in a stored port; closeDialog requires a positive
        // integer here even when the proxy box is unchecked.
        proxyPortField.setText("80");
        proxyPortField.setToolTipText("The proxy server's port number.");
        proxyPortField.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanel2.add(proxyPortField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 5, 10);
        getContentPane().add(jPanel2, gridBagConstraints);

        buttonPanel.setFocusable(false);
        buttonPanel.setLayout(new java.awt.GridBagLayout());

        buttonSubPanel.setLayout(new java.awt.GridLayout(1, 0, 5, 0));

        confirmButton.setText("OK");
        confirmButton.setFocusable(false);
        confirmButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                confirmButtonActionPerformed(evt);
            }
        });
        buttonSubPanel.add(confirmButton);

        cancelButton.setText("Cancel");
        cancelButton.setFocusable(false);
        cancelButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        buttonSubPanel.add(cancelButton);

        buttonPanel.add(buttonSubPanel, new java.awt.GridBagConstraints());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        getContentPane().add(buttonPanel, gridBagConstraints);

        pack();
    }

    private void cancelButtonActionPerformed(final java.awt.event.ActionEvent evt) {
        closeDialog(true);
    }

    private void confirmButtonActionPerformed(final java.awt.event.ActionEvent evt) {
        closeDialog(false);
    }

    private void formWindowClosing(final java.awt.event.WindowEvent evt) {
        closeDialog(true);
    }

    private void useProxyCheckItemStateChanged(final java.awt.event.ItemEvent evt) {
        // A SELECTED event enables both fields together; DESELECTED disables them.
        final boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
        proxyServerField.setEnabled(selected);
        proxyPortField.setEnabled(selected);
    }

    /**
     * Close the full dialog.
     *
     * @param aCancelled true if the user cancelled the dialog
     */
    private void closeDialog(final boolean aCancelled) {

        // The port check runs before the cancel flag is used, so Cancel and Escape also keep the
        // dialog open until the field holds a positive integer. For example, "abc" and "" fail
        // parsing, "0" fails the range test, and " 8080" fails because the text is not trimmed
        // before parsing.
        try {
            final int p = Integer.parseInt(proxyPortField.getText());
            // Zero and negative values are turned into the same NumberFormatException, so one
            // handler reports every rejected port.
            if (p <= 0) {
                throw new NumberFormatException("port <= 0");
            }
        } catch (NumberFormatException e) {
            // Records a cancel and returns without hiding, so a dialog closed by button or key
            // stays open for correction.
            cancelled = true;
            JOptionPane.showMessageDialog(this, "Invalid port value: "
                    + proxyPortField.getText(), "Invalid Port",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        cancelled = aCancelled;
        if (!cancelled) {
            // Only a confirm copies the fields back, and a cancel leaves every shared value as it
            // was. Here the trimmed ID replaces the shared value and is saved so the next dialog
            // pre-fills it.
            userID = userField.getText().trim();
            try {
                prefs.put("UserId", userID);
            } catch (final Exception e) {
            }
            // getPassword returns a char array, which is converted to a String for the shared
            // field and for hashing.
            password = new String(pwField.getPassword());
            // The encrypted copy is recomputed from the plain password, with a new salt, on each confirm.
            encryptedPassword = Password.crypt(password);

            // Proxy values are stored even when the box is unchecked, so the host and port carry
            // over to the next showing.
            setProxyUsed(useProxyCheck.isSelected());
            setProxyHost(proxyServerField.getText().trim());
            setProxyPort(proxyPortField.getText().trim());
        }

        // Hiding ends the blocking setVisible(true) call in showModal; dispose releases the native
        // window resources, and a later showModal can display the dialog again.
        setVisible(false);
        dispose();
    }

    /**
     * The widget fields are assigned in initComponents and read by init and closeDialog, so
     * init(false) must not run before the constructor's init(true).
     */
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton confirmButton;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JLabel portLabel;
    private javax.swing.JTextField proxyPortField;
    private javax.swing.JTextField proxyServerField;
    private javax.swing.JPasswordField pwField;
    private javax.swing.JLabel serverLabel;
    private javax.swing.JCheckBox useProxyCheck;
    private javax.swing.JTextField userField;
}
