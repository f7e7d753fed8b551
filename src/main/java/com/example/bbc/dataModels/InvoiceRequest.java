package com.example.bbc.dataModels;

public class InvoiceRequest {
}
