/*
 * Connects the plug-in to the OSGi host: activation loads the configuration file named by a system
 * property, and the realm service is stored or cleared as it binds and unbinds, both kept in the
 * ServiceReferenceHolder singleton that the other classes read.
 */
package org.wso2.am.choreo.extensions.token.handler.internal;

import java.io.IOException;
import java.nio.file.Path;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.wso2.am.choreo.extensions.core.ChoreoExtensionConfiguration;
import org.wso2.carbon.user.core.service.RealmService;

@Component
public class ChoreoTokenHandlerServiceComponent {
    public static final String CONFIG_FILE_PROPERTY = "choreo.extensions.config";

    @Activate
    public void activate() throws IOException {
        // Path.of throws if the property is unset, which fails activation.
        ServiceReferenceHolder.getInstance().setChoreoExtensionConfiguration(
                new ChoreoExtensionConfiguration(Path.of(System.getProperty(CONFIG_FILE_PROPERTY))));
    }

    @Reference(policy = ReferencePolicy.DYNAMIC)
    public void setRealmService(RealmService realmService) {
        ServiceReferenceHolder.getInstance().setRealmService(realmService);
    }

    public void unsetRealmService(RealmService realmService) {
        ServiceReferenceHolder.getInstance().setRealmService(null);
    }
}
