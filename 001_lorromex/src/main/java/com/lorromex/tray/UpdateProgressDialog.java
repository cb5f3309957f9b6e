/*
 * Shows update progress in a dialog holding a message pane, a progress bar and a Cancel button,
 * laid out by hand with the uiDesigner GridLayoutManager. The bar starts indeterminate on a 0 to
 * 100 range. setStatus, setButtonText and setProgress only queue runnables on the AWT event
 * thread, so download code on other threads can call them. Cancel, the window's close button and
 * Escape are each routed to listener classes that receive the dialog itself.
 */
package com.lorromex.tray;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.lorromex.common.FormUtils;

import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;

public class UpdateProgressDialog extends JDialog {
    private JPanel contentPane;
    JButton buttonCancel;

    JProgressBar m_progressForUpdate;
    private JTextPane m_textPaneMessage;

    /**
     * buildUi has to run first, since it creates the panel, bar, pane and button that the
     * following lines use.
     */
    public UpdateProgressDialog(String message) {
        buildUi();
        setContentPane(contentPane);

        setMessageHtml(message);
        m_progressForUpdate.setMinimum(0);
        m_progressForUpdate.setMaximum(100);
        m_progressForUpdate.setIndeterminate(true);

        buttonCancel.addActionListener(new CancelButtonListener(this));

        // The window's close button does nothing by itself; CloseWindowListener decides what
        // happens.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        addWindowListener(new CloseWindowListener(this));

        // Escape goes to CloseButtonListener while focus is anywhere inside the content pane.
        contentPane.registerKeyboardAction(new CloseButtonListener(this),
                                           KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                           JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    final void setMessageHtml(String message) {
        // The 300px-wide div with a 12px font makes long messages wrap instead of widening the
        // dialog.
        message = "<div style=\"font-size:12px; width:300px;\">" + message + "</div>";
        FormUtils.setHtmlText(m_textPaneMessage, message);
    }

    public void setStatus(String message) {
        // The change happens later on the event thread, so it is not yet visible when this method
        // returns.
        EventQueue.invokeLater(new SetMessageRunnable(this, message));
    }

    public void setButtonText(String text) {
        EventQueue.invokeLater(new SetButtonTextRunnable(this, text));
    }

    public void setProgress(int value) {
        EventQueue.invokeLater(new SetProgressRunnable(this, value));
    }

    final void closeDialog() {
        dispose();
    }

    /**
     * Builds a two-row grid with 10px insets. The top row stacks the message pane, which grows
     * both ways, above the progress bar, which has a fixed height. The bottom row places a growing
     * spacer before the button panel, which pushes Cancel to the right.
     */
    private void buildUi() {
        contentPane = new JPanel();
        contentPane.setLayout(new GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1));
        final JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
        contentPane.add(bottomPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        final Spacer spacer = new Spacer();
        bottomPanel.add(spacer, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        bottomPanel.add(buttonPanel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        buttonCancel = new JButton();
        buttonCancel.setText("Cancel");
        buttonPanel.add(buttonCancel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JPanel topPanel = new JPanel();
        topPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
        contentPane.add(topPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        m_progressForUpdate = new JProgressBar();
        topPanel.add(m_progressForUpdate, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        m_textPaneMessage = new JTextPane();
        topPanel.add(m_textPaneMessage, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
    }
}
