package com.example.bbc.interfaces;

import com.example.bbc.modules.State;

/**
 * Callback of every State call: the parsed result and the request type it reports, or an error
 * message (which may be null).
 */
public interface OnRequestListener {
    /**
     * result can be null; callers check it before casting, as CommissionsActivity does.
     */
    void onSuccessfulResponse(Object result, State.RequestType requestType);
    void onError(String errorMessage);
}
