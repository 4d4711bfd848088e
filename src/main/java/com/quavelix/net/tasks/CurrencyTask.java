/*
 * Fetches a currency list for the current day in the background, parses it, trims each currency
 * symbol, and passes the result to the CurrencyConverterInterface given at construction. On any
 * failure in the fetch or parse, the listener receives null instead. Each getCurrencies call
 * launches a new task.
 */
package com.quavelix.net.tasks;

import android.os.AsyncTask;

import com.quavelix.net.bl.CurrencyBL;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.interfaces.CurrencyConverterInterface;
import com.quavelix.net.manager.ResponseTranslator;
import com.quavelix.net.modal.CurrencyConverter;

import java.util.Calendar;

public class CurrencyTask {
    private CurrencyConverterInterface currencyConverterInterface;

    public CurrencyTask(CurrencyConverterInterface currencyConverterInterface) {
        this.currencyConverterInterface = currencyConverterInterface;
    }

    public void getCurrencies() {
        new GetCurrencyTask().execute();
    }

    private class GetCurrencyTask extends AsyncTask<Void, Void, CurrencyConverter> {
        public GetCurrencyTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected CurrencyConverter doInBackground(Void... params) {
            CurrencyConverter currencyConverter = null;

            try {
                String month, day;
                // The URL is the base plus the date as the year, a two-digit month and a two-digit
                // day: month 3 and day 5 append the year followed by 0305. Calendar.MONTH counts
                // from zero, hence the +1 below.
                String uri = QuavelixConstants.CURRENCY_URL;
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int m = c.get(Calendar.MONTH) + 1;
                if(m<10)
                    month="0"+m;
                else
                    month=""+m;
                int d = c.get(Calendar.DAY_OF_MONTH);
                if(d<10)
                    day="0"+d;
                else
                    day=""+d;
                uri=uri+year+month+day;
                String result = CurrencyBL.getCurrencies(uri);
                // Keeps only the text from the first "{" to the last "}", dropping anything
                // wrapped around the JSON. With no brace, indexOf returns -1, substring throws,
                // and the task yields null.
                result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
                currencyConverter = ResponseTranslator.getCurrencies(result);
            } catch (Exception ex) {

            }
            return currencyConverter;
        }

        @Override
        protected void onPostExecute(CurrencyConverter responseObject) {
            super.onPostExecute(responseObject);
            if(responseObject!=null) {
                try {
                    // Cuts each symbol at its first "=", so "ABC=X" becomes "ABC". A symbol
                    // without "=" makes substring(0, -1) throw, and the inner catch leaves that
                    // symbol unchanged while the loop goes on.
                    for (int i = 0; i < responseObject.getList().getResources().size(); i++) {
                        String name = responseObject.getList().getResources().get(i).getResource().getFields().getSymbol();
                        try {
                            name = name.substring(0, name.indexOf("="));
                            responseObject.getList().getResources().get(i).getResource().getFields().setSymbol(name);
                        } catch (Exception e) {

                        }
                    }
                } catch (Exception e) {
                }
            }
            // This is called even when responseObject is null, so the listener must handle a
            // failed fetch.
            currencyConverterInterface.onGetCurrenciesList(responseObject);
        }
    }
}
