package com.quavelix.net.modal;

/**
 * A product offered in a country (CountryBO.countryProducts).
 */
public class Products {
}
