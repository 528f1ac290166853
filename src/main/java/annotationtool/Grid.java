package annotationtool;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The tile grid of a picture: gridSizeX by gridSizeY tiles of pixelRatioX by pixelRatioY pixels.
 */
public class Grid {

    public int gridSizeX, gridSizeY;
    public int pixelRatioX, pixelRatioY;
    public int imageWidth, imageHeight;
    private ImageContainer Parent;

    public Grid(int gridSizeX, int gridSizeY, ImageContainer Parent) {
        this.Parent = Parent;
        imageWidth = Parent.Image.getWidth();
        imageHeight = Parent.Image.getHeight();
        setSize(gridSizeX, gridSizeY);
    }

    /**
     * Sets the number of tiles; a tile is the image size divided by it.
     */
    public void setSize(int gridSizeX, int gridSizeY) {
        this.gridSizeX = gridSizeX;
        this.gridSizeY = gridSizeY;
        pixelRatioX = imageWidth / gridSizeX;
        pixelRatioY = imageHeight / gridSizeY;
    }

    public void draw(Graphics2D comp2D, int width, int height, boolean show) {
        if (!show)
            return;
        comp2D.setColor(Color.LIGHT_GRAY);
        Tile.width = pixelRatioX;
        Tile.height = pixelRatioY;
        for (int i = 0; i < gridSizeX && i * pixelRatioX < width; i++)
            for (int j = 0; j < gridSizeY && j * pixelRatioY < height; j++)
                new Tile(i * pixelRatioX, j * pixelRatioY).draw(comp2D);
    }

    /**
     * Paints (select) or erases the tile under image pixel (x,y) in the grid of ROI roi.
     */
    public void selectTile(int x, int y, int roi, boolean select) {
        int i = x / pixelRatioX, j = y / pixelRatioY;
        if (x < 0 || y < 0 || i >= gridSizeX || j >= gridSizeY)
            return;
        Parent.ROI.get(roi).GridAnnotation.selectPixels(i * pixelRatioX, j * pixelRatioY, select);
    }

    /**
     * The centre pixel of tile (x,y), or null outside the grid.
     */
    public Point getTileCenter(int x, int y) {
        if (x < 0 || y < 0 || x >= gridSizeX || y >= gridSizeY)
            return null;
        return new Point(x * pixelRatioX + pixelRatioX / 2, y * pixelRatioY + pixelRatioY / 2);
    }
}
