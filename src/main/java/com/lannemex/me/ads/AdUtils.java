package com.lannemex.me.ads;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class AdUtils {

	/**
	 * bit mask
	 */
	private static final int[] bitMasks = { 128, 64, 32, 16, 8, 4, 2, 1 };
	
	/**
	 * set of hexadecimal digit
	 */
	private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();
	
	/**
	 * load text from storage
	 * @return text of once save
	 */
	final static String loadText() {
		RecordStore store = null;
		DataInputStream dis = null;
		String text = null;
		try {
			store = RecordStore.openRecordStore("com_lannemex_me_ads_me_rms",
					true);
			// Only record 1 is read; an empty store or any storage error leaves the result null.
			if (store.getNumRecords() > 0) {
				byte[] data = store.getRecord(1);
				dis = new DataInputStream(new ByteArrayInputStream(data));
				text = dis.readUTF();
			}
		} catch (final IOException e) {
		} catch (final RecordStoreException e) {
		} finally {
			try {
				if (dis != null) dis.close();
				if (store != null) store.closeRecordStore();
			} catch (final RecordStoreNotOpenException e) { }
			catch (final RecordStoreException e) { }
			catch (final IOException e) { }
		}
		return text;
	}
	
	/**
	 * save text to storage
	 * @param text text to save
	 */
	final static void saveText(final String text) {
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		RecordStore store = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			// The text is encoded before the store is touched, so an encoding failure keeps the
			// old text in place.
			dos.writeUTF(text);
			final byte[] data = baos.toByteArray();
			// The store is dropped and recreated so it holds one record, which then gets id 1 as
			// loadText expects.
			try {
				RecordStore.deleteRecordStore("com_lannemex_me_ads_me_rms");
			} catch (final RecordStoreNotFoundException e) { }
			store = RecordStore.openRecordStore("com_lannemex_me_ads_me_rms", true);
			store.addRecord(data, 0, data.length);
		} catch (final RecordStoreException e) { }
		catch (final IOException e) {
		} finally {
			try {
				if (dos != null) dos.close();
				if (baos != null) baos.close();
				if (store != null) store.closeRecordStore();
			} catch (final RecordStoreNotOpenException e) { }
			catch (final RecordStoreException e) { }
			catch (final IOException e) { }
		}
	}

	/**
	 * runs Hmac.hmac on the string with the given key and encodes the result as text.
	 * @param inStr the input string
	 * @param key the key passed to Hmac.hmac
	 * @return the encoded result
	 */
	final static String encryptToText(final String inStr, final String key) {
		final byte[] hmac = Hmac.hmac(inStr, key);
		return ByteEncoder.encode(hmac);
	}
	
	/**
	 * URL encodes the given string.
	 * @param inStr the string to encode
	 * @return the url-encoded string
	 */
	static String urlEncode(final String inStr) throws UnsupportedEncodingException {
		final char[] c_str = inStr.toCharArray();
		final int size = c_str.length;
		final StringBuffer sb = new StringBuffer();
		for (int i = 0;i < size; i++) {
			char c = c_str[i];
			// Keeps only letters, digits and - . _ ~; every other character up to 0xFF becomes % plus
			// two hex digits of its char code, and one above 0xFF the same for each of its UTF-8 bytes.
			if ((c >= '0' || c == '-' || c == '.') && (c >= 'A' || c <= '9')
					&& (c <= 'Z' || c >= 'a' || c == '_')
					&& (c <= 'z' || c == '~')) {
				sb.append(c);
			} else {
				final byte[] bytes = c > 0xff ? String.valueOf(c).getBytes("UTF-8") : new byte[] { (byte) c };
				for (int j = 0; j < bytes.length; j++) {
					sb.append("%");
					sb.append(hexDigits[(bytes[j] >> 4) & 0xf]);
					sb.append(hexDigits[(bytes[j] & 0xf)]);
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * scale the image by tx&ty
	 * @param img image resource
	 * @param tx target width
	 * @param ty target height
	 * @return new image scaled successed
	 */
	final static Image scaleImage(final Image img, final int tx, final int ty) {
		int sx = img.getWidth();
		int sy = img.getHeight();
		if (sx == tx && sy == ty) return img;
	
		int[] sbuf = new int[sx * sy];
		int[] tbuf = new int[tx * ty];
	
		img.getRGB(sbuf, 0, sx, 0, 0, sx, sy);
	
		// ylut maps each target row to a source row and xlut each target column to a source
		// column, stepping like a line-drawing error term (nearest neighbour). Shrinking width 4
		// to 2 gives xlut {1, 3}.
		int[] ylut = new int[ty];
		int[] xlut = new int[tx];
		int y1 = 0;
		int dy = 0;
		int x1 = 0;
		int dx = 0;
		final int unit = (sy > ty ? sy : ty);
		for (int i = 0; i <= unit; ++i) {
			ylut[y1] = x1;
			dy += sy;
			dx += ty;
			if (dy > unit) {
				dy -= unit;
				x1++;
			}
			if (dx > unit) {
				dx -= unit;
				y1++;
			}
		}
		dx = 0;
		dy = 0;
		int x2 = 0;
		int y2 = 0;
		int offset = 0;
		int xU = (sx > tx ? sx : tx);
		for (x1 = 0; x1 <= xU; x1++) {
			// The short cast limits source widths to 32767.
			xlut[x2] = (short) offset;
			dx += sx;
			dy += tx;
			if (dx > xU) {
				dx -= xU;
				offset++;
			}
			if (dy > xU) {
				dy -= xU;
				x2++;
			}
		}
	
		int j = 0;
		y1 = -1;
		int pp = 0;
		int sp = 0;
		for (int y = 0; y < ty; y++) {
			// A target row that maps to the same source row as the row above is copied from that
			// row instead of being resampled.
			if (y1 == ylut[y]) {
				System.arraycopy(tbuf, pp - tx, tbuf, pp, tx);
			} else {
				j = 0;
				for (x1 = 0; x1 < tx; x1++) {
					tbuf[j + pp] = sbuf[xlut[x1] + sp];
					j++;
				}
	
				sp += (ylut[y] - y1) * sx;
			}
			y1 = ylut[y];
			pp += tx;
		}
		Image result = Image.createRGBImage(tbuf, tx, ty, true);
		// Asks for the two pixel buffers to be collected right after the new image exists.
		System.gc();
		return result;
	}
	
	/**
	 * set the alpha value of rgb image
	 * @param rgbImage the rgb color
	 * @param alpha the alpha value of 0 to 100
	 * @return the image after calulating
	 */
	final static int[] applyAlpha (final int[] rgbImage, final int alpha) {
		if (rgbImage == null) {
			throw new NullPointerException("the rgbImage is null");
		}
		// alpha is transparency in percent: 0 returns the pixels untouched with their own alpha;
		// any other value overwrites every pixel's alpha in place.
		if (alpha == 0) {
			return rgbImage;
		}
		// The alpha byte is (100 - alpha)% of 255 in 16.16 fixed point: alpha 50 gives 127, alpha
		// 100 gives 0.
		final int factor = ((((100 - alpha) << 16) / 100) * 255) >> 16;
		final int sAlpha = (factor & 0xff) << 24;
		final int comp = ~(0xffffff);
		for (int i = rgbImage.length - 1; i >= 0; i--) {
			final int color = rgbImage[i] & 0xffffff;
			rgbImage[i] = color | (sAlpha & comp);
		}
		return rgbImage;
	}

	/**
	 * get the gradient color set of two colors.
	 * @param beginColor the begin color
	 * @param endColor the end color
	 * @param count the count of gradient color item
	 * @return the gradient color set
	 */
	final static int[] createGradient(final int beginColor, final int endColor, final int count) {
		// A count of one or less yields one entry, beginColor.
		if (count <= 1) return new int[]{beginColor};
		final int[] rst = new int[count];
		int sa = beginColor >>> 24;
		int sr = beginColor >>> 16 & 0xff;
		int sg = beginColor >>> 8 & 0xff;
		int sb = beginColor & 0xff;
		final int ea = endColor >>> 24;
		final int er = endColor >>> 16 & 0xff;
		final int eg = endColor >>> 8 & 0xff;
		final int eb = endColor & 0xff;
		// Steps are 8.8 fixed point per channel: red 0 to 255 over 6 entries steps by 13056, that
		// is 51.0. Truncation can leave the last entry short of endColor.
		final int fa = (ea - sa << 8) / (count - 1);
		final int fr = (er - sr << 8) / (count - 1);
		final int fg = (eg - sg << 8) / (count - 1);
		final int fb = (eb - sb << 8) / (count - 1);
		int ih = 1;
		sa <<= 8;
		sr <<= 8;
		sg <<= 8;
		sb <<= 8;
		rst[0] = beginColor;
		while (ih < count) {
			sa += fa;
			sr += fr;
			sg += fg;
			sb += fb;
			// Each accumulator's integer part, bits 8 to 15, is shifted into its channel position.
			rst[ih] = (sa << 16) & 0xFF000000 | (sr << 8) & 0xFF0000 | (sg) & 0xFF00 | (sb) >>> 8;
			ih++;
		}
		return rst;
	}

	/**
	 * judgment (x,y) whether within (dx, dy)
	 * @param dx the x of dest
	 * @param dy the y of dest
	 * @param dw the width of dest
	 * @param dh the height of dest
	 * @param x the x to judgment
	 * @param y the y to judgment
	 * @return within status
	 */
	final static boolean containsPoint(
			final int dx, final int dy, final int dw, final int dh, final int x, final int y) {
		// Both edges are inclusive, so the area spans dw + 1 by dh + 1 pixels.
		if (x >= dx && x <= dx + dw && y >= dy && y <= dy + dh) return true;
		return false;
	}

	/**
	 * draw point bitmap group.
	 * @param g the graphics to draw on self
	 * @param pointBitmaps the bit data of each 12x12 bitmap
	 * @param colWidth not used
	 * @param rowHeight not used
	 * @param length the length of bitmaps
	 * @param x x-axis of start drawing
	 * @param y y-axis of start drawing
	 */
	final static void drawBitmap(final Graphics g, final int[][] pointBitmaps, final int colWidth, final int rowHeight, final int length, final int x, final int y) {
		int xDelta = 0;
		final int width = 12;
		final int height = 12;
		for (int m = 0; m < length; m++) {
			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					// Each bitmap is 144 bits, row by row, highest bit first, 8 bits per int
					// entry. Bitmaps are placed 12 pixels apart horizontally.
					final int index = i * width + j;
					int bits = pointBitmaps[m][index/8];
					int bit = index%8;
					int byteAnd = bits & bitMasks[bit];
					if (byteAnd == bitMasks[bit]) {
						// A line with equal end points plots a single pixel.
						g.drawLine(x + j + xDelta, y + i, x + j + xDelta, y + i);
					}
				}
			}
			xDelta += width;
		}
	}
}
