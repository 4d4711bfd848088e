/*
 * Callback that receives a location as a single String result.
 */
package com.quavelix.net.interfaces;

public interface RetreiveLocationInterface {
	public void onResult(String location);
}
