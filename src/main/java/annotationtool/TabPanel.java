/*
 * Displays one image at the container's zoom factor and turns mouse input into edits of the
 * selected region annotation. paint draws the image, then either the selected annotation (tile
 * grid for type 1, polygon for type 2) or every region's polygon, then optionally a measurement
 * box, and finally sets its preferred size to the zoomed image size. mousePressed stores an undo
 * snapshot, then adds, removes, closes or refines polygon vertices, selects tiles or grows level
 * sets, and handles the rotate, scale and mirror icons. mouseDragged continues tile painting and
 * moves polygon vertices, the polygon center or the measurement box. The vertexSelected and
 * centerSelected flags hold a drag's grab state until mouseReleased clears them.
 */
package annotationtool;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Panel that is both the drawing surface and its own mouse listener; the state it acts on (region
 * list, selected index, zoom Size, GUI flags) lives on Parent and is read afresh on every event.
 */
public class TabPanel  extends JPanel implements MouseListener, MouseMotionListener {
/**
 * Owning container; supplies the source image, zoom factor Size, region list ROI, selected index
 * SelectedROI, scroll Panel and GUI.
 */
public ImageContainer Parent;

    /**
     * Graphics of the latest paint call; reassigned each time paint runs.
     */
    private Graphics2D comp2D;
    /**  stores the corresponding image */
    public BufferedImage Image;

    /**
     * Static, so shared by every TabPanel: while true the measurement box is drawn and mouse
     * presses and drags skip all annotation edits.
     */
    public static boolean SetMeasureUnit = false;
    /**
     * Measurement box, created in the constructor and centered on the image.
     */
    UnitAreaBox UnitArea=null;

    /**
     * Same Grid object as Parent.ImageGrid, so tile selections made here are seen by the
     * container.
     */
    public Grid ImageGrid;
        /**
         * Static flag handed to Grid.draw when a grid-type region is shown.
         */
        public static boolean ShowGrid;
        /**
         * Drag grab state, set during mouseDragged and cleared in mouseReleased so each drag
         * starts with nothing grabbed.
         */
        public boolean vertexSelected = false;
        public boolean centerSelected = false;

    /**
     * Hold the measurement box's starting center: half the image width and height by integer
     * division, e.g. an 801 by 600 image gives 400 and 300.
     */
    public int AreaUnitSizeX=1,AreaUnitSizeY=1;

    TabPanel(ImageContainer Parent){
           this.Parent = Parent;
           Image = Parent.Image.getAsBufferedImage();

           // Component size starts at the unzoomed image size; paint later sets the preferred size
           // to the zoomed one.
           setSize(Parent.Image.getWidth(),Parent.Image.getHeight()); //size of tabpanel

           ImageGrid = Parent.ImageGrid; //pointer to the image grid

           // The panel listens to itself, so handlers get coordinates in zoomed panel space; where
           // they need image pixels they divide by Parent.Size.
           addMouseMotionListener(this);
           addMouseListener(this);
           setAutoscrolls(true);

           //place the measurement tool in the center of the image
           AreaUnitSizeX = Parent.Image.getWidth()/2;
           AreaUnitSizeY = Parent.Image.getHeight()/2;
           UnitArea = new UnitAreaBox(Color.BLUE, Parent); //a blue measurement tool
           UnitArea.setCenter(AreaUnitSizeX, AreaUnitSizeY);

    }

    //paint method draws annotations
    public void paint(Graphics comp) {
       
	// Clear the whole panel first, since the zoomed image may not cover it.
	comp2D = (Graphics2D) comp;
        comp2D.setColor(this.getBackground());
        comp2D.fillRect(0, 0, this.getWidth(), this.getHeight());
        comp2D.setColor(Color.YELLOW); //default Color for the annotation when annotations are drawn without vissibility marks

        // Scaling before drawImage makes every later draw use image pixel coordinates; at Size 2
        // an image point (10, 5) lands on screen at (20, 10).
        comp2D.scale(Parent.Size, Parent.Size); //apply the zoom factor

	comp2D.drawImage( Image, 0, 0, this);

        // Only the selected region is drawn unless the GUI asks for all; with an empty list or a
        // negative index only the image and the optional measurement box appear.
        if (!Parent.GUI.showAllAnnotations) {
            if (Parent.ROI.size()>0 & Parent.SelectedROI>=0){
                if (Parent.ROI.get(Parent.SelectedROI).type == 1){ //Grid type annotations
                    ImageGrid.draw(comp2D, Parent.Image.getWidth(), Parent.Image.getHeight(), ShowGrid);
                    // The composite set here stays on comp2D for the rest of this paint call, so
                    // later draws keep this alpha until another setComposite.
                    float transparency=0.8f;
                    comp2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, transparency));
                    Parent.ROI.get(Parent.SelectedROI).GridAnnotation.draw(comp);
                }
                else if (Parent.ROI.get(Parent.SelectedROI).type == 2){ //Polygon type annotations
                    float transparency=0.4f;
                    comp2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, transparency));
                    Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.draw(comp);
                }
            }
        }
        else { //show all annotations
            // In show-all mode each region's PolygonAnnotation is drawn, whatever its type, at 40%
            // opacity.
            for (int i=0; i<Parent.ROI.size(); i++){
                float transparency=0.4f;
                comp2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, transparency));
                Parent.ROI.get(i).PolygonAnnotation.draw(comp);
            }
        }

        //draw a unit area measurement box
        if (SetMeasureUnit){
            float transparency=0.4f;
            comp2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, transparency));

             UnitArea.draw(comp);
       }

        repaint();
        //readjust the size of the panel containing all annotations
        Dimension d = new Dimension();
        // Preferred size follows the zoom so an enclosing scroll pane covers the whole zoomed
        // image, e.g. 1000x500 at Size 1.5 gives 1500x750; the cast truncates fractions.
        d.height = (int) (Parent.Image.getHeight()*Parent.Size);
        d.width = (int) (Parent.Image.getWidth()*Parent.Size);
        this.setPreferredSize(d);
        this.revalidate();
    }

    /**
     * Continues an edit while a button is held: tile painting for type 1 regions, vertex or center
     * moves for closed polygons, and moving the measurement box.
     */
    public void mouseDragged(MouseEvent e) {
        
         //manipulate the selected annotation
        if (!SetMeasureUnit && !Parent.GUI.showAllAnnotations && Parent.ROI.size()>0 && Parent.SelectedROI>-1){
        // Type 1 regions are painted tile by tile while dragging; any other type goes to the
        // polygon branch below.
        if (Parent.ROI.get(Parent.SelectedROI).type == 1){
            
            // Points outside the zoomed image are ignored; inside it, coordinates divided by Size
            // pick the tile in image pixels.
            if (e.getX() < Parent.Image.getWidth()*Parent.Size & e.getY() < Parent.Image.getHeight()*Parent.Size) {

            // getModifiersEx must equal the mask exactly, so a drag with a modifier key or a
            // second button held does nothing here.
            if (e.getModifiersEx() == MouseEvent.BUTTON1_DOWN_MASK ) { //if Left button
                ImageGrid.selectTile((int) (e.getX()/Parent.Size), (int) (e.getY()/Parent.Size), Parent.SelectedROI, true); //selectTile
             }

             if (e.getModifiersEx() == MouseEvent.BUTTON3_DOWN_MASK ) { //if Right button
                ImageGrid.selectTile((int) (e.getX()/Parent.Size), (int) (e.getY()/Parent.Size), Parent.SelectedROI, false); //unselect Tile
             }
             //manipulate the scroller to follow the current position
             Rectangle r = new Rectangle( e.getX(), e.getY(), 1, 1 );
             // Keeps the point under the cursor in view, so painting near an edge scrolls the pane
             // along.
             Parent.Panel.scrollRectToVisible( r );
            }
        }

        else if (Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.shapeClosed && e.getModifiersEx() == MouseEvent.BUTTON1_DOWN_MASK  ){

            // First drag event not on the center: both flags are set so the center cannot be
            // grabbed later in this drag, then the vertex under the cursor is chosen. A vertex i
            // under the point replaces selectedVertex only when its coordinates differ from the
            // current one, so among stacked vertices at one spot the existing choice is kept.
            if (!Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.selectCenter(e.getX(), e.getY()) && !vertexSelected){
                centerSelected = true;
                vertexSelected = true;

                for (int i = 0; i < Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.Vertices.size();i++){
                    if (Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.selectVertex(e.getX(), e.getY(), i)){
                      int selvert = Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.selectedVertex;
                      if (Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.Vertices.get(selvert).x !=  Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.Vertices.get(i).x |
                          Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.Vertices.get(selvert).y !=  Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.Vertices.get(i).y)
                                Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.selectedVertex = i;
                    }
                }
            }

            // The center moves only when no vertex grab ran first in this drag; once the branch
            // above has set centerSelected, this stays false until release.
            if (Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.selectCenter(e.getX(), e.getY()) && !centerSelected) {
                vertexSelected = true;
                Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.setCenter(e.getX(), e.getY());
            }
            else if (Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.selectVertex(e.getX(), e.getY(), Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.selectedVertex)){
                Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.moveVertex(e.getX(), e.getY());
            }
            }
        }
       // Moves the measurement box when a left-only drag is over its center handle.
       if (e.getModifiersEx() == MouseEvent.BUTTON1_DOWN_MASK  && UnitArea.selectCenter(e.getX(), e.getY())) {
               vertexSelected = true;
               UnitArea.setCenter(e.getX(), e.getY());
        }
    }

    /**
     * Ends a drag: clearing both flags lets the next drag pick a new vertex or the center.
     */
    public void mouseReleased(MouseEvent e) { vertexSelected = false; centerSelected = false; }
    /**
     * Cursor reflects the tool: crosshair only for non-polygon regions while GridROI.UseLevelSet
     * is on, default otherwise.
     */
    public void mouseMoved(MouseEvent e) {
        if (Parent.SelectedROI>-1){
          if (Parent.ROI.get(Parent.SelectedROI).type == 2)
              this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        else
            if (GridROI.UseLevelSet)
                this.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
            else
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON2 ) {}
     }

    /**
     * Applies one-shot edits on a press; the gate matches mouseDragged, so nothing happens while
     * measuring, in show-all mode or with no valid selection.
     */
    public void mousePressed(MouseEvent e) {

        if (!SetMeasureUnit && !Parent.GUI.showAllAnnotations && Parent.ROI.size()>0 && Parent.SelectedROI>-1){
         // A snapshot is stored before every accepted press, even one that ends up changing
         // nothing; the icon branches below store another before their own change.
         if (Parent.ROI.size()>0) Parent.GUI.undoAnnotationStore();
        if (e.getX() < Parent.Image.getWidth()*Parent.Size & e.getY() < Parent.Image.getHeight()*Parent.Size) {
        if (Parent.ROI.get(Parent.SelectedROI).type == 2){

            if (e.getButton() == MouseEvent.BUTTON1) //if left mouse button
            {
              // While the polygon is open, each left press appends a vertex at the panel point.
              if (!Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.shapeClosed){
                  Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.addVertex(e.getX(), e.getY());
              }
            }
            else if (e.getButton() == MouseEvent.BUTTON3) //if right mouse button
            {
                Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.removeVertex();
                // After removeVertex the selection is reset to index 0, so selectedVertex starts
                // from the first vertex again.
                Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.selectedVertex = 0;
            }

            // A double click reaches here on its second press, after that press has already
            // appended a vertex above if the shape was open. The refine check runs before the
            // closing step, so the double click that closes a shape does not also refine it; a
            // later double click inside the closed filling does.
            if(e.getClickCount() == 2 &  !e.isConsumed() & e.getButton() == MouseEvent.BUTTON1 ) {
            //double click
                if (Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.shapeClosed &&
                   Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.filling.contains(e.getX()/Parent.Size, e.getY()/Parent.Size ) &&
	                Parent.SelectedROI > -1 && Parent.ROI.get(Parent.SelectedROI).type == 2){
                    // Refinement runs synchronously on the event thread, so the wait cursor stays
                    // up for its whole duration.
                    setCursor(new Cursor( Cursor.WAIT_CURSOR ));

                    // refines the contour automatically
                    Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.initContour();
                    Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.SnakeContour.AutoRefineExec();
                    setCursor(new Cursor( Cursor.DEFAULT_CURSOR ));
                }

              if (!Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.shapeClosed){
                  // Drops the vertex appended by the double click's second press, so the shape
                  // closes with one vertex at that spot, not two.
                  Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.Vertices.remove(Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.Vertices.size()-1); //delete the last added
                  Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.shapeClosed = true; //shape is closed
              }
            }
         }
       else if (Parent.ROI.get(Parent.SelectedROI).type == 1){
                if (e.getButton() == MouseEvent.BUTTON1) //if left mouse button
                {
                    // Left press either grows a level set from the image pixel under the cursor or
                    // selects that tile, depending on the static GridROI.UseLevelSet.
                    if (GridROI.UseLevelSet) //grow a level set from the clicked point
                        Parent.ROI.get(Parent.SelectedROI).growLevelSet((int) (e.getX()/Parent.Size), (int) (e.getY()/Parent.Size));
                    else
                        ImageGrid.selectTile((int) (e.getX()/Parent.Size), (int) (e.getY()/Parent.Size), Parent.SelectedROI, true); //selectTile
                }
                if (e.getButton() == MouseEvent.BUTTON3) //if right mouse button
                {
                    ImageGrid.selectTile((int) (e.getX()/Parent.Size), (int) (e.getY()/Parent.Size), Parent.SelectedROI, false); //unselect Tile
                }
            Rectangle r = new Rectangle( e.getX(), e.getY(), 1, 1 );
            Parent.Panel.scrollRectToVisible( r );
        }
      }

            //manipulate scaling, rotation and mirroring of a selected annotation object
       if (Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.shapeClosed && (e.getX()/Parent.Size >=
             Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.getRotationHandlerPoint().x-Shape.VERTEX_RADIUS*5&
             e.getX()/Parent.Size <= Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.getRotationHandlerPoint().x+Shape.RotateIco.getWidth(null)-Shape.VERTEX_RADIUS*5))
             {
        // Icon hit tests compare image pixels with the polygon's rotation handler point; each x
        // band starts 5 vertex radii left of it. The rotate icon is split by height: the upper
        // half sets rotate to -0.1111, the lower half to 0.1111.
        if (e.getY()/Parent.Size >= Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.getRotationHandlerPoint().y & e.getY()/Parent.Size <=
                Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.getRotationHandlerPoint().y+Shape.RotateIco.getHeight(null)/2) //rotate z-
             {
                 Parent.GUI.undoAnnotationStore(); //any changes must be reflected in the Undo buffer
                Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.rotate = -0.1111;
             }
             else if (e.getY()/Parent.Size >= Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.getRotationHandlerPoint().y+Shape.RotateIco.getHeight(null)/2 & e.getY()/Parent.Size <=
                Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.getRotationHandlerPoint().y+Shape.RotateIco.getHeight(null)) //rotate z+
             {
                 Parent.GUI.undoAnnotationStore(); //any changes must be reflected in the Undo buffer
                Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.rotate = 0.1111;
             }
        }

        // Remaining icons: scale-plus sits below the rotate icon, scale-minus right of scale-plus
        // in that row, and mirror right of the rotate icon in the top row.
        if(Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.shapeClosed){
         if (e.getX()/Parent.Size >= Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.getRotationHandlerPoint().x-Shape.VERTEX_RADIUS*5&
             e.getX()/Parent.Size <= Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.getRotationHandlerPoint().x+Shape.Scalep.getWidth(null)-Shape.VERTEX_RADIUS*5 &&
             e.getY()/Parent.Size >= Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.getRotationHandlerPoint().y+Shape.RotateIco.getHeight(null) &
             e.getY()/Parent.Size <= Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.getRotationHandlerPoint().y+Shape.RotateIco.getHeight(null) +
             Shape.Scalep.getHeight(null)) {
              Parent.GUI.undoAnnotationStore(); //any changes must be reflected in the Undo buffer
             Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.ScaleInc();
         }
         if (e.getX()/Parent.Size >= Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.getRotationHandlerPoint().x-Shape.VERTEX_RADIUS*5+Shape.Scalep.getWidth(null)&
             e.getX()/Parent.Size <= Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.getRotationHandlerPoint().x+Shape.Scalep.getWidth(null)-Shape.VERTEX_RADIUS*5+Shape.Scalem.getWidth(null) &&
             e.getY()/Parent.Size >= Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.getRotationHandlerPoint().y+Shape.RotateIco.getHeight(null) &
             e.getY()/Parent.Size <= Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.getRotationHandlerPoint().y+Shape.RotateIco.getHeight(null) +
             Shape.Scalep.getHeight(null)) {
                 Parent.GUI.undoAnnotationStore(); //any changes must be reflected in the Undo buffer
                  Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.ScaleDec();
         }

         if (e.getX()/Parent.Size >= Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.getRotationHandlerPoint().x-Shape.VERTEX_RADIUS*5+Shape.RotateIco.getWidth(null)&
             e.getX()/Parent.Size <= Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.getRotationHandlerPoint().x+Shape.RotateIco.getWidth(null)-Shape.VERTEX_RADIUS*5+Shape.MirrorIco.getWidth(null) &&
             e.getY()/Parent.Size >= Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.getRotationHandlerPoint().y &
             e.getY()/Parent.Size <= Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.getRotationHandlerPoint().y+Shape.MirrorIco.getHeight(null)) {
             Parent.GUI.undoAnnotationStore(); //any changes must be reflected in the Undo buffer
                 Parent.ROI.get(Parent.SelectedROI).PolygonAnnotation.PolygonMirror();
         }
        }
      }
    }

    /**
     * Required by MouseListener; entering or leaving the panel changes nothing.
     */
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}


}
