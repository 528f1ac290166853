package annotationtool;

import ij.process.ColorProcessor;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * One region of a picture: a grid (type 1) or a polygon (type 2). Every ROI has a polygon, which
 * show-all mode draws and into which a grid is converted.
 */
public class GeneralROI {

    public int type;
    public String ROIName;
    public String OntologyUsed = "Null";
    public String OntologyClassName;
    public ImageContainer Parent;
    public GridROI GridAnnotation;
    public Shape PolygonAnnotation;

    public GeneralROI(int type, String name, Color Hue, ImageContainer Parent) {
        this.type = type;
        this.ROIName = name;
        this.Parent = Parent;
        PolygonAnnotation = new Shape(Hue, Parent);
        if (type == 1)
            GridAnnotation = new GridROI(Hue, Parent);
    }

    /**
     * Grows a LevelSet from image pixel (x,y) with LevelSetSettingsWin's settings and selects the
     * tiles along its front. Its grid is transposed (row = x), and a white mask leaves the gradient
     * unweighted (a dark one would block the front).
     */
    public void growLevelSet(int x, int y) {
        LevelSet ls = new LevelSet(this);
        ls.image_scaleFactor = LevelSetSettingsWin.image_scale;
        ls.setParameters(LevelSetSettingsWin.fm_iter, LevelSetSettingsWin.fm_alpha, LevelSetSettingsWin.ls_inner_iter,
                LevelSetSettingsWin.ls_outer_iter, LevelSetSettingsWin.ls_delta_t, LevelSetSettingsWin.ls_bandwidth,
                LevelSetSettingsWin.ls_epsilon, LevelSetSettingsWin.ls_beta, LevelSetSettingsWin.gaussian_blur,
                LevelSetSettingsWin.edge_detection);
        BufferedImage picture = Parent.Image.getAsBufferedImage();
        ColorProcessor mask = new ColorProcessor(picture.getWidth(), picture.getHeight());
        mask.invert();
        ls.setImage(picture, mask.getBufferedImage(), new java.awt.Point(x, y));
        Vector<Point> seeds = new Vector<Point>();
        seeds.add(new Point((int) (y / ls.image_scaleFactor), (int) (x / ls.image_scaleFactor)));
        ls.startFastMarch(seeds);
        ls.startLevelSet();
        ls.updateContour();
    }
}
