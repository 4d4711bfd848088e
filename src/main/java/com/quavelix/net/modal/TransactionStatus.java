package com.quavelix.net.modal;

/**
 * The transaction part of a payment status reply (PaymentStatusResponse).
 */
public class TransactionStatus {
}
