/*
 * Serializable holder for one subscription plan record, with nine String fields, each reached
 * through a plain getter and setter pair and no other logic.
 */
package com.quavelix.net.classes;

import java.io.Serializable;

/**
 * Implementing Serializable works here because each field is a String, which is itself
 * serializable, so the whole object can be written by Java serialization.
 */
public class CustomerSubscriptionPlan implements Serializable {

    /**
     * Every field, including the dates, is_finished and int_status, is kept as a String exactly as
     * set, with no parsing or checks. Callers convert values themselves and get null for any field
     * never set.
     */
    private String i_customer;
    private String i_subscription;
    private String name;
    private String start_date;
    private String activation_date;
    private String finish_date;
    private String is_finished;
    private String int_status;
    private String i_customer_subscription;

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
