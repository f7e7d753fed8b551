/*
 * Delivers the response of a successful payment transaction request.
 */
package com.example.bbc.interfaces;

import com.example.bbc.dataModels.CashmaticTransactionResponse;

public interface CashmaticTransactionCallback {
    void onSuccessResponse(CashmaticTransactionResponse response);
}
