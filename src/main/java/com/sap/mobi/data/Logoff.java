/*
 * Holds the result of a logoff response: a token, a status string and an error object that stays
 * null until it is set. The accessors read and write these fields without any checks.
 */
package com.sap.mobi.data;

import com.sap.mobi.utils.ErrorInformation;

public class Logoff {
    private String token;
    private String Status;

    private ErrorInformation errorObject = null;

    public ErrorInformation getErrorObject() {
        return errorObject;
    }

    public String getStatus() {
        return Status;
    }

    public String getToken() {
        return token;
    }

    public void setErrorObject(ErrorInformation errorObject) {
        this.errorObject = errorObject;
    }

    public void setStatus(String StatusValue) {
        Status = StatusValue;
    }

    public void setToken(String tokenValue) {
        token = tokenValue;
    }

}
