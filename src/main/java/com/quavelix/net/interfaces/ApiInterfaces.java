/*
 * Declares Retrofit 1 endpoints, and Retrofit builds the implementation from the annotations. Each
 * method returns void and takes a Callback, so calls run asynchronously and deliver the raw
 * Response. getFeed sends its map as query parameters on a GET, while every other method posts its
 * HashMap as a form-encoded body, since @FieldMap needs @FormUrlEncoded.
 */
package com.quavelix.net.interfaces;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.QueryMap;

public interface ApiInterfaces {

    @GET("/users/self/feed")
	void getFeed(
			@QueryMap Map<String, String> filters,
			Callback<Response> callback);

	@FormUrlEncoded
	@POST("/user/history")
	void getHistory(@FieldMap HashMap<String, String> param,
					  Callback<Response> callback);

	@FormUrlEncoded
	@POST("/user/getTarrifRateDetail")
	void getTarrifRates(@FieldMap HashMap<String, String> param,
			Callback<Response> apiCallback);
	
	@FormUrlEncoded
	@POST("/social/getSocialContactsList")
	void syncContactList (@FieldMap HashMap<String, String> param,
			Callback<Response> apiCallback);
	
	@FormUrlEncoded
	@POST("/social/updateAccount")
	void updateAccount(@FieldMap HashMap<String, String> param,
			Callback<Response> apiCallback);

	@FormUrlEncoded
	@POST("/social/newPostStatus")
	void createNewPost(@FieldMap HashMap<String, String> params, Callback<Response> apiCallback);
}
