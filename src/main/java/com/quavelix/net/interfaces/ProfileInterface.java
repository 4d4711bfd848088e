/*
 * Callbacks for Smack vCard loading: a list of vCards, one contact's vCard, or a boolean outcome.
 */
package com.quavelix.net.interfaces;

import java.util.ArrayList;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public interface ProfileInterface {
	public void onLoadVCard(ArrayList<VCard> vCard);
	public void onLoadContactVCard(VCard vCard);
	public void onResult(boolean result);
}
