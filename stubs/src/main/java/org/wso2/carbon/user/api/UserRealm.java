// Stand-in for the user core's tenant realm.
package org.wso2.carbon.user.api;

public class UserRealm {
    private final UserStoreManager userStoreManager = new UserStoreManager();

    public UserStoreManager getUserStoreManager() throws UserStoreException {
        return userStoreManager;
    }
}
