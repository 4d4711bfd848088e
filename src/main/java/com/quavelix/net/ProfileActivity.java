/*
 * Shows the profile screen where the user enters a name and email and may pick a photo from the
 * camera or the gallery. The chosen image is downsampled, rotated by its EXIF orientation and
 * recompressed into the bitmap field. Saving requires a name, then builds a VCard and sends it
 * over the first enabled account's XMPP connection through ProfileTask. Whether the upload
 * succeeds or not, the name, email and photo are written locally and MainActivity is opened. The
 * proper-save flag is reset to false on open and set to the upload result afterwards, and the back
 * key is consumed, so saving is the only way forward.
 */
package com.quavelix.net;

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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavelix.net.interfaces.ProfileInterface;
import com.quavelix.net.service.QuavelixContactsService;
import com.quavelix.net.tasks.ProfileTask;
import com.quavelix.net.ui.CircleImageView;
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

public class ProfileActivity extends Activity implements View.OnClickListener {

	private TextView tvProfileEdit, tvProfileCancel, textPhoneNumber,
			textQuavelixNumber;
	private EditText editName, editEmail;
	private CircleImageView civProfilePic;
	private Button btnSave;
	/**
	 * Built by saveVCard and read by saveProfileTask, so saveVCard must run first.
	 */
	private VCard vcard;
	private String quavelixNumber = "", phoneNumber = "";
	/**
	 * The picked picture after recompression, or null when none was chosen; saveVCard and
	 * savePrefAccount both read it.
	 */
	private Bitmap bitmap;
	private ProgressDialog progressDialog;
	private SharedPreferences prefs;
	private VCardManager vCardManager;
	private LinearLayout llEditName, llEditEmail, llEditingName, llEditingEmail;
	/**
	 * Kept so that onResult can restore the reply timeout after the upload.
	 */
	private ConnectionThread connectionThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		setUIContents();
		// Contacts service is started each time this screen is created.
		startService(new Intent(this, QuavelixContactsService.class));
	}

	private void setUIContents() {
		// Hidden along with the back key being consumed, so the screen can only be left by saving.
		findViewById(R.id.iv_back_profile).setVisibility(View.GONE);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.tv_plz_wait));
		progressDialog.setCancelable(false);

		tvProfileEdit = (TextView) findViewById(R.id.tv_profile_edit);
		tvProfileCancel = (TextView) findViewById(R.id.tv_profile_cancel);

		tvProfileEdit.setOnClickListener(this);
		tvProfileCancel.setOnClickListener(this);

		tvProfileEdit.setVisibility(View.GONE);
		tvProfileCancel.setVisibility(View.GONE);

		editName = (EditText) findViewById(R.id.etv_edit_name);
		editEmail = (EditText) findViewById(R.id.etv_edit_email);

		civProfilePic = (CircleImageView) findViewById(R.id.civ_profile);
		civProfilePic.setOnClickListener(this);

		textPhoneNumber = (TextView) findViewById(R.id.tv_phone_number);
		textQuavelixNumber = (TextView) findViewById(R.id.tv_quavelix_number);

		btnSave = (Button) findViewById(R.id.btn_profile_save);
		btnSave.setOnClickListener(this);

		llEditName = (LinearLayout) findViewById(R.id.ll_name);
		llEditEmail = (LinearLayout) findViewById(R.id.ll_email);
		llEditingName = (LinearLayout) findViewById(R.id.ll_edit_name);
		llEditingEmail = (LinearLayout) findViewById(R.id.ll_edit_email);

		// The screen opens in edit mode: the input rows are shown and the display rows are hidden.
		llEditingName.setVisibility(View.VISIBLE);
		llEditingEmail.setVisibility(View.VISIBLE);
		llEditName.setVisibility(View.GONE);
		llEditEmail.setVisibility(View.GONE);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		phoneNumber = prefs.getString(getString(R.string.phone_number), "");
		quavelixNumber = prefs.getString(getString(R.string.did), "");

		textPhoneNumber.setText("" + phoneNumber);
		textQuavelixNumber.setText("" + quavelixNumber);

		// On open, the proper-save flag is cleared and the current field contents are stored at
		// once; failures are ignored.
		try {
			properSave(false);
			savePrefAccount();
		} catch (Exception e) {
		}
	}

	private void properSave(boolean properSave) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(getString(R.string.txt_proper_save), properSave);
		editor.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.civ_profile:
			showImageChooser();
			break;
		case R.id.btn_profile_save:
			saveProfile();
			break;

		default:
			break;
		}
	}

	/**
	 * Item order sets which: 0 is the camera, 1 is the gallery.
	 */
	private void showImageChooser() {
		String[] items = { "" + getString(R.string.tv_camera),
				"" + getString(R.string.tv_gallery) };
		new AlertDialog.Builder(this).setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						performImgPicAction(which);
					}
				}).show();
	}

	// When image chooser option from dialog is selected
	private void performImgPicAction(int which) {
		// Gallery uses request code 2 and the camera uses 1; onActivityResult routes on these
		// codes.
		if (which == 1) {
			Intent galleryIntent;
			// Above KitKat the gallery uses ACTION_GET_CONTENT; earlier versions use ACTION_PICK
			// on the media store.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
			} else {
				galleryIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			galleryIntent.setType("image/*");
			startActivityForResult(
					Intent.createChooser(galleryIntent, ""
							+ getString(R.string.tv_select_picture)), 2);
		} else {
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(
					Intent.createChooser(cameraIntent, ""
							+ getString(R.string.tv_capture_picture)), 1);
		}
	}

	/**
	 * An empty name only shows a toast. Otherwise, if building the VCard throws (for example, with
	 * no enabled account), the profile is still saved locally and the app moves on.
	 */
	private void saveProfile() {
		if (editName.getText().toString().isEmpty()) {
			Toast.makeText(this,
					"" + getString(R.string.tv_plz_enter_name),
					Toast.LENGTH_SHORT).show();
		} else {
			// Stops a second tap from starting another save while this one runs.
			btnSave.setOnClickListener(null);
			try {
				saveVCard(bitmap);
			} catch (Exception e) {
				savePrefAccount();
				nextActivity();
			}
		}
	}

	private void nextActivity() {
		Intent mainIntent = new Intent(ProfileActivity.this,
				MainActivity.class);
		startActivity(mainIntent);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		finish();
	}

	/**
	 * Compresses the picture to JPEG at quality 90, passes it through makeBitemap and compresses
	 * it again. If a later step throws, byteArray keeps the bytes from the first compression.
	 */
	private void saveVCard(Bitmap imgBitmap) {
		byte[] byteArray = null;
		if (imgBitmap != null) {
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				imgBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
				byteArray = stream.toByteArray();
				Bitmap bitmap = QuavelixUtils.makeBitemap(byteArray);
				ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream1);
				byteArray = stream1.toByteArray();
			} catch (Exception e) {
			}
		}

		vcard = new VCard();
		String account;
		Collection<String> accounts = AccountManager.getInstance().enabledAccounts;
		Iterator<String> iter = accounts.iterator();
		// next() throws when no account is enabled; saveProfile catches that and saves locally.
		account = iter.next();
		connectionThread = AccountManager.getInstance()
				.getAccount(account).getConnectionThread();
		// With no connection, the upload is skipped and only the local save and navigation happen.
		if (connectionThread == null) {
			savePrefAccount();
			nextActivity();
		} else {
			// Raised to 60000 for the upload; onResult sets it back to 30000.
			connectionThread.getXMPPConnection().setPacketReplyTimeout(
					60000);

			vCardManager = VCardManager.getInstanceFor(connectionThread
					.getXMPPConnection());

			vcard.setFirstName("" + editName.getText().toString());
			vcard.setEmailHome("" + editEmail.getText().toString());
			vcard.setNickName("" + editName.getText().toString());
			// Home phone holds the registered number, and work phone holds the Quavelix number.
			vcard.setPhoneHome("VOICE", "" + phoneNumber);
			vcard.setPhoneWork("VOICE", "" + quavelixNumber);
			if (byteArray != null)
				vcard.setAvatar(byteArray);
			saveProfileTask();
		}

	}

	/**
	 * Runs the upload through ProfileTask with the shared progress dialog. Only onResult acts; the
	 * two load callbacks are left empty.
	 */
	private void saveProfileTask() {
		ProfileTask profileTask = new ProfileTask(ProfileActivity.this,
				progressDialog, vCardManager, vcard,
				new ProfileInterface() {

					@Override
					public void onResult(boolean result) {
						try {
							// Either outcome saves locally and navigates on; only a successful
							// upload marks the profile as properly saved.
							savePrefAccount();
							properSave(result);
							nextActivity();
							// Runs after navigation has started; a failure here is ignored, and
							// the local save has already happened.
							connectionThread.getXMPPConnection()
									.setPacketReplyTimeout(30000);
						} catch (Exception e) {
						}
					}

					@Override
					public void onLoadVCard(ArrayList<VCard> responseObject) {
					}

					@Override
					public void onLoadContactVCard(VCard responseObject) {
					}
				});
		profileTask.saveProfile();
	}

	/**
	 * Marks that the profile has been set up once, stores the name and email synchronously with
	 * commit, and writes the photo file only when a picture was chosen.
	 */
	private void savePrefAccount() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(getString(R.string.txt_profile_first_time),
				true);
		editor.putString(getString(R.string.txt_profile_name_pref), ""
				+ editName.getText().toString());
		editor.putString(getString(R.string.txt_profile_email_pref), ""
				+ editEmail.getText().toString());
		editor.commit();
		if (bitmap != null) {
			saveImage(bitmap);
		}
	}

	/**
	 * Writes <external storage>/Quavelix/ProfilePic.jpg, replacing any earlier file. Write failures
	 * are swallowed.
	 */
	private void saveImage(Bitmap finalBitmap) {
		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/Quavelix");
		myDir.mkdirs();
		String fname = "ProfilePic.jpg";
		File file = new File(myDir, fname);
		if (file.exists())
			file.delete();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				out.close();
			}

		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the user on this screen until they save.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery results (code 2) always go to pickFileResponse. Camera results (code 1) do too
		// when they carry a URI; otherwise the thumbnail bitmap in the "data" extra is used.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 2) {
				pickFileResponse(data);
			} else if (requestCode == 1) {
				if (data != null) {
					Uri uriData = data.getData();
					if (uriData != null) {
						// Tells observers of that URI it changed before the image is read from it.
						getContentResolver().notifyChange(uriData, null);
						pickFileResponse(data);
					} else {
						if (data.getExtras() != null) {
							try {
								final Bitmap photo = (Bitmap) data.getExtras()
										.get("data");
								if (photo != null) {
									// The field holds the recompressed copy, but the view below
									// shows the original photo.
									bitmap = photo;
									try {
										ByteArrayOutputStream stream = new ByteArrayOutputStream();
										bitmap.compress(
												Bitmap.CompressFormat.JPEG, 90,
												stream);
										byte[] byteArray = stream.toByteArray();
										bitmap = QuavelixUtils
												.makeBitemap(byteArray);
									} catch (Exception e) {
									}

									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											civProfilePic.setImageBitmap(photo);
										}
									});
								}
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Turns the returned URI into a file path. Above KitKat, media-documents URIs need
	 * getNewDevicesPath; all others use getPath. Null or empty paths are ignored.
	 */
	private void pickFileResponse(Intent data) {
		if (data != null) {
			Uri selectedImageUri = data.getData();
			String imgPath;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				if (selectedImageUri
						.toString()
						.startsWith(
								"content://com.android.providers.media.documents/document/")) {
					imgPath = QuavelixUtils.getNewDevicesPath(this,
							selectedImageUri);
				} else {
					imgPath = QuavelixUtils.getPath(this, selectedImageUri);
				}
			} else {
				imgPath = QuavelixUtils.getPath(this, selectedImageUri);
			}

			if (imgPath != null && !imgPath.isEmpty()) {
				// Stays "" if the EXIF read fails; a missing tag becomes "null". Either way,
				// parseInt below throws and rotation and recompression are skipped.
				String exifOrientation = "";
				try {
					ExifInterface exif = new ExifInterface(imgPath);
					exifOrientation = exif
							.getAttribute(ExifInterface.TAG_ORIENTATION);
					System.out.println("" + exifOrientation);
				} catch (Exception e) {
				}

				try {
					File imgFile = new File(imgPath);
					Bitmap bitmap;
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					// A bounds-only pass picks the sample size, so a full-size photo is not
					// decoded whole.
					bmOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imgFile.getAbsolutePath(), bmOptions);
					bmOptions.inJustDecodeBounds = false;
					bmOptions.inSampleSize = 1;
					// Doubles the sample size until the longer side fits 1024. For a 4000×3000
					// image: 4000/1, then 4000/2=2000, then 4000/4=1000, which stops at 4 and
					// decodes at about 1000×750. If the bounds pass fails, outWidth is -1 and the
					// size stays 1.
					while (Math.max(bmOptions.outWidth, bmOptions.outHeight) / bmOptions.inSampleSize > 1024) {
						bmOptions.inSampleSize *= 2;
					}
					bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(),
							bmOptions);
					if (imgFile.exists() && bitmap != null) {
						try {
							bitmap = applyOrientation(bitmap,
									Integer.parseInt("" + exifOrientation));
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 90,
									stream);
							byte[] byteArray = stream.toByteArray();
							bitmap = QuavelixUtils.makeBitemap(byteArray);
						} catch (Exception e) {
						}

						// Set even when rotation or recompression failed; it then holds the
						// decoded but unrotated bitmap.
						this.bitmap = bitmap;

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								civProfilePic.setImageBitmap(ProfileActivity.this.bitmap);
							}
						});
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * EXIF orientation 3 maps to 180°, 6 to 90° and 8 to 270°. Any other value, including 1 for
	 * normal, returns the input unchanged.
	 */
	private Bitmap applyOrientation(Bitmap bitmap, int orientation) {
		int rotate = 0;
		switch (orientation) {
		case 3:
			rotate = 180;
			break;
		case 6:
			rotate = 90;
			break;
		case 8:
			rotate = 270;
			break;
		default:
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix mtx = new Matrix();
		mtx.postRotate(rotate);
		// Makes a new, filtered bitmap; at 90° or 270° the sides swap, so 1000×750 becomes
		// 750×1000.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
		return bitmap;
	}
}
