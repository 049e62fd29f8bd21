// Stand-in for the API manager's database, in memory.
package org.wso2.carbon.apimgt.impl.dao;

import java.util.*;

import org.wso2.carbon.apimgt.api.APIManagementException;
import org.wso2.carbon.apimgt.api.model.ApplicationInfo;

public class ApiMgtDAO {
    private static final ApiMgtDAO INSTANCE = new ApiMgtDAO();
    public final Map<String, ApplicationInfo> applications = new HashMap<>();
    public final Map<String, Set<String>> identityProviders = new HashMap<>();

    public static ApiMgtDAO getInstance() {
        return INSTANCE;
    }

    /**
     * Never throws, unlike the host's DAO on a database error.
     */
    public ApplicationInfo getLightweightApplicationByConsumerKey(String consumerKey) throws APIManagementException {
        return applications.get(consumerKey);
    }
}
