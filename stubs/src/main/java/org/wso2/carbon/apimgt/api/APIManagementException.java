// Stand-in for the API manager's exception.
package org.wso2.carbon.apimgt.api;

public class APIManagementException extends Exception {
    public APIManagementException(String message) {
        super(message);
    }
}
