// Stand-in for the host's OAuth2 exception.
package org.wso2.carbon.identity.oauth2;

public class IdentityOAuth2Exception extends Exception {
    private String errorCode;

    public IdentityOAuth2Exception(String message) {
        super(message);
    }

    public IdentityOAuth2Exception(String message, Throwable cause) {
        super(message, cause);
    }

    public IdentityOAuth2Exception(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
