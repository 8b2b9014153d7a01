/*
 * The exit button of an exit dialog calls this after closing it.
 */
package com.jallerel.mysdk;

public interface OnExitListener {
	void onExit();
}
