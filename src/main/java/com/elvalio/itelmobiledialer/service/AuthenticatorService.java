/*
 * Bound service that gives the system the binder of a new Authenticator on each bind, which is how
 * the account framework reaches the authenticator.
 */
package com.elvalio.itelmobiledialer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Declares the account authenticator that lets addAccount call addAccountExplicitly. */
public class AuthenticatorService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new Authenticator(this).getIBinder();
	}
}
