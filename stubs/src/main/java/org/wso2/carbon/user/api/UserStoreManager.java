// Stand-in for the user core's user store: passwords by user name, in memory.
package org.wso2.carbon.user.api;

import java.util.*;

public class UserStoreManager {
    public final Map<String, Object> users = new HashMap<>();

    public boolean isExistingUser(String userName) throws UserStoreException {
        return users.containsKey(userName);
    }

    public void addUser(String userName, Object credential, String[] roles, Map<String, String> claims,
                        String profile, boolean requirePasswordChange) throws UserStoreException {
        users.put(userName, credential);
    }
}
