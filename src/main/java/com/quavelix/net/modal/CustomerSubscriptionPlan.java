/*
 * Carries one customer subscription record as plain strings: customer and subscription keys, a
 * name, start, activation and finish dates, a finished flag and a status. Implementing
 * Serializable lets Java serialization write it whole, and since every field is a String it needs
 * no other serializable types.
 */
package com.quavelix.net.modal;

import java.io.Serializable;

public class CustomerSubscriptionPlan implements Serializable {
    /**
     * Fields are package-private, so same-package code can set them without the setters.
     */
    String i_customer;
    String i_subscription;
    String name;
    /**
     * The dates stay text; nothing here parses or compares them.
     */
    String start_date;
    String activation_date;
    String finish_date;
    /**
     * Held as a String, not a boolean, so callers must compare its text.
     */
    String is_finished;
    /**
     * Stored as a String; no numeric conversion happens here.
     */
    String int_status;
    String i_customer_subscription;

    public String getI_customer() {
        return i_customer;
    }

    public void setI_customer(String i_customer) {
        this.i_customer = i_customer;
    }

    public String getI_subscription() {
        return i_subscription;
    }

    public void setI_subscription(String i_subscription) {
        this.i_subscription = i_subscription;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getActivation_date() {
        return activation_date;
    }

    public void setActivation_date(String activation_date) {
        this.activation_date = activation_date;
    }

    public String getFinish_date() {
        return finish_date;
    }

    public void setFinish_date(String finish_date) {
        this.finish_date = finish_date;
    }

    public String getIs_finished() {
        return is_finished;
    }

    public void setIs_finished(String is_finished) {
        this.is_finished = is_finished;
    }

    public String getInt_status() {
        return int_status;
    }

    public void setInt_status(String int_status) {
        this.int_status = int_status;
    }

    public String getI_customer_subscription() {
        return i_customer_subscription;
    }

    public void setI_customer_subscription(String i_customer_subscription) {
        this.i_customer_subscription = i_customer_subscription;
    }
}
