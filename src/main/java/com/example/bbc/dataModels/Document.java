package com.example.bbc.dataModels;

import java.util.Date;

/**
 * A contact's document as listed by WSDocumentsView; BinaryData (Base64) is only loaded for a
 * single document.
 */
public class Document {

    /**
     * Ids are kept as strings here, unlike the UUID ids of Contact.
     */
    public String DocumentId, ContactId, Name, DocumentType, DocumentTypeName, InvoiceNumber;
    public Date CreateTime;
    public String BinaryData;
}
