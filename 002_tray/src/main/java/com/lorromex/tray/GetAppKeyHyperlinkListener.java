/*
 * On a hyperlink click in the key dialog, switches the dialog to the upgrade prompt and slides it
 * toward the lower right of the screen.
 */
package com.lorromex.tray;

import com.lorromex.common.ThreadUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class GetAppKeyHyperlinkListener implements HyperlinkListener {

    final GetAppKeyDialog dialog;

    GetAppKeyHyperlinkListener(GetAppKeyDialog dialog) {
        this.dialog = dialog;
    }

    public void hyperlinkUpdate(HyperlinkEvent he) {
        if (he.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            dialog.showUpgradePrompt("epfw");

            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension size = dialog.getSize();
            // The target leaves 10 px at the right and 50 px at the bottom; a 1920x1080 screen and
            // a 400x300 dialog give (1510, 730).
            Point targetLocation = new Point(screenSize.width - size.width - 10, screenSize.height - size.height - 50);
            Point myLocation = dialog.getLocationOnScreen();

            // Simple translation-based animation from current location to target location. 
            int pixelsOfTravelX = targetLocation.x - myLocation.x;
            int pixelsOfTravelY = targetLocation.y - myLocation.y;
            // Move in equal steps over about 300 ms.
            int totalTimeInMilliseconds = 300;
            int stepDelayInMilliseconds = 30;
            int stepsInTransition = totalTimeInMilliseconds / stepDelayInMilliseconds;
            // Integer division drops the remainder: 205 px over 10 steps moves 20 px per step,
            // reaching only 200.
            int xPixelsPerStep = pixelsOfTravelX / stepsInTransition;
            int yPixelsPerStep = pixelsOfTravelY / stepsInTransition;
            for (int step = 0; step < stepsInTransition; ++step) {
                ThreadUtils.sleep(stepDelayInMilliseconds);
                myLocation.translate(xPixelsPerStep, yPixelsPerStep);
                dialog.setLocation(myLocation);
            }
            // The final set places the dialog exactly, covering any remainder, such as the 5 px
            // left over above.
            dialog.setLocation(targetLocation);
        }
    }
}
