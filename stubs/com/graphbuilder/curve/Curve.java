// Stand-in for the graphbuilder curve library, written for this project: a curve over the control points a GroupIterator picks, appended to a MultiPath.
package com.graphbuilder.curve;

public abstract class Curve {
    protected final ControlPath cp;
    protected final GroupIterator gi;

    protected Curve(ControlPath cp, GroupIterator gi) { this.cp = cp; this.gi = gi; }

    public abstract void appendTo(MultiPath mp);
}
