package annotationtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** J6: a polygon drawn loosely around a dark disc is refined toward the disc's edge. */
public class ActiveContourTest {

    private static double distanceToEdge(Shape s) {
        double d = 0;
        for (java.awt.Point p : s.Vertices)
            d += Math.abs(p.distance(250, 250) - 120);
        return d / s.Vertices.size();
    }

    @Test
    public void polygonMovesToTheDiscEdge() throws Exception {
        AnnotationMain w = Pictures.window();
        ImageContainer picture = w.addImageContainerTab(Pictures.discs(500, 500, 250, 250, 120));
        int[] xy = new int[32];
        for (int i = 0; i < 16; i++) {
            xy[2 * i] = (int) (250 + 170 * Math.cos(i * Math.PI / 8));
            xy[2 * i + 1] = (int) (250 + 155 * Math.sin(i * Math.PI / 8));
        }
        Shape shape = Pictures.polygon(w, "disc", xy).PolygonAnnotation;
        Graphics g = new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB).getGraphics();
        // on the event thread, so the window's own repaints do not run snake steps in between
        SwingUtilities.invokeAndWait(() -> {
            double before = distanceToEdge(shape);
            shape.initContour();
            shape.SnakeContour.AutoRefineIterate();
            assertEquals(1, shape.SnakeContour.contourIterations);
            shape.draw(g);
            assertEquals(0, shape.SnakeContour.contourIterations);
            double oneStep = distanceToEdge(shape);
            shape.draw(g);
            assertEquals(oneStep, distanceToEdge(shape), 0);
            assertTrue(oneStep < before && oneStep > 15);

            picture.Panel.dispatchEvent(new MouseEvent(picture.Panel, MouseEvent.MOUSE_PRESSED, 0,
                    InputEvent.BUTTON1_DOWN_MASK, 250, 250, 2, false, MouseEvent.BUTTON1));
            assertTrue(shape.SnakeContour.contourIterations > 1);
            for (int i = 0; i < 200 && shape.SnakeContour.contourIterations > 0; i++)
                shape.draw(g);
            assertEquals(0, shape.SnakeContour.contourIterations);
            assertEquals(16, shape.Vertices.size());
            assertTrue("before " + before + ", after " + distanceToEdge(shape), distanceToEdge(shape) < 6);
        });
    }
}
