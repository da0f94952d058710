// Stand-in for the Instabug bug reporting service: logs that it is set up with its invocation
// event; nothing is reported to a server.
package com.instabug.library;

import android.app.Application;

import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.util.InstabugSDKLogger;

public class Instabug {

    public static class Builder {
        private final Application application;
        private InstabugInvocationEvent invocationEvent = InstabugInvocationEvent.SHAKE;

        public Builder(Application application, String token) {
            this.application = application;
        }

        public Builder setInvocationEvent(InstabugInvocationEvent event) {
            invocationEvent = event;
            return this;
        }

        /**
         * Ignored here; the options have no effect.
         */
        public Builder setPromptOptionsEnabled(boolean bug, boolean feedback, boolean chat) {
            return this;
        }

        public Instabug build() {
            Instabug instance = new Instabug();
            InstabugSDKLogger.d(instance, "set up for " + application.getPackageName()
                    + ", invoked by " + invocationEvent);
            return instance;
        }
    }
}
