// Stand-in for the maker's common library: build flags, each set by the JVM system property cslib.<NAME>.
package com.transsion.commonlib.config;

public class CSLib {
    public static boolean SERVE_DEBUG = flag("SERVE_DEBUG", false);
    public static boolean TEST_MODE = flag("TEST_MODE", false);
    public static boolean IS_MULTI_PROCESS = flag("IS_MULTI_PROCESS", false);
    public static boolean DEBUG_LOG = flag("DEBUG_LOG", false);
    public static boolean GDPR_OPEN = flag("GDPR_OPEN", true);
    public static boolean OS_UPDATE = flag("OS_UPDATE", true);
    public static boolean OS_LAB = flag("OS_LAB", true);
    public static boolean WOODPECKER_OPEN = flag("WOODPECKER_OPEN", true);

    private static boolean flag(String name, boolean byDefault) {
        return Boolean.parseBoolean(System.getProperty("cslib." + name, String.valueOf(byDefault)));
    }
}
