/*
 * Declares one method that loads an Image for a given name.
 */
package com.lorromex.common;

import java.awt.Image;

public interface ImageLoader {

	public Image loadImage(String name);
}
