// Stand-in for the API manager's application summary.
package org.wso2.carbon.apimgt.api.model;

public record ApplicationInfo(String organizationId) {
    public String getOrganizationId() {
        return organizationId;
    }
}
