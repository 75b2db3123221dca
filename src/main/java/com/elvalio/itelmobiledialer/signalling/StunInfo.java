/*
 * Plain holder for the operator settings parsed from the provisioning answer. Fields are public
 * and mutable; before any answer is applied the booleans are false, the ports 0, and the list and
 * strings empty rather than null.
 */
package com.elvalio.itelmobiledialer.signalling;

import java.util.ArrayList;
import java.util.List;

/**
 * The operator's settings from the provisioning (STUN) answer.
 */
public class StunInfo {
	public boolean VOIP;
	public boolean IM;
	public boolean CALLTHROUGH;
	public boolean VIDEO;
	public boolean FILE_TRANSFER;
	public boolean AUTO_PROVISION;
	public List<String> signupNumbers = new ArrayList<String>();
	public int mobileTopUpServerPort;
	public int mobileMoneyServerPort;
	public int httpPort;
	public String callThroughNumber = "";
	public String operatorName = "";
	public String operatorWebsite = "";
	public String profilePictureBaseUrl = "";
}
