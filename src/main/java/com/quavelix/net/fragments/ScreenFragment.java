package com.quavelix.net.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavelix.net.R;
import com.quavelix.net.factory.ManagersFactory;
import com.quavelix.net.modal.JSONObjectModal;
import com.quavelix.net.utils.FontUtils;
import com.quavelix.net.utils.QuavelixUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen on a tab's stack: Back pops it, or closes the app when it is the last one. A screen
 * with a layout (getLayout) shows the title bar of screen_header, with the heading and the back
 * arrow; its view is made once and kept, as the sibling screens do.
 */
public class ScreenFragment extends BaseFragment {

	private View view;
	private ProgressDialog dialog;

	/** The screen's layout, which includes screen_header; 0 for none. */
	protected int getLayout() {
		return 0;
	}

	protected String getHeading() {
		return "";
	}

	/** Runs once, when the view is first made. */
	protected void setupViews(View view) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getLayout() == 0) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		if (view == null) {
			view = inflater.inflate(getLayout(), container, false);
			setupHeader(view);
			setupViews(view);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		hideSoftKeyBoard();
		if (getParent().stackSize() > 1) {
			getParent().popFragments();
		} else {
			getParent().finish();
		}
	}

	private void setupHeader(View view) {
		TextView tvHeading = (TextView) view.findViewById(R.id.text_view_heading_screen);
		tvHeading.setTypeface(FontUtils.myTypeface_neue_lite(getParent()));
		tvHeading.setText(getHeading());
		view.findViewById(R.id.ll_back_screen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/** The user's account id (i_account), "" before sign-up. */
	protected String accountId() {
		return QuavelixUtils.getICustomerFromPreference(getParent(), getString(R.string.i_customer));
	}

	/** A request body that holds i_account. */
	protected JSONObject accountBody() {
		return ManagersFactory.getJSONHelperManager().getJsonByAccountId(accountId());
	}

	/** A request body that holds i_account and key: value. */
	protected JSONObject accountBody(String key, Object value) {
		JSONObject body = accountBody();
		try {
			body.put(key, value);
		} catch (JSONException e) {
		}
		return body;
	}

	/**
	 * The spinner that the payment screens show while the server answers; not cancelable.
	 */
	protected void startDialogBox() {
		dialog = new ProgressDialog(getParent());
		dialog.setCancelable(false);
		dialog.show();
		dialog.setContentView(R.layout.progress_dialog);
		dialog.findViewById(R.id.tv_display).setVisibility(View.GONE);
	}

	protected void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Reads an answer that an HttpJSONResponseHandler hands over: shows the server's message (on
	 * success only when showSuccess) and tells whether it succeeded.
	 */
	protected boolean isAnswerOk(Object output, boolean showSuccess) {
		JSONObjectModal response = (JSONObjectModal) output;
		if (response == null) {
			Toast.makeText(getParent(), "Problem in communicating with server", Toast.LENGTH_SHORT).show();
			return false;
		}
		boolean ok = response.getHttpResponseStatus() == 1 && response.getJsonStatus() == 1;
		if (!ok || showSuccess) {
			Toast.makeText(getParent(), response.getJsonMessage(), Toast.LENGTH_SHORT).show();
		}
		return ok;
	}
}
