/*
 * Carries only the id of the job a request refers to.
 */
package com.example.bbc.dataModels;

import java.util.UUID;

public class DefaultJobRequest {

    public UUID JobId;
}
