// Stand-in for the host's token validation context.
package org.wso2.carbon.identity.oauth2.validators;

public class OAuth2TokenValidationMessageContext {
}
