/*
 * Modal dialog that shows an HTML prompt holding a clickable image link, with one button to go on
 * with the free version. The constructor builds the layout, fills the prompt from the arguments it
 * was given and wires the hyperlink, button, window-close and Escape handlers. Each handler
 * receives this dialog, and the dialog offers closeDialog and cancel for them. Callers read
 * isCancelled after the modal dialog returns to learn whether it was closed through cancel.
 */
package com.lorromex.tray;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.lorromex.common.FormUtils;

import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;

public class GetAppKeyDialog extends JDialog {
    private JPanel contentPane;
    private JButton buttonOK;
    private JTextPane m_promptToGoBackToSite;

    /**
     * Set only by cancel; closeDialog leaves it false.
     */
    private boolean m_isCancelled;
    /**
     * Query string that showPromptImage appends unchanged to the link in the prompt.
     */
    private String m_args;

    public GetAppKeyDialog(String args) {
        // Creates contentPane, buttonOK and the prompt pane, so it must run before any of them is
        // used below.
        $$$setupUI$$$();
        setContentPane(contentPane);
        // Being modal, showing the dialog blocks the caller until dispose runs.
        setModal(true);
        getRootPane().setDefaultButton(buttonOK);

        m_args = args;
        // Called after m_args is assigned, because the generated link embeds it.
        showPromptImage("epf");

        // The hyperlink listener is attached to the prompt pane, so link clicks in the HTML reach
        // it along with this dialog.
        m_promptToGoBackToSite.addHyperlinkListener(new HyperlinkMoveListener(this));

        buttonOK.addActionListener(new AppKeyActionListener(this));

        // closing via the window's cross is handled by the window listener
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new AppKeyWindowListener(this));

        // ESCAPE key handling
        contentPane.registerKeyboardAction(new AppKeyCloseListener(this), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * Rebuilds the prompt HTML; the type argument picks the image file, which is requested as "/"
     * + type + ".png", and the link's query string is m_args.
     */
    final void showPromptImage(String type) {
        FormUtils.setHtmlText(m_promptToGoBackToSite, "<div style=\"font-size:12px;\">To enable Pro features click:<div style=\"padding:13px 0 10px 0; text-align:center;\"><a" +
                " href=\"http://www.videotool.example/updatedesktop?" + m_args + "\"><img src=\"/" + type + ".png\"></a></div>Or click button below to continue with free version.</div>");
    }

    /**
     * True only after cancel has run, so callers should read it once the modal dialog has
     * returned.
     */
    public boolean isCancelled() {
        return m_isCancelled;
    }

    /**
     * Disposes without setting the cancelled flag, so isCancelled stays false.
     */
    final void closeDialog() {
        dispose();
    }

    /**
     * The flag is set before dispose, so a caller waiting on the modal dialog already sees it as
     * cancelled.
     */
    final void cancel() {
        m_isCancelled = true;
        dispose();
    }

    /**
     * Builds the form layout (IntelliJ IDEA GUI Designer layout classes).
     */
    private void $$$setupUI$$$() {
        contentPane = new JPanel();
        // Two rows and one column with a 10-pixel margin: the prompt panel sits in row 0 and the
        // button bar in row 1.
        contentPane.setLayout(new GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
        contentPane.add(panel1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        // The spacer in the bar's first column takes the spare width, which pushes the button to
        // the right.
        panel1.add(spacer1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        panel1.add(panel2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        buttonOK = new JButton();
        buttonOK.setText("Use FREE version");
        panel2.add(buttonOK, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        contentPane.add(panel3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        m_promptToGoBackToSite = new JTextPane();
        panel3.add(m_promptToGoBackToSite, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
    }
}
