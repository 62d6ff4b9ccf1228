/*
 * A Swing panel showing one install step as a labelled icon. The icon is blank at first, then
 * stopped once ready, played while updating, a check mark (or an inset variant when indented) when
 * done, and an error mark on failure. Instances are built on the Swing thread through create and
 * start hidden; the progressReady overload with text makes them visible. Every update is handed to
 * Updater's Swing helpers, so worker threads can call them. The numeric value lives in stepBar,
 * which setProgressBar can swap for a caller's bar.
 */
package com.lanlaza.install.common;

import com.lanlaza.install.client.Updater;

import javax.swing.ImageIcon;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class InstallStepView extends javax.swing.JPanel implements InstallProgress {
        
        
        /**
         * Loaded from the classpath once, when the class is initialised.
         */
        private static ImageIcon BLANK_ICON = new ImageIcon(InstallStepView.class.getResource("/com/lanlaza/install/client/images/blank.gif"));
        private static ImageIcon READY_ICON = new ImageIcon(InstallStepView.class.getResource("/com/lanlaza/install/client/images/stopped16.png"));
        private static ImageIcon UPDATE_ICON = new ImageIcon(InstallStepView.class.getResource("/com/lanlaza/install/client/images/played16.png"));
        private static ImageIcon DONE_ICON = new ImageIcon(InstallStepView.class.getResource("/com/lanlaza/install/client/images/complete16.png"));
        private static ImageIcon DONE_ALT_ICON = new ImageIcon(InstallStepView.class.getResource("/com/lanlaza/install/client/images/complete_inset16.png"));
        private static ImageIcon FAIL_ICON = new ImageIcon(InstallStepView.class.getResource("/com/lanlaza/install/client/images/error16.png"));
        private javax.swing.JProgressBar stepBar = new javax.swing.JProgressBar();
        /**
         * Read when the posted done-icon task runs, so it must be set before progressDone or
         * messageOnly to take effect.
         */
        private boolean indented = false;
        
        private javax.swing.JLabel stepLabel;
        
        private InstallStepView (String stepText) {
            super();
            initComponents();
            stepLabel.setText(stepText);
            stepLabel.setIcon(BLANK_ICON);
            this.setVisible(false);
                        
        }

        /**
         * Construction is run on the Swing thread and waited for. The one-element array carries
         * the new instance out of the Runnable.
         */
        public static InstallStepView create(final String stepText) {
            final InstallStepView [] step = new InstallStepView[1];
            Updater.swingInvokeAndWait(new Runnable() { public void run() {
                step[0] = new InstallStepView(stepText);                            
            }});
            return step[0];
        }
        
        /**
         * Reset the progress bar.
         */
        public void setProgressBar(final JProgressBar bar) {
            // The swap is posted, so updates issued before it runs still land on the previous bar.
            // The new bar is reset to range 0 to 100 with value 0.
            Updater.swingInvokeLater(new Runnable() { public void run() {
                stepBar = bar;
                stepBar.setMinimum(0);
                stepBar.setMaximum(100);
                stepBar.setValue(0);                
            }});
        }
        
        /**
         * Marks the step done without touching the bar value.
         */
        public void messageOnly() {
            Updater.swingInvokeLater(new Runnable() { public void run() {
                setDoneIcon();
            }});
        }

        public void setIndented(boolean indented) {
            this.indented = indented;
        }
        
        private void setDoneIcon() {
            // Posts another task even when already on the Swing thread, so the icon changes only
            // after the current event finishes.
            Updater.swingInvokeLater(new Runnable() { public void run() {
                if (indented) {
                    stepLabel.setIcon(DONE_ALT_ICON);  
                } else {
                    stepLabel.setIcon(DONE_ICON);
                }
            }});
        }

        private void initComponents() {
            stepLabel = new javax.swing.JLabel();
            
            setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 4, 2, 4));
            setOpaque(false);
            setLayout(new java.awt.GridBagLayout());
            
            // This placeholder icon and text are replaced by the constructor and by progressReady.
            stepLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lanlaza/install/client/images/played16.png")));
            stepLabel.setText("Step Label");
            java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
            gridBagConstraints.weightx = 1.0;
            add(stepLabel, gridBagConstraints);
            
        }
        
        /**
         * Indicate the given step is the current step.
         * 
         * Set the progress bar range from zero to the given maximum and make the component visible, to indicate
         * that the step is ready.
         *
         * @param maxBarVal progress bar max value (min is zero), at least 10
         */
        public void progressReady(final String stepText, final int maxBarVal) {
            Updater.swingInvokeLater(new Runnable() { public void run() {
                stepLabel.setText(stepText);
                stepLabel.setIcon(READY_ICON);
                stepBar.setMinimum(0);
                // Example: a maxBarVal of 0 or 3 gives a maximum of 10, while 250 stays 250.
                stepBar.setMaximum(Math.max(10, maxBarVal));
                setVisible(true);
            }});
        }
        /**
         * Unlike the text overload, this leaves the label text and visibility unchanged.
         */
        public void progressReady(final int maxBarVal) {
            Updater.swingInvokeLater(new Runnable() { public void run() {
                stepLabel.setIcon(READY_ICON);
                stepBar.setMinimum(0);
                stepBar.setMaximum(Math.max(10, maxBarVal));
            }});
        }
        public void progressReady() {
            Updater.swingInvokeLater(new Runnable() { public void run() {
                stepLabel.setIcon(READY_ICON);
            }});
        }

        public void progressUpdate(final int barVal) {
            Updater.swingInvokeLater(new Runnable() { public void run() {
                stepLabel.setIcon(UPDATE_ICON);
                stepBar.setValue(barVal);         
            }});
        }
        
        /**
         * Waits for the Swing update, then pauses for ms milliseconds, but only off the Swing
         * thread, so the event thread is never put to sleep.
         */
        public void progressUpdate(final int barVal, int ms) {
            Updater.swingInvokeAndWait(new Runnable() { public void run() {
                stepLabel.setIcon(UPDATE_ICON);
                stepBar.setValue(barVal);         
            }});
            try {
                if ( !SwingUtilities.isEventDispatchThread() ) {
                    Thread.sleep(ms);
                }
            } catch (InterruptedException ex) {
                // ignore - it's just for effect
            }
        }
        
        /**
         * Fills the bar to its maximum and sets the done icon, then sets it once more through
         * messageOnly after the pause.
         */
        public void progressDone() {
            Updater.swingInvokeAndWait(new Runnable() { public void run() {
                stepBar.setValue(stepBar.getMaximum());
                setDoneIcon();
            }});
            try { 
                if ( !SwingUtilities.isEventDispatchThread() ) {
                    Thread.sleep(100); // brief pause after the final update
                }
            } catch (InterruptedException ex) {
                // no - problem - it's just a misc delay
            }
            messageOnly();
        }
        
        /**
         * Leaves the bar value where it was; only the icon changes.
         */
        public void progressFailed() {
            Updater.swingInvokeAndWait(new Runnable() { public void run() {
                stepLabel.setIcon(FAIL_ICON);
            }});
            try { 
                if ( !SwingUtilities.isEventDispatchThread() ) {
                    Thread.sleep(100); // brief pause after the final update
                }
            } catch (InterruptedException ex) {
                // no - problem - it's just a misc delay
            }
        }
        
        /**
         * Reads stepBar directly rather than through the Swing thread, so it reflects only updates
         * whose posted tasks have already run.
         */
        public int getProgress() {
            return stepBar.getValue();
        }
        
    }
