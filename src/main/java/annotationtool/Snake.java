package annotationtool;

import ij.plugin.filter.GaussianBlur;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.awt.Point;
import java.awt.image.BufferedImage;

/**
 * Greedy active contour. Each step moves every point of the contour, in place, to the position in
 * its search window with the lowest weighted sum of continuity, curvature, image gradient and
 * plug-in (bracelet) energy. Curvature is normalised by the contour's spacing, so that it does not
 * grow in a small window; the other terms are normalised within the window.
 */
public class Snake {
    private static double continuityWeight = 0.4, curvatureWeight = 0.98, gradientWeight = 0.4, blurS = 5.6, plugInWeight = 0;
    public int contourIterations = 0;
    private Contour contour;
    private double[][] bracelet;
    private float[][] gradient;
    private int width, height;

    public Snake(BufferedImage image, int width, int height, Contour contour, double[][] bracelet, int braceletWidth, int braceletBlur) {
        this.width = width;
        this.height = height;
        this.contour = contour;
        this.bracelet = bracelet;
        ImageProcessor ip = new ColorProcessor(image).convertToFloat();
        if (blurS > 0)
            new GaussianBlur().blurGaussian(ip, blurS, blurS, 0.01);
        ip.findEdges();
        gradient = ip.getFloatArray();
    }

    public static void setContinuityWeight(double w) { continuityWeight = w; }
    public static void setCurvatureWeight(double w) { curvatureWeight = w; }
    public static void setGradientWeight(double w) { gradientWeight = w; }
    public static void setPlugInWeight(double w) { plugInWeight = w; }
    public static void setBlurSValue(double s) { blurS = s; }

    public void AutoRefineExec() { contourIterations = 50; }

    public void AutoRefineIterate() { contourIterations = 1; }

    // window is the side of the square searched around each point
    public void moveSnake(int window) {
        int h = Math.max(1, window / 2);
        double avg = contour.avgDist();
        double[] wt = {continuityWeight, curvatureWeight, gradientWeight, plugInWeight};
        for (int i = 0; i < contour.npoints; i++) {
            Point prev = contour.getPoint(i - 1), next = contour.getPoint(i + 1), cur = contour.getPoint(i);
            int x1 = Math.max(1, cur.x - h), x2 = Math.min(width, cur.x + h);
            int y1 = Math.max(1, cur.y - h), y2 = Math.min(height, cur.y + h);
            int n = (x2 - x1 + 1) * (y2 - y1 + 1);
            double[][] e = new double[4][n];
            double[] min = new double[4], max = new double[4];
            java.util.Arrays.fill(min, Double.MAX_VALUE);
            java.util.Arrays.fill(max, -Double.MAX_VALUE);
            for (int x = x1, k = 0; x <= x2; x++)
                for (int y = y1; y <= y2; y++, k++) {
                    e[0][k] = Math.abs(avg - prev.distance(x, y));
                    e[1][k] = Math.pow(prev.x - 2 * x + next.x, 2) + Math.pow(prev.y - 2 * y + next.y, 2);
                    e[2][k] = -gradient[x][y];
                    e[3][k] = -bracelet[x][y];
                    for (int t = 0; t < 4; t++) {
                        min[t] = Math.min(min[t], e[t][k]);
                        max[t] = Math.max(max[t], e[t][k]);
                    }
                }
            double best = Double.MAX_VALUE;
            Point bestPt = cur;
            for (int x = x1, k = 0; x <= x2; x++)
                for (int y = y1; y <= y2; y++, k++) {
                    double energy = 0;
                    for (int t = 0; t < 4; t++) {
                        // continuity over its window maximum; curvature over (2 x average
                        // spacing)^2, i.e. sin^2 of half the turning angle for even spacing;
                        // gradient and plug-in over their window range (under 5 grey levels,
                        // gradient is flat)
                        double lo = t < 2 ? 0 : min[t], range = t == 0 ? max[t] : t == 1 ? 4 * avg * avg : t == 2 ? Math.max(5, max[t] - min[t]) : max[t] - min[t];
                        if (range > 0)
                            energy += wt[t] * (e[t][k] - lo) / range;
                    }
                    if (energy < best || energy == best && x == cur.x && y == cur.y) {
                        best = energy;
                        bestPt = new Point(x, y);
                    }
                }
            contour.changePoint(i, bestPt);
        }
    }
}
