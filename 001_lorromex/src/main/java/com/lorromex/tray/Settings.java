package com.lorromex.tray;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.lorromex.common.SOMTray.StartType;
import com.lorromex.common.TrayPreferences;

import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog that edits the tray preferences: the click start type, run at start-up, a hotkey
 * per start type and the number of last screen shots kept.
 */
public class Settings extends JDialog {
    private JPanel contentPane;
    private JButton buttonOK;
    private JButton buttonCancel;
    private JComboBox clickStartType;
    private JCheckBox runAtStartUp;
    private JSpinner numLastScreenShots;
    private Map<StartType, JTextField> hotkeyFields = new HashMap<StartType, JTextField>();

    private TrayPreferences preferences;
    private boolean confirmed;

    public Settings(TrayPreferences preferences) {
        this.preferences = preferences;
        buildUi();
        setContentPane(contentPane);
        setModal(true);
        getRootPane().setDefaultButton(buttonOK);

        clickStartType.setSelectedItem(preferences.getClickStartType());
        runAtStartUp.setSelected(preferences.isRunAtStartUp());
        numLastScreenShots.setValue(Integer.valueOf(preferences.getNumLastScreenShots()));
        for (StartType type : StartType.values()) {
            JTextField field = hotkeyFields.get(type);
            if (field != null) {
                Object hotkey = preferences.getHotkeyMap().get(type);
                field.setText(hotkey == null ? "" : (String) hotkey);
                field.addKeyListener(new ShortcutKeyListener(this));
            }
        }

        buttonOK.addActionListener(new SettingsApplyListener(this));
        buttonOK.addActionListener(new SettingsOkListener(this));
        buttonCancel.addActionListener(new SettingsCancelListener(this));

        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new SettingsWindowListener(this));
        contentPane.registerKeyboardAction(new SettingsCancelListener(this), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * The name a shortcut uses for the key of this event, or null when the key is a modifier.
     */
    public static String keyName(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_SHIFT:
            case KeyEvent.VK_CONTROL:
            case KeyEvent.VK_ALT:
            case KeyEvent.VK_ALT_GRAPH:
            case KeyEvent.VK_META:
            case KeyEvent.VK_UNDEFINED:
                return null;
            default:
                return KeyEvent.getKeyText(e.getKeyCode()).toUpperCase();
        }
    }

    /**
     * Stores what the dialog shows into the preferences.
     */
    final void save() {
        preferences.setClickStartType((StartType) clickStartType.getSelectedItem());
        preferences.setRunAtStartUp(runAtStartUp.isSelected());
        preferences.setNumLastScreenShots(((Number) numLastScreenShots.getValue()).intValue());
        for (StartType type : StartType.values()) {
            JTextField field = hotkeyFields.get(type);
            if (field != null) {
                preferences.getHotkeyMap().put(type, field.getText());
            }
        }
        preferences.save();
        confirmed = true;
    }

    final void close() {
        dispose();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    private void buildUi() {
        StartType[] types = StartType.values();
        contentPane = new JPanel();
        contentPane.setLayout(new GridLayoutManager(types.length + 3, 2, new Insets(10, 10, 10, 10), -1, -1));
        int row = 0;
        contentPane.add(new JLabel("Click icon to:"), new GridConstraints(row, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        clickStartType = new JComboBox(types);
        contentPane.add(clickStartType, new GridConstraints(row++, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        runAtStartUp = new JCheckBox("Run at start-up");
        contentPane.add(runAtStartUp, new GridConstraints(row++, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        for (StartType type : types) {
            if (type == StartType.nothing) continue;
            contentPane.add(new JLabel(type + " hotkey:"), new GridConstraints(row, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
            JTextField field = new JTextField(12);
            hotkeyFields.put(type, field);
            contentPane.add(field, new GridConstraints(row++, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        }
        contentPane.add(new JLabel("Number of last screen shots:"), new GridConstraints(row, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        numLastScreenShots = new JSpinner(new SpinnerNumberModel(10, 0, 100, 1));
        contentPane.add(numLastScreenShots, new GridConstraints(row++, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JPanel buttons = new JPanel();
        buttons.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1));
        contentPane.add(buttons, new GridConstraints(row, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        buttons.add(new Spacer(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        buttonOK = new JButton("OK");
        buttons.add(buttonOK, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        buttonCancel = new JButton("Cancel");
        buttons.add(buttonCancel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }
}
