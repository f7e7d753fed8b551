/*
 * Serializable data type declared with no fields.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class ProductContainerType implements Serializable {
}
