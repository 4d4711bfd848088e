/*
 * Groups the Products of one country under its name, with flags for yearly and monthly added
 * entries.
 */
package com.quavelix.net.modal;

import java.util.ArrayList;

public class CountryBO {

    private String countryName;
    private boolean isYearlyAdded;
    private boolean isMonthlyAdded;

    public boolean isYearlyAdded() {
        return isYearlyAdded;
    }

    public void setYearlyAdded(boolean yearlyAdded) {
        isYearlyAdded = yearlyAdded;
    }

    public boolean isMonthlyAdded() {
        return isMonthlyAdded;
    }

    public void setMonthlyAdded(boolean monthlyAdded) {
        isMonthlyAdded = monthlyAdded;
    }

    /**
     * Stays null until the first addCountryProduct call, so getCountryProducts returns null for a
     * country with no products.
     */
    private ArrayList<Products> countryProducts;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    /**
     * Returns the list itself, so changes made through it show up in this object.
     */
    public ArrayList<Products> getCountryProducts() {
        return countryProducts;
    }

    /**
     * Creates the list on first use and appends in call order; duplicates and null are kept as
     * given.
     */
    public void addCountryProduct(Products product) {
        if (countryProducts == null) {
            countryProducts = new ArrayList<>();
        }
        countryProducts.add(product);
    }
}
