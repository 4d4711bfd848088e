package com.quavelix.net.modal;

/**
 * One record of the call, payment or subscription history (an element of "xdr_list").
 */
public class XdrList {

    private String account_id;
    // Calling and called number.
    private String CLI;
    private String CLD;
    // Seconds charged.
    private double charged_quantity;
    private double charged_amount;
    // Seconds since the epoch.
    private long unix_connect_time;

    public String getAccount_id() {
        return account_id;
    }

    public String getCLI() {
        return CLI;
    }

    public String getCLD() {
        return CLD;
    }

    public double getCharged_quantity() {
        return charged_quantity;
    }

    public double getCharged_amount() {
        return charged_amount;
    }

    public long getUnix_connect_time() {
        return unix_connect_time;
    }
}
