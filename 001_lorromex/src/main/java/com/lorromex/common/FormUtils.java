/*
 * Sets up JTextPane components to show HTML through an editor kit with a form-aware view factory
 * and link handling. setHtmlText installs a fresh kit from createEditorKit, adds a body rule built
 * from the font plus optional extra CSS, wraps the fragment in html and body tags, and attaches
 * listeners once per pane. toggleSelection flips the selected state of a form control's button
 * model found by element id, and LinkClickListener calls it for label links.
 */
package com.lorromex.common;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonModel;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class FormUtils {

	static FormSubmitListener submitListener;

	static List textComponents = new ArrayList();
	
	static List components = new ArrayList();
	
	static Map componentsByName = new HashMap();
	
	private static String extraCss;
	
	private static MouseWheelListener wheelListener;
	private static HyperlinkListener linkListener;
	
	public static void setHtmlText(JTextPane pane, String html) {
		// Defaults to plain Arial at size 11.
		setHtmlText(pane, html, new Font("Arial", Font.PLAIN, 11));
	}
	
	public static void setHtmlText(JTextPane pane, String html, Font font) {
		pane.setEditorKit(createEditorKit());
		HTMLDocument htmlDoc = (HTMLDocument)pane.getDocument();
		// The rule goes on the new document's style sheet, so it is added again on every call; a
		// font of size 11 yields font-size: 11pt.
		htmlDoc.getStyleSheet().addRule("body { margin:0; padding:0; " +
				"font-family: " + font.getFamily() + "; " + 
				"font-size: " + font.getSize() + "pt; " +
				"}");
		if (extraCss != null) htmlDoc.getStyleSheet().addRule(extraCss);
		pane.setOpaque(false);
		pane.setText("<html><body>" + html + "</body></html>");
		
		// Looks for an existing LinkClickListener so repeated calls on one pane don't stack
		// duplicate listeners; text and styles are still replaced every time.
		boolean alreadyMarkedUp = false;
		for (MouseListener mouseListener: pane.getMouseListeners()) {
		     if (mouseListener instanceof LinkClickListener) {
		    	 alreadyMarkedUp = true;
		     }
		}
		if (alreadyMarkedUp) return;
		
		// One instance gets both hyperlink events and mouse presses and releases, so it can tell
		// which link the pointer is over when the button goes down and up.
		LinkClickListener linkListener = new LinkClickListener();
		pane.addHyperlinkListener(linkListener);
		pane.addMouseListener(linkListener);
		pane.setEditable(false);
		
		pane.setFocusable(false);
		if (wheelListener != null) pane.addMouseWheelListener(wheelListener);
		if (FormUtils.linkListener != null) pane.addHyperlinkListener(FormUtils.linkListener);
		
		Insets margin = new Insets(0, 0, 0, 0);
		pane.setMargin(margin);
	}

	static StringPredicate handler;
	
	public static void toggleSelection(String id, HTMLDocument doc) {
		Element elm = doc.getElement(id);

		if (elm == null) {
			return;
		}
		// Scans attribute keys for the one named "model", the key under which Swing's HTML form
		// views keep a control's model.
		for (Enumeration e = elm.getAttributes().getAttributeNames(); e.hasMoreElements(); /**/) {
			Object key = e.nextElement();
			if (!(key instanceof StyleConstants)) continue;
			
			if (!((StyleConstants)key).toString().equals("model")) continue;

			Object obj = elm.getAttributes().getAttribute(key);
			// A value that is not a ButtonModel, such as a text field's document, is skipped.
			if (obj instanceof ButtonModel) ((ButtonModel)obj).setSelected(!((ButtonModel)obj).isSelected());
		}
	}
	
	public static HTMLEditorKit createEditorKit() {
		HTMLEditorKit kit = new HTMLEditorKit() {
			public ViewFactory getViewFactory() {
				return new FormViewFactory(this); 
			}
			
			// Loads the parser delegator by reflection and returns null if loading or
			// instantiating it fails.
			protected Parser getParser() {
				try {
					Class c = Class.forName("javax.swing.text.html.parser.ParserDelegator");
					return (Parser)c.newInstance();
				} catch (Throwable e) {
					return null;
				} 
			}
		};
		return kit;
	}

}
