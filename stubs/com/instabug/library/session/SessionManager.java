// Stand-in for Instabug's session manager: one session per process, started when first asked for.
package com.instabug.library.session;

import java.util.UUID;

public final class SessionManager {
    private static SessionManager instance;
    private final String sessionData;

    private SessionManager() {
        sessionData = "{\"id\":\"" + UUID.randomUUID() + "\",\"started_at\":" + System.currentTimeMillis() + "}";
    }

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * The session's id and start time as a JSON string.
     */
    public String getSessionData() {
        return sessionData;
    }
}
