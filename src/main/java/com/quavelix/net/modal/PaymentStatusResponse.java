/*
 * Bundles a TransactionStatus, a ClientStatus and a response type string into one result object.
 */
package com.quavelix.net.modal;

public class PaymentStatusResponse {

    private TransactionStatus response;
    private ClientStatus client;
    /**
     * Plain text; no set of allowed values is checked here.
     */
    private String response_type;

    /**
     * The only constructor, so every instance gets all three values at creation; nothing here
     * rejects null, and each setter can replace its value later.
     */
    public PaymentStatusResponse(TransactionStatus response,
                                 ClientStatus client,
                                 String response_type) {
        this.response = response;
        this.client = client;
        this.response_type = response_type;
    }

    public TransactionStatus getResponse() {
        return response;
    }

    public void setResponse(TransactionStatus response) {
        this.response = response;
    }

    public ClientStatus getClient() {
        return client;
    }

    public void setClient(ClientStatus client) {
        this.client = client;
    }

    public String getResponse_type() {
        return response_type;
    }

    public void setResponse_type(String response_type) {
        this.response_type = response_type;
    }
}
