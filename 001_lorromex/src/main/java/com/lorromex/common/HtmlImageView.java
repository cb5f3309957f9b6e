/*
 * Renders an HTML img element inside a Swing text view: it finds the image by source, sizes it,
 * paints it with an optional drop shadow and border, and lets the user resize it by dragging.
 * loadAttributes picks the loader. A src starting with file or http is fetched by URL. A src
 * starting with "/" is read from the classpath. A src of the form "prefix:rest" goes to a
 * registered ImageLoader. Image pixels and sizes arrive later through imageUpdate, which shares
 * width, height and the updating flag with loadAttributes under this object's lock. Drag resizing
 * writes new width and height attributes back into the document, and changedUpdate then reloads
 * them.
 */
package com.lorromex.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JEditorPane;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

public class HtmlImageView extends View implements MouseListener, MouseMotionListener, ImageObserver {
	/**
	 * Keyed by the text before the first colon of src. For example, src "db:42" calls the loader
	 * under "db" with "42".
	 */
	private static Map<String, ImageLoader> imageLoaders = new ConcurrentHashMap<String, ImageLoader>();
	/**
	 * When set, imageUpdate repaints partial pixel deliveries after repaintDelay milliseconds.
	 */
	private static boolean animate = true;
	private static int repaintDelay = 100;
	
	/**
	 * Taken from the document's style sheet and returned by getAttributes, so foreground colour
	 * comes from CSS rather than the element.
	 */
	private AttributeSet viewAttributes;
	private Element element;

	private Image image;
	/**
	 * Painted size in pixels, which includes the shadow margin when shadowSize is above 0.
	 * loadAttributes, imageUpdate and applySize write it.
	 */
	private int height;
	private int width;

	/**
	 * The host component found in setParent; used for repainting, reading the selection and
	 * holding the resize helper.
	 */
	private Container container;
	/**
	 * The area given to the last paint call; repaintBounds does nothing until paint has run once.
	 */
	private Rectangle bounds;

	/**
	 * Invisible overlay that is added to the container while the image is selected in an editable
	 * pane, so mouse events reach this view.
	 */
	private Component component;

	/**
	 * Screen point such that the pointer position minus this point gives the new size; null when
	 * no resize drag is active.
	 */
	private Point dragOffset;
	private boolean keepRatio;

	/**
	 * Cached shadow image, built on first paint and dropped when size or alignment changes.
	 */
	private BufferedImage scaledImage;
	private int shadowSize;
	private boolean hoverShadow;
	@SuppressWarnings("unused")
	private boolean hovered;

	/**
	 * True while loadAttributes runs; imageUpdate then only records sizes and skips layout
	 * requests.
	 */
	private boolean updating;

	private float alignValue;


	@SuppressWarnings("unchecked")
	public HtmlImageView(Element element) {
		super(element);
		// Attributes must be loaded before the style sheet is asked for view attributes.
		this.loadAttributes(element);
		this.viewAttributes = getStyleSheet().getViewAttributes(this);
	}

	/**
	 * Size is cleared first and then set in the finally block only if an attribute defines it or
	 * it is still 0. So a size that imageUpdate reports during loading wins over a derived
	 * fallback. For example, with no width attribute and the image not yet loaded, newWidth falls
	 * to 32, but a width of 200 set meanwhile by imageUpdate is kept.
	 */
	private void loadAttributes(Element element) {
		int newWidth = 0;
		int newHeight = 0;

		boolean widthDefined = false;
		boolean heightDefined = false;
					
		synchronized(this) {
			updating = true;
			height = 0;
			width = 0;
		}

		try {
			this.element = element;
			this.alignValue = getAlignValue();

			AttributeSet attr = element.getAttributes();

			if(attr.isDefined("shadow")) {
				this.shadowSize = Integer.valueOf((String)attr.getAttribute("shadow"));
			}

			// hovershadow overrides any shadow size. Both values must be integers, or
			// Integer.valueOf throws.
			if(attr.isDefined("hovershadow")) {
				this.shadowSize = Integer.valueOf((String)attr.getAttribute("hovershadow"));
				this.hoverShadow = true;
			}

			if(hasUrlSource()) {
				URL src = getSourceUrl();
				if(src != null) {
					// When the document carries an imageCache dictionary, the image comes only
					// from it and may be null if the URL is absent. Otherwise Toolkit loads it
					// asynchronously.
					Dictionary cache = (Dictionary)getDocument().getProperty("imageCache");
					if(cache != null) {
						image = (Image)cache.get(src);
					} 
					else {
						image = Toolkit.getDefaultToolkit().getImage(src);
					}
				}
			}
			else {
				String srcAttribute = (String)this.element.getAttributes().
					getAttribute(HTML.Attribute.SRC);

				// A src attribute is required here; a null value throws.
				if(srcAttribute.startsWith("/")) {
					try {
						this.image = loadResourceImage(srcAttribute);
					} 
					catch(IOException e) {
						Log.error("Failed to load image from resource path: " + srcAttribute, e);
					}
				}
				else if(srcAttribute.contains(":") && imageLoaders.containsKey(srcAttribute.split(":")[0])) {
					try {
						// The limit of 2 keeps later colons in the argument: "a:b:c" calls loader
						// "a" with "b:c".
						String[] parts = srcAttribute.split(":", 2);
						this.image = imageLoaders.get(parts[0]).loadImage(parts[1]);
					}
					catch(Exception e) {
						Log.error("Failed to load image from image loader: " + srcAttribute, e);
					}
				}
				else {
					Log.warn("Failed to find a way to load image for src: " + srcAttribute);
				}
			}

			newHeight = getIntAttribute(HTML.Attribute.HEIGHT, -1);
			// A width or height of 0 counts as undefined, because getIntAttribute clamps negatives
			// to 0 and only values above 0 count.
			heightDefined = (newHeight > 0);

			if(!heightDefined && image != null) {
				newHeight = image.getHeight(this);
			}

			// image.getHeight returns -1 while loading, so an unloaded image falls back to 32.
			if(newHeight <= 0) {
				newHeight = 32;
			}
			
			newWidth = getIntAttribute(HTML.Attribute.WIDTH, -1);
			widthDefined = (newWidth > 0);

			if(!widthDefined && image != null) {
				newWidth = image.getWidth(this);
			}

			if(newWidth <= 0) {
				newWidth = 32;
			}

			// A shadow replaces both dimensions with the shadowed size, even when the attributes
			// define them.
			if(shadowSize > 0 && image != null) {
				Dimension dimensions = ImageUtil.getShadowedSize(image, shadowSize);
				newWidth = dimensions.width;
				newHeight = dimensions.height;
			}

			if(image != null) {
				// Loading is started at the given size only when both dimensions are defined.
				// Progress callbacks go to imageUpdate.
				if(widthDefined && heightDefined) {
					Toolkit.getDefaultToolkit().prepareImage(this.image, newWidth, newHeight, this);
				}
				else {
					Toolkit.getDefaultToolkit().prepareImage(this.image, -1, -1, this);
				}
			}
		} 
		finally {
			synchronized(this) {
				updating = false;
				if(widthDefined || (this.width == 0)) {
					this.width = newWidth;
				}
				if(heightDefined || (this.height == 0)) {
					this.height = newHeight;
				}
			}
		}
	}

	private boolean hasUrlSource() {
		String srcAttribute = (String)this.element.getAttributes().
			getAttribute(HTML.Attribute.SRC);

		// The prefix test is case-insensitive, so "https" and "FILE" both match.
		return (srcAttribute.toLowerCase().startsWith("file") ||
			    srcAttribute.toLowerCase().startsWith("http"));
	}

	/**
	 * A missing resource throws RuntimeException, and a suffix with no ImageIO reader throws
	 * IllegalStateException. The input stream and image stream are closed in either case.
	 * setUseCache(false) is a global ImageIO setting that turns off its disk cache for all later
	 * reads.
	 */
	@SuppressWarnings("unchecked")
	public static Image loadResourceImage(String resourcePath) 
		throws IOException {
		// The reader is chosen by the text after the last dot, e.g. "/img/logo.jpeg" gives "jpeg".
		// Only the first image in the stream is read.
		String type = resourcePath.substring(resourcePath.lastIndexOf('.') + 1);
		InputStream inputStream = HtmlImageView.class.getResourceAsStream(resourcePath);
		if(inputStream != null) {
			try {
				ImageIO.setUseCache(false);
				Iterator<ImageReader> iterator = ImageIO.getImageReadersBySuffix(type);
				if (iterator.hasNext()) {
					ImageReader reader = iterator.next();
					ImageInputStream imageStream = ImageIO.createImageInputStream(inputStream);
					try {
						reader.setInput(imageStream);
						return reader.read(0);
					}
					finally {
						reader.dispose();
						imageStream.close();
					}
				}
				else {
					throw new IllegalStateException("No readers found for type " +
													type);
				}
			}
			finally {
				inputStream.close();
			}
		}
		else {
			throw new RuntimeException("Failed to get stream for: " + 
									   resourcePath);
		}
	}
	
	public float getPreferredSpan(int axis) {
		float res = 0;
		// Border and space are added on both sides. For example, width 100 with border 1 and
		// hspace 4 gives 110.
		int margin = 2 * (getBorder() + getSpace(axis));
		switch (axis) {
			case View.X_AXIS:
				res = width + margin;
				break;
			case View.Y_AXIS:
				res = height + margin;
				break;
			default:
				throw new IllegalArgumentException("Invalid axis: " + axis);
		}
		return res;
	}

	public float getAlignment(int axis) {
		switch (axis) {
			case View.Y_AXIS:
				return getAlignValue();
			default:
				return super.getAlignment(axis);
		}
	}

	public AttributeSet getAttributes() {
		return viewAttributes;
	}

	int getBorder() {
		return getIntAttribute(HTML.Attribute.BORDER, 0);

	}

	int getSpace(int axis) {
		HTML.Attribute attr = (axis == View.X_AXIS) ?
			HTML.Attribute.HSPACE : HTML.Attribute.VSPACE;
		return getIntAttribute(attr, 0);
	}

	Color getForeground() {
		StyledDocument doc = (StyledDocument)getDocument();
		return doc.getForeground(getAttributes());
	}


	/**
	 * The default 1.0 aligns the image's bottom with the baseline. top and texttop give 0, center,
	 * middle and absmiddle give 0.5, and matching ignores case.
	 */
	float getAlignValue() {
		float align = 1.0f;
		String alignAttributeValue = (String)element.getAttributes().
			getAttribute(HTML.Attribute.ALIGN);

		if (alignAttributeValue != null) {
			alignAttributeValue = alignAttributeValue.toLowerCase();

			if (alignAttributeValue.equals("top") || 
				alignAttributeValue.equals("texttop")) {
				align = 0f;
			}
			else if (alignAttributeValue.equals("center") ||
					 alignAttributeValue.equals("middle") ||
					 alignAttributeValue.equals("absmiddle")) {
				align = .5f;
			}			
		}
		return align;
	}

	private URL getSourceUrl() {

		String srcAttribute = (String)this.element.getAttributes().
			getAttribute(HTML.Attribute.SRC);

		if (srcAttribute == null) {
			return null;
		}
		// A relative src resolves against the document base; a malformed result yields null, which
		// loadAttributes skips.
		URL reference = ((HTMLDocument)getDocument()).getBase();
		try {
			return new URL(reference, srcAttribute);
		} 
		catch (MalformedURLException e) {
			return (null);
		}
	}

	/**
	 * An absent attribute, a null value or an unparsable value gives deflt, and a negative value
	 * gives 0. For example, "-5" gives 0 and "abc" gives deflt.
	 */
	private int getIntAttribute(HTML.Attribute name, int deflt) {
		AttributeSet attr = element.getAttributes();
		int result = deflt;
		if(attr.isDefined(name)) {
			int i;
			String val = (String)attr.getAttribute(name);
			if (val == null) {
				i = deflt;
			}
			else {
				try {
					i = Math.max(0, Integer.parseInt(val));
				} 
				catch (NumberFormatException x) {
					i = deflt;
				}
			}
			result = i;
		}
		return result;
	}

	public void setParent(View parent) {
		super.setParent(parent);

		// Detaching also removes the resize overlay from its parent, so it stops catching mouse
		// events.
		container = (parent != null ? getContainer() : null);
		
		if((parent == null) && (component != null)) {
			component.getParent().remove(component);
			component = null;
		}
	}

	public void changedUpdate(DocumentEvent changes, 
										   Shape a, 
										   ViewFactory f) {
		super.changedUpdate(changes, a, f);

		float oldAlignValue = alignValue;
		int oldHeight = height;
		int oldWidth = width;

		loadAttributes(getElement());
		
		boolean heightChanged = (height != oldHeight);
		boolean widthChanged = (width != oldWidth);

		// Any change drops the cached shadow image and asks the parent to lay out again.
		if(heightChanged || widthChanged || (getAlignValue() != oldAlignValue)) {
			scaledImage = null;
			getParent().preferenceChanged(this, widthChanged, heightChanged);
		}
	}


	public void paint(Graphics g, Shape a) {
		Color bg = g.getColor();
		
		bounds = a.getBounds();
		
		int border = getBorder();
		int x = bounds.x + border + getSpace(X_AXIS);
		int y = bounds.y + border + getSpace(Y_AXIS);
		int newWidth = width;
		int newHeight = height;
		
		int sel = getSelectionState();

		if(image != null) {
			if(this.shadowSize > 0) {							
				if(this.scaledImage == null) {
					this.scaledImage = ImageUtil.createShadowImage(image, shadowSize);
				}
				
				// With a shadow, the image is centred inside the shadowed box. For example, image
				// 100x80 and shadow image 110x90 move x and y by 5 and shrink the drawn size by 10
				// in each direction.
				x += (this.scaledImage.getWidth() - this.image.getWidth(null)) / 2;
				y += (this.scaledImage.getHeight() - this.image.getHeight(null)) / 2;
				newWidth -= this.scaledImage.getWidth() - this.image.getWidth(null);
				newHeight -= this.scaledImage.getHeight() - this.image.getHeight(null);

				if(!this.hoverShadow || hovered) {
					Point shadowPoint = ImageUtil.getShadowPosition(new Point(x, y), this.shadowSize);
					g.drawImage(this.scaledImage, shadowPoint.x, shadowPoint.y, null);
				}
			}

			g.drawImage(image, x, y, newWidth, newHeight, this);
		}

		Color fg = getForeground();
		// State 2 means the element alone is selected in an editable pane: the overlay is placed
		// over the image, a frame at least 2 pixels thick is drawn in black, and a 5x5 resize
		// handle is filled at the bottom-right.
		if (sel == 2) {
			// A helper component over the image takes the mouse presses and drags that resize it.
			if (component == null) {
				component = new Component() {};
				component.addMouseListener(this);
				component.addMouseMotionListener(this);
				container.add(component);
			}
			component.setBounds(x, y, newWidth, newHeight);
			int inset = 2 - border;
			if (inset > 0) {
				x += inset;
				y += inset;
				newWidth -= inset * 2;
				newHeight -= inset * 2;
				border = 2;
			}
			fg = null;
			g.setColor(Color.black);
			g.fillRect(x + newWidth - 5, y + newHeight - 5, 5, 5);
		}

		if(border > 0) { 
			if(fg != null) {
				g.setColor(fg);
			}
			
			// Ring i draws a rectangle grown by i pixels on every side, so border n gives n nested
			// outlines.
			for(int i = 1; i <= border; ++i) {
				g.drawRect(x - i, y - i, (newWidth - 1 + i + i), (newHeight - 1 + i + i));
			}
			g.setColor(bg);
		}
	}

	protected void repaintBounds(long delay) {
		if((container != null) && (bounds != null)) {
			container.repaint(delay, bounds.x, bounds.y, bounds.width, bounds.height);
		}
	}


	/**
	 * The result is 0 when the selection does not cover the element, 1 when it covers the element,
	 * and 2 when it matches the element exactly and the editor is editable.
	 */
	protected int getSelectionState() {
		int p0 = element.getStartOffset();
		int p1 = element.getEndOffset();
		int sel = 0;
		if (container instanceof JTextComponent) {
			JTextComponent comp = (JTextComponent)container;
			int selStart = comp.getSelectionStart();
			int selEnd = comp.getSelectionEnd();
			if (selStart <= p0 && selEnd >= p1) {
				if (selStart == p0 && selEnd == p1 && isEditorEditable()) {
					sel = 2;
				}
				else {
					sel = 1;
				}
			}
		}
		return sel;
	}

	protected boolean isEditorEditable() {
		return ((container instanceof JEditorPane) && ((JEditorPane)container).isEditable());
	}

	/**
	 * Layout sizes are ignored; the size comes only from attributes, image updates and drags.
	 */
	public void setSize(float axisWidth, float axisHeight) { 
	}

	/**
	 * The new size is stored as width and height attributes on the element's text range. This
	 * fires changedUpdate, which reloads the attributes. Equal sizes return early, so repeated
	 * drag events at the same size cause no document edit.
	 */
	protected void applySize(int width, int height) {
		if ((width == this.width) && (height == this.height)) {
			return;
		}
		this.width = width;
		this.height = height;
		MutableAttributeSet val = new SimpleAttributeSet();
		val.addAttribute(HTML.Attribute.WIDTH, Integer.toString(width));
		val.addAttribute(HTML.Attribute.HEIGHT, Integer.toString(height));
		StyledDocument doc = (StyledDocument)getDocument();
		doc.setCharacterAttributes(element.getStartOffset(), 
								   element.getEndOffset() - element.getStartOffset(), val, 
								   false);
	}

	public void mousePressed(MouseEvent evt) {
		Dimension size = component.getSize();
		// A press within 7 pixels of the bottom-right corner while in state 2 starts a resize. The
		// offset is set so that, without further movement, the drag reproduces the current size.
		if ((evt.getX() >= size.width - 7) &&
			(evt.getY() >= size.height - 7) &&
			(getSelectionState() == 2)) {
			Point loc = component.getLocationOnScreen();
			dragOffset = new Point(loc.x + evt.getX() - width,
								   loc.y + evt.getY() - height);
			keepRatio = evt.isShiftDown();
		}
		else {
			dragOffset = null;
			JTextComponent comp = (JTextComponent)container;
			int p0 = element.getStartOffset();
			int p1 = element.getEndOffset();
			int start = comp.getCaret().getMark();
			int end = comp.getCaret().getDot();
			// Otherwise the press selects the image. With Shift, the selection is extended to the
			// far end of the element; without it, the element's range p0 to p1 is selected.
			if (evt.isShiftDown()) {
				if (start <= p0) {
					comp.moveCaretPosition(p1);
				}
				else {
					comp.moveCaretPosition(p0);
				}
			}
			else {
				if (start != p0) {
					comp.setCaretPosition(p0);
				}
				if (end != p1) {
					comp.moveCaretPosition(p1);
				}
			}
		}
	}

	public void mouseDragged(MouseEvent evt) {
		if (dragOffset != null) {
			Point loc = component.getLocationOnScreen();
			// Sizes never go below 2 pixels. With Shift the original aspect ratio is kept, and the
			// larger candidate wins. For example, a 200x100 image has ratio 0.5: dragging to
			// 150x100 gives 200x100, and dragging to 300x100 gives 300x150.
			int newWidth = Math.max(2, loc.x + evt.getX() - dragOffset.x);
			int newHeight = Math.max(2, loc.y + evt.getY() - dragOffset.y);
			if (evt.isShiftDown() && (image != null)) {
				float origWidth = image.getWidth(this);
				float origHeight = image.getHeight(this);
				if ((origWidth > 0f) && (origHeight > 0f)) {
					float ratio = origHeight / origWidth;
					float altHeight = newHeight / ratio;
					float altWidth = newWidth * ratio;
					if (altHeight > newWidth) {
						newWidth = (int)altHeight;
					}
					else {
						newHeight = (int)altWidth;
					}
				}
			}
			applySize(newWidth, newHeight);
		}
	}
	
	public void mouseReleased(MouseEvent evt) {
		dragOffset = null;
	}
	
	public void mouseClicked(MouseEvent evt) {
		if (evt.getClickCount() == 2) {
		}
	}
	
	public void mouseEntered(MouseEvent evt) {
	}

	public void mouseMoved(MouseEvent evt) {
	}

	public void mouseExited(MouseEvent evt) {
	}

	protected StyleSheet getStyleSheet() {
		HTMLDocument doc = (HTMLDocument)getDocument();
		return doc.getStyleSheet();
	}

	/**
	 * Gives a zero-width caret rectangle at the left edge for the start offset and at the right
	 * edge for the end offset, or null outside the element.
	 */
	public Shape modelToView(int pos, Shape a, Position.Bias b) {
		int p0 = getStartOffset();
		int p1 = getEndOffset();
		if ((pos >= p0) && (pos <= p1)) {
			Rectangle r = a.getBounds();
			if (pos == p1) {
				r.x += r.width;
			}
			r.width = 0;
			return r;
		}
		return null;
	}

	public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
		Rectangle alloc = (Rectangle) a;
		// Any x left of the view's right edge maps to the start offset. The caller must pass a
		// bias array with at least one slot.
		if (x < alloc.x + alloc.width) {
			bias[0] = Position.Bias.Forward;
			return getStartOffset();
		}
		bias[0] = Position.Bias.Backward;
		return getEndOffset();
	}

	public boolean imageUpdate(Image img, int flags, int x, int y, int newWidth, int newHeight) {
		// Callbacks for other images return false to stop notifications. An error or abort drops
		// the image and repaints.
		if ((image == null) || (image != img)) {
			return false;
		}
		if ((flags & (ERROR | ABORT)) != 0) {
			image = null;
			repaintBounds(0);
			return false;
		}
		int changed = 0;
		// Only dimensions not fixed by an attribute take the reported size. Bit 1 marks height and
		// bit 2 marks width.
		if (((flags & HEIGHT) != 0) && (!getElement().getAttributes().isDefined(HTML.Attribute.HEIGHT))) {
			changed |= 0x1;
		}
		if (((flags & WIDTH) != 0) && (!getElement().getAttributes().isDefined(HTML.Attribute.WIDTH))) {
			changed |= 0x2;
		}
		synchronized (this) {
			if ((changed & 0x1) == 1) {
				height = newHeight;
			}
			if ((changed & 0x2) == 2) {
				width = newWidth;
			}
			if (updating) {
				return true;
			}
		}
		if (changed != 0) {
			Document doc = getDocument();
			try {
				if ((doc instanceof AbstractDocument)) {
					((AbstractDocument)doc).readLock();
				}
				// The read lock keeps the element tree stable while the layout change goes up the
				// view tree.
				preferenceChanged(this, true, true);
			}
			finally {
				if ((doc instanceof AbstractDocument)) {
					((AbstractDocument)doc).readUnlock();
				}
			}
			return true;
		}
		// A complete frame or image repaints at once, and partial pixels repaint after the delay.
		// Returning false once ALLBITS arrives stops further callbacks.
		if ((flags & (FRAMEBITS | ALLBITS)) != 0) {
			repaintBounds(0);
		}
		else if (((flags & SOMEBITS) != 0) &&
				 (animate)) {
			repaintBounds(repaintDelay);
		}
		return (flags & ALLBITS) == 0;
	}
}
