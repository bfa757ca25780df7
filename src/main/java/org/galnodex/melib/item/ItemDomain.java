/*
 * Reads the entries shown by the viewer from /data.data once, into a lazily created single
 * instance, and hands them out by position. Segments between '=====' markers are trimmed and kept
 * only if longer than four characters. Each kept segment becomes an Item whose id is its position
 * among the kept segments.
 */
package org.galnodex.melib.item;

import java.util.Vector;

import org.galnodex.melib.util.ResourceUtil;
import org.galnodex.melib.util.StringUtil;

public class ItemDomain {
	private static ItemDomain instance = null;

	private Vector items = new Vector();

	private ItemDomain() {
		init();
	}

	public static ItemDomain getInstance() {
		if(instance == null) {
			instance = new ItemDomain();
		}
		return instance;
	}

	private void init() {		
		ResourceUtil util = ResourceUtil.getInstance();
		String data = util.getResource("/data.data", "UTF-8");
		Vector vector = StringUtil.split(data, "=====");
		Vector tmp = new Vector();
		for(int i = 0; i < vector.size(); i++) {
			String s = ((String)vector.elementAt(i)).trim();
			if(s.length() > 4) {
				tmp.addElement(s);
			}
		}
		for(int i = 0; i < tmp.size(); i++) {
			String s = (String)tmp.elementAt(i);
			Item item = new Item();
			item.setId(i);
			// The first line is dropped as a heading: 'No.1\nText' gives the content 'Text', while
			// a segment with no newline is kept whole.
			int index = s.indexOf("\n");
			if(index < 0) {
				item.setContent(s);
			} else {
				String content= s.substring(index + 1);
				item.setContent(content);
			}
			items.addElement(item);
		}
	}
	
	public int size() {
		return items.size();
	}
	
	public Item get(int index) {
		return (Item)items.elementAt(index);
	}
}
