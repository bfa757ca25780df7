/*
 * Returns pseudo-random values from 0 to n - 1 using one shared, time-seeded generator.
 */
package org.galnodex.melib.util;

import java.util.Random;

public class RandomUtil {

	private static Random random = new Random(System.currentTimeMillis());
	
	public static int next(int n) {
		return Math.abs(random.nextInt() % n);
	}
}
