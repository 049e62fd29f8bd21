// Stand-in for the user core's realm service: the realms of the host's tenants.
package org.wso2.carbon.user.core.service;

import java.util.*;

import org.wso2.carbon.user.api.*;

public class RealmService {
    public final Map<Integer, UserRealm> realms = new HashMap<>();

    public UserRealm getTenantUserRealm(int tenantId) throws UserStoreException {
        UserRealm realm = realms.get(tenantId);
        if (realm == null) {
            throw new UserStoreException("No tenant " + tenantId);
        }
        return realm;
    }
}
