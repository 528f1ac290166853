// Stand-in for the graphbuilder curve library, written for this project: the flattened line segments of curves, held in a java.awt.geom.Path2D.Double.
package com.graphbuilder.curve;

import java.awt.geom.Path2D;

public class MultiPath extends Path2D.Double {
    double flatness = 1;

    public void setFlatness(double f) { flatness = f; }
}
