package com.lorromex.common;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonModel;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.Test;

class HtmlPaneTest {

	static void collect(View view, List<View> out) {
		out.add(view);
		for (int i = 0; i < view.getViewCount(); i++) collect(view.getView(i), out);
	}

	@Test
	void rendersResourceImagesAndTogglesLabelledInputs() throws Exception {
		EventQueue.invokeAndWait(() -> {
			JTextPane pane = new JTextPane();
			FormUtils.setHtmlText(pane, "<a href=\"http://x.example\"><img src=\"/epf.png\"></a>"
				+ "<input type=\"checkbox\" id=\"cb\"><a href=\"label:cb\">tick</a>");
			pane.getUI().getRootView(pane).setSize(400, 200);
			List<View> views = new ArrayList<View>();
			collect(pane.getUI().getRootView(pane), views);
			HtmlImageView image = null;
			for (View v : views) if (v instanceof HtmlImageView) image = (HtmlImageView) v;
			assertNotNull(image);
			assertEquals(120f, image.getPreferredSpan(View.X_AXIS));
			assertEquals(30f, image.getPreferredSpan(View.Y_AXIS));

			HTMLDocument doc = (HTMLDocument) pane.getDocument();
			Element input = doc.getElement("cb");
			ButtonModel model = (ButtonModel) input.getAttributes().getAttribute(StyleConstants.ModelAttribute);
			assertFalse(model.isSelected());
			LinkClickListener links = null;
			for (java.awt.event.MouseListener l : pane.getMouseListeners()) if (l instanceof LinkClickListener) links = (LinkClickListener) l;
			links.hyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, "label:cb", input));
			assertTrue(model.isSelected());
		});
	}
}
