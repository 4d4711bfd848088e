/*
 * Binds a list of Feed posts to rows of social_feed_list_item, showing the author name, time,
 * text, a profile picture and an optional post image. The list starts empty and is replaced as a
 * whole by updateEntries, which also asks attached views to redraw; getCount, getItem and getView
 * all read that current list. Images are loaded through the shared ImageLoader with two display
 * option sets built once in the constructor by Utils, one for profile pictures and one for post
 * images. The nested task class downloads one bitmap over HTTP off the main thread and sets it on
 * an ImageView it holds weakly.
 */
package com.quavelix.net.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavelix.net.R;
import com.quavelix.net.modal.Feed;
import com.quavelix.net.modal.SocialFeed;
import com.quavelix.net.utils.Utils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SocialFeedAdapterTemp extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<Feed> mEntries = new ArrayList<Feed>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions profileOption;
    private DisplayImageOptions postOptions;

    public SocialFeedAdapterTemp(Context context) {
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both option sets are built once here and reused for every row, so changing them means
        // building a new adapter.
        profileOption = Utils.getInstance(mContext).setProfileDisplayOption();
        postOptions = Utils.getInstance(mContext).setPostDisplayOption();
    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public Feed getItem(int position) {
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Only a null convertView inflates a new row; a recycled row keeps its old content, so
        // every view below is reset on each call, including button and post image visibility.
        if (rowView == null) {

            // Passing the parent with false gives the row layout params from the list without
            // attaching it, since the list adds the returned view itself.
            rowView = mLayoutInflater.inflate(R.layout.social_feed_list_item,
                    parent, false);

        }
        // Child views are looked up on every bind instead of being cached in a holder, so each
        // call pays one findViewById per view.
        TextView textViewHeading = (TextView) rowView
                .findViewById(R.id.text_view_heading_social);

        TextView descriptionText = (TextView) rowView
                .findViewById(R.id.text_view_descrption);
        TextView textViewDateInfo = (TextView) rowView
                .findViewById(R.id.date_info);
        ImageView imageViewImage = (ImageView) rowView
                .findViewById(R.id.feed_Img_Post);
        ImageView imageViewProfile = (ImageView) rowView
                .findViewById(R.id.iv_social_item);
        Button btnFacebook = (Button) rowView
                .findViewById(R.id.feed_icon_facebook);
        Button btnInstagram = (Button) rowView
                .findViewById(R.id.feed_icon_instagram);
        Button btnTwitter = (Button) rowView
                .findViewById(R.id.feed_icon_twitter);

        // Feed type picks one visible network button: 0 shows Facebook, 1 shows Twitter, and any
        // other value, such as 2 or -1, shows Instagram. INVISIBLE keeps the hidden buttons' space
        // so the row does not shift.
        if (mEntries.get(position).getFeedType() == 0) {
            btnTwitter.setVisibility(View.INVISIBLE);
            btnFacebook.setVisibility(View.VISIBLE);
            btnInstagram.setVisibility(View.INVISIBLE);
        } else if (mEntries.get(position).getFeedType() == 1) {
            btnTwitter.setVisibility(View.VISIBLE);
            btnFacebook.setVisibility(View.INVISIBLE);
            btnInstagram.setVisibility(View.INVISIBLE);
        } else {
            btnTwitter.setVisibility(View.INVISIBLE);
            btnFacebook.setVisibility(View.INVISIBLE);
            btnInstagram.setVisibility(View.VISIBLE);
        }

        textViewHeading.setText(mEntries.get(position).getUserFullName());
        textViewDateInfo.setText(mEntries.get(position).getShowTime());
        descriptionText.setText(mEntries.get(position).getPostText());

        // The profile picture is requested on every bind, so a recycled row's image view is handed
        // to the loader with the new row's URL.
        imageLoader.displayImage(mEntries.get(position).getProfilePictureUrl(), imageViewProfile, profileOption);
        // The post image URL must not be null because its length is read; an empty string hides
        // the image with GONE, collapsing its space, while any non-empty URL makes the view
        // visible again and loads it.
        if (mEntries.get(position).getPostImageUrl().length() > 0) {
            imageViewImage.setVisibility(View.VISIBLE);
            imageLoader.displayImage(mEntries.get(position).getPostImageUrl(), imageViewImage, postOptions);
        } else {
            imageViewImage.setVisibility(View.GONE);
        }

        return rowView;
    }

    static class ViewHolder {
        TextView headlineName;
        TextView description;
        ImageView imageView;
    }

    /**
     * The caller's list is kept by reference, not copied, so later changes to it show after the
     * next notifyDataSetChanged; it must not be null because getCount reads its size.
     */
    public void updateEntries(List<Feed> entries) {
        mEntries = entries;
        notifyDataSetChanged();
    }

    class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * A weak reference lets the image view be collected if its row goes away before the
         * download ends; onPostExecute then finds null and drops the bitmap.
         */
        private final WeakReference<ImageView> imageViewObj;

        public ImageDownloaderTask(ImageView imageView) {
            imageViewObj = new WeakReference<ImageView>(imageView);

        }

        @Override
        protected Bitmap doInBackground(String... uri) {
            // Only the first argument is used as the URL, so execute needs at least one.
            return downloadBitmap(uri[0]);
        }

        // Once the image is downloaded, associates it to the imageView
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (imageViewObj != null) {
                ImageView imageView = imageViewObj.get();
                if (imageView != null) {
                    // A null bitmap from a failed download leaves the view's current image
                    // unchanged.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }

        /**
         * Returns a bitmap only for HTTP 200 with a body BitmapFactory can decode; any other
         * status, a malformed URL or an I/O error gives null, and errors are logged as a warning.
         */
        private Bitmap downloadBitmap(String url) {
            HttpURLConnection urlConnection = null;
            try {
                URL uri = new URL(url);
                urlConnection = (HttpURLConnection) uri.openConnection();
                int statusCode = urlConnection.getResponseCode();
                if (statusCode != 200) {
                    return null;
                }

                InputStream inputStream = urlConnection.getInputStream();
                if (inputStream != null) {
                    // The stream is fully decoded before the finally block disconnects, because
                    // the return value is computed before finally runs.
                    return BitmapFactory.decodeStream(inputStream);
                }
            } catch (Exception e) {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                Log.w("ImageDownloader", "Error downloading image from " + url);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }
    }

    private void populateSocialFeed() {
        SocialFeed socialFeed = new SocialFeed();
        socialFeed.setHeading("New York Times");
        socialFeed.setName("New York Times");
        socialFeed.setSummary("This is news channel for the news around teh world and US");
        socialFeed
                .setImagePath("http://bestinspired.com/wp-content/uploads/2015/03/4-Nature-Wallpapers-2014-1.jpg");

        SocialFeed socialFeed1 = new SocialFeed();
        socialFeed1.setHeading("New York Times2");
        socialFeed1.setName("New York Times2");
        socialFeed1.setSummary("This is news channel for the news around teh world and US");
        socialFeed1
                .setImagePath("http://bestinspired.com/wp-content/uploads/2015/03/377128-nature.jpg");

        SocialFeed socialFeed2 = new SocialFeed();
        socialFeed2.setHeading("New York Times2");
        socialFeed2.setName("New York Times2");
        socialFeed2.setSummary("This is news channel for the news around teh world and US");
        socialFeed2
                .setImagePath("http://bestinspired.com/wp-content/uploads/2015/03/amazing-bidge.jpg");
    }
}
