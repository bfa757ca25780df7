/*
 * Offsets start at Integer.MAX_VALUE and sizes at Integer.MIN_VALUE.
 */
package com.lannemex.me.ads;

/**
 * Rectangular bounds, initially empty.
*/
public final class ClipRegion {

	int offsetX = Integer.MAX_VALUE;
	int offsetY = Integer.MAX_VALUE;
	int clipWidth = Integer.MIN_VALUE;
	int clipHeight = Integer.MIN_VALUE;

	protected ClipRegion() {
	}
}
