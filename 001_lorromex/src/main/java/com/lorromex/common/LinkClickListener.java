/*
 * Tracks which hyperlink the pointer is over and turns a press and release on the same link into
 * clicks. hyperlinkUpdate records ENTERED and EXITED elements and handles activation: http links
 * open in a browser, and label:id links toggle the form control with that id. mousePressed
 * remembers the hovered element and point, and mouseReleased then forwards mouseClicked to the
 * component's other mouse listeners.
 */
package com.lorromex.common;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

class LinkClickListener extends MouseAdapter implements HyperlinkListener {
	Element hoveredElement, pressedElement; 
	Point pressPoint;
	
	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
			hoveredElement = e.getSourceElement();
		}
		else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
			if (hoveredElement == e.getSourceElement()) hoveredElement = null;
		}
		else if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			String href = e.getDescription();
			// A link such as label:agree splits into label and agree, so parts[1] is the element
			// id; a second colon makes the length three and the link is ignored.
			String[] parts = href.split(":");
			if (href.startsWith("http")) {
				try {
					BrowserLauncher.openUrl(e.getDescription());
				}
				catch (Exception ex) {
					Log.warn("Failed to launch url: " + e.getDescription());
				}
			}
			else if (parts[0].equals("label") && parts.length == 2) {
				FormUtils.toggleSelection(parts[1], (HTMLDocument)e.getSourceElement().getDocument());
			}
		}
	}
	
	public void mouseClicked(MouseEvent e) {
	}
	
	public void mousePressed(MouseEvent e) {
		pressedElement = hoveredElement;
		pressPoint = e.getPoint();
	}
	
	public void mouseReleased(MouseEvent e) {
		if (pressPoint == null) return;
		// No click is forwarded when the pointer did not move, when no link is hovered, or when
		// the press began on another link.
		if (e.getPoint().equals(pressPoint) || hoveredElement == null || hoveredElement != pressedElement) {
			;
		}
		else {
			// Call all other click listeners in the chain.
			for (MouseListener listener : e.getComponent().getMouseListeners()) {
				if (!(listener instanceof LinkClickListener)) listener.mouseClicked(e);
			}
		}
		// Cleared so the next release needs a fresh press.
		pressedElement = null;
		pressPoint = null;
	}
}
