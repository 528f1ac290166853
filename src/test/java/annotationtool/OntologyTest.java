/*
 * Exercises the ontology features through their Swing windows. An OntologyViewer over the small
 * ONTOLOGY file names the selected ROI, and OntologyIO writes a picture's ROIs to an OWL file and
 * reads them into a fresh window. The two-step sequence wizard copies ROI names from a reference
 * picture to the others. Helpers select rows and click buttons as a user would, finding components
 * by walking container trees, while closeDialogs keeps modal messages from blocking and a global
 * AWT listener records them in MESSAGES.
 */
package annotationtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.text.Position;

import org.junit.Test;

/** Naming a ROI from an ontology, annotations saved and loaded as OWL, image-sequence labelling. */
public class OntologyTest {

    /**
     * Lung's label, Left Lung, differs from its ID, and LongBone's ID contains Bone. This lets the
     * tests tell the label, which names the ROI, apart from the class URI.
     */
    static final String ONTOLOGY = "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'"
            + " xmlns:rdfs='http://www.w3.org/2000/01/rdf-schema#' xmlns:owl='http://www.w3.org/2002/07/owl#'"
            + " xml:base='http://example.org/anatomy.owl'><owl:Ontology rdf:about=''/>"
            + "<owl:Class rdf:ID='Organ'/><owl:Class rdf:ID='Bone'><rdfs:label>Bone</rdfs:label></owl:Class>"
            + "<owl:Class rdf:ID='LongBone'><rdfs:subClassOf rdf:resource='#Bone'/></owl:Class>"
            + "<owl:Class rdf:ID='Heart'><rdfs:subClassOf rdf:resource='#Organ'/><rdfs:label>Heart</rdfs:label></owl:Class>"
            + "<owl:Class rdf:ID='Lung'><rdfs:subClassOf rdf:resource='#Organ'/><rdfs:label>Left Lung</rdfs:label></owl:Class></rdf:RDF>";

    /** The messages of the dialogs shown, in order, whichever test's timer closes them. */
    static final List<Object> MESSAGES = new CopyOnWriteArrayList<>();
    static {
        // Registered once, when the class loads. On each WINDOW_OPENED event it looks for a
        // JOptionPane in the new window and stores its message, so the message is kept even after
        // a timer has closed the dialog.
        Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
            Component o = e.getID() == WindowEvent.WINDOW_OPENED ? find((Window) e.getSource(), k -> k instanceof JOptionPane) : null;
            if (o != null) MESSAGES.add(((JOptionPane) o).getMessage());
        }, AWTEvent.WINDOW_EVENT_MASK);
    }

    /** Closes the message dialogs that would block the test. */
    static void closeDialogs() {
        // javax.swing.Timer repeats by default, so every 300 ms each showing JDialog is disposed.
        // The timer is never stopped, and each call adds another one that keeps running through
        // later tests.
        new Timer(300, e -> Arrays.stream(Window.getWindows()).filter(d -> d instanceof JDialog && d.isShowing()).forEach(Window::dispose)).start();
    }

    /**
     * Searches c's descendants depth-first in component order, testing each component before its
     * children, and returns the first match or null.
     */
    static Component find(Container c, Predicate<Component> p) {
        for (Component k : c.getComponents()) {
            Component t = p.test(k) ? k : k instanceof Container ? find((Container) k, p) : null;
            if (t != null) return t;
        }
        return null;
    }

    /** Loads the ontology in a viewer, as Load Ontology does. */
    static OntologyViewer viewer(AnnotationMain w) throws Exception {
        File f = File.createTempFile("anatomy", ".owl");
        Files.writeString(f.toPath(), ONTOLOGY);
        w.OntologiesLoaded.add(f.toURI().toString());
        return new OntologyViewer(w, f.toURI().toString(), w.OntologiesLoaded.size() - 1);
    }

    /** Picks the class shown as label in the viewer's tree and presses Select. */
    static void select(OntologyViewer v, String label) {
        JTree tree = (JTree) find(v.getContentPane(), k -> k instanceof JTree);
        // getRowCount grows as rows open, so this loop also reaches nested rows, such as LongBone
        // under Bone, before the search.
        for (int r = 0; r < tree.getRowCount(); r++) tree.expandRow(r);
        // getNextMatch returns the first visible row, searching from row 0, whose text starts with
        // label, ignoring case.
        tree.setSelectionPath(tree.getNextMatch(label, 0, Position.Bias.Forward));
        ((JButton) find(v.getContentPane(), k -> k instanceof JButton && "Select".equals(((JButton) k).getText()))).doClick();
    }

    static List<String> names(ImageContainer p) {
        return p.ROI.stream().map(r -> r.ROIName).collect(Collectors.toList());
    }

    @Test
    public void selectNamesTheSelectedROI() throws Exception {
        AnnotationMain w = Pictures.window();
        w.addImageContainerTab(Pictures.discs(200, 150, 60, 60, 30));
        GeneralROI roi = Pictures.polygon(w, "first", 30, 30, 90, 30, 90, 90);
        OntologyViewer v = viewer(w);
        select(v, "Left Lung");
        // The label, with its space turned into an underscore, becomes the ROI name. The class ID
        // Lung, resolved against the xml:base, becomes OntologyClassName.
        assertEquals("Left_Lung", roi.ROIName);
        assertEquals("http://example.org/anatomy.owl#Lung", roi.OntologyClassName);
        assertEquals(v.uri, roi.OntologyUsed);
        assertEquals("Left_Lung", w.listmodel.get(0));
        select(v, "Bone"); // LongBone, whose name holds "Bone", is not taken
        assertEquals("http://example.org/anatomy.owl#Bone", roi.OntologyClassName);
    }

    @Test
    public void owlSavedIsLoadedInAFreshWindow() throws Exception {
        closeDialogs();
        AnnotationMain w = Pictures.window();
        w.addImageContainerTab(Pictures.discs(200, 150, 60, 60, 30, 150, 60, 20));
        GeneralROI poly = Pictures.polygon(w, "first", 30, 30, 90, 30, 90, 90, 30, 90);
        OntologyViewer ov = viewer(w);
        select(ov, "Left Lung");
        w.currentPicture().ImageGrid.setSize(10, 10);
        w.addNewAnnotation(1, "second");
        GeneralROI grid = w.selectedROI();
        // The second disc is centred at (150, 60), so the tile selected there covers it.
        w.currentPicture().ImageGrid.selectTile(150, 60, 1, true);
        select(ov, "Heart");
        File f = File.createTempFile("annotations", ".owl");
        new OntologyIO(f.getPath(), w, false).OntologyOutput(f.toURI().toString(), w.currentPicture(), false);

        AnnotationMain v = Pictures.window();
        new OntologyIO(f.getPath(), v, true).OntologyInput(f.toURI().toString(), true);
        assertEquals(w.currentPicture().ImageURL, v.currentPicture().ImageURL);
        List<String> names = names(v.currentPicture());
        // ROIs are looked up by name, so the check does not depend on the order in which they are
        // written or read.
        GeneralROI p = v.currentPicture().ROI.get(names.indexOf("Left_Lung")), g = v.currentPicture().ROI.get(names.indexOf("Heart"));
        // Type 2 is the polygon kind that Pictures.polygon makes, and type 1 is the grid kind.
        // Each comes back with the same vertices or the same selected tiles.
        assertEquals(2, p.type);
        assertEquals(poly.PolygonAnnotation.Vertices, p.PolygonAnnotation.Vertices);
        assertEquals(1, g.type);
        assertEquals(grid.GridAnnotation.semanticExport(), g.GridAnnotation.semanticExport());
        v.list.setSelectedIndex(names.indexOf("Heart")); // the boxes show the loaded grid, locked by its tile
        assertEquals(List.of(10, 10, false), List.of(v.GridSizeXComb.getSelectedItem(), v.GridSizeYComb.getSelectedItem(), v.GridSizeXComb.isEnabled()));
        assertEquals(1, v.OntologiesLoaded.size());
        assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(o -> o instanceof OntologyViewer && ((OntologyViewer) o).Parent == v && o.isShowing()));
    }

    @Test
    public void owlKeepsROIsOfOneNameAndAPolygonNotYetDrawn() throws Exception {
        closeDialogs();
        AnnotationMain w = Pictures.window();
        w.addImageContainerTab(Pictures.discs(200, 150, 60, 60, 30, 150, 60, 20));
        Pictures.polygon(w, "Bone", 30, 30, 90, 30, 90, 90, 30, 90);
        w.currentPicture().ImageGrid.setSize(10, 10);
        w.addNewAnnotation(1, "Bone");
        w.currentPicture().ImageGrid.selectTile(150, 60, 1, true);
        w.addNewAnnotation(2, "Heart");
        File f = File.createTempFile("annotations", ".owl");
        new OntologyIO(f.getPath(), w, false).OntologyOutput(f.toURI().toString(), w.currentPicture(), false);

        AnnotationMain v = Pictures.window();
        new OntologyIO(f.getPath(), v, true).OntologyInput(f.toURI().toString(), true);
        // The two ROIs named Bone, a polygon and a grid, stay separate. Heart, a polygon with no
        // vertices, is still saved and read back. Sorting makes the check independent of order.
        assertEquals(List.of("Bone 1", "Bone 2", "Heart 2"), v.currentPicture().ROI.stream().map(r -> r.ROIName + " " + r.type).sorted().collect(Collectors.toList()));
    }

    @Test
    public void owlSaveSaysWhatItLeavesOutAndWhenItCannotSave() throws Exception {
        closeDialogs();
        AnnotationMain w = Pictures.window();
        w.addImageContainerTab(Pictures.discs(200, 150, 60, 60, 30));
        Pictures.polygon(w, "first", 30, 30, 90, 30, 90, 90);
        OntologyViewer ov = viewer(w);
        select(ov, "Heart");
        new File(new URI(ov.uri)).delete(); // the ontology is gone by the time the annotations are saved
        // none lies in a directory named after f plus .d, which is never created, so that save
        // must fail.
        File f = File.createTempFile("annotations", ".owl"), none = new File(f.getPath() + ".d", "annotations.owl");
        MESSAGES.clear();
        new OntologyIO(f.getPath(), w, false).OntologyOutput(f.toURI().toString(), w.currentPicture(), false);
        new OntologyIO(none.getPath(), w, false).OntologyOutput(none.toURI().toString(), w.currentPicture(), false);
        // The missing ontology gives a warning first, yet the success message follows, so the file
        // is still written.
        assertTrue(MESSAGES.get(0).toString().startsWith("The Ontologies that were used to annotate could not be found"));
        assertEquals("Annotations succesfully saved as OWL Ontology in " + f.toURI() + " .", MESSAGES.get(1));
        assertEquals("Unable to save the annotations as OWL Ontology in " + none.toURI() + " .", MESSAGES.get(MESSAGES.size() - 1));

        AnnotationMain v = Pictures.window();
        new OntologyIO(f.getPath(), v, true).OntologyInput(f.toURI().toString(), false);
        assertEquals(List.of("Heart"), names(v.currentPicture()));
    }

    @Test
    public void sequenceIsLabelledFromTheReferencePicture() throws Exception {
        closeDialogs();
        AnnotationMain w = sequence(new String[][] {{"Heart", "Lung", "Liver"}, {"Heart", "sa", "sb"}, {"Heart", "sc", "sd"}},
                new int[][] {{150, 60, 240}, {150, 60, 240}, {150, 240, 60}});
        // In picture 0 the ROIs sit on the discs at x 150, 60 and 240. In picture 2 the ROIs at x
        // 240 and 60 come second and third, so they become Liver and Lung: names follow the disc,
        // not the position in the list.
        label(w, 0);
        assertEquals(List.of("Heart", "Lung", "Liver"), names(w.pictures.get(1)));
        assertEquals(List.of("Heart", "Liver", "Lung"), names(w.pictures.get(2)));

        AnnotationMain r = Pictures.window(); // three in a row, the reference at one end
        for (int i = 0; i < 3; i++) {
            r.addImageContainerTab(Pictures.discs(400, 150, 50, 75, 25, 200, 75, 25, 350, 75, 25));
            // Squares start at x0 = 25 + 5i and step by 150 - 5i. Picture 0 starts them at 25, 175
            // and 325, right on the discs; picture 1 at 30, 175 and 320; picture 2 at 35, 175 and
            // 315. Offsets of up to 10 pixels must therefore still match. Each picture's first ROI
            // is A, and the others start as s1 and s2.
            for (int j = 0, x0 = 25 + 5 * i; j < 3; j++, x0 += 150 - 5 * i)
                Pictures.polygon(r, i * j > 0 ? "s" + j : "ABC".substring(j, j + 1), x0, 50, x0 + 50, 50, x0 + 50, 100, x0, 100);
        }
        label(r, 0);
        for (ImageContainer p : r.pictures)
            assertEquals(List.of("A", "B", "C"), names(p));
    }

    @Test
    public void sequenceIsLabelledFromALaterReferencePicture() throws Exception {
        closeDialogs();
        AnnotationMain w = sequence(new String[][] {{"sa", "sb"}, {"Heart", "Lung", "Liver"}, {"Heart", "sc", "sd"}},
                new int[][] {{60, 240}, {150, 60, 240}, {150, 240, 60}});
        label(w, 1); // the first picture holds no Heart
        // Picture 0 is left as it was. It has no ROI on the Heart disc at x 150, although its ROIs
        // sit on the Lung and Liver discs.
        assertEquals(List.of("sa", "sb"), names(w.pictures.get(0)));
        assertEquals(List.of("Heart", "Liver", "Lung"), names(w.pictures.get(2)));
    }

    @Test
    public void nextWithoutASelectionKeepsTheStepOpen() throws Exception {
        AnnotationMain w = sequence(new String[][] {{"Heart"}}, new int[][] {{150}});
        ImageSeqLabelingWin step1 = new ImageSeqLabelingWin(w);
        // With no picture chosen, Next leaves step 1 open and the main window's cursor at the
        // default. Step 2 is then checked the same way with no ROI chosen.
        step1.NextBtn.doClick();
        assertTrue(step1.isShowing());
        assertEquals(Cursor.DEFAULT_CURSOR, w.getCursor().getType());
        step1.imgList.setSelectedIndex(0);
        step1.NextBtn.doClick();
        ImgSeqLabelingStep2 step2 = step2();
        step2.NextBtn.doClick();
        assertTrue(step2.isShowing());
        assertEquals(Cursor.DEFAULT_CURSOR, w.getCursor().getType());
        step2.dispose();
    }

    /** A window with a picture of three discs for each row of names, each ROI a square around the disc row at its x. */
    static AnnotationMain sequence(String[][] names, int[][] x) throws IOException {
        AnnotationMain w = Pictures.window();
        for (int i = 0; i < names.length; i++) {
            // Each picture is 300 by 200, with discs of radius 25, 30 and 20 at x 60, 150 and 240,
            // all at y 100. Each ROI is a 56-pixel square centred on (x[i][j], 100), so names[i]
            // and x[i] must have equal lengths.
            w.addImageContainerTab(Pictures.discs(300, 200, 60, 100, 25, 150, 100, 30, 240, 100, 20));
            for (int j = 0; j < names[i].length; j++)
                Pictures.polygon(w, names[i][j], x[i][j] - 28, 72, x[i][j] + 28, 72, x[i][j] + 28, 128, x[i][j] - 28, 128);
        }
        return w;
    }

    static ImgSeqLabelingStep2 step2() {
        // Finds the showing second-step window that step 1's Next opened. When none is showing,
        // get() throws NoSuchElementException and the test fails.
        return (ImgSeqLabelingStep2) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof ImgSeqLabelingStep2 && f.isShowing()).findFirst().get();
    }

    /** Labels the pictures of w from picture ref and that picture's first ROI. */
    static void label(AnnotationMain w, int ref) {
        ImageSeqLabelingWin step1 = new ImageSeqLabelingWin(w);
        step1.imgList.setSelectedIndex(ref);
        step1.NextBtn.doClick();
        ImgSeqLabelingStep2 step2 = step2();
        step2.list.setSelectedIndex(0);
        step2.NextBtn.doClick();
    }
}
