package com.example.bbc.interfaces;

/**
 * Delete button of a list row; position is the row index.
 */
public interface ListViewEventListener {
    /**
     * The index refers to the rows as shown when the button was pressed.
     */
    void onDeleteButtonClick(int position);
}
