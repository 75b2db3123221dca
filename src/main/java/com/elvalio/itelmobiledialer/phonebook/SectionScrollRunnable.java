/*
 * Runnable carrying one section label; run writes it into the fragment's scroll text, so it has to
 * run on the UI thread.
 */
package com.elvalio.itelmobiledialer.phonebook;

/**
 * Shows the touched section's letter in the large scroll text.
 */
final class SectionScrollRunnable implements Runnable {
	final ContactsFragment fragment;
	private final String label;

	SectionScrollRunnable(ContactsFragment fragment, String label) {
		this.fragment = fragment;
		this.label = label;
	}

	@Override
	public void run() {
		fragment.scrollText.setText(label);
	}
}
