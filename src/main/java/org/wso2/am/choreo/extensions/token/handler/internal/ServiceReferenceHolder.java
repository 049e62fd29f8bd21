/*
 * Process-wide holder for the loaded configuration and the realm service, set by the OSGi
 * component and read by the token handler utilities; both stay null until set, and readers that
 * dereference them before activation get a NullPointerException.
 */
package org.wso2.am.choreo.extensions.token.handler.internal;

import org.wso2.am.choreo.extensions.core.ChoreoExtensionConfiguration;
import org.wso2.carbon.user.core.service.RealmService;

public class ServiceReferenceHolder {
    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final ServiceReferenceHolder instance = new ServiceReferenceHolder();
    private ChoreoExtensionConfiguration choreoExtensionConfiguration;
    private RealmService realmService;

    public static ServiceReferenceHolder getInstance() {
        return instance;
    }

    public ChoreoExtensionConfiguration getChoreoExtensionConfiguration() {
        return choreoExtensionConfiguration;
    }

    public void setChoreoExtensionConfiguration(ChoreoExtensionConfiguration choreoExtensionConfiguration) {
        this.choreoExtensionConfiguration = choreoExtensionConfiguration;
    }

    public RealmService getRealmService() {
        return realmService;
    }

    public void setRealmService(RealmService realmService) {
        this.realmService = realmService;
    }
}
