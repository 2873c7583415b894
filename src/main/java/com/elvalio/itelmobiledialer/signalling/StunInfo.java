/*
 * Holds the provisioning flags and values for the operator code, all off or empty until filled in.
 */
package com.elvalio.itelmobiledialer.signalling;

import java.util.ArrayList;
import java.util.List;

/**
 * What the switch's provisioning grants the operator code: the services, the sign-up numbers, the
 * top-up port and the operator's name and website.
 */
public final class StunInfo {
	public boolean VOIP = false;
	public boolean CALLTHROUGH = false;
	public boolean IM = false;
	public boolean AUTO_PROVISION = false;
	public List<String> signupNumbers = new ArrayList<String>();
	public int mobileTopUpServerPort = 0;
	public String operatorName = "";
	public String website = "";
}
