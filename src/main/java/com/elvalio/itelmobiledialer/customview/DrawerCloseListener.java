/*
 * Callback run after the keypad drawer has finished closing.
 */
package com.elvalio.itelmobiledialer.customview;

public interface DrawerCloseListener {
	void onDialpadClosed();
}
