/*
 * Checked exception for client failures, carrying an optional message and cause.
 */
package com.dradato.polydata.android.storage.client;

public class PolyClientException extends Exception {

    public PolyClientException() {
        super();
    }

    public PolyClientException(String message) {
        super(message);
    }

    public PolyClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
