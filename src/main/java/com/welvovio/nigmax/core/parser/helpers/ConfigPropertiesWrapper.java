package com.welvovio.nigmax.core.parser.helpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read from a properties file; a missing or unreadable file gives no settings.
 */
public class ConfigPropertiesWrapper {

    final Properties properties = new Properties();

    public ConfigPropertiesWrapper(String path) {
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        } catch (IOException ignored) {
        }
    }
}
