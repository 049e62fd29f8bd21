/*
 * Static helpers for scope issuing that read the token handler settings through
 * ServiceReferenceHolder on every call and ask the user service, through GrpcClient, which scopes
 * the user's groups grant.
 */
package org.wso2.am.choreo.extensions.token.handler.utils;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.wso2.am.choreo.extensions.core.TokenHandlerConfiguration;
import org.wso2.am.choreo.extensions.token.handler.internal.ServiceReferenceHolder;

public class ChoreoScopeIssuerUtils {
    private static TokenHandlerConfiguration getConfiguration() {
        return ServiceReferenceHolder.getInstance().getChoreoExtensionConfiguration().getTokenHandlerConfiguration();
    }

    public static boolean isConfigsSet() {
        // False if the client id or the user service target is unset.
        return getConfiguration().getClientId() != null && getConfiguration().getUserServiceTarget() != null;
    }

    public static boolean isClientIdMatching(String clientId) {
        // Throws NullPointerException when no client id is configured, so call isConfigsSet first.
        return getConfiguration().getClientId().equals(clientId);
    }

    /**
     * The requested scopes that any of the user's groups grants, in the order asked, each once.
     */
    public static String[] getScopes(String idpUserId, String clientId, String[] requestedScopes)
            throws GrpcClientException {
        Set<String> grantedScopes = GrpcClient.findUserGroupsByIdpId(idpUserId).stream()
                .flatMap(group -> group.getScopesList().stream()).collect(Collectors.toSet());
        // For requested a, b, a, c and granted a, c, this gives a, c.
        return Arrays.stream(requestedScopes).filter(grantedScopes::contains).distinct().toArray(String[]::new);
    }
}
