package com.quavelix.net.manager;

import com.quavelix.net.modal.ContactGroup;
import com.quavelix.net.modal.JSONObjectModal;
import com.quavelix.net.modal.TwitterModal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelperManager {

	/**
	 * json for search by phone number
	 * 
	 * @param number
	 *            search phone number
	 * @return content
	 */
	public JSONObject getJsonByPhoneNumber(String number, String countrycode, String devicename) {
		JSONObject body = new JSONObject();
		try {
			body
					.put("post_phone",
							number);
			body
					.put("post_country_code",
							countrycode);
			body
					.put("post_imei",
							devicename);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}


	/**
	 * json for confirmation code
	 * 
	 * @param code
	 *            confirmation code
	 * @return content
	 */
	public JSONObject getJsonForConfirmationCode(String code, String customer_id) {
		JSONObject body = new JSONObject();
		try {
			body
					.put("i_account",
							customer_id);
			body
					.put("code",
							code);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * json for social feeds
	 * 
	 * @return content
	 */
	public JSONObject getJsonSocialFeedByGroupId(String customer_id, int group_id) {
		JSONObject body = new JSONObject();
		try {
			body
					.put("i_account",
							customer_id);
			body
					.put("group_id",
							group_id);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * json for update facebook
	 * 
	 * @return content
	 */
	public JSONObject getJsonUpdateFacebook(String customer_id, String social_type, String fb_id, String fb_token) {
		JSONObject body = new JSONObject();
		try {
			body
					.put("i_account",
							customer_id);
			body
					.put("social_type",
							social_type);
			body
					.put("fb_id",
							fb_id);
			body
					.put("fb_token",
							fb_token);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * json for new user post
	 * 
	 * @return content
	 */
	public JSONObject getJsonNewPost(String customer_id, String social_type, String post_text) {
		JSONObject body = new JSONObject();
		try {
			body
					.put("i_account",
							customer_id);
			body
					.put("social_type",
							social_type);
			body
					.put("text",
							post_text);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * json for update twitter
	 * 
	 * @return content
	 */
	public JSONObject getJsonUpdateTwitter(String customer_id, String social_type, long id, String name, String auth_token, String auth_secret) {
		JSONObject body = new JSONObject();
		try {
			body
					.put("i_account",
							customer_id);
			body
					.put("social_type",
							social_type);
			body
					.put("tw_id",
							id);
			body
					.put("tw_screenname",
							name);
			body
					.put("tw_oauth_token",
							auth_token);
			body
					.put("tw_oauth_secret",
					auth_secret);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}


	/**
	 * json for update instagram
	 * 
	 * @return content
	 */
	public JSONObject getJsonUpdateInstagram(String customer_id, String insta_id, String social_type, String insta_auth) {
		JSONObject body = new JSONObject();
		try {
			body
					.put("i_account",
							customer_id);
			body
					.put("insta_id",
							insta_id);
			body
					.put("social_type",
							social_type);
			body
					.put("insta_oauth_token",
							insta_auth);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * json for get by account id
	 * 
	 * @param accountid
	 *            accountid
	 * 
	 * @return content
	 */
	public JSONObject getJsonByAccountId(String accountid) {
		JSONObject body = new JSONObject();
		try {
			body
					.put("i_account",
							accountid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}



	/**
	 * parse the JSONObject and put result in JavaBeans
	 * 
	 * @param jsonResponse
	 *            result from Server
	 * @return JSONObjectModal JavaBeans
	 */
	public JSONObjectModal populateJsonObjectModal(JSONObject jsonResponse) {
		JSONObjectModal jsonObjectModal = null;
		try {
			jsonObjectModal = new JSONObjectModal();
			jsonObjectModal.setJsonStatus(jsonResponse
					.getInt("status"));


				Object result = jsonResponse.get("result");
				if(result != null && result instanceof JSONObject) {
					jsonObjectModal.setJsonResult(jsonResponse.getJSONObject("result"));
				}
				else {
					jsonObjectModal.setResultString(jsonResponse.getString("result"));
					
				}
			jsonObjectModal.setJsonMessage(jsonResponse
					.getString("message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObjectModal;
	}

	/**
	 * parse the JSONError and put result in JavaBeans
	 * 
	 * @param jsonResponse
	 *            result from Server
	 * @return JSONObjectModal JavaBeans
	 */
	public JSONObjectModal populateJsonError(String jsonResponse) {
		JSONObjectModal jsonObjectModal = new JSONObjectModal();
		jsonObjectModal.setJsonMessage(jsonResponse);

		return jsonObjectModal;
	}

	/**
	 * parse the JSONArray and put groups in JavaBeans
	 * 
	 * @param result
	 *            result from Server
	 * @return list of ContactGroup JavaBeans
	 */
	public List<ContactGroup> populateJsonGroupsList(JSONArray result) {
		List<ContactGroup> list = new ArrayList<ContactGroup>();
		JSONObject item = null;
		for(int i=0 ;i < result.length(); i++) { 
			try {
				item = result.getJSONObject(i);
			if (item != null) {
				ContactGroup cg = new ContactGroup();
				cg.setDefault_group(item
						.getString("default_group"));
				cg.setId(item
						.getInt("id"));
				cg.setImage(item
						.getString("image"));
				cg.setTitle(item
						.getString("title"));
				list.add(cg);
			}		
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * parse the JSONArray and put tweets in JavaBeans
	 * 
	 * @param result
	 *            result from Server
	 * @return list of TwitterModal JavaBeans
	 */
	public List<TwitterModal> populateJsonTwitterList(JSONArray result) {
		List<TwitterModal> list = new ArrayList<TwitterModal>();
		JSONObject item = null;
		for(int i=0 ;i < result.length(); i++) { 
			try {
				item = result.getJSONObject(i);
			if (item != null) {
				TwitterModal twitter = new TwitterModal();

				twitter.setGroupId(item.getInt("default_group"));
				twitter.setId(item.getInt("id"));
				twitter.setProfileImage(item.getString("profile_image"));
				twitter.setTweetCreatedAt(item.getString("tweet_created_at"));
				twitter.setTweetId(item.getLong("tweet_id"));
				twitter.setTweetMediaUrl(item.getString("tweet_media_url"));
				twitter.setTweetText(item.getString("tweet_text"));
				twitter.setTwitterName(item.getString("twitter_name"));
				twitter.setTwitterScreenname(item.getString("twitter_screenname"));
				twitter.setUserSocialId(item.getString("user_social_id"));

				list.add(twitter);
			}		
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;
	}

}
