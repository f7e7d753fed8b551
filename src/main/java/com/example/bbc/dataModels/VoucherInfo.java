package com.example.bbc.dataModels;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * A voucher as the service describes it. Its status is worked out from the flags, the use count
 * and the validity dates.
 */
public class VoucherInfo implements Serializable {

    public String VoucherCode, SalePaymentCategory, CurrencyId;
    public Double Amount;
    public Date ValidityStartDate, ValidityEndDate, ActivationTime;
    public Boolean IsEnabled, IsUsed;
    public Integer UseCount, MaxUseCount;
    public VoucherGenerator Generator;

    public enum VoucherStatus {
        Active, Inactive, Used, ValidityNotStarted, Expired, MaxUseCountExceeded, Disabled
    }

    /**
     * Checked in this order: disabled, not activated yet, used, use count reached, validity not
     * started, expired; otherwise Active. Validity dates count whole days, so a voucher ending on
     * 31-12 can still be used on 31-12.
     */
    public VoucherStatus getStatus() {
        // A null IsEnabled counts as enabled; only an explicit false disables the voucher.
        if (IsEnabled != null && !IsEnabled)
            return VoucherStatus.Disabled;

        if (ActivationTime == null)
            return VoucherStatus.Inactive;

        if (IsUsed != null && IsUsed)
            return VoucherStatus.Used;

        // The limit counts once it is reached, not only once it is passed: with MaxUseCount 3,
        // UseCount 3 already blocks.
        if (MaxUseCount != null && UseCount != null && UseCount >= MaxUseCount)
            return VoucherStatus.MaxUseCountExceeded;

        // Day starts are compared, not instants, so the voucher is valid from the start of its
        // first day to the end of its last.
        Date today = startOfDay(new Date());

        if (ValidityStartDate != null && today.before(startOfDay(ValidityStartDate)))
            return VoucherStatus.ValidityNotStarted;

        if (ValidityEndDate != null && today.after(startOfDay(ValidityEndDate)))
            return VoucherStatus.Expired;

        return VoucherStatus.Active;
    }

    /**
     * Midnight in the device's default time zone, the same zone for both sides of each comparison.
     */
    private static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
