/*
 * Keeps a tile-based annotation as an ARGB overlay the size of the image, painting whole grid
 * tiles in the ROI colour through one Graphics2D that lives as long as the object. selectPixels
 * records a tile's pixel position and runs run on the calling thread; run changes the tile only
 * when its top-left pixel shows it is not already in the requested state, and keeps fillcount and
 * size_changeable in step. draw shows the overlay and locks or unlocks the grid-size combo boxes
 * from that state. Saving, text export and copying read the tiles back one pixel per tile, while
 * createContour turns the painted area into a polygon on the selected ROI through ImageJ
 * morphology and a pixel walk.
 */
package annotationtool;

import ij.IJ;
import ij.ImagePlus;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Vector;

// Grid annotation: selected tiles are painted on an overlay image of the picture's size
public class GridROI implements Runnable{
    
    /**
     * Outline points that draw shows as small green dots while showContour is set.
     */
    public Contour ContourFromTile;
    public Snake SnakeContour;
    /**
     * Overlay of the image's size; a pixel value of 0 means unpainted, and each tile's state is
     * read from a single pixel of it.
     */
    public BufferedImage Pixels;
    /**
     * Drawing context on Pixels, put into XOR mode by both constructors, so fills combine with the
     * pixels already there instead of replacing them.
     */
    public Graphics2D TileDraw;
    public Color Hue;
    public ImageContainer Parent;
    /**
     * tileX and tileY are the pixel position of a tile's top-left corner as set by selectPixels;
     * tileWidth and tileHeight are the tile size in pixels taken from the parent grid.
     */
    public int tileX,tileY,tileWidth,tileHeight;
    private boolean value;
    private Thread Runner;
    public Vector<Rectangle> Parts;
    /**
     * True while no tile is painted; draw uses it to enable or disable the grid-size combo boxes.
     */
    public boolean size_changeable=true;
    private Long Mask=0L;
    public boolean showContour=false;
    private int minXTile,minYTile;
    /**
     * Number of painted tiles, kept by run and by the array constructor; when it drops back to 0
     * the grid size is unlocked.
     */
    private int fillcount=0;
    /**
     * Tile counts across and down, used as loop bounds when the tiles are written out.
     */
    public int gridSizeX=4,
               gridSizeY=4;
    public static boolean UseLevelSet=false;
    
    /**
     * Starts an empty overlay; the colour is rebuilt with alpha 1, and the grid size is read from
     * the parent's size lists three places past their middle.
     */
    GridROI(Color Hue,ImageContainer Parent){
        ContourFromTile=new Contour();        
        gridSizeX=Parent.availableSizesX.get((Parent.availableSizesX.size()/2)+3);
        gridSizeY=Parent.availableSizesY.get((Parent.availableSizesY.size()/2)+3);
        Parts=new Vector();
        this.Parent=Parent;
        this.Hue=new Color(Hue.getRed(),Hue.getGreen(),Hue.getBlue(),1);        
        Pixels =new BufferedImage(Parent.Image.getWidth(), Parent.Image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice device = environment.getDefaultScreenDevice();
        GraphicsConfiguration config = device.getDefaultConfiguration();
        // The ARGB image only supplies the width and height; it is replaced by an image that
        // matches the default screen and has bitmask transparency.
        Pixels = config.createCompatibleImage(Pixels.getWidth(), Pixels.getHeight(), Transparency.BITMASK);
        TileDraw=Pixels.createGraphics();        
        TileDraw.setXORMode(new Color(0,0,0,0));
        tileWidth=Parent.ImageGrid.pixelRatioX;
        tileHeight=Parent.ImageGrid.pixelRatioY;   
        minXTile=Parent.Image.getWidth();
        minYTile=Parent.Image.getHeight();
    }
    
    /**
     * Rebuilds an overlay from a saved array indexed [column][row], where 1 marks a painted tile;
     * with 50x40-pixel tiles, Parts[2][1]==1 fills the rectangle at (100,40) sized 50x40. The
     * colour is used as given, and the size lock is set if any tile was filled.
     */
    GridROI(Color Hue,ImageContainer Parent,int GridWidth,int GridHeight,int[][] Parts){
        ContourFromTile=new Contour();        
        this.Parent=Parent;
        this.Hue=Hue;
        Pixels =new BufferedImage(Parent.Image.getWidth(), Parent.Image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice device = environment.getDefaultScreenDevice();
        GraphicsConfiguration config = device.getDefaultConfiguration();
        Pixels = config.createCompatibleImage(Pixels.getWidth(), Pixels.getHeight(), Transparency.BITMASK);
        TileDraw=Pixels.createGraphics();        
        TileDraw.setXORMode(new Color(0,0,0,0));
        tileWidth=Parent.ImageGrid.pixelRatioX;
        tileHeight=Parent.ImageGrid.pixelRatioY;   
        for(int i=0;i<GridWidth;i++)
            for(int j=0;j<GridHeight;j++)
                if(Parts[i][j]==1){
                    TileDraw.setColor(Hue);
                    Rectangle e=new Rectangle(i*Parent.ImageGrid.pixelRatioX,
                                              j*Parent.ImageGrid.pixelRatioY,
                                              Parent.ImageGrid.pixelRatioX,
                                              Parent.ImageGrid.pixelRatioY);                    
                    TileDraw.fill(e);
                    fillcount++;
                }
        gridSizeX=GridWidth;
        gridSizeY=GridHeight;
        size_changeable=fillcount==0;
    }
    
    /**
     * Paints the overlay unscaled at the origin, then the contour dots, and on every call brings
     * the grid-size combo boxes in line with size_changeable.
     */
    public void draw(Graphics comp){
        Graphics2D comp2D=(Graphics2D)comp;
        comp2D.drawImage(Pixels, 0, 0 , null);
        if(showContour){
            for(int i=0;i<ContourFromTile.getNumPoints();i++){
                comp2D.setColor(Color.GREEN);
                comp2D.fillArc(ContourFromTile.getPoint(i).x - (Shape.VERTEX_RADIUS / 4),
                               ContourFromTile.getPoint(i).y - (Shape.VERTEX_RADIUS / 4),(Shape.VERTEX_RADIUS / 3),(Shape.VERTEX_RADIUS /3),0,360);
            }
        }
        enableSizeComboBoxesInGUI();        
    }
    
    /**
     * tileX and tileY are pixel coordinates of a tile's top-left corner, not tile indices; value
     * true paints the tile and false unpaints it.
     */
    public void selectPixels(int tileX, int tileY, boolean value){
        this.tileX=tileX;
        this.tileY=tileY;
        gridSizeX=Parent.ImageGrid.gridSizeX;
        gridSizeY=Parent.ImageGrid.gridSizeY;
        tileWidth=Parent.ImageGrid.pixelRatioX;
        tileHeight=Parent.ImageGrid.pixelRatioY;
        this.value=value;
        Mask=(pow(2,Long.valueOf(tileX/Parent.ImageGrid.pixelRatioX*Parent.ImageGrid.gridSizeX+tileY/Parent.ImageGrid.pixelRatioY)));        
        Runner = new Thread(this);
        Runner.setPriority(Thread.MIN_PRIORITY);
        // Calling run directly executes it on this thread, so the tile has been updated by the
        // time selectPixels returns.
        Runner.run();
    }
    
    public void run(){
        Rectangle e=new Rectangle(tileX,
                                  tileY ,
                                  tileWidth,
                                  tileHeight);                
        if(value){
            // Only a tile whose corner pixel is 0 is filled, so clicking a painted tile again does
            // not raise fillcount twice.
            if(Pixels.getRGB(tileX,tileY) == 0){
                TileDraw.setColor(Hue);                    
                fillcount++;
                if((fillcount>0) & size_changeable)
                    size_changeable=false;
                TileDraw.fill(e);                
            }                
        }else{
            // Only a painted tile is changed here, using the opaque form of the colour, and the
            // count drops; at 0 the size lock is released.
            if(Pixels.getRGB(tileX,tileY) != 0){
                TileDraw.setColor(new Color(Hue.getRed(),Hue.getGreen(),Hue.getBlue()));
                fillcount--;
                if(fillcount==0)
                    size_changeable=true;
                TileDraw.fill(e);                
            }
        }
        Runner.stop();
    }
    
    /**
     * Sets the parent grid's tile counts from the image size by integer division, so leftover
     * pixels at the right and bottom are dropped; width 1000 with 48-pixel tiles gives 20 columns.
     */
    void initBooleanArrayifSaveable() {
        int tempX=Parent.Image.getWidth()/tileWidth;
        int tempY=Parent.Image.getHeight()/tileHeight;
        Parent.ImageGrid.gridSizeX=tempX;
        Parent.ImageGrid.gridSizeY=tempY;
        System.out.println(tempX+" and "+tempY);
    }
    
    /**
     * The format is "1 gx gy " followed by gx*gy flags, sampled at each tile's corner in
     * column-major order. A 2x2 grid writes tiles (0,0) (0,1) (1,0) (1,1). An IOException is
     * passed on to the caller, and the output may be left partly written.
     */
    public void saveGridAnnotation(OutputStreamWriter output) throws IOException{
        try {
            output.append("1 "+gridSizeX+" "+
                                gridSizeY+" ");
            int tmpx=0;
            int tmpy=0;
            for(int i=0;i<gridSizeX; i++){
                tmpy=0;
                for(int j=0;j<gridSizeY; j++){
                    if(this.Pixels.getRGB(tmpx,tmpy)!=0)
                        output.append("1 ");
                    else
                        output.append("0 ");
                    tmpy=tmpy+this.tileHeight;
                }
            tmpx=tmpx+this.tileWidth;
            }
        }catch (IOException e){
            e.printStackTrace();
            throw e;
        }        
    }
   
    
    /**
     * Builds the same column-major flag list as saveGridAnnotation but without the header; a 2x2
     * grid with only tile (1,0) painted yields "0 0 1 0 ".
     */
    public String semanticExport(){
        String output="";
        int tmpx=0;
        int tmpy=0;
        for(int i=0;i<gridSizeX; i++){
            tmpy=0;
            for(int j=0;j<gridSizeY; j++){
                if(this.Pixels.getRGB(tmpx,tmpy)!=0)
                    output+="1 ";
                else
                    output+="0 ";
                tmpy=tmpy+this.tileHeight;
            }
        tmpx=tmpx+this.tileWidth;
        }
        return output; 
    }
    
    /**
     * The new instance gets a blank overlay and a default grid size, so pixels, grid size, count
     * and the size lock are copied in afterwards.
     */
    public GridROI copy(){
        // Built through the first constructor, so the copy's colour carries alpha 1 whatever alpha
        // this object's colour has.
        GridROI DeepCopy=new GridROI(Hue,Parent);
        for(int i=0;i<Pixels.getWidth();i++)
            for(int j=0;j<Pixels.getHeight();j++){
                DeepCopy.Pixels.setRGB(i,j,this.Pixels.getRGB(i, j));
            }
        DeepCopy.gridSizeX=gridSizeX;
        DeepCopy.gridSizeY=gridSizeY;
        DeepCopy.fillcount=fillcount;
        DeepCopy.size_changeable=size_changeable;
        return DeepCopy;
    }
    
    private Long pow(long x, long exp){
        long temp=x;        
        for(int i=0;i<exp;i++)
            temp*=x;
        return temp;
    }
    
    /**
     * Returns a two-valued mask: the overlay is drawn onto a black gray image, then every pixel
     * that is not pure black is set to white. It also turns showContour off.
     */
    public BufferedImage getGrayscale(){           
        showContour=false;
        BufferedImage GrayScaleCopy = new BufferedImage(Pixels.getWidth(),Pixels.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = (Graphics2D)GrayScaleCopy.getGraphics();
        g.drawImage(this.Pixels, 0, 0, null);
        g.dispose();
        for(int i=0;i<GrayScaleCopy.getWidth();i++)
            for(int j=0;j<GrayScaleCopy.getHeight();j++){
                if(GrayScaleCopy.getRGB(i, j)!=Color.BLACK.getRGB())
                    GrayScaleCopy.setRGB(i, j, Color.WHITE.getRGB());
            }
        return GrayScaleCopy;
    }
    
    // Traces the outline of the painted tiles into the selected ROI's polygon annotation
    public boolean createContour(){
        Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.Parent=Parent;
        if(Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.Vertices != null)
            Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.Vertices.clear();
        // The overlay is reduced to 8 bits, inverted and thresholded at 254, then ImageJ makes it
        // binary, dilates twice, fills holes and keeps the outline; the walk below follows the
        // pixels of value 255.
        ByteProcessor ip=(ByteProcessor)new ColorProcessor(Pixels).convertToByte(false);
        ImagePlus imp = new ImagePlus(null,ip);
        ip.invert();
        ip.threshold(254);
        IJ.run(imp, "Make Binary", "");
        IJ.run(imp, "Dilate", "");
        IJ.run(imp, "Dilate", "");
        IJ.run(imp,"Fill Holes","");
        IJ.run(imp, "Outline", "");
        int lastx = 0;        
        int lasty = 0;
        ArrayList<java.awt.Point> visitedPixels=new ArrayList();
        // The start is the last 255 pixel of a column-by-column scan, the one with the largest x
        // and, in that column, the largest y. With no such pixel the start stays (0,0), the count
        // below is 0, and the loop ends after one pass, so the method returns true without adding
        // vertices.
        for(int x=0;x<ip.getWidth();x++)
            for(int y=0;y<ip.getHeight();y++){
                if(ip.getPixel(x, y)==255){
                    lastx=x;
                    lasty=y;
                }
            }
        int startx=lastx;
        int starty=lasty;
        // The number of 255 pixels bounds the walk, which ends once that many pixels have been
        // visited.
        double blackPixels=ip.getHistogram()[255];
        visitedPixels.add(new java.awt.Point(startx,starty));
        boolean success=true;
        do{
            int prevx=lastx;
            int prevy=lasty;
            if(ip.getPixel(lastx, lasty)==255){
                //possibile direction of motion;
                int neigh[][]=getNeighbours(lastx,lasty,ip);
                // This takes the first unvisited neighbour in getNeighbours order. If there is
                // none, the trace is stuck and the method returns false.
                for(int k=0;k<neigh.length;k++){
                    if((neigh[k][0]!=-1) & !hasVisitedPixel(neigh[k][0],neigh[k][1],visitedPixels)){
                        lastx=neigh[k][0];
                        lasty=neigh[k][1];
                        visitedPixels.add(new java.awt.Point(lastx,lasty));
                        // Vertices are scaled by the zoom factor Size; at Size 2, pixel (10,5)
                        // becomes vertex (20,10).
                        Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.addVertex((int)(lastx*Parent.Size),(int)(lasty*Parent.Size));
                        break;
                    }
                }
                if((prevx==lastx) & (prevy==lasty)){
                    success=false;
                    break;
                }
            }
        }while(visitedPixels.size()<blackPixels);
        // The nested loops call reduceVertices(2) four times in a row before the shape is marked
        // closed.
        for(int i=0;i<2;i++)
            for(int j=0;j<2;j++)
                Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.reduceVertices(2);
        Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.shapeClosed=true;
        return success;
    }
    
    /**
     * Linear search of the list, so each step of the walk costs time in proportion to the number
     * of pixels visited so far.
     */
    public boolean hasVisitedPixel(int x,int y, ArrayList<java.awt.Point> list){
        for(int i=0;i<list.size();i++)
            if((list.get(i).x==x) & (list.get(i).y==y))
                return true;
        return false;
    }
    
    /**
     * Returns all eight neighbours in a fixed order, right, left, down, up, then down-right,
     * up-left, up-right, down-left, which sets the walk's preference; an entry is (-1,-1) when
     * that pixel is not 255. ByteProcessor.getPixel gives 0 outside the image, so neighbours past
     * the border come back as (-1,-1).
     */
    public int[][] getNeighbours(int x,int y,ByteProcessor ip){
        int result[][]=new int[8][2];
        
        if(ip.getPixel(x+1,y)==255){ result[0][0]=x+1;result[0][1]=y;}
        else {result[0][0]=-1;result[0][1]=-1;}
        if(ip.getPixel(x-1,y)==255){ result[1][0]=x-1;result[1][1]=y;}
        else {result[1][0]=-1;result[1][1]=-1;}
        if(ip.getPixel(x,y+1)==255){ result[2][0]=x;result[2][1]=y+1;}
        else {result[2][0]=-1;result[2][1]=-1;}
        if(ip.getPixel(x,y-1)==255){ result[3][0]=x;result[3][1]=y-1;}
        else {result[3][0]=-1;result[3][1]=-1;}       
        if(ip.getPixel(x+1,y+1)==255){ result[4][0]=x+1;result[4][1]=y+1;}
        else {result[4][0]=-1;result[4][1]=-1;}
        if(ip.getPixel(x-1,y-1)==255){ result[5][0]=x-1;result[5][1]=y-1;}
        else {result[5][0]=-1;result[5][1]=-1;}        
        if(ip.getPixel(x+1,y-1)==255){ result[6][0]=x+1;result[6][1]=y-1;}
        else {result[6][0]=-1;result[6][1]=-1;}
        if(ip.getPixel(x-1,y+1)==255){ result[7][0]=x-1;result[7][1]=y+1;}
        else {result[7][0]=-1;result[7][1]=-1;}
        
        return result;
    }
    
    /**
     * Counts the 255 pixels among the eight neighbours with the same bounds behaviour as
     * getNeighbours; a count of exactly 3 is also printed.
     */
    public int countNeighbours(int x,int y,ByteProcessor ip){
        int result=0;
        if(ip.getPixel(x+1,y)==255){ result++; }
        if(ip.getPixel(x-1,y)==255){ result++; }
        if(ip.getPixel(x,y+1)==255){ result++; }
        if(ip.getPixel(x,y-1)==255){ result++; }
        if(ip.getPixel(x+1,y+1)==255){ result++; }
        if(ip.getPixel(x-1,y-1)==255){ result++; }
        if(ip.getPixel(x+1,y-1)==255){ result++; }
        if(ip.getPixel(x-1,y+1)==255){ result++; }
        if(result==3)
            System.out.println(result);
        return result;
    }
    
    public void enableSizeComboBoxesInGUI(){
        Parent.GUI.GridSizeXComb.setEnabled(size_changeable);
        Parent.GUI.GridSizeYComb.setEnabled(size_changeable);
    }
    
    /**
     * Reads the overlay pixel at the grid's centre point for tile (x,y) as an ARGB int, or returns
     * -256 when the grid gives no centre.
     */
    public int getTileValue(int x, int y){
        Point TileCenter=Parent.ImageGrid.getTileCenter(x,y);
        if(TileCenter!=null)
            return this.Pixels.getRGB(TileCenter.getX(), TileCenter.getY());
        else
            return -256;
    }
}
