/*
 * Small dialog that shows an HTML message above a progress bar, with a Cancel button below, and is
 * updated by a background update thread. Its three public setters never touch components directly.
 * Each setter posts a runnable to the Swing event thread, so UpdateCheckTask can call them from
 * its own thread. The Cancel button, the window frame and the Escape key each go to their own
 * listener built with this dialog. closeDialog disposes the dialog.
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

    public UpdateProgressDialog(String message) {
        initComponents();
        setContentPane(contentPane);

        // The message is embedded unescaped inside an HTML div, so any markup in it becomes part
        // of that HTML.
        setMessage(message);

        m_progressForUpdate.setMinimum(0);
        m_progressForUpdate.setMaximum(100);
        // Starts indeterminate; the 0-100 range matches the percent values UpdateCheckTask passes,
        // such as 0 on failure and 100 on success.
        m_progressForUpdate.setIndeterminate(true);

        buttonCancel.addActionListener(new CancelButtonListener(this));
        // The close box does nothing by itself; closing is left to the window listener added next.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new CloseWindowListener(this));

        // Escape works while focus is on any component inside the content pane.
        contentPane.registerKeyboardAction(new UpdateProgressCloseListener(this), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    final void setMessage(String message) {
        // Every message gets the same 12px font size and 300px width from the wrapping div.
        FormUtils.setHtmlText(m_textPaneMessage, "<div style=\"font-size:12px; width:300px;\">" + message + "</div>");
    }

    public void setStatusText(String text) {
        // Posted with invokeLater, so the call returns at once; the text changes later, in call
        // order with the other two setters, which share the same event queue.
        EventQueue.invokeLater(new UpdateStatusRunnable(this, text));
    }

    public void setFinalText(String finalText) {
        EventQueue.invokeLater(new SetCancelTextRunnable(this, finalText));
    }

    public void setProgress(int percent) {
        EventQueue.invokeLater(new SetProgressRunnable(this, percent));
    }

    /**
     * dispose releases the window and fires windowClosed to its window listeners, such as an
     * UpdateDialogWindowAdapter.
     */
    final void closeDialog() {
        dispose();
    }

    private void initComponents() {
        contentPane = new JPanel();
        // Two rows in one column with 10 px margins: the message and bar on top, the button row
        // below.
        contentPane.setLayout(new GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
        contentPane.add(panel1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        // The spacer wants to grow, so it takes the free width and pushes the button panel to the
        // right.
        panel1.add(new Spacer(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        panel1.add(panel2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        buttonCancel = new JButton();
        buttonCancel.setText("Cancel");
        panel2.add(buttonCancel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JPanel panel3 = new JPanel();
        // Holds the text pane above the progress bar; the pane grows both ways while the bar keeps
        // a fixed height.
        panel3.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
        contentPane.add(panel3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        m_progressForUpdate = new JProgressBar();
        panel3.add(m_progressForUpdate, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        m_textPaneMessage = new JTextPane();
        panel3.add(m_textPaneMessage, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
    }
}
