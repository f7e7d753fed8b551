/*
 * Delivers the response of a successful last-transaction query.
 */
package com.example.bbc.interfaces;

import com.example.bbc.dataModels.CashmaticLastTransactionResponse;

public interface CashmaticLastTransactionCallback {
    void onSuccessResponse(CashmaticLastTransactionResponse response);
}
