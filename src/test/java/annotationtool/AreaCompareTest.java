/*
 * Checks the area unit window and the ROI comparison. setUnit opens SetAreaUnitWin and waits until
 * it is active. It then checks that the unit box matches the sliders, enters 10 by 10 pixels as 1
 * by 1 cm and presses OK on the event thread. The tests check the unit and box on a zoomed
 * picture, the AND, OR and overlap figures for two pictures, that Cancel restores the box, and
 * that near vertices of the unit outline are merged.
 */
package annotationtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** Area unit and comparison. */
public class AreaCompareTest {

    /** Sets 10 x 10 pixels = 1 x 1 cm on the current picture, as the user does in the window. */
    private static void setUnit(AnnotationMain w) throws Exception {
        SetAreaUnitWin u = new SetAreaUnitWin(w);
        SwingUtilities.invokeAndWait(() -> u.setVisible(true));
        // The check polls at most 100 times at 20 ms intervals, about 2 seconds, before reading
        // the window's state.
        for (int i = 0; i < 100 && !u.isActive(); i++) // the user answers once the window is up
            Thread.sleep(20);
        assertEquals(u.HorizontalArea.getValue(), w.currentPicture().Panel.UnitArea.areaX, 0); // the box is as the sliders say
        assertEquals(u.VerticalArea.getValue(), w.currentPicture().Panel.UnitArea.areaY, 0);
        SwingUtilities.invokeAndWait(() -> {
            u.HorizontalArea.setValue(10);
            u.VerticalArea.setValue(10);
            u.AreaUnitsX.setText("1");
            u.AreaUnitsY.setText("1");
            u.UnitName.setText("cm");
            u.OK.doClick();
        });
    }

    @Test
    public void unitIsSetAndItsBoxStaysInPlaceWhenZoomed() throws Exception {
        AnnotationMain w = Pictures.window();
        ImageContainer p = w.addImageContainerTab(Pictures.discs(200, 160, 100, 80, 30));
        p.ZoomIn();
        setUnit(w);
        // 10 pixels per cm in each direction makes a pixel 0.1 by 0.1 cm, which is 0.01 square cm.
        assertEquals(0.01f, p.areaUnitX * p.areaUnitY, 1e-7);
        assertEquals("cm", p.MeasureUnitString);
        // After ZoomIn the 10x10 box still sits around the picture centre (100,80), with corners
        // (95,75) and (105,85) in picture pixels.
        assertEquals(new Point(95, 75), p.Panel.UnitArea.Vertices.get(0));
        assertEquals(new Point(105, 85), p.Panel.UnitArea.Vertices.get(2));
        w.dispose();
    }

    @Test
    public void comparisonListsTheOtherPicturesRoiInCm() throws Exception {
        AnnotationMain w = Pictures.window();
        w.addImageContainerTab(Pictures.discs(100, 100, 50, 50, 20));
        Pictures.polygon(w, "cell", 20, 20, 60, 20, 60, 60, 20, 60);
        w.addImageContainerTab(Pictures.discs(100, 100, 55, 55, 20));
        Pictures.polygon(w, "cell", 40, 40, 80, 40, 80, 80, 40, 80);
        // A differently named ROI on the second picture must stay out of the comparison; the final
        // find checks this.
        Pictures.polygon(w, "other", 0, 0, 50, 0, 50, 50);
        w.tabs.setSelectedIndex(0);
        setUnit(w);
        ComparativeWin[] c = {null};
        String[] r = {null};
        // The window is built and run on the event thread, and the one-element arrays carry the
        // window and the report out of the lambda.
        SwingUtilities.invokeAndWait(() -> r[0] = (c[0] = new ComparativeWin(w, w.selectedROI())).comparison());
        // 40x40 squares overlapping in 20x20 pixels: AND 400, OR 2800 pixels, 0.01 cm² each
        Matcher m = Pattern.compile("In Images: (.*) -- (.*)\nAND Operation = 400 pixels  = (\\S+) cm\n"
                + "OR Operation = 2800 pixels  = (\\S+) cm\nOverlap = (\\S+)\n\n").matcher(r[0]);
        assertTrue(r[0], m.find());
        assertEquals(w.pictures.get(1).Name, m.group(2));
        // 400 pixels at 0.01 cm² each give 4.0, and 2800 pixels give 28.0. The overlap is 100
        // times 400/2800, about 14.29.
        assertEquals(4.0, Double.parseDouble(m.group(3)), 1e-4);
        assertEquals(28.0, Double.parseDouble(m.group(4)), 1e-4);
        assertEquals(100.0 * 400 / 2800, Double.parseDouble(m.group(5)), 1e-9);
        // There is no second match, so only the other picture's ROI of the same name is listed.
        assertTrue(r[0], !m.find());
        c[0].dispose();
        w.dispose();
    }

    @Test
    public void cancelPutsBackTheUnitBox() throws Exception {
        AnnotationMain w = Pictures.window();
        ImageContainer p = w.addImageContainerTab(Pictures.discs(200, 160, 100, 80, 30));
        // Size and vertices are joined into one string, so any change the sliders leave behind
        // makes the strings differ.
        String before = p.Panel.AreaUnitSizeX + " " + p.Panel.AreaUnitSizeY + " " + p.Panel.UnitArea.Vertices;
        SetAreaUnitWin u = new SetAreaUnitWin(w);
        SwingUtilities.invokeAndWait(() -> {
            u.setVisible(true);
            u.HorizontalArea.setValue(10);
            u.VerticalArea.setValue(20);
            u.Cancel.doClick();
        });
        // Cancel has to undo the sliders' 10 by 20 change.
        assertEquals(before, p.Panel.AreaUnitSizeX + " " + p.Panel.AreaUnitSizeY + " " + p.Panel.UnitArea.Vertices);
        w.dispose();
    }

    @Test
    public void nearVerticesOfAnAreaOutlineGoAndTheOthersStay() throws Exception {
        AnnotationMain w = Pictures.window();
        AreaUnitControl a = new AreaUnitControl(Color.BLUE, w.addImageContainerTab(Pictures.discs(200, 150, 100, 75, 30)));
        for (int[] v : new int[][] {{20, 20}, {22, 21}, {24, 22}, {100, 20}, {100, 100}, {20, 100}})
            a.addVertex(v[0], v[1]);
        a.removeDuplicates();
        // (20,20) and (22,21) lie close to (24,22) and are dropped; the kept points stay in their
        // order.
        assertEquals(Arrays.asList(new Point(24, 22), new Point(100, 20), new Point(100, 100), new Point(20, 100)), a.Vertices);
        w.dispose();
    }
}
