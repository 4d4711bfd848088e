package com.quavelix.net.modal;

/**
 * Gson root of the rates and history replies: {"result": {"rate_list": [...], "xdr_list": [...]}}.
 */
public class TarrifRates {

    private Result result;

    public Result getResult() {
        return result;
    }
}
