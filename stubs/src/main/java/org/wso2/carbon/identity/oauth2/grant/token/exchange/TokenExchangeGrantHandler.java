// Stand-in for the host's token exchange grant handler.
package org.wso2.carbon.identity.oauth2.grant.token.exchange;

import com.nimbusds.jwt.*;

import java.text.ParseException;
import java.util.*;

import org.wso2.carbon.identity.application.common.model.IdentityProvider;
import org.wso2.carbon.identity.oauth2.IdentityOAuth2Exception;
import org.wso2.carbon.identity.oauth2.dto.OAuth2AccessTokenRespDTO;
import org.wso2.carbon.identity.oauth2.token.*;

public class TokenExchangeGrantHandler {
    public static final Map<String, IdentityProvider> IDENTITY_PROVIDERS = new HashMap<>();

    /**
     * Unlike the host's handler, this checks no signature, expiry or audience of the subject token
     * and ignores the tenant; it only maps issuer to identity provider.
     */
    public boolean validateGrant(OAuthTokenReqMessageContext context) throws IdentityOAuth2Exception, ParseException {
        JWTClaimsSet claims = JWTParser.parse(context.getOauth2AccessTokenReqDTO().getSubjectToken()).getJWTClaimsSet();
        getIdentityProvider(context, claims.getIssuer(), "carbon.super");
        context.setAuthorizedUser(new AuthenticatedUser(claims.getSubject()));
        return true;
    }

    public OAuth2AccessTokenRespDTO issue(OAuthTokenReqMessageContext context) throws IdentityOAuth2Exception {
        return new OAuth2AccessTokenRespDTO(UUID.randomUUID().toString());
    }

    protected IdentityProvider getIdentityProvider(OAuthTokenReqMessageContext context, String jwtIssuer,
                                                   String tenantDomain) throws IdentityOAuth2Exception {
        IdentityProvider identityProvider = IDENTITY_PROVIDERS.get(jwtIssuer);
        if (identityProvider == null) {
            throw new IdentityOAuth2Exception("No identity provider for the issuer " + jwtIssuer);
        }
        return identityProvider;
    }
}
