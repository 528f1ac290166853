package annotationtool;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

/** Pictures and windows for the tests, which run under Xvfb. */
class Pictures {

    /** A light picture with dark discs, each given as x, y, radius, saved as a PNG file. */
    static URL discs(int width, int height, int... discs) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(220, 220, 220));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(30, 30, 30));
        for (int i = 0; i + 2 < discs.length; i += 3)
            g.fillOval(discs[i] - discs[i + 2], discs[i + 1] - discs[i + 2], 2 * discs[i + 2], 2 * discs[i + 2]);
        g.dispose();
        File f = File.createTempFile("picture", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        return f.toURI().toURL();
    }

    static AnnotationMain window() {
        AnnotationMain w = new AnnotationMain("test", null);
        w.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        return w;
    }

    /** Adds a closed polygon ROI with the given vertices (x, y pairs, image pixels) to the current picture. */
    static GeneralROI polygon(AnnotationMain w, String name, int... xy) {
        w.addNewAnnotation(2, name);
        GeneralROI roi = w.selectedROI();
        for (int i = 0; i + 1 < xy.length; i += 2)
            roi.PolygonAnnotation.addVertex((int) (xy[i] * roi.Parent.Size), (int) (xy[i + 1] * roi.Parent.Size));
        roi.PolygonAnnotation.shapeClosed = true;
        return roi;
    }
}
