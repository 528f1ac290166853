// Stand-in for JAI's PlanarImage, written for this project: a decoded image kept as a java.awt.image.BufferedImage (hence a RenderedImage).
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

public class PlanarImage extends BufferedImage {
    private PlanarImage(ColorModel cm, WritableRaster r) { super(cm, r, cm.isAlphaPremultiplied(), null); }

    public static PlanarImage wrapRenderedImage(RenderedImage im) {
        if (im instanceof PlanarImage) return (PlanarImage) im;
        return new PlanarImage(im.getColorModel(), im instanceof BufferedImage ? ((BufferedImage) im).getRaster()
                : im.copyData(null).createWritableTranslatedChild(0, 0));
    }

    public BufferedImage getAsBufferedImage() {
        return new BufferedImage(getColorModel(), copyData(null), isAlphaPremultiplied(), null);
    }
}
