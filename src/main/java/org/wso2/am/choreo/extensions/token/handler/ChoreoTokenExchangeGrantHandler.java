/*
 * Token exchange grant handler with two additions. For the configured client and a non-null
 * subject, issue first ensures the subject exists as a user in the local user store, creating it
 * with a random password, and then delegates to the parent. The identity-provider lookup override
 * also requires the resolved IdP to be registered in the organization of the application that owns
 * the client id. Both are gated differently: provisioning depends on the extension config, while
 * the IdP check runs for every client the API manager knows.
 */
package org.wso2.am.choreo.extensions.token.handler;

import java.security.SecureRandom;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.wso2.am.choreo.extensions.token.handler.internal.ServiceReferenceHolder;
import org.wso2.am.choreo.extensions.token.handler.utils.ChoreoScopeIssuerUtils;
import org.wso2.carbon.apimgt.api.APIAdmin;
import org.wso2.carbon.apimgt.api.APIManagementException;
import org.wso2.carbon.apimgt.api.model.ApplicationInfo;
import org.wso2.carbon.apimgt.impl.APIAdminImpl;
import org.wso2.carbon.identity.application.common.model.IdentityProvider;
import org.wso2.carbon.identity.oauth2.IdentityOAuth2Exception;
import org.wso2.carbon.identity.oauth2.dto.OAuth2AccessTokenRespDTO;
import org.wso2.carbon.identity.oauth2.grant.token.exchange.TokenExchangeGrantHandler;
import org.wso2.carbon.identity.oauth2.token.OAuthTokenReqMessageContext;
import org.wso2.carbon.user.api.UserStoreException;
import org.wso2.carbon.user.api.UserStoreManager;
import org.wso2.carbon.user.core.service.RealmService;

public class ChoreoTokenExchangeGrantHandler extends TokenExchangeGrantHandler {
    private static final Log log = LogFactory.getLog(ChoreoTokenExchangeGrantHandler.class);

    /**
     * Builds a string of exactly length letters drawn from the 52 ASCII letters; a length of zero
     * or less returns an empty string.
     */
    private String generateRandomString(int length) {
        String charSet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder randomString = new StringBuilder();

        // Random object to generate random numbers
        Random rnd = new SecureRandom();

        // Generate a random string of specified length
        while (randomString.length() < length) {
            // nextFloat is in [0,1) and is scaled by 52, then truncated; for example 0.5 gives
            // index 26, which is 'a'.
            int index = (int) (rnd.nextFloat() * charSet.length());
            randomString.append(charSet.charAt(index));
        }

        return randomString.toString();
    }

    @Override
    public OAuth2AccessTokenRespDTO issue(OAuthTokenReqMessageContext tokReqMsgCtx) throws IdentityOAuth2Exception {
        if (ChoreoScopeIssuerUtils.isConfigsSet()) {
            String clientId = tokReqMsgCtx.getOauth2AccessTokenReqDTO().getClientId();
            String idpUserId = tokReqMsgCtx.getAuthorizedUser().getAuthenticatedSubjectIdentifier();

            // Unknown subject or a different client skips provisioning and issues the token
            // directly.
            if (idpUserId == null || !ChoreoScopeIssuerUtils.isClientIdMatching(clientId)) {
                return super.issue(tokReqMsgCtx);
            }

            RealmService realmService = ServiceReferenceHolder.getInstance().getRealmService();
            try {
                // Users are checked and added in the user store of tenant id -1234.
                UserStoreManager userStoreManager = realmService.getTenantUserRealm(-1234).getUserStoreManager();

                // Adding the user if the user does not exist.
                if (!userStoreManager.isExistingUser(idpUserId)) {
                    if (log.isDebugEnabled()) {
                        log.debug("Adding user " + idpUserId + " to the user store");
                    }
                    // The random 8-letter password is generated and discarded here; null role
                    // list, claims and profile, and false for requiring a password change.
                    userStoreManager.addUser(idpUserId, generateRandomString(8), null, null, null, false);
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug("User " + idpUserId + " already exists in the user store");
                    }
                }
            } catch (UserStoreException e) {
                throw new IdentityOAuth2Exception("Failed to add user " + idpUserId + " to user store", e);
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Choreo extension configuration is not set!");
            }
        }
        // Reached after provisioning, or when the config is unset, so the parent always issues the
        // token.
        return super.issue(tokReqMsgCtx);
    }

    @Override
    protected IdentityProvider getIdentityProvider(OAuthTokenReqMessageContext tokReqMsgCtx, String jwtIssuer,
                                                   String tenantDomain) throws IdentityOAuth2Exception {
        // The parent resolves the IdP from the JWT issuer first; the code below only narrows that
        // result.
        IdentityProvider identityProvider = super.getIdentityProvider(tokReqMsgCtx, jwtIssuer, tenantDomain);

        APIAdmin apiAdmin = new APIAdminImpl();
        String clientId = tokReqMsgCtx.getOauth2AccessTokenReqDTO().getClientId();
        ApplicationInfo applicationInfo;
        try {
            // The application is looked up by client id to learn its owning organization.
            applicationInfo = apiAdmin.getLightweightApplicationByConsumerKey(clientId);
        } catch (APIManagementException e) {
            log.error("Error while getting the organization UUID of the client id: " + clientId, e);
            throw new IdentityOAuth2Exception("Error while getting the organization details of the client id: "
                    + clientId, e);
        }

        // A client id with no application skips the organization check and returns the parent's
        // IdP.
        if (applicationInfo == null) {
            return identityProvider;
        }
        try {
            // The IdP is matched by resource id within the application's organization; if it is
            // not registered there, the request fails with invalid_request.
            boolean isIDPExist = apiAdmin.isIDPExistInOrg(applicationInfo.getOrganizationId(),
                    identityProvider.getResourceId());
            if (!isIDPExist) {
                if (log.isDebugEnabled()) {
                    log.debug("No Registered IDP found for the JWT with issuer: " + jwtIssuer + " in the organization: "
                            + applicationInfo.getOrganizationId());
                }
                throw new IdentityOAuth2Exception("invalid_request", "No Registered IDP found for the JWT with " +
                        "issuer: " + jwtIssuer);
            }
        } catch (APIManagementException e) {
            log.error("Error while checking IDP: " + identityProvider.getResourceId() + " in the organization: " +
                    applicationInfo.getOrganizationId());
            // Any lookup error while checking the IdP also fails the token request.
            throw new IdentityOAuth2Exception("Error while checking IDP for the issuer: " + jwtIssuer);
        }

        return identityProvider;
    }
}
