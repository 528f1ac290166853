package annotationtool;

import ij.plugin.filter.GaussianBlur;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class LevelSet{
    BufferedImage levelSetCont;
    int n_alive;
    int n_close;
    int n_faraway;
    /**
     * Largest double; it seeds every minimum search and stands for "no front point found yet" in
     * the distance loops.
     */
    private static final double BIG_NUMBER = Double.MAX_VALUE;
    /**
     * Integer.MIN_VALUE widened to double (-2147483648); it seeds the maximum searches and marks
     * "no valid root" in updateT, so a real root must exceed it.
     */
    private static final double SMALL_NUMBER = Integer.MIN_VALUE;
    /**
     * Grid rows and columns are static: loading an image into any instance resizes the grid that
     * every LevelSet instance iterates over. setImage takes rows from the image width and columns
     * from its height.
     */
    private static int NUM_ROW = 0;
    private static int NUM_COL = 0;
    /**
     * Unit grid spacing in both directions for the finite differences in updatePhi.
     */
    private static final int DELTA_X = 1;
    private static final int DELTA_Y = 1;
    private static int FMSteps;
    private static double ALPHA;
    private static int iter_inner;
    private static int iter_outer;
    private static double DELTA_T;
    private static double bandWidth;
    private static double EPSILON;
    private static double BETA;
    /**
     * Weight of the constant outward force in updatePhi; a positive value lowers phi each step, so
     * the negative (inside) region grows.
     */
    private static double FA=20.0;
    /**
     * Gaussian sigma applied to the 8-bit image in setImage.
     */
    private static int gaussian_blur=1;
    //* ALPHA is the magnifying factor of colour gradient                        *//
    //* iter_inner: number of level set evolutions between two reinitializations *//
    //* iter_outer: number of reinitializations						   	 	   *//
    //*  DELTA_T: time step                                                      *//
    //*  EPSILON: coefficient for the approximation of dirac delta function 	   *//

    private double[][] T=null;
    /**
     * Point lists of the fast march: alive holds cells whose time is final, close the trial cells
     * bordering them, farAway the cells not yet reached. A Point's x is the column and y the row,
     * as every T[p.getY()][p.getX()] lookup shows.
     */
    private Vector alive = new Vector();
    private Vector close = new Vector();
    private Vector farAway = new Vector();
    /**
     * Scratch list that march fills with the neighbours whose time must be recomputed after each
     * step.
     */
    private Vector neighbour = new Vector();
    /**
     * Level set function: negative inside the marched region, positive outside, zero on the front.
     */
    private double[][] phi=null;
    /**
     * Copy of phi taken by storePhi before reinitialization; setNonFront reads only its sign.
     */
    private double[][] phiOld=null;
    private double[][] Io=null;
    /**
     * Intensity grid after rescaling to 0..255.
     */
    private double[][] I=null;
    /**
     * Edge strength per cell, rescaled to 0..255 before setImage's mask weighting; KI_FM is KI/255
     * and sets the cost of each cell in the march.
     */
    public double[][] KI=null;
    public double[][] KI_FM=null;
    //*KI is the smoothed colour gradient to get the object boundaries	    	 *//
    private Vector<Point> frontLine = new Vector();
    /**
     * Cells with |phi| at most bandWidth; only these are evolved by updatePhi.
     */
    private Vector narrowBand = new Vector();
    /**
     * Ring of cells with |phi| between bandWidth-2 and bandWidth-1; testNB keeps their phi values
     * at the same indices for the sign check in reachNBBoundary.
     */
    private Vector nbBoundary = new Vector();
    private Vector testNB = new Vector();
    /**
     * Smoothed Dirac and Heaviside of phi, reallocated on each updatePhi call.
     */
    private double[][] diracPhi=null;
    private double [][] heavPhi=null;
    /**
     * Squared differences of each band cell's intensity from the inside mean c1 and the outside
     * mean c2.
     */
    private double[][] inside=null;
    private double[][] outside=null;
    /**
     * Approximation of pi used by the smoothed Heaviside and Dirac functions.
     */
    private double pi = 3.1415926;
    private double lamda = 0.005;
    private double Beta =-1.001;
    private double v0 = 5;
    /**
     * Running sums for the region means: c_u_H_phi over c_H_phi gives the H-weighted mean c1, and
     * the _minus pair gives the (1-H)-weighted mean c2.
     */
    double H_phi=0;
    double H_phi_minus=0;
    double c_H_phi=0;
    double c_H_phi_minus=0;
    double c_u_H_phi=0;
    double c_u_H_phi_minus=0;
    double c11=0;
    double c12=0;
    double c21=0;
    double c22=0;
    double c1=0;
    double c2=0;
    double lamda1 = 1;
    double lamda2 = 1;
    /**
     * Owning annotation; updateContour reaches the tile grid through it.
     */
    GeneralROI ParentAnnot;
    /**
     * Each grid cell stands for a square of this many image pixels per side; with 5, a 500 by 300
     * image gives a 100 by 60 grid.
     */
    public double image_scaleFactor = 5;
    
    /**
     * Source image, kept so updateContour can map the grid back to its size.
     */
    private BufferedImage Img;
    
    /**
     * 0 selects the backward-difference gradient in setImage; any other value selects lungEdges.
     */
    private int EdgeDetectionAlgorithm;
     	
    LevelSet(GeneralROI ParentAnnot)
    {
        this.ParentAnnot = ParentAnnot;
        
    }
    
    /**
     * Loads a plain-text grid: the first and third lines are skipped, the second gives columns
     * then rows, and all remaining whitespace-separated numbers fill Io row by row. It then
     * smooths, rescales and derives KI and KI_FM as setImage does, but without mask weighting.
     * InvalidPixelNumberException is thrown as soon as the numbers would exceed rows times
     * columns, or at the end if fewer arrived.
     */
    public void readFile(String filename) throws FileNotFoundException, IOException, InvalidPixelNumberException, NumberFormatException
    {
        
        try (BufferedReader br=new BufferedReader(new FileReader(new File(filename)))){
        br.readLine();//skip the first line
        String headerLine2 = br.readLine();
        StringTokenizer header = new StringTokenizer(headerLine2);
        NUM_COL=Integer.parseInt(header.nextToken().trim());
        NUM_ROW=Integer.parseInt(header.nextToken().trim());
        br.readLine();
        // initialization
        T=new double[NUM_ROW][NUM_COL];
        phi=new double[NUM_ROW][NUM_COL];
        phiOld=new double[NUM_ROW][NUM_COL];
        I=new double[NUM_ROW][NUM_COL];
        Io=new double[NUM_ROW][NUM_COL];
        KI=new double[NUM_ROW][NUM_COL];
        KI_FM=new double[NUM_ROW][NUM_COL];
        inside=new double[NUM_ROW][NUM_COL];
        outside=new double[NUM_ROW][NUM_COL];
        String line=null;
        int numPixels=0;
        while((line=br.readLine())!=null)
        {
            StringTokenizer tokens=new StringTokenizer(line.trim());
            int tokenCount=tokens.countTokens();
            if(numPixels+tokenCount>NUM_COL*NUM_ROW)
            {
                throw new InvalidPixelNumberException();
            }
            for(int index=0;index<tokenCount;index++)
            {
                // Flat index to [row][column]: with 4 columns, numPixels 6 lands at row 1, column
                // 2.
                int i=numPixels/NUM_COL;
                int j=numPixels%NUM_COL;
                Io[i][j]=Double.parseDouble(tokens.nextToken().trim());
                numPixels++;
            }
        }
        if(numPixels!=NUM_COL*NUM_ROW)
        {
            throw new InvalidPixelNumberException();
        }
        }
        // image smoothing
        // using 5x5 Gaussian mask to remove the noise
        
        // never smooth the four edges
        for(int i=0;i<NUM_ROW;i++)
        {
            for(int j=0;j<NUM_COL;j++)
            {
                // Cells at least two from every edge get the 5x5 binomial kernel (rows 1 4 6 4 1,
                // weights summing to 256, hence the factor 1/256); the rest keep the raw value
                // because the kernel would run off the grid.
                if(i>=2 && i<=NUM_ROW-3 && j>=2 && j<=NUM_COL-3)
                {
                    I[i][j]=0.00390625*(Io[i-2][j-2]+4*Io[i-2][j-1]+6*Io[i-2][j]+4*Io[i-2][j+1]+Io[i-2][j+2]+4*Io[i-1][j-2]+16*Io[i-1][j-1]+24*Io[i-1][j]+16*Io[i-1][j+1]+4*Io[i-1][j+2]+6*Io[i][j-2]+24*Io[i][j-1]+36*Io[i][j]+24*Io[i][j+1]+6*Io[i][j+2]+4*Io[i+1][j-2]+16*Io[i+1][j-1]+24*Io[i+1][j]+16*Io[i+1][j+1]+4*Io[i+1][j+2]+Io[i+2][j-2]+4*Io[i+2][j-1]+6*Io[i+2][j]+4*Io[i+2][j+1]+Io[i+2][j+2]);
                }
                else
                {
                    I[i][j]=Io[i][j];
                }
            }
        }
        

        // calculate the maximum and minimum pixel values
        double minPixel=BIG_NUMBER;
        double maxPixel=SMALL_NUMBER;
        for(int i=0;i<NUM_ROW;i++)
        {
            for(int j=0;j<NUM_COL;j++)
            {
                if(minPixel>I[i][j])
                {
                    minPixel=I[i][j];
                }
                if(maxPixel<I[i][j])
                {
                    maxPixel=I[i][j];
                }
            }
        }
        // rescale the pixels into range between 0 to 255
        // newval = (oldval - min) * 255/(max - min)
        for(int i=0;i<NUM_ROW;i++)
        {
            for(int j=0;j<NUM_COL;j++)
            {
                // Min-max rescale: with min 10 and max 60, a value of 35 maps to 127.5.
                I[i][j]=((I[i][j]-minPixel)*255)/(maxPixel-minPixel);
            }
        }

        // calculate the gradient
        // the four edges are set to zero the gradient 
        for(int i=0;i<NUM_ROW;i++)
        {
            for(int j=0;j<NUM_COL;j++)
            {
                // Backward differences need row i-1 and column j-1; the two-cell margin matches
                // the smoothing margin.
                if(i>=2 && i<=NUM_ROW-3 && j>=2 && j<=NUM_COL-3)
                {
                    double Ix=I[i][j]-I[i][j-1];
                    double Iy=I[i][j]-I[i-1][j];
                    KI[i][j]=Math.sqrt((Ix*Ix)+(Iy*Iy));
                }
                else
                {
                    KI[i][j]=0;
                }
            }
        }
        
        
        // rescale the gradient into range between 0 to 255
        double minGra=BIG_NUMBER;
        double maxGra=SMALL_NUMBER;
        for(int i=0;i<NUM_ROW;i++)
        {
            for(int j=0;j<NUM_COL;j++)
            {
                if(minGra>KI[i][j])
                {
                    minGra=KI[i][j];
                }
                if(maxGra<KI[i][j])
                {
                    maxGra=KI[i][j];
                }
            }
        }
        for(int i=0;i<NUM_ROW;i++)
        {
            for(int j=0;j<NUM_COL;j++)
            {
                // Border cells were zeroed above, so minGra is 0; raising them to maxGra makes
                // them 255 after rescaling, which gives them the largest travel cost in the march.
                if(i<2 || i>NUM_ROW-3 || j<2 || j>NUM_COL-3)
                {
                    KI[i][j]=maxGra;
                }
            }
        }
        for(int i=0;i<NUM_ROW;i++)
        {
            for(int j=0;j<NUM_COL;j++)
            {
                KI[i][j]=((KI[i][j]-minGra)*255)/(maxGra-minGra);
            }
        }
        for(int i=0;i<NUM_ROW;i++)
        {
            for(int j=0;j<NUM_COL;j++)
            {
                // KI_FM lies in 0..1 here; the march turns it into a per-cell cost
                // exp(ALPHA*KI_FM), for example 1 for no edge and about 7.39 for the strongest
                // edge when ALPHA is 2.
                KI_FM[i][j]=KI[i][j]/255;
            }
        }
    }

    
    public void setImage(BufferedImage Img, BufferedImage mask, java.awt.Point PolygonCenter)
    {
        
        this.Img=Img;
        // Rows follow the image width and columns its height, so I[i][j] below samples image x =
        // i*scale and y = j*scale.
        NUM_COL = (int)(Img.getHeight()/image_scaleFactor);
        NUM_ROW = (int)(Img.getWidth()/image_scaleFactor);

        
        // initialization
        T=new double[NUM_ROW][NUM_COL];
        phi=new double[NUM_ROW][NUM_COL];
        phiOld=new double[NUM_ROW][NUM_COL];
        I=new double[NUM_ROW][NUM_COL];
        Io=new double[NUM_ROW][NUM_COL];
        KI=new double[NUM_ROW][NUM_COL];
        KI_FM=new double[NUM_ROW][NUM_COL];
        inside=new double[NUM_ROW][NUM_COL];
        outside=new double[NUM_ROW][NUM_COL];
        
        
        // 8-bit gray copy of the image, blurred with sigma gaussian_blur before sampling.
        ByteProcessor bp = (ByteProcessor)new ColorProcessor(Img).convertToByte(false);
        GaussianBlur gb = new GaussianBlur();
        gb.blur(bp, gaussian_blur);
        
        // The mask is blurred with sigma 10, so its weighting below changes gradually across the
        // mask's edges.
        ByteProcessor mask_bp = (ByteProcessor)new ColorProcessor(mask).convertToByte(true);
        GaussianBlur mask_gb = new GaussianBlur();
        mask_gb.blur(mask_bp, 10);
        
        try{
            // Writes the blurred mask to mask.png in the working directory; a write failure is
            // only logged.
            ImageIO.write(mask_bp.getBufferedImage(), "png", (new File("mask.png")));
        }
        catch(IOException ex){
            Logger.getLogger(LevelSet.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        for(int i=0;i<NUM_ROW;i++)
        {
            for(int j=0;j<NUM_COL;j++)
            {
                // Takes one pixel per cell, without averaging the other pixels in its block.
                I[i][j]=bp.get((int)(i*image_scaleFactor),(int)(j*image_scaleFactor));            }
        }

        // calculate the maximum and minimum pixel values
        double minPixel=BIG_NUMBER;
        double maxPixel=SMALL_NUMBER;
        for(int i=0;i<NUM_ROW;i++)
        {
            for(int j=0;j<NUM_COL;j++)
            {
                if(minPixel>I[i][j])
                {
                    minPixel=I[i][j];
                }
                if(maxPixel<I[i][j])
                {
                    maxPixel=I[i][j];
                }
            }
        }
        // rescale the pixels into range between 0 to 255
        // newval = (oldval - min) * 255/(max - min)
        for(int i=0;i<NUM_ROW;i++)
        {
            for(int j=0;j<NUM_COL;j++)
            {
                I[i][j]=((I[i][j]-minPixel)*255)/(maxPixel-minPixel);
            }
        }
        System.out.println("BLACK=" + Color.BLACK.getRGB());
        // Gradient branch: backward differences, zero on a two-cell border; the border is raised
        // to maxGra below.
        if(EdgeDetectionAlgorithm == 0){
            // calculate the gradient
            // the four edges are set to zero the gradient 
            for(int i=0;i<NUM_ROW;i++)
            {
                for(int j=0;j<NUM_COL;j++)
                {
                    if(i>=2 && i<=NUM_ROW-3 && j>=2 && j<=NUM_COL-3)
                    {
                        double Ix=I[i][j]-I[i][j-1];
                        double Iy=I[i][j]-I[i-1][j];
                        KI[i][j]=Math.sqrt((Ix*Ix)+(Iy*Iy));
                    }
                    else
                    {
                        KI[i][j]=0;
                    }
                }
            }
        }
        else{
            // lungEdges of the 8-bit image shrunk to the grid, indexed [x][y] like [row][col].
            KI = lungEdges(bp.resize(NUM_ROW, NUM_COL));
        }
       
        double minGra=BIG_NUMBER;
        double maxGra=SMALL_NUMBER;
        for(int i=0;i<NUM_ROW;i++)
        {
            for(int j=0;j<NUM_COL;j++)
            {
                if(minGra>KI[i][j])
                {
                    minGra=KI[i][j];
                }
                if(maxGra<KI[i][j])
                {
                    maxGra=KI[i][j];
                }
            }
            
        }

            for(int i=0;i<NUM_ROW;i++)
            {
            for(int j=0;j<NUM_COL;j++)
            {
                // Raising the border to the maximum gives it the top value after rescaling and
                // before mask weighting. In the gradient branch minGra is 0 because the border was
                // zeroed; in the lungEdges branch minGra is the smallest lungEdges value.
                if(i<2 || i>NUM_ROW-3 || j<2 || j>NUM_COL-3)
                {
                    KI[i][j]=maxGra;
                }
            }
        }
        
        for(int i=0;i<NUM_ROW;i++)
        {
            for(int j=0;j<NUM_COL;j++)
            {
                // Min and max were taken before the mask weighting below, so values can leave
                // 0..255. Dividing by (mask+1)/256 boosts the gradient where the blurred mask is
                // dark: mask 63 turns 100 into 400, mask 255 leaves it at 100, and mask 0 turns it
                // into 25600.
                KI[i][j]=(((KI[i][j]-minGra)*255)/(maxGra-minGra));
                // weight the gradient by the blurred mask
                KI[i][j] = KI[i][j]/((mask_bp.get((int)(i*image_scaleFactor),(int)(j*image_scaleFactor))+1)/256.0);
            }
        }        
        
        for(int i=0;i<NUM_ROW;i++)
        {
            for(int j=0;j<NUM_COL;j++)
            {
                // Because of the mask weighting, KI_FM is not capped at 1 here; a weighted KI of
                // 25600 gives a KI_FM of about 100.
                KI_FM[i][j]=KI[i][j]/255;
                
            }
        }
        
        System.out.println("FMSteps=" + FMSteps);
    }
    
    
    /**
     * Euclidean distance from grid cell (row i, column j) to PolygonCenter, pairing the point's x
     * with the column and its y with the row.
     */
    public double distanceFromPolyCenter(int i, int j, java.awt.Point PolygonCenter) {
        return (Math.sqrt((Math.abs(PolygonCenter.x-j))*(Math.abs(PolygonCenter.x-j))+(Math.abs(PolygonCenter.y-i))*(Math.abs(PolygonCenter.y-i))));
    }
    
    /**
     * Takes the other instance's three march lists by reference, so both instances then share and
     * modify the same Vector objects.
     */
    public void getFMresult(LevelSet lsold)
    {
        this.alive=lsold.alive;
        this.close=lsold.close;
        this.farAway=lsold.farAway;
    }
    
    /**
     * Empties alive and refills it with cells of negative phi; the returned Vector is the alive
     * field itself. Points here are built as (i, j), row first.
     */
    public Vector getNBalive()
    {
       this.alive.removeAllElements();
	    for(int i=0;i<NUM_ROW;i++){
	        for(int j=0;j<NUM_COL;j++){
		   if(phi[i][j]<0.0){
		     alive.addElement(new Point(i,j));
			}
			
		}	
	   }

	return alive;
  }
  
  /**
   * Same scan for cells where phi is exactly 0, kept in close, again built row first.
   */
  public Vector getNBclose()
  {
       this.close.removeAllElements();
	   for(int i=0;i<NUM_ROW;i++){
	        for(int j=0;j<NUM_COL;j++){
		   if(phi[i][j]==0.0){
		     close.addElement(new Point(i,j));
			}
			
		}	
	   }
	return close;
  }
  
  /**
   * Same scan for cells with positive phi, kept in farAway, again built row first.
   */
  public Vector getNBfaraway()
  {
       this.farAway.removeAllElements();
	 
      for(int i=0;i<NUM_ROW;i++){
	        for(int j=0;j<NUM_COL;j++){
		   if(phi[i][j]>0.0){
		     farAway.addElement(new Point(i,j));
			}
			
		}	
	   }	
	   return farAway;
  }
  
  /**
   * These setters replace the lists by reference; no copy is made.
   */
  public void setalive(Vector oldalive){
		this.alive=oldalive;
	}
	public void setclose(Vector oldclose){
		this.close=oldclose;
	}
	public void setfarAway(Vector oldfarAway){
		this.farAway=oldfarAway;
	}
	
	/**
	 * Rebuilds the march lists from another instance's phi: negative cells are appended to alive,
	 * which is not emptied first, and positive cells refill farAway. close becomes that instance's
	 * frontLine object, and cells with phi exactly 0 go to neither list. Points are built (column,
	 * row).
	 */
	public void getNBresult(LevelSet lsold)
	{
		close.removeAllElements();
		farAway.removeAllElements();
		for(int i=0;i<NUM_ROW;i++){
	        for(int j=0;j<NUM_COL;j++){
		   if(lsold.phi[i][j]<0.0){
		     alive.addElement(new Point(j,i));
			}
			
		    if(lsold.phi[i][j]>0.0){
				farAway.addElement(new Point(j,i));
				}
				
			}	
		}
		
		close=lsold.frontLine;
		
	}
	
    /**
     * Returns the intensity grid itself, so callers see later changes to it.
     */
    public double[][] getPixels()
    {
        return I;
    }
    public int getRow()
    {
        return NUM_ROW;
    }
    
    public int getCol()
    {
        return NUM_COL;
    }
    
    /**
     * Resets all four lists, puts every cell in farAway with time Integer.MAX_VALUE, then seeds
     * each point. A PixelRemovalException from a seed that already left farAway, such as a
     * repeated seed or one within two cells of an earlier seed, stops the remaining seeds.
     */
    private void initializeFastMarch(Vector seedPoints) throws PixelRemovalException
    {
        alive.removeAllElements();
        close.removeAllElements();
        farAway.removeAllElements();
        neighbour.removeAllElements();
        // Step 1.1 initialize T
        for(int i=0;i<NUM_ROW;i++)
        {
            for(int j=0;j<NUM_COL;j++)
            {
                farAway.addElement(new Point(j,i));
                // Integer.MAX_VALUE is large but finite, so squaring it in updateT stays within
                // double range and the comparisons there still order it above real times.
                T[i][j]=Integer.MAX_VALUE;
            }
        }
        
        // Step 1.2 initialize the seeds
        // put them into alive and their neighbours into close
        int numFrontPoints=seedPoints.size();
        for(int i=0;i<numFrontPoints;i++)
        {
            Point p=(Point)seedPoints.elementAt(i);
            // The point's x (column) is passed as OJ and its y (row) as OI.
            initialFMAux(p.getX(),p.getY());
        }
        
       
    }
    /**
     * A seed on the grid edge has a neighbour outside the grid, which is not in farAway, so
     * removeElement throws before any array is indexed out of range.
     */
    private void initialFMAux(int OJ, int OI) throws PixelRemovalException
    {
        // The initial surface OI, OJ is set to 0
        removeElement(farAway,new Point(OJ,OI));
        alive.addElement(new Point(OJ,OI));
        T[OI][OJ]=0;
        // The NEIGHBOURING points to OI,OJ must be in CLOSE
        // and T(Neighbour)=1/f(Neighbour)
        removeElement(farAway,new Point(OJ-1,OI));
        removeElement(farAway,new Point(OJ+1,OI));
        removeElement(farAway,new Point(OJ,OI-1));
        removeElement(farAway,new Point(OJ,OI+1));
        
        close.addElement(new Point(OJ-1,OI));
        close.addElement(new Point(OJ+1,OI));
        close.addElement(new Point(OJ,OI-1));
        close.addElement(new Point(OJ,OI+1));
        
        
        // Neighbour time is 1/speed with speed exp(-ALPHA*KI_FM), which is exp(ALPHA*KI_FM): 1 on
        // a flat area, about 7.39 where KI_FM is 1 and ALPHA is 2.
        T[OI][OJ-1]=1.0/Math.exp(-1.0*ALPHA*KI_FM[OI][OJ-1]);
        T[OI][OJ+1]=1.0/Math.exp(-1.0*ALPHA*KI_FM[OI][OJ+1]);
        T[OI-1][OJ]=1.0/Math.exp(-1.0*ALPHA*KI_FM[OI-1][OJ]);
        T[OI+1][OJ]=1.0/Math.exp(-1.0*ALPHA*KI_FM[OI+1][OJ]);
      
    }
    
    /**
     * Linear scans over the lists, so each check costs time in proportion to the list size.
     */
    private boolean isAlivePoint(Point p)
    {
        int numAlivePoints=alive.size();
        for(int i=0;i<numAlivePoints;i++)
        {
            if(p.equals((Point)alive.elementAt(i)))
            {
                return true;
            }
        }
        return false;
    }
    
    private boolean isClosePoint(Point p)
    {
        int numClosePoints=close.size();
        for(int i=0;i<numClosePoints;i++)
        {
            if(p.equals((Point)close.elementAt(i)))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Runs FMSteps steps of fast marching: each step moves the close cell with the smallest T to
     * alive, pulls its four neighbours that are not alive into close, and recomputes their times
     * with updateT. Any exception ends the march at that step, leaving the lists and T as they
     * are; startFastMarch only logs it.
     */
    private void march()  throws SmallestTException,PixelRemovalException,BoundaryReachedException,NoRootFoundException
    {
        for(int i=0;i<FMSteps;i++)
        {
            int numClosePoints=close.size();
            double min=BIG_NUMBER;
            int rowMin=-1;
            int colMin=-1;
            for(int j=0;j<numClosePoints;j++)
            {
                Point tmpPoint=(Point)close.elementAt(j);
                // Strict comparison: among equal times, the earliest entry in close wins.
                if(min>T[tmpPoint.getY()][tmpPoint.getX()])
                {
                    min=T[tmpPoint.getY()][tmpPoint.getX()];
                    rowMin=tmpPoint.getY();
                    colMin=tmpPoint.getX();
                }
            }
            // Both still -1 means close was empty.
            if(rowMin==-1 && colMin==-1)
            {
                throw new SmallestTException();
            }
            else
            {
                // Step 3.3 transfer the smallest to alive
                alive.addElement(new Point(colMin,rowMin));
                // The cell joins alive on the line above before its neighbours are checked, so
                // checkNeighbour cannot send it back to close.
                removeElement(close,new Point(colMin,rowMin));
                
                // Step 3.4 update the T values of neighbouring pixels
                neighbour.removeAllElements();
                checkNeighbour(new Point(colMin-1,rowMin));
                checkNeighbour(new Point(colMin+1,rowMin));
                checkNeighbour(new Point(colMin,rowMin-1));
                checkNeighbour(new Point(colMin,rowMin+1));
                
                
                
                // Every queued neighbour, new or already in close, is recomputed from the current
                // times; updateT on a cell in the outer ring throws BoundaryReachedException,
                // which ends the march.
                int numNeighbourPoints=neighbour.size();
                for(int k=0;k<numNeighbourPoints;k++)
                {
                    Point tmpPoint=(Point)neighbour.elementAt(k);
                    T[tmpPoint.getY()][tmpPoint.getX()]=updateT(tmpPoint.getY(),tmpPoint.getX());
                }
            }
        }
    }
    
    /**
     * Alive cells are ignored; a close cell is only queued for update; any other cell must be in
     * farAway, moves to close and is queued. A cell outside the grid is in neither list, so
     * removeElement throws.
     */
    private void checkNeighbour(Point p) throws PixelRemovalException
    {
        if(isAlivePoint(p)==false)
        {
            if(isClosePoint(p)==true)
            {
                neighbour.addElement(p);
            }
            else
            {
                removeElement(farAway,p);
                close.addElement(p);
                neighbour.addElement(p);
            }
        }
    }
    
    /**
     * Removes the first equal Point and checks that the size dropped by exactly one; an absent
     * point throws PixelRemovalException.
     */
    private void removeElement(Vector set,Point p) throws PixelRemovalException
    {
        int numElements=set.size();
        for(int i=0;i<numElements;i++)
        {
            Point tmpPoint=(Point)set.elementAt(i);
            if(p.equals(tmpPoint))
            {
                set.removeElement(tmpPoint);
                if(set.size()!=numElements-1)
                {
                    throw new PixelRemovalException();
                }
                return;// quit this method
            }
        }
        throw new PixelRemovalException();
    }
    
    /**
     * Solves the discrete eikonal equation at (i, j) with cost K = exp(ALPHA*KI_FM). Roots 0-7
     * come from the two-sided case (T-a)^2 + (T-b)^2 = K^2, rewritten as 2T^2 - 2(a+b)T + a^2 +
     * b^2 - K^2 = 0, for each pairing of a horizontal neighbour a with a vertical neighbour b.
     * Roots 8-15 are one-sided, T = neighbour ± K. A root counts only if it uses the smaller
     * neighbour on each axis and is not below the neighbours it uses; one-sided roots also must
     * not exceed the other axis's neighbours. The largest valid root wins.
     */
    private double updateT(int i,int j) throws BoundaryReachedException,NoRootFoundException
    {
        double[] root =new double[16];
        boolean[] valid =new boolean[16];
        if(i>0 && i<NUM_ROW-1 && j>0 && j<NUM_COL-1)
        {
            double K=1.0/Math.exp(-1.0*ALPHA*KI_FM[i][j]);
            root[0]=f1(2,-2.0*(T[i][j-1]+T[i-1][j]),T[i][j-1]*T[i][j-1]+T[i-1][j]*T[i-1][j]-K*K);
            root[1]=f2(2,-2.0*(T[i][j-1]+T[i-1][j]),T[i][j-1]*T[i][j-1]+T[i-1][j]*T[i-1][j]-K*K);
            
            root[2]=f1(2,-2.0*(T[i][j-1]+T[i+1][j]),T[i][j-1]*T[i][j-1]+T[i+1][j]*T[i+1][j]-K*K);
            root[3]=f2(2,-2.0*(T[i][j-1]+T[i+1][j]),T[i][j-1]*T[i][j-1]+T[i+1][j]*T[i+1][j]-K*K);
            
            root[4]=f1(2,-2.0*(T[i][j+1]+T[i-1][j]),T[i][j+1]*T[i][j+1]+T[i-1][j]*T[i-1][j]-K*K);
            root[5]=f2(2,-2.0*(T[i][j+1]+T[i-1][j]),T[i][j+1]*T[i][j+1]+T[i-1][j]*T[i-1][j]-K*K);
            
            root[6]=f1(2,-2.0*(T[i][j+1]+T[i+1][j]),T[i][j+1]*T[i][j+1]+T[i+1][j]*T[i+1][j]-K*K);
            root[7]=f2(2,-2.0*(T[i][j+1]+T[i+1][j]),T[i][j+1]*T[i][j+1]+T[i+1][j]*T[i+1][j]-K*K);
            
            
            root[8]=T[i][j-1]+K;
            root[9]=T[i][j-1]-K;
            root[10]=T[i][j+1]+K;
            root[11]=T[i][j+1]-K;
            root[12]=T[i-1][j]+K;
            root[13]=T[i-1][j]-K;
            root[14]=T[i+1][j]+K;
            root[15]=T[i+1][j]-K;
            for(int m=0;m<16;m++)
            {
                valid[m]=false;
            }
            
            // Example with K 1, left and up both 0, right and down at Integer.MAX_VALUE: 2T^2 - 1
            // = 0 gives root[0] ≈ 0.707 (valid) and root[1] ≈ -0.707 (invalid), and root[8] = 1
            // fails because it exceeds the vertical neighbour 0, so 0.707 is returned. A negative
            // discriminant makes Math.sqrt return NaN, and every comparison with NaN is false, so
            // such roots never become valid.
            if(T[i][j-1]<=T[i][j+1] && root[0]>=T[i][j-1] && T[i-1][j]<=T[i+1][j] && root[0]>=T[i-1][j])
            {
                valid[0]=true;
            }
            if(T[i][j-1]<=T[i][j+1] && root[1]>=T[i][j-1] && T[i-1][j]<=T[i+1][j] && root[1]>=T[i-1][j])
            {
                valid[1]=true;
            }
            
            if(T[i][j-1]<=T[i][j+1] && root[2]>=T[i][j-1] && T[i-1][j]>=T[i+1][j] && root[2]>=T[i+1][j])
            {
                valid[2]=true;
            }
            if(T[i][j-1]<=T[i][j+1] && root[3]>=T[i][j-1] && T[i-1][j]>=T[i+1][j] && root[3]>=T[i+1][j])
            {
                valid[3]=true;
            }
            
            if(T[i][j-1]>=T[i][j+1] && root[4]>=T[i][j+1] && T[i-1][j]<=T[i+1][j] && root[4]>=T[i-1][j])
            {
                valid[4]=true;
            }
            if(T[i][j-1]>=T[i][j+1] && root[5]>=T[i][j+1] && T[i-1][j]<=T[i+1][j] && root[5]>=T[i-1][j])
            {
                valid[5]=true;
            }
            
            if(T[i][j-1]>=T[i][j+1] && root[6]>=T[i][j+1] && T[i-1][j]>=T[i+1][j] && root[6]>=T[i+1][j])
            {
                valid[6]=true;
            }
            if(T[i][j-1]>=T[i][j+1] && root[7]>=T[i][j+1] && T[i-1][j]>=T[i+1][j] && root[7]>=T[i+1][j])
            {
                valid[7]=true;
            }
            
            if(T[i][j-1]<=T[i][j+1] && root[8]>=T[i][j-1] && root[8]<=T[i-1][j] && root[8]<=T[i+1][j])
            {
                valid[8]=true;
            }
            if(T[i][j-1]<=T[i][j+1] && root[9]>=T[i][j-1] && root[9]<=T[i-1][j] && root[9]<=T[i+1][j])
            {
                valid[9]=true;
            }
            
            
            if(T[i][j-1]>=T[i][j+1] && root[10]>=T[i][j+1] && root[10]<=T[i-1][j] && root[10]<=T[i+1][j])
            {
                valid[10]=true;
            }
            if(T[i][j-1]>=T[i][j+1] && root[11]>=T[i][j+1] && root[11]<=T[i-1][j] && root[11]<=T[i+1][j])
            {
                valid[11]=true;
            }
            
            if(root[12]<=T[i][j-1] && root[12]<=T[i][j+1] && T[i-1][j]<=T[i+1][j] && root[12]>=T[i-1][j])
            {
                valid[12]=true;
            }
            if(root[13]<=T[i][j-1] && root[13]<=T[i][j+1] && T[i-1][j]<=T[i+1][j] && root[13]>=T[i-1][j])
            {
                valid[13]=true;
            }
            if(root[14]<=T[i][j-1] && root[14]<=T[i][j+1] && T[i-1][j]>=T[i+1][j] && root[14]>=T[i+1][j])
            {
                valid[14]=true;
            }
            if(root[15]<=T[i][j-1] && root[15]<=T[i][j+1] && T[i-1][j]>=T[i+1][j] && root[15]>=T[i+1][j])
            {
                valid[15]=true;
            }
            double largestRoot=SMALL_NUMBER;
            for(int n=0;n<16;n++)
            {
                if(valid[n]==true && largestRoot < root[n])// the largest root
                {
                    largestRoot=root[n];
                }
            }
            // Only a valid root can replace the sentinel, so equality here means none was found.
            if(largestRoot==SMALL_NUMBER )
            {
                throw new NoRootFoundException();
            }
            else
            {
                return(largestRoot);
            }
        }
        else
        {
            throw new BoundaryReachedException();
        }
    }
    
    /**
     * The + and − roots of the quadratic formula for aT^2 + bT + c = 0; updateT always passes a =
     * 2.
     */
    private double f1(double a,double b,double c)
    {
        
        return (((-1.0*b)+Math.sqrt((b*b)-4.0*a*c))/(2.0*a));
    }
    
    private double f2(double a,double b,double c)
    {
        return (((-1.0*b)-Math.sqrt((b*b)-4.0*a*c))/(2.0*a));
    }
    ////////////////////////////level set
    
    private void initializePhi()
	{
		// Zeros phi; cells left in close keep this 0 and form the starting front.
		for (int i = 0; i < NUM_ROW; i++) {
			for (int j = 0; j < NUM_COL; j++) {
				phi[i][j]=0.0;
			}
		}
	}
    
    /**
     * Appends the close list to frontLine, sharing the same Point objects; startLevelSet empties
     * frontLine first.
     */
    private void initializeFront()
    {
        int numClosePoints=close.size();
            for (int i = 0; i < numClosePoints; i++) {
                frontLine.addElement((Point)close.elementAt(i));
            }
			
    }
    
     /**
      * Signed distance start: each alive cell gets minus its Euclidean distance to the nearest
      * front cell, and each farAway cell plus that distance. With an empty front the distance
      * stays Double.MAX_VALUE. The cost grows with cell count times front size.
      */
     private void initializeNonFront()
     {
     	double min_distance=0.0;
     	int numFrontPoints=frontLine.size();
         int numAlivePoints=alive.size();
         int numFarAwayPoints = farAway.size();
         
         for (int i = 0; i < numAlivePoints; i++) {
         	min_distance=BIG_NUMBER;
             Point tmpPoint = (Point)alive.elementAt(i);
         	for (int k = 0; k < numFrontPoints; k++) {
         		double dist = tmpPoint.distance(frontLine.elementAt(k));
         		if(dist < min_distance)	
         			min_distance = dist;
         		}
         		phi[tmpPoint.getY()][tmpPoint.getX()]=(-1)*min_distance; //inside 
     	}
         for (int i = 0; i < numFarAwayPoints; i++) {
         	min_distance=BIG_NUMBER;
             Point tmpPoint = (Point)farAway.elementAt(i);
         	for (int k = 0; k < numFrontPoints; k++) {
         		double dist = tmpPoint.distance(frontLine.elementAt(k));
         		if(dist < min_distance)	
         			min_distance = dist;
         		}
         		phi[tmpPoint.getY()][tmpPoint.getX()]=min_distance;//outside
     	}	
         
         
     }
     
     private boolean isFrontPoint(Point p)
     {
         
         int numFrontPoints = frontLine.size();
         for (int i = 0; i < numFrontPoints; i++) {
	         	if(p.equals(frontLine.elementAt(i)))
	         	{
	         	    return true;
	         	}
	         }
         return false;
	        
     }
     
      /**
       * True when the 2x2 block with (i, j) at its top-left holds a strictly positive and a
       * strictly negative phi; zeros count as neither. For example, -0.5, 0.3, 1, 2 gives true,
       * while 0, 0, 1, 2 gives false. The last row and column have no full block and return false.
       */
      private boolean newFrontPoint(int i, int j) 
     {
     	double max_phi=0;
     	double min_phi=0;
        if (i != NUM_ROW-1 && j!=NUM_COL-1 ){
        	max_phi = Math.max(Math.max(phi[i][j], phi[i+1][j]), Math.max(phi[i][j+1], phi[i+1][j+1]));
        	min_phi = Math.min(Math.min(phi[i][j], phi[i+1][j]), Math.min(phi[i][j+1], phi[i+1][j+1]));
        
        	if(max_phi>0 && min_phi<0) 
                    return true;
        	else
        	  return false;
        }
         return false;
     }
     
    
    
    /**
     * Rebuilds frontLine from every cell whose block straddles zero, then zeroes phi at those
     * cells. The zeroing comes after the scan, so it cannot change which blocks straddle zero
     * during the scan.
     */
    private void setFront()
    {
        // reset the frontline
            frontLine.removeAllElements();

             for (int i = 0; i < NUM_ROW; i++) {
                 for (int j = 0; j < NUM_COL; j++) {
                 	if(newFrontPoint(i,j)){
                 		frontLine.addElement(new Point(j, i));//x and y respectively
                 	}
                }
            }
            
            int numFrontPoints = frontLine.size();
	     	for (int i = 0; i < numFrontPoints; i++) {
	                 Point tmpPoint = frontLine.elementAt(i);
	                 phi[tmpPoint.getY()][tmpPoint.getX()]=0;
	             }
    }
    
    /**
     * Resets every non-front cell to its distance from the nearest front cell: negative where
     * phiOld was negative, positive otherwise, including where phiOld was 0. It needs storePhi to
     * have copied phi first. Each cell pays a front-membership scan plus a distance scan.
     */
    private void setNonFront()
    {
    	double min_distance=0.0;
     	int numFrontPoints=frontLine.size();

         for (int i = 0; i < NUM_ROW; i++) {
             for (int j = 0; j < NUM_COL; j++) {
             	Point tmpPoint= new Point(j, i);
             	if(!isFrontPoint(tmpPoint))
                        {
             		  	min_distance=BIG_NUMBER;
	                    for (int k = 0; k < numFrontPoints; k++) {
	                        double dist = tmpPoint.distance(frontLine.elementAt(k));
	                            if(dist < min_distance)	
	                                min_distance = dist;
	                            }
                            
                            if(phiOld[i][j]<0)
                            { 
                                phi[i][j]=(-1)*min_distance;
                            }//upgrade from the old level set
	                    else {
	                    phi[i][j]=min_distance;//new pixels outside
                         }
                    }
            }
        }
    }
   
     
   
    
    /**
     * Example with bandWidth 5: cells with |phi| up to 5 are evolved, and cells with |phi| from 3
     * to 4 form the boundary ring whose phi values are saved in testNB.
     */
    private void setNarrowBand()
    {

        narrowBand.removeAllElements();
        nbBoundary.removeAllElements();
        testNB.removeAllElements();
        for (int i = 0; i < NUM_ROW; i++) {
            for (int j = 0; j < NUM_COL; j++) {
            	if(Math.abs(phi[i][j])<=bandWidth){
                    narrowBand.addElement(new Point(j, i));
            	}
            	if(Math.abs(phi[i][j])>=bandWidth-2 && Math.abs(phi[i][j])<=bandWidth-1){
                    nbBoundary.addElement(new Point(j, i));
            		testNB.addElement(new Double(phi[i][j]));
            	}
            }
        }
    }
    
    /**
     * True once any ring cell's phi has the opposite sign to its saved value (product below zero);
     * a 0 on either side does not count.
     */
    private boolean reachNBBoundary() {
    	int numNBBPoints=nbBoundary.size();
    	for (int i = 0; i < numNBBPoints; i++) {
    		Point tmpPoint= (Point)nbBoundary.elementAt(i);
    		double oldValue =((Double)testNB.elementAt(i)).doubleValue();
    		if (phi[tmpPoint.getY()][tmpPoint.getX()]*oldValue<0){
    			return true;
    		} 
    	}
    	return false;
    }

    
    /**
     * One explicit time step on the narrow band. The first pass builds H-weighted intensity sums
     * and the means c1 and c2. The second pass moves phi by an outward force FA times the upwind
     * gradient and a curvature term weighted by EPSILON, both scaled by an edge stopping factor,
     * plus an attraction term weighted by BETA. Only band cells more than three cells from every
     * edge are changed.
     */
    private void updatePhi()
    {

        diracPhi=new double[NUM_ROW][NUM_COL];
        heavPhi=new double[NUM_ROW][NUM_COL];
    	int numNBPoints=narrowBand.size();
                for (int n = 0; n < numNBPoints; n++){
                    int i=((Point)narrowBand.elementAt(n)).getY();
                    int j=((Point)narrowBand.elementAt(n)).getX();
                    if (i>2 && i<NUM_ROW-3 && j>2 && j<NUM_COL-3){
                       // Smoothed Heaviside: phi 0 gives 0.5, phi equal to EPSILON gives 0.75, and
                       // large negative phi approaches 0.
                       heavPhi[i][j]=0.5*(1.0+(2.0/pi)*Math.atan((phi[i][j]/EPSILON)));
                       H_phi=heavPhi[i][j];
                       H_phi_minus=1-H_phi;
                       c_u_H_phi+=I[i][j]*H_phi;
                       c_H_phi+=H_phi;
                       c_u_H_phi_minus+=I[i][j]*H_phi_minus;
                       c_H_phi_minus+=H_phi_minus;
                       c11=c_u_H_phi;
                       c12=c_H_phi;
                       c21=c_u_H_phi_minus;
                       c22=c_H_phi_minus; 
                    }    
                   // The 0.00001 keeps the quotient finite when the weight sum is 0.
                   c1=c11/(c12+0.00001);
                   c2=c21/(c22+0.00001);
                }
        for (int n = 0; n < numNBPoints; n++){
                int i=((Point)narrowBand.elementAt(n)).getY();
                int j=((Point)narrowBand.elementAt(n)).getX();
	        if (i>2 && i<NUM_ROW-3 && j>2 && j<NUM_COL-3){
	        	double  Dx_minus, Dx_plus, Dy_minus, Dy_plus;
	        	double  Dx_max, Dx_min, Dy_max, Dy_min;
                        double  sum_adv, delta_phi;
	      		// Upwind choice for a front moving outward: the max of the backward difference
	      		// with 0 and the min of the forward difference with 0.
	      		Dx_minus  = (phi[i][j]-phi[i][j-1])/DELTA_X; // x-branch backward difference
				Dx_plus  =  (phi[i][j+1]-phi[i][j])/DELTA_X; // x-branch forward difference
				Dy_minus  = (phi[i][j]-phi[i-1][j])/DELTA_Y; // y-branch backward difference
				Dy_plus  =  (phi[i+1][j]-phi[i][j])/DELTA_Y; // y-branch forward difference	

				Dx_max =  Math.max(Dx_minus, 0.0);
				Dx_min =  Math.min(Dx_plus, 0.0);
				Dy_max =  Math.max(Dy_minus, 0.0);
				Dy_min =  Math.min(Dy_plus, 0.0);
              	// Example with phi -1, 0, 1 along the row (left, centre, right) and no change
              	// across rows: Dx_minus 1 and Dx_plus 1 give Dx_max 1 and Dx_min 0, so sum_adv is
              	// 1.
              	sum_adv=   Math.sqrt(Dx_max*Dx_max+Dx_min*Dx_min+Dy_max*Dy_max+Dy_min*Dy_min);	//get the sum of the magnitudes of two  directions
              	delta_phi = Math.sqrt(((phi[i+1][j]-phi[i-1][j])*(phi[i+1][j]-phi[i-1][j])/4.0)+((phi[i][j+1]-phi[i][j-1])*(phi[i][j+1]-phi[i][j-1])/4.0));// get the magnitude of the phi gradient at the point
              	
				/* Calculate level set curvature */
				double phi_x  = (phi[i][j+1]-phi[i][j-1])/(2.0*DELTA_X); /* x-direction partial derivative for curvature*/
				double phi_y  = (phi[i+1][j]-phi[i-1][j])/(2.0*DELTA_Y); /* y-direction partial derivative for curvature*/
				double phi_xx = (phi[i][j+1]+phi[i][j-1]-2.0*phi[i][j])/(DELTA_X); /* x-direction second partial derivative for curvature*/
				double phi_yy = (phi[i+1][j]+phi[i-1][j]-2.0*phi[i][j])/(DELTA_Y); /* y-direction second partial derivative for curvature*/
				double phi_xy = (phi[i+1][j+1]+phi[i-1][j-1]-phi[i-1][j+1]-phi[i+1][j-1])/(4.0*DELTA_X*DELTA_Y); /* xy-direction partial derivative for curvature */
				
                double k = 0;
                // A flat spot has no defined normal, so curvature is taken as 0 there to avoid
                // dividing by zero.
                if(phi_x==0 && phi_y==0)k=0;
                else{
				k = (phi_xx*phi_y*phi_y-2.0*phi_x*phi_y*phi_xy+phi_yy*phi_x*phi_x)/Math.pow(phi_x*phi_x+phi_y*phi_y,1.5);
                }				

				/*Calculate Keu Attraction Term*/
                                double K_I = (1.0/(1+Math.abs(KI[i][j])));
                                // K_I above is 1 where KI is 0 and 0.01 where KI is 99, so the
                                // outward force and the smoothing nearly stop on strong edges. The
                                // attraction term is the dot product of the negated backward
                                // differences of KI with the backward differences of phi, scaled
                                // by BETA.
                                double Ix_KI = -1.0*(KI[i][j] - KI[i][j-1]);
                                double Iy_KI = -1.0*(KI[i][j] - KI[i-1][j]);
                                double Ix_phi = (phi[i][j] - phi[i][j-1]);
                                double Iy_phi = (phi[i][j] - phi[i-1][j]);
                                double sum_att = Ix_KI*Ix_phi+Iy_KI*Iy_phi;
                                
                                 
                        // phi is overwritten in place a few lines down, so band cells later in
                        // narrowBand's row-by-row order read neighbours already updated in this
                        // pass. Example with DELTA_T 0.1, K_I 1, sum_adv 1, FA 20 and no curvature
                        // or attraction: phi drops by 2.
                        inside[i][j]=Math.pow(I[i][j]-c1,2);
                        outside[i][j]=Math.pow(I[i][j]-c2,2);
            diracPhi[i][j]=(1.0/pi)*(EPSILON/(EPSILON*EPSILON+phi[i][j]*phi[i][j]));
              
                          /*Update the Level Set Function*/      
                            phi[i][j] = phi[i][j]- DELTA_T * K_I*(sum_adv*FA- EPSILON * k * delta_phi)+DELTA_T*BETA*sum_att;           
			}
		}
    }
  /**
   * Snapshot that setNonFront uses to keep each cell's inside or outside sign across
   * reinitialization.
   */
  private void storePhi(){
    for (int i = 0; i < NUM_ROW; i++) {
      for (int j = 0; j <NUM_COL; j++) {
        phiOld[i][j]=phi[i][j];
      }
    }
   }
    

    /**
     * These getters return the live lists, not copies; changes by the caller affect this instance.
     */
    public Vector getFront(){
        return frontLine;
    }
    
       /**
        * Converts front entry i to a java.awt.Point with x the grid column and y the grid row,
        * still in grid units.
        */
       public java.awt.Point getPointFromFrontLine(int i) {
           return new java.awt.Point(frontLine.get(i).getX(), frontLine.get(i).getY());
    }
    
    public Vector getAlive(){
        return alive;
    }   
    
    public Vector getFaraway(){
        return farAway;
    }
    
    public Vector getClose(){
        return close;
    }     
    
    public Vector getNeighbour(){
        return neighbour;
    }     
    
    public Vector getFarAway()
    {
        return farAway;
    }
    
    /**
     * Apart from EdgeDetectionAlgorithm, these fields are static, so the values apply to every
     * LevelSet instance. gaussian_blur and edge_detection take effect only at the next setImage
     * call.
     */
    public void setParameters(int fm_iter,
                         double fm_alpha,
                         int ls_inner_iter,
                         int ls_outer_iter,
                         double ls_delta_t,
                         int ls_bandwidth,
                         double ls_epsilon,
                         double ls_beta,
                         int gaussian_blur,
                         int edge_detection)
    {
        // Assigning through this still writes the static fields; ls_bandwidth widens from int to
        // double.
        this.FMSteps = fm_iter;
        this.ALPHA = fm_alpha;
        this.iter_inner = ls_inner_iter;
        this.iter_outer = ls_outer_iter;
        this.DELTA_T = ls_delta_t;
        this.bandWidth = ls_bandwidth;
        this.EPSILON = ls_epsilon;
        this.BETA = ls_beta;
        this.gaussian_blur = gaussian_blur;
        this.EdgeDetectionAlgorithm = edge_detection;
    }
    
    /**
     * Seeds, then marches. Every exception is logged at SEVERE and swallowed, so reaching the grid
     * border or running out of close cells ends the march with the lists in their current state.
     * The march runs even when seeding failed part way.
     */
    public void startFastMarch(Vector seedPoints) 
    {
        try {
            initializeFastMarch(seedPoints);
        } catch (PixelRemovalException ex) {
            Logger.getLogger(LevelSet.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            try {
                march();
            } catch (SmallestTException ex) {
                Logger.getLogger(LevelSet.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (PixelRemovalException ex) {
            Logger.getLogger(LevelSet.class.getName()).log(Level.SEVERE, null, ex);
        } catch (BoundaryReachedException ex) {
            Logger.getLogger(LevelSet.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoRootFoundException ex) {
            Logger.getLogger(LevelSet.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Builds phi from the march lists, with close cells as the zero front, then runs iter_outer
     * rounds of iter_inner updatePhi steps, each round followed by reinitialization. With
     * iter_outer 0 the front stays the march's close list.
     */
    public void startLevelSet() 
    {
        
        frontLine.removeAllElements();
        narrowBand.removeAllElements();
        nbBoundary.removeAllElements();
        testNB.removeAllElements();
        
         /* set up initial values*/
         initializePhi();
          
         initializeFront();
         initializeNonFront();         
         setNarrowBand();
 		
         /* update phiequation*/
         for (int iter = 0; iter < iter_outer; iter++) {
    		for (int m = 0; m < iter_inner; m++) {
	    		updatePhi();
	    		// Progress output carrying the outer index and the one-based inner step.
	    		System.out.println("\ufffd\ufffd\ufffd\ufffd"+iter+" \ufffd\u06b5\ufffd\ufffd"+(m+1)+"\n");
    		}
    		// storePhi must come first: setFront zeroes phi on the new front and setNonFront
    		// overwrites the rest, reading the old signs from phiOld.
    		storePhi();  
    		setFront();
    		setNonFront();
    		setNarrowBand();

    	}
    }

    /**
     * Marks front cells with 255 on a grid one cell larger in each direction and writes it as a
     * plain-text PGM. It then expands each cell into a scale-by-scale block of image pixels and
     * writes that larger grid to the same file, replacing the first. Last, it selects each image
     * pixel marked 255 as a tile of the parent's selected ROI.
     */
    public void updateContour(){
        // The extra margin lets the block loop run past the image edge: with width 502 and scale
        // 5, x reaches 500 and fills 500..504, inside the 507 allocated, and reads input row 100,
        // which the +1 in input's size provides.
        int[][] result = new int[Img.getWidth()+(int)image_scaleFactor][Img.getHeight()+(int)image_scaleFactor];
        int[][] input = new int[NUM_ROW+1][NUM_COL+1];
        for(int k = 0; k < frontLine.size(); k++)input[frontLine.get(k).getY()][frontLine.get(k).getX()] = 255;
        PrintWriter pwk;
        try {
            pwk = new PrintWriter(new BufferedWriter(new FileWriter(new File("leveltest.pgm"))));
            pwk.println("P2");
            // PGM header: P2 for plain gray, then width and height, then the maximum value; the
            // width given is the column count, so each printed line is one grid row.
            pwk.println(NUM_COL + " " + NUM_ROW);
            pwk.println("255");
            for (int i = 0; i < NUM_ROW; i++) {
                for (int j = 0; j < NUM_COL; j++) {
                    pwk.print(input[i][j] + " ");
                }
                pwk.println();
            }
            pwk.close();
        } catch (IOException ex) {
            Logger.getLogger(LevelSet.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // scale the front line back up to the image size
        for(int x = 0; x < Img.getWidth(); x+=(int)image_scaleFactor){
            for(int y = 0; y < Img.getHeight(); y+=(int)image_scaleFactor){
                for(int k = 0; k < image_scaleFactor; k++){
                    for(int l = 0; l < image_scaleFactor; l++)
                        result[x+k][y+l] = input[(int)(x/image_scaleFactor)][(int)(y/image_scaleFactor)];
                }
            }    
        }
        
        try {
            pwk = new PrintWriter(new BufferedWriter(new FileWriter(new File("leveltest.pgm"))));
            pwk.println("P2");
            pwk.println(Img.getWidth()+(int)image_scaleFactor + " " + (Img.getHeight()+(int)image_scaleFactor));
            pwk.println("255");
            for (int i = 0; i < Img.getWidth()+(int)image_scaleFactor; i++) {
                for (int j = 0; j < Img.getHeight()+ (int)image_scaleFactor ; j++) {
                    pwk.print(result[i][j] + " ");
                }
                pwk.println();
            }
            pwk.close();
        } catch (IOException ex) {
            Logger.getLogger(LevelSet.class.getName()).log(Level.SEVERE, null, ex);
        }
        for(int x = 0; x < Img.getWidth(); x++){
            for(int y = 0; y < Img.getHeight(); y++){
                // x and y are image pixel coordinates here, matching the layout from setImage
                // where grid rows follow image width.
                if(result[x][y]==255)ParentAnnot.GridAnnotation.Parent.ImageGrid.selectTile(x,y,ParentAnnot.GridAnnotation.Parent.SelectedROI,true);
            }
        }
    }

    /**
     * Thrown by readFile when the count of numbers in the file differs from rows times columns.
     */
    class InvalidPixelNumberException extends Exception
    {
    }
    
    /**
     * Thrown by march when no close cell is left.
     */
    class SmallestTException extends Exception
    {
    }
    
    /**
     * Thrown by removeElement when the point is absent or removal does not shrink the list by
     * exactly one.
     */
    class PixelRemovalException extends Exception
    {
    }
    
    /**
     * Thrown by updateT for a cell on the outer ring, where a neighbour would lie outside the
     * grid.
     */
    class BoundaryReachedException extends Exception
    {
    }
    
    /**
     * Thrown by updateT when none of the sixteen candidate roots is valid.
     */
    class NoRootFoundException extends Exception
    {
    }
    
        /**
         * Edge map from distance to the mean: each pixel gets intensity / |mean - intensity|, so
         * pixels near the mean score high, and scores above 255 are set to 0. Example with mean
         * 100: 120 gives 6, 101 gives 101, and 100 gives infinity, which becomes 0. The result is
         * indexed [x][y], and the byte[] cast needs an 8-bit processor, which setImage supplies.
         */
        double[][] lungEdges(ImageProcessor imageProcessor)
    {
        byte[] pixels = (byte[])imageProcessor.getPixels();
        int imageColumns=imageProcessor.getWidth();
        int imageRows=imageProcessor.getHeight();
        double result[][] = new double[imageProcessor.getWidth()][imageProcessor.getHeight()];
        // First, store sum of source image.
        double imageMean = 0.0;
        for (int y=0; y<imageRows; y++){
            int offset=y*imageColumns;
            for (int x=0; x<imageColumns; x++){
                int i=offset+x;
                // & 0xff reads the signed byte as 0..255.
                int intensity=pixels[i]&0xff;
                imageMean += intensity;
            }
        }
        // Mean over all pixels, computed in double because imageMean is a double.
        imageMean = imageMean/(imageRows*imageColumns);

        double temp=0;
        for (int y=0; y<imageRows; y++){
            int offset=y*imageColumns;
            for (int x=0; x<imageColumns; x++){
                int i=offset+x;
                int intensity=pixels[i]&0xff;
                temp = intensity/Math.abs(imageMean-intensity);
                if(temp>255)temp=0;
                if(temp<0)temp=0;
                result[x][y]=temp;
            }
        }
        
        return result;

    }
}
