/*
 * Starts an FTP server on a temporary root. It saves an annotation set there, then lists, loads
 * and deletes it through FtpWin, checking that the load leaves no local copy under Tmp. A second
 * set is opened by Main with SaveOnClose; a polygon is added and the window is closed, which must
 * upload three readable masks and a text file holding the new ROI's name. Last, a folder in the
 * way of one file makes uploadDirectory report failure.
 */
package annotationtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.Test;

/** Annotation sets on the FTP server (the stand-in in stubs/standin, on port 21). */
public class FtpTest {

    @Test
    public void setsAreSavedListedLoadedDeletedAndSavedBackOnClose() throws Exception {
        File root = Files.createTempDirectory("ftproot").toFile();
        standin.FtpStandIn.main(new String[] {root.getPath()});
        AnnotationSetTest.closeDialogs();
        AnnotationMain w = AnnotationSetTest.twoPictures();
        FtpWin.save(w, "/set1");
        FtpWin ftp = new FtpWin(Pictures.window());
        assertTrue(ftp.sets.contains("/set1"));
        ftp.load("/set1");
        // The loaded set fills the window FtpWin was opened with, its Parent.
        AnnotationSetTest.assertSameSet(w, ftp.Parent);
        assertFalse(new File("Tmp/set1").exists());
        ftp.delete("/set1");
        // The set must be gone both from FtpWin's list and from the server's root folder.
        assertFalse(ftp.sets.contains("/set1") || new File(root, "set1").exists());

        FtpWin.save(w, "/set2");
        Main.main(new String[] {"SaveOnClose", "ftp://ftp.annotations.example/set2"});
        Frame[] frames = Frame.getFrames();
        AnnotationMain v = (AnnotationMain) frames[frames.length - 1];
        AnnotationSetTest.assertSameSet(w, v);
        Pictures.polygon(v, "added", 10, 10, 50, 10, 50, 50);
        v.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        v.dispatchEvent(new WindowEvent(v, WindowEvent.WINDOW_CLOSING));
        File[] masks = new File(root, "set2/mask_annotations").listFiles();
        // The added polygon brings the mask count to three, and ImageIO must be able to read each
        // mask.
        assertEquals(3, masks.length);
        for (File m : masks)
            assertNotNull(ImageIO.read(m));
        // The text file whose name starts with 1_ must contain the added ROI's name.
        assertTrue(Files.readString(new File(root, "set2/text_annotations").listFiles((d, n) -> n.startsWith("1_"))[0].toPath()).contains("added"));
        new File("Tmp").delete();

        // a file that fails to upload (a folder of its name is in the way) fails the whole upload
        File set3 = Files.createTempDirectory("set3").toFile();
        new File(set3, "text_annotations").mkdir();
        Files.writeString(new File(set3, "text_annotations/0_a.owl").toPath(), "owl");
        new File(root, "set3/text_annotations/0_a.owl").mkdirs();
        // The remote folder named 0_a.owl blocks storing the file of that name, so the whole
        // upload returns false.
        assertFalse(FtpWin.connect().uploadDirectory("/set3", set3.getPath(), 0));
    }
}
