package com.quavelix.net.fragments;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavelix.net.R;
import com.quavelix.net.utils.FontUtils;

/**
 * A screen with a title bar, one text field and one button. An empty field shows the screen's
 * empty-field message; any other text goes to onSend.
 */
public abstract class FormScreenFragment extends ScreenFragment {

	protected EditText etForm;

	/** The heading, the field's label, the button's text and the empty-field message. */
	protected abstract String[] getTexts();

	protected abstract void onSend(String text);

	@Override
	protected int getLayout() {
		return R.layout.screen_form;
	}

	@Override
	protected String getHeading() {
		return getTexts()[0];
	}

	@Override
	protected void setupViews(View view) {
		TextView label = (TextView) view.findViewById(R.id.text_view_form_label);
		etForm = (EditText) view.findViewById(R.id.et_form);
		Button button = (Button) view.findViewById(R.id.btn_form);
		Typeface typeface = FontUtils.myTypeface_neue_regular(getParent());
		label.setTypeface(typeface);
		etForm.setTypeface(typeface);
		button.setTypeface(typeface);
		label.setText(getTexts()[1]);
		button.setText(getTexts()[2]);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				String text = etForm.getText().toString().trim();
				if (text.isEmpty()) {
					Toast.makeText(getParent(), getTexts()[3], Toast.LENGTH_SHORT).show();
				} else {
					onSend(text);
				}
			}
		});
	}
}
