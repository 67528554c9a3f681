/*
 * Holds two configuration wrappers in static fields and loads each from a fixed file in the
 * working directory. The parser wrapper is also handed to ParserClass, and the user file can be
 * deleted and reloaded.
 */
package com.welvovio.nigmax.core.helpers;

import com.welvovio.nigmax.core.parser.ParserClass;
import com.welvovio.nigmax.core.parser.helpers.ConfigPropertiesWrapper;

import java.io.File;

public class Properties {

    private static ConfigPropertiesWrapper propertiesWrapper;
    private static ConfigPropertiesWrapper userPropertiesWrapper;

    public static ConfigPropertiesWrapper getPropertiesWrapper() {
        return propertiesWrapper;
    }

    public static ConfigPropertiesWrapper getUserPropertiesWrapper() {
        return userPropertiesWrapper;
    }

    public static void loadParsersPropertiesFile() {
        propertiesWrapper = new ConfigPropertiesWrapper("./config_parser.properties");
        ParserClass.propertiesWrapper = propertiesWrapper;
    }

    public static void loadUserPropertiesFile() {
        userPropertiesWrapper = new ConfigPropertiesWrapper("./config_user.properties");
    }

    /**
     * Reloads right after deleting, so later reads see a wrapper built while the file is gone.
     */
    public static void removeUserPropertiesFile() {
        new File("./config_user.properties").delete();
        loadUserPropertiesFile();
    }

}
