// Stand-in for the Instabug bug reporting service: keeps the settings it is built with and logs
// that it is set up; nothing is reported to a server.
package com.instabug.library;

import android.app.Application;

import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.util.InstabugSDKLogger;

public class Instabug {
    private static Instabug instance;
    private final String token;
    private final InstabugInvocationEvent invocationEvent;
    private final boolean[] promptOptions;

    private Instabug(String token, InstabugInvocationEvent invocationEvent, boolean[] promptOptions) {
        this.token = token;
        this.invocationEvent = invocationEvent;
        this.promptOptions = promptOptions;
    }

    public static class Builder {
        private final Application application;
        private final String token;
        private InstabugInvocationEvent invocationEvent = InstabugInvocationEvent.SHAKE;
        private boolean[] promptOptions = {true, true, true};

        public Builder(Application application, String token) {
            this.application = application;
            this.token = token;
        }

        public Builder setInvocationEvent(InstabugInvocationEvent event) {
            invocationEvent = event;
            return this;
        }

        /**
         * Which of bug report, feedback and chat the prompt offers.
         */
        public Builder setPromptOptionsEnabled(boolean bug, boolean feedback, boolean chat) {
            promptOptions = new boolean[]{bug, feedback, chat};
            return this;
        }

        public Instabug build() {
            instance = new Instabug(token, invocationEvent, promptOptions);
            InstabugSDKLogger.d(instance, "set up for " + application.getPackageName()
                    + ", invoked by " + invocationEvent);
            return instance;
        }
    }
}
