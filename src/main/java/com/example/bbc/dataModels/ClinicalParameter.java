/*
 * Serializable data type with no fields, so it carries no data.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class ClinicalParameter implements Serializable {
}
