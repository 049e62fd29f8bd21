/*
 * Checked failure of a user service call or its setup.
 */
package org.wso2.am.choreo.extensions.token.handler.utils;

public class GrpcClientException extends Exception {
    public GrpcClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
