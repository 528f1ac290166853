// Stand-in for the graphbuilder curve library, written for this project: a control point read and moved through a double[] {x, y}.
package com.graphbuilder.curve;

public interface Point {
    double[] getLocation();
    void setLocation(double[] loc);
}
