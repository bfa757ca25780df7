/*
 * Builds the signed GET URLs for ad requests and click reports. Parameters are URL-encoded and
 * appended in alphabetical order: the app id, a JSON device-info string, a timestamp and fixed
 * flags. The signature is computed with AdUtils.encryptToText over "GET&encoded base URL&encoded
 * params". refreshSigningKey is called while the rt parameter is appended, so the timestamp and
 * the signing key come from the same call.
 */
package com.lannemex.me.ads;

import java.io.UnsupportedEncodingException;

import org.json.me.JSONObject;

public final class AdUrlBuilder {

	// Ad request URL
	private static final String requestURL = "http://gw.ads.example/reqad";
	// Ad click URL
	private static final String clickURL = "http://gw.ads.example/clkad";

	/**
	 * Paired index by index with secondCharStep: entry k gives the row of the k-th salt character
	 * taken by refreshSigningKey.
	 */
	private static final int[] firstCharStep = { 1, 0, 1, 2, 3, 3, 2, 0, 1, 0, 0,
			1, 1, 3, 2, 2, 0, 2, 3, 3 };

	private static final int[] secondCharStep = { 0, 2, 4, 3, 1, 2, 0, 3, 3, 1,
			0, 1, 2, 4, 2, 4, 4, 1, 0, 3 };

	// [second % 5][second % 3]
	private static final int[][] gridOffsets = new int[][] {
			new int[] { 0, 10, 5 },
			new int[] { 6, 1, 11 },
			new int[] { 12, 7, 2 },
			new int[] { 3, 13, 8 },
			new int[] { 9, 4, 14 } };

	// Signature key
	private String signingKey;

	AdUrlBuilder() {
	}

	/**
	 * ts is 1 on an emulator or in test mode and 0 otherwise; w and h come from AdView's last
	 * display size. If a put fails, the error is printed and the partly filled object is still
	 * returned.
	 */
	private static String buildDeviceInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cid", AdManager.getDeviceId());
			jsonObject.put("po", "Java");
			jsonObject.put("dv", AdManager.getPlatformName());
			jsonObject.put("dd", AdManager.getPlatformName());
			// Needs AdManager.instance to exist, which startAdThread ensures.
			if (AdManager.instance.isEmulator()) {
				jsonObject.put("ts", 1);
			} else {
				if (AdManager.testMode) {
					jsonObject.put("ts", 1);
				} else {
					jsonObject.put("ts", 0);
				}
			}
			jsonObject.put("w", AdView.lastDisplayWidth);
			jsonObject.put("h", AdView.lastDisplayHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * The encoded query is built once and used twice: appended to the URL as is, and encoded again
	 * inside the signature base string.
	 */
	final String buildRequestUrl() throws UnsupportedEncodingException {
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(requestURL);
		urlBuffer.append("?");
		StringBuffer queryStringBuffer = new StringBuffer();
		queryStringBuffer.append("aid=")
				.append(AdUtils.urlEncode(AdManager.getAppID()));
		queryStringBuffer.append("&da=")
				.append(AdUtils.urlEncode(buildDeviceInfo()));
		queryStringBuffer.append("&out=")
				.append(AdUtils.urlEncode("0"));
		queryStringBuffer.append("&rt=")
				.append(AdUtils.urlEncode(refreshSigningKey()));
		queryStringBuffer.append("&src=")
				.append(AdUtils.urlEncode("0"));
		queryStringBuffer.append("&ver=")
				.append(AdUtils.urlEncode("1.0"));

		String params = queryStringBuffer.toString();
		urlBuffer.append(params);

		queryStringBuffer.delete(0, queryStringBuffer.length());
		queryStringBuffer.append(AdUtils.urlEncode("GET")).append("&");
		queryStringBuffer.append(AdUtils.urlEncode(AdUrlBuilder.requestURL)).append("&");
		queryStringBuffer.append(AdUtils.urlEncode(params));

		// signingKey was set by the refreshSigningKey call made while appending rt, so this line
		// must stay after that append.
		String signature = AdUtils.encryptToText(queryStringBuffer.toString(),
				signingKey);
		urlBuffer.append("&sig=")
				.append(AdUtils.urlEncode(signature));
		return urlBuffer.toString();
	}

	final String buildClickUrl(String clickType) throws UnsupportedEncodingException {
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(clickURL);
		urlBuffer.append("?");
		StringBuffer queryStringBuffer = new StringBuffer();
		queryStringBuffer.append("adid=")
				.append(AdUtils.urlEncode(AdManager.instance.adId));
		queryStringBuffer.append("&aid=")
				.append(AdUtils.urlEncode(AdManager.getAppID()));
		queryStringBuffer.append("&ct=")
				.append(AdUtils.urlEncode(clickType));
		queryStringBuffer.append("&da=")
				.append(AdUtils.urlEncode(buildDeviceInfo()));
		queryStringBuffer.append("&out=")
				.append(AdUtils.urlEncode("0"));
		queryStringBuffer.append("&rt=")
				.append(AdUtils.urlEncode(refreshSigningKey()));
		queryStringBuffer.append("&sd=")
				.append(AdUtils.urlEncode(AdManager.instance.adSdCode));
		queryStringBuffer.append("&src=")
				.append(AdUtils.urlEncode("0"));
		queryStringBuffer.append("&ver=")
				.append(AdUtils.urlEncode("1.0"));

		String params = queryStringBuffer.toString();
		urlBuffer.append(params);

		queryStringBuffer.delete(0, queryStringBuffer.length());
		queryStringBuffer.append(AdUtils.urlEncode("GET")).append("&");
		queryStringBuffer.append(AdUtils.urlEncode(AdUrlBuilder.clickURL)).append("&");
		queryStringBuffer.append(AdUtils.urlEncode(params));

		String signature = AdUtils.encryptToText(queryStringBuffer.toString(),
				signingKey);
		urlBuffer.append("&sig=")
				.append(AdUtils.urlEncode(signature));
		return urlBuffer.toString();
	}

	/**
	 * The time string is read before the second because getTimeString refreshes the calendar.
	 * second % 5 and second % 3 select from gridOffsets how many salt characters to take, and the
	 * 15 values of second % 15 give the distinct lengths 1 to 15. For example, second 7 gives
	 * [2][1] = 7, so 8 characters are taken. Each character is at row*5+column, at most 19. The
	 * app secret is put in front, and the timestamp is returned for rt.
	 */
	private final String refreshSigningKey() {
		DateTimeCache dateTimeCache = DateTimeCache.getInstance();
		String dateTime = dateTimeCache.getTimeString();
		int second = dateTimeCache.getSecond();
		int i = second % 5;
		int j = second % 3;
		int step = gridOffsets[i][j];
		int length = step + 1;
		StringBuffer tempBuffer = new StringBuffer();
		for (int k = 0; k < length; k++) {
			int row = firstCharStep[k];
			int column = secondCharStep[k];
			char stepChar = "KEY_SALT_PLACEHOLDER".charAt((row * 5) + column);
			tempBuffer.append(stepChar);
		}
		tempBuffer.insert(0, AdManager.appSecret);
		signingKey = tempBuffer.toString();
		return dateTime;
	}
}
