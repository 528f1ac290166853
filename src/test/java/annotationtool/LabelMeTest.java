/*
 * Exports a picture with two polygons into a temporary LabelMe database and reads the XML back
 * into a fresh window from the file. It then exports again under a chosen folder name and reads
 * the scene back over HTTP from a local server that serves files out of the database folder.
 * assertSame checks that the read window has one picture 120 pixels wide whose two ROIs keep their
 * names (one with an ampersand), their vertices and a closed shape. A timer closes message dialogs
 * so the clicks never block.
 */
package annotationtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.Timer;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class LabelMeTest {

    /**
     * Configures a database, exports a picture with two polygons, one named with a markup character,
     * into it, imports it back from the file and by URL.
     */
    @Test
    public void exportThenImportLocallyAndByUrl() throws Exception {
        new Timer(200, e -> { // closes the message boxes the LabelMe windows show
            for (Window d : Window.getWindows())
                if (d instanceof JDialog && d.isShowing())
                    d.dispose();
        }).start();
        File db = Files.createTempDirectory("labelme").toFile();
        AnnotationMain w = Pictures.window();
        w.addImageContainerTab(Pictures.discs(120, 90, 30, 30, 15, 80, 60, 20));
        Pictures.polygon(w, "cup&saucer", 15, 15, 45, 15, 45, 45, 15, 45);
        Pictures.polygon(w, "right_disc", 60, 40, 100, 40, 80, 80);
        LabelMeConfigureWin conf = new LabelMeConfigureWin(w, false);
        // The configuration points at the temporary folder before OK, so the export below writes
        // there.
        conf.tempDatabaseDir = db.getPath();
        conf.OKbtn.doClick();
        LabelMeConfigureWin export = new LabelMeConfigureWin(w, true);
        export.FileNametxt.setText("scene");
        export.OKbtn.doClick();
        String folder = w.currentPicture().LabelMeSceneData.folder + "/";
        // The export copies the picture to Images/<folder>/<filename> inside the database.
        assertTrue(new File(db, "Images/" + folder + w.currentPicture().LabelMeSceneData.filename).isFile());

        AnnotationMain local = Pictures.window();
        new LabelMeXMLReader(new File(db, "annotations/" + folder + "scene.xml").toURI().toURL(), local, true, db.getPath()).ReadLabelMeXMLFile();
        assertSame(w, local);
        local.Local_LabelME_Database_path = db.getPath(); // exported again, into the folder named as in LabelMe's files
        local.currentPicture().LabelMeSceneData.folder = "collection";
        for (int i = 0; new File(db, "Images").list()[0].equals("collection"); i++) // the picture's folder is not listed first
            new File(db, "Images/folder" + i).mkdir();
        LabelMeConfigureWin again = new LabelMeConfigureWin(local, true); // opened without typing a name
        File xml = new File(db, "annotations/collection/" + w.currentPicture().LabelMeSceneData.filename.replace(".png", ".xml"));
        // With no name typed, the export path comes from the scene's folder and file name, with
        // .png replaced by .xml.
        assertEquals(xml.getPath(), again.ExportPathTxt.getText());
        again.OKbtn.doClick();
        assertTrue(xml.isFile());
        // The handler answers each request with status 200 and the bytes of the file at the
        // request's path under the database folder.
        HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
        server.createContext("/", x -> {
            byte[] b = Files.readAllBytes(new File(db, x.getRequestURI().getPath()).toPath());
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        try {
            AnnotationMain remote = Pictures.window();
            new LabelMeXMLReader(new URL("http://labelme.csail.mit.edu/annotations/" + folder + "scene.xml"), remote, false, "").ReadLabelMeXMLFile();
            assertSame(w, remote);
        } finally {
            // The server is stopped in finally, so the port is freed even when the read or the
            // assertion fails.
            server.stop(0);
        }
    }

    private static void assertSame(AnnotationMain expected, AnnotationMain actual) {
        assertEquals(1, actual.pictures.size());
        assertEquals(120, actual.currentPicture().Image.getWidth());
        assertEquals(2, actual.currentPicture().ROI.size());
        for (int i = 0; i < 2; i++) {
            GeneralROI a = actual.currentPicture().ROI.get(i), e = expected.currentPicture().ROI.get(i);
            assertEquals(e.ROIName, a.ROIName);
            assertEquals(e.PolygonAnnotation.Vertices, a.PolygonAnnotation.Vertices);
            assertTrue(a.PolygonAnnotation.shapeClosed);
        }
    }
}
