package com.quavelix.net.modal;

/**
 * One labelled row of the saved credit card details.
 */
public class CreditCard {

    private String heading;
    private String name;

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
