/*
 * Reads a classpath resource fully into memory and decodes it as a string in the given encoding,
 * through a lazily created singleton.
 */
package org.galnodex.melib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceUtil {

	private static ResourceUtil instance;
	
	private ResourceUtil() {
	}
	
	public static ResourceUtil getInstance() {
		if (instance == null) {
			instance = new ResourceUtil();
		}
		return instance;
	}
	
	public String getResource(String path, String encode) {
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    InputStream in = null;
	    
		// Any failure, such as a missing resource or an unknown encoding, is caught and yields
		// null; the stream is still closed in finally.
		try {
			in = this.getClass().getResourceAsStream(path);
			byte[] buf = new byte[1024];
			int count = 0;
			while ((count = in.read(buf)) >= 0) {
				out.write(buf, 0, count);
			}
			byte[] content = out.toByteArray();
			return new String(content, encode);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) { }
		}
	}
}
