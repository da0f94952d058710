// Stand-in for Instabug's report state: the data sent along with a bug (here the session data).
package com.instabug.library.model;

public class State {
    private String sessionData;

    public void setSessionData(String sessionData) {
        this.sessionData = sessionData;
    }

    public String getSessionData() {
        return sessionData;
    }
}
