// Stand-in for the graphbuilder curve library, written for this project: the control points and the curves built on them, kept in two ArrayLists.
package com.graphbuilder.curve;

import java.util.ArrayList;

public class ControlPath {
    private final ArrayList<Point> points = new ArrayList<Point>();
    private final ArrayList<Curve> curves = new ArrayList<Curve>();

    public void addPoint(Point p) { points.add(p); }
    public int numPoints() { return points.size(); }
    public Point getPoint(int i) { return points.get(i); }
    public void addCurve(Curve c) { curves.add(c); }
    public int numCurves() { return curves.size(); }
    public Curve getCurve(int i) { return curves.get(i); }
}
