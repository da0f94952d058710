// Stand-in for the annotation SDK's shape weight (shrunk name g): how well a drawn path fits one
// kind of shape, as computed by com.instabug.library.view.annotation.a.a_2 and read by shape.c.
package com.instabug.library.view.annotation.shape;

public class g {
    /** Angle of the shape in degrees (a line's direction; 0 for the axis-aligned rect and oval). */
    public int b;
    /** Score of the fit: 1 for a perfect fit, lower the worse it fits. */
    public float c;
    /** Width to height ratio of the path's bounds. */
    public float e;
    /** Share of the path's points farther than the tolerance from the fitted shape. */
    public float f;
    /** Share of the fitted shape's points farther than the tolerance from the path. */
    public float g_3;
    /** Bounds of the path: left, top, right, bottom. */
    public float h, i, j, k;
    /** Largest distance of the path from the fitted shape, in percent of the shape's size. */
    public float l;
}
