/*
 * Scope validator that, on token requests, replaces the requested scopes with those a remote scope
 * lookup grants to the user and client, and keeps "openid" when it was requested. It changes
 * scopes only when the extension config is set, the authenticated subject identifier is non-null
 * and the client id matches the configured one. In every other case the request passes with its
 * scopes unchanged. The authorize and validation overloads accept without checks. No path returns
 * false; lookup failures are thrown as IdentityOAuth2Exception instead.
 */
package org.wso2.am.choreo.extensions.token.handler;

import io.grpc.StatusRuntimeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.wso2.am.choreo.extensions.token.handler.utils.ChoreoScopeIssuerUtils;
import org.wso2.am.choreo.extensions.token.handler.utils.GrpcClientException;
import org.wso2.carbon.identity.oauth2.IdentityOAuth2Exception;
import org.wso2.carbon.identity.oauth2.authz.OAuthAuthzReqMessageContext;
import org.wso2.carbon.identity.oauth2.token.OAuthTokenReqMessageContext;
import org.wso2.carbon.identity.oauth2.validators.OAuth2TokenValidationMessageContext;
import org.wso2.carbon.identity.oauth2.validators.scope.ScopeValidator;

public class ChoreoScopeIssuer implements ScopeValidator {
    private static final Log log = LogFactory.getLog(ChoreoScopeIssuer.class);

    @Override
    public boolean validateScope(OAuthAuthzReqMessageContext oAuthAuthzReqMessageContext)
            throws IdentityOAuth2Exception {
        // Authorization-endpoint requests are accepted with no scope change.
        return true;
    }

    @Override
    public boolean validateScope(OAuthTokenReqMessageContext oAuthTokenReqMessageContext)
            throws IdentityOAuth2Exception {
        if (log.isDebugEnabled()) {
            log.debug("Validating scope with Choreo Scope Issuer");
        }
        if (ChoreoScopeIssuerUtils.isConfigsSet()) {
            String clientId = oAuthTokenReqMessageContext.getOauth2AccessTokenReqDTO().getClientId();
            // The IdP subject identifier, not a local username, is the key for the scope lookup.
            String idpUserId = oAuthTokenReqMessageContext.getAuthorizedUser().getAuthenticatedSubjectIdentifier();

            if (idpUserId != null && ChoreoScopeIssuerUtils.isClientIdMatching(clientId)) {
                try {
                    String[] requestedScopes = oAuthTokenReqMessageContext.getOauth2AccessTokenReqDTO().getScope();

                    // With no requested scopes the remote lookup is skipped and the context's
                    // scopes are left as they are.
                    if (requestedScopes.length == 0) {
                        return true;
                    }

                    // Copied into an ArrayList because the list from Arrays.asList has a fixed
                    // size, and the "openid" add below would throw on it.
                    List<String> choreoPortalScopeList = new ArrayList<>(
                            Arrays.asList(ChoreoScopeIssuerUtils.getScopes(
                                    idpUserId, clientId, requestedScopes)));

                    // Keep the openid scope if it is present in the requested scope.
                    for (String requestedScope : requestedScopes) {
                        // For example, a request for "openid profile" with the service granting "a
                        // b" yields "a b openid".
                        if (requestedScope.equals("openid")) {
                            choreoPortalScopeList.add("openid");
                            break;
                        }
                    }

                    if (log.isDebugEnabled()) {
                        log.debug("Requested scope list: " + String.join(", ", requestedScopes));
                        log.debug("Generated choreo portal scope list: " + String.join(", ", choreoPortalScopeList));
                    }

                    // Overwrites the context scopes, so any requested scope the service did not
                    // return, other than openid, is dropped from the token.
                    oAuthTokenReqMessageContext.setScope(choreoPortalScopeList.toArray(new String[0]));

                    return true;

                } catch (StatusRuntimeException | GrpcClientException e) {
                    // StatusRuntimeException is the unchecked gRPC call failure; it and the
                    // client's checked exception both fail the token request.
                    throw new IdentityOAuth2Exception("Failed to obtain user details", e);
                }
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Choreo extension configuration is not set!");
            }
        }
        // Also reached when the subject is null or the client id does not match.
        return true; // for other IDP flows token issuing should be passed.
    }

    @Override
    public boolean validateScope(OAuth2TokenValidationMessageContext oAuth2TokenValidationMessageContext)
            throws IdentityOAuth2Exception {

        return true;
    }

    @Override
    public String getName() {
        return "choreo scope issuer";
    }
}
