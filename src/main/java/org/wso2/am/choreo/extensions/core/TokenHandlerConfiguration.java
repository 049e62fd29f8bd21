package org.wso2.am.choreo.extensions.core;

import java.util.Properties;

/**
 * The token handler's settings; a value missing from the configuration file is null.
 */
public class TokenHandlerConfiguration {
    /**
     * The loader's table is kept, not copied, so every getter reads the same loaded values.
     */
    private final Properties properties;

    TokenHandlerConfiguration(Properties properties) {
        this.properties = properties;
    }

    /**
     * Keys carry the "tokenHandler." prefix; a file using bare names leaves every getter null.
     */
    public String getChoreoControlPlaneOrgUuid() {
        return properties.getProperty("tokenHandler.choreoControlPlaneOrgUuid");
    }

    public String getClientId() {
        return properties.getProperty("tokenHandler.clientId");
    }

    public String getUserServiceTarget() {
        return properties.getProperty("tokenHandler.userServiceTarget");
    }
}
