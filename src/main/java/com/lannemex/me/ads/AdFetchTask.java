/*
 * Sends one ad click request and checks the server's JSON reply, and is meant to run on its own
 * thread. run marks the manager as updating, builds the URL from the click type, reads the whole
 * response and reports a negative result code through AdManager.reportError. The finally block
 * closes what was opened, clears the flag and then calls the listener with the stored browse flag,
 * whatever the outcome.
 */
package com.lannemex.me.ads;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.json.me.JSONObject;

final class AdFetchTask implements Runnable {

	private final AdManager manager;
	private final String clickType;
	private final AdListener listener;
	private final boolean browse;

	AdFetchTask(final AdManager manager, final String clickType, final AdListener listener, final boolean browse) {
		this.manager = manager;
		this.clickType = clickType;
		this.listener = listener;
		this.browse = browse;
	}

	public final void run() {
		manager.updating = true;
		HttpConnection hc = null;
		InputStream ins = null;
		ByteArrayOutputStream baos = null;
		try {
			final String reqURL = manager.urlBuilder.buildClickUrl(clickType);
			// The third argument asks Connector to throw timeout exceptions.
			hc = (HttpConnection) Connector.open(reqURL, Connector.READ_WRITE, true);
			ins = hc.openInputStream();
			baos = new ByteArrayOutputStream();
			int ch = -1;
			// ch is the count of bytes read into the shared buffer, not a character.
			while ((ch = ins.read(AdManager.readBuffer, 0, AdManager.readBuffer.length)) != -1)
				baos.write(AdManager.readBuffer, 0, ch);
			final byte[] data = baos.toByteArray();
			// An empty body skips parsing; a reply missing result, code or msg throws and is only
			// printed.
			if (data != null && data.length > 0) {
				final String dataStr = new String(data, "UTF-8");
				final JSONObject json = new JSONObject(dataStr);
				final JSONObject result = json.getJSONObject("result");
				final int code = result.getInt("code");
				final String msg = result.getString("msg");
				if (code < 0) AdManager.reportError(code, msg);
			}
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) baos.close();
				if (ins != null) ins.close();
				if (hc != null) hc.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
			// This runs after failures too, so a non-null listener is called once per run.
			manager.updating = false;
			if (listener != null) listener.openBrowse(browse);
		}
	}
}
