/*
 * Drives the plug-in without a real server. startHost must run first: it registers tenant -1234's
 * realm, activates the component and seeds the stub registries. grantScopes and issueToken then
 * pass one request context through scope validation and token issuing, and exchange runs the token
 * exchange grant on a fresh context.
 */
package org.wso2.am.choreo.extensions.token.handler;

import com.nimbusds.jwt.*;

import java.util.*;

import org.wso2.am.choreo.extensions.core.TokenHandlerConfiguration;
import org.wso2.am.choreo.extensions.token.handler.internal.*;
import org.wso2.carbon.apimgt.api.model.ApplicationInfo;
import org.wso2.carbon.apimgt.impl.dao.ApiMgtDAO;
import org.wso2.carbon.identity.application.common.model.IdentityProvider;
import org.wso2.carbon.identity.oauth2.dto.OAuth2AccessTokenReqDTO;
import org.wso2.carbon.identity.oauth2.grant.token.exchange.TokenExchangeGrantHandler;
import org.wso2.carbon.identity.oauth2.token.*;
import org.wso2.carbon.user.api.UserRealm;
import org.wso2.carbon.user.core.service.RealmService;

/**
 * The host's part: starts the plug-in, then issues and exchanges a token for the user and scopes given.
 */
public class HostExample {
    static final String ISSUER = "https://idp.example";

    static TokenHandlerConfiguration startHost(RealmService realmService) throws Exception {
        realmService.realms.put(-1234, new UserRealm());
        ChoreoTokenHandlerServiceComponent component = new ChoreoTokenHandlerServiceComponent();
        component.setRealmService(realmService);
        component.activate();
        TokenHandlerConfiguration configuration =
                ServiceReferenceHolder.getInstance().getChoreoExtensionConfiguration().getTokenHandlerConfiguration();
        String orgUuid = configuration.getChoreoControlPlaneOrgUuid();
        // The configured client's application belongs to the control-plane organization.
        ApiMgtDAO.getInstance().applications.put(configuration.getClientId(), new ApplicationInfo(orgUuid));
        // Registers example-idp in that organization and maps ISSUER to it, so
        // APIAdminImpl.isIDPExistInOrg answers true for this client's exchanges.
        ApiMgtDAO.getInstance().identityProviders.put(orgUuid, Set.of("example-idp"));
        TokenExchangeGrantHandler.IDENTITY_PROVIDERS.put(ISSUER, new IdentityProvider("example-idp"));
        return configuration;
    }

    static OAuthTokenReqMessageContext grantScopes(String clientId, String user, String... scopes) throws Exception {
        // No subject token here; the context starts with the requested scopes as its scope.
        var request = new OAuthTokenReqMessageContext(new OAuth2AccessTokenReqDTO(clientId, scopes, null));
        request.setAuthorizedUser(new AuthenticatedUser(user));
        // validateScope may replace the context's scope, so callers read the granted scopes back
        // from the context.
        new ChoreoScopeIssuer().validateScope(request);
        return request;
    }

    static JWTClaimsSet issueToken(OAuthTokenReqMessageContext request) throws Exception {
        return JWTParser.parse(new ChoreoJWTTokenIssuer().issueToken(request)).getJWTClaimsSet();
    }

    static void exchange(String clientId, String issuer, String user) throws Exception {
        // An unsigned JWT carrying only issuer and subject, all that the stub grant handler reads.
        String subjectToken = new PlainJWT(new JWTClaimsSet.Builder().issuer(issuer).subject(user).build()).serialize();
        var request = new OAuthTokenReqMessageContext(new OAuth2AccessTokenReqDTO(clientId, null, subjectToken));
        var handler = new ChoreoTokenExchangeGrantHandler();
        // In the stub base handler, validateGrant sets the authorized user from the token's
        // subject before issue runs.
        handler.validateGrant(request);
        handler.issue(request);
    }

    public static void main(String[] args) throws Exception {
        var realmService = new RealmService();
        String clientId = startHost(realmService).getClientId();
        // args[0] is the user and the rest are the requested scopes; with no arguments this throws
        // ArrayIndexOutOfBoundsException.
        var request = grantScopes(clientId, args[0], Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Granted scopes: " + String.join(" ", request.getScope()));
        System.out.println("Access token claims: " + issueToken(request));
        exchange(clientId, ISSUER, args[0]);
        System.out.println("Token of " + ISSUER + " exchanged; user " + args[0] + " in the user store: "
                + realmService.getTenantUserRealm(-1234).getUserStoreManager().isExistingUser(args[0]));
    }
}
