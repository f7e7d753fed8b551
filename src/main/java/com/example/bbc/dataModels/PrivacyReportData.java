/*
 * Carries one privacy report request: contact, signature bitmap and report type, stamped with the
 * current store and user.
 */
package com.example.bbc.dataModels;

import android.graphics.Bitmap;

import com.example.bbc.modules.Settings;

import java.util.UUID;

public class PrivacyReportData {

    public UUID ContactId, UserId;
    public int StoreId;
    public Bitmap Signature;
    public String ReportType;

    /**
     * Reads store and user from Settings.Instance at construction time; userId must be a valid
     * UUID string, or UUID.fromString throws IllegalArgumentException.
     */
    public PrivacyReportData(UUID contactId, Bitmap signature, String reportType) {
        this.StoreId = Settings.Instance.storeId;
        this.UserId = UUID.fromString(Settings.Instance.userId);
        this.ContactId = contactId;
        this.Signature = signature;
        this.ReportType = reportType;
    }
}
