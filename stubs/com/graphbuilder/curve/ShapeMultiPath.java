// Stand-in for the graphbuilder curve library, written for this project: a MultiPath that Graphics2D draws and fills as a java.awt.Shape (through Path2D).
package com.graphbuilder.curve;

public class ShapeMultiPath extends MultiPath {
}
