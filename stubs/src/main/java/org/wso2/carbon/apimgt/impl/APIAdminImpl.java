// Stand-in for the API manager's admin service, reading ApiMgtDAO.
package org.wso2.carbon.apimgt.impl;

import java.util.Set;

import org.wso2.carbon.apimgt.api.APIAdmin;
import org.wso2.carbon.apimgt.api.model.ApplicationInfo;
import org.wso2.carbon.apimgt.impl.dao.ApiMgtDAO;

public class APIAdminImpl implements APIAdmin {
    @Override
    public ApplicationInfo getLightweightApplicationByConsumerKey(String consumerKey) {
        return ApiMgtDAO.getInstance().applications.get(consumerKey);
    }

    @Override
    public boolean isIDPExistInOrg(String organizationId, String resourceId) {
        return ApiMgtDAO.getInstance().identityProviders.getOrDefault(organizationId, Set.of()).contains(resourceId);
    }
}
