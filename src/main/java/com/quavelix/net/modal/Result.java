/*
 * Holds a total string, a rate list and an xdr_list; both lists start empty, so their getters on a
 * fresh object return an empty list, not null.
 */
package com.quavelix.net.modal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Result {


    private String total;


    @SerializedName("rate_list")
    @Expose
    private List<RateList> rateList = new ArrayList<RateList>();

    /**
     * Has no SerializedName, so Gson matches it by its field name; a Gson set to require Expose
     * would skip it.
     */
    private ArrayList<XdrList> xdr_list = new ArrayList<>();

    public ArrayList<XdrList> getXdr_list() {
        return xdr_list;
    }

    public void setXdr_list(ArrayList<XdrList> xdr_list) {
        this.xdr_list = xdr_list;
    }

    /**
     *
     * @return
     * The rateList
     */
    public List<RateList> getRateList() {
        return rateList;
    }

    /**
     *
     * @param rateList
     * The rate_list
     */
    public void setRateList(List<RateList> rateList) {
        this.rateList = rateList;
    }

}
