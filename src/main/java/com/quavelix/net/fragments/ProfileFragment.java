/*
 * Shows and edits the user's profile (name, email, two numbers and a picture) and saves it to
 * local storage and to an XMPP vCard. setUIContents fills the two numbers from default shared
 * preferences. If the first-time flag is true it reads the local copy; otherwise ProfileTask loads
 * the vCard, and the local copy is the fallback when none arrives. A picture from camera or
 * gallery reaches onActivityResult and is held in the bitmap field until Save. Save writes
 * preferences and a JPEG file, then builds a VCard with a downscaled avatar and passes it to
 * ProfileTask with a VCardManager for the first enabled account.
 */
package com.quavelix.net.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavelix.net.AccountManager;
import com.quavelix.net.R;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.interfaces.ProfileInterface;
import com.quavelix.net.tasks.ProfileTask;
import com.quavelix.net.ui.CircleImageView;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixGoogleAnalytics;
import com.quavelix.net.utils.QuavelixUtils;
import com.xabber.android.data.connection.ConnectionThread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class ProfileFragment extends BaseFragment implements IOnBackPressed, View.OnClickListener  {

    /**
     * Set in saveVCard just before saveProfileUsingTask reads it, so the two must stay in that
     * order.
     */
    private VCardManager vCardManager;
    private VCard vcard;

    /**
     * Kept across onCreateView calls so the layout is inflated only once per fragment instance.
     */
    private View view;
    /**
     * Set in onAttach and used to resolve preference key strings in setUIContents and loadLocally.
     */
    private Activity context;
    private SharedPreferences prefs;
    private LinearLayout llEditName,llEditEmail ,llEditingName,llEditingEmail;
    private EditText editName , editEmail;
    private TextView textName , textEmail, tvProfileEdit ,tvProfileCancel,textPhoneNumber,textQuavelixNumber;
    /**
     * Read from preferences in setUIContents, then reused by setContentsOfCard for display and by
     * saveVCard as the vCard's home and work phones.
     */
    private String quavelixNumber = "", phoneNumber = "";
    private CircleImageView civProfilePic;
    private Button btnSave;
    /**
     * The picture that the next Save will store. loadLocally, setContentsOfCard, onActivityResult
     * and pickFileResponse set it. Cancel does not clear it.
     */
    private  Bitmap bitmap;
    private ProgressDialog progressDialog;
    private ConnectionThread connectionThread;

    public static ProfileFragment newInstance() {

        ProfileFragment profileFragment = new ProfileFragment();
        return profileFragment;
    }

    public static ProfileFragment newInstance(Bundle args) {
        ProfileFragment profileFragment = new ProfileFragment();
        return profileFragment;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A reused view may still sit in its old container, and a View can have only one parent.
        // It is detached first so the new container can add it.
        if (view == null)
            view = inflater.inflate(R.layout.profile, container, false);
        else {

            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        QuavelixGoogleAnalytics.screenTracking(getParent(), QuavelixConstants.QuavelixAnalytics.ProfileScreenEvent);
        // Runs on every onCreateView, so views are looked up again and profile data is reloaded
        // each time the fragment is shown.
        setUIContents();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    private void setUIContents() {
        view.findViewById(R.id.iv_back_profile).setVisibility(View.VISIBLE);
        view.findViewById(R.id.iv_back_profile).setOnClickListener(this);

        // Not cancelable, and handed to ProfileTask for both loading and saving.
        progressDialog = new ProgressDialog(getParent());
        progressDialog.setMessage("" + getString(R.string.tv_plz_wait));
        progressDialog.setCancelable(false);

        tvProfileEdit = (TextView) view.findViewById(R.id.tv_profile_edit);
        tvProfileCancel = (TextView) view.findViewById(R.id.tv_profile_cancel);
        tvProfileEdit.setOnClickListener(this);
        tvProfileCancel.setOnClickListener(this);

        // Starts in display mode: the Edit link is shown, and Cancel and the edit rows are hidden.
        tvProfileEdit.setVisibility(View.VISIBLE);
        tvProfileCancel.setVisibility(View.GONE);

        editName = (EditText) view.findViewById(R.id.etv_edit_name);
        editEmail = (EditText) view.findViewById(R.id.etv_edit_email);
        civProfilePic = (CircleImageView) view.findViewById(R.id.civ_profile);
        civProfilePic.setOnClickListener(this);
        textName = (TextView) view.findViewById(R.id.tv_name);
        textEmail = (TextView) view.findViewById(R.id.tv_email);
        textPhoneNumber = (TextView) view.findViewById(R.id.tv_phone_number);
        textQuavelixNumber = (TextView) view.findViewById(R.id.tv_quavelix_number);
        btnSave = (Button) view.findViewById(R.id.btn_profile_save);
        btnSave.setOnClickListener(this);
        llEditName = (LinearLayout) view.findViewById(R.id.ll_name);
        llEditEmail = (LinearLayout) view.findViewById(R.id.ll_email);
        llEditingName = (LinearLayout) view.findViewById(R.id.ll_edit_name);
        llEditingEmail = (LinearLayout) view.findViewById(R.id.ll_edit_email);
        llEditingName.setVisibility(View.GONE);
        llEditingEmail.setVisibility(View.GONE);

        prefs = PreferenceManager.getDefaultSharedPreferences(getParent());


        phoneNumber = prefs.getString(getParent().getString(R.string.phone_number),"");
        quavelixNumber = prefs.getString(getParent().getString(R.string.did), "");
        // The preference defaults are "", so a missing value shows as an empty field.
        textPhoneNumber.setText(""+phoneNumber);
        textQuavelixNumber.setText(""+quavelixNumber);

        // Any exception here leaves the display with only the two numbers filled in.
        try{
            if(prefs.getBoolean(context.getString(R.string.txt_profile_first_time),false)){
                loadLocally();
            } else
                loadVCard();

        } catch (Exception e){}
    }

    private void loadLocally(){

        try{
            // When no proper save has been recorded, the form opens straight in edit mode and both
            // Edit and Cancel are hidden, so Save is the only way out of it.
            if (!prefs.getBoolean(context.getString(R.string.txt_proper_save), false)) {

                llEditingName.setVisibility(View.VISIBLE);
                llEditingEmail.setVisibility(View.VISIBLE);

                llEditName.setVisibility(View.GONE);
                llEditEmail.setVisibility(View.GONE);

                tvProfileEdit.setVisibility(View.GONE);
                tvProfileCancel.setVisibility(View.GONE);
            }else{
                textName.setText(""+ prefs.getString(context.getString(R.string.txt_profile_name_pref), ""));
                textEmail.setText(""+ prefs.getString(context.getString(R.string.txt_profile_email_pref), ""));
                editName.setText(""+textName.getText().toString());
                editEmail.setText(""+textEmail.getText().toString());

                // Same path that saveImage writes, so the picture shown here is the one from the
                // last save.
                String path = Environment.getExternalStorageDirectory().toString()+"/Quavelix/ProfilePic.jpg";

                File imgFile  = new  File(""+path);
                // With no file, or bytes that cannot be decoded, the picture view and the bitmap
                // field stay unchanged.
                if(imgFile.exists()){

                     Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    if(myBitmap != null){
                        bitmap = myBitmap;
                        // Posted to the UI thread because this method is also reached from the
                        // ProfileTask load callback.
                        getParent().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                civProfilePic.setImageBitmap(myBitmap);
                            }
                        });
                    }
                }


            }
        }catch (Exception e){}

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        back();


    }

    /**
     * Hides the keyboard, then pops this fragment if the parent's stack holds more than one,
     * otherwise finishes the activity.
     */
    private void back(){
        QuavelixUtils.hideKeyboard(getParent(),editName);

        if (getParent().stackSize() > 1) {
            getParent().popFragments();
        } else {
            getParent().finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.civ_profile:
                showImageChooser();
                break;

            case R.id.iv_back_profile:
                back();
                break;

            case R.id.tv_profile_edit:
                editMode();
                break;

            case R.id.tv_profile_cancel:
                cancelChanges();
                break;

            case R.id.btn_profile_save:
                saveProfile();
                break;
        }
    }

    public void showImageChooser() {
        // The item order fixes the index passed to performImgPicAction: 0 is camera, 1 is gallery.
        String[] items = {""+getString(R.string.tv_camera), ""+getString(R.string.tv_gallery)};
        new android.app.AlertDialog.Builder(getParent()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                performImgPicAction(which);
            }
        }).show();
    }

    private void performImgPicAction(int which){

        // Index 1 opens the gallery and any other index opens the camera. Request codes 2 and 1
        // must match the checks in onActivityResult.
        if (which == 1) {

            Intent galleryIntent;
            // From API 20 up, ACTION_GET_CONTENT is used; older versions pick from the MediaStore
            // images URI.
            if (Build.VERSION.SDK_INT > 19) {
                galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            } else {
                galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }

            galleryIntent.setType("image/*");

            startActivityForResult(Intent.createChooser(galleryIntent, "" + getString(R.string.tv_select_picture)), 2); //SELECT_FILE
        } else {

            Intent cameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(Intent.createChooser(cameraIntent, ""+getString(R.string.tv_capture_picture)), 1); //REQUEST_CAMERA
        }




    }


    private void editMode(){

        llEditName.setVisibility(View.GONE);
        llEditEmail.setVisibility(View.GONE);

        llEditingName.setVisibility(View.VISIBLE);
        llEditingEmail.setVisibility(View.VISIBLE);


        tvProfileCancel.setVisibility(View.VISIBLE);
        tvProfileEdit.setVisibility(View.GONE);

        // Seeds the edit fields from the displayed text so unsaved edits from an earlier cancel do
        // not reappear.
        editName.setText(""+textName.getText());
        editEmail.setText(""+textEmail.getText());

        editName.requestFocus();
        QuavelixUtils.openKeyboard(getParent(), editName);

    }

    private void cancelChanges(){
        llEditName.setVisibility(View.VISIBLE);
        llEditEmail.setVisibility(View.VISIBLE);

        llEditingName.setVisibility(View.GONE);
        llEditingEmail.setVisibility(View.GONE);

        tvProfileCancel.setVisibility(View.GONE);
        tvProfileEdit.setVisibility(View.VISIBLE);

        // Discards edits by restoring the edit fields from the displayed values. Only text is
        // reverted; the bitmap field keeps any newly picked picture.
        editName.setText(""+textName.getText());
        editEmail.setText(""+textEmail.getText());
        editName.requestFocus();
        QuavelixUtils.hideKeyboard(getParent(), editName);

    }

    private void saveProfile(){

        // Only an empty name is rejected, and the form stays in edit mode. A name of spaces
        // passes, and the email may be empty.
        if (editName.getText().toString().isEmpty()) {
            Toast.makeText(getParent(), ""+getString(R.string.tv_plz_enter_name), Toast.LENGTH_SHORT).show();
            return;
        }

        llEditName.setVisibility(View.VISIBLE);
        llEditEmail.setVisibility(View.VISIBLE);

        llEditingName.setVisibility(View.GONE);
        llEditingEmail.setVisibility(View.GONE);

        tvProfileCancel.setVisibility(View.GONE);
        tvProfileEdit.setVisibility(View.VISIBLE);

        textName.setText(""+editName.getText().toString());
        textEmail.setText(""+editEmail.getText().toString());

        // Takes the current picture, which may be null, so saving works without a picture.
        saveVCard(bitmap);

    }

    private void loadVCard(){

        // Loading passes null for the manager and card. Only onLoadContactVCard matters: a null
        // card falls back to loadLocally, otherwise the card fills the form.
        ProfileTask profileTask = new ProfileTask(getParent(), progressDialog, null , null , new ProfileInterface() {
            @Override
            public void onResult(boolean success) {

            }

            @Override
            public void onLoadVCard(ArrayList<VCard> cards) {

            }
            @Override
            public void onLoadContactVCard(VCard vCard) {
                if(vCard==null){
                    loadLocally();
                } else
                    setContentsOfCard(vCard);
            }
        });
        profileTask.loadProfileInFragment();
    }

    private void setContentsOfCard(VCard vCard){
        try{

            textName.setText(""+vCard.getFirstName());
            textEmail.setText(""+vCard.getEmailHome());
            editName.setText(""+textName.getText().toString());
            editEmail.setText(""+textEmail.getText().toString());

            textPhoneNumber.setText(""+phoneNumber);
            textQuavelixNumber.setText(""+quavelixNumber);



            // With no avatar, or bytes that fail to decode, the picture shown earlier stays.
            if(vCard.getAvatar()!=null){


                byte[] bytes=vCard.getAvatar();

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Requests a mutable bitmap, since this decoded avatar becomes the bitmap field
                // and may be saved again.
                options.inMutable = true;
                final Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,options);

                if(bmp != null){
                    bitmap = bmp;
                    getParent().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            civProfilePic.setImageBitmap(bmp);
                        }
                    });
                }


            }
        }catch (Exception e){}
    }

    /**
     * Decodes bounds first, then halves the size while both halves stay at least 128. For example,
     * 1000x800 becomes 500x400 (scale 2), then 250x200 (scale 4); 125 would be below 128, so it
     * stops at scale 4 and decodes about 250x200.
     */
    private  Bitmap makeBitemap(byte[]  avatar){
        if (avatar == null) {
            return null;
        }
        // load image to determine the size
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(avatar, 0, avatar.length,
                bitmapOptions);

        int scale = 1;
        int width_tmp = bitmapOptions.outWidth;
        int height_tmp = bitmapOptions.outHeight;
        while (true) {
            // If the bounds decode fails, outWidth is -1, -1/2 is 0, and the loop exits at once
            // with scale 1.
            if (width_tmp / 2 < 128 || height_tmp / 2 < 128) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // decode the image with the sample size
        BitmapFactory.Options resultOptions = new BitmapFactory.Options();
        resultOptions.inSampleSize = scale;
        Bitmap resultBitmap = BitmapFactory.decodeByteArray(avatar, 0, avatar.length,
                resultOptions);

        return resultBitmap;
    }



    /**
     * Stores the displayed name and email under the keys loadLocally reads. commit writes them
     * synchronously before the file and vCard steps.
     */
    private void savePrefAccount(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getString(R.string.txt_profile_name_pref), "" + textName.getText().toString());
        editor.putString(getString(R.string.txt_profile_email_pref), ""+textEmail.getText().toString());
        editor.commit();

        // With no picture, the existing ProfilePic.jpg is left in place, so loadLocally keeps
        // showing the earlier picture.
        if(bitmap != null)
            saveImage(bitmap);

    }
     /**
      * Writes the picture to the folder and file name that loadLocally reads. The old file is
      * deleted first and the new one is written as JPEG at quality 90. Errors are only printed.
      */
     private void saveImage(Bitmap finalBitmap) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/Quavelix");
        myDir.mkdirs();

        String fname = "ProfilePic.jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();

        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {

            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void saveVCard(Bitmap bitmap){
        try{
            SharedPreferences.Editor editor = prefs.edit();
            // Marks the profile as properly saved, so later screens show the saved values in
            // display mode rather than forcing edit mode.
            editor.putBoolean(getString(R.string.txt_profile_first_time), false);
            editor.putBoolean(getString(R.string.txt_proper_save), true);
            editor.commit();

        }catch (Exception e){}

        savePrefAccount();
        byte[] byteArray = null;

        // The picture is compressed to JPEG, decoded again at a reduced sample size, and
        // recompressed. If that decode returns null, the exception is caught and the first
        // full-size JPEG bytes are kept.
        if(bitmap != null){
            try{
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

                byteArray = stream.toByteArray();

                Bitmap bitmap1 = makeBitemap(byteArray);

                ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                bitmap1.compress(Bitmap.CompressFormat.JPEG, 90, stream1);

                byteArray = stream1.toByteArray();

            }catch (Exception e){}
        }

        vcard = new VCard();

        try{

            // Uses the first account in iteration order. With no enabled account, next() throws,
            // the exception is swallowed, and no vCard is sent, although the local save has
            // already happened.
            Collection<String> account = AccountManager.getInstance().enabledAccounts;
            Iterator<String> iter = account.iterator();
            String acc = iter.next();
            connectionThread = AccountManager.getInstance().getAccount(acc).getConnectionThread();
            // Without a connection thread the vCard is built but never sent.
            if(connectionThread != null){
                vCardManager = VCardManager.getInstanceFor(connectionThread.getXMPPConnection());
                vcard.setFirstName(""+textName.getText().toString());
                vcard.setEmailHome(""+textEmail.getText().toString());
                vcard.setNickName(""+textName.getText().toString());
                // The phone number is stored as the home voice phone and the second number as the
                // work voice phone.
                vcard.setPhoneHome("VOICE", "" + phoneNumber);
                vcard.setPhoneWork("VOICE", "" + quavelixNumber);

                if (byteArray != null)
                    vcard.setAvatar(byteArray);

                saveProfileUsingTask();
            }

        }catch (Exception e){}

    }

    private void saveProfileUsingTask(){
        // Uses the vCardManager and vcard fields set by saveVCard. All callbacks are empty, so the
        // screen does not react to the save's outcome.
        ProfileTask profileTask = new ProfileTask(getParent(), progressDialog, vCardManager , vcard , new ProfileInterface() {
            @Override
            public void onResult(boolean success) {
            }

            @Override
            public void onLoadVCard(ArrayList<VCard> cards) {

            }

            @Override
            public void onLoadContactVCard(VCard vCard) {

            }
        });
        profileTask.saveProfile();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Code 2 is the gallery; code 1 is the camera.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                pickFileResponse(data);
            } else if (requestCode == 1) {

                if(data == null) return;

                Uri uriData = data.getData();

                // Some camera apps return a content URI; that result then goes through the same
                // path as a gallery pick.
                if(uriData != null){
                    getParent().getContentResolver().notifyChange(uriData, null);
                    pickFileResponse(data);
                    return;
                }

                if(data.getExtras() == null) return;

                try{

                    // Without a URI, the camera returns only a small thumbnail in the "data"
                    // extra, and that becomes the picture.
                    final Bitmap photo = (Bitmap) data.getExtras().get("data");

                    if(photo != null){
                        bitmap = photo;

                        getParent().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                civProfilePic.setImageBitmap(photo);
                            }
                        });
                    }

                }catch (Exception e){}


            }

        }

    }

    private void pickFileResponse(Intent data){
        if (data != null) {

            Uri selectedImageUri = data.getData();
            String filePath;
            // From API 20 up, media-documents URIs are resolved by getNewDevicesPath and all other
            // URIs by getPath.
            if (Build.VERSION.SDK_INT > 19) {
                if (selectedImageUri
                        .toString()
                        .startsWith(
                                "content://com.android.providers.media.documents/document/")) {
                    filePath = QuavelixUtils.getNewDevicesPath(
                            getParent(), selectedImageUri);
                } else {
                    filePath = QuavelixUtils.getPath(getParent(), selectedImageUri);
                }
            } else {
                filePath = QuavelixUtils.getPath(getParent(), selectedImageUri);
            }

            if (filePath != null && !filePath.isEmpty()) {
                try {

                    final File imageFile = new File(filePath);

                    String ts = "";
                    try{
                        ExifInterface exif = new ExifInterface(filePath);
                        // If the orientation tag is absent, getAttribute returns null and ts
                        // becomes the text "null". parseInt then throws, and the image is used
                        // unrotated.
                        ts =""+ exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                        System.out.println(""+ts);
                    }catch (Exception e){
                    }

                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();

                    Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmOptions);
                    if (imageFile.exists()) {

                        try{
                            int orientation =Integer.parseInt(""+ts);
                            bitmap = applyOrientation(bitmap, orientation);
                        }catch (Exception e){}
                        QuavelixUtils.saveToCacheFile(bitmap);
                        // The local variable shadows the field, so this.bitmap is needed to store
                        // the picture for Save.
                        this.bitmap = bitmap;
                        getParent().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                civProfilePic.setImageBitmap(ProfileFragment.this.bitmap);
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }


    /**
     * Only EXIF codes for 90, 180 and 270 degrees rotate the image; normal, flipped and unknown
     * codes return the input unchanged. For example, a 4000x3000 image tagged ROTATE_90 comes back
     * as 3000x4000.
     */
    private Bitmap applyOrientation(Bitmap bitmap, int orientation){

        int rotate = 0;
        switch(orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            default:
                return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.postRotate(rotate);
        // Passing true filters the rotated pixels, and the new bitmap replaces the input
        // reference.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);

        return bitmap;

    }

}
