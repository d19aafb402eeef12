/*
 * Checked exception carrying an ErrorCode and a raw message; its base message puts the code before
 * the text, or is "error" when the code is null.
 */
package com.smart.exceptions;

import com.smart.church.ErrorCode;

public class CWsException extends Exception {
    private ErrorCode mErrorCode;
    private String mErrorMessage;

    public ErrorCode getErrorCode () {
        return mErrorCode;
    }
    
    public CWsException(ErrorCode ec, String super_err_message) {
        super( ( ec != null ? ec.toString() + " " + super_err_message : "error" ) );
        mErrorCode = ec;
        mErrorMessage = super_err_message;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
