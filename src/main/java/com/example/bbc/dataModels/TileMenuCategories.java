/*
 * Holds one tile menu category's id, name, color name and item index, with read-only getters for
 * each of them.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class TileMenuCategories implements Serializable {
    public int TileMenuCategoryId;
    public String Name, ColorName;
    public int ItemIndex;

    public int getTileMenuCategoryId() {
        return TileMenuCategoryId;
    }
    public String getName() {
        return Name;
    }
    public String getColorName() {return ColorName;}
    public int getItemIndex() {return ItemIndex;}
}
