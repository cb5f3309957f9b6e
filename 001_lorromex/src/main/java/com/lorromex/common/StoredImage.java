/*
 * Keeps an image's size, whether it was ARGB, and its pixels as an int array, in a form that Java
 * serialization can store.
 */
package com.lorromex.common;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.Serializable;

/**
 * Wrapper class that contains image in a storable form
 */
public class StoredImage implements Serializable {
	private static final long serialVersionUID = 1L;

	private int[] m_rgb;
	boolean m_isARGB;
	Dimension m_size;
	
	public StoredImage(BufferedImage a_bi, boolean convert) {
		m_size = new Dimension(a_bi.getWidth(), a_bi.getHeight());
		// Records whether the original image was ARGB, before any conversion.
		m_isARGB = a_bi.getType() == BufferedImage.TYPE_INT_ARGB;
		
		// Because && binds tighter than ||, the image is converted when asked, or when it is
		// neither TYPE_INT_RGB nor TYPE_INT_ARGB.
		if(convert || a_bi.getType() != BufferedImage.TYPE_INT_RGB 
				&& a_bi.getType() != BufferedImage.TYPE_INT_ARGB) {
			a_bi = ImageUtil.convertToIntImage(a_bi);
		} 			
		
		m_rgb = ImageUtil.getPixels(a_bi);
	}
	
	public StoredImage(BufferedImage a_bi) {
		this(a_bi, false);
	}
}
