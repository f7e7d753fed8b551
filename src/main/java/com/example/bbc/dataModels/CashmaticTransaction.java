/*
 * Holds one transaction's state: amounts requested, inserted, dispensed and not dispensed, plus
 * denomination lists and a status, progress percentage and queue position.
 */
package com.example.bbc.dataModels;

import java.util.List;

public class CashmaticTransaction {
    public Integer id;
    public String operation;
    public String operationInfo;
    /**
     * Primitive int, so it reads 0 rather than null when unset, unlike the boxed amount fields.
     */
    public int operationPercentage;
    public int queuePosition;
    public Integer inserted;
    public Integer dispensed;
    public Integer notDispensed;
    public Integer requested;
    public String currency;
    public List<CashmaticDenomination> denominationsInserted;
    public List<CashmaticDenomination> denominationsDispensed;
    public List<CashmaticDenomination> denominationsTransfered;
    public String status;
}
