/*
 * Base thread for periodic work: each cycle blocks while paused, calls update when isReady is
 * true, then sleeps getInterval milliseconds; exceptions are printed and the loop continues.
 */
package com.lannemex.me.ads;

public abstract class Animate extends Thread {

	boolean paused;

	private boolean running;

	Animate() {
	}

	void pause() {
		synchronized (this) {
			paused = true;
		}
	}

	final void resume() {
		synchronized (this) {
			// isAlive is false before the first start, so the first resume starts the thread
			// instead of notifying it.
			if (!this.isAlive()) {
				paused = false;
				start();
				return;
			}
			if (paused) {
				paused = false;
				notifyAll();
			}
		}
	}

	public final void run() {
		running = true;
		while (running) {
			try {
				long time = System.currentTimeMillis();
				synchronized (this) {
					if (paused)
						wait();
				}
				if (isReady()) {
					update(time);
				}
				sleep(getInterval());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	abstract void update(long time);

	abstract int getInterval();

	abstract boolean isReady();

}
