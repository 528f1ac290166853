/*
 * Saves a two-picture annotation set to a folder, then checks that Main, given that folder, opens
 * a window whose pictures, ROI names, types, polygon vertices and grid tile match the saved ones.
 * closeDialogs stops the saving's dialogs from blocking, twoPictures builds the set and
 * assertSameSet compares two windows; FtpTest reuses all three. The second test saves eleven
 * pictures to a relative folder, reopens them with SaveOnClose, and checks that closing the window
 * writes all eleven text files back.
 */
package annotationtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.Timer;

import org.junit.Test;

/** An annotation set saved with SaveLocalAnnotations and opened again by Main. */
public class AnnotationSetTest {

    /** Closes the message and confirm dialogs the saving shows (a closed confirm dialog goes on). */
    static void closeDialogs() {
        // The timer repeats and nothing here stops it, so it keeps closing dialogs shown later, by
        // this test or by others in the same run.
        new Timer(300, e -> {
            for (Window d : Window.getWindows())
                if (d instanceof JDialog && d.isShowing())
                    d.dispose();
        }).start();
    }

    /** Two pictures, a polygon on the first and a grid ROI with one tile on the second. */
    static AnnotationMain twoPictures() throws Exception {
        AnnotationMain w = Pictures.window();
        w.addImageContainerTab(Pictures.discs(200, 150, 60, 60, 30));
        Pictures.polygon(w, "disc", 30, 30, 90, 30, 90, 90, 30, 90);
        w.addImageContainerTab(Pictures.discs(160, 120, 80, 60, 20));
        w.addNewAnnotation(1, "cells");
        // The tile goes on the second picture, the one added last; assertSameSet finds it again as
        // a non-zero pixel (5,5) in the reopened grid mask.
        w.currentPicture().ImageGrid.selectTile(5, 5, 0, true);
        return w;
    }

    static void assertSameSet(AnnotationMain w, AnnotationMain v) {
        assertEquals(2, v.pictures.size());
        for (int i = 0; i < 2; i++) {
            GeneralROI a = w.pictures.get(i).ROI.get(0), b = v.pictures.get(i).ROI.get(0);
            assertEquals(w.pictures.get(i).ImageURL, v.pictures.get(i).ImageURL);
            assertEquals(a.ROIName, b.ROIName);
            assertEquals(a.type, b.type);
        }
        // Only the first picture's ROI is a polygon, so its vertices are compared there; the
        // second picture's grid is checked by one pixel alone.
        assertEquals(w.pictures.get(0).ROI.get(0).PolygonAnnotation.Vertices, v.pictures.get(0).ROI.get(0).PolygonAnnotation.Vertices);
        assertNotEquals(0, v.pictures.get(1).ROI.get(0).GridAnnotation.Pixels.getRGB(5, 5));
    }

    @Test
    public void setIsSavedAndOpenedAgainByMain() throws Exception {
        closeDialogs();
        AnnotationMain w = twoPictures();
        File set = Files.createTempDirectory("set").toFile();
        w.SaveLocalAnnotations(set.getPath());
        // Each of the two subfolders is expected to hold one file per picture.
        assertEquals(2, new File(set, "text_annotations").list().length);
        assertEquals(2, new File(set, "mask_annotations").list().length);

        Main.main(new String[] {set.getPath()});
        Frame[] frames = Frame.getFrames();
        // The reopened window is taken to be the last entry of Frame.getFrames, the frame Main has
        // just created.
        AnnotationMain v = (AnnotationMain) frames[frames.length - 1];
        assertSameSet(w, v);
    }

    /** Eleven pictures open again in their order; a local set named Tmp... is saved back where it is. */
    @Test
    public void elevenPicturesReopenInOrderAndALocalSetIsSavedBackOnClose() throws Exception {
        closeDialogs();
        AnnotationMain w = Pictures.window();
        for (int i = 0; i < 11; i++)
            w.addImageContainerTab(Pictures.discs(20, 20));
        // The path is relative, so the set lands under the working directory; the last line
        // deletes it again.
        w.SaveLocalAnnotations("Tmpsets");
        Main.main(new String[] {"SaveOnClose", "Tmpsets"});
        Frame[] frames = Frame.getFrames();
        AnnotationMain v = (AnnotationMain) frames[frames.length - 1];
        for (int i = 0; i < 11; i++)
            assertEquals(w.pictures.get(i).ImageURL, v.pictures.get(i).ImageURL);
        // With DISPOSE_ON_CLOSE the closing only disposes the window. The save has to finish while
        // the WINDOW_CLOSING event is handled, because the file count is read as soon as
        // dispatchEvent returns.
        v.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        v.dispatchEvent(new WindowEvent(v, WindowEvent.WINDOW_CLOSING));
        assertEquals(11, new File("Tmpsets/text_annotations").list().length);
        FtpWin.deleteDirectory(new File("Tmpsets"));
    }
}
