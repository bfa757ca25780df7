package com.lannemex.me.ads;

/**
 * Rectangular bounds, initially empty.
*/
public final class ClipRegion {

	int minX = Integer.MAX_VALUE;
	int minY = Integer.MAX_VALUE;
	int maxX = Integer.MIN_VALUE;
	int maxY = Integer.MIN_VALUE;

	protected ClipRegion() {
	}
}
