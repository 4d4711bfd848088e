/*
 * Carries one subscription plan's data as a mutable bean. Each of its thirteen fields has a
 * matching getter and setter. No constructor is declared, so the implicit no-argument one leaves
 * every field null until a setter runs. Setters store the argument as given and getters return it
 * unchanged, with no checks or derived values between them.
 */
package com.quavelix.net.modal;

import java.io.Serializable;

/**
 * Serializable, with every field a String so the whole object serializes. Fees, penalty, minimum
 * period and rounding are held as text and nothing here parses them. Any arithmetic must convert
 * them first and handle null or non-numeric values.
 */
public class SubscriptionPlan implements Serializable {

    /**
     * The value is kept exactly as set. Nothing here reads it or gives it a format or uniqueness
     * rule.
     */
    private String i_subscription;
    private String name;
    private String description;
    private String invoice_description;
    /**
     * The weekly and monthly fees are separate fields, and nothing keeps them consistent with each
     * other. Setting one leaves the other as it was, possibly null.
     */
    private String fee_weekly;
    private String fee_monthly;
    private String activation_fee;
    private String cancel_penalty;
    /**
     * The activation mode is unchecked text. Any value, including null or empty, is stored.
     */
    private String activation_mode;
    private String minimum_period;
    private String rounding;
    /**
     * Plain text. Nothing here checks it against ISO 4217 codes.
     */
    private String iso_4217;
    /**
     * The charge model is free text, so callers that branch on it must handle unexpected values
     * themselves.
     */
    private String charge_model;

    public String getActivation_fee() {
        return activation_fee;
    }

    /**
     * Stores the value without trimming or validation. Passing null clears the activation fee.
     */
    public void setActivation_fee(String activation_fee) {
        this.activation_fee = activation_fee;
    }

    public String getCancel_penalty() {
        return cancel_penalty;
    }

    public void setCancel_penalty(String cancel_penalty) {
        this.cancel_penalty = cancel_penalty;
    }

    public String getActivation_mode() {
        return activation_mode;
    }

    public void setActivation_mode(String activation_mode) {
        this.activation_mode = activation_mode;
    }

    public String getMinimum_period() {
        return minimum_period;
    }

    public void setMinimum_period(String minimum_period) {
        this.minimum_period = minimum_period;
    }

    public String getRounding() {
        return rounding;
    }

    public void setRounding(String rounding) {
        this.rounding = rounding;
    }

    public String getIso_4217() {
        return iso_4217;
    }

    public void setIso_4217(String iso_4217) {
        this.iso_4217 = iso_4217;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCharge_model() {
        return charge_model;
    }

    public void setCharge_model(String charge_model) {
        this.charge_model = charge_model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInvoice_description() {
        return invoice_description;
    }

    public void setInvoice_description(String invoice_description) {
        this.invoice_description = invoice_description;
    }

    public String getI_subscription() {
        return i_subscription;
    }

    public void setI_subscription(String i_subscription) {
        this.i_subscription = i_subscription;
    }

    public String getFee_monthly() {
        return fee_monthly;
    }

    public void setFee_monthly(String fee_monthly) {
        this.fee_monthly = fee_monthly;
    }

    /**
     * This setter is placed before its getter, but member order has no effect on behaviour.
     */
    public void setFee_weekly(String fee_weekly) {
        this.fee_weekly = fee_weekly;
    }

    public String getFee_weekly() {
        return fee_weekly;
    }
}
