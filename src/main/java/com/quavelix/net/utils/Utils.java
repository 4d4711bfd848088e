/*
 * Shared helpers for reading streams, building image display options for Universal Image Loader,
 * formatting timestamps, and turning Instagram and Facebook feed JSON into Feed and Comments
 * objects. The Instagram parser runs synchronously on a string that the caller passes in. The
 * Facebook methods start asynchronous Graph requests, and their results arrive later in callbacks.
 * Both parsers use formatDate to build the display time, so a change to its output format shows up
 * in both feeds. The class is a lazily created singleton that keeps the first context it is given.
 */
package com.quavelix.net.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.quavelix.net.interfaces.FeedCompleteListener;
import com.quavelix.net.modal.Comments;
import com.quavelix.net.modal.Feed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Utils {
	private String prefName = "hellaTechQuiz";
	private String Rate_KEY = "rate_key";
	private Context context;
	public static Utils instance;

	private Utils(Context context) {
		this.context = context;
	}

	/**
	 * The first call creates the instance and fixes its context for the life of the process, and
	 * later context arguments are ignored. There is no synchronization, so concurrent first calls
	 * can each build an instance.
	 */
	public static Utils getInstance(Context c) {
		if (instance == null) {
			instance = new Utils(c);
		}
		return instance;
	}

	/**
	 * Lines are joined with no separator, so input "a\nb" comes back as "ab". A null stream
	 * returns an empty string. The stream is closed in the finally block even when reading fails.
	 * Bytes are decoded with the platform default charset.
	 */
	public String streamToString(InputStream inputStream) throws IOException {
		String str = "";
		if (inputStream != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
			} finally {
				inputStream.close();
			}
			str = sb.toString();
		}
		return str;
	}

	// Display options for profile pictures
	public DisplayImageOptions setProfileDisplayOption() {
		// Images are cached in memory only, and each one is scaled to the exact view size.
		// ARGB_8888 keeps an alpha channel for the transparent corners that RoundedBitmapDisplayer
		// draws at a radius of 120 pixels.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(false)
				.resetViewBeforeLoading(false).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new RoundedBitmapDisplayer(120)).build();

		return options;

	}

	// Display options for post images
	public DisplayImageOptions setPostDisplayOption() {
		// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha. That is enough for post
		// images, which are not rounded. EXACTLY_STRETCHED may scale an image up to fill the view.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(false)
				.resetViewBeforeLoading(false).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		return options;

	}

	// Parse an Instagram response and return the converted feed list
	public ArrayList<Feed> getInstagramFeed(String str) {
		// The string must parse to a JSON object, and posts are read from its "data" array. A
		// JSONException, such as one from a post with a missing or null caption, stops the loop,
		// and the posts parsed so far are returned. A missing "data" array makes optJSONArray
		// return null, and the length call below then throws a NullPointerException that this
		// catch does not handle.
		ArrayList<Feed> feedList = new ArrayList<Feed>();
		try {
			JSONObject jsonObj = (JSONObject) new JSONTokener(str)
					.nextValue();

			JSONArray jsonArray = jsonObj.optJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonFeedObject = jsonArray.getJSONObject(i);
				JSONObject jsonUserObject = jsonFeedObject
						.getJSONObject("user");
				String userFullName = jsonUserObject.getString("full_name");
				String userName = jsonUserObject.getString("username");
				// If the full name is empty, the username is used in its place, and comment
				// authors get the same fallback below.
				if (userFullName.length() == 0)
					userFullName = userName;
				String profilepic = jsonUserObject
						.getString("profile_picture");

				// get feed url
				JSONObject jsonImageObject = jsonFeedObject
						.getJSONObject("images");
				JSONObject jsonStandardImageObject = jsonImageObject
						.getJSONObject("standard_resolution");
				String feedImage = jsonStandardImageObject.getString("url");

				// get Comments
				JSONObject jsonCommentsRootObject = jsonFeedObject
						.getJSONObject("comments");
				// optJSONArray returns null when a post's comments object has no "data" array, and
				// the comment loop then throws outside the JSONException catch.
				JSONArray jsonCommentArray = jsonCommentsRootObject
						.optJSONArray("data");

				// get Caption
				JSONObject jsonCaptionObject = jsonFeedObject
						.getJSONObject("caption");
				String postText = jsonCaptionObject.getString("text");
				List<Comments> commentList = new ArrayList<Comments>();
				for (int j = 0; j < jsonCommentArray.length(); j++) {
					JSONObject jsonSingleCommentObject = jsonCommentArray
							.getJSONObject(j);
					JSONObject jsonfromObject = jsonSingleCommentObject
							.getJSONObject("from");
					String creattime = jsonSingleCommentObject
							.getString("created_time");
					String commentPostText = jsonSingleCommentObject
							.getString("text");
					// created_time is in epoch seconds; formatDate and the model expect
					// milliseconds. For example, 1400000000 becomes 1400000000000.
					long value = Long.parseLong(creattime);
					String timetoshow = formatDate(value * 1000);
					value = value * 1000;
					Comments comment = new Comments();

					String commentorfullName = jsonfromObject
							.getString("full_name");
					String commentorusername = jsonfromObject
							.getString("username");
					String commentorprofilePic = jsonfromObject
							.getString("profile_picture");
					if (commentorfullName.length() == 0)
						commentorfullName = commentorusername;
					comment.setCommentorFullName(commentorfullName);
					comment.setCommentorProfilePictureUrl(commentorprofilePic);
					comment.setCommentorUserName(commentorusername);
					comment.setCommentText(commentPostText);
					comment.setCreatedTime(value);
					comment.setShowTime(timetoshow);
					commentList.add(comment);

				}
				Feed feedObj = new Feed();
				// Feed type 2 marks Instagram posts, and Facebook posts use 0.
				feedObj.setFeedType(2);
				feedObj.setPostId(jsonFeedObject.getString("id"));
				feedObj.setUserName(userName);
				feedObj.setUserFullName(userFullName);
				feedObj.setProfilePictureUrl(profilepic);
				feedObj.setPostImageUrl(feedImage);

				// The post's created_time is also in epoch seconds, so the same times-1000
				// conversion applies before formatting and storing it.
				long ts = Long.parseLong(jsonFeedObject
						.getString("created_time"));
				String showTime = formatDate(ts * 1000);
				ts = ts * 1000;
				feedObj.setCreateTime(ts);
				feedObj.setShowTime(showTime);

				feedObj.setCommentsList(commentList);
				feedObj.setPostText(postText);
				feedList.add(feedObj);

			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return feedList;

	}

	// Format date from time stamp
	public String formatDate(long ts) {
		// The result has the form "<weekday> <hh:mm a>". For example, a timestamp at 16:53 local
		// time on a Tuesday gives "Tuesday 04:53 PM", with the AM/PM marker taken from the default
		// locale. Both parts use the device's default time zone.
		String date = null;
		String timePattern = "hh:mm a";
		Log.v("CreatedDate", "before system: " + ts);

		Date localTime = new Date(ts);
		Log.v("CreatedDate", "before formate :" + localTime.toString()
				+ " system: " + ts);

		SimpleDateFormat sdf = new SimpleDateFormat(timePattern);

		try {
			// The Date is turned into a string and parsed back with the deprecated Date.parse to
			// get milliseconds to format. If that throws, date stays null and the result ends in
			// the literal text "null".
			date = sdf.format(Date.parse(localTime.toString()));

		} catch (Exception e) {
			e.printStackTrace();
			Log.v("CreatedDate", "exception:" + e.getMessage());
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(localTime);

		// Calendar numbers weekdays from 1 for Sunday to 7 for Saturday, and the switch cases
		// follow that order.
		int result = calendar.get(Calendar.DAY_OF_WEEK);
		String day = null;
		switch (result) {
		case 1:
			day = "Sunday";
			break;
		case 2:
			day = "Monday";
			break;
		case 3:
			day = "Tuesday";
			break;
		case 4:
			day = "Wednesday";
			break;
		case 5:
			day = "Thursday";
			break;
		case 6:
			day = "Friday";
			break;
		case 7:
			day = "Saturday";
			break;
		}
		Log.v("CreatedDate", "date:" + day + " " + date);
		return day + " " + date;

	}

	/**
	 * The method always returns an empty string straight away. The real picture URL is fetched
	 * asynchronously and loaded into imgView when the Graph response arrives. Without a current
	 * access token, nothing is requested and the image is left as it is.
	 */
	public String getFacebookUserPicture(String id, final ImageLoader loader,
										 final DisplayImageOptions option, final ImageView imgView) {
		boolean hasAccessToken = (AccessToken.getCurrentAccessToken() != null);
		String url = "";
		final Bundle params = new Bundle();
		// With redirect set to false, the picture endpoint answers with JSON that holds data.url
		// rather than the image bytes, and the callback reads that field.
		params.putBoolean("redirect", false);
		if (hasAccessToken) {

			new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + id
					+ "/picture", params, HttpMethod.GET,
					new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							Log.v("FacebookFeed",
									"pic new response:" + response.toString());

							try {
								// This local url hides the outer one, so the method's return value
								// never receives the fetched address.
								String url = response.getJSONObject()
										.getJSONObject("data")
										.getString("url");
								// Errors in the response, such as a missing data object, are
								// caught and logged, and the view is not updated.
								loader.displayImage(url, imgView, option);
								Log.v("FacebookFeed", "pic url:" + url);
							} catch (Exception e) {

								e.printStackTrace();
							}

						}
					}).executeAsync();

		}

		return url;
	}

	public void getCurrentUserPic() {
		// The request asks for the id, name, link and picture fields of the current user. The
		// callback only logs the response, so nothing is returned or stored.
		GraphRequest request = GraphRequest.newMeRequest(AccessToken
				.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				Log.v("FacebookFeed", "pic response:" + response.toString());

			}
		});

		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,link,picture");
		request.setParameters(parameters);
		request.executeAsync();

	}

	/**
	 * The listener fires once, with the posts parsed before any error, so that a failed request
	 * still ends the feed's loading. It never fires when there is no access token.
	 */
	public void getFacebookFeed(final Uri profilePicUri,
								final FeedCompleteListener listener) {
		final List<Feed> feedList = new ArrayList<Feed>();
		boolean hasAccessToken = (AccessToken.getCurrentAccessToken() != null);
		if (hasAccessToken) {
			Log.v("FacebookFeed",
					"Access Token:" + AccessToken.getCurrentAccessToken());
			// No parameters are sent, so the fields returned for each post are whatever the Graph
			// API sends by default for /me/feed.
			new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/feed",
					null, HttpMethod.GET, new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse response) {

					try {
						Log.v("FacebookFeed",
								"response:" + response.toString());
						JSONObject rootObject = response.getJSONObject();
						JSONArray jsonArray = rootObject
								.optJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							String message = "";
							String picture = "";
							JSONObject itemJsonObject = jsonArray
									.getJSONObject(i);

							// The post text comes from "message", then "link" if there is no
							// message, and is otherwise left empty.
							if (itemJsonObject.has("message")) {

								message = itemJsonObject
										.getString("message");
							} else if (itemJsonObject.has("link")) {
								message = itemJsonObject.getString("link");
							}

							JSONObject fromObject = itemJsonObject
									.getJSONObject("from");
							String name = fromObject.getString("name");
							String postId = itemJsonObject.getString("id");
							String creatTime = itemJsonObject
									.getString("updated_time");

							// The Z pattern expects a numeric offset such as +0000. A timestamp
							// that fails to parse leaves time at 0 and showTime null, and the post
							// is still added.
							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy'-'MM'-'dd'T'HH:mm:ssZ",
									Locale.ENGLISH);
							Date date = null;
							String showTime = null;
							long time = 0;
							try {
								date = format.parse(creatTime);
								time = date.getTime();
								// This resolves to this same object, because the private
								// constructor is reached only through getInstance.
								showTime = Utils.getInstance(context)
										.formatDate(time);
								Log.v("FacebookFeed", "not ex:"
										+ date.toString() + "Before:"
										+ creatTime);
							} catch (Exception e) {

								e.printStackTrace();
								Log.v("FacebookFeed", "ex:" + e.getMessage());
							}

							if (itemJsonObject.has("picture")) {
								picture = itemJsonObject
										.getString("picture");
							}
							boolean isHavecomments = itemJsonObject
									.has("comments");

							List<Comments> commentsList = new ArrayList<Comments>();
							if (isHavecomments) {
								JSONObject commentrootObject = itemJsonObject
										.getJSONObject("comments");
								// getJSONArray throws when a comments object has no "data" array.
								// The outer catch then stops the whole loop, and the partial list
								// is delivered.
								JSONArray commentsDataArray = commentrootObject
										.getJSONArray("data");

								for (int j = 0; j < commentsDataArray
										.length(); j++) {
									Comments commentObject = new Comments();
									JSONObject SingleCommentObject = commentsDataArray
											.getJSONObject(j);
									String commentId = SingleCommentObject
											.getString("id");
									String commentCreatedtime = SingleCommentObject
											.getString("created_time");
									String commentorName = SingleCommentObject
											.getJSONObject("from").getString(
													"name");
									String commentorId = SingleCommentObject
											.getJSONObject("from").getString(
													"id");
									String commentText = SingleCommentObject
											.getString("message");

									// The date variable and the parser are reused for each
									// comment. A comment whose time fails to parse keeps a created
									// time of 0 and a null show time.
									date = null;
									String commentshowTime = null;
									long commenttime = 0;
									try {
										date = format.parse(commentCreatedtime);
										commenttime = date.getTime();
										commentshowTime = Utils
												.getInstance(context)
												.formatDate(commenttime);
										Log.v("FacebookFeed", "not ex:"
												+ date.toString()
												+ "Before:"
												+ commentCreatedtime);
									} catch (Exception e) {

										e.printStackTrace();
										Log.v("FacebookFeed",
												"ex:" + e.getMessage());
									}

									commentObject.setCommentText(commentText);
									commentObject.setCreatedTime(commenttime);
									commentObject
											.setCommentorFullName(commentorName);
									commentObject.setCommentId(commentId);
									commentObject
											.setCommentorId(commentorId);
									commentObject.setShowTime(commentshowTime);
									commentsList.add(commentObject);

								}
							}
							Feed feedObject = new Feed();
							feedObject.setFeedType(0);
							feedObject.setPostText(message);
							feedObject.setUserFullName(name);
							feedObject.setPostId(postId);
							feedObject.setCreateTime(time);
							feedObject.setShowTime(showTime);
							feedObject.setPostImageUrl(picture);
							feedObject.setCommentsList(commentsList);
							// Every post gets the same profile picture. A null uri throws here,
							// and the outer catch then ends the loop.
							feedObject.setProfilePictureUrl(profilePicUri
									.toString());
							feedList.add(feedObject);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					listener.onFeedComplete(feedList);

				}
			}).executeAsync();

		} else {
			Log.v("FacebookFeed", "access token null");
		}

	}

}
