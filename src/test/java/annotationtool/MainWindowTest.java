/*
 * Checks how the annotation window starts and holds its pictures: from main given a file path,
 * from NewApplet.init and from Pictures.window, plus the image file filter. main and init return
 * no window, so newestWindow finds it among the open frames. Each window a test opens is disposed
 * at that test's end.
 */
package annotationtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.net.URL;

import org.junit.Test;

/** Start and opening images. */
public class MainWindowTest {

    /**
     * Returns the last displayable AnnotationMain in Frame.getFrames(), or null if there is none.
     * Windows disposed by earlier tests are no longer displayable, so they are skipped.
     */
    private static AnnotationMain newestWindow() {
        AnnotationMain found = null;
        for (Frame f : Frame.getFrames())
            if (f instanceof AnnotationMain && f.isDisplayable())
                found = (AnnotationMain) f;
        return found;
    }

    @Test
    public void mainOpensThePictureGivenOnTheCommandLineInAnEnabledWindow() throws Exception {
        // A 120 by 80 picture with one disc of radius 20 at (60, 40), passed as a file path the
        // way a command-line argument would be.
        String path = new File(Pictures.discs(120, 80, 60, 40, 20).toURI()).getPath();
        Main.main(new String[] {path});
        AnnotationMain w = newestWindow();
        assertTrue(w.isEnabled());
        assertEquals(1, w.pictures.size());
        assertEquals(120, w.pictures.get(0).Image.getWidth());
        assertEquals(new File(path).getName(), w.tabs.getTitleAt(0));
        w.dispose();
    }

    @Test
    public void eachOpenedPictureIsTheTabOfTheSameIndexAndGetsSelected() throws Exception {
        AnnotationMain w = Pictures.window();
        assertNull(w.currentPicture());
        assertFalse(w.NewRoibtn.isEnabled());
        URL a = Pictures.discs(100, 100), b = Pictures.discs(60, 50);
        w.addImageContainerTab(a);
        ImageContainer second = w.addImageContainerTab(b);
        assertEquals(2, w.tabs.getTabCount());
        assertEquals(1, w.tabs.getSelectedIndex());
        assertTrue(second == w.pictures.get(1) && second == w.currentPicture());
        assertEquals(60, w.pictures.get(1).Panel.Image.getWidth());
        assertTrue(w.NewRoibtn.isEnabled());
        // The ROI goes to the selected second picture. Selecting a tab refills listmodel with that
        // picture's ROI names, so tab 0 shows none.
        w.addNewAnnotation(2, "only_here");
        w.tabs.setSelectedIndex(0);
        assertEquals(0, w.listmodel.size());
        w.tabs.setSelectedIndex(1);
        assertEquals("only_here", w.listmodel.get(0));
        w.dispose();
    }

    @Test
    public void theAppletOpensTheMainWindowWithItself() {
        NewApplet applet = new NewApplet();
        applet.init();
        AnnotationMain w = newestWindow();
        assertTrue(w.ParentalApplet == applet && w.isShowing());
        w.dispose();
    }

    @Test
    public void theImageFilterAcceptsFoldersAndItsExtensionsOnly() {
        CustomizableFileFilter filter = new CustomizableFileFilter("Images", new String[] {"png", "jpg"});
        // Folders pass whatever their name. Files need one of the listed extensions after a dot,
        // in any letter case, so a file named just png fails.
        assertTrue(filter.accept(new File(System.getProperty("java.io.tmpdir"))));
        assertTrue(filter.accept(new File("a.b.PNG")));
        assertFalse(filter.accept(new File("notes.txt")));
        assertFalse(filter.accept(new File("png")));
    }
}
