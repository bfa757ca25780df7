/*
 * Stand-in for the Java ME JSON library's org.json.me.JSONObject, which no registry serves. It has
 * only the members the ad SDK calls and hands the work on to org.json:json.
 */
package org.json.me;

public class JSONObject {

	private final org.json.JSONObject json;

	public JSONObject() {
		this(new org.json.JSONObject());
	}

	public JSONObject(String source) {
		this(new org.json.JSONObject(source));
	}

	private JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public JSONObject getJSONObject(String key) {
		return new JSONObject(json.getJSONObject(key));
	}

	public int getInt(String key) {
		return json.getInt(key);
	}

	public String getString(String key) {
		return json.getString(key);
	}

	public JSONObject put(String key, Object value) {
		json.put(key, value);
		return this;
	}

	public JSONObject put(String key, int value) {
		json.put(key, value);
		return this;
	}

	public String toString() {
		return json.toString();
	}
}
