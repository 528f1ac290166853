/*
 * Builds the annotation editor's main window and routes every menu, toolbar, list and grid-size
 * event through actionPerformed and valueChanged. Each open picture is an ImageContainer in
 * pictures at the same index as its tab, and the helpers reach the current picture and its
 * SelectedROI through currentPicture and selectedROI. Switching tabs rebuilds the ROI list and the
 * grid-size boxes, with the populating flag muting the events those rebuilds fire; updateToolbar
 * then enables only the tools that fit the selected ROI. Annotation sets are saved to and loaded
 * from a folder, and closing the window can save the last set back to where it came from, locally
 * or over FTP.
 */
package annotationtool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.media.jai.PlanarImage;
import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The main window: a tab per picture, the ROI list of the picture shown beside it, the toolbar
 * with the annotation tools and the menus that open the other windows.
 */
public class AnnotationMain extends JFrame implements ActionListener, ListSelectionListener {

    public static boolean debug = false;
    /**
     * SaveOnCloseFlag only takes effect once AnnotationSetPath has been set by a load or save;
     * showAllAnnotations mirrors the Show All toggle.
     */
    public boolean SaveOnCloseFlag = false, showAllAnnotations = false;
    /**
     * Index i here belongs to tab i, because addImageContainerTab appends to both together;
     * currentPicture relies on this.
     */
    public ArrayList<ImageContainer> pictures = new ArrayList<ImageContainer>();
    public JTabbedPane tabs = new JTabbedPane();
    /**
     * Holds the ROI names of the current picture only, in ROI order, so a list index equals the
     * picture's SelectedROI.
     */
    public DefaultListModel listmodel = new DefaultListModel();
    public JList list = new JList(listmodel);
    public JComboBox GridSizeXComb = new JComboBox(), GridSizeYComb = new JComboBox();
    public JButton InterpolationModebtn, GridToPolyBtn, NewRoibtn;
    /**
     * The toolbar: 0 new ROI, 1 delete ROI, 2 undo, 3 show all, 4 refinement settings, 5 show
     * grid, 6 grid to polygon, 7 spline mode, 8 zoom in, 9 zoom out, 10 level set.
     */
    public AbstractButton[] AnnotationElements;
    public ActiveContourControls ACcontrols;
    private LevelSetSettingsWin levelSetSettings;
    public String AnnotationOntologyURI = "Null", Local_LabelME_Database_path = "";
    public ArrayList<String> OntologiesLoaded = new ArrayList<String>();
    public JApplet ParentalApplet;
    public LabelMeConfigureWin LabelMeConfWin;
    /** The folder of the annotation set last loaded, where SaveOnClose saves it back. */
    public String AnnotationSetPath;

    /**
     * Single-step undo: these hold one snapshot of one ROI, overwritten by every
     * undoAnnotationStore and dropped after one undo.
     */
    private ImageContainer undoPicture;
    private int undoIndex, undoType;
    private Shape undoShape;
    private GridROI undoGrid;
    /**
     * True while the list or grid-size boxes are rebuilt in code, so valueChanged and
     * actionPerformed ignore the selection and action events that the rebuild fires.
     */
    private boolean populating = false;
    private JMenuItem openImageItem, loadSetItem, saveSetItem, ftpItem, saveOwlItem, loadOwlItem,
            loadOntologyItem, seqLabelingItem, refinementItem, levelSetSettingsItem, areaUnitItem,
            compareItem, labelMeConfItem, labelMeExportItem, labelMeImportItem, labelMeUrlItem;

    public AnnotationMain(String title, JApplet applet) {
        super(title);
        ParentalApplet = applet;
        try {
            // The static Shape icons are loaded before any picture can be opened; an unreadable
            // icon aborts construction with an UncheckedIOException.
            Shape.RotateIco = ImageIO.read(AnnotationMain.class.getResource("/icons/rotate.png"));
            Shape.MirrorIco = ImageIO.read(AnnotationMain.class.getResource("/icons/mirror.png"));
            Shape.Scalep = ImageIO.read(AnnotationMain.class.getResource("/icons/scalep.png"));
            Shape.Scalem = ImageIO.read(AnnotationMain.class.getResource("/icons/scalem.png"));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu("File");
        openImageItem = addItem(file, "Open Image...");
        loadSetItem = addItem(file, "Load Annotations...");
        saveSetItem = addItem(file, "Save Annotations...");
        ftpItem = addItem(file, "FTP Annotations...");
        saveOwlItem = addItem(file, "Save as OWL...");
        loadOwlItem = addItem(file, "Load OWL Annotations...");
        bar.add(file);
        JMenu ontology = new JMenu("Ontology");
        loadOntologyItem = addItem(ontology, "Load Ontology...");
        seqLabelingItem = addItem(ontology, "Image Sequence Labeling...");
        bar.add(ontology);
        JMenu tools = new JMenu("Tools");
        refinementItem = addItem(tools, "Refinement Settings...");
        levelSetSettingsItem = addItem(tools, "Level Set Settings...");
        areaUnitItem = addItem(tools, "Set Area Unit...");
        compareItem = addItem(tools, "Compare ROI...");
        bar.add(tools);
        JMenu labelMe = new JMenu("LabelMe");
        labelMeConfItem = addItem(labelMe, "LabelMe Configuration...");
        labelMeExportItem = addItem(labelMe, "Export to LabelMe...");
        labelMeImportItem = addItem(labelMe, "Import LabelMe XML...");
        labelMeUrlItem = addItem(labelMe, "Import LabelMe XML from URL...");
        bar.add(labelMe);
        setJMenuBar(bar);

        NewRoibtn = new JButton("New ROI");
        GridToPolyBtn = new JButton("Grid");
        GridToPolyBtn.setToolTipText("Convert the grid ROI to a polygon");
        InterpolationModebtn = new JButton("Spline");
        // This order fixes the indices that updateToolbar and actionPerformed use, so inserting a
        // button shifts those numbers.
        AnnotationElements = new AbstractButton[] {NewRoibtn, new JButton("Delete ROI"), new JButton("Undo"),
            new JToggleButton("Show All"), new JButton("Refine..."), new JToggleButton("Show Grid"), GridToPolyBtn,
            InterpolationModebtn, new JButton("Zoom In"), new JButton("Zoom Out"), new JToggleButton("Level Set")};
        JToolBar toolbar = new JToolBar();
        for (AbstractButton b : AnnotationElements) {
            b.addActionListener(this);
            toolbar.add(b);
        }
        toolbar.add(new JLabel(" Grid: "));
        toolbar.add(GridSizeXComb);
        toolbar.add(new JLabel(" x "));
        toolbar.add(GridSizeYComb);
        GridSizeXComb.addActionListener(this);
        GridSizeYComb.addActionListener(this);

        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(this);
        JScrollPane listScroll = new JScrollPane(list);
        listScroll.setPreferredSize(new Dimension(160, 0));
        // Any tab change, including the automatic selection of a newly added tab, reloads the list
        // and grid sizes for that picture.
        tabs.addChangeListener(e -> showPicture());

        getContentPane().add(toolbar, BorderLayout.NORTH);
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(listScroll, BorderLayout.EAST);
        // applet is null when run standalone, where closing ends the program; inside an applet
        // only this window is disposed.
        setDefaultCloseOperation(applet == null ? EXIT_ON_CLOSE : DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // JFrame runs window listeners before its default close operation, so this save
                // finishes first. A path starting "Tmp/" came from FtpWin.load, so the rest after
                // "Tmp" is the server set: "Tmp/cats" uploads as "/cats".
                if (SaveOnCloseFlag && AnnotationSetPath != null) {
                    if (AnnotationSetPath.startsWith("Tmp/"))
                        FtpWin.save(AnnotationMain.this, AnnotationSetPath.substring(3));
                    else
                        SaveLocalAnnotations(AnnotationSetPath);
                }
            }
        });
        updateToolbar();
        setSize(1000, 700);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * actionPerformed tells menu items apart by comparing the event source with the reference
     * returned here and kept in the fields.
     */
    private JMenuItem addItem(JMenu menu, String text) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(this);
        menu.add(item);
        return item;
    }

    /** The picture of the selected tab, or null when none is open. */
    public ImageContainer currentPicture() {
        // The selected index is -1 when no tab exists, which yields null rather than an index
        // error.
        return tabs.getSelectedIndex() < 0 ? null : pictures.get(tabs.getSelectedIndex());
    }

    /** The selected ROI of the selected picture, or null. */
    public GeneralROI selectedROI() {
        ImageContainer p = currentPicture();
        // SelectedROI can be -1, or past the end after removals, so both bounds are checked before
        // get.
        return p == null || p.SelectedROI < 0 || p.SelectedROI >= p.ROI.size() ? null : p.ROI.get(p.SelectedROI);
    }

    /**
     * Reads the whole image at once; a read error is rethrown unchecked and, from the menu, shown
     * as a dialog by actionPerformed.
     */
    public ImageContainer addImageContainerTab(URL url) {
        PlanarImage img;
        try {
            img = PlanarImage.wrapRenderedImage(ImageIO.read(url));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        ImageContainer picture = new ImageContainer(img, url, this);
        // The tab title is the last path segment, e.g. file:/data/cat.jpg gives "cat.jpg"; it also
        // names the saved files.
        picture.Name = new File(url.getPath()).getName();
        pictures.add(picture);
        tabs.addTab(picture.Name, new JScrollPane(picture.Panel));
        // Selecting the new tab fires the change listener, which fills the list and grid sizes for
        // it.
        tabs.setSelectedIndex(pictures.size() - 1);
        return picture;
    }

    /**
     * Only spaces become underscores, after trimming the ends: " left eye " gives "left_eye".
     */
    public static String addUnderscoresToString(String s) {
        return s.trim().replace(' ', '_');
    }

    /**
     * Expects a current picture; the new ROI gets a random colour, becomes selected, and is
     * appended to the list at the same index it has in p.ROI.
     */
    public void addNewAnnotation(int type, String name) {
        ImageContainer p = currentPicture();
        Random r = new Random();
        p.ROI.add(new GeneralROI(type, name, new Color(r.nextInt(255), r.nextInt(255), r.nextInt(255)), p));
        p.SelectedROI = p.ROI.size() - 1;
        listmodel.addElement(name);
        // This fires valueChanged, which writes the same index back and refreshes the toolbar.
        list.setSelectedIndex(p.SelectedROI);
        updateToolbar();
    }

    /** Keeps a copy of the selected ROI so that Undo can bring it back. */
    public void undoAnnotationStore() {
        GeneralROI roi = selectedROI();
        if (roi == null)
            return;
        // The owner picture and index identify the ROI to restore, so Undo still reaches it after
        // the tab changes.
        undoPicture = roi.Parent;
        undoIndex = undoPicture.SelectedROI;
        undoType = roi.type;
        undoShape = roi.PolygonAnnotation.copy();
        // The copy takes the original's colour so the restored polygon draws as before.
        undoShape.Hue = roi.PolygonAnnotation.Hue;
        // A grid is only kept for grid ROIs; for a polygon ROI undo leaves GridAnnotation as it
        // is.
        undoGrid = roi.type == 1 ? roi.GridAnnotation.copy() : null;
    }

    private void undo() {
        // Nothing stored, or the stored index no longer exists in that picture's ROI list.
        if (undoPicture == null || undoIndex >= undoPicture.ROI.size())
            return;
        GeneralROI roi = undoPicture.ROI.get(undoIndex);
        roi.type = undoType;
        // E.g. after Grid to polygon turned a type-1 ROI into type 2, this puts back type 1, the
        // old polygon and the old grid.
        roi.PolygonAnnotation = undoShape;
        if (undoGrid != null)
            roi.GridAnnotation = undoGrid;
        // Clearing the picture makes a second Undo do nothing until a new snapshot is stored.
        undoPicture = null;
        updateToolbar();
    }

    /** Enables the tools that fit the selected ROI's type. */
    public void updateToolbar() {
        GeneralROI roi = selectedROI();
        boolean picture = currentPicture() != null, grid = roi != null && roi.type == 1;
        boolean polygon = roi != null && roi.type == 2;
        // Every tool but New ROI first follows whether an ROI is selected; the lines below then
        // override those with narrower rules.
        for (int i = 1; i < AnnotationElements.length; i++)
            AnnotationElements[i].setEnabled(roi != null);
        NewRoibtn.setEnabled(picture);
        // Zoom in and out need only an open picture, not an ROI.
        AnnotationElements[8].setEnabled(picture);
        AnnotationElements[9].setEnabled(picture);
        AnnotationElements[5].setEnabled(grid);
        AnnotationElements[10].setEnabled(grid);
        GridToPolyBtn.setEnabled(grid);
        InterpolationModebtn.setEnabled(polygon);
        // Both boxes start disabled; for a grid ROI enableSizeComboBoxesInGUI runs afterwards, so
        // whatever it sets takes effect.
        GridSizeXComb.setEnabled(false);
        GridSizeYComb.setEnabled(false);
        if (grid)
            roi.GridAnnotation.enableSizeComboBoxesInGUI();
    }

    /** Fills the grid size boxes with the sizes the current picture allows. */
    public void populateGridSizes() {
        ImageContainer p = currentPicture();
        // Clearing and refilling the boxes fires action events, which without this flag would
        // resize the picture's grid from a half-filled pair of boxes.
        populating = true;
        GridSizeXComb.removeAllItems();
        GridSizeYComb.removeAllItems();
        if (p != null) {
            for (Integer s : p.availableSizesX)
                GridSizeXComb.addItem(s);
            for (Integer s : p.availableSizesY)
                GridSizeYComb.addItem(s);
            // Shows the grid's current size; the action event this fires is ignored while
            // populating.
            GridSizeXComb.setSelectedItem(p.ImageGrid.gridSizeX);
            GridSizeYComb.setSelectedItem(p.ImageGrid.gridSizeY);
        }
        populating = false;
    }

    /** Re-reads the ROI names of the current picture into the list and keeps its selection. */
    public void RefreshSelectedinList() {
        ImageContainer p = currentPicture();
        // Clearing the model fires selection events that would otherwise overwrite the picture's
        // SelectedROI through valueChanged.
        populating = true;
        listmodel.clear();
        if (p != null) {
            for (GeneralROI roi : p.ROI)
                listmodel.addElement(roi.ROIName);
            // A SelectedROI past the end is pulled back to the last ROI, or to -1 when none
            // remain; e.g. two ROIs and index 3 gives 1.
            if (p.SelectedROI >= p.ROI.size())
                p.SelectedROI = p.ROI.size() - 1;
            if (p.SelectedROI >= 0)
                list.setSelectedIndex(p.SelectedROI);
        }
        populating = false;
        // Runs after populating is cleared and sees the corrected selection.
        updateToolbar();
    }

    private void showPicture() {
        RefreshSelectedinList();
        populateGridSizes();
    }

    public void valueChanged(ListSelectionEvent e) {
        ImageContainer p = currentPicture();
        // Skips events caused by code rebuilding the list and the -1 index of an emptied list.
        if (!populating && p != null && list.getSelectedIndex() >= 0) {
            p.SelectedROI = list.getSelectedIndex();
            updateToolbar();
        }
    }

    /** Opens the annotation set in folder path: one OWL file per picture in text_annotations. */
    public void LoadLocalAnnotations(String path, boolean loadOntologies) {
        File[] files = new File(path, "text_annotations").listFiles();
        // listFiles gives null when text_annotations is missing, is not a folder or cannot be
        // read.
        if (files == null) {
            JOptionPane.showMessageDialog(this, "No annotations found in " + path, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // in the order of the picture number before the first "_" (a shorter number is smaller)
        Arrays.sort(files, Comparator.comparingInt((File f) -> f.getName().indexOf('_')).thenComparing(File::getName));
        // Only files with the owl extension go to OntologyIO, in this sorted order; other files
        // are skipped.
        for (File f : files)
            if ("owl".equals(Utils.getExtension(f)))
                new OntologyIO(f.getPath(), this, true).OntologyInput(f.toURI().toString(), loadOntologies);
        // Recorded only after every file is read, so the close handler saves back to this folder.
        AnnotationSetPath = path;
    }

    /** Saves the open pictures as an annotation set: OWL annotations and a mask per ROI. */
    public void SaveLocalAnnotations(String path) {
        File text = new File(path, "text_annotations"), masks = new File(path, "mask_annotations");
        // The old folders are removed first so files of pictures or ROIs no longer open do not
        // stay in the set.
        FtpWin.deleteDirectory(text);
        FtpWin.deleteDirectory(masks);
        text.mkdirs();
        masks.mkdirs();
        for (int i = 0; i < pictures.size(); i++) {
            ImageContainer p = pictures.get(i);
            // The picture's index prefixes its file name so LoadLocalAnnotations restores the same
            // order; picture 0 named cat.jpg gives 0_cat.jpg.owl.
            File owl = new File(text, i + "_" + p.Name + ".owl");
            new OntologyIO(owl.getPath(), this, false).OntologyOutput(owl.toURI().toString(), p, debug);
            for (int j = 0; j < p.ROI.size(); j++) {
                GeneralROI roi = p.ROI.get(j);
                // Grid ROIs are masked from their grid, polygon ROIs from their polygon.
                BufferedImage mask = roi.type == 1 ? roi.GridAnnotation.getGrayscale() : roi.PolygonAnnotation.getGrayscale();
                try {
                    // A null mask writes no file; names add the ROI index and name, e.g.
                    // 0_cat.jpg_1_head.png. A write failure is reported and the loop goes on.
                    if (mask != null)
                        ImageIO.write(mask, "png", new File(masks, i + "_" + p.Name + "_" + j + "_" + roi.ROIName + ".png"));
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        AnnotationSetPath = path;
    }

    /** Lets the user choose the LabelMe database folder; "" when nothing is chosen. */
    public String setLabelMeDatabaseDir() {
        File dir = chooseFile(null, true, false);
        return dir == null ? "" : dir.getPath();
    }

    /**
     * Makes the folders of a LabelMe database under path, leaving existing ones alone: the export
     * offers the folders under Images and writes to the same folder under annotations.
     */
    public void createNewLabelMeDatabase(String path) {
        new File(path, "annotations/collection").mkdirs();
        new File(path, "Images/collection").mkdirs();
    }

    private File chooseFile(CustomizableFileFilter filter, boolean directory, boolean save) {
        // Starts in the working directory; the dialog blocks until closed.
        JFileChooser chooser = new JFileChooser(new File(System.getProperty("user.dir")));
        if (filter != null)
            chooser.setFileFilter(filter);
        if (directory)
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int answer = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
        // null on cancel or dialog error, which every caller treats as nothing chosen.
        return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    private static final CustomizableFileFilter OWL_FILTER = new CustomizableFileFilter("OWL Files", new String[] {"owl"});

    /**
     * One handler for all menus, toolbar buttons and grid-size boxes, matched by source identity;
     * a branch whose picture or ROI condition fails falls through and does nothing. Any exception
     * from a branch, including wrapped I/O errors and a malformed URL, is shown in an error
     * dialog.
     */
    public void actionPerformed(ActionEvent e) {
        Object s = e.getSource();
        // Picture and ROI are read before dispatch, so the repaint at the end targets the picture
        // that was current when the event arrived.
        ImageContainer p = currentPicture();
        GeneralROI roi = selectedROI();
        try {
            if (s == openImageItem) {
                File f = chooseFile(new CustomizableFileFilter("Images", new String[] {"jpg", "jpeg", "png", "gif"}), false, false);
                if (f != null)
                    addImageContainerTab(f.toURI().toURL());
            } else if (s == loadSetItem) {
                File f = chooseFile(null, true, false);
                if (f != null)
                    LoadLocalAnnotations(f.getPath(), true);
            } else if (s == saveSetItem) {
                File f = chooseFile(null, true, true);
                if (f != null)
                    SaveLocalAnnotations(f.getPath());
            } else if (s == ftpItem) {
                new FtpWin(this);
            } else if (s == saveOwlItem && p != null) {
                File f = chooseFile(OWL_FILTER, false, true);
                if (f != null) {
                    f = CustomizableFileFilter.addExtensionToFilename(f, "owl");
                    new OntologyIO(f.getPath(), this, false).OntologyOutput(f.toURI().toString(), p, debug);
                }
            } else if (s == loadOwlItem) {
                File f = chooseFile(OWL_FILTER, false, false);
                if (f != null)
                    new OntologyIO(f.getPath(), this, true).OntologyInput(f.toURI().toString(), true);
            } else if (s == loadOntologyItem) {
                String uri = JOptionPane.showInputDialog(this, "Ontology URL (leave empty to choose a file):");
                // null means Cancel; an empty answer switches to choosing a local OWL file, whose
                // URI is used instead.
                if (uri != null && uri.trim().isEmpty()) {
                    File f = chooseFile(OWL_FILTER, false, false);
                    uri = f == null ? null : f.toURI().toString();
                }
                if (uri != null) {
                    OntologiesLoaded.add(uri.trim());
                    // The viewer gets the position of this URI in OntologiesLoaded, a list that
                    // only grows.
                    new OntologyViewer(this, uri.trim(), OntologiesLoaded.size() - 1);
                }
            } else if (s == seqLabelingItem && p != null) {
                new ImageSeqLabelingWin(this);
            } else if (s == refinementItem || s == AnnotationElements[4]) {
                // The menu item and toolbar button 4 share one window, created on first use and
                // reused after.
                if (ACcontrols == null)
                    ACcontrols = new ActiveContourControls(this);
                ACcontrols.setVisible(true);
            } else if (s == levelSetSettingsItem) {
                if (levelSetSettings == null)
                    levelSetSettings = new LevelSetSettingsWin(this);
                levelSetSettings.setVisible(true);
            } else if (s == areaUnitItem && p != null) {
                new SetAreaUnitWin(this).setVisible(true);
            } else if (s == compareItem && roi != null) {
                new ComparativeWin(this, roi);
            } else if (s == labelMeConfItem) {
                // Each use builds a new configuration window; the flag is false here and true for
                // export.
                LabelMeConfWin = new LabelMeConfigureWin(this, false);
            } else if (s == labelMeExportItem && p != null) {
                LabelMeConfWin = new LabelMeConfigureWin(this, true);
            } else if (s == labelMeImportItem) {
                File f = chooseFile(new CustomizableFileFilter("LabelMe XML", new String[] {"xml"}), false, false);
                if (f != null)
                    new LabelMeXMLReader(f.toURI().toURL(), this, true, Local_LabelME_Database_path).ReadLabelMeXMLFile();
            } else if (s == labelMeUrlItem) {
                String url = JOptionPane.showInputDialog(this, "LabelMe XML URL:");
                if (url != null && !url.trim().isEmpty())
                    new LabelMeXMLReader(new URL(url.trim()), this, false, Local_LabelME_Database_path).ReadLabelMeXMLFile();
            } else if (s == NewRoibtn && p != null) {
                String name = JOptionPane.showInputDialog(this, "Name of the new ROI:");
                // An empty or cancelled name ends the handler here, before the repaint.
                if (name == null || name.trim().isEmpty())
                    return;
                Object[] types = {"Polygon", "Grid"};
                int type = JOptionPane.showOptionDialog(this, "Type of the new ROI:", "New ROI", JOptionPane.DEFAULT_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null, types, types[0]);
                // Choice 0 (Polygon) maps to ROI type 2 and choice 1 (Grid) to type 1; closing the
                // dialog gives a negative result and adds nothing.
                if (type >= 0)
                    addNewAnnotation(type == 0 ? 2 : 1, addUnderscoresToString(name));
            } else if (s == AnnotationElements[1] && roi != null) {
                // E.g. with three ROIs and index 2 selected, the selection moves to 1; removing
                // the only ROI leaves -1.
                p.ROI.remove(p.SelectedROI);
                p.SelectedROI = Math.min(p.SelectedROI, p.ROI.size() - 1);
                // Rebuilds the names so list indices match the shortened ROI list.
                RefreshSelectedinList();
            } else if (s == AnnotationElements[2]) {
                undo();
            } else if (s == AnnotationElements[3]) {
                // The three toggle buttons only copy their selected state into a flag: this field,
                // the static TabPanel.ShowGrid and the static GridROI.UseLevelSet.
                showAllAnnotations = AnnotationElements[3].isSelected();
            } else if (s == AnnotationElements[5]) {
                TabPanel.ShowGrid = AnnotationElements[5].isSelected();
            } else if (s == GridToPolyBtn && roi != null && roi.type == 1) {
                // The snapshot is taken before conversion so Undo can return a converted ROI to
                // its grid form.
                undoAnnotationStore();
                // The type becomes polygon only if createContour reports success; otherwise the
                // ROI stays a grid and a warning is shown.
                if (roi.GridAnnotation.createContour())
                    roi.type = 2;
                else
                    JOptionPane.showMessageDialog(this, "Grid Annotations must contain only continuous lines,\n in order to be converted to polygons.",
                            "Unable to convert to Polygon !", JOptionPane.WARNING_MESSAGE);
                updateToolbar();
            } else if (s == InterpolationModebtn && roi != null) {
                roi.PolygonAnnotation.useSplineInterpolation = !roi.PolygonAnnotation.useSplineInterpolation;
            } else if (s == AnnotationElements[8] && p != null) {
                p.ZoomIn();
            } else if (s == AnnotationElements[9] && p != null) {
                p.ZoomOut();
            } else if (s == AnnotationElements[10]) {
                GridROI.UseLevelSet = AnnotationElements[10].isSelected();
            } else if ((s == GridSizeXComb || s == GridSizeYComb) && !populating && p != null
                    && GridSizeXComb.getSelectedItem() != null && GridSizeYComb.getSelectedItem() != null) {
                // Reached only outside populating and with both boxes holding a value, since
                // refilling them fires events with a null selection.
                p.ImageGrid.setSize((Integer) GridSizeXComb.getSelectedItem(), (Integer) GridSizeYComb.getSelectedItem());
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // Every handled event ends by repainting the current picture, so changes to ROIs, flags or
        // zoom show at once.
        if (p != null)
            p.Panel.repaint();
    }
}
