package com.quavelix.net.modal;

/**
 * The quote of one currency: its symbol, such as "EUR=X", and its price.
 */
public class Fields {

    private String symbol;
    private String price;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getPrice() {
        return price;
    }
}
