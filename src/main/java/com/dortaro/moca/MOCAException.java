/*
 * Unchecked exception that carries an ErrorCode alongside its message. Both constructors prefix
 * the message with the code, so a configuration failure reads "[Error=InvalidConfiguration] Cannot
 * read ...". getErrorCode lets callers branch on the code without parsing the text.
 */
package com.dortaro.moca;

/**
 * Moca runtime exception with specified error code
 */
public class MOCAException extends RuntimeException {

    private static final long serialVersionUID = 3603433645805595685L;
    private ErrorCode _error;


    /**
     * Error codes used by MOCAException
     */
    public enum ErrorCode {
        Unknown, InitException, InvalidConfiguration, InvalidDataType,
        InvalidJSON, InvalidJSONEventExpected, InvalidJSONUserExpected,
        InvalidJSONInstanceExpected, InvalidJSONInvalidEventField,
        InvalidJSONInvalidUserField, InvalidJSONInvalidInstanceField,
        InvalidJSONUnexpectedDatatype, InvalidJSONInvalidLocation, ServiceStartFailed, ServiceStopFailed,
        NoInternetConnection, HTTPError, AdIdentififerNotAvailable, HTTPClientError, HTTPServerError
    }

    /**
     * Returns the code given to the constructor; a null code is stored as is and appears in the
     * message as "[Error=null]".
     */
    public ErrorCode getErrorCode() { return _error; }

    public MOCAException(ErrorCode error, String message) {
        super("[Error=" + error + "] " + message);
        _error = error;
    }

    public MOCAException(ErrorCode error, String message, Throwable throwable) {
        super("[Error=" + error + "] " + message, throwable);
        _error = error;
    }
}
