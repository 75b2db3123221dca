/*
 * Account authenticator in which every callback returns null and does nothing. Adding, editing,
 * confirming, updating credentials, token requests and feature checks made through the account
 * manager therefore all get no result; its role is to be the authenticator registered for the
 * account type.
 */
package com.elvalio.itelmobiledialer.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

/** The app's account type (its package name); accounts are only added by DialerService.addAccount. */
final class Authenticator extends AbstractAccountAuthenticator {

	Authenticator(Context context) {
		super(context);
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		return null;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		// Returning null here means an add request from the system account screens produces
		// neither a screen nor an account.
		return null;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		// No tokens are issued, so a caller asking for one gets null back.
		return null;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		return null;
	}
}
