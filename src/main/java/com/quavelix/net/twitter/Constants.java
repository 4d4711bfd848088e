package com.quavelix.net.twitter;

/**
 * Keys of the App42 cloud app and of the Twitter app that statuses are posted through.
 */
public class Constants {

    public static final String API_KEY = "app42-api-key";
    public static final String SECRET_KEY = "app42-secret-key";
    public static final String CONSUMER_KEY = "twitter-consumer-key";
    public static final String CONSUMER_SECRET = "twitter-consumer-secret";
}
