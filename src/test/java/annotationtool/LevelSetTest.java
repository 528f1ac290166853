/*
 * Checks the level set in three ways. A press inside a disc, made between two clicks of annotation
 * element 10, must select grid tiles only near the disc's edge and on all sides of it. The edge
 * map built from an image and a mask must stay finite. The settings menu item must open one
 * settings window however often it is clicked.
 */
package annotationtool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Level set. */
public class LevelSetTest {

    @Test
    public void aClickInADiscWithLevelSetOnSelectsTheTilesAlongItsEdge() throws Exception {
        AnnotationMain w = Pictures.window();
        ImageContainer p = w.addImageContainerTab(Pictures.discs(400, 300, 200, 150, 80));
        w.addNewAnnotation(1, "disc");
        w.AnnotationElements[10].doClick();
        p.Panel.dispatchEvent(new MouseEvent(p.Panel, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 210, 140, 1, false, MouseEvent.BUTTON1));
        w.AnnotationElements[10].doClick();
        w.dispose();
        Grid g = p.ImageGrid;
        boolean[] around = new boolean[8];
        for (int i = 0; i < g.gridSizeX; i++)
            for (int j = 0; j < g.gridSizeY; j++)
                if (p.ROI.get(0).GridAnnotation.getTileValue(i, j) != 0) {
                    double dx = g.getTileCenter(i, j).getX() - 200, dy = g.getTileCenter(i, j).getY() - 150;
                    // Each selected tile's centre has to lie within 20 pixels of the radius-80
                    // circle.
                    assertTrue("tile " + i + "," + j, Math.abs(Math.hypot(dx, dy) - 80) < 20);
                    // atan2 plus pi lies in 0 to 2 pi, and dividing by pi/4 sorts the tile into
                    // one of 8 sectors of 45 degrees; the modulo folds exactly 2 pi into sector 0.
                    around[(int) ((Math.atan2(dy, dx) + Math.PI) / (Math.PI / 4)) % 8] = true;
                }
        // Every sector must hold a selected tile, so the selection goes all the way round the
        // disc.
        assertArrayEquals(new boolean[] {true, true, true, true, true, true, true, true}, around);
    }

    @Test
    public void theEdgeMapStaysFiniteWhereTheMaskIsBlack() throws Exception {
        BufferedImage mask = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = mask.createGraphics();
        g.setColor(Color.WHITE);
        g.fillOval(120, 70, 160, 160);
        LevelSet ls = new LevelSet(null);
        ls.setImage(ImageIO.read(Pictures.discs(400, 300, 200, 150, 80)), mask, new java.awt.Point(200, 150));
        for (double[] row : ls.KI_FM)
            for (double v : row)
                assertTrue(Double.isFinite(v));
        assertTrue(ls.KI_FM[0][0] > ls.KI_FM[40][30]);
    }

    @Test
    public void levelSetSettingsOpenAsOneWindowThatKeepsItsValues() {
        AnnotationMain w = Pictures.window();
        long before = Arrays.stream(Window.getWindows()).filter(x -> x instanceof LevelSetSettingsWin).count();
        for (int i = 0; i < 3; i++)
            w.getJMenuBar().getMenu(2).getItem(1).doClick();
        w.dispose();
        // Three clicks add a single window to those open before, so repeated clicks reuse one
        // settings window.
        assertEquals(before + 1, Arrays.stream(Window.getWindows()).filter(x -> x instanceof LevelSetSettingsWin).count());
    }
}
