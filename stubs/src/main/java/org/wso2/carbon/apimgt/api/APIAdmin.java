// Stand-in for the API manager's admin service.
package org.wso2.carbon.apimgt.api;

import org.wso2.carbon.apimgt.api.model.ApplicationInfo;

public interface APIAdmin {
    ApplicationInfo getLightweightApplicationByConsumerKey(String consumerKey) throws APIManagementException;

    boolean isIDPExistInOrg(String organizationId, String resourceId) throws APIManagementException;
}
