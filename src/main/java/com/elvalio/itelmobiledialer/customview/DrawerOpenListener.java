/*
 * Callback run after the keypad drawer has finished opening.
 */
package com.elvalio.itelmobiledialer.customview;

public interface DrawerOpenListener {
	void onDialpadOpened();
}
