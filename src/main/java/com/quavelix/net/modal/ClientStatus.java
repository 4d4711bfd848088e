package com.quavelix.net.modal;

/**
 * The client part of a payment status reply (PaymentStatusResponse).
 */
public class ClientStatus {
}
