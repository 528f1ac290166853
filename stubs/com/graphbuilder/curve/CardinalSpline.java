// Stand-in for the graphbuilder curve library, written for this project: a Catmull-Rom (cardinal, tension 0.5) spline through the grouped control points, as cubic Beziers flattened by java.awt.geom.FlatteningPathIterator.
package com.graphbuilder.curve;

import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Path2D;

public class CardinalSpline extends Curve {
    private static final double ALPHA = 0.5;

    public CardinalSpline(ControlPath cp, GroupIterator gi) { super(cp, gi); }

    public void appendTo(MultiPath mp) {
        int[] q = gi.index;
        for (int i : q) if (i < 0 || i >= cp.numPoints()) return;
        if (q.length < 4) return;
        Path2D.Double p = new Path2D.Double();
        double[] s = cp.getPoint(q[1]).getLocation();
        p.moveTo(s[0], s[1]);
        for (int j = 1; j + 2 < q.length; j++) {
            double[] p0 = cp.getPoint(q[j - 1]).getLocation(), p1 = cp.getPoint(q[j]).getLocation();
            double[] p2 = cp.getPoint(q[j + 1]).getLocation(), p3 = cp.getPoint(q[j + 2]).getLocation();
            p.curveTo(p1[0] + ALPHA * (p2[0] - p0[0]) / 3, p1[1] + ALPHA * (p2[1] - p0[1]) / 3,
                      p2[0] - ALPHA * (p3[0] - p1[0]) / 3, p2[1] - ALPHA * (p3[1] - p1[1]) / 3, p2[0], p2[1]);
        }
        mp.append(new FlatteningPathIterator(p.getPathIterator(null), mp.flatness), false);
    }
}
