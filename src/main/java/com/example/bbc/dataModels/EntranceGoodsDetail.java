/*
 * Holds only the id of a goods entrance.
 */
package com.example.bbc.dataModels;

import java.util.UUID;

public class EntranceGoodsDetail {

    public UUID EntranceGoodsId;
}
