/*
 * Runs the ad fetch loop. startAdThread creates one shared instance, which runs as a background
 * thread through Animate. On each cycle where isReady holds, it builds a signed request URL,
 * downloads the JSON reply, loads the ad image and passes the result to the shared AdView. Static
 * settings (app id, secret, test mode and the intervals) are read by AdUrlBuilder while it builds
 * URLs. startAdThread and waitAdThread resume or pause this loop and the AdView instance together,
 * and ad clicks and new ads each start an AdFetchTask thread with a click type.
 */
package com.lannemex.me.ads;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

import org.json.me.JSONObject;

/**
 * Manages ad requests and the application settings.
 */
public final class AdManager extends Animate {

	// Shared instance
	static AdManager instance;
	
	/**
	 * Set by startAdThread and cleared by waitAdThread; isReady requires it, so the loop skips
	 * updates while it is false.
	 */
	static boolean adThreadRunning;

	// Minimum allowable interval request
	public static final int REQUEST_MIN_TIME = 30000;

	// Maximum allowable request interval
	public static final int REQUEST_MAX_TIME = 200000;

	// The interval request for new information
	private static int requestInterval = REQUEST_MIN_TIME;

	// Test mode
	static boolean testMode = false;

	// Minimum allowable repaint interval
	public static final int REPAINT_MIN_TIME = 40;

	// Maximum allowable repaint interval
	public static final int REPAINT_MAX_TIME = 400;

	// The time repaint interval
	static int repaintInterval = 200;

	// Minimum allowable view width
	public static final int MIN_VIEW_WIDTH = 140;

	// AppID
	private static String appId;

	static String appSecret;

	// Ad id
	String adId;

	// Ad text
	private String adText;

	// Ad url
	private String adUrl;

	// Ad image
	private Image adImage;

	// Ad type
	private int adType;

	// Ad sd code
	String adSdCode;

	// Tracking requests
	private volatile boolean requesting;

	// Asynchronous updating a flag
	volatile boolean updating;

	// --- Platform flag ---
	private static String platformName;

	/**
	 * Lets isEmulator read the platform property only once; emulator then holds the cached answer.
	 */
	private boolean platformChecked = false;

	private boolean emulator;

	/**
	 * One 128-byte buffer reused by loadImage and update to copy HTTP bodies into a
	 * ByteArrayOutputStream chunk by chunk.
	 */
	static final byte[] readBuffer = new byte[128];

	/**
	 * Filled on the first getDeviceId call, either from stored text or freshly generated.
	 */
	private static String deviceId;

	// Ad url builder
	AdUrlBuilder urlBuilder = new AdUrlBuilder();

	/**
	 * Package-private constructor
	 */
	AdManager() {
	}

	/**
	 * Set Ad Attention ID
	 */
	public static final void setAppID(String appid) {
		// Write-once: a second call throws even with the same value, while a first call with null
		// leaves it unset, so a later call still succeeds.
		if (appId == null) {
			appId = appid;
		} else {
			throw new IllegalArgumentException("the appID has been seted!");
		}
	}

	/**
	 * Return Ad Attention ID
	 */
	public static final String getAppID() {
		return appId;
	}

	/**
	 * Set AppSecret
	 */
	public static final void setAppSecret(String secret) {
		if (appSecret == null) {
			appSecret = secret;
		} else {
			throw new IllegalArgumentException("the appSecret has been seted!");
		}
	}

	/**
	 * Return appSecret
	 */
	public static final String getAppSecret() {
		return appSecret;
	}

	/**
	 * Set up the test mode, the default for the formal testing
	 */
	public static final void setTestModle(boolean mode) {
		testMode = mode;
	}

	/**
	 * Judge is test mode
	 */
	public static final boolean isTestModle() {
		return testMode;
	}

	/**
	 * Returns whether the platform is an emulator
	 */
	final boolean isEmulator() {
		// The lowercased platform name counts as an emulator if it equals "sunmicrosystems_wtk",
		// ends with "javasdk" or equals "j2me"; any other value counts as a device. The result
		// decides the "ts" flag in the device info.
		if (!platformChecked) {
			platformChecked = true;
			String tempPlatform = System.getProperty("microedition.platform");
			String lowerCase = tempPlatform.toLowerCase();
			if (!lowerCase.equals("sunmicrosystems_wtk")
					&& !lowerCase.endsWith("javasdk") && !lowerCase.equals("j2me")) {
				emulator = false;
			} else {
				emulator = true;
			}
		}
		return emulator;
	}

	/**
	 * Sets the ad request interval
	 */
	public static final void setRequestTime(int time) {
		// Accepts 30000 to 200000 inclusive, so 30000 is stored but 29999 throws; the value
		// becomes the sleep between fetch cycles through getInterval.
		if (time < REQUEST_MIN_TIME) {
			throw new IllegalArgumentException(
					"the requestSleepInterval must be larger than"
							+ REQUEST_MIN_TIME);
		} else if (time > REQUEST_MAX_TIME) {
			throw new IllegalArgumentException(
					"the requestSleepInterval must be smaller than"
							+ REQUEST_MAX_TIME);
		} else {
			requestInterval = time;
		}
	}

	/**
	 * Returns the ad request interval
	 */
	public static final int getRequestTime() {
		return requestInterval;
	}

	/**
	 * Setting repaint interval
	 */
	public static final void setRepaintTime(int time) {
		// Accepts 40 to 400 inclusive; this class only stores the value and does not use it
		// itself.
		if (time < REPAINT_MIN_TIME) {
			throw new IllegalArgumentException(
					"the requestSleepInterval must be larger than"
							+ REPAINT_MIN_TIME);
		} else if (time > REPAINT_MAX_TIME) {
			throw new IllegalArgumentException(
					"the requestSleepInterval must be smaller than"
							+ REPAINT_MAX_TIME);
		} else {
			repaintInterval = time;
		}
	}

	/**
	 * Return repaint interval time
	 */
	public static final int getRepaintTime() {
		return repaintInterval;
	}

	/**
	 * Pause update interface
	 */
	public static final void waitAdThread() {
		// Cleared before pausing, so isReady is already false if the thread is woken or finishes
		// its sleep.
		adThreadRunning = false;
		if (instance != null) {
			instance.pause();
		}
		if (AdView.instance != null) {
			AdView.instance.pause();
		}
	}

	/**
	 * Resume update interface
	 */
	public static final void startAdThread() {

		// Creates the manager and a view on first use; resume starts each thread the first time
		// and only wakes it on later calls.
		adThreadRunning = true;
		if (instance == null) {
			instance = new AdManager();
		}
		instance.resume();

		if (AdView.instance == null) {
			AdView.instance = new AdView(null);
		}
		AdView.instance.resume();
	}

	/**
	 * Return platform name
	 */
	static final String getPlatformName() {
		if (platformName == null) {
			platformName = System.getProperty("microedition.platform");
		}
		return platformName;
	}

	/**
	 * Returns the equipment no.
	 */
	static final String getDeviceId() {
		// Stored text is tried first. Otherwise a seed is built from the Bluetooth address, the
		// current millis and the platform name, hashed with Md5Digest and saved, so later runs
		// reuse the same id.
		if (deviceId == null) {
			String cid = AdUtils.loadText();
			if (cid == null) {
				try {
					// On a device without the javax.bluetooth API this throws
					// ClassNotFoundException, which sends control to the catch block, where the
					// seed omits the address.
					Class.forName("javax.bluetooth.LocalDevice");
					BluetoothAddress bluetoothAddress = new BluetoothAddress();
					String devAddr = bluetoothAddress.getDeviceAddress();
					String rtmStr = "" + System.currentTimeMillis();
					String plStr = getPlatformName();
					cid = devAddr + rtmStr + plStr;
				} catch (Exception e) {
					e.printStackTrace();
					String rtmStr = "" + System.currentTimeMillis();
					String plStr = getPlatformName();
					cid = rtmStr + plStr;
				}
				deviceId = Md5Digest.getInstance().digest(cid);
				AdUtils.saveText(deviceId);
			} else {
				deviceId = cid;
			}
		}
		return deviceId;
	}

	/**
	 * The browser is opened first. platformRequest returns true when the MIDlet must exit before
	 * the URL can be handled. If no request is flagged, a click-type "1" task is started with that
	 * result; otherwise the listener is told directly.
	 */
	final void openAdUrl(AdListener listener) throws ConnectionNotFoundException {
		boolean platformRequest = listener.getMIDlet().platformRequest(adUrl);
		if (!requesting) {
			requesting = true;
			startRequest("1", listener, platformRequest);
		} else {
			listener.openBrowse(platformRequest);
		}
	}

	private void startRequest(String clickType, AdListener listener, boolean platformRequest) {
		AdFetchTask adRequestTask = new AdFetchTask(this, clickType, listener,
				platformRequest);
		Thread thread = new Thread(adRequestTask);
		thread.start();
	}

	/**
	 * Passes a server error code and message to the view's listener, and drops them when no
	 * listener is set.
	 */
	static void reportError(int code, String msg) {
		AdListener adListener = AdView.instance.getAdListener();
		if (adListener != null) {
			adListener.errorMsg(code, msg);
		}
	}

	/**
	 * Buffers the whole body in memory before decoding it with Image.createImage; streams are
	 * closed in finally, and an IOException propagates to update.
	 */
	private static Image loadImage(String url) throws IOException {
		HttpConnection hc = null;
		InputStream in = null;
		ByteArrayOutputStream bytearrayoutputstream = null;
		byte data[] = null;
		Image adImage = null;
		try {
			hc = (HttpConnection) Connector
					.open(url);
			hc.setRequestMethod("GET");
			in = hc.openInputStream();
			bytearrayoutputstream = new ByteArrayOutputStream();
			int count;
			while ((count = in.read(readBuffer, 0, readBuffer.length)) != -1) {
				bytearrayoutputstream.write(readBuffer, 0, count);
			}
			data = bytearrayoutputstream.toByteArray();
		} finally {
			if (bytearrayoutputstream != null) {
				bytearrayoutputstream.close();
			}
			if (in != null) {
				in.close();
			}
			if (hc != null) {
				hc.close();
			}
		}

		if (data != null) {
			adImage = Image.createImage(data, 0, data.length);
		}
		return adImage;
	}

	/**
	 * A result code of 0 or more means an ad. Its fields are read from "data" and its image is
	 * loaded, then the fields are replaced while updating is true and shown according to the type.
	 * A negative code goes to reportError. A failure while building, downloading, parsing or
	 * loading the image is printed and leaves the previous ad fields unchanged.
	 */
	final void update(long time) {
		HttpConnection hc = null;
		InputStream in = null;
		ByteArrayOutputStream bytearrayoutputstream = null;
		byte response[] = null;

		String urlToCall = null;
		try {
			urlToCall = urlBuilder.buildRequestUrl();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (urlToCall != null && urlToCall.length() > 0) {
			try {
				// The third argument enables timeout exceptions on the connection.
				hc = (HttpConnection) Connector.open(
						urlToCall, Connector.READ_WRITE, true);
				hc.setRequestMethod("GET");
				in = hc.openInputStream();
				bytearrayoutputstream = new ByteArrayOutputStream();
				int count;
				while ((count = in.read(readBuffer, 0, readBuffer.length)) != -1) {
					bytearrayoutputstream.write(readBuffer, 0, count);
				}
				response = bytearrayoutputstream.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (bytearrayoutputstream != null) {
						bytearrayoutputstream.close();
					}
					if (in != null) {
						in.close();
					}
					if (hc != null) {
						hc.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (response != null && response.length > 0) {
			JSONObject jsonObject = null;
			try {
				String jsonObjectStr = new String(response, "UTF-8");
				jsonObject = new JSONObject(jsonObjectStr);
				JSONObject result = jsonObject.getJSONObject("result");
				int code = result.getInt("code");
				String msg = result.getString("msg");
				if (code >= 0) {
					JSONObject data = jsonObject.getJSONObject("data");
					String cadid = data.getString("aid");
					String ctext = data.getString("text");
					String curl = data.getString("url");
					String cimg = data.getString("img");
					String csd = data.getString("sd");
					int ctype = data.getInt("type");
					// Loaded before any field is assigned, so a failed image download keeps the
					// current ad intact.
					Image cimage = null;
					if (cimg != null && cimg.length() > 0) {
						cimage = loadImage(cimg);
					}
					updating = true;
					requesting = false;
					adId = cadid;
					adText = ctext;
					adUrl = curl;
					adSdCode = csd;
					adImage = cimage;
					adType = ctype;
					AdView adView = AdView.instance;
					if (adView != null) {
						// Empty text becomes null so the view gets no caption. Types 1 and 3 show
						// the image and text, type 2 shows the image only, and other types update
						// the fields without showing anything.
						if (adText != null && adText.length() <= 0) {
							adText = null;
						}
						switch (adType) {
						case 1:
							adView.show(adImage, adText);
							break;
						case 2:
							adView.show(adImage, null);
							break;
						case 3:
							adView.show(adImage, adText);
							break;
						default:
							break;
						}
					}
					// Runs after each new ad, with click type "0", a null listener and false.
					startRequest("0", null, false);
					updating = false;
				} else {
					reportError(code, msg);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gives Animate the sleep between cycles, 30000 ms by default.
	 */
	final int getInterval() {
		return requestInterval;
	}

	/**
	 * Updates run only while the loop is flagged running and a shared AdView exists and is
	 * visible.
	 */
	final boolean isReady() {
		if (adThreadRunning && (AdView.instance != null) && AdView.instance.visible) {
			return true;
		}
		return false;
	}

}
