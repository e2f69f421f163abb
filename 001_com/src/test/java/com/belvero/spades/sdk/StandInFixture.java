package com.belvero.spades.sdk;

import java.io.File;

import standin.StandInServer;

/**
 * Starts the stand-in servers once for the test JVM, in the folder of the trust store that the
 * build's argLine names, so that the AWS SDK trusts its certificate.
 */
public class StandInFixture {
    private static StandInServer server;

    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            File dataFolder = new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile();
            server = StandInServer.start(dataFolder, 0, 0);
        }
        return server;
    }

    public static String spadesUrl() throws Exception {
        return "http://localhost:" + server().spadesPort();
    }
}
