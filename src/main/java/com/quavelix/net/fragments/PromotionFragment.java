/*
 * Builds a body from the account id and the typed code, shows the spinner and sends the body
 * through InviteBL. The reply's message is toasted whatever its status, and status 1 clears the
 * field and starts GetBalanceService.
 */
package com.quavelix.net.fragments;

import android.content.Intent;
import android.widget.Toast;

import com.quavelix.net.R;
import com.quavelix.net.bl.InviteBL;
import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.service.GetBalanceService;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixGoogleAnalytics;

import org.json.JSONObject;

/**
 * The invite-code promotion: the server checks the code and credits the balance, which is then
 * read again.
 */
public class PromotionFragment extends FormScreenFragment {

	public static PromotionFragment newInstance() {
		return new PromotionFragment();
	}

	@Override
	protected String[] getTexts() {
		// The four texts the form screen shows, in the order FormScreenFragment reads them.
		return new String[] { getString(R.string.more_list_invite_code), getString(R.string.invite_code_enter), "Send",
				"Please enter some invite code first" };
	}

	@Override
	protected void onSend(String code) {
		JSONObject body = accountBody("code", code);
		startDialogBox();
		InviteBL.sendInviteCode(getParent(), body, "user/verifyInvitationCode_fixed", new APIResultInterface() {
			@Override
			public void onResult(String result) {
				// The spinner is closed before parsing, so a malformed reply cannot leave the
				// non-cancelable spinner up.
				closeDialog();
				try {
					JSONObject response = new JSONObject(result);
					Toast.makeText(getParent(), response.getString("message"), Toast.LENGTH_SHORT).show();
					// Any other status leaves the code in the field for editing.
					if (response.getInt("status") == 1) {
						etForm.setText("");
						getParent().startService(new Intent(getParent(), GetBalanceService.class));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String response) {
				// A failure closes the spinner without any toast.
				closeDialog();
			}

			@Override
			public void onFailureMessage(String response) {
				onFailure(response);
			}
		}, false);
		// Counted on every send, whatever the reply.
		QuavelixGoogleAnalytics.adjustEventTracking(QuavelixConstants.AdjustAnalytics.Invite_Received);
	}
}
