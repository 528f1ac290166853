/*
 * Holds one loaded image with its regions of interest, zoom state and tile grid. The constructor
 * first works out which tile sizes fit the image width and height, then builds the grid from the
 * middle entries of those lists, and only then the TabPanel that receives this container. Zoom
 * steps by whole numbers at or above 1 and by 1/downScale below it.
 */
package annotationtool;

import java.awt.image.RenderedImage;
import java.net.URL;
import java.util.ArrayList;

import javax.media.jai.PlanarImage;

public class ImageContainer{

    public TabPanel Panel;         
    public ArrayList<GeneralROI> ROI;
    public int SelectedROI=-1;  
    public double Size,downScale;
    public PlanarImage Image;
    public int MaxSizeX,MaxSizeY;
    public Grid ImageGrid;
    public URL ImageURL;    
    public AnnotationMain GUI;
    public ArrayList<Integer> availableSizesX,availableSizesY;
    public LabelMeInfo LabelMeSceneData=new LabelMeInfo();
    public String MeasureUnitString="";
    public String Name="";
    float areaUnitX,areaUnitY;
    boolean UnitAreaSet=false;
    
    ImageContainer(RenderedImage Image,URL ImageName,AnnotationMain GUI){
        this.GUI=GUI;
        this.Image = (PlanarImage)Image;        
        calculateAvailableGridSizes();
        Size=1;
        downScale=1;
        ROI = new ArrayList();
        ImageURL=ImageName;
        ImageGrid=new Grid(availableSizesX.get(availableSizesX.size()/2),availableSizesY.get(availableSizesY.size()/2),this);                
        ImageGrid.imageWidth=this.Image.getWidth();
        ImageGrid.imageHeight=this.Image.getHeight();
        Panel=new TabPanel(this);        
        MaxSizeX=0;
        MaxSizeY=0;        
    }       
	
    /**
     * Each branch tests the size saved before any change, so exactly one applies; from Size 1/3
     * with downScale 3, repeated calls give 0.5, then 1, then 2.
     */
    public void ZoomIn(){
        double size=this.Size;
        if(size>1)
            Size=size+1;                 
        if(size==1)
            Size=size+1;                    
        if(size<1){
            downScale--;                 
            Size=1/downScale;                        
        }
    }
        
    /**
     * At Size 1 or below downScale grows, so with downScale 1 the size goes from 1 to 0.5 and then
     * to 1/3.
     */
    public void ZoomOut(){
        double size=this.Size;
        if(size>1){
            Size=size-1;             
        }
        if(size==1){
            downScale++;                   
            Size=1/downScale;       
        }           
        if(size<1){            
            downScale++;
            Size=1/downScale;
        }
    } 
   
    /**
     * Lists, in ascending order, every tile size that leaves at most 5 pixels over; for width 100,
     * 33 is kept (remainder 1) and 30 is not (remainder 10). 1 and the full size are always
     * present.
     */
    private void calculateAvailableGridSizes(){
        int bias=5;
        availableSizesX=new ArrayList<Integer>();
        availableSizesY=new ArrayList<Integer>();
        for(int i=1;i<=this.Image.getWidth();i++)
            if(this.Image.getWidth()%i<=bias)
                availableSizesX.add(i);                
        for(int j=1;j<=this.Image.getHeight();j++)
            if(this.Image.getHeight()%j<=bias)
                availableSizesY.add(j);    
    }    
    
    /**
     * Returns the index of sizeX in the list, or -1 if absent; the Integer is unboxed, so values
     * are compared.
     */
    public int findGridSizeX(int sizeX){
        for(int i=0;i<availableSizesX.size();i++)
            if(availableSizesX.get(i)==sizeX)
                return i;
        return -1;
    }
    
    public int findGridSizeY(int sizeY){
        for(int i=0;i<availableSizesY.size();i++)
            if(availableSizesY.get(i)==sizeY)
                return i;
        return -1;
    }
    
    public class LabelMeInfo {
        public String filename="";
        public String folder="";
        public String sourceImage="";
        public String sourceAnnotation="";
    } 

}
