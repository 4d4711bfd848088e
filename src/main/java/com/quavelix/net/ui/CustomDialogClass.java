/*
 * Shows a title-less invite dialog that lets the user send an invitation by email or SMS. onCreate
 * inflates the layout, applies two fonts and registers the dialog itself as click listener on the
 * close icon and the facebook, email and contacts rows. onClick routes by view id: any of the
 * three email views launches a prefilled compose intent, the contacts row opens an empty SMS
 * composer, and every click then dismisses the dialog. Launch failures are caught and printed, so
 * a device without a matching app does not crash the dialog.
 */
package com.quavelix.net.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavelix.net.R;
import com.quavelix.net.utils.FontUtils;

public class CustomDialogClass extends Dialog implements
        View.OnClickListener {

    private RelativeLayout rl_facebook;
    private RelativeLayout rl_contacts;
    private RelativeLayout rl_email;
    private ImageView iv_email;

    /**
     * Intents are started through this Activity rather than through the dialog's own context.
     */
    public Activity activity;
    public Dialog d;
    private ImageView iv_close;
    private TextView text_view_invite_friends;
    private TextView text_view_invite_friends_facebook;
    private TextView text_view_invite_friends_contacts;
    private TextView text_view_invite_friends_Email;


    private Typeface myTypeface_neue_lite;
    private Typeface myTypeface_neue_regular;
    public Button yes, no;
    private int phoneNumber = 823;

    public CustomDialogClass(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The view lookups below only work after setContentView; before it findViewById returns
        // null.
        setContentView(R.layout.custom_dialog);
        iv_close = (ImageView) findViewById(R.id.iv_invite_friend_close);
        iv_email = (ImageView) findViewById(R.id.iv_email);
        text_view_invite_friends = (TextView) findViewById(R.id.text_view_invite_friends);
        text_view_invite_friends_facebook = (TextView) findViewById(R.id.text_view_invite_friends_facebook);
        text_view_invite_friends_Email = (TextView) findViewById(R.id.text_view_invite_friends_Email);
        text_view_invite_friends_contacts = (TextView) findViewById(R.id.text_view_invite_friends_contacts);
        rl_facebook = (RelativeLayout) findViewById(R.id.rl_facebook);
        rl_email = (RelativeLayout) findViewById(R.id.rl_email);
        rl_contacts = (RelativeLayout) findViewById(R.id.rl_contacts);

        //getting type fonts
        myTypeface_neue_lite = FontUtils.myTypeface_neue_lite(getContext());
        myTypeface_neue_regular = FontUtils.myTypeface_neue_regular(getContext());

        //setting type font to desired items
        text_view_invite_friends.setTypeface(myTypeface_neue_lite);
        text_view_invite_friends_facebook.setTypeface(myTypeface_neue_regular);
        text_view_invite_friends_Email.setTypeface(myTypeface_neue_regular);
        text_view_invite_friends_contacts.setTypeface(myTypeface_neue_regular);

        //applying on clicks to all or desired items
        iv_close.setOnClickListener(this);
        rl_facebook.setOnClickListener(this);
        rl_email.setOnClickListener(this);
        rl_contacts.setOnClickListener(this);
        iv_email.setOnClickListener(this);
        text_view_invite_friends_Email.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Clicks on rl_facebook match no case here, so they only fall through to the dismiss
        // below.
        switch (v.getId()) {
            case R.id.iv_invite_friend_close:
                dismiss();
                break;

            case R.id.rl_email:
                sendEmailByIntent();
                break;
            case R.id.iv_email:
                sendEmailByIntent();
                break;
            case R.id.text_view_invite_friends_Email:
                sendEmailByIntent();
                break;
            case R.id.rl_contacts:
                sendSmsByIntent();
                break;
        }
        // Runs after every case, so starting an email or SMS also closes the dialog.
        dismiss();
    }

    public void sendSmsByIntent() {
        //Open the SMS composer without a recipient
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        // An "smsto:" URI with no number leaves the recipient empty for the user to fill in.
        sendIntent.setData(Uri.parse("smsto:"));
        try {
            // startActivity throws ActivityNotFoundException when nothing handles the intent; the
            // catch only prints it.
            activity.startActivity(sendIntent);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void sendEmailByIntent(){

        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        // setClassName pins the intent to one compose activity by package and class name, so if
        // that app is absent startActivity throws and the catch below just prints the trace.
        emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Quavelix App");
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Check out Quavelix app for your smartphone");

        try {
            activity.startActivity(emailIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
