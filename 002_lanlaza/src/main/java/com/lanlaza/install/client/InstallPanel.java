package com.lanlaza.install.client;

import com.lanlaza.install.common.InstallStepView;
import com.lanlaza.install.common.InstallerVersion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.SoftBevelBorder;

/**
 * UI Panel to display installer information like image and current
 * step processed.
 */

public class InstallPanel extends JPanel {

    private JPanel buttonPanel;
    private JButton closeButton;
    private JLabel copyrightLabel;
    private JPanel copyrightPanel;
    private JPanel fillerPanel;
    private JLabel imageLabel;
    private JPanel imagePanel;
    private JPanel indentPanel;
    private JPanel progressBarPanel;
    private JProgressBar stepBar;
    private JPanel stepPanel;
    private JScrollPane stepScroll;
    /**
     * Largest scroll bar maximum seen so far. The panel auto-scrolls only when this grows, so a
     * user scrolling by hand, which leaves the maximum unchanged, is not pulled back down.
     */
    private int scrollMax = 0;
    /**
     * Grid row for the next step view. Rows 499 to 501 hold the progress bar, filler and close
     * button, so step views stay above them while fewer than 499 are added.
     */
    private int numViews = 0;

    /** Creates new form InstallPanel */
    public InstallPanel() {
        initComponents();

        // Replace the version placeholder with the actual installer version.
        final String cr = copyrightLabel.getText().replace("%%VER%%", InstallerVersion.getVersionString());
        copyrightLabel.setText(cr);

        // The close button stays hidden until showCloseButton() is called.
        buttonPanel.setVisible(false);

        // Set the preferred size to a width of 450 and a height of the image
        // plus 500. Also set the minimum size to 500x400.
        setPreferredSize(new Dimension(450, imageLabel.getPreferredSize().height + 500));
        setMinimumSize(new Dimension(500, 400));

        // Set scroll speed to 8 pixels at a time and register a listener that
        // auto-scrolls to the bottom of new steps added to the panel.
        stepScroll.getVerticalScrollBar().setUnitIncrement(8);
        stepScroll.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent evt) {
                int temp = evt.getAdjustable().getMaximum();
                if (temp > scrollMax) {
                    scrollMax = temp;
                    stepScroll.getVerticalScrollBar().setValue(stepScroll.getVerticalScrollBar().getMaximum());
                }
            }
        });
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        imagePanel = new JPanel();
        imageLabel = new JLabel();
        stepScroll = new JScrollPane();
        stepPanel = new JPanel();
        fillerPanel = new JPanel();
        buttonPanel = new JPanel();
        closeButton = new JButton();
        progressBarPanel = new JPanel();
        indentPanel = new JPanel();
        stepBar = new JProgressBar();
        copyrightPanel = new JPanel();
        copyrightLabel = new JLabel();

        setMinimumSize(new Dimension(100, 42));
        setLayout(new BorderLayout());

        imagePanel.setBackground(new Color(255, 255, 255));
        imagePanel.setBorder(new SoftBevelBorder(0));
        // Zero size until setIcon supplies an image and resizes the panel.
        imagePanel.setPreferredSize(new Dimension(0, 0));
        imagePanel.add(imageLabel);

        add(imagePanel, BorderLayout.WEST);

        stepScroll.setPreferredSize(new Dimension(13, 13));
        stepPanel.setBackground(new Color(255, 255, 255));
        stepPanel.setBorder(new SoftBevelBorder(1));
        stepPanel.setLayout(new GridBagLayout());

        fillerPanel.setOpaque(false);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 500 with weighty 1.0 takes all spare height, keeping step views and the progress bar
        // at the top and the button below.
        gridBagConstraints.gridy = 500;
        gridBagConstraints.weighty = 1.0;
        stepPanel.add(fillerPanel, gridBagConstraints);

        buttonPanel.setOpaque(false);
        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(closeButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Below the filler, so the close button sits after all steps and the progress bar.
        gridBagConstraints.gridy = 501;
        gridBagConstraints.insets = new Insets(10, 0, 10, 0);
        stepPanel.add(buttonPanel, gridBagConstraints);

        progressBarPanel.setOpaque(false);
        progressBarPanel.setLayout(new GridBagLayout());

        indentPanel.setMinimumSize(new Dimension(20, 10));
        indentPanel.setOpaque(false);
        indentPanel.setPreferredSize(new Dimension(20, 10));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        progressBarPanel.add(indentPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        progressBarPanel.add(stepBar, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 499 places the progress bar after every step view and above the filler.
        gridBagConstraints.gridy = 499;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 22, 0, 5);
        stepPanel.add(progressBarPanel, gridBagConstraints);

        stepScroll.setViewportView(stepPanel);

        add(stepScroll, BorderLayout.CENTER);

        // Style 2 is Font.ITALIC.
        copyrightPanel.setFont(new Font("Dialog", 2, 12));
        copyrightLabel.setText("<html> <p align=\"center\">Example Installer (%%VER%%) Copyright &copy; 2001-2013, Example "
            + "Software Corp., All rights reserved.</html>");
        copyrightPanel.add(copyrightLabel);

        add(copyrightPanel, BorderLayout.SOUTH);

    }

    private void closeButtonActionPerformed(ActionEvent evt) {
        Updater.instance.exitApp();
    }

    public void exitApp() {
        // The handler ignores its event, so null is passed.
        this.closeButtonActionPerformed(null);
    }

    /**
     * Add an installation step view to the install panel. This
     * is done when beginning a new installation step.
     * @param stepView view to be added to the panel
     * @param indent whether the view is shown indented
     */
    public void addStepView(final InstallStepView stepView, final boolean indent) {

        // Waits on the event thread so the view has been added and numViews updated before this
        // method returns. numViews is only touched on that thread.
        Updater.swingInvokeAndWait(new Runnable() {

            public void run() {
                stepPanel.validate();
                stepPanel.repaint();
                final GridBagConstraints gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                if (indent) {
                    gridBagConstraints.insets = new Insets(0, 20, 0, 0);
                }
                // The indent panel is shared by one progress bar, so the most recently added step
                // decides whether the bar is indented.
                indentPanel.setVisible(indent);
                gridBagConstraints.gridy = numViews;
                gridBagConstraints.anchor = GridBagConstraints.NORTH;
                gridBagConstraints.weightx = 1.0;
                gridBagConstraints.weighty = 0.0;
                gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
                numViews++;
                stepView.setIndented(indent);
                // All step views drive the same progress bar.
                stepView.setProgressBar(stepBar);
                stepPanel.add(stepView, gridBagConstraints);
                stepView.setVisible(true);
                stepPanel.validate();
                stepPanel.repaint();
                scrollToBottom();
            }
        });

        // Sleeping on the event dispatch thread would block the repaint it is waiting for, so the
        // pause happens only on other threads.
        if (!SwingUtilities.isEventDispatchThread())
        // fake sleep so gui can update
        {
            Updater.instance.sleep(200);
        }
    }

    /**
     * Set the contents of the image displayed on the install
     * panel and resize the panel to fit the new image.
     * @param icon new image to display
     */
    public void setIcon(final ImageIcon icon) {

        Updater.swingInvokeLater(new Runnable() {

            public void run() {
                int iw = 0;
                int ih = 0;
                if (icon != null) {
                    imageLabel.setIcon(icon);
                    iw = icon.getIconWidth() + 10;
                    ih = icon.getIconHeight() + 10;
                    imagePanel.setPreferredSize(new Dimension(iw, ih));
                }
                final Dimension crD = copyrightPanel.getPreferredSize();
                final int crW = crD.width;
                final int crH = crD.height;
                final int w = Math.max(crW + 6, iw + 260);
                final int h = Math.max(crH + ih + 6, 250);
                setPreferredSize(new Dimension(w, h));
            }
        });
    }

    /**
     * Scroll the step panel to the bottom after it has been
     * revalidated.
     */
    public void scrollToBottom() {

        Updater.swingInvokeLater(new Runnable() {

            public void run() {
                stepScroll.validate();
                stepScroll.repaint();
                final JScrollBar sb = stepScroll.getVerticalScrollBar();
                // With no visible scroll bar, all content already fits.
                if (sb.isVisible()) {
                    sb.setValue(sb.getMaximum());
                }
            }
        });
    }

    /**
     * Hides the progress bar and shows the close button.
     */
    public void showCloseButton() {

        Updater.swingInvokeLater(new Runnable() {

            public void run() {
                progressBarPanel.setVisible(false);
                buttonPanel.setVisible(true);
                // Queued after the visibility change, so the scroll accounts for the newly shown
                // button.
                scrollToBottom();
            }
        });
    }
}
