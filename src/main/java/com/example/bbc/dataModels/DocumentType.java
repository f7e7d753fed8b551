/*
 * Serializable data type declared with no fields or methods.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class DocumentType implements Serializable {
}
