/*
 * Delivers the response of a successful cancel-transaction request.
 */
package com.example.bbc.interfaces;

import com.example.bbc.dataModels.CashmaticResponse;

public interface CashmaticCancelTransactionCallback {
    void onSuccessResponse(CashmaticResponse response);
}
