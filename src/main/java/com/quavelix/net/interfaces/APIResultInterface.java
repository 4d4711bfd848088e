/*
 * Receives response or error text from ConnectionManager's request methods as plain strings.
 */
package com.quavelix.net.interfaces;

public interface APIResultInterface {
	void onFailure(String response);
	void onFailureMessage(String response);
	void onResult(String response);
}
