/*
 * Fills a list with one row per ContactsDetail entry, or with a single "No Data" row when the list
 * is empty, and links each row's icons to a DetailContactFragment. getView takes a heading from
 * the entry's phone or email type. It then passes the icon views to one of the setButton helpers,
 * which set enabled, clickable and alpha together, so a hidden icon is both transparent and inert.
 * A number edited in place is saved to DataPreference as "text,position" under keyIndex, and later
 * binds show it instead of the stored address. Icon clicks send an action code from 1 to 4 to
 * fragment.callFragment; chat numbers first go through checkForNumber.
 */
package com.quavelix.net.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NumberRule;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.quavelix.net.R;
import com.quavelix.net.fragments.ChatDetailFragment;
import com.quavelix.net.fragments.DetailContactFragment;
import com.quavelix.net.manager.DataPreference;
import com.quavelix.net.modal.ContactsDetail;
import com.quavelix.net.utils.FontUtils;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixUtils;
import com.xabber.android.data.MyApplication;

import java.util.ArrayList;

/**
 * Binds a contact's phone numbers and email addresses to list rows. Each row has action icons
 * chosen by the status, isAddChat and isQuavelix flags, plus inline editing of the shown number.
 */
public class DetailContactsAdapter extends BaseAdapter implements Validator.ValidationListener {

    /**
     * Used for strings, fonts, toasts, the preference store and the forced keyboard.
     */
    private Activity activity;
    /**
     * Raw list that getView casts to ContactsDetail. Its size decides between the "No Data" row
     * and one row per entry.
     */
    private ArrayList data;
    /**
     * Entry of the row bound most recently. It is shared across rows, so click listeners use their
     * own rowValues copy instead.
     */
    ContactsDetail tempValues = null;
    /**
     * Static, so all adapters share it. Each constructor replaces it with an inflater from its own
     * activity.
     */
    private static LayoutInflater inflater = null;
    public Resources res;
    /**
     * Receives callFragment and setClickRelative calls, and its getParent() is used to open the
     * chat detail screen.
     */
    DetailContactFragment fragment;
    /**
     * When true, every phone and email row hides all action icons through setButtonEnableAll, and
     * a tap on the number area calls setClickRelative.
     */
    boolean status = false;
    // -------DEcalre Variables ---------------//
    Typeface myTypeface_neue_lite;
    Typeface myTypeface_neue_regular;
    Typeface myTypeface_neue_medium;
    Typeface myTypeface_neue_bold;
    /**
     * Created only by the first constructor. With the second constructor it stays null.
     */
    private Validator mAddEditValidator;
    /**
     * Written only by the validation callbacks at the end of the class.
     */
    private boolean isValidNumber;
    /**
     * When true, mobile rows hide all icons, and a tap on the number area opens the chat detail
     * screen for that row.
     */
    boolean isAddChat = false;
    /**
     * Scratch value for checkForNumber. Each call overwrites it, and it ends up equal to the
     * returned string.
     */
    private String number;
    /**
     * Read only on mobile rows, and only when isAddChat and status are both false. It then picks
     * the icon set with audio, video and chat.
     */
    boolean isQuavelix = false;
    /**
     * Preference key for the one edited number this adapter stores. The first constructor leaves
     * it null.
     */
    private String keyIndex;

    /**
     * Builds an adapter with isAddChat and isQuavelix false and keyIndex null, and registers this
     * adapter as the listener of a new Validator.
     */
    public DetailContactsAdapter(Activity activityLocal, ArrayList dataLocal, Resources resLocal, DetailContactFragment fragment, boolean status) {

        /********** Take passed values **********/
        activity = activityLocal;
        data = dataLocal;
        res = resLocal;
        this.fragment = fragment;
        this.status = status;
        // Fonts are loaded once here, so getView only applies them to newly inflated rows.
        myTypeface_neue_lite = FontUtils.myTypeface_neue_lite(activity);
        myTypeface_neue_regular = FontUtils.myTypeface_neue_regular(activity);
        myTypeface_neue_medium = FontUtils.myTypeface_neue_medium(activity);
        myTypeface_neue_bold = FontUtils.myTypeface_neue_bold(activity);


        /***********
         * Layout inflator to call external xml layout ()
         **********/
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The listener must be set before any validation runs, because results come back only
        // through the callbacks below.
        mAddEditValidator = new Validator(activity);
        mAddEditValidator.setValidationListener(this);
    }


    /**
     * Adds the flags that choose the mobile-row icon set and the key under which an edited number
     * is saved. No validator is created on this path.
     */
    public DetailContactsAdapter(Activity activityLocal, ArrayList dataLocal, boolean isQuavelix, Resources resLocal, DetailContactFragment fragment, boolean status, boolean isAddFlag, boolean is_payment, String keyIndex
    ) {

        /********** Take passed values **********/
        activity = activityLocal;
        data = dataLocal;
        this.keyIndex = keyIndex;
        this.isAddChat = isAddFlag;
        res = resLocal;
        this.fragment = fragment;
        this.status = status;
        this.status = is_payment;
        this.isQuavelix = isQuavelix;
        myTypeface_neue_lite = FontUtils.myTypeface_neue_lite(activity);
        myTypeface_neue_regular = FontUtils.myTypeface_neue_regular(activity);
        myTypeface_neue_medium = FontUtils.myTypeface_neue_medium(activity);
        myTypeface_neue_bold = FontUtils.myTypeface_neue_bold(activity);

        /***********
         * Layout inflator to call external xml layout ()
         **********/
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /********
     * What is the size of Passed Arraylist Size
     ************/
    public int getCount() {

        // An empty list still reports one row so that getView can show the "No Data" heading.
        // getView therefore checks data.size() again instead of trusting the position.
        if (data.size() <= 0)
            return 1;
        return data.size();
    }

    /**
     * Returns the position itself, not the ContactsDetail; code that needs the entry must read
     * data directly.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * Ids are plain positions, so they change whenever entries are added or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /********
     * Create a holder Class to contain inflated xml file elements
     ********/
    public static class ViewHolder {

        //validations
        @Required(order = 1)
        @NumberRule(order = 2, type = NumberRule.NumberType.LONG, message = "Enter Phone Number in Numeric")
        @TextRule(order = 3, minLength = 10, maxLength = 17, message = "Enter valid Phone Number")
        public TextView text_view_descrption_contact_detail;
        /**
         * Gets a label that depends on whether the entry is a phone number or an email address,
         * and on its type.
         */
        public TextView text_view_heading_contact_detail;
        /**
         * Visible only between a click on the edit icon and an accepted click on the tick.
         */
        public EditText etv_description_contact_detail;
        /**
         * The setButton helpers control alpha and click state; the type branches in getView
         * control visibility.
         */
        public ImageView ivVideo, ivAudio, ivEmail, ivChat, ivPayment, ivEdit, ivTick;
        /**
         * The whole number area. Its tap triggers the status and isAddChat actions.
         */
        public RelativeLayout rl_number;

    }

    /*******
     * Depends upon data size called for each row , Create each ListView row
     *****/
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A non-null convertView is a recycled row whose holder is already in its tag, so
        // findViewById runs only for new rows.
        View vi = convertView;
        final ViewHolder holder;

        // No row to reuse, so inflate one and look up its child views once.
        if (convertView == null) {

            /****** Inflate detail_contact_list_item.xml file for each row *******/
            vi = inflater.inflate(R.layout.detail_contact_list_item, null);

            /****** View Holder Object to contain detail_contact_list_item.xml file elements ******/

            holder = new ViewHolder();
            // Each lookup must match an id in detail_contact_list_item, or the holder field is
            // null and the later calls on it throw.
            holder.text_view_heading_contact_detail = (TextView) vi.findViewById(R.id.text_view_heading_contact_detail);
            holder.text_view_descrption_contact_detail = (TextView) vi.findViewById(R.id.text_view_descrption_contact_detail);
            holder.etv_description_contact_detail = (EditText) vi.findViewById(R.id.etv_description_contact_detail);
            holder.ivVideo = (ImageView) vi.findViewById(R.id.ivVideo);
            holder.ivAudio = (ImageView) vi.findViewById(R.id.ivAudio);
            holder.ivEmail = (ImageView) vi.findViewById(R.id.ivEmail);
            holder.ivChat = (ImageView) vi.findViewById(R.id.ivChat);
            holder.ivPayment = (ImageView) vi.findViewById(R.id.ivPayment);
            holder.rl_number = (RelativeLayout) vi.findViewById(R.id.rl_number);
            holder.ivEdit = (ImageView) vi.findViewById(R.id.iv_edit);
            holder.ivTick = (ImageView) vi.findViewById(R.id.iv_tick);
            // Fonts are set only at inflation, because recycled rows keep them.
            holder.text_view_heading_contact_detail.setTypeface(myTypeface_neue_bold);
            holder.text_view_descrption_contact_detail.setTypeface(myTypeface_neue_regular);

            // The holder is stored in the tag so the next recycle of this view can skip the
            // lookups.
            vi.setTag(holder);
        } else
            holder = (ViewHolder) vi.getTag();

        // Hides chat before the type branches. Of all the helpers, only setButtonEnableQuavelix
        // shows it again, and the "No Data" row keeps it hidden.
        setChatDisable(holder.ivChat);
        if (data.size() <= 0) {
            // Only the heading is set here. With getCount returning 1, this is row 0 and no
            // listeners are attached.
            holder.text_view_heading_contact_detail.setText("No Data");

        } else {
            /****** Get each Model object from Arraylist ********/
            // data must hold ContactsDetail objects, because this cast fails for any other type.
            tempValues = (ContactsDetail) data.get(position);
            // the row's own entry, since tempValues is overwritten for every row
            final ContactsDetail rowValues = tempValues;
            // These resets are needed because recycled rows may still be in edit mode from an
            // earlier bind, with the tick visible, old text in the edit field, and the number and
            // edit icon hidden.
            holder.ivTick.setVisibility(View.GONE);
            holder.etv_description_contact_detail.setText("");
            holder.etv_description_contact_detail.setVisibility(View.GONE);
            holder.text_view_descrption_contact_detail.setVisibility(View.VISIBLE);
            holder.ivEdit.setVisibility(View.VISIBLE);
            // Entries whose label resource is type_phone take the phone branch. Any other label is
            // treated as an email and compared with the Email type constants.
            if (tempValues.getEntryLabelResource() == R.string.type_phone) {


                // Each phone branch sets the heading, makes email, audio and chat visible, and
                // hides video; the helper then decides alpha and clicks. Example: a home number
                // with status false goes to setButtonEnablePhone, so only the audio icon can be
                // seen and tapped.
                if (tempValues.getTypeResource() == Phone.TYPE_HOME) {
                    holder.text_view_heading_contact_detail.setText(("" + activity.getString(R.string.tv_ph_home)));
                    holder.ivEmail.setVisibility(View.VISIBLE);
                    holder.ivAudio.setVisibility(View.VISIBLE);
                    holder.ivVideo.setVisibility(View.GONE);
                    holder.ivChat.setVisibility(View.VISIBLE);
                    if (!status) {
                        setButtonEnablePhone(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    } else {
                        setButtonEnableAll(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    }

                } else if (tempValues.getTypeResource() == Phone.TYPE_MOBILE) {
                    // Example: with isAddChat and status false and isQuavelix true, the row shows
                    // audio, video and chat, and hides email.
                    holder.text_view_heading_contact_detail.setText(("" + activity.getString(R.string.tv_ph_mobile)));


                    holder.ivEmail.setVisibility(View.VISIBLE);
                    holder.ivAudio.setVisibility(View.VISIBLE);
                    holder.ivVideo.setVisibility(View.GONE);
                    holder.ivChat.setVisibility(View.VISIBLE);
                    // Mobile numbers are the only phone type where isAddChat or isQuavelix changes
                    // the icons. All other types depend only on status.
                    if (isAddChat || status) {
                        setButtonEnableAll(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    } else {
                        // Without isQuavelix, a mobile row gets the same audio-only set as the
                        // other phone types.
                        if (!isQuavelix) {
                            setButtonEnablePhone(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);

                        } else {
                            setButtonEnableQuavelix(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail);
                        }
                    }

                } else if (tempValues.getTypeResource() == Phone.TYPE_WORK) {
                    // Work numbers follow the same status rule as home numbers.
                    holder.text_view_heading_contact_detail.setText(("" + activity.getString(R.string.tv_ph_work)));
                    holder.ivEmail.setVisibility(View.VISIBLE);
                    holder.ivAudio.setVisibility(View.VISIBLE);
                    holder.ivVideo.setVisibility(View.GONE);
                    holder.ivChat.setVisibility(View.VISIBLE);
                    if (!status) {
                        setButtonEnablePhone(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    } else {
                        setButtonEnableAll(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    }
                } else if (tempValues.getTypeResource() == Phone.TYPE_FAX_WORK) {
                    // Work fax numbers are treated the same as voice numbers; the audio icon still
                    // appears when status is false.
                    holder.text_view_heading_contact_detail.setText(("" + activity.getString(R.string.tv_ph_fax_work)));
                    holder.ivEmail.setVisibility(View.VISIBLE);
                    holder.ivAudio.setVisibility(View.VISIBLE);
                    holder.ivVideo.setVisibility(View.GONE);
                    holder.ivChat.setVisibility(View.VISIBLE);
                    if (!status) {
                        setButtonEnablePhone(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    } else {
                        setButtonEnableAll(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    }
                } else if (tempValues.getTypeResource() == Phone.TYPE_FAX_HOME) {
                    holder.text_view_heading_contact_detail.setText(("" + activity.getString(R.string.tv_ph_fax_home)));
                    holder.ivEmail.setVisibility(View.VISIBLE);
                    holder.ivAudio.setVisibility(View.VISIBLE);
                    holder.ivVideo.setVisibility(View.GONE);
                    holder.ivChat.setVisibility(View.VISIBLE);

                    if (!status) {
                        setButtonEnablePhone(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    } else {
                        setButtonEnableAll(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    }
                } else if (tempValues.getTypeResource() == Phone.TYPE_PAGER) {
                    holder.text_view_heading_contact_detail.setText(("" + activity.getString(R.string.tv_ph_pager)));
                    holder.ivEmail.setVisibility(View.VISIBLE);
                    holder.ivAudio.setVisibility(View.VISIBLE);
                    holder.ivVideo.setVisibility(View.GONE);
                    holder.ivChat.setVisibility(View.VISIBLE);

                    if (!status) {
                        setButtonEnablePhone(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    } else {
                        setButtonEnableAll(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    }
                } else if (tempValues.getTypeResource() == Phone.TYPE_OTHER) {
                    holder.text_view_heading_contact_detail.setText(("" + activity.getString(R.string.tv_ph_other)));
                    holder.ivEmail.setVisibility(View.VISIBLE);
                    holder.ivAudio.setVisibility(View.VISIBLE);
                    holder.ivVideo.setVisibility(View.GONE);
                    holder.ivChat.setVisibility(View.VISIBLE);
                    if (!status) {
                        setButtonEnablePhone(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    } else {
                        setButtonEnableAll(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    }
                } else if (tempValues.getTypeResource() == Phone.TYPE_CALLBACK) {
                    holder.text_view_heading_contact_detail.setText(("" + activity.getString(R.string.tv_ph_callback)));
                    holder.ivEmail.setVisibility(View.VISIBLE);
                    holder.ivAudio.setVisibility(View.VISIBLE);
                    holder.ivVideo.setVisibility(View.GONE);
                    holder.ivChat.setVisibility(View.VISIBLE);
                    if (!status) {
                        setButtonEnablePhone(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    } else {
                        setButtonEnableAll(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    }
                } else if (tempValues.getTypeResource() == Phone.TYPE_CAR) {
                    holder.text_view_heading_contact_detail.setText(("" + activity.getString(R.string.tv_ph_car)));
                    holder.ivEmail.setVisibility(View.VISIBLE);
                    holder.ivAudio.setVisibility(View.VISIBLE);
                    holder.ivVideo.setVisibility(View.GONE);
                    holder.ivChat.setVisibility(View.VISIBLE);
                    if (!status) {
                        setButtonEnablePhone(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    } else {
                        setButtonEnableAll(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    }
                } else {
                    holder.text_view_heading_contact_detail.setText(("" + activity.getString(R.string.tv_ph_other)));
                    holder.ivEmail.setVisibility(View.VISIBLE);
                    holder.ivAudio.setVisibility(View.VISIBLE);
                    holder.ivVideo.setVisibility(View.GONE);
                    holder.ivChat.setVisibility(View.VISIBLE);
                    if (!status) {
                        setButtonEnablePhone(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    } else {
                        setButtonEnableAll(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    }
                }

            } else {
                // Email rows with status false go to setButtonEnable, which leaves only the email
                // icon visible and clickable. Audio and chat stay VISIBLE but fully transparent,
                // so they still take up space in the layout.
                if (tempValues.getTypeResource() == Email.TYPE_HOME) {
                    holder.text_view_heading_contact_detail.setText(("" + activity.getString(R.string.tv_email_home)));
                    holder.ivEmail.setVisibility(View.VISIBLE);
                    holder.ivChat.setVisibility(View.VISIBLE);
                    holder.ivVideo.setVisibility(View.GONE);
                    holder.ivAudio.setVisibility(View.VISIBLE);
                    if (!status) {
                        setButtonEnable(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail);
                    } else {
                        setButtonEnableAll(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    }
                } else if (tempValues.getTypeResource() == Email.TYPE_WORK) {

                    holder.text_view_heading_contact_detail.setText(("" + activity.getString(R.string.tv_email_work)));
                    holder.ivEmail.setVisibility(View.VISIBLE);
                    holder.ivChat.setVisibility(View.VISIBLE);
                    holder.ivVideo.setVisibility(View.GONE);
                    holder.ivAudio.setVisibility(View.VISIBLE);
                    if (!status) {
                        setButtonEnable(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail);
                    } else {
                        setButtonEnableAll(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    }
                } else if (tempValues.getTypeResource() == Email.TYPE_MOBILE) {
                    holder.text_view_heading_contact_detail.setText(("" + activity.getString(R.string.tv_email_mobile)));
                    holder.ivEmail.setVisibility(View.VISIBLE);
                    holder.ivChat.setVisibility(View.VISIBLE);
                    holder.ivVideo.setVisibility(View.GONE);
                    holder.ivAudio.setVisibility(View.VISIBLE);
                    if (!status) {
                        setButtonEnable(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail);
                    } else {
                        setButtonEnableAll(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    }
                } else {
                    // Email types other than home, work and mobile are labeled as "other".
                    holder.text_view_heading_contact_detail.setText(("" + activity.getString(R.string.tv_email_other)));
                    holder.ivEmail.setVisibility(View.VISIBLE);
                    holder.ivChat.setVisibility(View.VISIBLE);
                    holder.ivVideo.setVisibility(View.GONE);
                    holder.ivAudio.setVisibility(View.VISIBLE);

                    if (!status) {
                        setButtonEnable(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail);
                    } else {
                        setButtonEnableAll(holder.ivAudio, holder.ivVideo, holder.ivChat, holder.ivEmail, holder.ivPayment);
                    }
                }
            }
            // Only the row whose position was saved shows the saved edit; every other row shows
            // the stored address. Example: a saved value "9876543210,2" makes row 2 show
            // 9876543210. A value with no comma, a non-numeric position, or a null from the store
            // throws, and the catch falls back to the stored address.
            try {
                if (!(DataPreference.getInstance(activity).getSavePhoneIndex(keyIndex).isEmpty())) {
                    String[] arr = DataPreference.getInstance(activity).getSavePhoneIndex(keyIndex).split(",");
                    // arr[0] is the edited text and arr[1] is the position appended by the tick
                    // listener below.
                    int savedPosition = Integer.parseInt(arr[1]);
                    if (position == savedPosition) {
                        holder.text_view_descrption_contact_detail.setText(arr[0]);
                    } else {
                        holder.text_view_descrption_contact_detail.setText(tempValues.getDestinationAddress());
                    }
                } else {
                    holder.text_view_descrption_contact_detail.setText(tempValues.getDestinationAddress());
                }
            } catch (Exception e) {
                holder.text_view_descrption_contact_detail.setText(tempValues.getDestinationAddress());
            }
            // Listeners are set again on every bind, replacing those of a recycled view. Each
            // click therefore acts for the current position and rowValues, not for the row the
            // view was first made for.
            holder.ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing starts from the text that is shown, which may already be a saved
                    // edit rather than the stored address.
                    holder.etv_description_contact_detail.setText("" + holder.text_view_descrption_contact_detail.getText());
                    holder.etv_description_contact_detail.setVisibility(View.VISIBLE);
                    holder.ivEdit.setVisibility(View.GONE);
                    // Focus comes before the forced keyboard, so typed text goes into the edit
                    // field.
                    holder.etv_description_contact_detail.requestFocus();
                    QuavelixUtils.openForcedKeyboard(activity);
                    holder.ivTick.setVisibility(View.VISIBLE);
                    holder.text_view_descrption_contact_detail.setVisibility(View.GONE);
                }
            });
            holder.ivTick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty text is ignored, and the row stays in edit mode with the tick still
                    // showing.
                    if (!(holder.etv_description_contact_detail.getText().toString().isEmpty())) {
                        holder.text_view_descrption_contact_detail.setText("" + holder.etv_description_contact_detail.getText());
                        holder.text_view_descrption_contact_detail.setVisibility(View.VISIBLE);
                        holder.ivEdit.setVisibility(View.VISIBLE);
                        holder.ivTick.setVisibility(View.GONE);
                        holder.etv_description_contact_detail.setText("");
                        holder.etv_description_contact_detail.setVisibility(View.GONE);
                        // Stores "text,position" under keyIndex. There is one value per key, so
                        // confirming an edit on another row replaces the earlier one. Example:
                        // changing row 1 to 5551234 stores "5551234,1".
                        DataPreference.getInstance(activity).savePhoneIndex("" + keyIndex, "" + holder.text_view_descrption_contact_detail.getText().toString() + "," + position);

                    }
                }
            });
            holder.ivAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the shown text, so an edited number is what gets called.
                    String number = holder.text_view_descrption_contact_detail.getText().toString();
                    // Rejects text that contains * or #, and requires a length of 9 to 19
                    // characters before the stricter check. Example: "12345678" has 8 characters,
                    // is refused here and shows the same toast as a failed isValidPhoneNumber.
                    if (!(number.contains("*")) && !(number.contains("#")) && number.length() > 8 && number.length() < 20) {
                        if (QuavelixUtils.isValidPhoneNumber(activity, number)) {

                            // Action code 1 passes an empty address and the shown number.
                            fragment.callFragment(1, "", holder.text_view_descrption_contact_detail.getText().toString());


                        } else
                            Toast.makeText(activity, "" + activity.getString(R.string.tv_invalid_num), Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(activity, "" + activity.getString(R.string.tv_invalid_num), Toast.LENGTH_SHORT).show();
                }
            });
            holder.ivVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Action code 2 passes the shown text without the checks that the audio icon
                    // applies.
                    fragment.callFragment(2, "", holder.text_view_descrption_contact_detail.getText().toString());
                }
            });
            holder.ivEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action code 3 uses the stored address of this row's entry, not any edited
                    // number.
                    fragment.callFragment(3, rowValues.getDestinationAddress(), "");
                }
            });
            holder.ivChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action code 4 passes the stored address and the shown number in normalized
                    // form.
                    fragment.callFragment(4, rowValues.getDestinationAddress(), checkForNumber(holder.text_view_descrption_contact_detail.getText().toString()));
                }
            });

            holder.rl_number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String number = holder.text_view_descrption_contact_detail.getText().toString();
                    // status and isAddChat are checked separately, so both actions run when both
                    // flags are set.
                    if (status) {
                        fragment.setClickRelative(holder.text_view_descrption_contact_detail.getText().toString());
                    }
                    if (isAddChat) {
                        Bundle args = new Bundle();
                        // The name is looked up by the stored address, not by an edited number.
                        String name = QuavelixUtils.getContactNameByNumber(activity, rowValues.getDestinationAddress());
                        args.putString("Name", name);
                        // The bundle gets the normalized number, while MyApplication below
                        // receives the raw stored address.
                        args.putString("Number", checkForNumber(rowValues.getDestinationAddress()));
                        // The start time is read from the parent screen at the moment of the tap.
                        args.putLong("StartTime", fragment.getParent().getTime());
                        args.putBoolean("flag", false);

                        ((MyApplication) fragment.getParent().getApplicationContext()).setName(name);
                        ((MyApplication) fragment.getParent().getApplicationContext()).setNumber(rowValues.getDestinationAddress());
                        // Replaces the current content with a ChatDetailFragment built from args,
                        // using the NONE animation.
                        fragment.getParent().switchContent(fragment.getParent().currentMenu, ChatDetailFragment.newInstance(args), true, QuavelixConstants.FragmentAnimation.NONE);
                    }
                }
            });
        }
        // The same view, new or recycled, now carries this row's text, icons and listeners.
        return vi;
    }

    /**
     * Strips a leading "00" or "+", adds a country code to numbers starting
     * with "0" and removes formatting characters.
     */
    private String checkForNumber(String num) {

        // Starts from the raw input, so a number with none of the handled prefixes passes through
        // to the clean-up step. num must not be empty, because charAt(0) throws on an empty string
        // before the try block is reached.
        number = num;
        // A leading "00" is dropped. Example: "0049 30-123" becomes "4930123". A single leading
        // "0" is passed to QuavelixUtils to add a country code.
        if (num.startsWith("00")) {
            number = "" + num.substring(2);

        } else if (num.charAt(0) == '0') {
            number = QuavelixUtils.checkIfCountryCodeNotExist(activity, num);


        }
        // Tests the original num, so a leading "+" replaces number with everything after it.
        // Example: "+1 (555) 123-4567" becomes "1 (555) 123-4567", and the removals below turn it
        // into "15551234567".
        if (num.charAt(0) == '+') {
            number = "" + num.substring(1);

        }
        try {
            // " x" is removed before spaces, so extension digits join the number. Example:
            // "555-1234 x56" becomes "555-123456", then "555123456".
            number = number.replace(" x", "");
            number = number.replace("-", "");
            number = number.replace("(", "");
            number = number.replace(")", "");
            number = number.replace(".", "");
            number = number.replace(" ", "");
        } catch (Exception e) {

        }
        // The same string also stays in the number field.
        return number;
    }


    /**
     * Alpha 0 hides the icon but keeps its space in the layout; disabling it and making it not
     * clickable keeps taps from reaching it.
     */
    private void setChatDisable(ImageView ivChat) {
        ivChat.setEnabled(false);
        ivChat.setClickable(false);
        ivChat.setAlpha(0.0f);
    }

    /**
     * Used for email rows when status is false. Only the email icon is opaque and clickable. Audio
     * and message are enabled but transparent and not clickable. ivPayment is not passed, so it
     * keeps its earlier state.
     */
    public void setButtonEnable(ImageView ivAudio, ImageView ivVideo, ImageView ivMessage, ImageView ivEmail) {
        ivAudio.setEnabled(true);
        ivAudio.setClickable(false);
        ivAudio.setAlpha(0.0f);

        ivVideo.setEnabled(false);
        ivVideo.setClickable(false);
        ivVideo.setAlpha(0.0f);

        ivMessage.setEnabled(true);
        ivMessage.setClickable(false);
        ivMessage.setAlpha(0.0f);

        ivEmail.setClickable(true);
        ivEmail.setEnabled(true);
        ivEmail.setAlpha(1.0f);
    }

    /**
     * Used for phone rows: audio is the only icon that can be seen and tapped, and the other four
     * are hidden and inert.
     */
    public void setButtonEnablePhone(ImageView ivAudio, ImageView ivVideo, ImageView ivChat, ImageView ivEmail, ImageView ivPayment) {
        ivAudio.setEnabled(true);
        ivAudio.setClickable(true);
        ivAudio.setAlpha(1.0f);

        ivVideo.setEnabled(false);
        ivVideo.setClickable(false);
        ivVideo.setAlpha(0.0f);

        ivChat.setEnabled(false);
        ivChat.setClickable(false);
        ivChat.setAlpha(0.0f);

        ivEmail.setEnabled(false);
        ivEmail.setClickable(false);
        ivEmail.setAlpha(0.0f);
        ivPayment.setEnabled(false);
        ivPayment.setClickable(false);
        ivPayment.setAlpha(0.0f);

    }

    /**
     * Used for mobile rows when isQuavelix is set: audio, video and chat can be seen and tapped,
     * and email is hidden. ivPayment is not passed, so it keeps its earlier state.
     */
    public void setButtonEnableQuavelix(ImageView ivAudio, ImageView ivVideo, ImageView ivChat, ImageView ivEmail) {
        ivAudio.setEnabled(true);
        ivAudio.setClickable(true);
        ivAudio.setAlpha(1.0f);

        // the row's branch sets it GONE first, as on every row; an app user's mobile row shows it
        ivVideo.setVisibility(View.VISIBLE);
        ivVideo.setEnabled(true);
        ivVideo.setClickable(true);
        ivVideo.setAlpha(1.0f);

        ivChat.setEnabled(true);
        ivChat.setClickable(true);
        ivChat.setAlpha(1.0f);

        ivEmail.setEnabled(false);
        ivEmail.setClickable(false);
        ivEmail.setAlpha(0.0f);

    }

    /**
     * All five icons become transparent and inert. When status or isAddChat is set, the only
     * action left on the row is a tap on the number area.
     */
    public void setButtonEnableAll(ImageView ivAudio, ImageView ivVideo, ImageView ivChat, ImageView ivEmail, ImageView ivPayment) {
        ivAudio.setEnabled(false);
        ivAudio.setClickable(false);
        ivAudio.setAlpha(0.0f);

        ivVideo.setEnabled(false);
        ivVideo.setClickable(false);
        ivVideo.setAlpha(0.0f);

        ivChat.setEnabled(false);
        ivChat.setClickable(false);
        ivChat.setAlpha(0.0f);

        ivEmail.setEnabled(false);
        ivEmail.setClickable(false);
        ivEmail.setAlpha(0.0f);
        ivPayment.setEnabled(false);
        ivPayment.setClickable(false);
        ivPayment.setAlpha(0.0f);

    }

    public void preValidation() {

    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // The rule's own failure message. Only the CheckBox branch shows it.
        String message = failedRule.getFailureMessage();

        // For TextView and any other view, a failed rule clears isValidNumber; for a CheckBox, the
        // message is shown in a toast.
        if (failedView instanceof TextView) {
            isValidNumber = false;
        } else if (failedView instanceof CheckBox) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        } else {
            isValidNumber = false;
        }
    }

    public void onValidationCancelled() {

    }

    @Override
    public void onValidationSucceeded() {
        // Set only when every annotated rule passes, while onValidationFailed clears it.
        isValidNumber = true;
    }
}
