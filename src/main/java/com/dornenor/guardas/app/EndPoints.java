package com.dornenor.guardas.app;

import com.dornenor.guardas.BuildConfig;

/**
 * Where the app finds its web service, database and preferences. The SOAP endpoint is the
 * system property guardas.url, which defaults to the service on this machine.
 */
public class EndPoints {

    public static String getBaseUrl() {
        return System.getProperty("guardas.url", "http://localhost:8090/guardas.asmx");
    }

    public static boolean isParamoMedio() {
        return BuildConfig.BUILD_TYPE.equals("canal_paramo");
    }

    public static String getDatabase() {
        return "guardas.db";
    }

    public static String getPrefName() {
        return "guardas_prefs";
    }
}
