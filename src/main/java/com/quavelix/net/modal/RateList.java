package com.quavelix.net.modal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one rate entry. Each field maps to its JSON key through SerializedName, and Expose
 * lets an Expose-only Gson include it. All numbers are boxed, so any absent key reads back as
 * null. Check for null before unboxing to int or double.
 */
public class RateList {

    @SerializedName("i_tariff")
    @Expose
    private Integer iTariff;
    @SerializedName("i_dest")
    @Expose
    private Integer iDest;
    @SerializedName("i_rate")
    @Expose
    private Integer iRate;
    @SerializedName("i_dest_group")
    @Expose
    private Integer iDestGroup;
    /**
     * i_offpeak and i_rate_formula are typed Object. Gson by default fills them with whatever JSON
     * arrives: a Double for a number, a String, a Boolean, a List, or a map for a nested object.
     * Callers must check the runtime type before casting.
     */
    @SerializedName("i_offpeak")
    @Expose
    private Object iOffpeak;
    /**
     * Interval and price values are stored as received. Nothing in this class relates an interval
     * to a price, or checks for zero or negative values.
     */
    @SerializedName("interval_1")
    @Expose
    private Integer interval1;
    @SerializedName("interval_n")
    @Expose
    private Integer intervalN;
    /**
     * Prices are Double, which is binary floating point, so 0.1 + 0.2 gives 0.30000000000000004.
     * Round before showing or comparing amounts.
     */
    @SerializedName("price_1")
    @Expose
    private Double price1;
    @SerializedName("price_n")
    @Expose
    private Double priceN;
    /**
     * Each op_ field mirrors a plain field one for one: interval, price, preference, route
     * category and huntstop. Keep the pairs in step when adding a field.
     */
    @SerializedName("op_interval_1")
    @Expose
    private Integer opInterval1;
    @SerializedName("op_interval_n")
    @Expose
    private Integer opIntervalN;
    @SerializedName("op_price_1")
    @Expose
    private Double opPrice1;
    @SerializedName("op_price_n")
    @Expose
    private Double opPriceN;
    /**
     * hidden, discontinued, forbidden, huntstop, op_huntstop and reverse_rating are strings, not
     * booleans. Any flag test has to compare text.
     */
    @SerializedName("hidden")
    @Expose
    private String hidden;
    @SerializedName("discontinued")
    @Expose
    private String discontinued;
    @SerializedName("forbidden")
    @Expose
    private String forbidden;
    @SerializedName("preference")
    @Expose
    private Integer preference;
    @SerializedName("huntstop")
    @Expose
    private String huntstop;
    @SerializedName("route_category")
    @Expose
    private Integer routeCategory;
    @SerializedName("op_route_category")
    @Expose
    private Integer opRouteCategory;
    @SerializedName("op_preference")
    @Expose
    private Integer opPreference;
    @SerializedName("op_huntstop")
    @Expose
    private String opHuntstop;
    @SerializedName("i_rate_formula")
    @Expose
    private Object iRateFormula;
    @SerializedName("reverse_rating")
    @Expose
    private String reverseRating;
    /**
     * special_price_1 and special_price_n follow the same Double rules as the other prices.
     */
    @SerializedName("special_price_1")
    @Expose
    private Double specialPrice1;
    @SerializedName("special_price_n")
    @Expose
    private Double specialPriceN;
    /**
     * Gson parses the nested destination_detail object into a DestinationDetail. The field is null
     * when the key is absent.
     */
    @SerializedName("destination_detail")
    @Expose
    private DestinationDetail destinationDetail;
    /**
     *
     * @return
     * The iTariff
     */
    public Integer getITariff() {
        return iTariff;
    }

    /**
     *
     * @param iTariff
     * The i_tariff
     */
    public void setITariff(Integer iTariff) {
        this.iTariff = iTariff;
    }

    /**
     *
     * @return
     * The iDest
     */
    public Integer getIDest() {
        return iDest;
    }

    /**
     *
     * @param iDest
     * The i_dest
     */
    public void setIDest(Integer iDest) {
        this.iDest = iDest;
    }

    /**
     *
     * @return
     * The iRate
     */
    public Integer getIRate() {
        return iRate;
    }

    /**
     *
     * @param iRate
     * The i_rate
     */
    public void setIRate(Integer iRate) {
        this.iRate = iRate;
    }


    /**
     *
     * @return
     * The iOffpeak
     */
    public Object getIOffpeak() {
        return iOffpeak;
    }

    /**
     *
     * @param iOffpeak
     * The i_offpeak
     */
    public void setIOffpeak(Object iOffpeak) {
        this.iOffpeak = iOffpeak;
    }

    /**
     *
     * @return
     * The interval1
     */
    public Integer getInterval1() {
        return interval1;
    }

    /**
     *
     * @param interval1
     * The interval_1
     */
    public void setInterval1(Integer interval1) {
        this.interval1 = interval1;
    }

    /**
     *
     * @return
     * The intervalN
     */
    public Integer getIntervalN() {
        return intervalN;
    }

    /**
     *
     * @param intervalN
     * The interval_n
     */
    public void setIntervalN(Integer intervalN) {
        this.intervalN = intervalN;
    }

    /**
     *
     * @return
     * The price1
     */
    public Double getPrice1() {
        return price1;
    }

    /**
     *
     * @param price1
     * The price_1
     */
    public void setPrice1(Double price1) {
        this.price1 = price1;
    }

    /**
     *
     * @return
     * The priceN
     */
    public Double getPriceN() {
        return priceN;
    }

    /**
     *
     * @param priceN
     * The price_n
     */
    public void setPriceN(Double priceN) {
        this.priceN = priceN;
    }

    /**
     *
     * @return
     * The opInterval1
     */
    public Integer getOpInterval1() {
        return opInterval1;
    }

    /**
     *
     * @param opInterval1
     * The op_interval_1
     */
    public void setOpInterval1(Integer opInterval1) {
        this.opInterval1 = opInterval1;
    }

    /**
     *
     * @return
     * The opIntervalN
     */
    public Integer getOpIntervalN() {
        return opIntervalN;
    }

    /**
     *
     * @param opIntervalN
     * The op_interval_n
     */
    public void setOpIntervalN(Integer opIntervalN) {
        this.opIntervalN = opIntervalN;
    }

    /**
     *
     * @return
     * The opPrice1
     */
    public Double getOpPrice1() {
        return opPrice1;
    }

    /**
     *
     * @param opPrice1
     * The op_price_1
     */
    public void setOpPrice1(Double opPrice1) {
        this.opPrice1 = opPrice1;
    }

    /**
     *
     * @return
     * The opPriceN
     */
    public Double getOpPriceN() {
        return opPriceN;
    }

    /**
     *
     * @param opPriceN
     * The op_price_n
     */
    public void setOpPriceN(Double opPriceN) {
        this.opPriceN = opPriceN;
    }

    /**
     *
     * @return
     * The hidden
     */
    public String getHidden() {
        return hidden;
    }

    /**
     *
     * @param hidden
     * The hidden
     */
    public void setHidden(String hidden) {
        this.hidden = hidden;
    }

    /**
     *
     * @return
     * The discontinued
     */
    public String getDiscontinued() {
        return discontinued;
    }

    /**
     *
     * @param discontinued
     * The discontinued
     */
    public void setDiscontinued(String discontinued) {
        this.discontinued = discontinued;
    }

    /**
     *
     * @return
     * The forbidden
     */
    public String getForbidden() {
        return forbidden;
    }

    /**
     *
     * @param forbidden
     * The forbidden
     */
    public void setForbidden(String forbidden) {
        this.forbidden = forbidden;
    }

    /**
     *
     * @return
     * The preference
     */
    public Integer getPreference() {
        return preference;
    }

    /**
     *
     * @param preference
     * The preference
     */
    public void setPreference(Integer preference) {
        this.preference = preference;
    }

    /**
     *
     * @return
     * The huntstop
     */
    public String getHuntstop() {
        return huntstop;
    }

    /**
     *
     * @param huntstop
     * The huntstop
     */
    public void setHuntstop(String huntstop) {
        this.huntstop = huntstop;
    }

    /**
     *
     * @return
     * The routeCategory
     */
    public Integer getRouteCategory() {
        return routeCategory;
    }

    /**
     *
     * @param routeCategory
     * The route_category
     */
    public void setRouteCategory(Integer routeCategory) {
        this.routeCategory = routeCategory;
    }

    /**
     *
     * @return
     * The opRouteCategory
     */
    public Integer getOpRouteCategory() {
        return opRouteCategory;
    }

    /**
     *
     * @param opRouteCategory
     * The op_route_category
     */
    public void setOpRouteCategory(Integer opRouteCategory) {
        this.opRouteCategory = opRouteCategory;
    }

    /**
     *
     * @return
     * The opPreference
     */
    public Integer getOpPreference() {
        return opPreference;
    }

    /**
     *
     * @param opPreference
     * The op_preference
     */
    public void setOpPreference(Integer opPreference) {
        this.opPreference = opPreference;
    }

    /**
     *
     * @return
     * The opHuntstop
     */
    public String getOpHuntstop() {
        return opHuntstop;
    }

    /**
     *
     * @param opHuntstop
     * The op_huntstop
     */
    public void setOpHuntstop(String opHuntstop) {
        this.opHuntstop = opHuntstop;
    }

    /**
     *
     * @return
     * The iRateFormula
     */
    public Object getIRateFormula() {
        return iRateFormula;
    }

    /**
     *
     * @param iRateFormula
     * The i_rate_formula
     */
    public void setIRateFormula(Object iRateFormula) {
        this.iRateFormula = iRateFormula;
    }

    /**
     *
     * @return
     * The reverseRating
     */
    public String getReverseRating() {
        return reverseRating;
    }

    /**
     *
     * @param reverseRating
     * The reverse_rating
     */
    public void setReverseRating(String reverseRating) {
        this.reverseRating = reverseRating;
    }

    /**
     *
     * @return
     * The specialPrice1
     */
    public Double getSpecialPrice1() {
        return specialPrice1;
    }

    /**
     *
     * @param specialPrice1
     * The special_price_1
     */
    public void setSpecialPrice1(Double specialPrice1) {
        this.specialPrice1 = specialPrice1;
    }

    /**
     *
     * @return
     * The specialPriceN
     */
    public Double getSpecialPriceN() {
        return specialPriceN;
    }

    /**
     *
     * @param specialPriceN
     * The special_price_n
     */
    public void setSpecialPriceN(Double specialPriceN) {
        this.specialPriceN = specialPriceN;
    }

    /**
     *
     * @return
     * The iDestGroup
     */
    public Integer getIDestGroup() {
        return iDestGroup;
    }

    /**
     *
     * @param iDestGroup
     * The i_dest_group
     */
    public void setIDestGroup(Integer iDestGroup) {
        this.iDestGroup = iDestGroup;
    }


    /**
     * Returns the held object, not a copy, so changes made through it show up in this RateList.
     */
    public DestinationDetail getDestinationDetail() {
        return destinationDetail;
    }

    /**
     *
     * @param destinationDetail
     * The destination_detail
     */
    public void setDestinationDetail(DestinationDetail destinationDetail) {
        this.destinationDetail = destinationDetail;
    }

}
