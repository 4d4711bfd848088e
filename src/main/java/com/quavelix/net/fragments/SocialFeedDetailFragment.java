/*
 * Shows one social feed post and its comments, taken from the feed item that the hosting
 * MainActivity holds in feedDetailNode when the view is created. onCreateView reuses a cached root
 * view, reloads the image options and then runs setupViews. setupViews fills the header, chooses
 * the network icon from the feed type and, when comments exist, hands off to AddingListITems. That
 * method sorts the comment list newest first and inflates one row per comment directly into a
 * LinearLayout, loading each commenter's picture through the shared image loader.
 */
package com.quavelix.net.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Profile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavelix.net.MainActivity;
import com.quavelix.net.R;
import com.quavelix.net.adapter.CommentAdapter;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.modal.Comments;
import com.quavelix.net.modal.Feed;
import com.quavelix.net.modal.SocialFeed;
import com.quavelix.net.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SocialFeedDetailFragment extends BaseFragment implements IOnBackPressed, View.OnClickListener {
	private View view;
	/**
	 * Shared singleton loader, used for the post image and for every commenter picture.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<SocialFeed> tweetsList = new ArrayList<SocialFeed>();
	private LinearLayout layoutRoot, postDetailRoot;
	private CommentAdapter commentAdapter;
	private ListView listView;
	private DisplayImageOptions profileOption, postOptions;
	private ImageView Img_Profile, Img_Post;
	private TextView txt_UserName, txt_Post;
	private List<Feed> instagramFeed = new ArrayList<Feed>();
	private List<Feed> AllTypeFeedList = new ArrayList<Feed>();
	private int selectedGroupId;
	private Feed feedObject;

	public static SocialFeedDetailFragment newInstance() {
		SocialFeedDetailFragment socialFragment = new SocialFeedDetailFragment();
		return socialFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Unlike the root-view reuse alone, setupViews runs on every call here, so a reused view
		// is filled again from whatever feed item the activity holds now.
		if (view == null) {
			view = inflater.inflate(R.layout.instagram_detail_item, container, false);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}

		// The cast requires the host to be MainActivity, and feedDetailNode must already hold an
		// item, because setupViews calls methods on it right away.
		feedObject = ((MainActivity) getActivity()).feedDetailNode;
		
		profileOption = Utils.getInstance(getActivity()).setProfileDisplayOption();
		postOptions = Utils.getInstance(getActivity()).setPostDisplayOption();

		setupViews(view);
		return view;
	}

	public void onBackClicked(View view) {
		this.getParent().finish();
	}

	private void setupViews(View view) {

		commentAdapter = new CommentAdapter(this.getParent(), feedObject.getCommentsList());

		txt_UserName = (TextView) view.findViewById(R.id.insta_detail_txt_userName);
		layoutRoot = (LinearLayout) view.findViewById(R.id.insta_layout_listview);
		postDetailRoot = (LinearLayout) view.findViewById(R.id.postdetail_layout_root);
		postDetailRoot.setOnClickListener(this);

		txt_Post = (TextView) view.findViewById(R.id.insta_detail_txt_post);
		Img_Post = (ImageView) view.findViewById(R.id.insta_detail_img_Post);
		Img_Profile = (ImageView) view.findViewById(R.id.insta_detail_img_user);
		
		
		txt_UserName.setText(feedObject.getUserFullName());
		txt_Post.setText(feedObject.getPostText());
		
		txt_Post.setMovementMethod(new ScrollingMovementMethod());
		// An empty URL leaves the image view as laid out; a non-empty one clears its padding
		// before the loader fills it.
		if(feedObject.getPostImageUrl().length() > 0)
		{
			Img_Post.setPadding(0, 0, 0, 0);
			imageLoader.displayImage(feedObject.getPostImageUrl(), Img_Post, postOptions);
		}

		// Feed types 0 and 1 get their own icons; every other value gets the third.
		if (feedObject.getFeedType() == 0)
			Img_Profile.setImageResource(R.drawable.fb_icon_to_select);
		else if (feedObject.getFeedType() == 1)
			Img_Profile.setImageResource(R.drawable.twitter_icon_to_select);
		else
			Img_Profile.setImageResource(R.drawable.inst_icon_to_select);

		// Errors while building the comment rows are printed and swallowed, so the post itself
		// still shows; with no comments, the list area keeps its layout's visibility.
		try {
			if (feedObject.getCommentsList().size() > 0) {
				layoutRoot.setVisibility(View.VISIBLE);
				AddingListITems();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Pops only this fragment while others remain on the host stack, and finishes the activity
		// otherwise; unlike the payment screen, the bottom bar is not touched here.
		if (getParent().stackSize() > 1)
			getParent().onlypopFragment();
		else {
			getParent().finish();
		}
	}

	/**
	 * Returns the parent activity's application context.
	 */
	@Override
	public Context getContext() {
		return this.getParent().getApplicationContext();
	}

	/**
	 * Add SubViews of LinearLayout
	 */
	private void AddingListITems() {

		List <Comments> commentList = feedObject.getCommentsList();
		layoutRoot.removeAllViews();//the cached view still holds the rows of an earlier visit
		
		// Compares the created times as text, rhs against lhs, which gives descending order: "20"
		// sorts before "15". The sort reorders the list returned by getCommentsList in place.
		Collections.sort(commentList, new Comparator<Comments>() {
			@Override
			public int compare(Comments lhs, Comments rhs) {
				String time1 = String.valueOf(lhs.getCreatedTime());
				String time2 = String.valueOf(rhs.getCreatedTime());
				return time2.compareTo(time1);
			}

		});
		
		
		for (int i = 0; i < commentList.size(); i++) {
			// A fresh row is inflated for each comment with no parent, filled in, and then added
			// to layoutRoot.
			LayoutInflater inflater = (LayoutInflater) this
					.getParent()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mLinearView = inflater.inflate(R.layout.comment_list_item,
					null);

			TextView textViewHeading = (TextView) mLinearView
					.findViewById(R.id.text_view_heading_social);
			TextView descriptionText = (TextView) mLinearView
					.findViewById(R.id.text_view_descrption);
			TextView textViewDateInfo = (TextView) mLinearView
					.findViewById(R.id.date_info);

			ImageView imageViewProfile = (ImageView) mLinearView
					.findViewById(R.id.iv_social_item);

			textViewHeading.setText(commentList.get(i)
					.getCommentorFullName());
			textViewDateInfo.setText(commentList.get(i).getShowTime());
			descriptionText.setText(commentList.get(i).getCommentText());

			
			// For feed type 0, the current logged-in profile id is compared with the commenter id,
			// ignoring case. A match uses the post's own profile picture URL; any other
			// commenter's picture is fetched by id through Utils. Other feed types use the URL
			// carried on the comment.
			if(feedObject.getFeedType() == 0)
			{
				Profile profile = Profile.getCurrentProfile();
				if(profile.getId().equalsIgnoreCase(commentList.get(i).getCommentorId())) {
					imageLoader.displayImage(feedObject.getProfilePictureUrl(), imageViewProfile, profileOption);
				}
				else
				{
					Utils.getInstance(getParent()).getFacebookUserPicture(commentList.get(i)
											.getCommentorId(), imageLoader, profileOption, imageViewProfile);
				}
			}
			else
				imageLoader.displayImage(commentList.get(i).getCommentorProfilePictureUrl(), imageViewProfile, profileOption);


			layoutRoot.addView(mLinearView);
			// Item Clicked
			mLinearView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getParent(), "Clicked item;",
							Toast.LENGTH_SHORT).show();
				}

			});

		}

	}

	@Override
	public void onClick(View view) 
	{
	}
}
