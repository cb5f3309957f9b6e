package com.lorromex.common;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.Arrays;

/**
 * Image helpers: int pixel images and drop shadows. A shadow image is the picture's outline in
 * translucent black, blurred, with a margin of the shadow size on every side.
 */
public class ImageUtil {

	public static BufferedImage convertToIntImage(BufferedImage image) {
		BufferedImage converted = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = converted.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return converted;
	}

	public static int[] getPixels(BufferedImage image) {
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	public static Dimension getShadowedSize(Image image, int shadowSize) {
		return new Dimension(image.getWidth(null) + 2 * shadowSize, image.getHeight(null) + 2 * shadowSize);
	}

	public static BufferedImage createShadowImage(Image image, int shadowSize) {
		Dimension size = getShadowedSize(image, shadowSize);
		BufferedImage shadow = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = shadow.createGraphics();
		g.drawImage(image, shadowSize, shadowSize, null);
		g.setComposite(AlphaComposite.SrcIn);
		g.setColor(new Color(0, 0, 0, 128));
		g.fillRect(0, 0, size.width, size.height);
		g.dispose();
		int side = 2 * shadowSize + 1;
		float[] weights = new float[side * side];
		Arrays.fill(weights, 1.0f / weights.length);
		return new ConvolveOp(new Kernel(side, side, weights), ConvolveOp.EDGE_NO_OP, null).filter(shadow, null);
	}

	/**
	 * Where to draw the shadow image for a picture drawn at the given point: offset down and
	 * right by half the shadow size.
	 */
	public static Point getShadowPosition(Point imagePosition, int shadowSize) {
		return new Point(imagePosition.x - shadowSize + shadowSize / 2, imagePosition.y - shadowSize + shadowSize / 2);
	}
}
