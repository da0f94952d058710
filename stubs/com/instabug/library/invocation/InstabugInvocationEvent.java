// Stand-in for Instabug's invocation events (how the user opens the bug reporter).
package com.instabug.library.invocation;

public enum InstabugInvocationEvent {
    SHAKE
}
