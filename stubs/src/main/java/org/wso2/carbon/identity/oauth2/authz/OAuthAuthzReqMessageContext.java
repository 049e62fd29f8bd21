// Stand-in for the host's authorization request context.
package org.wso2.carbon.identity.oauth2.authz;

public class OAuthAuthzReqMessageContext {
}
