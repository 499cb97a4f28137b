/*
 * Gives the server's base URL, read afresh on every call so that a property set at runtime
 * applies.
 */
package com.pridevio.prism_school;

/**
 * Where the school's server is. The system property api.base.url overrides the default, the
 * stand-in server in stubs/ on this machine.
 */
public class ApiConfig {

    public static String getBaseUrl() {
        return System.getProperty("api.base.url", "http://localhost:8080/");
    }
}
