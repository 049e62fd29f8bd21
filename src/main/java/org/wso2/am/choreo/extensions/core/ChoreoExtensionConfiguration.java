/*
 * Reads a properties file once, when constructed, and wraps it in typed views; each
 * TokenHandlerConfiguration it returns reads the same Properties object.
 */
package org.wso2.am.choreo.extensions.core;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class ChoreoExtensionConfiguration {
    private final Properties properties = new Properties();

    /**
     * An unreadable or missing file throws here, so no instance exists.
     */
    public ChoreoExtensionConfiguration(Path configFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(configFile)) {
            properties.load(reader);
        }
    }

    public TokenHandlerConfiguration getTokenHandlerConfiguration() {
        return new TokenHandlerConfiguration(properties);
    }
}
