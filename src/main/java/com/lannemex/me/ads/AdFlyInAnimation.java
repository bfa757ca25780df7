/*
 * Runs a two-phase horizontal wipe on an AdView. Every 100 ms the effect clip narrows from both
 * sides; once it is closed, the new image and text are shown and the clip widens again until it
 * spans the view's width, after which the effect mode is reset to 0.
 */
package com.lannemex.me.ads;

import javax.microedition.lcdui.Image;

final class AdFlyInAnimation implements Runnable {

	private final AdView view;
	private final Image image;
	private final String text;

	AdFlyInAnimation(final AdView view, final Image image, final String text) {
		this.view = view;
		this.image = image;
		this.text = text;
	}

	public final void run() {
		int stepPos = 0;
		// A 240-wide view gives step 25, so the clip shrinks by 50 per frame (240, 190, 140, 90,
		// 40, -10) and the content switches on the fifth frame.
		final int step = AdView.widthOf(view) / 10 + 1;
		while (true) {
			try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
			if (stepPos == 0) {
				AdView.effectClipOf(view).offsetX += step;
				AdView.effectClipOf(view).clipWidth -= (step << 1);
				if (AdView.effectClipOf(view).clipWidth <= 0) {
					AdView.showContent(view, image, text);
					stepPos = 1;
				}
			} else {
				AdView.effectClipOf(view).offsetX -= step;
				AdView.effectClipOf(view).clipWidth += (step << 1);
				if (AdView.effectClipOf(view).clipWidth >= AdView.widthOf(view)) {
					view.repaint(true);
					break;
				}
			}
			view.repaint(true);
		}
		AdView.resetEffectMode(view, 0);
	}
}
