/*
 * City record holding only its name.
 */
package com.example.bbc.dataModels;

public class City {

    public String Name;
}
