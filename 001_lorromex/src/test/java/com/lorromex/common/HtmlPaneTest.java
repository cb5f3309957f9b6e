package com.lorromex.common;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ButtonModel;
import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.Test;

class HtmlPaneTest {

	/**
	 * Walks the view tree depth first, adding each view before its children.
	 */
	static void collect(View view, List<View> out) {
		out.add(view);
		for (int i = 0; i < view.getViewCount(); i++) collect(view.getView(i), out);
	}

	static List<HtmlImageView> images(JTextPane pane) {
		// Gives the root view a size so the tree is laid out before it is walked.
		pane.getUI().getRootView(pane).setSize(400, 200);
		List<View> views = new ArrayList<View>();
		collect(pane.getUI().getRootView(pane), views);
		List<HtmlImageView> images = new ArrayList<HtmlImageView>();
		// Each view is kept once, in document order, so get(0) is the first image in the text.
		for (View v : views) if (v instanceof HtmlImageView && !images.contains(v)) images.add((HtmlImageView) v);
		return images;
	}

	@Test
	void rendersResourceImagesAndTogglesLabelledInputs() throws Exception {
		// The pane is built and used on the event thread, as Swing text components require.
		EventQueue.invokeAndWait(() -> {
			JTextPane pane = new JTextPane();
			FormUtils.setHtmlText(pane, "<a href=\"http://x.example\"><img src=\"/epf.png\"></a>"
				+ "<input type=\"checkbox\" id=\"cb\"><a href=\"label:cb\">tick</a>");
			HtmlImageView image = images(pane).get(0);
			// The image has no width or height attributes, so both spans come from the resource
			// image itself.
			assertEquals(120f, image.getPreferredSpan(View.X_AXIS));
			assertEquals(30f, image.getPreferredSpan(View.Y_AXIS));

			HTMLDocument doc = (HTMLDocument) pane.getDocument();
			Element input = doc.getElement("cb");
			ButtonModel model = (ButtonModel) input.getAttributes().getAttribute(StyleConstants.ModelAttribute);
			assertFalse(model.isSelected());
			LinkClickListener links = null;
			// Finds the listener that setHtmlText installed; it takes hyperlink events as well as
			// mouse events.
			for (java.awt.event.MouseListener l : pane.getMouseListeners()) if (l instanceof LinkClickListener) links = (LinkClickListener) l;
			// Activating a "label:cb" link toggles the model of the input whose id is cb, as an
			// HTML label does.
			links.hyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, "label:cb", input));
			assertTrue(model.isSelected());
		});
	}

	@Test
	void imagesTakeTheSidesTheirAttributesSetAndTheLoadedImageGivesTheOthers() throws Exception {
		// The JPEG is written into the classpath root, so "/size.jpeg" resolves as a resource.
		File jpeg = new File(HtmlPaneTest.class.getResource("/").toURI().getPath(), "size.jpeg");
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpeg", jpeg);
		JTextPane pane = new JTextPane();
		EventQueue.invokeAndWait(() -> FormUtils.setHtmlText(pane, "<img src=\"/size.jpeg\"><img src=\"" + jpeg.toURI() + "\" width=\"50\">"));
		List<HtmlImageView> images = images(pane);
		assertEquals(40f, images.get(0).getPreferredSpan(View.X_AXIS));
		assertEquals(20f, images.get(0).getPreferredSpan(View.Y_AXIS));
		// Polls up to 50 times 50 ms, 2.5 s in all, because the second image's height arrives
		// after the first image's.
		for (int i = 0; i < 50 && images.get(1).getPreferredSpan(View.Y_AXIS) != 20f; i++) Thread.sleep(50);
		// The width is taken from the attribute (50) and the height from the 40x20 image (20). It
		// is not scaled to keep the aspect ratio, which would give 25.
		assertEquals(50f, images.get(1).getPreferredSpan(View.X_AXIS));
		assertEquals(20f, images.get(1).getPreferredSpan(View.Y_AXIS));
	}

	@Test
	void draggingTheCornerOfTheSelectedImageResizesThatImageAlone() throws Exception {
		JFrame frame = new JFrame();
		JTextPane pane = new JTextPane();
		try {
			EventQueue.invokeAndWait(() -> {
				FormUtils.setHtmlText(pane, "<img src=\"/epf.png\" width=\"120\" height=\"30\">after");
				pane.setEditable(true);
				frame.add(pane);
				frame.setSize(400, 200);
				frame.setVisible(true);
			});
			// Gives the frame time to show and lay out before the handle is used.
			Thread.sleep(500);
			EventQueue.invokeAndWait(() -> {
				HtmlImageView image = images(pane).get(0);
				pane.select(image.getStartOffset(), image.getEndOffset());
				// Painting with the image selected adds the resize handle as the pane's first
				// child component.
				pane.paint(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
				Component handle = pane.getComponent(0);
				// Presses near the corner of the 120x30 image and drags by 40 and 20, so the new
				// size is 160x50.
				handle.dispatchEvent(new MouseEvent(handle, MouseEvent.MOUSE_PRESSED, 0, 0, 118, 28, 1, false, MouseEvent.BUTTON1));
				handle.dispatchEvent(new MouseEvent(handle, MouseEvent.MOUSE_DRAGGED, 0, 0, 158, 48, 1, false, MouseEvent.BUTTON1));
				handle.dispatchEvent(new MouseEvent(handle, MouseEvent.MOUSE_RELEASED, 0, 0, 158, 48, 1, false, MouseEvent.BUTTON1));
				HTMLDocument doc = (HTMLDocument) pane.getDocument();
				assertEquals("160", doc.getCharacterElement(image.getStartOffset()).getAttributes().getAttribute(HTML.Attribute.WIDTH));
				assertEquals("50", doc.getCharacterElement(image.getStartOffset()).getAttributes().getAttribute(HTML.Attribute.HEIGHT));
				// The text after the image keeps no width, so only the selected image changed.
				assertFalse(doc.getCharacterElement(image.getEndOffset()).getAttributes().isDefined(HTML.Attribute.WIDTH));
				assertEquals(160f, images(pane).get(0).getPreferredSpan(View.X_AXIS));
			});
		}
		finally {
			frame.dispose();
		}
	}
}
