/*
 * Holds an editable polygon for marking an area on an image. Vertices are kept in image pixel
 * coordinates, while mouse positions arrive scaled by the parent's Size and are divided by it on
 * the way in. The polygon starts as a rectangle a third of the image's width and height, anchored
 * at the origin. It can then be moved by its bounding-box center, resized, mirrored, scaled by a
 * fixed factor, rotated while drawing, and densified or thinned. The filling shape is a copy of
 * the vertex list that recomputeFilling rebuilds, and draw rebuilds it whenever the shape is
 * closed; closed shapes can also be rasterised into image-sized grayscale masks for counting
 * covered pixels.
 */
package annotationtool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.ListIterator;

public class UnitAreaBox {
    //List of points
    public ArrayList<Point> Vertices;
    /**
     * Marker size and hit range in image pixels. With 15, vertex dots are 7 wide (15/2) and drawn
     * 3 up and left (15/4) of the point, and selectCenter accepts clicks within 15 of the center
     * on each axis.
     */
    public static int VERTEX_RADIUS=15;
    public boolean shapeClosed;//true if the polygon is closed
    public Color Hue;
    public ImageContainer Parent;
    
    /**
     * Used for filling and mask rasterising; it goes stale when Vertices change until
     * recomputeFilling resets it and re-adds every vertex.
     */
    public Polygon filling;
    
    //Currently selected vertex
    public int selectedVertex;
    
    private BasicStroke Stroke;
    
    public Point Center;
    
    /**
     * Pending rotation in radians, as AffineTransform.setToRotation reads it; draw applies it to
     * the stored vertices once and then sets it back to 0.
     */
    public double rotate=0;
    
    /**
     * Keeps the rotation built by the latest draw, about that draw's center; after a draw with
     * rotate at 0 it is the identity, and that is what moveVertex then applies.
     */
    public java.awt.geom.AffineTransform rotationTransform=new java.awt.geom.AffineTransform();
    
    //Class static images of the rotation, scale and mirror buttons
    public static Image RotateIco;
    
    public static Image Scalep;
    public static Image Scalem;
    public static Image MirrorIco;
    
    /**
     * Factor for ScaleInc; ScaleDec divides by it, so one step changes distances from the center
     * by 10 percent up or about 9 percent down.
     */
    public static float scale=(float)1.1;
    
    //Default size of the area.
    public double areaX;
    public double areaY;
    
    UnitAreaBox(Color Hue, ImageContainer Parent){
        Vertices=new ArrayList<Point>();
        Vertices.clear();
        shapeClosed=true;
        this.Hue=Hue;
        this.Parent=Parent;
        filling=new Polygon();
        rotate=0;
       
        // The integer division happens before widening to double, so a 400 pixel high image gives
        // areaY 133, not 133.33.
        areaX=Parent.Image.getWidth()/3;
        areaY=Parent.Image.getHeight()/3;
        
        // The corners go in the order (0,0), (0,h), (w,h), (w,0); setSize rewrites exactly these
        // first four indices as the rectangle.
        Vertices.add(new Point(0,0));
        Vertices.add(new Point(0,(int)areaY));
        Vertices.add(new Point((int)areaX,(int)areaY));
        Vertices.add(new Point((int)areaX,0));
    }
    
     /**
      * Needs at least four vertices. The rectangle is rebuilt at the origin and then shifted back
      * to its old center by setCenter, which takes mouse coordinates.
      */
     public void setSize(double x, double y){
        Point c=getPolygonCenter();
        areaX=x;
        areaY=y;
        
        // Any vertices after index 3 keep their coordinates and still count towards the
        // bounding-box center used for the shift back.
        Vertices.get(0).setLocation(new Point(0,0));
        Vertices.get(1).setLocation(new Point(0,(int)areaY));
        Vertices.get(2).setLocation(new Point((int)areaX,(int)areaY));
        Vertices.get(3).setLocation(new Point((int)areaX,0));
        
        // The center is in image pixels, so it is multiplied by Size here because setCenter
        // divides again. With Size 2, center (101,60) goes out as (202,120) and back to (101,60),
        // while with Size 1.5 the x value becomes 151 and then 100, losing a pixel to truncation.
        setCenter((int)(c.x*Parent.Size),(int)(c.y*Parent.Size));
        
        
    }
    
    /**
     * Paints in image coordinates. For a closed shape it draws the vertex dots, the filled polygon
     * and a center marker, then the outline; for an open shape it draws the outline and a larger
     * marker on the first vertex. Any pending rotate is applied on the way.
     */
    public void draw(Graphics comp) {
        Graphics2D comp2D = (Graphics2D) comp;
        
        //Using default hue color
        if(shapeClosed) //if shape is closed
        {
            comp2D.setColor(Hue);

            //Draw vertex radius
            for(int i=0;i<Vertices.size();i++)
            {
                comp2D.setColor(Color.GREEN);
                comp2D.fillArc(Vertices.get(i).x-(VERTEX_RADIUS/4), Vertices.get(i).y-(VERTEX_RADIUS/4), VERTEX_RADIUS/2, VERTEX_RADIUS/2, 0, 360);
                comp2D.setColor(Hue);
            }
        }

        //Draw lines between vertices
        if(!Vertices.isEmpty())
        {

            if(shapeClosed) //if shape is closed
            {
                //Compute center of the polygon
                Center=getPolygonCenter();

                //Fill polygon
                recomputeFilling();
                
                //Compute transformation matrix for rotating
                rotationTransform.setToRotation(rotate,Center.x,Center.y);
                
                comp2D.setColor(Hue);
                comp2D.fill(filling); //fill polygon with that selection color

                comp2D.setColor(Hue);
                //Draw center radius
                comp2D.setColor(Color.WHITE);
                // A white disc 15 wide is centered on the center, and the green 7-wide dot is
                // drawn over it.
                comp2D.fillArc(Center.x-(VERTEX_RADIUS/2), Center.y-(VERTEX_RADIUS/2), VERTEX_RADIUS, VERTEX_RADIUS, 0, 360);
                comp2D.setColor(Color.GREEN);
                comp2D.fillArc(Center.x-(VERTEX_RADIUS/4), Center.y-(VERTEX_RADIUS/4), VERTEX_RADIUS/2, VERTEX_RADIUS/2, 0, 360);   
                comp2D.setColor(Hue);

                Stroke = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
                comp2D.setStroke(Stroke);
                
                comp2D.setColor(Color.GREEN);
                comp2D.setColor(Hue);
                Stroke = new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
                comp2D.setStroke(Stroke);

                Stroke = new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
                comp2D.setStroke(Stroke);
                
                comp2D.setColor(Color.RED);
                comp2D.setColor(Hue);  
            }

            //DRAW LINES BETWEEN POINTS
             drawLines(comp2D,4,false);
            
            //SHOW FIRST POINT (white plus green one)
            if(!shapeClosed)
            {
                comp2D.setColor(Color.WHITE);
                comp2D.fillArc(Vertices.get(0).x-(VERTEX_RADIUS/2), Vertices.get(0).y-(VERTEX_RADIUS/2), VERTEX_RADIUS, VERTEX_RADIUS, 0, 360);
                comp2D.setColor(Color.GREEN);
                comp2D.fillArc(Vertices.get(0).x-(VERTEX_RADIUS/4), Vertices.get(0).y-(VERTEX_RADIUS/4), VERTEX_RADIUS/2, VERTEX_RADIUS/2, 0, 360);
                comp2D.setColor(Hue);
            }
            
            // Resetting rotate makes the rotation one-shot: the vertices already hold the rotated
            // positions, so the next draw must not turn them again.
            rotate=0;
        }
    }
    
    /**
     * Draws the outline at the given width, in Hue or in white when drawWhite is set. It also
     * carries out a pending rotation by transforming each stored vertex in place before its
     * segment is drawn. Point rounds the transformed coordinates to integers, so repeated small
     * rotations add up rounding error. The closing line reads index 0, so the list must not be
     * empty; draw checks this before calling.
     */
    private void drawLines(Graphics2D comp2D,int lineWidth,boolean drawWhite){
        
        int x=0;
        int y=0 ;
        double tmpRot=0;
        
        //Draw the area border lines
        
        Stroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
        comp2D.setStroke(Stroke);
        
        if(!drawWhite)
            comp2D.setColor(Hue);
        else
            comp2D.setColor(java.awt.Color.WHITE);
        
        for (int i=0; i<Vertices.size();i++)
        {
            // tmpRot is 0 at this point, so every vertex is rotated exactly when rotate is
            // nonzero.
            if(tmpRot!=rotate)
            {
                rotationTransform.transform(Vertices.get(i), Vertices.get(i));
            }
            // The first vertex only sets the start point; each later one is joined to the previous.
            if(i>0)
                {
                    comp2D.drawLine(x, y, Vertices.get(i).x, Vertices.get(i).y);
                }
            // The next segment starts from the position taken after the rotation, so consecutive
            // segments join at the rotated points.
            x=Vertices.get(i).x;
            y=Vertices.get(i).y;
        }
        
        if(tmpRot!=rotate) tmpRot=rotate;
        
        //Draw closing element
                if(shapeClosed)
                    comp2D.drawLine(Vertices.get(0).x, Vertices.get(0).y, Vertices.get(Vertices.size()-1).x, Vertices.get(Vertices.size()-1).y);

    }
    
    
    /**
     * Converts a mouse position to image pixels and appends it to filling as well, so no rebuild
     * is needed. For example, with Size 2 a click at (300,201) stores (150,100) after truncation.
     */
    public void addVertex(int x, int y){
         Vertices.add(new Point((int)(x/(Parent.Size)),(int)(y/(Parent.Size))));
         filling.addPoint(Vertices.get(Vertices.size()-1).x, Vertices.get(Vertices.size()-1).y);
    }
    
    /**
     * Drops the last vertex and marks the shape open, so draw stops filling it and shows the
     * first-vertex marker; on an empty list it does nothing.
     */
    public void removeVertex(){
        if(Vertices.size()>0)
        {
            Vertices.remove(Vertices.size()-1);
            shapeClosed=false;
            recomputeFilling();
        }
    }
    
    
    
    /**
     * The hit test uses a square, not a circle. With Size 2 and center (100,100), a click at
     * (220,190) maps to (110,95), which is within 15 on both axes, so the method returns true. It
     * also refreshes Center.
     */
    public boolean selectCenter(int x, int y){
        Center=getPolygonCenter();
        if(x/(Parent.Size)>=Center.x-VERTEX_RADIUS & x/(Parent.Size)<=Center.x+VERTEX_RADIUS)
        {
            if(y/(Parent.Size)>=Center.y-VERTEX_RADIUS & y/(Parent.Size)<=Center.y+VERTEX_RADIUS)
            {
                return true;
            }        
        }
        
        return false;
    }
    
    /**
     * selectedVertex must index an existing vertex. The mouse position is divided by Size as in
     * addVertex, then passed through rotationTransform.
     */
    public void moveVertex(int x, int y){
         Vertices.get(selectedVertex).x=(int)(x/Parent.Size);
         Vertices.get(selectedVertex).y=(int)(y/Parent.Size);
         
         
         //Apply the current rotation to the moved point
        rotationTransform.transform(Vertices.get(selectedVertex), Vertices.get(selectedVertex));
        
         recomputeFilling();
    }
    
    /**
     * Translates every vertex so the bounding-box center lands on the mouse point divided by Size.
     * With Size 2, center (50,40) and setCenter(200,100), the target is (100,50), and a vertex at
     * (60,40) moves to (110,50).
     */
    public void setCenter(int x,int y){
        
        Center=getPolygonCenter();
        for(int i=0;i<Vertices.size();i++)
        {
            Vertices.get(i).x=(int)(x/Parent.Size)+(Vertices.get(i).x-Center.x);
            Vertices.get(i).y=(int)(y/Parent.Size)+(Vertices.get(i).y-Center.y);
        }
        // Center keeps the raw arguments, not the divided ones, until the next getPolygonCenter
        // call replaces it.
        Center.x=x;
        Center.y=y;
        
        filling.reset();
        recomputeFilling();
    }
    
    /**
     * Rebuilds the fill from scratch in vertex order; code that changes Vertices directly depends
     * on this method or on draw to bring filling up to date.
     */
    public void recomputeFilling(){
        filling.reset();
        for(int i=0;i<Vertices.size();i++)
            filling.addPoint(Vertices.get(i).x, Vertices.get(i).y);
    }
    
    private int maxX=0;
    private int maxY=0;
    private int minX=0;
    private int minY=0;
    private int centerX=0;
    private int centerY=0;
    /**
     * Prints the bounds stored by the last getPolygonCenter call; before the first call they are
     * all zero.
     */
    public void showPolyInfo(){
        System.out.println("maxX="+maxX+" maxY="+maxY+" minX="+minX+" minY="+minY+" centerX="+(maxX+minX)/2+" centerY="+(maxY+minY)/2);
    }
    
    /**
     * Returns the center of the axis-aligned bounding box, not the area centroid, and stores the
     * bounds for showPolyInfo. The bounds start with the maxima at 0 and the minima at the image
     * size, so an empty list on a 600 by 400 image gives (300,200).
     */
    public Point getPolygonCenter(){
        int maxX=0;
        int maxY=0;
        int minX=Parent.Image.getWidth();//huge
        int minY=Parent.Image.getHeight();
        if(Vertices.size()>0)
        {
            for(int i=0;i<Vertices.size();i++)
            {
                if(Vertices.get(i).x>maxX)
                    maxX=Vertices.get(i).x;
                if(Vertices.get(i).y>maxY)
                    maxY=Vertices.get(i).y;
                if(Vertices.get(i).x<minX)
                    minX=Vertices.get(i).x;
                if(Vertices.get(i).y<minY)
                    minY=Vertices.get(i).y;
                    
            }
        }
        
        this.maxX=maxX;
        this.maxY=maxY;
        this.minX=minX;
        this.minY=minY;
        
        this.centerX=(maxX+minX)/2;
        this.centerY=(maxY+minY)/2;
        
        return new Point((maxX+minX)/2,(maxY+minY)/2);
    }
    
    /**
     * Flips the shape horizontally about its own center. After centering at (0,0), each x becomes
     * the image width minus x, which puts the center at the image width, and the last setCenter
     * moves the shape back. On a 600 wide image, x values -10 and 10 become 610 and 590 before
     * that shift.
     */
    public void PolygonMirror(){
        Point OldCenter=getPolygonCenter();
        setCenter(0,0);
        
        if(Vertices.size()>0)
            for(int i=0;i<Vertices.size();i++)
                Vertices.get(i).x=(Parent.Image.getWidth()-Vertices.get(i).x);
        setCenter((int)(OldCenter.x*Parent.Size),(int)(OldCenter.y*Parent.Size));
    }
    
    /**
     * Removes the vertex at each step-th position counted along the list; with step 3 and seven
     * vertices, the third and sixth go and five remain. Step 1 empties the list, and a step of 0
     * or less removes nothing because the counter starts at 1. Filling is not rebuilt here.
     */
    public void reduceVertices(int step){
  
       //Returns a list iterator of the elements in this list 
        ListIterator litr = Vertices.listIterator(); 
        
        int i=0;
        //Iterating through the ArrayList and removing every step-th element
        while (litr.hasNext())
        { 
            litr.next();
            i=i+1;
          
            if (i==step)
            { 
                litr.remove();
                i=0;
            }
        }
    }
    
    /**
     * The handle sits 100 pixels right of the rightmost vertex, at the largest y. The maxima start
     * at 0, so negative coordinates count as 0.
     */
    public Point getRotationHandlerPoint(){
        int maxX=0;
        int maxY=0;
        if(Vertices.size()>0)
        {
            for(int i=0;i<Vertices.size();i++)
            {
                if(Vertices.get(i).x>maxX)
                    maxX=Vertices.get(i).x;
                if(Vertices.get(i).y>maxY)
                    maxY=Vertices.get(i).y;
            }
        }
        return new Point(maxX+100,maxY);
    }
   
    /**
     * Returns null for an open shape. Otherwise it returns a grayscale image the size of the
     * parent image that starts all black, with the polygon filled in the graphics' current colour.
     */
    public BufferedImage getGrayscale(){

        if(!shapeClosed) return null;
        
        BufferedImage Pixels= new BufferedImage(Parent.Image.getWidth(), Parent.Image.getHeight(),BufferedImage.TYPE_BYTE_GRAY);
        
        Graphics2D g = (Graphics2D) Pixels.getGraphics();
        g.drawImage(Pixels, 0, 0, null);
        
        recomputeFilling();
        
        g.fill(filling);
        
        g.dispose();
        
        return Pixels;
        
        
    }
    
    /**
     * Builds the same raster as getGrayscale but with antialiasing on, then inverts it pixel by
     * pixel.
     */
    public BufferedImage getInverseMask(){
        
        if(!shapeClosed) return null;
        
        BufferedImage Pixels= new BufferedImage(Parent.Image.getWidth(), Parent.Image.getHeight(),BufferedImage.TYPE_BYTE_GRAY);
        
        Graphics2D g = (Graphics2D) Pixels.getGraphics();
        
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        g.drawImage(Pixels, 0, 0, null);
        
        recomputeFilling();
        
        g.fill(filling);
        
        g.dispose();
        
        // Only pixels that came out exactly white turn black; all others, including partly covered
        // antialiased edge pixels, turn white. Black therefore marks just the pixels that the fill
        // made fully white.
        for(int i=0;i<Pixels.getWidth();i++)
            for(int j=0;j<Pixels.getHeight();j++)
                if(Pixels.getRGB(i, j)==Color.WHITE.getRGB())
                    Pixels.setRGB(i, j, Color.BLACK.getRGB());
                else Pixels.setRGB(i, j, Color.WHITE.getRGB());
        
        return Pixels;
        
        
    }
    
    /**
     * Inserts a midpoint after every vertex, doubling the count. For example, (0,0), (0,10),
     * (10,10) become (0,0), (0,5), (0,10), (5,10), (10,10), (5,5); the last point is the midpoint
     * of the closing edge. The new list holds the same Point objects, and integer division
     * truncates the midpoints.
     */
    public void MultiplyVertices(){
        
        ArrayList<Point> newVertices = new ArrayList<Point>();
        int j=0;
        int newX=0;
        int newY=0;
        Point v1=new Point(0,0);
        Point v2=new Point(0,0);
        for(int i=0;i<Vertices.size();i++)
        {
            newVertices.add(Vertices.get(i));
            j++;
            if(i<Vertices.size()-1) 
            {
                v1=Vertices.get(i);
                v2=Vertices.get(j);
            }
            else
            {
                if(Vertices.size()>2)
                {
                    v1=Vertices.get(0);
                    v2=Vertices.get(Vertices.size()-1);
                }
            }
            
                newX=((v2.x+v1.x)/2);
                newY=((v2.y+v1.y)/2);
                Point result=new Point(newX,newY);
                newVertices.add(result);
            
        }
        Vertices.clear();
        Vertices.addAll(newVertices);
    }
    
    /**
     * Scales each vertex's offset from the bounding-box center by 1.1 and truncates the result.
     * With center (100,100), a vertex at (150,100) moves to (155,100). Filling is not rebuilt
     * here.
     */
    public void ScaleInc(){
        Point center=getPolygonCenter();
        int tempdistx=0;
        int tempdisty=0;
         for(int i=0;i<Vertices.size();i++){
                tempdistx=Vertices.get(i).x-center.x;
                tempdisty=Vertices.get(i).y-center.y;
                Vertices.get(i).x=(int)(scale*tempdistx+center.x);
                Vertices.get(i).y=(int)(scale*tempdisty+center.y);
         }
    }
    
    /**
     * Divides the offsets by 1.1 instead; a vertex at offset 50 from center 100 goes to 145,
     * because 145.45 is truncated.
     */
    public void ScaleDec(){
        Point center=getPolygonCenter();
        int tempdistx=0;
        int tempdisty=0;
         for(int i=0;i<Vertices.size();i++){
                tempdistx=Vertices.get(i).x-center.x;
                tempdisty=Vertices.get(i).y-center.y;
                Vertices.get(i).x=(int)((1/scale)*tempdistx+center.x);
                Vertices.get(i).y=(int)((1/scale)*tempdisty+center.y);
         }
    }
    
    /**
     * Counts the black pixels of getInverseMask, that is, the fully covered pixels in image
     * coordinates. The shape must be closed, because getInverseMask returns null for an open one.
     */
    public int computeAreaInUnits(){
        int area=0;
        BufferedImage areaImg=getInverseMask();
        for(int i =0;i<areaImg.getWidth();i++){
            for(int j =0;j<areaImg.getHeight();j++){
               if(areaImg.getRGB(i,j)==(Color.BLACK).getRGB()) area++; 
            }
        }
        return area;
    }
    
}
