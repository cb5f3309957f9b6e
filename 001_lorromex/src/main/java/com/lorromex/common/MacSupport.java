package com.lorromex.common;

import java.awt.Desktop;
import java.awt.Image;
import java.awt.PopupMenu;
import java.awt.Taskbar;
import java.awt.desktop.AppReopenedListener;

/**
 * Mac dock support: the dock icon, the dock menu and the app re-open event. Elsewhere, or where
 * the platform does not offer a feature, a call does nothing.
 */
public class MacSupport {

	public static void setDockIcon(Image image) {
		if (Platform.isMac() && Taskbar.isTaskbarSupported() && Taskbar.getTaskbar().isSupported(Taskbar.Feature.ICON_IMAGE)) {
			Taskbar.getTaskbar().setIconImage(image);
		}
	}

	public static void setDockMenu(PopupMenu menu) {
		if (Platform.isMac() && Taskbar.isTaskbarSupported() && Taskbar.getTaskbar().isSupported(Taskbar.Feature.MENU)) {
			Taskbar.getTaskbar().setMenu(menu);
		}
	}

	/**
	 * Runs the task when the user re-opens the running app, e.g. by clicking its dock icon.
	 */
	public static void setReopenListener(Runnable task) {
		if (Platform.isMac() && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_EVENT_REOPENED)) {
			Desktop.getDesktop().addAppEventListener((AppReopenedListener) e -> task.run());
		}
	}
}
