// Stand-in for Instabug's SDK-dismissed callback; only its dismiss types are used.
package com.instabug.library;

public interface OnSdkDismissedCallback {
    enum DismissType {
        ADD_ATTACHMENT
    }
}
