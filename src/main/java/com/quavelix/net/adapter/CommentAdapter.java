/*
 * Fills one list row per comment with the commenter's full name, the display time, the comment
 * text and a profile picture loaded asynchronously by the shared image loader. Recycled row views
 * are reused, but their child views are found again on every getView call because no holder is
 * kept.
 */
package com.quavelix.net.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavelix.net.R;
import com.quavelix.net.modal.Comments;
import com.quavelix.net.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment screen Adapter
 */
public class CommentAdapter extends BaseAdapter {

    /**
     * The comments given to the constructor; getCount, getItem and getView all read this list directly.
     */
    private List<Comments> mEntries = new ArrayList<Comments>();
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions profileOption;

    public CommentAdapter(final Context context, List<Comments> entries) {
        mContext = context;
        mEntries = entries;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Profile display options are fetched from Utils once and reused for every row's picture.
		profileOption = Utils.getInstance(mContext).setProfileDisplayOption();

    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public Comments getItem(int position) {
        // Unlike getItemId, this returns the Comments object itself.
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View retval = convertView;

        if (retval == null) {
            // Passing the parent with attachToRoot false applies the row layout's own layout
            // parameters while leaving the ListView to attach the row.
            retval = mLayoutInflater.inflate(R.layout.comment_list_item, parent, false);
        }

        TextView textViewHeading = (TextView) retval.findViewById(R.id.text_view_heading_social);
        TextView descriptionText = (TextView) retval.findViewById(R.id.text_view_descrption);
        TextView textViewDateInfo = (TextView) retval.findViewById(R.id.date_info);

        ImageView imageViewProfile = (ImageView) retval.findViewById(R.id.iv_social_item);
      
        textViewHeading.setText(mEntries.get(position).getCommentorFullName());
        textViewDateInfo.setText(mEntries.get(position).getShowTime());
        descriptionText.setText(mEntries.get(position).getCommentText());
        // A recycled ImageView gets a fresh request for the current comment's picture URL.
        imageLoader.displayImage(mEntries.get(position).getCommentorProfilePictureUrl(), imageViewProfile, profileOption);

        return retval;
    }

}
