/*
 * Runnable that signs the user off the switch and removes the user from the device.
 */
package com.elvalio.itelmobiledialer.service;

import android.accounts.Account;
import android.accounts.AccountManager;

/** Goes offline the service's own way (the UNREGISTER still carries the username), then forgets the credentials and the Android account. */
final class LogoutTask implements Runnable {
	private final DialerService service;

	LogoutTask(DialerService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.pauseRegistration();
		AccountManager am = AccountManager.get(service);
		// Accounts are matched by using the package name as the account type. Removal has no
		// callback, so the loop does not wait for it.
		for (Account account : am.getAccountsByType(service.getPackageName())) {
			am.removeAccount(account, null, null);
		}
		// commit writes synchronously, so the keys are gone by the time run returns.
		service.prefs.edit().remove("username").remove("password").remove("access").commit();
	}
}
