/*
 * Drives the annotation window with synthetic mouse events and its tool buttons, on a fresh
 * 200x160 picture with a centred disc for each test. mouse dispatches a single event on the event
 * thread and waits for it; click sends a press and a release at one point. The tests cover
 * drawing, closing, dragging and undoing a polygon, its scale, mirror and rotate handles, painting
 * and erasing grid tiles and turning them into a polygon, zoom steps, and the ROI list.
 */
package annotationtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/** Polygon, grid, grid to polygon, zoom, undo, show all and the ROI list. */
public class AnnotationToolsTest {

    private AnnotationMain w;
    private ImageContainer picture;

    @Before
    public void openPicture() throws Exception {
        w = Pictures.window();
        picture = w.addImageContainerTab(Pictures.discs(200, 160, 100, 80, 30));
    }

    /** Dispatched on the event thread, between the repaints, as a user's mouse events are. */
    private void mouse(int id, int button, int x, int y, int clicks) {
        // Any button other than BUTTON1 gets the button-3 mask.
        int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
        try {
            // Drags carry NOBUTTON, with the held button given only in the modifiers.
            // invokeAndWait lets each event finish before the next one is sent or an assertion
            // reads the state.
            SwingUtilities.invokeAndWait(() -> picture.Panel.dispatchEvent(new MouseEvent(picture.Panel, id, 0, mask, x, y,
                    clicks, false, id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : button)));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private void click(int button, int x, int y, int clicks) {
        mouse(MouseEvent.MOUSE_PRESSED, button, x, y, clicks);
        mouse(MouseEvent.MOUSE_RELEASED, button, x, y, clicks);
    }

    @Test
    public void polygonIsDrawnClosedEditedAndUndone() {
        w.addNewAnnotation(2, "disc");
        Shape shape = w.selectedROI().PolygonAnnotation;
        click(MouseEvent.BUTTON1, 40, 40, 1);
        click(MouseEvent.BUTTON1, 160, 40, 1);
        click(MouseEvent.BUTTON1, 150, 150, 1);
        click(MouseEvent.BUTTON1, 30, 120, 1);
        // A right click on the last vertex of the open polygon removes it, which leaves 3 of the 4
        // clicked points.
        click(MouseEvent.BUTTON3, 30, 120, 1);
        assertEquals(3, shape.Vertices.size());
        click(MouseEvent.BUTTON1, 40, 130, 1);
        // The first press at (40,130) adds the fourth vertex. The second carries a click count of
        // 2 and closes the shape without adding another, so 4 remain.
        click(MouseEvent.BUTTON1, 40, 130, 2);
        assertTrue(shape.shapeClosed);
        assertEquals(4, shape.Vertices.size());

        // A press on vertex 1 at (160,40), followed by drags, moves that vertex to the last drag
        // point (170,30).
        mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 160, 40, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, 165, 35, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, 170, 30, 1);
        mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 170, 30, 1);
        assertEquals(new java.awt.Point(170, 30), shape.Vertices.get(1));
        // Element 2 is undo and puts vertex 1 back. The polygon is read again from the selected
        // ROI rather than through the old reference.
        w.AnnotationElements[2].doClick();
        shape = w.selectedROI().PolygonAnnotation;
        assertEquals(new java.awt.Point(160, 40), shape.Vertices.get(1));

        // A press at the centre followed by a 10-pixel drag moves the whole shape, so vertex 0
        // goes from x 40 to 50.
        java.awt.Point c = shape.getPolygonCenter();
        mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, c.x, c.y, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, c.x + 10, c.y, 1);
        assertEquals(50, shape.Vertices.get(0).x);
    }

    @Test
    public void handlesScaleMirrorAndRotateTheClosedPolygon() throws Exception {
        Shape shape = Pictures.polygon(w, "box", 40, 40, 100, 40, 100, 80).PolygonAnnotation;
        java.awt.Point h = shape.getRotationHandlerPoint();
        int left = h.x - 5 * Shape.VERTEX_RADIUS, rotateH = Shape.RotateIco.getHeight(null);
        // The icons stand in a column starting 5 vertex radii left of the handle point. A click
        // just below the rotate icon scales the shape, moving vertex 1 from x 100 to 103.
        click(MouseEvent.BUTTON1, left + 2, h.y + rotateH + 2, 1);
        assertEquals(103, shape.Vertices.get(1).x);
        h = shape.getRotationHandlerPoint();
        // The handle point moves with the shape, so it is read again. A click one icon width to
        // the right mirrors the shape and puts vertex 1 left of vertex 0.
        click(MouseEvent.BUTTON1, h.x - 5 * Shape.VERTEX_RADIUS + Shape.RotateIco.getWidth(null) + 2, h.y + 2, 1);
        assertTrue(shape.Vertices.get(1).x < shape.Vertices.get(0).x);
        h = shape.getRotationHandlerPoint();
        left = h.x - 5 * Shape.VERTEX_RADIUS;
        java.awt.Point before = new java.awt.Point(shape.Vertices.get(0));
        // The click on the rotate icon moves vertex 0 only once the shape is drawn, which happens
        // in the draw on the event thread.
        click(MouseEvent.BUTTON1, left + 2, h.y + 2, 1);
        SwingUtilities.invokeAndWait(() -> shape.draw(new BufferedImage(200, 160, BufferedImage.TYPE_INT_RGB).getGraphics()));
        assertNotEquals(before, shape.Vertices.get(0));
    }

    @Test
    public void gridTilesArePaintedErasedAndTurnedIntoAPolygon() {
        w.addNewAnnotation(1, "grid");
        GeneralROI roi = w.selectedROI();
        Grid grid = picture.ImageGrid;
        assertTrue(w.GridSizeXComb.isEnabled());
        // 20 by 16 tiles on the 200x160 picture give tiles of 10 by 10 pixels, hence a pixelRatioX
        // of 10.
        w.GridSizeXComb.setSelectedItem(20);
        w.GridSizeYComb.setSelectedItem(16);
        assertEquals(10, grid.pixelRatioX);
        // The click and the two drags paint the tiles under x 85, 95 and 105, which span pixels 80
        // to 109 and 70 to 79.
        click(MouseEvent.BUTTON1, 85, 75, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, 95, 75, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, 105, 75, 1);
        assertNotEquals(0, roi.GridAnnotation.Pixels.getRGB(80, 70));
        assertNotEquals(0, roi.GridAnnotation.Pixels.getRGB(109, 79));
        roi.GridAnnotation.draw(picture.Panel.getGraphics());
        assertFalse(w.GridSizeXComb.isEnabled());
        // The right click erases only the tile that spans x 100 to 109.
        click(MouseEvent.BUTTON3, 105, 75, 1);
        assertEquals(0, roi.GridAnnotation.Pixels.getRGB(100, 70));
        w.AnnotationElements[2].doClick(); // undo brings the erased tile back, and the size lock with it
        assertNotEquals(0, roi.GridAnnotation.Pixels.getRGB(100, 70));
        assertFalse(w.GridSizeXComb.isEnabled());

        // Converting makes the ROI type 2, a closed polygon whose filling covers the painted
        // tiles, and enables the interpolation toggle.
        w.GridToPolyBtn.doClick();
        assertEquals(2, roi.type);
        assertTrue(roi.PolygonAnnotation.shapeClosed);
        assertTrue(roi.PolygonAnnotation.filling.contains(90, 75));
        assertTrue(w.InterpolationModebtn.isEnabled());
        w.InterpolationModebtn.doClick();
        assertTrue(roi.PolygonAnnotation.useSplineInterpolation);
    }

    @Test
    public void zoomStepsAndTheListFollowTheSelection() {
        // Element 9 halves the zoom to 0.5, and two presses of element 8 double it twice, to 2.
        w.AnnotationElements[9].doClick();
        assertEquals(0.5, picture.Size, 0);
        w.AnnotationElements[8].doClick();
        w.AnnotationElements[8].doClick();
        assertEquals(2, picture.Size, 0);

        Pictures.polygon(w, "first", 10, 10, 50, 10, 50, 50);
        Pictures.polygon(w, "second", 60, 60, 90, 60, 90, 90);
        w.list.setSelectedIndex(0);
        assertEquals(0, picture.SelectedROI);
        picture.ROI.get(1).ROIName = "renamed";
        w.RefreshSelectedinList();
        assertEquals("renamed", w.listmodel.get(1));
        // Element 3 turns show-all on. Element 1 then deletes the selected first ROI, so the
        // renamed one moves up to row 0.
        w.AnnotationElements[3].doClick();
        assertTrue(w.showAllAnnotations);
        w.AnnotationElements[1].doClick();
        assertEquals(1, picture.ROI.size());
        assertEquals("renamed", w.listmodel.get(0));

        // Show-all is switched off again before the check that a click and a drag with no ROI
        // selected leave the remaining triangle's 3 vertices.
        w.AnnotationElements[3].doClick();
        picture.SelectedROI = -1; // an ROI but none selected: presses and drags change nothing
        click(MouseEvent.BUTTON1, 70, 70, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, 75, 75, 1);
        assertEquals(3, picture.ROI.get(0).PolygonAnnotation.Vertices.size());
    }
}
