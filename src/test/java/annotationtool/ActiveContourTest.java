package annotationtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * With the Refinement Settings defaults, a polygon drawn loosely around a dark disc
 * is refined onto the disc's edge. The steps run on the event thread, so the window's own repaints
 * run none in between.
 */
public class ActiveContourTest {

    private final Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
    private AnnotationMain w;
    private ImageContainer picture;

    /** A picture with a disc of radius r at its centre, and a polygon of 8 vertices at radius r0 around it. */
    private Shape polygon(int width, int height, int r, int r0) throws Exception {
        w = Pictures.window();
        picture = w.addImageContainerTab(Pictures.discs(width, height, width / 2, height / 2, r));
        int[] xy = new int[16];
        for (int i = 0; i < 8; i++) {
            xy[2 * i] = (int) (width / 2 + r0 * Math.cos(i * Math.PI / 4));
            xy[2 * i + 1] = (int) (height / 2 + r0 * Math.sin(i * Math.PI / 4));
        }
        return Pictures.polygon(w, "disc", xy).PolygonAnnotation;
    }

    private static double meanDistance(Shape s, int cx, int cy) {
        return s.Vertices.stream().mapToDouble(p -> p.distance(cx, cy)).average().getAsDouble();
    }

    /** Runs the refinement's steps as repaints do; the vertices end on the disc's edge, spread round it. */
    private void assertOnEdge(Shape s, int cx, int cy, int r) {
        for (int i = 0; i < 100 && s.SnakeContour.contourIterations > 0; i++)
            s.draw(g);
        double area = 0;
        for (int i = 0, n = s.Vertices.size(); i < n; i++)
            area += s.Vertices.get(i).x * s.Vertices.get((i + 1) % n).y - s.Vertices.get((i + 1) % n).x * s.Vertices.get(i).y;
        String got = "mean distance " + meanDistance(s, cx, cy) + ", area " + Math.abs(area / 2);
        assertTrue(got, Math.abs(meanDistance(s, cx, cy) - r) <= 3 && Math.abs(area / 2) >= 0.7 * Math.PI * r * r);
    }

    private void press(String button) {
        ((JButton) OntologyTest.find(w.ACcontrols.getContentPane(), k -> k instanceof JButton && button.equals(((JButton) k).getText()))).doClick();
    }

    @Test
    public void doubleClickInsideSettlesOnTheEdge() throws Exception {
        Shape shape = polygon(240, 180, 40, 65);
        SwingUtilities.invokeAndWait(() -> {
            picture.Panel.dispatchEvent(new MouseEvent(picture.Panel, MouseEvent.MOUSE_PRESSED, 0,
                    InputEvent.BUTTON1_DOWN_MASK, 120, 90, 2, false, MouseEvent.BUTTON1));
            assertEquals(1, Shape.braceletWidth); // the Band Width setting stays for the next refinement
            assertOnEdge(shape, 120, 90, 40);
        });
    }

    @Test
    public void nextStepAndAutoRefineSettleOnTheEdge() throws Exception {
        Shape shape = polygon(200, 150, 30, 55);
        SwingUtilities.invokeAndWait(() -> {
            w.AnnotationElements[4].doClick(); // Refine... opens the Refinement Settings window
            double before = meanDistance(shape, 100, 75);
            press("Next Step");
            shape.draw(g);
            double oneStep = meanDistance(shape, 100, 75);
            shape.draw(g);
            assertEquals(oneStep, meanDistance(shape, 100, 75), 0);
            assertTrue(oneStep < before && oneStep > 40);
            // starts the contour anew from the moved vertices
            press("Auto-Refine");
            assertOnEdge(shape, 100, 75, 30);
        });
    }

    @Test
    public void duplicateVerticesGoAndTheOthersStay() throws Exception {
        w = Pictures.window();
        w.addImageContainerTab(Pictures.discs(200, 150, 100, 75, 30));
        // a cluster of three clicks within 8 pixels, then three far apart
        Shape s = Pictures.polygon(w, "near", 20, 20, 22, 21, 24, 22, 100, 20, 100, 100, 20, 100).PolygonAnnotation;
        s.removeDuplicates();
        assertEquals(Arrays.asList(new Point(24, 22), new Point(100, 20), new Point(100, 100), new Point(20, 100)), s.Vertices);
        // each corner clicked twice: the contour drops the repeats and the outline follows it
        s = Pictures.polygon(w, "twice", 20, 20, 20, 20, 100, 20, 100, 20, 100, 100, 100, 100, 20, 100, 20, 100).PolygonAnnotation;
        s.initContour();
        s.ContourFromTile.removeDuplicates();
        s.loadContourPoints();
        assertEquals(Arrays.asList(new Point(20, 20), new Point(100, 20), new Point(100, 100), new Point(20, 100)), s.Vertices);
    }

    @Test
    public void contourBoundsFollowAStep() throws Exception {
        Shape shape = polygon(200, 150, 30, 55);
        SwingUtilities.invokeAndWait(() -> {
            shape.initContour();
            shape.ContourFromTile.getBounds();
            shape.SnakeContour.AutoRefineIterate();
            shape.draw(g);
            Polygon outline = new Polygon();
            shape.Vertices.forEach(p -> outline.addPoint(p.x, p.y));
            assertEquals(outline.getBounds(), shape.ContourFromTile.getBounds());
        });
    }
}
