// Stand-in for the annotation SDK's shape holder; only its kinds of shape (shrunk enum a_2) are used.
package com.instabug.library.view.annotation.shape;

public class e {
    public enum a_2 {
        LINE, ARROW, RECT, OVAL, NONE
    }
}
