package annotationtool;

import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A grid cell located by its top-left corner. All tiles share the static width and height.
 */
public class Tile {

    public static int width;
    public static int height;
    /** X-coordinate of top left corner */
    public int x;

    /** Y-coordinate of top left corner */
    public int y;

    public boolean newTile; //check if this tile has not been previously used

    Graphics2D comp2D;

    Tile(int x, int y){
        this.x = x;
        this.y = y;
        newTile = true;
    }

     public void draw(Graphics comp) {
        comp2D = (Graphics2D) comp;
        // drawRect outlines width+1 by height+1 pixels.
        comp2D.drawRect( x, y, width, height ); //draw tile border
     }
}
