/*
 * Shows the new content at once and then fades it in. Transparency jumps to 100 and drops by 10
 * every 100 ms until it reaches its earlier value, then the effect mode is reset to 0.
 */
package com.lannemex.me.ads;

import javax.microedition.lcdui.Image;

final class AdSettleAnimation implements Runnable {

	private final AdView view;
	private final Image image;
	private final String text;

	AdSettleAnimation(final AdView view, final Image image, final String text) {
		this.view = view;
		this.image = image;
		this.text = text;
	}

	public final void run() {
		AdView.showContent(view, image, text);
		final int trans = AdView.getTransparency(view);
		AdView.setTransparency(view, 100);
		while (true) {
			try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
			AdView.decreaseTransparency(view, 10);
			// Overshoot is clamped: with trans 25 the steps reach 20, and 25 is restored.
			if (AdView.getTransparency(view) <= trans) {
				AdView.setTransparency(view, trans);
				view.repaint(true);
				break;
			}
			view.repaint(true);
		}
		AdView.resetEffectMode(view, 0);
	}
}
