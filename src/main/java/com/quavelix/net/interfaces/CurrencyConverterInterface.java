/*
 * Callback that delivers a populated CurrencyConverter object once a currency list is obtained.
 */
package com.quavelix.net.interfaces;

import com.quavelix.net.modal.CurrencyConverter;

public interface CurrencyConverterInterface {
	void onGetCurrenciesList(CurrencyConverter currencyConverter);
}
