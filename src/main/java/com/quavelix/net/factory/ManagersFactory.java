/*
 * Hands out one shared HttpManager and one JSONHelperManager through static getters, each creating
 * its instance on the first call and returning that same instance on every later call.
 */
package com.quavelix.net.factory;

import com.quavelix.net.manager.HTTPManagerImpl;
import com.quavelix.net.manager.HttpManager;
import com.quavelix.net.manager.JSONHelperManager;

/**
 * This class will provide the Manager instances whole application.
 */
public class ManagersFactory {

	private static HttpManager httpManager;

	private static JSONHelperManager jsonHelperManager;

	public static HttpManager getHttpManager() {
		if (httpManager == null) {
			httpManager = new HTTPManagerImpl();
		}
		return httpManager;
	}

	public static JSONHelperManager getJSONHelperManager() {
		if (jsonHelperManager == null) {
			jsonHelperManager = new JSONHelperManager();
		}
		return jsonHelperManager;
	}
}
