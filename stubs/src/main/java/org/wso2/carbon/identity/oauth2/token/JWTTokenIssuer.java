// Stand-in for the host's JWT access token issuer: base claims, unsigned token.
package org.wso2.carbon.identity.oauth2.token;

import com.nimbusds.jwt.*;

import org.wso2.carbon.identity.oauth2.IdentityOAuth2Exception;
import org.wso2.carbon.identity.oauth2.authz.OAuthAuthzReqMessageContext;

public class JWTTokenIssuer {
    public String issueToken(OAuthTokenReqMessageContext context) throws IdentityOAuth2Exception {
        return new PlainJWT(createJWTClaimSet(null, context, context.getOauth2AccessTokenReqDTO().getClientId()))
                .serialize();
    }

    protected JWTClaimsSet createJWTClaimSet(OAuthAuthzReqMessageContext authzContext,
                                             OAuthTokenReqMessageContext context,
                                             String consumerKey) throws IdentityOAuth2Exception {
        // Only sub, client_id and scope are set; the host's issuer also adds iss, exp, iat and
        // jti.
        return new JWTClaimsSet.Builder().subject(context.getAuthorizedUser().getAuthenticatedSubjectIdentifier())
                .claim("client_id", consumerKey).claim("scope", String.join(" ", context.getScope())).build();
    }
}
