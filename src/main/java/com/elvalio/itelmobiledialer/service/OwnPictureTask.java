/*
 * run fetches the user's own picture. download is static, so other code can fetch any user's
 * picture into any file.
 */
package com.elvalio.itelmobiledialer.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import com.elvalio.itelmobiledialer.ims.ProfilePictureLoader;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/** Downloads the own profile picture to the file StatusChangeFragment shows. */
final class OwnPictureTask implements Runnable {
	private final DialerService service;

	OwnPictureTask(DialerService service) {
		this.service = service;
	}

	@Override
	public void run() {
		download(service.getUsername(), ProfilePictureLoader.getImageFile(service, null));
	}

	/** GET profilePictureBaseUrl + user into file; false on any failure. */
	static boolean download(String user, File file) {
		try {
			// getStunInfo never returns null, so a URL is built even before the STUN answer. It is
			// Pic-Url plus the username.
			InputStream in = new URL(SIPProvider.getStunInfo().profilePictureBaseUrl + user).openStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1. An existing file is overwritten.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
