/*
 * Builds an OWL model of one image's region annotations with the Protege OWL API, and reads such a
 * model back. When the constructor is asked not to load, it creates a Jena-backed model with a
 * core class tree (images, and ROI annotations split into polygon and grid kinds) plus the
 * datatype and object properties the export fills. OntologyOutput adds restrictions to that tree,
 * turns each ROI of an ImageContainer into its own subclass and individual, links the subclass by
 * sameAs to the class of the ontology used to annotate it, and saves the model as RDF/XML.
 * OntologyInput works the other way: it loads a saved file, opens image tabs in the main window,
 * rebuilds polygon or grid ROIs from the stored values and can open the annotation ontologies they
 * point to. The fields are shared by all three, so OntologyOutput relies on the constructor having
 * built the model, while OntologyInput points several fields at the loaded model's entities
 * instead.
 */
package annotationtool;

import edu.stanford.smi.protege.exception.OntologyLoadException;
import edu.stanford.smi.protege.util.URIUtilities;
import edu.stanford.smi.protegex.owl.ProtegeOWL;
import edu.stanford.smi.protegex.owl.jena.JenaOWLModel;
import edu.stanford.smi.protegex.owl.model.OWLDatatypeProperty;
import edu.stanford.smi.protegex.owl.model.OWLIndividual;
import edu.stanford.smi.protegex.owl.model.OWLModel;
import edu.stanford.smi.protegex.owl.model.OWLNamedClass;
import edu.stanford.smi.protegex.owl.model.OWLObjectProperty;
import edu.stanford.smi.protegex.owl.model.RDFSClass;
import edu.stanford.smi.protegex.owl.model.util.ImportHelper;
import edu.stanford.smi.protegex.owl.repository.Repository;

import java.awt.Color;
import java.awt.Polygon;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class OntologyIO
{
    /**
     * owlModel and JenaModel are set to the same object; owlModel is used to create and look up
     * entities, JenaModel for import handling and saving.
     */
    OWLModel owlModel;
    JenaOWLModel JenaModel;
    /**
     * String property holding the image's URL; the export sets it on the image individual and
     * OntologyInput reads it back to open the image.
     */
    OWLDatatypeProperty ImageURL;

    /**
     * RatCoreCls is the root class, with ImgOntoCls and AnnotOntoCls as its subclasses and
     * PolygonAnnotations and GridAnnotations under AnnotOntoCls; the export adds one subclass per
     * ROI under one of the last two.
     */
    OWLNamedClass AnnotOntoCls;
    OWLNamedClass RatCoreCls;
    OWLNamedClass ImgOntoCls;
    OWLNamedClass PolygonAnnotations;
    OWLNamedClass GridAnnotations;

    OWLObjectProperty HasAnnotation;
    OWLDatatypeProperty imageIndex;

    OWLDatatypeProperty HasInitialLabel;
    OWLDatatypeProperty usesSplineInterpolation;
    /**
     * Polygon vertices as one string produced by the shape's semanticExport; OntologyInput reads
     * it back as x and y numbers separated by single spaces.
     */
    OWLDatatypeProperty hasVertices;
    OWLDatatypeProperty numOfVertices;


    /**
     * Declared as the inverse of HasAnnotation in the constructor, so BelongsToImage is the only
     * image link the export has to set on each annotation individual.
     */
    OWLObjectProperty BelongsToImage;

    //Grid Annotation properties
    OWLDatatypeProperty hasGridWidth;
    OWLDatatypeProperty hasGridHeight;
    /**
     * Grid cell values as one space-separated string; OntologyInput fills its array with the
     * height index running fastest.
     */
    OWLDatatypeProperty hasGridValues;


    int foundSum;
    /**
     * Increases by one for each ROI exported, summed across all OntologyOutput calls on this
     * object.
     */
    int AllSum;

    /**
     * Bound to JenaModel by the constructor; importUri holds the last annotation ontology URI
     * handed to it.
     */
    ImportHelper importHelper;
    URI importUri;

String OntologyFilename;

    OWLIndividual Space2D;

    OWLNamedClass VectorSpaceCls;


    /**
     * Main window that OntologyInput fills with image tabs, the ROI list and the list of loaded
     * ontologies.
     */
    AnnotationMain GUI;

    private enum RCC8_Topological_Rel
    {
        PARTIAL_OVERLAP,
        DISCONNECTED,
        NON_TANGENTIAL_PROPER_PART_AND_INVERSE,
        EXTERNAL_CONNECTION,
        TANGENTIAL_PROPER_PART,
        TANGENTIAL_PROPER_PART_INVERSE;
    }

    /**
     * With load false, a new empty model is created and given the core classes and properties;
     * with load true, only GUI and the filename are stored and every model field stays null, so
     * only OntologyInput, which loads its own model, can work on such an instance.
     */
    OntologyIO(String OntologyFilename,AnnotationMain GUI,boolean load)
    {
        this.GUI=GUI;
        this.OntologyFilename=OntologyFilename;
        // This if has no braces and governs the whole try statement below it.
        if(load==false)
        try {


            JenaModel=ProtegeOWL.createJenaOWLModel();
            owlModel=JenaModel;

            importHelper = new ImportHelper(JenaModel);



            // OntologyInput looks these entities up by these exact names ("Images",
            // "ROI-Annotations", "imageURL", "hasInitialLabel" and so on), so renaming one here
            // stops saved files from loading back.
            RatCoreCls=owlModel.createOWLNamedClass("RatsnakeCoreElements");

            ImgOntoCls=owlModel.createOWLNamedSubclass("Images",RatCoreCls);
            ImageURL=owlModel.createOWLDatatypeProperty("imageURL");
            ImageURL.setRange(owlModel.getXSDstring());

            AnnotOntoCls=owlModel.createOWLNamedSubclass("ROI-Annotations",RatCoreCls);
            PolygonAnnotations=owlModel.createOWLNamedSubclass("PolygonAnnotations",AnnotOntoCls);
            GridAnnotations=owlModel.createOWLNamedSubclass("GridAnnotations",AnnotOntoCls);

            HasAnnotation=owlModel.createOWLObjectProperty("hasAnnotation");

            imageIndex=owlModel.createOWLDatatypeProperty("imageIndex");
            imageIndex.setRange(owlModel.getXSDint());

            HasInitialLabel=owlModel.createOWLDatatypeProperty("hasInitialLabel");
            HasInitialLabel.setRange(owlModel.getXSDstring());

            usesSplineInterpolation=owlModel.createOWLDatatypeProperty("usesSplineInterpolation");
            usesSplineInterpolation.setRange(owlModel.getXSDboolean());
            
            numOfVertices=owlModel.createOWLDatatypeProperty("numberOfVertices");
            numOfVertices.setRange(owlModel.getXSDint());

            hasVertices=owlModel.createOWLDatatypeProperty("hasVertices");
            hasVertices.setRange(owlModel.getXSDstring());


            BelongsToImage=owlModel.createOWLObjectProperty("belongsToImage");

            // Links the two object properties as inverses of each other.
            BelongsToImage.setInverseProperty(HasAnnotation);

            

            hasGridWidth=owlModel.createOWLDatatypeProperty("hasGridWidth");
            hasGridWidth.setRange(owlModel.getXSDint());

            hasGridHeight=owlModel.createOWLDatatypeProperty("hasGridHeight");
            hasGridHeight.setRange(owlModel.getXSDint());

            hasGridValues=owlModel.createOWLDatatypeProperty("hasGridValues");
            hasGridValues.setRange(owlModel.getXSDstring());

            


        }
        catch (OntologyLoadException ex)
        {
            // A failure to create the model is only printed; the model fields then stay null.
            System.out.println(ex);

        }

  

    }

    /**
     * file is passed to new URI, so it must be a URI string rather than a plain path; a file name
     * that is no URI is reported to the user as a failed save. The image individual is always
     * named "Image" and every ROI individual is attached to it.
     */
    public void OntologyOutput(String file,ImageContainer image,boolean debugOn)
    {
        // Each property gets a pair of restrictions on its class, one someValuesFrom and one
        // allValuesFrom: here every image has at least one imageURL value and all of its imageURL
        // values are strings.
        ImgOntoCls.addSuperclass(owlModel.createOWLSomeValuesFrom(ImageURL,owlModel.getXSDstring()));
        ImgOntoCls.addSuperclass(owlModel.createOWLAllValuesFrom(ImageURL,owlModel.getXSDstring()));
        ImgOntoCls.addSuperclass(owlModel.createOWLSomeValuesFrom(HasAnnotation, AnnotOntoCls));        
        ImgOntoCls.addSuperclass(owlModel.createOWLAllValuesFrom(HasAnnotation, AnnotOntoCls));

        // Annotations get the same pair for their label and for the image they belong to, so each
        // must belong to at least one image and only to images.
        AnnotOntoCls.addSuperclass(owlModel.createOWLSomeValuesFrom(HasInitialLabel,owlModel.getXSDstring()));
        AnnotOntoCls.addSuperclass(owlModel.createOWLAllValuesFrom(HasInitialLabel,owlModel.getXSDstring()));
        
        AnnotOntoCls.addSuperclass(owlModel.createOWLSomeValuesFrom(BelongsToImage, ImgOntoCls));
        AnnotOntoCls.addSuperclass(owlModel.createOWLAllValuesFrom(BelongsToImage, ImgOntoCls));
        
        
        // The polygon-only properties are restricted on PolygonAnnotations, so grid individuals
        // are not required to carry them.
        PolygonAnnotations.addSuperclass(owlModel.createOWLSomeValuesFrom(hasVertices,owlModel.getXSDstring()));
        PolygonAnnotations.addSuperclass(owlModel.createOWLAllValuesFrom(hasVertices,owlModel.getXSDstring()));

        PolygonAnnotations.addSuperclass(owlModel.createOWLSomeValuesFrom(usesSplineInterpolation,owlModel.getXSDboolean()));
        PolygonAnnotations.addSuperclass(owlModel.createOWLAllValuesFrom(usesSplineInterpolation,owlModel.getXSDboolean()));
        
        PolygonAnnotations.addSuperclass(owlModel.createOWLSomeValuesFrom(numOfVertices,owlModel.getXSDint()));
        PolygonAnnotations.addSuperclass(owlModel.createOWLAllValuesFrom(numOfVertices,owlModel.getXSDint()));

        // The grid-only properties are restricted on GridAnnotations, matching what the loop
        // writes for ROIs whose type is not 2.
        GridAnnotations.addSuperclass(owlModel.createOWLSomeValuesFrom(hasGridWidth,owlModel.getXSDint()));
        GridAnnotations.addSuperclass(owlModel.createOWLAllValuesFrom(hasGridWidth,owlModel.getXSDint()));
        GridAnnotations.addSuperclass(owlModel.createOWLSomeValuesFrom(hasGridHeight,owlModel.getXSDint()));
        GridAnnotations.addSuperclass(owlModel.createOWLAllValuesFrom(hasGridHeight,owlModel.getXSDint()));
        GridAnnotations.addSuperclass(owlModel.createOWLSomeValuesFrom(hasGridValues,owlModel.getXSDstring()));
        GridAnnotations.addSuperclass(owlModel.createOWLAllValuesFrom(hasGridValues,owlModel.getXSDstring()));


        // Disjointness is declared from both sides, so no individual can be both an image and an
        // annotation.
        ImgOntoCls.addDisjointClass(AnnotOntoCls);
        AnnotOntoCls.addDisjointClass(ImgOntoCls);
        

        // Class the current ROI's individual is created in; SubAnnotOntoClasses keeps every
        // per-ROI subclass created during this call.
        OWLNamedClass SubAnnotOntoCls=null;
        ArrayList<OWLNamedClass> SubAnnotOntoClasses=new ArrayList<OWLNamedClass>();


        boolean referenceImgsSet=false;


        //Create an instance of the image class and also of the annotation classes
        OWLIndividual ImgIndividual=ImgOntoCls.createOWLIndividual("Image");

        // The URL is stored as text via toString, which is why OntologyInput casts the value back
        // to String.
        ImgIndividual.setPropertyValue(ImageURL, image.ImageURL.toString());

        ArrayList<OWLIndividual> ROIAnnotIndividuals=new ArrayList<OWLIndividual>();

        OWLIndividual AnnotIndividual =null;

        // Starts at 1 and increases for each ROI with an ontology reference; it only numbers the
        // debug print, so the first such ROI prints as p2.
        int importNum=1;

        //Flag to avoid multiple error messages for not same ontology references
        boolean error=false;
        // Holds the answer to the single warning dialog; JOptionPane.YES_OPTION is 0, so with no
        // dialog shown the loop keeps going.
        int errorResponse=0;

        // The ROI index j also goes into class and individual names, keeping them unique when ROI
        // names repeat.
        for (int j = 0; j < image.ROI.size(); j++)
        {

            AllSum++;

            //recompute the filling that is needed for the computation of the axis-parallels
            image.ROI.get(j).PolygonAnnotation.recomputeFilling();

            //IF REFERENCE NOT SET,create class for each annotation type
            //Create first the class in protege and then the instance
            if(referenceImgsSet==false)
            {
                // While referenceImgsSet is false, each ROI gets its own subclass named
                // ROIName-Annotation, under PolygonAnnotations for type 2 and under
                // GridAnnotations for any other type. A name an earlier ROI took gets the ROI
                // index added, e.g. "Liver-Annotation3".
                int type=image.ROI.get(j).type;
                String clsName=image.ROI.get(j).ROIName+"-Annotation";
                if(owlModel.getOWLNamedClass(clsName)!=null)
                    clsName+=j;
                
                if (type==2)
                {
                    SubAnnotOntoCls=owlModel.createOWLNamedSubclass(clsName,PolygonAnnotations);
                    SubAnnotOntoClasses.add(SubAnnotOntoCls);
                }
                else
                {
                    SubAnnotOntoCls=owlModel.createOWLNamedSubclass(clsName,GridAnnotations);
                    SubAnnotOntoClasses.add(SubAnnotOntoCls);
                }

            }
            else
            {
                SubAnnotOntoCls=ImgOntoCls;
            }


            // A null OntologyUsed means the ROI has no recorded ontology, and it triggers the same
            // one-time warning as a class that cannot be found.
            if(image.ROI.get(j).OntologyUsed!=null)
            {

                //Annotations marked with "Null" get no ontology reference
                if(!image.ROI.get(j).OntologyUsed.contains("Null"))
                {
                    //Now add for all different types of annotation classes the same as annotation ontology reference
                    importNum++;
                    // The import is added and run again for each referenced ROI, not once per
                    // distinct ontology, so the import step runs as many times as there are such
                    // ROIs.
                    importUri = URIUtilities.createURI(image.ROI.get(j).OntologyUsed);
                    importHelper.addImport(importUri);
                    try
                    {
                        importHelper.importOntologies(false);
                    }
                    catch (OntologyLoadException ex)
                    {
                         System.out.println("Unable to import Ontology");
                    }
                    // The sameAs link from the ROI subclass to the annotation ontology's class is
                    // what OntologyInput later follows, via getSameAs, to find the ontology again.
                    // When the ontology could not be imported the class is not found, and the ROI
                    // is saved without the link after the same warning as below.
                    OWLNamedClass EqualCls=owlModel.getOWLNamedClass(image.ROI.get(j).OntologyClassName);
                    // Debug print of the import counter and the class name being looked up.
                    System.out.println("p"+importNum+":"+image.ROI.get(j).OntologyClassName);
                    if(EqualCls!=null)
                        SubAnnotOntoCls.addSameAs(EqualCls);   
                    else if(error==false)
                    {
                        // The error flag makes this dialog appear at most once per export,
                        // whichever branch reaches it first.
                        errorResponse = JOptionPane.showConfirmDialog(null,"The Ontologies that were used to annotate could not be found ,\n therefore they will not be included in the final OWL file.\n Do you still want to continue ?","Warning !",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
                        error=true;
                    }
                }
            }
            else
            {
                if(error==false)
                {
                    errorResponse = JOptionPane.showConfirmDialog(null,"The Ontologies that were used to annotate could not be found ,\n therefore they will not be included in the final OWL file.\n Do you still want to continue ?","Warning !",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
                    error=true;
                }
            }
           

            // No stops the export before saving, even though classes and individuals have already
            // been added to the model. Yes and closing the dialog both continue.
            if(errorResponse==JOptionPane.NO_OPTION) return ;
                 
            
            // Example: ROI "Liver" at index 3 gives the individual "Liver-Individual3-img".
            String Name=image.ROI.get(j).ROIName+"-Individual"+j+"-img";
            AnnotIndividual=SubAnnotOntoCls.createOWLIndividual(Name);
            AnnotIndividual.setPropertyValue(HasInitialLabel,image.ROI.get(j).ROIName);
            if(image.ROI.get(j).ROIName.contains("Heart"))
            {
                System.out.println("Reference found");
            }
            // Sets only the annotation-to-image link; the inverse declared in the constructor
            // supplies hasAnnotation.
            AnnotIndividual.setPropertyValue(BelongsToImage, ImgIndividual);

            //Data-type properties
            AnnotIndividual.setPropertyValue(numOfVertices, image.ROI.get(j).PolygonAnnotation.Vertices.size());

          // Type 2 writes polygon values and any other type writes grid values, matching the
          // branch that picked the ROI's parent class above, so the individual's values fit its
          // class restrictions.
          int type=image.ROI.get(j).type;

            if (type==2)
            {
                // The spline flag and the vertex string are what OntologyInput needs to rebuild
                // the Shape.
                AnnotIndividual.setPropertyValue(usesSplineInterpolation, image.ROI.get(j).PolygonAnnotation.useSplineInterpolation);
                AnnotIndividual.setPropertyValue(hasVertices, image.ROI.get(j).PolygonAnnotation.semanticExport());
            }
            else
            {
                // Width, height and the flattened cell values are what OntologyInput needs to
                // rebuild the GridROI and its value array.
                AnnotIndividual.setPropertyValue(hasGridWidth, image.ROI.get(j).GridAnnotation.gridSizeX);
                AnnotIndividual.setPropertyValue(hasGridHeight, image.ROI.get(j).GridAnnotation.gridSizeY);
                AnnotIndividual.setPropertyValue(hasGridValues, image.ROI.get(j).GridAnnotation.semanticExport());
            }
            
           
           
            ROIAnnotIndividuals.add(AnnotIndividual);


        }

        
        // Filled with save problems by JenaModel.save, and by the catch below when the file name
        // is no URI.
        Collection errors = new ArrayList(); // use one or pass null

        try
        {
            // Save problems are collected in errors instead of thrown, as is a file name that is
            // no URI; with any of them the user is told the file was not saved.
            JenaModel.save(new URI(file), "RDF/XML-ABBREV", errors);
        }
        catch (URISyntaxException ex)
        {
            // Logged, then counted as a save error so the user sees the failure dialog.
            Logger.getLogger(OntologyIO.class.getName()).log(Level.SEVERE, null, ex);
            errors.add(ex);
        }
        
        
        System.out.println("File saved with " + errors.size() + " errors.");
  

        // The success dialog appears only when no problem at all was collected.
        if(errors.isEmpty())
        JOptionPane.showMessageDialog(null, "Annotations succesfully saved as OWL Ontology in "+file+" .", "Info", JOptionPane.INFORMATION_MESSAGE);
        else
        JOptionPane.showMessageDialog(null, "Unable to save the annotations as OWL Ontology in "+file+" .", "Error", JOptionPane.ERROR_MESSAGE);

        
    }

  
    /**
     * Returns the centre of the polygon's bounding box. Example: points (10,20) and (30,60) give
     * (20,40). With no points the starting values are kept, so the result is the image centre,
     * e.g. (320,240) for a 640 by 480 image.
     */
    public java.awt.Point getPolygonCenter(Polygon poly,ImageContainer image)
    {

        int maxX=0,maxY=0;
        // Minimums start at the image size and maximums at 0, so any point inside the image
        // replaces them on the first pass.
        int minX=image.Image.getWidth(),minY=image.Image.getHeight();

        if(poly.npoints>0)
        {
            for(int i=0; i<poly.npoints;i++)
            {
                if(poly.xpoints[i]>maxX)
                {
                    maxX=poly.xpoints[i];
                }
                if(poly.ypoints[i]>maxY)
                {
                    maxY=poly.ypoints[i];
                }
                if(poly.xpoints[i]<minX)
                {
                    minX=poly.xpoints[i];
                }
                if(poly.ypoints[i]<minY)
                {
                    minY=poly.ypoints[i];
                }
            }

        }

        // Integer division rounds halves down: a box from x 10 to x 15 gives x 12.
        return new java.awt.Point((maxX+minX)/2,(maxY+minY)/2);           



    }

    /**
     * Counts the other ROIs whose polygon centre y is smaller than shape1's and more than 10
     * greater than shape2's; both given shapes are skipped. Example: shape1 at y 100 and shape2 at
     * y 20 count an ROI at y 50 but not one at y 25, since 25 is not above 30. Every ROI must have
     * a PolygonAnnotation.
     */
    private int findUpperIntermediateObjsNum(int shapeIndex1,int shapeIndex2,ImageContainer image)
    {

           int sum=0;

           System.out.println();
           System.out.println("Upper Intermediate objects:");
           for(int i=0;i<image.ROI.size();i++)
            {
               // Centres come from each Shape's own getPolygonCenter, not from this class's method
               // of that name.
               if(i!=shapeIndex1 && i!=shapeIndex2)
               if(image.ROI.get(shapeIndex1).PolygonAnnotation.getPolygonCenter().y>image.ROI.get(i).PolygonAnnotation.getPolygonCenter().y)
                   if(image.ROI.get(i).PolygonAnnotation.getPolygonCenter().y>image.ROI.get(shapeIndex2).PolygonAnnotation.getPolygonCenter().y+10)
                    {
                        sum++;
                        System.out.println(image.ROI.get(i).ROIName);
                    }
            }

           // Console print of the two ROI names and the count.
           System.out.println(image.ROI.get(shapeIndex1).ROIName+"-"+image.ROI.get(shapeIndex2).ROIName+" endiamesa="+sum);

           return sum;
    }


/**
 * Mirror of the upper count: ROIs whose centre y is greater than shape1's and more than 10 below
 * shape2's. Example: shape1 at y 20 and shape2 at y 100 count an ROI at y 85 but not one at y 95.
 */
private int findLowerIntermediateObjsNum(int shapeIndex1,int shapeIndex2,ImageContainer image)
   {
        int sum=0;

           System.out.println();
           System.out.println("Lower Intermediate objects:");
           for(int i=0;i<image.ROI.size();i++)
            {
               if(i!=shapeIndex1 && i!=shapeIndex2)
               if(image.ROI.get(shapeIndex1).PolygonAnnotation.getPolygonCenter().y<image.ROI.get(i).PolygonAnnotation.getPolygonCenter().y)
                   if(image.ROI.get(i).PolygonAnnotation.getPolygonCenter().y<image.ROI.get(shapeIndex2).PolygonAnnotation.getPolygonCenter().y-10)
                    {
                        sum++;
                        System.out.println(image.ROI.get(i).ROIName);
                    }
            }

           System.out.println(image.ROI.get(shapeIndex1).ROIName+"-"+image.ROI.get(shapeIndex2).ROIName+" endiamesa="+sum);

           return sum;

   }

  /**
   * Same test on x: ROIs whose centre x is smaller than shape1's and more than 10 greater than
   * shape2's. Example: shape1 at x 200 and shape2 at x 50 count x 100 but not x 55.
   */
  private int findLeftIntermediateObjsNum(int shapeIndex1,int shapeIndex2,ImageContainer image)
  {
      int sum=0;

           System.out.println();
           System.out.println("Left Intermediate objects:");
           for(int i=0;i<image.ROI.size();i++)
            {
               if(i!=shapeIndex1 && i!=shapeIndex2)
               if(image.ROI.get(shapeIndex1).PolygonAnnotation.getPolygonCenter().x>image.ROI.get(i).PolygonAnnotation.getPolygonCenter().x)
                   if(image.ROI.get(i).PolygonAnnotation.getPolygonCenter().x>image.ROI.get(shapeIndex2).PolygonAnnotation.getPolygonCenter().x+10)
                    {
                        sum++;
                        System.out.println(image.ROI.get(i).ROIName);
                    }
            }

           System.out.println(image.ROI.get(shapeIndex1).ROIName+"-"+image.ROI.get(shapeIndex2).ROIName+" endiamesa="+sum);

           return sum;
  }


 /**
  * Mirror of the left count on x: centre x greater than shape1's and more than 10 below shape2's.
  * Example: shape1 at x 50 and shape2 at x 200 count x 150 but not x 195.
  */
 private int findRightIntermediateObjsNum(int shapeIndex1,int shapeIndex2,ImageContainer image)
 {
     int sum=0;

           System.out.println();
           System.out.println("Right Intermediate objects:");
           for(int i=0;i<image.ROI.size();i++)
            {
               if(i!=shapeIndex1 && i!=shapeIndex2)
               if(image.ROI.get(shapeIndex1).PolygonAnnotation.getPolygonCenter().x<image.ROI.get(i).PolygonAnnotation.getPolygonCenter().x)
                   if(image.ROI.get(i).PolygonAnnotation.getPolygonCenter().x<image.ROI.get(shapeIndex2).PolygonAnnotation.getPolygonCenter().x-10)
                    {
                        sum++;
                        System.out.println(image.ROI.get(i).ROIName);
                    }
            }

           System.out.println(image.ROI.get(shapeIndex1).ROIName+"-"+image.ROI.get(shapeIndex2).ROIName+" endiamesa="+sum);

           return sum;
 }

    /**
     * The local owlModel hides the field, while ImgOntoCls, AnnotOntoCls and the property fields
     * are pointed at the loaded model's entities. Every rebuilt ROI is added to newImage, the
     * container of the last image tab opened. With LoadOntology true, the annotation ontologies
     * found are also opened in viewers.
     */
    public void OntologyInput(String OntologyURI,boolean LoadOntology)
    {
        try
        {
            // Set when an annotation's ontology cannot be traced to a repository; it leads to one
            // error dialog at the end, not one per annotation.
            boolean error=false;

            ImageContainer newImage=null;

            //Load the selected ontology
            OWLModel owlModel =ProtegeOWL.createJenaOWLModelFromURI(OntologyURI);

             //Update main GUI by locating the individual and coming up with filenames that are used to import images
            ImgOntoCls=owlModel.getOWLNamedClass("Images");

            // The loop count includes instances of subclasses, while each element is taken from
            // the direct instances; the export puts its image individual directly in Images.
            for(int l=0;l<ImgOntoCls.getInstances(true).size();l++)
            {
                ImageURL=owlModel.getOWLDatatypeProperty("imageURL");
                // A malformed URL shows an error and skips that image, leaving newImage as the
                // previously opened container.
                String URLimage=(String) ((OWLIndividual)ImgOntoCls.getInstances(false).toArray()[l]).getPropertyValue(ImageURL);
                try
                {
                    newImage=GUI.addImageContainerTab(new URL(URLimage));
                }
                catch (MalformedURLException ex)
                {
                    JOptionPane.showMessageDialog(GUI, "Unable to locate Image File. File " + URLimage + " does not exist2","Error", JOptionPane.ERROR_MESSAGE);
                }

            }

            // getInstances(true) includes the individuals of the per-ROI subclasses, which is
            // where the export puts every annotation individual.
            AnnotOntoCls=owlModel.getOWLNamedClass("ROI-Annotations");

            System.out.println("ROI-Annotations:"+AnnotOntoCls.getInstances(true).size());
            
            // Each access fetches the instance collection again and indexes into a new array, so l
            // selects the same individual only if the order stays the same between calls.
            for(int l=0;l<AnnotOntoCls.getInstances(true).size();l++)
            {

                // Get all the annotations from the Annotation class
                if(  (((OWLIndividual)AnnotOntoCls.getInstances(true).toArray()[l]).getNamespacePrefix()).equals(""))
                {

                    // Get the Name of the ROI Annotation
                    HasInitialLabel=owlModel.getOWLDatatypeProperty("hasInitialLabel");

                    // The stored label becomes the ROI name.
                    String AnnotationName=(String) ((OWLIndividual)AnnotOntoCls.getInstances(true).toArray()[l]).getPropertyValue(HasInitialLabel);

                    // Detect the type of annotation to create (Polygon or Grid)
                    Object AnnotationTypes[]=((OWLIndividual)AnnotOntoCls.getInstances(true).toArray()[l]).getRDFTypes().toArray();

                    // 1 is Grid type and 2 is Polygon
                    int annotationType=0;

                    // Checks the named superclasses of each rdf:type class: a name containing
                    // "Polygon" gives 2 and one containing "Grid" gives 1. Example: type
                    // "Liver-Annotation" under "PolygonAnnotations" gives 2. break ends only the
                    // inner loop, so a later type can overwrite the result; with no match the type
                    // stays 0, neither branch below runs, and the ROI is still added with type 0.
                    for(int n=0;n<AnnotationTypes.length;n++)
                    {
                        // Every rdf:type is assumed to be a named class; any other kind of type
                        // fails this cast.
                        Object AnnotationSuperClasses[]=((OWLNamedClass)AnnotationTypes[n]).getNamedSuperclasses().toArray();

                        for(int m=0;m<AnnotationSuperClasses.length;m++)
                        {
                            if((((OWLNamedClass)AnnotationSuperClasses[m]).getName().contains("Polygon")))
                            {
                                annotationType=2;
                                System.out.println(((OWLNamedClass)AnnotationSuperClasses[m]).getName());
                                break;
                            }
                            if((((OWLNamedClass)AnnotationSuperClasses[m]).getName().contains("Grid")))
                            {
                                annotationType=1;
                                System.out.println(((OWLNamedClass)AnnotationSuperClasses[m]).getName());
                                break;
                            }
                        }
                    }

// Now create the annotation based on its type. NOTE: Check that Annotation Type is set correct!
        newImage.ROI.add(new GeneralROI(annotationType,AnnotationName,new Color(128,9,9),newImage));

        // The GeneralROI just added is the last element of newImage.ROI; both branches replace
        // parts of it.
        if(annotationType==2)
        {        

                    //Polygon Type properties

                    // Get the value of usesSplineInterpolation property
                    usesSplineInterpolation =owlModel.getOWLDatatypeProperty("usesSplineInterpolation");
                    // Read as a Boolean because the export stored a boolean; it is unboxed in the
                    // comparison below.
                    Boolean splineUsed = (Boolean) ((OWLIndividual)AnnotOntoCls.getInstances(true).toArray()[l]).getPropertyValue(usesSplineInterpolation);

                    // Get the value of numOfVertices property
                    numOfVertices =owlModel.getOWLDatatypeProperty("numberOfVertices");
                    // Only printed; the vertex count actually used comes from parsing the vertex
                    // string.
                    Integer numOfVerts = (Integer) ((OWLIndividual)AnnotOntoCls.getInstances(true).toArray()[l]).getPropertyValue(numOfVertices);
                    System.out.println("numOfVerts"+numOfVerts);

                    //Create a new polygon
                    Random generator = new Random();

                    // nextInt(255) gives 0 to 254, so no channel of the random colour reaches 255.
                    int r = generator.nextInt(255);
                    int g = generator.nextInt(255);
                    int b = generator.nextInt(255);

                    // The new Shape replaces the ROI's polygon below, together with this random
                    // colour.
                    Shape newPolygon = new Shape( new Color(r,g,b), newImage);

                    if ( splineUsed == true )
                        newPolygon.useSplineInterpolation = true;
                    else
                        newPolygon.useSplineInterpolation = false;

                    // Get the value of Vertices property
                    hasVertices=owlModel.getOWLDatatypeProperty("hasVertices");
                    // The local String named hasVertices hides the field, so the property must be
                    // named as this.hasVertices.
                    String hasVertices = (String) ((OWLIndividual)AnnotOntoCls.getInstances(true).toArray()[l]).getPropertyValue(this.hasVertices);

                    //Parse string to the vertices of the Polygon
                    String[] Vertices= hasVertices.isEmpty() ? new String[0] : hasVertices.split("[ ]");
                    // Tokens are read in pairs: "10 20 30 40" gives (10,20) and (30,40). The
                    // string needs an even count of integers separated by single spaces; an odd
                    // count goes past the array end and a double space gives an empty token that
                    // parseInt rejects. An empty string gives no vertices.
                    for (int j = 0; j < Vertices.length; j+=2)
                    {
                        int x= Integer.parseInt(Vertices[j]);
                        int y=Integer.parseInt(Vertices[j+1]);
                        java.awt.Point Vert = new java.awt.Point(x,y);
                        newPolygon.Vertices.add(Vert);
                    }

                    // Replaces the polygon of the ROI added just above.
                    newImage.ROI.get(newImage.ROI.size()-1).PolygonAnnotation=newPolygon;

                    // The rebuilt polygon is marked closed.
                    newImage.ROI.get(newImage.ROI.size()-1).PolygonAnnotation.shapeClosed = true;
                }
                else if(annotationType==1)
                {
                
                    //Grid Type properties

                    // Get value of Grid Width
                    hasGridWidth=owlModel.getOWLDatatypeProperty("hasGridWidth");
                    // Unboxed straight to int, so a grid individual with no width value throws
                    // here; the same holds for the height below.
                    int tempGridWidth = (Integer) ((OWLIndividual)AnnotOntoCls.getInstances(true).toArray()[l]).getPropertyValue(hasGridWidth);

                    // Get value of Grid Height
                    hasGridHeight=owlModel.getOWLDatatypeProperty("hasGridHeight");
                    int tempGridHeight = (Integer) ((OWLIndividual)AnnotOntoCls.getInstances(true).toArray()[l]).getPropertyValue(hasGridHeight);

                    //Set the Image container's to be default,referenced Grid width and height
                    newImage.findGridSizeX(tempGridWidth);
                    // The container's grid defaults are set from the saved grid before the GUI's
                    // list of grid sizes is refreshed.
                    newImage.findGridSizeY(tempGridHeight);

                    newImage.ImageGrid.gridSizeX = tempGridWidth;
                    newImage.ImageGrid.gridSizeY = tempGridHeight;
                    GUI.populateGridSizes();

                    // Both operands are int, so the division truncates before Math.round sees it:
                    // a 500 pixel wide image with grid width 64 gives 7. A grid width or height of
                    // 0 throws ArithmeticException.
                    newImage.ImageGrid.pixelRatioX = Math.round(newImage.Image.getWidth() /tempGridWidth);
                    newImage.ImageGrid.pixelRatioY = Math.round(newImage.Image.getHeight()/tempGridHeight);

                    // Indexed as values[x][y], width first.
                    int values[][] = new int[tempGridWidth][tempGridHeight];

                    //Now retrieve the value of Grid's scalar field and do the appropriate parse
                    int j=0,k=0;

                    hasGridValues=owlModel.getOWLDatatypeProperty("hasGridValues");
                    String gridValues = (String) ((OWLIndividual)AnnotOntoCls.getInstances(true).toArray()[l]).getPropertyValue(hasGridValues);

                    //Parse string to the values of the grid
                    String[] gridValues1D= gridValues.split("[ ]");
                    // k, the height index, runs fastest. Example: width 2, height 3 and "1 2 3 4 5
                    // 6" give values[0] = {1,2,3} and values[1] = {4,5,6}. More than width times
                    // height tokens move j past the array end.
                    for (int m = 0; m < gridValues1D.length; ++m)
                    {
                        values[j][k] = Integer.parseInt(gridValues1D[m]);

                        ++k;
                        if (k==tempGridHeight)
                        {
                            k = 0;
                            ++j;
                        }
                    }
                    
                    //Create a new grid
                    Random generator = new Random();

                int r = generator.nextInt(255);
                int g = generator.nextInt(255);
                int b = generator.nextInt(255);

                    
                    GridROI newGridROI=new GridROI( new Color(r,g,b),newImage,tempGridWidth,tempGridHeight,values);

                    // The rebuilt grid replaces the grid of the ROI added above.
                    newImage.ROI.get(newImage.ROI.size()-1).GridAnnotation=newGridROI;

                }

                    // The ROI list is updated, and the new ROI selected, only while exactly one
                    // image tab is open.
                    if(GUI.pictures.size()==1)
                    {
                        GUI.listmodel.addElement(newImage.ROI.get(newImage.ROI.size()-1).ROIName);
                        GUI.list.setSelectedIndex(newImage.ROI.size()-1);
                        newImage.SelectedROI=newImage.ROI.size()-1;
                    }



                    //Now retrieve namespace that labelled class belongs so that url to the annotation ontology can be derived
                    String namespace=null;
                    
                    //Only the first same-as class of the annotation type is used
                    if(((OWLIndividual)AnnotOntoCls.getInstances(true).toArray()[l]).getRDFType().getSameAs().size()>0)
                    {
                        // The name of the first sameAs class becomes the ROI's ontology class
                        // name, and its namespace leads to the ontology's location.
                        RDFSClass SameClass=(RDFSClass) ((OWLIndividual)AnnotOntoCls.getInstances(true).toArray()[l]).getRDFType().getSameAs().toArray()[0];

                        newImage.ROI.get(newImage.ROI.size()-1).OntologyClassName=SameClass.getName();

                        namespace=owlModel.getNamespaceForURI(SameClass.getURI());

                        namespace=namespace.replace("#", "");

                        System.out.println(namespace);

                        //Repository if ontology originates from online
                        //Also local file if annotation originates from a local ontology file
                        Repository Repos=null;
                        // Stays null when the repository manager knows no repository for the
                        // namespace or the namespace is no valid URI; a null here sets the error
                        // flag below.
                        String repository=null;


                        try
                        {
                            // The namespace, with every '#' removed, is used as the ontology URI
                            // given to the repository manager.
                            Repos = owlModel.getRepositoryManager().getRepository(new URI(namespace));

                            if(Repos!=null)
                            {
                                //Find which repository contains the specific namespace
                                repository = Repos.getOntologyLocationDescription(new URI(namespace));

                                //Show the repository that ontology exists in for annotating.
                                System.out.println(Repos.getOntologyLocationDescription(new URI(namespace)));                                   
                            }
                        }
                        catch (URISyntaxException ex)
                        {
                            Logger.getLogger(OntologyIO.class.getName()).log(Level.SEVERE, null, ex);
                        }

                        //Store for each annotation the Ontology that was used to annotate it
                        //Warning can be thrown if the repo was not found!
                        newImage.ROI.get(newImage.ROI.size()-1).OntologyUsed=repository;
                        
                        // Overwritten by each annotation with an ontology reference, so the main
                        // window keeps the last one found.
                        GUI.AnnotationOntologyURI=repository;

                        // Now that annotation ontology was correctly read,load it
                        if(repository==null)
                        {
                            // The ROI keeps a null OntologyUsed, which the export treats as
                            // missing and warns about.
                            error=true;
                        }
                        else
                        {
                            //This only used to open up the file from the saved directory
                            if(GUI.AnnotationOntologyURI.contains("http://")==false && GUI.AnnotationOntologyURI.contains("https://")==false)
                            {
                                GUI.AnnotationOntologyURI="file:///"+GUI.AnnotationOntologyURI;
                                //Replace any spaces inside the file name with a %20
                                GUI.AnnotationOntologyURI=GUI.AnnotationOntologyURI.replace(" ", "%20");
                            }


                            // Viewers are opened only on request, and a URI already in
                            // OntologiesLoaded is skipped by exact string comparison.
                            if(LoadOntology==true)
                            {

                                if(GUI.AnnotationOntologyURI.equals("Null")==false)
                                {
                                    //Don't add same ontology multiple times
                                    boolean contained=false;
                                    // Linear scan; the list holds one entry per ontology opened.
                                    for(int k=0;k<GUI.OntologiesLoaded.size();k++)
                                    if(GUI.AnnotationOntologyURI.equals(GUI.OntologiesLoaded.get(k)))
                                        contained=true;
                                    if(contained==false)
                                    {
                                        GUI.OntologiesLoaded.add(GUI.AnnotationOntologyURI);
                                        // The new viewer gets the index of its URI in
                                        // OntologiesLoaded.
                                        new OntologyViewer(GUI,GUI.AnnotationOntologyURI,GUI.OntologiesLoaded.size()-1);
                                    }                   
                                }
                            }

                        }
                        

                    }

                }
            
            }

            //Refresh list by showing only dialogue selected
            GUI.RefreshSelectedinList();
            // After all annotations are read, the list is refreshed and its first entry selected.
            GUI.list.setSelectedIndex(0);

            if(GUI.tabs.getSelectedIndex()>-1)
            {
                // The selected tab's ROI selection is reset to the first ROI to match the list.
                GUI.pictures.get(GUI.tabs.getSelectedIndex()).SelectedROI=0;
            }

            // The new ROI button is enabled only once a load has run to this point.
            GUI.NewRoibtn.setEnabled(true);

            // One dialog covers every annotation whose ontology could not be traced.
            if(error)
            JOptionPane.showMessageDialog(null, "Unable to load the Ontologies that were used to annotate.", "Error", JOptionPane.ERROR_MESSAGE);

            
        }
        catch (OntologyLoadException ex)
        {
            // A file that cannot be loaded is only logged; the user sees no dialog.
            Logger.getLogger(OntologyIO.class.getName()).log(Level.SEVERE, null, ex);
        }



    }


        
}
