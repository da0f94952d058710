package com.instabug.library.view.annotation.shape;

import android.graphics.Path;
import android.util.Log;

/**
 * Detects a shape for given path.
 *
 */
public class c {

    /**
     * Classifies a drawn path by comparing three analyzer results; the kind with the highest c
     * wins, line first, then rect, then oval.
     */
    public a_2 a(Path path) {

        a_2 result = new a_2();
        com.instabug.library.view.annotation.a.a_2 pathAnalyzer = new com.instabug.library.view.annotation.a.a_2(path);
        g weightOval = pathAnalyzer.a(e.a_2.OVAL);
        g weightLine = pathAnalyzer.a();
        g weightRect = pathAnalyzer.a(e.a_2.RECT);

        // A line wins only when its c is strictly greater than both others; on ties rect beats
        // oval, and oval is the fallback.
        if (weightLine.c > weightRect.c && weightLine.c > weightOval.c) {
            // Any candidate whose f or g_3 is above 0.5 is rejected as NONE, even when it had the
            // highest c.
            if (weightLine.f > 0.5f || weightLine.g_3 > 0.5f) {
                result.a = e.a_2.NONE;
            } else {
                if (weightLine.l < 100) {
                    // Coordinate differences below 10 on both checks give LINE; otherwise the same
                    // stroke counts as ARROW.
                    if (Math.abs(weightLine.i - weightLine.k) < 10 && Math.abs(weightLine.j - weightLine.h) < 10) {
                        result.a = e.a_2.LINE;
                    } else {
                        result.a = e.a_2.ARROW;
                    }
                    result.b = weightLine.b;
                } else {
                    result.a = e.a_2.NONE;
                }
            }
        } else if (weightRect.c > weightOval.c) {
            if (weightRect.f > 0.5f || weightRect.g_3 > 0.5f) {
                result.a = e.a_2.NONE;
                Log.d("zxzx", "weightRect.pathNotConsumedPercent " + weightRect.f);
                Log.d("zxzx", "weightRect.originalPathNotConsumedPercent " + weightRect.g_3);
            } else {
                result.a = e.a_2.RECT;
                result.b = weightRect.b;
                // Only RECT and OVAL fill c; LINE and ARROW leave it at 0.
                result.c = weightRect.e;
            }
        } else {
            if (weightOval.f > 0.5f || weightOval.g_3 > 0.5f) {
                result.a = e.a_2.NONE;
                Log.d("zxzx", "weightOval.pathNotConsumedPercent " + weightOval.f);
                Log.d("zxzx", "weightOval.originalPathNotConsumedPercent " + weightOval.g_3);
            } else {
                result.a = e.a_2.OVAL;
                result.b = weightOval.b;
                result.c = weightOval.e;
            }
        }
        return result;
    }

    public class a_2 {
        public e.a_2 a;
        public int b;
        public float c;
    }

}
