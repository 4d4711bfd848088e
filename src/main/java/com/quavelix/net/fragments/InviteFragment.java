/*
 * Shows the invite screen and starts an invitation by email or SMS. onCreateView inflates the
 * layout once and keeps it. setupViews loads a promo image sized to the screen width, applies
 * fonts and attaches one shared click listener. That listener opens the contact picker in email or
 * SMS mode, or goes back. A dialog path checks the typed address or number, builds a JSON body and
 * passes it to InviteBL, then shows the server's "message" as a toast.
 */
package com.quavelix.net.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.quavelix.net.R;
import com.quavelix.net.bl.InviteBL;
import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.utils.FontUtils;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixGoogleAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFragment extends BaseFragment{

    /**
     * Kept across onCreateView calls, so views are found and listeners attached only once per
     * fragment instance.
     */
    private View rootView;
    private ImageButton ibBack;
    private RelativeLayout rlEmail,rlSms;

    /**
     * These dialog widgets are reassigned each time showInviteDialog inflates a new dialog, so
     * they always refer to the most recently built one.
     */
    private Button btnSend, btnCancel;
    private EditText edInviteText;
    private TextView tvInviteText,tvInvite;
    /**
     * These stay null until setupViews runs, and showInviteDialog reads the regular and bold
     * faces, so it relies on setupViews having run first.
     */
    private Typeface myTypeface_neue_lite,myTypeface_neue_regular,myTypeface_neue_bold;

    private TextView text_invite_yourFriends, text_invite_earn_freeCalling, text_invite_theyGet, text_invite_youGet, text_invite_noPurchase;
    private TextView tvEmail, tvFb, tvSms;


    public static InviteFragment newInstance() {
        InviteFragment inviteFragment = new InviteFragment();
        return inviteFragment;
    }

    public static InviteFragment newInstance(Bundle bundle) {
        InviteFragment inviteFragment = new InviteFragment();
        return inviteFragment;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates and wires the layout; later calls, such as returning to this
        // fragment from the back stack, reuse the same view tree.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.invite_friends, container, false);
            setupViews();
        }else {
            // A reused view may still be attached to its old container, and Android throws
            // IllegalStateException when a view that already has a parent is added again, so it is
            // detached before being returned.
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        // This runs on every onCreateView, so a reused view is tracked again as a new screen
        // visit.
        QuavelixGoogleAnalytics.screenTracking(getParent(), QuavelixConstants.QuavelixAnalytics.InviteScreenEvent);
        return rootView;

    }

    /**
     * This method is used to initialize all views and add listeners.
     */
    private void setupViews(){

        ImageView ivPromo = (ImageView) rootView.findViewById(R.id.iv_promo);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getParent().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Each image URL is built by replacing every "v3/" in SERVER_URL with the asset path; a
        // base such as ".../api/v3/" becomes ".../api/assets/mobile_images/invite_promo_hdpi.png",
        // and a base without "v3/" is left unchanged.
        int screenWidth = displaymetrics.widthPixels;

        // Chooses the promo image by width in physical pixels. For example, 480 px gives hdpi, 720
        // px gives xhdpi and 1080 px gives xxhdpi. Widths from 750 to 1050 get xhdpi too.
        if(screenWidth < 500)
            Picasso.with(getParent()).load(QuavelixConstants.SERVER_URL.replace("v3/", "assets/mobile_images/invite_promo_hdpi.png")).into(ivPromo);
        else if(screenWidth < 750)
            Picasso.with(getParent()).load(QuavelixConstants.SERVER_URL.replace("v3/", "assets/mobile_images/invite_promo_xhdpi.png")).into(ivPromo);
        else if(screenWidth > 1050)
            Picasso.with(getParent()).load(QuavelixConstants.SERVER_URL.replace("v3/", "assets/mobile_images/invite_promo_xxhdpi.png")).into(ivPromo);
        else
            Picasso.with(getParent()).load(QuavelixConstants.SERVER_URL.replace("v3/", "assets/mobile_images/invite_promo_xhdpi.png")).into(ivPromo);

        // The back arrow and the email and SMS rows share clickListener, which tells them apart by
        // view id.
        ibBack = (ImageButton) rootView.findViewById(R.id.iv_back_invite);
        ibBack.setOnClickListener(clickListener);
        rlEmail = (RelativeLayout) rootView.findViewById(R.id.rlEmail);
        rlSms = (RelativeLayout) rootView.findViewById(R.id.rlSms);

        // These header and option labels are looked up only so that their typefaces can be set
        // below.
        text_invite_yourFriends = (TextView) rootView.findViewById(R.id.text_invite_yourFriends);
        text_invite_earn_freeCalling = (TextView) rootView.findViewById(R.id.text_invite_earn_freeCalling);
        text_invite_theyGet = (TextView) rootView.findViewById(R.id.text_invite_theyGet);
        text_invite_youGet = (TextView) rootView.findViewById(R.id.text_invite_youGet);
        text_invite_noPurchase = (TextView) rootView.findViewById(R.id.text_invite_noPurchase);

        tvEmail = (TextView) rootView.findViewById(R.id.tvEmail);
        tvFb = (TextView) rootView.findViewById(R.id.tvFb);
        tvSms = (TextView) rootView.findViewById(R.id.tvSms);

        rlSms.setOnClickListener(clickListener);
        rlEmail.setOnClickListener(clickListener);


        /**
         * Set fonts
         */

        myTypeface_neue_lite = FontUtils.myTypeface_neue_lite(getParent());
        // The typefaces are loaded with the parent activity as Context and kept in fields so that
        // showInviteDialog can reuse them.
        myTypeface_neue_regular = FontUtils.myTypeface_neue_regular(getParent());
        myTypeface_neue_bold = FontUtils.myTypeface_neue_bold(getParent());

        text_invite_yourFriends.setTypeface(myTypeface_neue_bold);
        text_invite_earn_freeCalling.setTypeface(myTypeface_neue_regular);
        text_invite_theyGet.setTypeface(myTypeface_neue_lite);
        text_invite_youGet.setTypeface(myTypeface_neue_lite);
        text_invite_noPurchase.setTypeface(myTypeface_neue_regular);

        tvFb.setTypeface(myTypeface_neue_regular);
        tvSms.setTypeface(myTypeface_neue_regular);
        tvEmail.setTypeface(myTypeface_neue_regular);

    }

    /**
     * As a field initializer, this exists before setupViews attaches it to the views.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            switch (v.getId()) {
                // email
                case R.id.rlEmail:
                        // Both rows push the same contact-selection fragment and pass only a mode
                        // string, "invite_email" here, to tell the two paths apart.
                        getParent().switchContent(getParent().currentMenu,
                                SelectContactstFragment.newInstance("invite_email"), true, QuavelixConstants.FragmentAnimation.NONE);
                    break;

                // sms
                case R.id.rlSms:
                    getParent().switchContent(getParent().currentMenu,
                            SelectContactstFragment.newInstance("invite_sms"), true, QuavelixConstants.FragmentAnimation.NONE);
                    break;
                // The on-screen arrow uses the same pop-or-finish rule as onBackPressed below.
                case R.id.iv_back_invite:
                    onBackPressed();
                    break;

                // Ids not listed above are ignored.
                default:

                    break;
            }


        }
    };

    /**
     * Invite dialog.
     *
     * @param type the type
     */
    private void showInviteDialog(final String type){
        // The layout is inflated with no parent because AlertDialog supplies the container through
        // setView.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_invite, null);
        btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        btnSend = (Button) dialogView.findViewById(R.id.btn_send);
        tvInviteText = (TextView) dialogView.findViewById(R.id.tvInviteText);
        tvInvite = (TextView) dialogView.findViewById(R.id.tvInvite);

        tvInviteText.setTypeface(myTypeface_neue_regular);
        tvInvite.setTypeface(myTypeface_neue_bold);

        edInviteText = (EditText) dialogView.findViewById(R.id.edText);


        // The type is matched case-sensitively against "sms" and "email". Any other value keeps
        // the layout's default input type and label, but the send path still uses that value as
        // the JSON "type".
        if(type.equals("sms")) {
            edInviteText.setInputType(InputType.TYPE_CLASS_NUMBER);
            tvInviteText.setText(getString(R.string.invite_friendphone));
        }
        else if (type.equals("email")) {
            edInviteText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            tvInviteText.setText(getString(R.string.invite_friendemail));
        }



        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setView(dialogView);
        // dlg is final so that both button listeners can dismiss the dialog they belong to.
        final AlertDialog dlg = dialog.create();
        dlg.show();

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * Sends the invitation with a JSON object:
                 * i_account
                 * accounts (string, either email or phone number)
                 * type ("email" or "sms")
                 */
                JSONObject invitationBody = new JSONObject();
                try {
                    if(type.equals("sms")){
                        // Only an empty string is rejected, so input made only of spaces passes
                        // this check.
                        if(edInviteText.getText().toString().isEmpty()){
                            Toast.makeText(getParent(), ""+getString(R.string.tv_enter_ph_first), Toast.LENGTH_SHORT).show();
                            return;
                        }else {
                            try {
                                // The typed number is compared as a plain string with the stored
                                // own number, ignoring case. "+15550100" and "15550100" therefore
                                // count as different. An empty stored value never matches, because
                                // empty input was already rejected. An exception during this
                                // lookup is only logged, and the send goes ahead.
                                SharedPreferences userPref = PreferenceManager.getDefaultSharedPreferences(getParent());
                                String phone = userPref.getString(getString(R.string.phone_number), "");
                                String number = edInviteText.getText().toString();
                                if (number.equalsIgnoreCase(phone)){
                                    Toast.makeText(getParent(), "" + getString(R.string.tv_cant_invite_urself), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }else if(type.equals("email")){
                        if(edInviteText.getText().toString().isEmpty()){
                            Toast.makeText(getParent(), ""+getString(R.string.tv_enter_email_first), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // i_account comes from default SharedPreferences under the key held in the
                    // i_customer string resource; a missing entry gives "".
                    invitationBody.put("i_account", getICustomerFromPreference(getParent().getString(R.string.i_customer)));
                    invitationBody.put("accounts", edInviteText.getText().toString());
                    invitationBody.put("type", type);

                } catch (JSONException e) {

                    // After a logged JSONException, control still falls through to the dismiss and
                    // send below, with whatever keys were already put.
                    e.printStackTrace();
                }
                // The dialog is closed before the request starts, so the result toast uses
                // getActivity rather than any dialog view.
                dlg.dismiss();
                InviteBL.sendInvitation(getParent(), invitationBody, "user/sendInvitation_fixed", new APIResultInterface() {
                    @Override
                    public void onResult(String strJSONResultIn) {
                        try{
                            // The response is expected to be a JSON object with a string
                            // "message". A body that is not JSON, or has no such key, is caught
                            // and logged, and no toast appears.
                            JSONObject jobj = new JSONObject(strJSONResultIn);
                            Toast.makeText(getActivity(), jobj.getString("message"), Toast.LENGTH_SHORT).show();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(String strMessageIn) {

                    }

                    @Override
                    public void onFailureMessage(String strMessageIn) {

                    }
                },false);
            }
        });

        // Cancel closes the dialog without building or sending anything.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

    }

    /**
     * Returns "" when the key has no stored value, so callers receive an empty string rather than
     * null.
     */
    private String getICustomerFromPreference(String strKeyIn){
        return PreferenceManager.getDefaultSharedPreferences(getParent()).getString(strKeyIn, "");
    }


    @Override
    public void onBackPressed() {
        // The base handling runs first. With more than one entry on the parent's stack the top
        // fragment is popped; with one entry or none the whole activity finishes.
        super.onBackPressed();
        if (getParent().stackSize() > 1) {
            getParent().popFragments();
        } else {
            getParent().finish();
        }
    }
}
