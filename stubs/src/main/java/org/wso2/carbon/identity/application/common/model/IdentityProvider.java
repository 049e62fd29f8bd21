// Stand-in for the host's identity provider.
package org.wso2.carbon.identity.application.common.model;

public record IdentityProvider(String resourceId) {
    public String getResourceId() {
        return resourceId;
    }
}
