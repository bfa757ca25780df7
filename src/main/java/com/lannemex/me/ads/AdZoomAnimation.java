/*
 * Cross-fades an AdView to new content. Transparency rises by 10 every 100 ms until it reaches
 * 100, the image and text are swapped in, then it falls back to its starting value, and the effect
 * mode is reset to 0.
 */
package com.lannemex.me.ads;

import javax.microedition.lcdui.Image;

final class AdZoomAnimation implements Runnable {

	private final AdView view;
	private final Image image;
	private final String text;

	AdZoomAnimation(final AdView view, final Image image, final String text) {
		this.view = view;
		this.image = image;
		this.text = text;
	}

	public final void run() {
		int stepPos = 0;
		final int trans = AdView.getTransparency(view);
		while (true) {
			try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
			if (stepPos == 0) {
				AdView.increaseTransparency(view, 10);
				if (AdView.getTransparency(view) >= 100) {
					AdView.showContent(view, image, text);
					stepPos = 1;
				}
			} else {
				AdView.decreaseTransparency(view, 10);
				// Because the test uses <= and then restores trans, a start such as 25 ends
				// exactly at 25.
				if (AdView.getTransparency(view) <= trans) {
					AdView.setTransparency(view, trans);
					view.repaint(true);
					break;
				}
			}
			view.repaint(true);
		}
		AdView.resetEffectMode(view, 0);
	}
}
