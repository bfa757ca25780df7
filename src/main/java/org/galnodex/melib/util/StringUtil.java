/*
 * Splits a string on a literal delimiter, keeping empty pieces: "a,,b" on "," gives "a", "", "b".
 */
package org.galnodex.melib.util;

import java.util.Vector;

public class StringUtil {
    
	public static Vector split(String src, String delim) {
		int start = 0;
		int end = 0;
		Vector v = new Vector();
		start = 0;
	
		while ((end = src.indexOf(delim, start)) >= 0) {
		    v.addElement(src.substring(start, end));
		    start = end + delim.length();
		}
	    
		v.addElement(src.substring(start));
	    return v;
	}
}
