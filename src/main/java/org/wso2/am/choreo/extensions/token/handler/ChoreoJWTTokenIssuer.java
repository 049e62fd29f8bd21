/*
 * Adds an "organizations" claim to JWT access tokens issued to applications owned by the
 * configured control-plane organization. The claim lists the distinct org UUIDs of the groups that
 * a gRPC lookup returns for the token subject. The application is found by consumer key through
 * the API manager DAO. Tokens for any other application keep the parent's claims unchanged. Lookup
 * failures become IdentityOAuth2Exception, so issuing fails rather than leaving out the claim.
 */
package org.wso2.am.choreo.extensions.token.handler;

import choreo.apis.Types;

import com.nimbusds.jwt.JWTClaimsSet;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.wso2.am.choreo.extensions.token.handler.internal.ServiceReferenceHolder;
import org.wso2.am.choreo.extensions.token.handler.utils.GrpcClient;
import org.wso2.am.choreo.extensions.token.handler.utils.GrpcClientException;
import org.wso2.carbon.apimgt.api.APIManagementException;
import org.wso2.carbon.apimgt.api.model.ApplicationInfo;
import org.wso2.carbon.apimgt.impl.dao.ApiMgtDAO;
import org.wso2.carbon.identity.oauth2.IdentityOAuth2Exception;
import org.wso2.carbon.identity.oauth2.authz.OAuthAuthzReqMessageContext;
import org.wso2.carbon.identity.oauth2.token.JWTTokenIssuer;
import org.wso2.carbon.identity.oauth2.token.OAuthTokenReqMessageContext;

public class ChoreoJWTTokenIssuer extends JWTTokenIssuer {
    private static final Log log = LogFactory.getLog(ChoreoJWTTokenIssuer.class);
    /**
     * Read once, when the class initializes, from the holder's token handler configuration; when
     * it is null, no application matches and the claim is never added.
     */
    private static final String choreoControlPlaneOrgUuid = getChoreoControlPlaneOrgUuid();

    public ChoreoJWTTokenIssuer() throws IdentityOAuth2Exception {
        super();
    }

    @Override
    protected JWTClaimsSet createJWTClaimSet(OAuthAuthzReqMessageContext authAuthzReqMessageContext,
                                             OAuthTokenReqMessageContext tokenReqMessageContext,
                                             String consumerKey) throws IdentityOAuth2Exception {
        JWTClaimsSet jwtClaimsSet = super.createJWTClaimSet(authAuthzReqMessageContext, tokenReqMessageContext,
                consumerKey);
        String sub = jwtClaimsSet.getSubject();

        try {
            ApplicationInfo appInfo = ApiMgtDAO.getInstance().getLightweightApplicationByConsumerKey(consumerKey);
            // An unset org UUID or an unknown consumer key falls through to returning the parent's
            // claim set untouched.
            if (choreoControlPlaneOrgUuid != null && appInfo != null &&
                    choreoControlPlaneOrgUuid.equals(appInfo.getOrganizationId())) {
                log.debug("Consumer key belongs to control plane organization :" + consumerKey);
                // Starting the builder from the existing set keeps every parent claim and adds or
                // replaces only "organizations".
                JWTClaimsSet.Builder jwtClaimSetBuilder = new JWTClaimsSet.Builder(jwtClaimsSet);
                // The subject of the parent's claims is passed as the IdP user id for the group
                // lookup.
                String[] orgList = getOrganizationsOfUser(sub);
                jwtClaimSetBuilder.claim("organizations", orgList);
                return jwtClaimSetBuilder.build();
            }
        } catch (GrpcClientException e) {
            throw new IdentityOAuth2Exception("Error while fetching org details via grpc service for user :" + sub, e);
        } catch (APIManagementException e) {
            throw new IdentityOAuth2Exception("Error while fetching org details of consumer key :"  + consumerKey, e);
        }

        log.debug("Consumer key does not belong to control plane organization :" + consumerKey);
        return jwtClaimsSet;
    }

    /**
     * A HashSet removes duplicates, so groups in orgs A, A and B give two entries, in no defined
     * order; an empty group list gives an empty array, and the claim is still set.
     */
    private String[] getOrganizationsOfUser(String idpId) throws GrpcClientException {
        List<Types.Group> groups = GrpcClient.findUserGroupsByIdpId(idpId);
        final Set<String> organizationSet = new HashSet<>();
        for (Types.Group group : groups) {
            organizationSet.add(group.getOrgUuid());
        }
        return organizationSet.toArray(new String[0]);
    }

    private static String getChoreoControlPlaneOrgUuid() {
        return ServiceReferenceHolder.getInstance().getChoreoExtensionConfiguration()
                .getTokenHandlerConfiguration().getChoreoControlPlaneOrgUuid();
    }
}
