/*
 * Keeps an annotation outline as an ordered list of integer vertices in image coordinates, paints
 * it, edits it and turns it into masks. Mouse positions are divided by Parent.Size before they are
 * stored, and recomputeFilling copies Vertices into the AWT Polygon `filling` after edits. When
 * useSplineInterpolation is set, draw builds a cardinal spline path and keeps it in multiPathCopy,
 * which the fill and mask methods reuse, so they show the path of the last draw. initContour seeds
 * a Contour and builds a Snake guided by getBracelet. Each later draw then runs one snake step
 * while contourIterations is positive and copies the moved points back into Vertices.
 */
package annotationtool;

import com.graphbuilder.curve.CardinalSpline;
import com.graphbuilder.curve.ControlPath;
import com.graphbuilder.curve.GroupIterator;
import com.graphbuilder.curve.ShapeMultiPath;

import ij.plugin.filter.EDM;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;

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

public class Shape {
    /**
     * Holder for per-object metadata. The string fields start as "" so readers never see null.
     */
    public class LabelMeInfo {
        
        public int object_deleted;
        public int object_verified;
        public String object_date = "";
        public int object_id;
        public int viewpoint_azimuth;
        public String polygon_username = "";
    }
    
    
    /**
     * Vertex order defines the outline. draw and drawLines rotate these Point objects in place,
     * and MultiplyVertices and copy rely on them being plain mutable Points.
     */
    public ArrayList<Point>        Vertices;
    /**
     * Static, so one value applies to every shape. Marker sizes use integer division, so with 15
     * the outer ring is 15 wide, the inner dot 15/2 = 7 and its offset 15/4 = 3.
     */
    public static int		        VERTEX_RADIUS = 15;
    public boolean		        shapeClosed;
    public Color			Hue;
    public ImageContainer		Parent;
    /**
     * A Polygon keeps its own coordinate arrays, so it stays stale after vertex edits until
     * recomputeFilling runs.
     */
    public Polygon			filling;
    /**
     * When the shape is closed, draw reads Vertices.get(selectedVertex), so this index must lie
     * inside the list.
     */
    public int			        selectedVertex;
    private BasicStroke		        Stroke;	
    public Point			Center;
    /**
     * Angle in radians, as AffineTransform.setToRotation expects. draw applies it once to the
     * vertices and then sets it back to 0.
     */
    public double			rotate = 0;
    /**
     * Rebuilt by each draw of a closed shape around the bounding-box center. moveVertex also
     * applies it to the dragged vertex.
     */
    public AffineTransform		rotationTransform = new AffineTransform();
    /**
     * Shared handle icons. draw casts them to BufferedImage and reads their sizes, so they must be
     * loaded before a closed shape is drawn with showAllAnnotations off.
     */
    public static Image		        RotateIco,Scalep,Scalem,MirrorIco;
    /**
     * ScaleInc multiplies offsets by this value and ScaleDec by its inverse (1.1 and about 0.909).
     */
    public static float		        scale = 1.1f;
    public Contour		        ContourFromTile;
    public Snake		        SnakeContour;
    /**
     * initContour divides the image's diagonal scale by braceletWidth to get the band width.
     * braceletBlurS is passed on to getBracelet and to the Snake.
     */
    public static int		        braceletWidth = 1,braceletBlurS = 35;
    public boolean		        useSplineInterpolation = false;
    /**
     * Holds the last spline path built by draw. Until then it is an empty path, so spline fills
     * and masks draw nothing.
     */
    ShapeMultiPath		        multiPathCopy = new ShapeMultiPath();
    private ControlPath                 cp;
    public Shape.LabelMeInfo            LabelMeData = new Shape.LabelMeInfo();
    /**
     * Divisor for the snake step in draw. For example, a 1000x1000 image gives a window of 1000/25
     * = 40.
     */
    public static int		        active_contour_window_size = 25;
	
    /**
     * A new shape is open and empty. SnakeContour stays null until initContour, so draw skips the
     * snake step.
     */
    Shape(Color Hue,ImageContainer Parent) {
            Vertices = new ArrayList<Point>();
            Vertices.clear();
            shapeClosed = false;
            this.Hue = Hue;
            this.Parent = Parent;
            filling = new Polygon();
            rotate = 0;		
            ContourFromTile = new Contour();
    }
	
    /**
     * reset runs before createContour, which only appends, so calling this again does not
     * duplicate points.
     */
    public void initContour() {
        ContourFromTile.reset();
        createContour();
        // The static braceletWidth is the divisor of the image's diagonal scale, and stays as set.
        // For example, a 1000x1000 image with braceletWidth 50 gives a band 1000/50 = 20 wide on
        // every call. The division is in double, so a divisor of 0 gives Infinity, which the int
        // cast turns into Integer.MAX_VALUE.
        int width = (int)((Math.sqrt(Parent.Image.getWidth()*Parent.Image.getHeight())*(1.0))/braceletWidth);
        // The Snake receives the image, its width and height each reduced by 2, the seeded contour
        // and a bracelet map drawn with the same width, so the band and the snake use one scale.
        SnakeContour = new Snake(Parent.Image.getAsBufferedImage(),Parent.Image.getAsBufferedImage().getWidth()-2,Parent.Image.getAsBufferedImage().getHeight()-2,ContourFromTile,getBracelet(width, braceletBlurS),width,braceletBlurS);
    }
	
    /**
     * The order of steps matters here. The spline path is built first so the closed fill can reuse
     * it, drawLines then applies any pending rotation, rotate is cleared, and the snake advances
     * one step last.
     */
    public void draw(final Graphics comp) {
        Graphics2D comp2D = (Graphics2D) comp;	
            if(useSplineInterpolation) {
                // The control path is rebuilt from the current vertices on every call. The group
                // string repeats indices 0 and n-1 at the ends of the range.
                cp = new ControlPath();
                for(int i=0;i<Vertices.size();i++) {
                    cp.addPoint(createPoint(Vertices.get(i).x, Vertices.get(i).y));
                }
                CardinalSpline curve = new CardinalSpline(cp, new GroupIterator("0,0:n-1,n-1", cp.numPoints()));
                cp.addCurve(curve);	
                ShapeMultiPath multiPath = new ShapeMultiPath();
                // multiPathCopy points to this same path object, so the fill below and later mask
                // calls see it after its segments are appended.
                multiPathCopy = multiPath;
                multiPath.setFlatness(1);
                for(int index = 0; index < cp.numCurves(); index++) {  
                    cp.getCurve(index).appendTo(multiPath);
                }
                comp2D.draw(multiPath);
            }
            // A closed spline shape is filled from the path, and each vertex gets a small green
            // dot.
            if(shapeClosed) {
                comp2D.setColor(this.Hue);			      		
                // FILLING ... 
                if(useSplineInterpolation)
                    comp2D.fill(multiPathCopy);
                for(int i=0;i<Vertices.size();i++) {
                            comp2D.setColor(Color.GREEN);
                            comp2D.fillArc(Vertices.get(i).x-VERTEX_RADIUS/4, Vertices.get(i).y-VERTEX_RADIUS/4, VERTEX_RADIUS/2, VERTEX_RADIUS/2, 0, 360);
                            comp2D.setColor(this.Hue);
                }	
            }		

            if(!Vertices.isEmpty()) {
                    if(shapeClosed) {
                            // The center is the bounding-box midpoint and serves as the rotation
                            // pivot. Once rotate is back to 0, the transform is the identity.
                            Center = getPolygonCenter();
                            recomputeFilling();
                            rotationTransform.setToRotation(rotate,Center.x,Center.y);
                            comp2D.setColor(this.Hue);
                            if(!useSplineInterpolation)
                                comp2D.fill(filling);
                            comp2D.setColor(Hue);
                            comp2D.setColor(Color.WHITE);
                            comp2D.fillArc(Center.x-VERTEX_RADIUS/2, Center.y-VERTEX_RADIUS/2, VERTEX_RADIUS, VERTEX_RADIUS, 0, 360);
                            comp2D.setColor(Color.GREEN);
                            comp2D.fillArc(Center.x-VERTEX_RADIUS/4, Center.y-VERTEX_RADIUS/4, VERTEX_RADIUS/2, VERTEX_RADIUS/2, 0, 360);
                            comp2D.setColor(this.Hue);
                            Point p;
                            // The selected vertex gets the same white-ring, green-dot marker as
                            // the center.
                            p = Vertices.get(selectedVertex);
                             // DRAW VERTEX MARKER 
                         
                            comp2D.setColor(Color.WHITE);
                            comp2D.fillArc(p.x-VERTEX_RADIUS/2, p.y-VERTEX_RADIUS/2, VERTEX_RADIUS, VERTEX_RADIUS, 0, 360);
                            comp2D.setColor(Color.GREEN);
                            comp2D.fillArc(p.x-VERTEX_RADIUS/4, p.y-VERTEX_RADIUS/4, VERTEX_RADIUS/2, VERTEX_RADIUS/2, 0, 360);
                            comp2D.setColor(Hue);
                            
                            Stroke = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
                            comp2D.setStroke(Stroke);
                            comp2D.setColor(Color.GREEN);
                            comp2D.setColor(this.Hue); 
                            Stroke = new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
                            comp2D.setStroke(Stroke);
                            Stroke = new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
                            comp2D.setStroke(Stroke);
                            comp2D.setColor(Color.RED);
                            // The handle icons sit left of getRotationHandlerPoint, which lies at
                            // max x + 100. Rotate is drawn at x - 75 (5 times the radius of 15),
                            // with mirror to its right and scale up and down in a row below,
                            // offset by the icon sizes.
                            if(!Parent.GUI.showAllAnnotations) {
                                // show handlers
                                comp2D.drawImage((BufferedImage)RotateIco, null, this.getRotationHandlerPoint().x-5*VERTEX_RADIUS, this.getRotationHandlerPoint().y);		
                                comp2D.drawImage((BufferedImage)MirrorIco, null, this.getRotationHandlerPoint().x-5*VERTEX_RADIUS+RotateIco.getWidth(null), this.getRotationHandlerPoint().y);		
                                comp2D.drawImage((BufferedImage)Scalep, null, this.getRotationHandlerPoint().x-5*VERTEX_RADIUS, this.getRotationHandlerPoint().y+RotateIco.getHeight(null));		
                                comp2D.drawImage((BufferedImage)Scalem, null, this.getRotationHandlerPoint().x-5*VERTEX_RADIUS+Scalep.getWidth(null), this.getRotationHandlerPoint().y+RotateIco.getHeight(null));		
                            }
                            comp2D.setColor(this.Hue); 
                    }

                    // Strokes the outline in Hue, 4 pixels wide. When rotate is nonzero, this call
                    // also rotates the stored vertices.
                    drawLines(comp2D,4,false);

                    // An open spline shape dots every vertex. An open polygon marks only its first
                    // vertex.
                    if(!shapeClosed) {
                        if(useSplineInterpolation) {  
                            for(int i=0;i<Vertices.size();i++) {
                                comp2D.setColor(Color.GREEN);
                                comp2D.fillArc(Vertices.get(i).x-VERTEX_RADIUS/(4), Vertices.get(i).y-VERTEX_RADIUS/(4), VERTEX_RADIUS/(2), VERTEX_RADIUS/(2), 0, 360);
                                comp2D.setColor(this.Hue);
                            }	
                        } else {
                            // ALWAYS DRAW THE STARTING POINT
                            comp2D.setColor(Color.WHITE);
                            comp2D.fillArc(Vertices.get(0).x-VERTEX_RADIUS/2, Vertices.get(0).y-VERTEX_RADIUS/2, VERTEX_RADIUS, VERTEX_RADIUS, 0, 360);
                            comp2D.setColor(Color.GREEN);
                            comp2D.fillArc(Vertices.get(0).x-VERTEX_RADIUS/4, Vertices.get(0).y-VERTEX_RADIUS/4, VERTEX_RADIUS/2, VERTEX_RADIUS/2, 0, 360);
                            comp2D.setColor(this.Hue);
                        }
                        
                    }
                    // Clearing the angle keeps the rotation done in drawLines from repeating on
                    // every repaint.
                    rotate = 0;
            }

            // Only one moveSnake step runs per draw, so the contour converges over successive
            // repaints while the wait cursor is shown. Once contourIterations reaches 0, the
            // cursors are reset.
            if(SnakeContour != null) {
                if(SnakeContour.contourIterations>0) {
                    if(Parent.GUI.ACcontrols != null) {
                        Parent.GUI.ACcontrols.setCursor(Cursor.WAIT_CURSOR);
                    }
                    Parent.GUI.setCursor(Cursor.WAIT_CURSOR);
                    SnakeContour.moveSnake((int)(Math.sqrt(Parent.Image.getWidth()*Parent.Image.getHeight())/active_contour_window_size));	
                    SnakeContour.contourIterations--;
					// Copies the moved snake points back into Vertices after each step.
					loadContourPoints();
                } else {
                    Parent.GUI.setCursor(Cursor.DEFAULT_CURSOR);
                    if(Parent.GUI.ACcontrols != null) {
                        Parent.GUI.ACcontrols.setCursor(Cursor.DEFAULT_CURSOR);
                        Parent.GUI.setCursor(Cursor.DEFAULT_CURSOR);
                    }
                }		
            }	         
    }

    /**
     * draw calls this with width 4 in Hue, and getBracelet calls it with white on a black image.
     * The local tmpRot is 0 on entry, so vertices are rotated in place only when rotate is
     * nonzero.
     */
    private void drawLines(Graphics2D comp2D,int lineWidth,boolean drawWhite) {
            int x=0, y=0;
            double tmpRot=0;
            Stroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
            comp2D.setStroke(Stroke);
            if(!drawWhite)
                comp2D.setColor(this.Hue);
            else
                comp2D.setColor(Color.WHITE);
            for(int i=0; i<Vertices.size(); i++) {
                if(tmpRot!=rotate) {
                        // Transforming a Point into itself rounds each result to the nearest
                        // integer, so repeated rotations add rounding drift.
                        rotationTransform.transform(Vertices.get(i), Vertices.get(i));
                        if(useSplineInterpolation)
                            multiPathCopy.getPathIterator(rotationTransform);
                }
                // The first vertex draws no segment; each later one joins the previous vertex.
                if(i>0 & !useSplineInterpolation)
                    comp2D.drawLine(x,y, Vertices.get(i).x, Vertices.get(i).y);  
                // Remembers this vertex as the start of the next segment.
                x = Vertices.get(i).x; y = Vertices.get(i).y;
            }

            if(tmpRot!=rotate)
                tmpRot = rotate;
            // Closes a polygon outline with the segment from the last vertex back to the first.
            if(shapeClosed&&!useSplineInterpolation)
                comp2D.drawLine(Vertices.get(0).x, Vertices.get(0).y, Vertices.get(Vertices.size()-1).x, Vertices.get(Vertices.size()-1).y);
            // In white mode the spline is stroked from the saved path. In Hue mode draw has
            // already stroked it.
            if(drawWhite && useSplineInterpolation) {
                comp2D.draw(multiPathCopy);
            }
    }

    /**
     * Screen coordinates become image coordinates. For example, with Parent.Size 2 a click at
     * (300,200) stores (150,100). The point is also appended to filling, so no full rebuild is
     * needed.
     */
    public void addVertex(int x,int y) {
        Vertices.add(new Point((int)(x/(Parent.Size)), (int)(y/(Parent.Size))));
        filling.addPoint(Vertices.get(Vertices.size()-1).x, Vertices.get(Vertices.size()-1).y);
    }

    /**
     * Removes the newest vertex and reopens the shape. An empty list is left unchanged.
     */
    public void removeVertex() { 
        if(Vertices.size()>0) {
                Vertices.remove(Vertices.size()-1);
                shapeClosed = false;
                recomputeFilling();
        }
    }

    /**
     * Hits inside a square of half-width VERTEX_RADIUS/2 (7 for 15) around vertex index, in image
     * coordinates. The index must be valid.
     */
    public boolean selectVertex(int x, int y, int index) {	
        if(x/(Parent.Size)>=Vertices.get(index).x-(VERTEX_RADIUS/2) & x/(Parent.Size)<=Vertices.get(index).x+(VERTEX_RADIUS/2))
                if(y/(Parent.Size)>=Vertices.get(index).y-(VERTEX_RADIUS/2) & y/(Parent.Size)<=Vertices.get(index).y+(VERTEX_RADIUS/2))
                    return true;
                else
                    return false;
            else
                return false;
    }

    /**
     * The center's hit square is larger, half-width VERTEX_RADIUS (15). The call also refreshes
     * Center.
     */
    public boolean selectCenter(int x, int y) {		
            Center = getPolygonCenter();
            if(x/(Parent.Size)>=Center.x-VERTEX_RADIUS & x/(Parent.Size)<=Center.x+VERTEX_RADIUS)
                    if(y/(Parent.Size)>=Center.y-VERTEX_RADIUS & y/(Parent.Size)<=Center.y+VERTEX_RADIUS)
                        return true;
                    else
                        return false;
            else
                return false;
    }

    /**
     * After placing the vertex at the mouse position, the transform from the last draw is applied.
     * It is the identity unless that draw had a nonzero rotate.
     */
    public void moveVertex(int x,int y) {
            Vertices.get(selectedVertex).x = (int)(x/Parent.Size); 
            Vertices.get(selectedVertex).y = (int)(y/Parent.Size); 		
            rotationTransform.transform(Vertices.get(selectedVertex), Vertices.get(selectedVertex));				
            recomputeFilling();
    }

    /**
     * Translates every vertex by the same offset, so the bounding-box center lands at (x/Size,
     * y/Size). For example, center (100,100) with setCenter(400,300) at Size 2 shifts all vertices
     * by (100,50). Center keeps the raw arguments until the next getPolygonCenter.
     */
    public void setCenter(int x,int y) {
            Center = getPolygonCenter();
            for(int i=0;i<Vertices.size();i++) {
                    Vertices.get(i).x = (int)(x/Parent.Size)+Vertices.get(i).x-Center.x;
                    Vertices.get(i).y = (int)(y/Parent.Size)+Vertices.get(i).y-Center.y;
            }
            Center.x = x; Center.y = y; 
            filling.reset();
            recomputeFilling();
    }

    /**
     * Rebuilds filling from Vertices in list order. Call it after any vertex edit that did not go
     * through addVertex.
     */
    public void recomputeFilling() {
           filling.reset(); 
           for(int i=0;i<Vertices.size();i++) {	
               filling.addPoint(Vertices.get(i).x,Vertices.get(i).y);    
           }
    }
    /**
     * Bounds cached by the last getPolygonCenter call. Only showPolyInfo reads them.
     */
    private int maxX = 0;
    private int maxY = 0;
    private int minX = 0;
    private int minY = 0;
    private int centerX = 0;
    private int centerY = 0;	
    
    public void showPolyInfo() {
        System.out.println("maxX="+maxX+ " maxY="+maxY+" minX="+minX+" minY="+minY+" centerX="+(maxX+minX)/2+" centerY="+(maxY+minY)/2);
    }

    /**
     * Returns the center of the bounding box, not the centroid. For example, vertices (10,20) and
     * (30,60) give (20,40). With no vertices, the minimums stay at the image size and the maximums
     * at 0, giving (width/2, height/2).
     */
    public Point getPolygonCenter() {
            int maxX = 0;
            int maxY = 0;
            int minX = Parent.Image.getWidth();
            int minY = Parent.Image.getHeight();
            if(Vertices.size()>0) {
                    for(int i=0;i<Vertices.size();i++) {
                            if(Vertices.get(i).x>maxX) 
                                maxX = Vertices.get(i).x;
                            if(Vertices.get(i).y>maxY) 
                                maxY = Vertices.get(i).y;	
                            if(Vertices.get(i).x<minX) 
                                minX = Vertices.get(i).x;
                            if(Vertices.get(i).y<minY) 
                                minY = Vertices.get(i).y;
                    }
            }
            this.maxX = maxX;
            this.maxY = maxY;
            this.minX = minX;
            this.minY = minY;
            this.centerX = (maxX+minX)/2;
            this.centerY = (maxY+minY)/2;
            return (new Point((maxX+minX)/2,(maxY+minY)/2));
    }

    /**
     * Moves the center to the origin, maps x to width - x, then moves back. For example, at Size 1
     * with width 1000, x 90..110 becomes -10..10, then 1010..990, and is shifted back to 110..90.
     * The old center is multiplied by Size because setCenter divides by it.
     */
    public void PolygonMirror() {
            Point OldCenter = getPolygonCenter();
            setCenter(0,0);
            if(Vertices.size()>0) {
                    for(int i=0;i<Vertices.size();i++) {
                            Vertices.get(i).x = Parent.Image.getWidth()-Vertices.get(i).x;
                    }
            }
            setCenter((int)(OldCenter.x*Parent.Size), (int)(OldCenter.y*Parent.Size));
    }

    /**
     * Deletes every step-th vertex. For example, step 3 on seven vertices removes the 3rd and 6th.
     * Step 1 removes all of them, and a step of 0 or less removes none. filling is not rebuilt
     * here.
     */
    public void reduceVertices(int step) {
			ListIterator litr = Vertices.listIterator();
			int i=0;
			while(litr.hasNext()) {
					litr.next();
					i++;
					if(i==step) {
						litr.remove();
						i=0;
					}
			}
	}
	
	/**
	 * Returns (max x + 100, max y) of the vertices, the anchor for the handle icons. An empty
	 * shape gives (100,0).
	 */
	public Point getRotationHandlerPoint() {
            int maxX = 0;
            int maxY = 0;
            if(Vertices.size()>0) {
                for(int i=0;i<Vertices.size();i++) {
                    if(Vertices.get(i).x>maxX) 
                        maxX = Vertices.get(i).x;
                    if(Vertices.get(i).y>maxY) 
                        maxY = Vertices.get(i).y;			
                }
            }
            return (new Point(maxX+100,maxY));  
            
	}
	
	/**
	 * Vertices are copied into new Points, so editing the copy leaves this shape unchanged. Each
	 * color channel is random in 0..254. Rotation, selection, contour and metadata are not copied.
	 */
	public Shape copy() {
	    Shape DeepCopy = new Shape(this.Hue,this.Parent);
            for(int i=0;i<Vertices.size();i++) 
                DeepCopy.Vertices.add(new java.awt.Point(Vertices.get(i).x,Vertices.get(i).y));
            DeepCopy.recomputeFilling();
            DeepCopy.shapeClosed = this.shapeClosed;
            DeepCopy.useSplineInterpolation = this.useSplineInterpolation;
			int        r, g, b;
            Random generator = new Random();    
            r = generator.nextInt(255); 
            g = generator.nextInt(255); 
            b = generator.nextInt(255);        
            DeepCopy.Hue = new Color(r, g, b); 
	    return DeepCopy;
	}
	
	/**
	 * Format is "2 <spline 0/1> <count> x1 y1 ... xn yn". For example, a polygon triangle gives "2
	 * 0 3 10 20 30 40 50 60". An empty shape gives "2 0 0 " with a trailing space.
	 */
	@Override
	public String toString() {
            String ShapeString = new String();
            int tempSplineOn = 0;
            if(useSplineInterpolation)
                tempSplineOn = 1;
            ShapeString+=(2)+" "+(tempSplineOn)+" "+Vertices.size()+" ";
            for(int i=0;i<Vertices.size();i++) {
                ShapeString+=(Vertices.get(i).x);
                ShapeString+=(" "); 
                ShapeString+=(Vertices.get(i).y);
                if(i<Vertices.size()-1)
                    ShapeString+=(" ");
            }	
            return ShapeString;
    }
	
    /**
     * Same coordinate list as toString without the three leading numbers. An empty shape gives "".
     */
    public String semanticExport() {
            String ShapeString = new String();
            for(int i=0;i<Vertices.size();i++) {
                ShapeString+=(Vertices.get(i).x);
                ShapeString+=(" "); 
                ShapeString+=(Vertices.get(i).y);
                if(i<Vertices.size()-1)
                    ShapeString+=(" ");
            }	
            return ShapeString;
    }
	
	
	/**
	 * Returns null for an open shape. Otherwise it returns an image-sized gray image that starts
	 * all zero, with the outline filled in the Graphics default color, which getInverseMask
	 * compares against white.
	 */
	public BufferedImage getGrayscale() {
        if(!shapeClosed) {
            return null;
        } else {
            BufferedImage Pixels = new BufferedImage(Parent.Image.getWidth(), Parent.Image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            
            Graphics2D g = (Graphics2D)Pixels.getGraphics();
            g.drawImage(Pixels,0,0,null);
            
            if(!useSplineInterpolation) {
                recomputeFilling();
                g.fill(filling);
            } else {
                // Spline mode fills the path saved by the last draw, so the mask follows the
                // outline as last painted.
                if(multiPathCopy != null)
                    g.fill(multiPathCopy);		
            }
            g.dispose();
            return Pixels;
	}
	}
	
    // OPPOSITE MASK
    public BufferedImage getInverseMask() {
        if(!shapeClosed)
            return null;
        else {
            BufferedImage Pixels = new BufferedImage(Parent.Image.getWidth(), Parent.Image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g = (Graphics2D)Pixels.getGraphics();
            
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.drawImage(Pixels,0,0,null);
            if(!useSplineInterpolation) {
                recomputeFilling();
                g.fill(filling);
            } else {
                if(multiPathCopy != null)
                    g.fill(multiPathCopy);		
            }
            g.dispose();
            for(int i=0;i<Pixels.getWidth();i++)
                for(int j=0;j<Pixels.getHeight();j++) {
                    if(Pixels.getRGB(i, j) == Color.WHITE.getRGB())
                        Pixels.setRGB(i, j, Color.BLACK.getRGB());
                    else
                        Pixels.setRGB(i, j, Color.WHITE.getRGB());	
            }
            
            return Pixels;
        }
    }
	
    /**
     * Inserts a midpoint after each vertex, ending with the midpoint of the last and first. For
     * example, square (0,0),(10,0),(10,10),(0,10) gains (5,0),(10,5),(5,10),(0,5). With two
     * vertices, the final step reuses the previous pair. The original Point objects are kept, and
     * filling is not rebuilt.
     */
    public void MultiplyVertices() {
            ArrayList<Point> newVertices = new ArrayList<Point>();
            int j=0;
            int newX=0,newY=0;
            Point v1 = new Point(0,0);
            Point v2 = new Point(0,0);
            for(int i=0;i<Vertices.size();i++) {
                    newVertices.add(Vertices.get(i));
                    j++;
                    if(i<Vertices.size()-1) {
                            v1 = Vertices.get(i);
                            v2 = Vertices.get(j);
                    } else {
                            if(Vertices.size()>2) {
                                    v1 = Vertices.get(0);
                                    v2 = Vertices.get(Vertices.size()-1);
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
     * Pushes each vertex away from the bounding-box center, and the int cast truncates. For
     * example, center (100,100) and vertex (150,100) give 1.1 × 50 + 100 = 155.
     */
    public void ScaleInc() {
        Point center = getPolygonCenter();
        for(int i=0;i<Vertices.size();i++) {
            int tempdistx = Vertices.get(i).x - center.x;
            int tempdisty = Vertices.get(i).y - center.y;
            Vertices.get(i).x = (int)(scale*tempdistx+center.x);
            Vertices.get(i).y = (int)(scale*tempdisty+center.y);
        }
    }
	
    /**
     * Pulls vertices toward the center by 1/scale. Because of truncation, ScaleInc followed by
     * ScaleDec need not restore the exact coordinates.
     */
    public void ScaleDec() {
        Point center = getPolygonCenter();
        for(int i=0;i<Vertices.size();i++) {
            int tempdistx = Vertices.get(i).x - center.x;
            int tempdisty = Vertices.get(i).y - center.y;
            Vertices.get(i).x = (int)((1/scale)*tempdistx+center.x);
            Vertices.get(i).y = (int)((1/scale)*tempdisty+center.y);	
        }
    }
	
    /**
     * Appends and does not clear, so initContour resets the contour before calling this.
     */
    public void createContour() {
        for(int i=0;i<Vertices.size();i++) {
		ContourFromTile.addPointAtEnd(Vertices.get(i).x,Vertices.get(i).y);
        }
    }
	
    /**
     * Assumes Vertices has at least npoints entries. Extra vertices are removed from the end,
     * skipping the index equal to selectedVertex, and the selection is then reset to 0.
     */
    public void loadContourPoints() {
        for(int i=0;i<ContourFromTile.npoints;i++) {
            Vertices.get(i).x = ContourFromTile.getPoint(i).x;
            Vertices.get(i).y = ContourFromTile.getPoint(i).y;
        }
        for(int i=Vertices.size()-1;i>=ContourFromTile.npoints;i--) {
            if(selectedVertex!=i)
                Vertices.remove(i);
        }
        selectedVertex = 0;
    }
    
    /**
     * The earlier vertex of a close pair is removed. For example, (0,0),(5,5),(20,20) becomes
     * (5,5),(20,20). filling is not rebuilt.
     */
    public void removeDuplicates() {
        // A vertex within 8 pixels of the next one in both x and y is removed, and the vertex that
        // moves into its place is compared again.
        for(int i=0;i<Vertices.size()-1;i++) {
			if(i<=Vertices.size()-1)
				if((Vertices.get(i).x<=Vertices.get(i+1).x+8&&Vertices.get(i).x>=Vertices.get(i+1).x-8)&&(Vertices.get(i).y<=Vertices.get(i+1).y+8&&Vertices.get(i).y>=Vertices.get(i+1).y-8))
					Vertices.remove(i--);
		}
    }

    // UNIT = pixel
    public int computeArea() {
        // Returns the bounding-box area, not the area enclosed. For example, the triangle
        // (0,0),(10,0),(0,10) gives 10 × 10 = 100.
        recomputeFilling();
        Polygon ReferencePoly = new Polygon(filling.xpoints,filling.ypoints,filling.npoints);
        return (int)(ReferencePoly.getBounds().getWidth()*ReferencePoly.getBounds().getHeight());
    }
    
    // get all black pixels in mask
    // UNIT = pixels
    public int computeAreaInUnits() {
        // Counts the black pixels of the inverse mask, which are the pure-white pixels of the
        // antialiased fill. An open shape gets null from getInverseMask, so the loop then throws
        // NullPointerException.
        int area=0;
        BufferedImage areaImg = getInverseMask();
        for(int i=0;i<areaImg.getWidth();i++)
            for(int j=0;j<areaImg.getHeight();j++) {
                if(areaImg.getRGB(i, j)== Color.BLACK.getRGB())
                    area++;
            }
        return area;
    }


	/**
	 * Draws the outline in white, lineWidth pixels wide, on a black image the size of the parent
	 * image. The image is converted to 8 bits and EDM.toEDM rewrites maskProcessor in place. The
	 * returned array is indexed [x][y].
	 */
	public double[][] getBracelet(int lineWidth,int blur) {
            BufferedImage res = new BufferedImage(this.Parent.Image.getWidth(),this.Parent.Image.getHeight(), BufferedImage.TYPE_INT_RGB);
            double[][] Result = new double[res.getWidth()][res.getHeight()];	
            drawLines((Graphics2D)res.getGraphics(),lineWidth,true);

            ByteProcessor maskProcessor = (ByteProcessor) new ColorProcessor(res).convertToByte(true);
            EDM maskedge = new EDM();
            maskedge.toEDM(maskProcessor);


            // In debug mode, the processed map is written to bracelet.png in the working
            // directory. A write failure is only printed.
            if(AnnotationMain.debug) {
                    File imgrad = new File("bracelet.png");
                    try {
                            ImageIO.write(maskProcessor.getBufferedImage(), "png", imgrad);
                    } catch (IOException e) {
                            System.out.println(e.getMessage());
                    }
            }

            // ByteProcessor.get yields 0..255, so every entry of Result is in that range.
            for(int i=0;i<res.getWidth();i++)
                for(int j=0;j<res.getHeight();j++)
                    Result[i][j] = maskProcessor.get(i, j);

            return Result;
	}
	
	/**
	 * Adapts a coordinate pair to the curve library's Point. getLocation returns the captured
	 * array itself, and setLocation writes into it.
	 */
	private static com.graphbuilder.curve.Point createPoint(double x, double y) {
		final double[] arr = new double[] {x, y};

		return new com.graphbuilder.curve.Point() {
			public double[] getLocation() {
				return arr;
			}

			public void setLocation(double[] loc) {
				arr[0] = loc[0];
				arr[1] = loc[1];
			}
		};
	}
}
