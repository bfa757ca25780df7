/*
 * Loads key/value settings from the /meta.data resource into a lazily created single instance and
 * serves them by key. Entries are separated by the five-character marker '=====', and each trimmed
 * entry is split at its first '=' into key and value.
 */
package org.galnodex.melib.item;

import java.util.Hashtable;
import java.util.Vector;

import org.galnodex.melib.util.ResourceUtil;
import org.galnodex.melib.util.StringUtil;

public class ConfigDomain {
	private static ConfigDomain instance = null;

	private Hashtable map = new Hashtable();
	
	public static final String KEY_TITLE = "title.text";
	public static final String KEY_HELP = "help.text";
	
	public static final String APPID = "appid";
	public static final String APPSECRET = "appsecret";
	
	private ConfigDomain() {
		init();
	}

	public static ConfigDomain getInstance() {
		if(instance == null) {
			instance = new ConfigDomain();
		}
		return instance;
	}

	private void init() {		
		ResourceUtil util = ResourceUtil.getInstance();
		String config = util.getResource("/meta.data", "UTF-8");
		Vector vector = StringUtil.split(config, "=====");
		
		for(int i = 0; i < vector.size(); i++) {
			String s = ((String)vector.elementAt(i)).trim();
			// Only the first '=' splits, so a value may itself contain '=': 'help.text=a=b' gives
			// the value 'a=b'. Segments without '=' are skipped, and a repeated key keeps its last
			// value.
			int index = s.indexOf("=");
			if(index < 0) {
				continue;
			}
			String key = s.substring(0, index);
			String value = s.substring(index + 1);
			System.out.println(key);
			// the app secret is not written to the console
			if(!APPSECRET.equals(key)) {
				System.out.println(value);
			}
			map.put(key, value);
		}
	}
	
	/**
	 * Returns null for any key the file did not define.
	 */
	public String get(String key) {
		return (String)map.get(key);
	}
	
	public String getTitle() {
		return get(KEY_TITLE);
	}
	
	public String getHelp() {
		return get(KEY_HELP);
	}
	
	public String getAppId() {
		return get(APPID);
	}
	
	public String getAppSecret() {
		return get(APPSECRET);
	}
}
