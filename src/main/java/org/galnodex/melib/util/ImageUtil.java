/*
 * Loads images from resource paths through a static cache; a failed load returns null and caches
 * nothing, so later calls retry.
 */
package org.galnodex.melib.util;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ImageUtil {

	private static Hashtable map = new Hashtable();
	
	public static Image get(String path) {
		if (map.containsKey(path)) {
			return (Image) map.get(path);
		} else {
			try {
				Image image = Image.createImage(path);
				if (image != null) {
					map.put(path, image);
				}
				return image;
			} catch (Exception e) {
				return null;
			}
		}
	}
}
