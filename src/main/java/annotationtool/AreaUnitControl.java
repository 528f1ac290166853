/*
 * Holds one polygon annotation as a list of vertices in image coordinates, and draws it, edits it,
 * exports it and refines it with an active contour. Mouse positions are divided by Parent.Size on
 * the way in, and draw recomputes the center and filling from Vertices on each call. When spline
 * mode is on, draw rebuilds multiPathCopy, and the masks and fills read that copy later. A pending
 * rotation in rotate is applied to the vertices in place inside drawLines and then cleared. After
 * initContour, each draw call advances the snake one iteration and copies its points back into
 * Vertices.
 */
package annotationtool;

import com.graphbuilder.curve.CardinalSpline;
import com.graphbuilder.curve.ControlPath;
import com.graphbuilder.curve.GroupIterator;
import com.graphbuilder.curve.ShapeMultiPath;

import ij.plugin.filter.EDM;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Random;

import javax.imageio.ImageIO;

public class AreaUnitControl {
	/**
	 * Points are stored in image coordinates, because addVertex and the move methods divide by
	 * Parent.Size; draw, the masks and the exports all read this list.
	 */
	public ArrayList<Point> Vertices; // contains points where the user clicked the mouse on the canvas
	/**
	 * Sets the marker sizes and the hit boxes: selectVertex accepts ±VERTEX_RADIUS/2 (7 in integer
	 * math), and selectCenter accepts ±VERTEX_RADIUS.
	 */
	public static int VERTEX_RADIUS = 15;
    /**
     * When false, draw skips the fill and the closing edge, and getGrayscale and getInverseMask
     * return null.
     */
    public boolean shapeClosed;
    public Color Hue;
    public ImageContainer Parent; //container parent element
    public Polygon filling; // polygon to be drawn at draw()
    /**
     * Index into Vertices. Draw reads it while the shape is closed, so it must stay in range;
     * loadContourPoints resets it to 0.
     */
    public int selectedVertex;
    private BasicStroke Stroke;
    public Point Center;
    // For rotation handler
    public double rotate=0; // in radians
    /**
     * Draw sets it to a rotation about Center. drawLines and moveVertex then apply it to vertices
     * in place.
     */
    public AffineTransform rotationTransform = new AffineTransform();
    public static Image RotateIco;
    public static Image Scalep;
    public static Image Scalem;
    public static Image MirrorIco;
    /**
     * ScaleInc multiplies distances from the center by this factor, and ScaleDec multiplies them
     * by its reciprocal.
     */
    public static float scale=1.1f;
    //----------------------------------
    public Contour ContourFromTile;
    public Snake SnakeContour;
    // active contour variables:
    public static int braceletWidth;
    public static int braceletBlurS;
    public boolean useSplineInterpolation = false;
    /**
     * Holds the last spline path built by draw. In spline mode, the fills and both masks use it,
     * so they reflect the curve as last drawn.
     */
    ShapeMultiPath multiPathCopy = new ShapeMultiPath();
    private ControlPath cp;

    public LabelMeInfo LabelMeData = new LabelMeInfo();
    
    /**
     * A new shape starts open, empty and unrotated, with a fresh contour and no snake.
     */
    AreaUnitControl (Color Hue,ImageContainer Parent) {
        Vertices = new ArrayList<Point> ();
        Vertices.clear();
        shapeClosed = false;
        this.Hue = Hue;
        this.Parent = Parent;
        filling = new Polygon();
        rotate=0;
        ContourFromTile = new Contour();        
    }    
    
	/**
	 * Rebuilds the contour from the current vertices and creates the snake that draw advances. The
	 * bracelet is drawn from the outline as it is at this call, so call it after the vertices are
	 * final.
	 */
	public void initContour(){
		ContourFromTile.reset();
		createContour(); 
		// The static braceletWidth is the divisor and stays as set, so each call derives the same
		// width. For example, a 1000x1000 image with braceletWidth 50 gives sqrt(1000000)/50 = 20.
		// A zero divisor gives infinity, which the int cast turns into Integer.MAX_VALUE.
		int width = (int)(Math.sqrt((double)(Parent.Image.getWidth()*Parent.Image.getHeight()))*1/(double)braceletWidth);
        SnakeContour = new Snake(Parent.Image.getAsBufferedImage(),
			Parent.Image.getAsBufferedImage().getWidth()-2,Parent.Image.getAsBufferedImage().getHeight()-2,
            ContourFromTile,getBracelet(width,braceletBlurS),width,braceletBlurS);
	}
    
    /**
     * Divisor for the snake's window in draw: for a 1000x1000 image and a value of 25, moveSnake
     * gets sqrt(1000000)/25 = 40.
     */
    public static int active_contour_window_size;
    /**
     * Draws the shape and also updates it. The spline pass refreshes multiPathCopy, the closed
     * pass recomputes Center and filling, drawLines applies and then clears any pending rotation,
     * and a running snake moves one step.
     */
    public void draw(Graphics comp) {
        Graphics2D comp2D = (Graphics2D) comp;
        
        // symbolise using cardinal splines:
        if (useSplineInterpolation){
 			// The control path is rebuilt on each call from the current vertices, so edits show up
 			// on the next repaint.
 			cp = new ControlPath();
 			for (int i=0;i<Vertices.size();i++) cp.addPoint(createPoint(Vertices.get(i).x, Vertices.get(i).y));

 			// The group string expands to indices 0,0,1,…,n-1,n-1: the first and last control
 			// points are repeated, so the cardinal spline runs through the end vertices too.
 			CardinalSpline curve = new CardinalSpline(cp, new GroupIterator("0,0:n-1,n-1", cp.numPoints()));
 			cp.addCurve(curve);
 			double flat = 1;

 			// Create a ShapeMultiPath object from the curve.
 			ShapeMultiPath multiPath = new ShapeMultiPath();
 			// This is assigned by reference before the curves are appended, so the appended
 			// segments also end up in the copy that later fills and masks use.
 			multiPathCopy = multiPath;
 			multiPath.setFlatness(flat);

 			// maybe connect multiple curves...
 			for(int i = 0; i < cp.numCurves(); i++) cp.getCurve(i).appendTo(multiPath);
 			comp2D.draw(multiPath);
 		}
        // mark vertices of the image
        if (shapeClosed) {
        		comp2D.setColor(Hue);
        		// The spline is filled before the vertex dots, so the dots stay visible on top of
        		// it.
        		if (useSplineInterpolation) comp2D.fill(multiPathCopy);
        		for (int i=0;i<Vertices.size();i++) {
        			comp2D.setColor(Color.GREEN);
        			comp2D.fillArc(Vertices.get(i).x-VERTEX_RADIUS/4, Vertices.get(i).y-VERTEX_RADIUS/4, VERTEX_RADIUS/2, VERTEX_RADIUS/2, 0, 360);
        			comp2D.setColor(Hue);
        		}
        }  
        // mark center, selected vertex and handlers of the shape
        if (!Vertices.isEmpty()){
            if (shapeClosed){
            	    // Recomputed on each closed draw because the vertices may have moved. The
            	    // rotation below pivots on this bounding-box midpoint.
            	    Center = getPolygonCenter();                
                recomputeFilling();
                rotationTransform.setToRotation(rotate, Center.x, Center.y);
                comp2D.setColor(Hue);
                if (!useSplineInterpolation) comp2D.fill(filling);
                comp2D.setColor(Hue);  
                comp2D.setColor(Color.WHITE);
                // A center marker is a white disc of diameter VERTEX_RADIUS with a green disc of
                // half that size on top; the selected vertex gets the same ring.
                comp2D.fillArc(Center.x-VERTEX_RADIUS/2, Center.y-VERTEX_RADIUS/2, VERTEX_RADIUS, VERTEX_RADIUS, 0, 360);
                comp2D.setColor(Color.GREEN);
                comp2D.fillArc(Center.x-VERTEX_RADIUS/4, Center.y-VERTEX_RADIUS/4, VERTEX_RADIUS/2, VERTEX_RADIUS/2, 0, 360);        				
                comp2D.setColor(Hue);
                // Throws IndexOutOfBoundsException if selectedVertex is outside Vertices while the
                // shape is closed.
                Point selected = Vertices.get(selectedVertex);        				
                comp2D.setColor(Color.WHITE);
                comp2D.fillArc(selected.x-VERTEX_RADIUS/2, selected.y-VERTEX_RADIUS/2, VERTEX_RADIUS, VERTEX_RADIUS, 0, 360);
                comp2D.setColor(Color.GREEN);
                comp2D.fillArc(selected.x-VERTEX_RADIUS/4, selected.y-VERTEX_RADIUS/4, VERTEX_RADIUS/2, VERTEX_RADIUS/2, 0, 360);        				
                comp2D.setColor(Hue);                
                Stroke = new BasicStroke(2,  BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
                comp2D.setStroke(Stroke);
                comp2D.setColor(Color.GREEN);
                comp2D.setColor(Hue);
                Stroke = new BasicStroke(5,  BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER); 
                comp2D.setStroke(Stroke);        		  
                Stroke = new BasicStroke(5,  BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);        			
                comp2D.setStroke(Stroke);
                comp2D.setColor(Color.RED);  
                // The handler icons are drawn only while a single annotation is shown. Their
                // positions derive from the handler point: rotate sits at (hx-75, hy) with
                // VERTEX_RADIUS 15, mirror to its right, and scale-up and scale-down one icon row
                // below. The static icons must be loaded, and must be BufferedImage instances,
                // before this branch runs.
                if (!Parent.GUI.showAllAnnotations){
                comp2D.drawImage((BufferedImage)RotateIco, null, getRotationHandlerPoint().x-5*VERTEX_RADIUS, getRotationHandlerPoint().y);

                comp2D.drawImage((BufferedImage)MirrorIco, null, 
                                getRotationHandlerPoint().x-5*VERTEX_RADIUS+RotateIco.getWidth(null), getRotationHandlerPoint().y);


                comp2D.drawImage((BufferedImage)Scalep, null, getRotationHandlerPoint().x-5*VERTEX_RADIUS, getRotationHandlerPoint().y+RotateIco.getHeight(null));
                comp2D.drawImage((BufferedImage)Scalem, null, 
                                getRotationHandlerPoint().x-5*VERTEX_RADIUS+Scalep.getWidth(null), getRotationHandlerPoint().y+RotateIco.getHeight(null));
                }

                comp2D.setColor(Hue);
            }
            // Besides drawing the outline, this applies a nonzero rotate to every vertex in place,
            // so it must run before rotate is cleared below.
            drawLines(comp2D,4,false);
            if (!shapeClosed) {
                // mark first vertex of the image
            	if (useSplineInterpolation){
            		for (int i=0;i<Vertices.size();i++) {
            			comp2D.setColor(Color.GREEN);
            			comp2D.fillArc(Vertices.get(i).x-VERTEX_RADIUS/4, Vertices.get(i).y-VERTEX_RADIUS/4, VERTEX_RADIUS/2, VERTEX_RADIUS/2, 0, 360);
            			comp2D.setColor(Hue);
            		}
            	} else { // circle mark on the first vertex
                    comp2D.setColor(Color.WHITE);
                    comp2D.fillArc(Vertices.get(0).x-VERTEX_RADIUS/2, Vertices.get(0).y-VERTEX_RADIUS/2, VERTEX_RADIUS, VERTEX_RADIUS, 0, 360);
                    comp2D.setColor(Color.GREEN);
                    comp2D.fillArc(Vertices.get(0).x-VERTEX_RADIUS/4, Vertices.get(0).y-VERTEX_RADIUS/4, VERTEX_RADIUS/2, VERTEX_RADIUS/2, 0, 360);
                    comp2D.setColor(Hue);
                }
            } 
            // Clearing rotate after drawLines means each rotation request turns the vertices once,
            // not on every repaint.
            rotate=0;
        }        
        // Each draw call performs one snake iteration and decrements the counter. The wait cursor
        // stays on until contourIterations reaches 0, and then the default cursor is restored.
        if (SnakeContour!=null){
            if (SnakeContour.contourIterations>0){
                if (Parent.GUI.ACcontrols!=null) Parent.GUI.ACcontrols.setCursor(Cursor.WAIT_CURSOR);
                Parent.GUI.setCursor(Cursor.WAIT_CURSOR);
                 // Window size example: an 800x800 image with active_contour_window_size 20 gives
                 // sqrt(640000)/20 = 40.
                 SnakeContour.moveSnake( (int)(Math.sqrt(Parent.Image.getWidth()*Parent.Image.getHeight())/active_contour_window_size));
                 SnakeContour.contourIterations--;
                 // Copies the moved contour back into Vertices, so the next repaint shows this
                 // iteration's result.
                 loadContourPoints();
            } else {
                    Parent.GUI.setCursor(Cursor.DEFAULT_CURSOR);
                    if (Parent.GUI.ACcontrols!=null) {
                        Parent.GUI.ACcontrols.setCursor(Cursor.DEFAULT_CURSOR);
                        Parent.GUI.setCursor(Cursor.DEFAULT_CURSOR);
                    }
            }
        }
    }
    /**
     * Draws the outline with the given width, in Hue or in white, where white is used for the
     * bracelet. Because tmpRot starts at 0 on each call, every vertex is rotated in place whenever
     * rotate is nonzero.
     */
    private void drawLines(Graphics2D comp2D,int lineWidth,boolean drawWhite){
        int x=0,y=0;
        double tmpRot=0;
        Stroke = new BasicStroke(lineWidth,  BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
        comp2D.setStroke(Stroke); 
        if (!drawWhite) comp2D.setColor(Hue);
        else comp2D.setColor(Color.WHITE);
        for (int i=0;i<Vertices.size();i++) {
            if (tmpRot != rotate) {
                rotationTransform.transform(Vertices.get(i), Vertices.get(i));
                if (useSplineInterpolation) multiPathCopy.getPathIterator(rotationTransform);
            }
            //draw lines between consecutive points
            if (i>0 & !useSplineInterpolation) comp2D.drawLine(x, y, Vertices.get(i).x, Vertices.get(i).y);
            x=Vertices.get(i).x;
            y=Vertices.get(i).y;
        }            
        if (tmpRot != rotate) tmpRot=rotate;
        //draw line between first/last point if shape is closed
        if (shapeClosed && !useSplineInterpolation) comp2D.drawLine(Vertices.get(0).x, Vertices.get(0).y, Vertices.get(Vertices.size()-1).x, Vertices.get(Vertices.size()-1).y); 
        // In spline mode the white outline for the bracelet is the spline itself, not straight
        // segments.
        if (drawWhite && useSplineInterpolation) comp2D.draw(multiPathCopy);
    }
    /**
     * Converts a screen position to image coordinates: a click at (300,150) with Parent.Size 2
     * stores (150,75). The filling gets the same point appended, so it needs no full rebuild.
     */
    public void addVertex(int x, int y){
    	Vertices.add(new Point((int)(x/Parent.Size),(int)(y/Parent.Size)));
        filling.addPoint(Vertices.get(Vertices.size()-1).x, Vertices.get(Vertices.size()-1).y);
    }
    /**
     * Drops the most recent vertex and reopens the shape. It does nothing on an empty list.
     */
    public void removeVertex() {
        if (Vertices.size()>0) {
        	Vertices.remove(Vertices.size()-1);
        	shapeClosed = false;
        	recomputeFilling();
        }
    }
    /**
     * Hit test in image coordinates against a square of ±7 around the vertex. For example, with
     * Size 2 a click at (210,100) maps to (105,50), which hits the vertex (100,48).
     */
    public boolean selectVertex ( int x, int y, int index)  {
    	if ((x/Parent.Size >= Vertices.get(index).x-VERTEX_RADIUS/2) &(x/Parent.Size <= Vertices.get(index).x+VERTEX_RADIUS/2) ){
    		if ((y/Parent.Size >= Vertices.get(index).y-VERTEX_RADIUS/2) &( y/Parent.Size <= Vertices.get(index).y+VERTEX_RADIUS/2) ){
                return true;
    		} else return false;
    	} else return false;
    }    
    /**
     * Recomputes the center first, then accepts a pointer within ±VERTEX_RADIUS (15) of it in
     * image coordinates, a wider box than the one around a vertex.
     */
    public boolean selectCenter(int x,int y) {
        Center = getPolygonCenter();
        if ((x/Parent.Size >= Center.x-VERTEX_RADIUS) &(x/Parent.Size <= Center.x+VERTEX_RADIUS) ){
    		if ((y/Parent.Size >= Center.y-VERTEX_RADIUS) &( y/Parent.Size <= Center.y+VERTEX_RADIUS) ){
                return true;
    		} else return false;
    	} else return false;
    }
    /**
     * Places the selected vertex at the scaled pointer position, then passes it through the
     * rotation draw last set, and rebuilds the filling.
     */
    public void moveVertex(int x,int y){
        Vertices.get(selectedVertex).x=(int)(x/Parent.Size);
        Vertices.get(selectedVertex).y=(int)(y/Parent.Size);
        rotationTransform.transform(Vertices.get(selectedVertex), Vertices.get(selectedVertex));
        recomputeFilling();            
    }
    /**
     * Shifts all vertices so the bounding-box midpoint lands on (x/Size, y/Size). For example,
     * with center (50,50), setCenter(200,100) and Size 2, the shift is (+50, 0). Center itself
     * then holds the unscaled x and y until the next getPolygonCenter call.
     */
    public void setCenter(int x,int y){
        Center = getPolygonCenter();
        for (int i=0;i<Vertices.size();i++) {
                Vertices.get(i).x=(int)(x/Parent.Size)+Vertices.get(i).x-Center.x;
                Vertices.get(i).y=(int)(y/Parent.Size)+Vertices.get(i).y-Center.y;
        } 
        Center.x=x;
        Center.y=y;
        filling.reset(); // Moving center of the shape, needs to reset filling polygon and recompute it
        recomputeFilling();
    } 
    public void recomputeFilling(){
        filling.reset();
        for (int i=0;i<Vertices.size();i++) filling.addPoint(Vertices.get(i).x, Vertices.get(i).y);
    }
    /**
     * Cached by getPolygonCenter for showPolyInfo, which prints the last computed bounding box.
     */
    private int maxX=0,maxY=0, minX=0,minY=0, centerX=0,centerY=0;
    public void showPolyInfo() {
        System.out.println("maxX="+maxX+" maxY="+maxY+" minX="+minX+" minY="+minY+
                " centerX="+(maxX+minX)/2+" centerY="+(maxY+minY)/2);
    }
    /**
     * Returns the midpoint of the bounding box, not the area centroid: (10,20) and (30,60) give
     * (20,40). The minima start at the image size, so an empty list yields (width/2, height/2).
     */
    public Point getPolygonCenter() {
        int maxX = 0,maxY = 0, minX=Parent.Image.getWidth(),minY=Parent.Image.getHeight();
        if (Vertices.size()>0) {
                for (int i=0;i<Vertices.size();i++) {
                        if (Vertices.get(i).x>maxX) maxX=Vertices.get(i).x;
                        if (Vertices.get(i).y>maxY) maxY=Vertices.get(i).y;
                        if (Vertices.get(i).x<minX) minX=Vertices.get(i).x;
                        if (Vertices.get(i).y<minY) minY=Vertices.get(i).y;
                }
        }
        this.maxX=maxX; this.maxY=maxY; this.minX=minX; this.minY=minY;
        centerX = (maxX+minX)/2;
        centerY = (maxY+minY)/2;
        return new Point((maxX+minX)/2,(maxY+minY)/2);
    }
    /**
     * Flips the shape horizontally about its own center. It moves the shape to the origin, maps
     * each x to width - x, then moves it back; the old center is multiplied by Size because
     * setCenter divides by it.
     */
    public void PolygonMirror(){
            Point OldCenter=this.getPolygonCenter();
            setCenter(0,0);
            if (Vertices.size()>0) {
                    for (int i=0;i<Vertices.size();i++) {
                            Vertices.get(i).x=Parent.Image.getWidth()-Vertices.get(i).x;
                    }
            }
            this.setCenter((int)(OldCenter.x*Parent.Size),(int)(OldCenter.y*Parent.Size));
    }; 
    /**
     * Removes every step-th vertex. For example, step 3 on nine vertices removes the 3rd, 6th and
     * 9th, leaving six. Step 1 removes all of them, and a step of 0 or less removes none.
     */
    public void reduceVertices(int step) {
        ListIterator litr = Vertices.listIterator();
        int i=0;
        while (litr.hasNext()) {
            litr.next();
            i++;
            if (i==step) {
                litr.remove();
                i=0;
            }
        }
    }
    /**
     * Anchor for the handler icons: 100 image pixels right of the largest x, at the largest y. An
     * empty list gives (100,0).
     */
    public Point getRotationHandlerPoint() {
        int maxX = 0,maxY = 0;
        if (Vertices.size()>0) {
            for (int i = 0; i < Vertices.size(); i++) {
                if (Vertices.get(i).x > maxX) maxX = Vertices.get(i).x;
                if (Vertices.get(i).y > maxY) maxY = Vertices.get(i).y;
            }
        }
        return new Point(maxX + 100,maxY);
    } 
    /**
     * The vertices are copied into new Points, so editing the copy leaves this shape unchanged.
     * Parent is shared, and selection, rotation, snake and LabelMe data start fresh.
     */
    public AreaUnitControl copy () {
        AreaUnitControl DeepCopy = new AreaUnitControl(Hue,Parent);
        for (int i=0;i<Vertices.size();i++) DeepCopy.Vertices.add(new Point(Vertices.get(i).x,Vertices.get(i).y));
        DeepCopy.recomputeFilling();
        DeepCopy.shapeClosed = shapeClosed;
        DeepCopy.useSplineInterpolation = useSplineInterpolation;
        // Random color for the copy:
        Random generator = new Random();
        int r;
        int g;
        int b;
        // nextInt(255) yields 0 to 254, so no channel of the copy's color reaches 255.
        r = generator.nextInt(255);
        g = generator.nextInt(255);
        b = generator.nextInt(255);
        DeepCopy.Hue = new Color(r,g,b); 
        return DeepCopy;
    }
    /**
     * Serializes as "2 s n x1 y1 … xn yn". For example, spline off with (1,2) and (3,4) gives "2 0
     * 2 1 2 3 4"; an empty shape gives "2 0 0 " with a trailing space.
     */
    @Override
    public String toString() {
        String ShapeString = new String();
        int tempSplineOn;
        if (useSplineInterpolation) tempSplineOn = 1; else tempSplineOn = 0;
        // "2 spline# n" followed by the vertex coordinates (if spline#==1, spline is being used)
        ShapeString = ShapeString+2 +" "+ tempSplineOn + " "+Vertices.size() +" ";
        for(int i=0;i<Vertices.size();i++) {
            ShapeString=ShapeString+Vertices.get(i).x;
            ShapeString=ShapeString+" ";
            ShapeString=ShapeString+Vertices.get(i).y;
            if (i<Vertices.size()-1) ShapeString=ShapeString+" ";
        }    
        return ShapeString;
    }
    public String semanticExport() { // Vertex coordinates only, without the header written by toString
        String ShapeString = new String();
        int c=0;
        for(int i=0;i<Vertices.size();i++) {
            ShapeString=ShapeString+Vertices.get(i).x;
            ShapeString=ShapeString+" ";
            ShapeString=ShapeString+Vertices.get(i).y;
            if (i<Vertices.size()-1) ShapeString=ShapeString+" ";
            c++;
        }    
        return ShapeString;
    }
    /**
     * Renders the closed shape onto a new image-sized gray image, whose pixels start at 0. In
     * spline mode it fills the path from the last draw, so draw must have run since the last edit.
     */
    public BufferedImage getGrayscale() {
        if (!shapeClosed) return null;
        else {
            // Make black and white mask of the shape
            BufferedImage Pixels = new BufferedImage(Parent.Image.getWidth(),Parent.Image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);

            Graphics2D g = (Graphics2D)Pixels.getGraphics();
            g.drawImage(Pixels,0,0,null);
            if (!useSplineInterpolation){
                recomputeFilling();
                g.fill(filling);
            }else {
                    if (multiPathCopy!=null) g.fill(multiPathCopy);
            }
            g.dispose();
            return Pixels;
        }
    }
    /**
     * Builds the same mask with antialiasing, then inverts it pixel by pixel: only exactly white
     * pixels become black, and every other value, including gray edge pixels, becomes white.
     */
    public BufferedImage getInverseMask() {
        if (!shapeClosed) return null;
        else {
        	// Make black and white mask of the shape, then invert it
        	BufferedImage Pixels = new BufferedImage(Parent.Image.getWidth(),Parent.Image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        	Graphics2D g = (Graphics2D)Pixels.getGraphics();
        	g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        	g.drawImage(Pixels,0,0,null);
            if (!useSplineInterpolation){
            	recomputeFilling();
            	g.fill(filling);
            }else {
                if (multiPathCopy!=null) g.fill(multiPathCopy);
            }
            g.dispose();
            for (int i = 0; i < Pixels.getWidth(); i++) {
                for (int j = 0; j < Pixels.getHeight(); j++) {
                	if (Pixels.getRGB(i, j)== Color.WHITE.getRGB()) {
                		Pixels.setRGB(i, j,Color.BLACK.getRGB());
                	} else Pixels.setRGB(i, j,Color.WHITE.getRGB());
                }
            }
            return Pixels;
        }
    }
    /**
     * Inserts a midpoint after each vertex, doubling the count. The square
     * (0,0),(10,0),(10,10),(0,10) becomes (0,0),(5,0),(10,0),(10,5),(10,10),(5,10),(0,10),(0,5);
     * the last midpoint joins the final and first vertices. The original Point objects are reused,
     * not copied.
     */
    public void MultiplyVertices() {
        ArrayList<Point> newVertices = new ArrayList<Point>();
        int j=0, newX=0, newY=0;
        Point v1 = new Point(0,0), v2 = new Point(0,0);
        for(int i=0;i<Vertices.size();i++) {
            newVertices.add(Vertices.get(i));
            j++;
            if (i<Vertices.size()-1) {
                v1 = Vertices.get(i);
                v2= Vertices.get(j);
            }
            else {
                if (Vertices.size()>2) {
                    v1 = Vertices.get(0);
                    v2= Vertices.get(Vertices.size()-1);
                }
            }
            newX = (v2.x+v1.x)/2;
            newY = (v2.y+v1.y)/2;
            Point result = new Point(newX,newY);
            newVertices.add(result);
        }
        Vertices.clear();
        Vertices.addAll(newVertices);
    }
    /**
     * Scales about the bounding-box midpoint, and the int cast truncates. For example, center
     * (100,100) and vertex (150,100) give 1.1*50+100 = 155.
     */
    public void ScaleInc() {
        Point center = getPolygonCenter();
        for(int i=0;i<Vertices.size();i++) {
            int tempdistx=Vertices.get(i).x - center.x;
            int tempdisty=Vertices.get(i).y - center.y;
            Vertices.get(i).x=(int)(scale*tempdistx + center.x);
            Vertices.get(i).y=(int)(scale*tempdisty + center.y);    
        }
    }  
    /**
     * Inverse step: with the same center, vertex (150,100) goes to 50/1.1+100 = 145.45, which
     * truncates to 145.
     */
    public void ScaleDec() {
        Point center = getPolygonCenter();
        for(int i=0;i<Vertices.size();i++) {
                int tempdistx=Vertices.get(i).x - center.x;
                int tempdisty=Vertices.get(i).y - center.y;
                Vertices.get(i).x=(int)(1/scale*tempdistx + center.x);
                Vertices.get(i).y=(int)(1/scale*tempdisty + center.y);    
        }
    }  
    /**
     * Appends rather than replaces, so callers reset the contour first, as initContour does.
     */
    public void createContour() {
        for (int i=0;i<Vertices.size();i++) ContourFromTile.addPointAtEnd(Vertices.get(i).x,Vertices.get(i).y);
    }
    /**
     * Overwrites the first npoints vertices with contour points, which requires Vertices to have
     * at least that many entries. It then drops the trailing extras except one whose index equals
     * selectedVertex, and resets the selection to 0.
     */
    public void loadContourPoints() {
        for (int i=0;i<ContourFromTile.npoints;i++) {
                Vertices.get(i).x=ContourFromTile.getPoint(i).x;
                Vertices.get(i).y=ContourFromTile.getPoint(i).y;
        }
        for (int i=Vertices.size()-1;i>=ContourFromTile.npoints;i--) {
                if (selectedVertex!=i) Vertices.remove(i);
        }        
        selectedVertex = 0;   
    }
    public void removeDuplicates() {
        // A vertex within 8 pixels of the next one in both x and y is removed, and the vertex that
        // moves into its place is compared again.
        for (int i=0;i<Vertices.size()-1;i++) {
            if (i<=Vertices.size()-1 &&
                 (Vertices.get(i).x<=Vertices.get(i+1).x+8 &&
                 Vertices.get(i).x>=Vertices.get(i+1).x-8) &&
                 (Vertices.get(i).y<=Vertices.get(i+1).y+8 &&
                 Vertices.get(i).y>=Vertices.get(i+1).y-8))
                    Vertices.remove(i--);
        }
    }
    /**
     * Returns the area of the bounding rectangle, not of the polygon: the triangle
     * (0,0),(10,0),(0,10) gives 10*10 = 100.
     */
    public int computeArea() {
        recomputeFilling();
        Polygon ReferencePoly = new Polygon(filling.xpoints, filling.ypoints, filling.npoints); // original polygon
        return (int)(ReferencePoly.getBounds().getWidth()*ReferencePoly.getBounds().getHeight());
    }
    /**
     * Counts the pixels inside the shape as the black pixels of the inverse mask. getInverseMask
     * returns null for an open shape, so the shape must be closed before this is called.
     */
    public int computeAreaInUnits() {
        int area = 0;
        BufferedImage areaImg = getInverseMask();
        for (int i = 0; i < areaImg.getWidth(); i++) {
            for (int j = 0; j < areaImg.getHeight(); j++) {
                if (areaImg.getRGB(i, j)==Color.BLACK.getRGB()) area++; 
            }
        } return area;
    }    
    /**
     * Draws the outline in white at the given line width on a black image, then converts it to a
     * distance map that weights the snake. Because this goes through drawLines, a pending rotate
     * is applied to the vertices here as well.
     */
    public double[][] getBracelet(int lineWidth,int blur){
    	BufferedImage res = new BufferedImage(Parent.Image.getWidth(),Parent.Image.getHeight(), BufferedImage.TYPE_INT_RGB);
        double[][] Result = new double[res.getWidth()][res.getHeight()];
    	drawLines((Graphics2D)res.getGraphics(),lineWidth,true);
        ImageProcessor temp = new ColorProcessor(res);
        ByteProcessor maskProcessor = (ByteProcessor)temp.convertToByte(true);
        EDM edm = new EDM();
        // toEDM replaces the byte mask in place with its Euclidean distance map, which is what the
        // loop below copies out.
        edm.toEDM(maskProcessor);
        if (AnnotationMain.debug) {
            // In debug mode the map is written as bracelet.png in the working directory, and a
            // write failure is only printed.
            File imgrad = new File("bracelet.png");
            try {
                ImageIO.write(maskProcessor.getBufferedImage(), "png", imgrad);
            } catch (IOException e) { System.out.println(e.getMessage()); }
        }
        for (int i = 0; i < res.getWidth(); i++) {
            for (int j = 0; j < res.getHeight(); j++) {
                // The result is indexed [x][y], column first, unlike the row-major pixel layout.
                Result[i][j]=maskProcessor.get(i, j);
            }
        } 
        return Result;
    }   
    /**
     * Adapts a coordinate pair to the curve library's point interface. getLocation returns the
     * backing array itself, so setLocation and any writes into that array change the same point.
     */
    private static com.graphbuilder.curve.Point createPoint(double x, double y) {
	final double[] arr = new double[2];
	arr[0] = x; arr[1] = y;

	return new com.graphbuilder.curve.Point() {
	    	public double[] getLocation() { return arr; }
	    	public void setLocation(double[] v) { arr[0] = v[0]; arr[1] = v[1]; }
		};
    }   

    /**
     * Per-shape metadata fields for LabelMe-style export. The int fields default to 0 and the
     * strings to empty.
     */
    public class LabelMeInfo {
        public int 
            object_deleted,
            object_verified;
        public String
            object_date = "";
        public int
            object_id, 
            viewpoint_azimuth;
        public String
            polygon_username= "";
        
    }   
}
