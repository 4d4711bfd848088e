package com.quavelix.net.modal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model. SerializedName gives the JSON key for each field. Expose marks the field for a Gson
 * built to exclude fields without that annotation.
 */
public class DestinationDetail {

    /**
     * The Integer fields are boxed, so a missing key leaves null rather than 0. Unboxing a getter
     * into an int then throws NullPointerException.
     */
    @SerializedName("i_group")
    @Expose
    private Integer iGroup;
    @SerializedName("i_dest")
    @Expose
    private Integer iDest;
    @SerializedName("destination")
    @Expose
    private String destination;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("subdivision")
    @Expose
    private String subdivision;
    @SerializedName("description")
    @Expose
    private String description;

    /**
     * @return The iDest
     */
    public Integer getIDest() {
        return iDest;
    }

    /**
     * @param iDest The i_dest
     */
    public void setIDest(Integer iDest) {
        this.iDest = iDest;
    }

    /**
     * @return The destination
     */
    public String getDestination() {
        return destination;
    }

    /**
     * @param destination The destination
     */
    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * @return The country
     */
    public String getCountry() {
        return country;
    }

    /**
     * @param country The country
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * @return The subdivision
     */
    public String getSubdivision() {
        return subdivision;
    }

    /**
     * @param subdivision The subdivision
     */
    public void setSubdivision(String subdivision) {
        this.subdivision = subdivision;
    }

    /**
     * @return The description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description The description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return The iGroup
     */
    public Integer getIGroup() {
        return iGroup;
    }

    /**
     * @param iGroup the i_group
     */
    public void setIGroup(Integer iGroup) {
        this.iGroup = iGroup;
    }

    /**
     * The iso_3166_1_a3 key carries an ISO 3166-1 alpha-3 code, which has three letters.
     */
    @SerializedName("iso_3166_1_a3")
    @Expose
    private String iso31661A3;

    /**
     * @return The iso31661A3
     */
    public String getIso31661A3() {
        return iso31661A3;
    }

    /**
     * @param iso31661A3 The iso_3166_1_a3
     */
    public void setIso31661A3(String iso31661A3) {
        this.iso31661A3 = iso31661A3;
    }
}
