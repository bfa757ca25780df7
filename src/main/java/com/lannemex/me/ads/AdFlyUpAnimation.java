/*
 * Runs a two-phase vertical wipe on an AdView. Every 100 ms the clip shrinks from top and bottom;
 * once its height reaches zero, the new image and text are shown and the clip grows back until it
 * covers the view's height, then the effect mode is reset to 0.
 */
package com.lannemex.me.ads;

import javax.microedition.lcdui.Image;

final class AdFlyUpAnimation implements Runnable {

	private final AdView view;
	private final Image image;
	private final String text;

	AdFlyUpAnimation(final AdView view, final Image image, final String text) {
		this.view = view;
		this.image = image;
		this.text = text;
	}

	public final void run() {
		int stepPos = 0;
		// A 50-high view gives step 6, so the clip height goes 50, 38, 26, 14, 2, -10 and the
		// content switches on the fifth frame.
		final int step = AdView.heightOf(view) / 10 + 1;
		while (true) {
			try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
			if (stepPos == 0) {
				AdView.effectClipOf(view).offsetY += step;
				AdView.effectClipOf(view).clipHeight -= (step << 1);
				if (AdView.effectClipOf(view).clipHeight <= 0) {
					AdView.showContent(view, image, text);
					stepPos = 1;
				}
			} else {
				AdView.effectClipOf(view).offsetY -= step;
				AdView.effectClipOf(view).clipHeight += (step << 1);
				if (AdView.effectClipOf(view).clipHeight >= AdView.heightOf(view)) {
					view.repaint(true);
					break;
				}
			}
			view.repaint(true);
		}
		AdView.resetEffectMode(view, 0);
	}
}
