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

public class InstallPanel extends JPanel {

    /**
     * Largest vertical scrollbar maximum seen so far; the panel auto-scrolls only when that
     * maximum grows.
     */
    private int scrollMax = 0;
    /**
     * Next grid row for a step view; rows below 499 sit above the progress bar, filler and button
     * rows.
     */
    private int numViews = 0;

    public InstallPanel() {

        this.initComponents();
        // initComponents sets the label text with a %%VER%% placeholder, which is replaced here
        // with the installer version.
        String cr = copyrightLabel.getText().replace("%%VER%%", InstallerVersion.getVersionString());
        copyrightLabel.setText(cr);
        // The Close button stays hidden until showCloseButton runs.
        buttonPanel.setVisible(false);

        // Preferred height is the image label's height plus 500 at width 450; setIcon later
        // replaces this size.
        this.setPreferredSize(new Dimension(450, imageLabel.getPreferredSize().height + 500));
        this.setMinimumSize(new Dimension(500, 400));
        stepScroll.getVerticalScrollBar().setUnitIncrement(8);

        // Jumps to the bottom only when content growth raises the maximum, so a user scrolling up
        // is not pulled back until another step arrives.
        stepScroll.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {

            public void adjustmentValueChanged(final AdjustmentEvent evt) {
                int temp = evt.getAdjustable().getMaximum();
                if (temp > scrollMax) {
                    scrollMax = temp;
                    stepScroll.getVerticalScrollBar().setValue(stepScroll.getVerticalScrollBar().getMaximum());
                }

            }
        });
    }

    private void initComponents() {//GEN-BEGIN:initComponents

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
        imagePanel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        // A 0x0 preferred size keeps the image column empty until setIcon gives it the icon's
        // size.
        imagePanel.setPreferredSize(new Dimension(0, 0));
        imagePanel.add(imageLabel);

        this.add(imagePanel, BorderLayout.WEST);

        // A small fixed preferred size keeps the step list's contents from driving the panel's
        // preferred size; the center region still fills the remaining space.
        stepScroll.setPreferredSize(new Dimension(13, 13));

        stepPanel.setBackground(new Color(255, 255, 255));
        stepPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        stepPanel.setLayout(new GridBagLayout());

        fillerPanel.setOpaque(false);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The filler takes all spare vertical space (weighty 1.0), so the step views stay packed
        // at the top.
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
        // Row 499 places the progress bar just below every step view.
        gridBagConstraints.gridy = 499;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 22, 0, 5);
        stepPanel.add(progressBarPanel, gridBagConstraints);

        stepScroll.setViewportView(stepPanel);

        this.add(stepScroll, BorderLayout.CENTER);

        // Font style 2 is Font.ITALIC.
        copyrightPanel.setFont(new Font("Dialog", 2, 12)); // NOI18N
        copyrightLabel.setText("<html> <p align=\"center\">Example Installer (%%VER%%) Copyright &copy; 2001-2024, Example Corp., All rights reserved.</html>");
        copyrightPanel.add(copyrightLabel);

        this.add(copyrightPanel, BorderLayout.SOUTH);
    }//GEN-END:initComponents
    private void closeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        Updater.instance.exitApp();
    }//GEN-LAST:event_closeButtonActionPerformed

    public void exitApp() {
        closeButtonActionPerformed(null);
    }

    /**
     * Runs on the event thread and waits until it is done; the view gets the shared progress bar,
     * and the indent panel's visibility follows the latest view, so the bar lines up with it.
     * Callers off the event thread then call Updater.instance.sleep(50) before returning.
     */
    public void addStepView(final InstallStepView stepView, final boolean indent) {
        Updater.swingInvokeAndWait(new Runnable() {

            public void run() {
                stepPanel.validate();
                stepPanel.repaint();
                GridBagConstraints gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                if (indent) {
                    gridBagConstraints.insets = new Insets(0, 20, 0, 0);
                }
                indentPanel.setVisible(indent);
                // The view takes the current next row and the counter is then advanced, so views
                // appear in the order they were added.
                gridBagConstraints.gridy = numViews;
                gridBagConstraints.anchor = GridBagConstraints.NORTH;
                gridBagConstraints.weightx = 1.0;
                gridBagConstraints.weighty = 0;
                gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

                numViews++;

                stepView.setIndented(indent);
                stepView.setProgressBar(stepBar);
                stepPanel.add(stepView, gridBagConstraints);
                stepView.setVisible(true);
                stepPanel.validate();
                stepPanel.repaint();
                scrollToBottom();
            }
        });

        if (!SwingUtilities.isEventDispatchThread()) {
            Updater.instance.sleep(50);
        }
    }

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

                Dimension crD = copyrightPanel.getPreferredSize();
                int crW = crD.width;
                int crH = crD.height;

                int w = Math.max(crW + 6, iw + 260);
                int h = Math.max(crH + ih + 6, 250);
                setPreferredSize(new Dimension(w, h));
            }
        });
    }

    /**
     * Posted to run later, so it runs after pending layout work; the scrollbar is moved only while
     * it is visible.
     */
    public void scrollToBottom() {
        Updater.swingInvokeLater(new Runnable() {

            public void run() {
                stepScroll.validate();
                stepScroll.repaint();
                JScrollBar sb = stepScroll.getVerticalScrollBar();
                if (sb.isVisible()) {
                    sb.setValue(sb.getMaximum());
                }
            }
        });
    }

    /**
     * Hides the progress bar, shows the Close button, then scrolls so the button is in view.
     */
    public void showCloseButton() {
        Updater.swingInvokeLater(new Runnable() {

            public void run() {
                progressBarPanel.setVisible(false);
                buttonPanel.setVisible(true);
                scrollToBottom();
            }
        });
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel buttonPanel;
    private JButton closeButton;
    private JLabel copyrightLabel;
    private JPanel copyrightPanel;
    private JPanel fillerPanel;
    private JLabel imageLabel;
    private JPanel imagePanel;
    private JPanel indentPanel;
    private JPanel progressBarPanel;
    /**
     * The single progress bar that addStepView hands to every step view.
     */
    private JProgressBar stepBar;
    private JPanel stepPanel;
    private JScrollPane stepScroll;
    // End of variables declaration//GEN-END:variables
}
