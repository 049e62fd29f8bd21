// Stand-in for the user core's exception.
package org.wso2.carbon.user.api;

public class UserStoreException extends Exception {
    public UserStoreException(String message) {
        super(message);
    }
}
