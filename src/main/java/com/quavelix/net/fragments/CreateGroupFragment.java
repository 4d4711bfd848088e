package com.quavelix.net.fragments;

import com.quavelix.net.factory.ManagersFactory;
import com.quavelix.net.handler.HttpJSONResponseHandler;
import com.quavelix.net.handler.HttpResponseHandler;

import org.json.JSONObject;

/**
 * Creates a social group with the title typed here, then goes back to the group list, which reads
 * the groups again.
 */
public class CreateGroupFragment extends FormScreenFragment implements HttpResponseHandler {

	public static CreateGroupFragment newInstance() {
		return new CreateGroupFragment();
	}

	@Override
	protected String[] getTexts() {
		return new String[] { "Create Group", "Group name", "Create", "Please enter a group name" };
	}

	@Override
	protected void onSend(String title) {
		JSONObject body = accountBody("title", title);
		startDialogBox();
		ManagersFactory.getHttpManager().sendHttpRequest(getParent(), "social/createGroup", body.toString(),
				new HttpJSONResponseHandler(this));
	}

	@Override
	public void finish(Object output) {
		closeDialog();
		if (isAnswerOk(output, true)) {
			onBackPressed();
		}
	}
}
