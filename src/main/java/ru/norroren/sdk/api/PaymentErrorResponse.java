/*
 * Error reply for a payment. isCodeFailed checks whether errors holds SMS_CODE_INVALID, and throws
 * if errors is null.
 */
package ru.norroren.sdk.api;

import java.util.List;

public class PaymentErrorResponse {
    public Integer state = 0;
    public List<Integer> errors;

    public boolean isCodeFailed(){
        return errors.contains(Errors.SMS_CODE_INVALID);
    }
}
