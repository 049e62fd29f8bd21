// Stand-in for the host's token request.
package org.wso2.carbon.identity.oauth2.dto;

/**
 * Immutable here, unlike the host's DTO, which has setters.
 */
public record OAuth2AccessTokenReqDTO(String clientId, String[] scope, String subjectToken) {
    public String getClientId() {
        return clientId;
    }

    public String[] getScope() {
        return scope;
    }

    public String getSubjectToken() {
        return subjectToken;
    }
}
