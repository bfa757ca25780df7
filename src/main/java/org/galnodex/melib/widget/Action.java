/*
 * Callback run when a widget or a soft key fires.
 */
package org.galnodex.melib.widget;

public interface Action {
	public abstract void execute();
}
