package com.quavelix.net.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavelix.net.R;
import com.quavelix.net.modal.Chat;
import com.quavelix.net.ui.CircleImageView;
import com.quavelix.net.utils.FontUtils;
import com.quavelix.net.utils.QuavelixUtils;
import com.xabber.android.data.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Lists chat threads with a display name, a last-message preview, a relative time and an avatar
 * taken from vCard image bytes keyed by thread id.
 */
public class ChatAdapter extends ArrayAdapter<Chat> {

	private Activity activity;
    private ArrayList<Chat> data;
    public  Resources res;
    private Chat tempValues = null;
    private static LayoutInflater inflater = null;
    private Typeface myTypeface_neue_medium;
    private Typeface myTypeface_neue_regular;

    private int index = 0;
	private HashMap<String, byte[]> vCards;
 
    public ChatAdapter(Activity a, ArrayList<Chat> d, Resources resLocal, HashMap<String, byte[]> arVCards) {
        super(a, R.layout.chat_listview_item, d);
        activity = a;
        data = d;
        res = resLocal;
        myTypeface_neue_medium=FontUtils.myTypeface_neue_medium(a);
        myTypeface_neue_regular=FontUtils.myTypeface_neue_regular(a);

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.vCards = arVCards;
    }
    
	/**
	 * Replaces the thread list and the avatar map, then redraws the rows.
	 */
	public  void setProfileImages(ArrayList<Chat> data,HashMap<String, byte[]> arVcards){
		this.vCards = arVcards;
		this.data = data;
	    notifyDataSetChanged();
	}

	public int getCount() {
		return data.size();
	}

	public static class ViewHolder {
		public TextView textName, textTime;
		public TextView textMessage;
		public CircleImageView ivCustomer;

	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		ViewHolder holder;

		if (convertView == null) {
			vi = inflater.inflate(R.layout.chat_listview_item, null);
			holder = new ViewHolder();
			holder.textName = (TextView) vi.findViewById(R.id.topText);
			holder.textMessage = (TextView) vi.findViewById(R.id.bottomText);
			holder.textTime = (TextView) vi.findViewById(R.id.yestadayText);
			holder.textName.setTypeface(myTypeface_neue_medium);
			holder.textMessage.setTypeface(myTypeface_neue_regular);
			holder.textTime.setTypeface(myTypeface_neue_regular);
			holder.ivCustomer = (CircleImageView) vi.findViewById(R.id.iv_customer);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		if (data.size() <= 0) {
			holder.textName.setText("No Data");

		} else {

			tempValues = data.get(position);
			String name = null;

			try {
				// A numeric thread id is first looked up as a contact name, falling back to the id
				// itself. A Quavelix contact whose DID equals the id then overrides that name. A
				// non-numeric id, or any exception, shows the raw id.
				if (QuavelixUtils.isNumeric(tempValues.getThreadID())) {
					name = ((MyApplication) activity.getApplicationContext()).getContactName(tempValues.getThreadID());
					if (name.isEmpty())
						name = tempValues.getThreadID();
					for (int j = 0; j < ((MyApplication) activity.getApplicationContext()).getMyQuavelixContacts().size(); j++) {

						if (((MyApplication) activity.getApplicationContext()).getMyQuavelixContacts().get(j).getDID().equals("" + tempValues.getThreadID())) {
							name = ((MyApplication) activity.getApplicationContext()).getMyQuavelixContacts().get(j).getName();
							break;
						}
					}
				} else {
					name = tempValues.getThreadID();
				}
			} catch (Exception e) {
				name = tempValues.getThreadID();
			}
			if (name == null) {
				holder.textName.setText(tempValues.getThreadID());
			} else {
				holder.textName.setText(name);
			}

			// Messages carrying the "##image##" marker show "Image" as their preview instead of
			// the raw text.
			if (tempValues.getMessage().contains("##image##")) {
				holder.textMessage.setText("Image");
			} else {
				holder.textMessage.setText(tempValues.getMessage());
			}

			// The stored date must match "MMM dd,yyyy hh:mm:ss a", as setChat stores it. If parsing
			// fails, the time label is blanked rather than left with a recycled row's value.
			SimpleDateFormat formatter = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a");

			try {
				Date convertedDate = formatter.parse(tempValues.getDate());

				Date currentDate = new Date();
				holder.textTime.setText(DateUtils.getRelativeTimeSpanString(convertedDate.getTime(), currentDate.getTime(), 0));
			} catch (Exception e) {
				holder.textTime.setText("");
			}

			// Avatar bytes are decoded only when the map has an entry for this thread; else the
			// row shows the default picture. Each decoded bitmap is also written to disk.
			holder.ivCustomer.setImageResource(R.drawable.silhoutte_icon);
			try {
				if (vCards != null && vCards.size() > 0) {
					if (vCards.get(data.get(position).getThreadID()) != null) {
						byte[] imageInfo = vCards.get(data.get(position).getThreadID());
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inMutable = true;
						Bitmap bmp = BitmapFactory.decodeByteArray(imageInfo, 0, imageInfo.length, options);
						if (bmp != null) {
							((CircleImageView) vi.findViewById(R.id.iv_customer)).setImageBitmap(bmp);
							saveImage(bmp, data.get(position).getThreadID());
						}
					}
				}
			} catch (Exception e) {
			}

		}
		return vi;
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG to <external storage>/Quavelix/<picName>.jpg. Any
	 * existing file is deleted first, and write failures are ignored.
	 */
	private void saveImage(Bitmap finalBitmap, String picName) {

		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/Quavelix");
		myDir.mkdirs();
		String fname = picName + ".jpg";
		File file = new File(myDir, fname);
		if (file.exists())
			file.delete();
		try {
			FileOutputStream out = new FileOutputStream(file);
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();

		} catch (Exception e) {
		}
	}

}
