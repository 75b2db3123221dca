package com.elvalio.itelmobiledialer.service;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/** Unregisters, forgets the credentials and the Android account, and stops the service. */
final class LogoutTask implements Runnable {
	private final DialerService service;

	LogoutTask(DialerService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (service.sipProvider != null) {
			service.sipProvider.stopRegistration();
			service.sipProvider.unpublish();
		}
		SIPProvider.registered = false;
		AccountManager am = AccountManager.get(service);
		for (Account account : am.getAccountsByType(service.getPackageName())) {
			am.removeAccount(account, null, null);
		}
		service.prefs.edit().remove("username").remove("password").remove("access").commit();
		service.stopSelf();
	}
}
