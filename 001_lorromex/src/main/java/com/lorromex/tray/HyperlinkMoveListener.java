/*
 * When a link in the app-key dialog is activated, shows a prompt image and then animates the
 * dialog from its current spot to a fixed point near the screen's lower right, taking about 300
 * ms.
 */
package com.lorromex.tray;

import com.lorromex.common.ThreadUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkMoveListener implements HyperlinkListener {
    final GetAppKeyDialog dialog;

    HyperlinkMoveListener(GetAppKeyDialog getAppKeyDialog) {
        this.dialog = getAppKeyDialog;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }
        this.dialog.showPromptImage("epfw");
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = this.dialog.getSize();
        // The target leaves a 10 px gap to the right edge and 50 px above the bottom edge.
        Point target = new Point(screenSize.width - size.width - 10, screenSize.height - size.height - 50);
        Point location = this.dialog.getLocationOnScreen();
        int distanceX = target.x - location.x;
        int distanceY = target.y - location.y;
        int duration = 300;
        int delay = 30;
        // 300 / 30 gives 10 steps; integer division drops remainders, so a 205 px distance moves
        // 20 px per step and covers only 200 px.
        int steps = duration / delay;
        int stepX = distanceX / steps;
        int stepY = distanceY / steps;
        // slide the dialog towards the bottom right corner of the screen
        for (int k = 0; k < steps; ++k) {
            ThreadUtils.sleep(delay);
            location.translate(stepX, stepY);
            this.dialog.setLocation(location);
        }
        // Snapping to the exact target covers the pixels lost to rounding in the step sizes.
        this.dialog.setLocation(target);
    }
}
