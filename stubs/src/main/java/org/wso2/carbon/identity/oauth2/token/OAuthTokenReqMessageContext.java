// Stand-in for the host's token request context; its scope starts as the requested one.
package org.wso2.carbon.identity.oauth2.token;

import org.wso2.carbon.identity.oauth2.dto.OAuth2AccessTokenReqDTO;

public class OAuthTokenReqMessageContext {
    private final OAuth2AccessTokenReqDTO request;
    private AuthenticatedUser authorizedUser;
    private String[] scope;

    public OAuthTokenReqMessageContext(OAuth2AccessTokenReqDTO request) {
        this.request = request;
        this.scope = request.getScope();
    }

    public OAuth2AccessTokenReqDTO getOauth2AccessTokenReqDTO() {
        return request;
    }

    public AuthenticatedUser getAuthorizedUser() {
        return authorizedUser;
    }

    public void setAuthorizedUser(AuthenticatedUser authorizedUser) {
        this.authorizedUser = authorizedUser;
    }

    public String[] getScope() {
        return scope;
    }

    public void setScope(String[] scope) {
        this.scope = scope;
    }
}
