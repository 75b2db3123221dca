/*
 * Runnable for one contact's changed picture; the download goes to the file that
 * ProfilePictureLoader names for that user.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.ims.GroupMembersFragment;
import com.elvalio.itelmobiledialer.ims.IMSPeopleSelectionActivity;
import com.elvalio.itelmobiledialer.ims.ProfilePictureLoader;

/** Downloads a contact's new picture, remembers its hash and marks the member and picker rows for reload. */
final class ContactPictureTask implements Runnable {
	private final DialerService service;
	private final String user;
	private final String hash;

	ContactPictureTask(DialerService service, String user, String hash) {
		this.service = service;
		this.user = user;
		this.hash = hash;
	}

	@Override
	public void run() {
		// If the download fails, the hash is not stored and neither list is marked, so nothing
		// records the new picture.
		if (OwnPictureTask.download(user, ProfilePictureLoader.getImageFile(service, user))) {
			service.contactChecker.setPicHash(user, hash);
			GroupMembersFragment.addHighlight(user);
			IMSPeopleSelectionActivity.numbersToRefresh.add(user);
		}
	}
}
