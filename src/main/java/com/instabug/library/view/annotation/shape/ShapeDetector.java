package com.instabug.library.view.annotation.shape;

import android.graphics.Path;
import android.util.Log;

import com.instabug.library.view.annotation.a.PathAnalyzer;

/**
 * Detects a shape for given path.
 *
 */
public class ShapeDetector {

    /**
     * Classifies a drawn path by comparing three analyzer results; the kind with the highest score
     * wins, line first, then rect, then oval.
     */
    public DetectedShape detect(Path path) {

        // A fresh result starts with a null type and zero angle and ratio; each of the three
        // branches below assigns a type, so the returned type is never null.
        DetectedShape result = new DetectedShape();
        PathAnalyzer pathAnalyzer = new PathAnalyzer(path);
        ShapeWeight weightOval = pathAnalyzer.weight(Shape.Type.OVAL);
        ShapeWeight weightLine = pathAnalyzer.lineWeight();
        ShapeWeight weightRect = pathAnalyzer.weight(Shape.Type.RECT);

        // A line wins only when its score is strictly greater than both others; on ties rect beats
        // oval, and oval is the fallback.
        if (weightLine.score > weightRect.score && weightLine.score > weightOval.score) {
            // Any candidate with either not consumed share above 0.5 is rejected as NONE, even when
            // it had the highest score.
            if (weightLine.pathNotConsumedPercent > 0.5f || weightLine.originalPathNotConsumedPercent > 0.5f) {
                result.type = Shape.Type.NONE;
            } else {
                // A line candidate whose maximum distance share is 100 or more becomes NONE, even
                // though both its not consumed shares passed.
                if (weightLine.maxDistancePercent < 100) {
                    // Coordinate differences below 10 on both checks give LINE; otherwise the same
                    // stroke counts as ARROW.
                    if (Math.abs(weightLine.top - weightLine.bottom) < 10 && Math.abs(weightLine.right - weightLine.left) < 10) {
                        result.type = Shape.Type.LINE;
                    } else {
                        result.type = Shape.Type.ARROW;
                    }
                    // The angle is kept for both LINE and ARROW.
                    result.angle = weightLine.angle;
                } else {
                    result.type = Shape.Type.NONE;
                }
            }
        } else if (weightRect.score > weightOval.score) {
            if (weightRect.pathNotConsumedPercent > 0.5f || weightRect.originalPathNotConsumedPercent > 0.5f) {
                result.type = Shape.Type.NONE;
                Log.d("zxzx", "weightRect.pathNotConsumedPercent " + weightRect.pathNotConsumedPercent);
                Log.d("zxzx", "weightRect.originalPathNotConsumedPercent " + weightRect.originalPathNotConsumedPercent);
            } else {
                result.type = Shape.Type.RECT;
                result.angle = weightRect.angle;
                // Only RECT and OVAL fill the ratio; LINE and ARROW leave it at 0.
                result.ratio = weightRect.ratio;
            }
        } else {
            if (weightOval.pathNotConsumedPercent > 0.5f || weightOval.originalPathNotConsumedPercent > 0.5f) {
                result.type = Shape.Type.NONE;
                Log.d("zxzx", "weightOval.pathNotConsumedPercent " + weightOval.pathNotConsumedPercent);
                Log.d("zxzx", "weightOval.originalPathNotConsumedPercent " + weightOval.originalPathNotConsumedPercent);
            } else {
                result.type = Shape.Type.OVAL;
                result.angle = weightOval.angle;
                result.ratio = weightOval.ratio;
            }
        }
        return result;
    }

    /**
     * Being an inner, non-static class, each result holds a reference to the detector that built
     * it.
     */
    public class DetectedShape {
        public Shape.Type type;
        public int angle;
        public float ratio;
    }

}
