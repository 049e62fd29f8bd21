// Stand-in for the host's scope validator extension point.
package org.wso2.carbon.identity.oauth2.validators.scope;

import org.wso2.carbon.identity.oauth2.IdentityOAuth2Exception;
import org.wso2.carbon.identity.oauth2.authz.OAuthAuthzReqMessageContext;
import org.wso2.carbon.identity.oauth2.token.OAuthTokenReqMessageContext;
import org.wso2.carbon.identity.oauth2.validators.OAuth2TokenValidationMessageContext;

public interface ScopeValidator {
    boolean validateScope(OAuthAuthzReqMessageContext context) throws IdentityOAuth2Exception;

    boolean validateScope(OAuthTokenReqMessageContext context) throws IdentityOAuth2Exception;

    boolean validateScope(OAuth2TokenValidationMessageContext context) throws IdentityOAuth2Exception;

    String getName();
}
