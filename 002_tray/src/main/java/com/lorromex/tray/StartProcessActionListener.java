/*
 * Menu action bound to one start type; each click starts a new named thread running
 * StartClickTask, so the start and any shot delay run off the event thread.
 */
package com.lorromex.tray;

import com.lorromex.common.SOMTray.StartType;
import com.lorromex.common.ThreadUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartProcessActionListener implements ActionListener {

    final StartType startType;

    StartProcessActionListener(StartType startType) {
        this.startType = startType;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ThreadUtils.startThread("StartProcessThread", new StartClickTask(this));
    }
}
