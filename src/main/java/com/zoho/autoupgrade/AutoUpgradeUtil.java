package com.zoho.autoupgrade;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AutoUpgradeUtil {

    /**
     * Returns the module's settings, read from autoupgrade.properties at the root of the classpath.
     */
    public static Properties getProperties() throws IOException {
        Properties props = new Properties();
        try (InputStream in = AutoUpgradeUtil.class.getResourceAsStream("/autoupgrade.properties")) {
            props.load(in);
        }
        return props;
    }
}
