/*
 * Wrapper whose value field carries a list of dining tables.
 */
package com.example.bbc.dataModels;

import java.util.List;

public class DiningTableResponse {
    public List<DiningTable> value;
}
