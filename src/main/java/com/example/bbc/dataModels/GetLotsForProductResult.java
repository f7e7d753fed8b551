/*
 * Result type declared with no fields; instances hold no data.
 */
package com.example.bbc.dataModels;

public class GetLotsForProductResult {
}
