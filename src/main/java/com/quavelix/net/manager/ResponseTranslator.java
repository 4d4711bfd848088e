/*
 * Converts server JSON strings into model objects with Gson. Tariff rates and history both map to
 * TarrifRates, and currencies map to CurrencyConverter.
 */
package com.quavelix.net.manager;

import com.google.gson.Gson;
import com.quavelix.net.modal.CurrencyConverter;
import com.quavelix.net.modal.TarrifRates;

public class ResponseTranslator {
	
	public static TarrifRates getTarrifRates(String _response) {
		Gson gson = new Gson();
		TarrifRates result = null;
		try {
			result = gson.fromJson(_response, TarrifRates.class);
		} catch (Exception ex) {
			
		}
		// Stays null when Gson throws on malformed input. The other two methods behave the same
		// way, so callers must check for null.
		return result;
	}

	
	public static TarrifRates getHistory(String _response) {
		Gson gson = new Gson();
		TarrifRates result = null;
		try {
			result = gson.fromJson(_response, TarrifRates.class);
		} catch (Exception ex) {
			
		}
		return result;
	}

	public static CurrencyConverter getCurrencies(String _response) {
		Gson gson = new Gson();
		CurrencyConverter result = null;
		try {
			result = gson.fromJson(_response, CurrencyConverter.class);
		} catch (Exception ex) {
			
		}
		return result;
	}

}
