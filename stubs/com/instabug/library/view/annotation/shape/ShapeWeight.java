// Stand-in for the annotation SDK's shape weight: how well a drawn path fits one kind of shape, as
// computed by com.instabug.library.view.annotation.a.PathAnalyzer and read by ShapeDetector.
package com.instabug.library.view.annotation.shape;

public class ShapeWeight {
    /** Angle of the shape in degrees (a line's direction; 0 for the axis-aligned rect and oval). */
    public int angle;
    /** Score of the fit: 1 for a perfect fit, lower the worse it fits. */
    public float score;
    /** Width to height ratio of the path's bounds. */
    public float ratio;
    /** Share of the path's points farther than the tolerance from the fitted shape. */
    public float pathNotConsumedPercent;
    /** Share of the fitted shape's points farther than the tolerance from the path. */
    public float originalPathNotConsumedPercent;
    /** Bounds of the path: left, top, right, bottom. */
    public float left, top, right, bottom;
    /** Largest distance of the path from the fitted shape, in percent of the shape's size. */
    public float maxDistancePercent;
}
