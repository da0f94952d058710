// Stand-in for the annotation SDK's path analyser: measures how well a drawn path
// fits a straight line, its bounding rectangle or the oval inside that rectangle, from the path's
// own points (Path.approximate, PathMeasure for closing segments); ShapeDetector turns the weights
// into a shape.
package com.instabug.library.view.annotation.a;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import com.instabug.library.view.annotation.shape.Shape;
import com.instabug.library.view.annotation.shape.ShapeWeight;

import java.util.ArrayList;
import java.util.List;

public class PathAnalyzer {
    private static final int SAMPLES = 128;
    /** Points farther from a shape than this share of its half size count as not on it. */
    private static final float TOLERANCE = 0.1f;

    /** The path as a polyline, and points spread evenly along it. */
    private float[][] line = new float[0][];
    private float[][] points = new float[0][];
    private final RectF bounds = new RectF();
    private float length;

    public PathAnalyzer(Path path) {
        // The path's own vertices, curves flattened to within half a pixel.
        float[] approximation = path.approximate(0.5f);
        List<float[]> vertices = new ArrayList<>();
        for (int n = 0; n + 2 < approximation.length; n += 3) {
            vertices.add(new float[]{approximation[n + 1], approximation[n + 2]});
        }
        if (vertices.isEmpty()) {
            return;
        }
        float drawn = length(vertices.toArray(new float[0][]));
        // PathMeasure counts a closing segment that the vertices may leave out.
        PathMeasure measure = new PathMeasure(path, false);
        float measured = 0;
        do {
            measured += measure.getLength();
        } while (measure.nextContour());
        float gap = distance(vertices.get(vertices.size() - 1), vertices.get(0));
        if (gap > 0 && Math.abs(measured - drawn - gap) < Math.max(1f, 0.01f * measured)) {
            vertices.add(vertices.get(0));
            drawn += gap;
        }
        if (drawn <= 0) {
            return;
        }
        line = vertices.toArray(new float[0][]);
        length = drawn;
        points = spread(line);
        bounds.set(line[0][0], line[0][1], line[0][0], line[0][1]);
        for (float[] p : line) {
            bounds.union(p[0], p[1]);
        }
    }

    /**
     * Weight of the path as a straight line from its first to its last point.
     */
    public ShapeWeight lineWeight() {
        if (points.length == 0) {
            return empty();
        }
        float[] start = points[0];
        float[] end = points[points.length - 1];
        ShapeWeight weight = fit(new float[][]{start, end}, distance(start, end));
        weight.angle = Math.round((float) Math.toDegrees(Math.atan2(end[1] - start[1], end[0] - start[0])));
        // An open stroke keeps its score; the more it returns to its start, the less it is a line.
        weight.score -= 1 - closure();
        return weight;
    }

    /**
     * Weight of the path as the given kind, RECT for the bounding rectangle, otherwise the oval
     * inside the bounds.
     */
    public ShapeWeight weight(Shape.Type kind) {
        if (points.length == 0) {
            return empty();
        }
        float[][] shape;
        if (kind == Shape.Type.RECT) {
            shape = new float[][]{{bounds.left, bounds.top}, {bounds.right, bounds.top},
                    {bounds.right, bounds.bottom}, {bounds.left, bounds.bottom}, {bounds.left, bounds.top}};
        } else {
            shape = new float[SAMPLES + 1][];
            for (int s = 0; s <= SAMPLES; s++) {
                double angle = 2 * Math.PI * s / SAMPLES;
                shape[s] = new float[]{bounds.centerX() + bounds.width() / 2 * (float) Math.cos(angle),
                        bounds.centerY() + bounds.height() / 2 * (float) Math.sin(angle)};
            }
        }
        ShapeWeight weight = fit(shape, Math.max(bounds.width(), bounds.height()));
        // Closed shapes lose score the further the stroke's ends lie apart.
        weight.score -= closure();
        return weight;
    }

    /**
     * Compares the path with the polyline shape both ways: the path's points against the shape,
     * and points spread along the shape against the path.
     */
    private ShapeWeight fit(float[][] shape, float size) {
        float half = Math.max(1f, Math.max(bounds.width(), bounds.height()) / 2);
        float tolerance = Math.max(1f, TOLERANCE * half);
        ShapeWeight weight = new ShapeWeight();
        float sumPath = 0;
        float maxPath = 0;
        int offPath = 0;
        for (float[] p : points) {
            float d = distance(p, shape);
            sumPath += d;
            maxPath = Math.max(maxPath, d);
            if (d > tolerance) {
                offPath++;
            }
        }
        float[][] shapePoints = spread(shape);
        float sumShape = 0;
        int offShape = 0;
        for (float[] p : shapePoints) {
            float d = distance(p, line);
            sumShape += d;
            if (d > tolerance) {
                offShape++;
            }
        }
        float meanPath = sumPath / points.length;
        float meanShape = sumShape / shapePoints.length;
        weight.score = 1 - (meanPath + meanShape) / (2 * half);
        weight.pathNotConsumedPercent = (float) offPath / points.length;
        weight.originalPathNotConsumedPercent = (float) offShape / shapePoints.length;
        weight.left = bounds.left;
        weight.top = bounds.top;
        weight.right = bounds.right;
        weight.bottom = bounds.bottom;
        weight.ratio = bounds.width() / Math.max(1f, bounds.height());
        weight.maxDistancePercent = 100 * maxPath / Math.max(1f, size);
        return weight;
    }

    /**
     * How far apart the stroke's ends are, as a share of its length: 0 closed, 1 straight.
     */
    private float closure() {
        if (length <= 0) {
            return 0;
        }
        return Math.min(1f, distance(points[0], points[points.length - 1]) / length);
    }

    private static ShapeWeight empty() {
        ShapeWeight weight = new ShapeWeight();
        weight.pathNotConsumedPercent = 1;
        weight.originalPathNotConsumedPercent = 1;
        weight.maxDistancePercent = 100;
        return weight;
    }

    /**
     * SAMPLES + 1 points spread evenly along the polyline.
     */
    private static float[][] spread(float[][] line) {
        float total = length(line);
        float[][] result = new float[SAMPLES + 1][];
        int segment = 1;
        float walked = 0;
        for (int s = 0; s <= SAMPLES; s++) {
            float target = total * s / SAMPLES;
            while (segment < line.length - 1 && walked + distance(line[segment - 1], line[segment]) < target) {
                walked += distance(line[segment - 1], line[segment]);
                segment++;
            }
            float[] a = line[segment - 1];
            float[] b = line[segment];
            float segmentLength = distance(a, b);
            float t = segmentLength > 0 ? Math.min(1f, (target - walked) / segmentLength) : 0;
            result[s] = new float[]{a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])};
        }
        return result;
    }

    private static float length(float[][] line) {
        float total = 0;
        for (int n = 1; n < line.length; n++) {
            total += distance(line[n - 1], line[n]);
        }
        return total;
    }

    private static float distance(float[] p, float[][] line) {
        float best = distance(p, line[0]);
        for (int n = 1; n < line.length; n++) {
            best = Math.min(best, distance(p, line[n - 1], line[n]));
        }
        return best;
    }

    private static float distance(float[] p, float[] a, float[] b) {
        float dx = b[0] - a[0];
        float dy = b[1] - a[1];
        float squared = dx * dx + dy * dy;
        float t = squared > 0 ? ((p[0] - a[0]) * dx + (p[1] - a[1]) * dy) / squared : 0;
        t = Math.max(0f, Math.min(1f, t));
        return distance(p, new float[]{a[0] + t * dx, a[1] + t * dy});
    }

    private static float distance(float[] p, float[] q) {
        return (float) Math.hypot(p[0] - q[0], p[1] - q[1]);
    }
}
