package com.quavelix.net.modal;

/**
 * Gson root of the currency feed: {"list": {"resources": [{"resource": {"fields": {...}}}]}}.
 */
public class CurrencyConverter {

    private ResourceList list;

    public ResourceList getList() {
        return list;
    }
}
