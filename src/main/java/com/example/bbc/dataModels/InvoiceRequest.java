package com.example.bbc.dataModels;

import java.util.UUID;

/**
 * Asks the service for the invoice of a receipt, made out to the contact.
 */
public class InvoiceRequest {

    public UUID ReceiptId, ContactId;

    /**
     * Both arguments are UUIDs, so swapping them still compiles; keep the order.
     */
    public InvoiceRequest(UUID receiptId, UUID contactId) {
        ReceiptId = receiptId;
        ContactId = contactId;
    }
}
