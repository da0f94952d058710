// Stand-in for the annotation SDK's shape holder; only its kinds of shape are used.
package com.instabug.library.view.annotation.shape;

public class Shape {
    public enum Type {
        LINE, ARROW, RECT, OVAL, NONE
    }
}
