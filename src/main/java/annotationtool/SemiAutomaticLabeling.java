package annotationtool;

import edu.stanford.smi.protege.exception.OntologyLoadException;
import edu.stanford.smi.protege.util.URIUtilities;
import edu.stanford.smi.protegex.owl.ProtegeOWL;
import edu.stanford.smi.protegex.owl.inference.dig.exception.DIGReasonerException;
import edu.stanford.smi.protegex.owl.inference.dig.reasoner.DIGReasonerIdentity;
import edu.stanford.smi.protegex.owl.inference.protegeowl.ProtegeOWLReasoner;
import edu.stanford.smi.protegex.owl.inference.protegeowl.ReasonerManager;
import edu.stanford.smi.protegex.owl.jena.JenaOWLModel;
import edu.stanford.smi.protegex.owl.model.OWLClass;
import edu.stanford.smi.protegex.owl.model.OWLDatatypeProperty;
import edu.stanford.smi.protegex.owl.model.OWLIndividual;
import edu.stanford.smi.protegex.owl.model.OWLModel;
import edu.stanford.smi.protegex.owl.model.OWLNamedClass;
import edu.stanford.smi.protegex.owl.model.OWLObjectProperty;
import edu.stanford.smi.protegex.owl.model.RDFSClass;
import edu.stanford.smi.protegex.owl.model.util.ImportHelper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * An instance is built for what its constructor does; afterwards the object only keeps the model
 * handles and counters, and getPolygonCenter is its one public method.
 */
public class SemiAutomaticLabeling {
    //protege model
    OWLModel owlModel ;
    //direct neighbour property
    OWLObjectProperty isNeighbourDirect ;
    /**
     * Annotation individual the label rules are anchored on: the last reference-named ROI of the
     * reference image, or, if that image has none, of an earlier image. It stays null until a
     * first match, which directNeighbour checks for; constructEquivalentClasses and the final
     * passes read its name and class.
     */
    OWLIndividual ReferenceInd;
    /**
     * Object properties looked up from the imported ontology in the constructor; on a relationship
     * individual, reference and target hold the two annotation individuals and hasAxis holds
     * X-Axis or Y-Axis.
     */
    OWLObjectProperty target;
    OWLObjectProperty reference;
    OWLObjectProperty hasAxis;
    OWLObjectProperty inverseProp;
    OWLObjectProperty intermediateObjs;
    OWLNamedClass AxisCls;
    OWLNamedClass DirRelationshipCls;
    Collection<OWLNamedClass> DirRelSubclasses;
    Collection<OWLNamedClass> RCC8RelSubclasses;
    OWLNamedClass RCC8RelationshipCls;
    /**
     * Instances named Value-n stand for an intermediate-object count n and are shared by every
     * relationship with that count.
     */
    OWLNamedClass NumericValCls;
    /**
     * TrueInd and FalseInd are the two possible directNeighbour values set on equal-coordinate
     * relationships.
     */
    OWLIndividual TrueInd;
    OWLIndividual FalseInd;
 /**
  * foundSum counts inferred label-class members during the final renaming, and AllSum counts every
  * ROI of every image, reference image included; both start at 0 and feed the printed success
  * percentage.
  */
 int foundSum;
 int AllSum;


    
private enum RCC8_Topological_Rel
{
  PARTIAL_OVERLAP,
  DISCONNECTED,
  NON_TANGENTIAL_PROPER_PART_AND_INVERSE,
  EXTERNAL_CONNECTION,
  TANGENTIAL_PROPER_PART,
  TANGENTIAL_PROPER_PART_INVERSE
}

/**
 * Pixel margin the intermediate-object counters add to or subtract from the target's center
 * coordinate. The constructor replaces this 10 for each image before any counter runs for that
 * image.
 */
int threshold=10;


 /**
  * ReferenceImageIndex and ReferenceAnnotationIndex must name an existing ROI, or the lookup
  * throws before the model is built; that ROI's name becomes the reference label, matched by
  * substring throughout. With debugOn, each ordered ROI pair of each image writes two GIFs under
  * axis-screenshots. The constructor also contacts a DIG server at localhost:3490 and writes
  * RatsnakeCoreOnto2.owl to the working directory.
  */
 SemiAutomaticLabeling(ArrayList<ImageContainer> images, int ReferenceImageIndex, int ReferenceAnnotationIndex, boolean debugOn)
 {
     
     String ReferenceAnnotationName=images.get(ReferenceImageIndex).ROI.get(ReferenceAnnotationIndex).ROIName;
      //create jena model
       JenaOWLModel JenaModel = null;
          // A failed creation is only logged and leaves JenaModel and owlModel null for the rest
          // of the constructor.
          try {
                   JenaModel = ProtegeOWL.createJenaOWLModel();
          } catch (OntologyLoadException ex) {
                   Logger.getLogger(SemiAutomaticLabeling.class.getName()).log(Level.SEVERE, null, ex);
          }
              owlModel = JenaModel;
              ImportHelper importHelper = new ImportHelper(JenaModel);
              // The URI is relative, and an import failure is only printed before the constructor
              // carries on; every class, property and individual looked up below by its full
              // n-DimensionSpaceOntoOWL3 URI comes from this import.
              URI importUri = URIUtilities.createURI("n-DimensionSpaceOntoOWL3.owl");
          // add the import
              importHelper.addImport(importUri);
              try { importHelper.importOntologies(false); } catch (Exception e) { e.printStackTrace(); }
              OWLNamedClass VectorSpaceCls=owlModel.getOWLNamedClass("http://www.owl-ontologies.com/n-DimensionSpaceOntoOWL3.owl#VectorSpace");
              VectorSpaceCls.createOWLIndividual("Space2d");
              DirRelationshipCls=owlModel.getOWLNamedClass("http://www.owl-ontologies.com/n-DimensionSpaceOntoOWL3.owl#DirectionalRelationship");
              RCC8RelationshipCls=owlModel.getOWLNamedClass("http://www.owl-ontologies.com/n-DimensionSpaceOntoOWL3.owl#RCC-8_TopologicalRelationship");
              AxisCls=owlModel.getOWLNamedClass("http://www.owl-ontologies.com/n-DimensionSpaceOntoOWL3.owl#Axis");
              NumericValCls=owlModel.getOWLNamedClass("http://www.owl-ontologies.com/n-DimensionSpaceOntoOWL3.owl#NumericValue");
              // X-Axis and Y-Axis are the two values set on hasAxis by the pair loop.
              OWLIndividual XAxis=AxisCls.createOWLIndividual("X-Axis");
              OWLIndividual YAxis=AxisCls.createOWLIndividual("Y-Axis");

              hasAxis=owlModel.getOWLObjectProperty("http://www.owl-ontologies.com/n-DimensionSpaceOntoOWL3.owl#hasAxis");
              reference=owlModel.getOWLObjectProperty("http://www.owl-ontologies.com/n-DimensionSpaceOntoOWL3.owl#reference");
              inverseProp=owlModel.getOWLObjectProperty("http://www.owl-ontologies.com/n-DimensionSpaceOntoOWL3.owl#hasInverseProperty");
              target=owlModel.getOWLObjectProperty("http://www.owl-ontologies.com/n-DimensionSpaceOntoOWL3.owl#target");
              isNeighbourDirect=owlModel.getOWLObjectProperty("http://www.owl-ontologies.com/n-DimensionSpaceOntoOWL3.owl#directNeighbour");
              TrueInd=owlModel.getOWLIndividual("http://www.owl-ontologies.com/n-DimensionSpaceOntoOWL3.owl#DirectNeighbour_True");
              FalseInd=owlModel.getOWLIndividual("http://www.owl-ontologies.com/n-DimensionSpaceOntoOWL3.owl#DirectNeighbour_False");
              intermediateObjs=owlModel.getOWLObjectProperty("http://www.owl-ontologies.com/n-DimensionSpaceOntoOWL3.owl#numberOfIntermediateObjects");
              // The tool's own classes and properties get plain names in the model's default
              // namespace. Images and ROI-Annotations are declared disjoint in both directions,
              // and belongsToImage is the inverse of hasAnnotation1, so in OWL terms an
              // annotation's belongsToImage value also relates the image to it through
              // hasAnnotation1.
              OWLNamedClass RatCoreCls=owlModel.createOWLNamedClass("RatsnakeCoreElements");
              OWLNamedClass ImgOntoCls=owlModel.createOWLNamedSubclass("Images", RatCoreCls);
              OWLDatatypeProperty ImageURL=owlModel.createOWLDatatypeProperty("imageURL");
              ImageURL.setRange(owlModel.getXSDstring());
              OWLNamedClass AnnotOntoCls=owlModel.createOWLNamedSubclass("ROI-Annotations", RatCoreCls);
              OWLObjectProperty HasAnnotation=owlModel.createOWLObjectProperty("hasAnnotation1");
              // imageIndex is stored as a Java int; at the end it is read back with an Integer
              // cast to find which image's ROIs to rename.
              OWLDatatypeProperty imageIndex=owlModel.createOWLDatatypeProperty("imageIndex");
              // hasInitialLabel keeps each ROI's name as given, so the final renaming can still
              // find the ROI after its individual's class has changed.
              OWLDatatypeProperty HasInitialLabel=owlModel.createOWLDatatypeProperty("hasInitialLabel");
              OWLObjectProperty BelongsToImage=owlModel.createOWLObjectProperty("belongsToImage");
              BelongsToImage.setInverseProperty(HasAnnotation);
      ImgOntoCls.addDisjointClass(AnnotOntoCls);
      AnnotOntoCls.addDisjointClass(ImgOntoCls);

      // Label class for the reference image's current ROI, found or created per ROI.
      OWLNamedClass SubAnnotOntoCls=null;
      ArrayList<OWLNamedClass> SubAnnotOntoClasses=new ArrayList<OWLNamedClass>();
      // Becomes true right after the reference image's ROI loop; until then, reference-named ROIs
      // overwrite ReferenceInd.
      boolean referenceImgsSet=false;

      //for each image store the n-annotations
      for(int i=0; i<images.size(); i++)
      {
          // Image individuals are named Image0, Image1, and so on, by list position.
          OWLIndividual ImgIndividual=ImgOntoCls.createOWLIndividual("Image"+i);
          ImgIndividual.setPropertyValue(imageIndex, i);
          ImgIndividual.setPropertyValue(ImageURL, images.get(i).ImageURL.toString());
          ArrayList<OWLIndividual> ROIAnnotIndividuals=new ArrayList<OWLIndividual>();
          OWLIndividual AnnotIndividual=null;
          //find the smallest positive ROI area, starting from the image area
          int smallestArea=images.get(0).Image.getHeight()*images.get(0).Image.getWidth();
          for(int j=0; j<images.get(i).ROI.size(); j++)
          {
              System.out.println(images.get(i).ROI.get(j).ROIName+" has  Area = "+images.get(i).ROI.get(j).PolygonAnnotation.computeArea());
              // Areas of 0 or less are passed over, so a degenerate ROI cannot become the smallest
              // area.
              if(images.get(i).ROI.get(j).PolygonAnnotation.computeArea()>0 && images.get(i).ROI.get(j).PolygonAnnotation.computeArea()<smallestArea)
                  smallestArea=images.get(i).ROI.get(j).PolygonAnnotation.computeArea();
          }
          // The cast applies to the square root before halving: area 401 gives (int)20.02 = 20,
          // then 20/2 = 10. That is the value the intermediate-object counts use.
          threshold=(int) Math.sqrt(smallestArea)/2;


          for(int j=0;j<images.get(i).ROI.size();j++)
          {
              // Every ROI of every image counts towards AllSum, including those of the reference
              // image.
              AllSum++;
              // Each filling is recomputed here, before the pair loop below copies the fillings
              // and directNeighbour reads their bounds.
              images.get(i).ROI.get(j).PolygonAnnotation.recomputeFilling();
              // ROIs of the reference image go into label classes named <ROIName>-Annotation under
              // ROI-Annotations; ROIs of other images go straight into ROI-Annotations with no
              // label class.
              if(i==ReferenceImageIndex)
              {
                  System.out.println("I==REFERNECEIMAGEINDEX");
                  if(!referenceImgsSet)
                  {
                    // ROIs that share a label share its class, made for the first of them.
                    SubAnnotOntoCls=owlModel.getOWLNamedClass(images.get(ReferenceImageIndex).ROI.get(j).ROIName+"-Annotation");
                    if(SubAnnotOntoCls==null)
                        SubAnnotOntoClasses.add(SubAnnotOntoCls=owlModel.createOWLNamedSubclass(images.get(ReferenceImageIndex).ROI.get(j).ROIName+"-Annotation",AnnotOntoCls));
                  }
                  else
                  {
                      SubAnnotOntoCls=ImgOntoCls;
                  }
                  // Names join the ROI name, its index j and the image index i, e.g.
                  // Leaf-Individual2-img0, so two ROIs with the same label in one image still get
                  // separate individuals.
                  String Name=images.get(ReferenceImageIndex).ROI.get(j).ROIName+"-Individual"+j+"-img"+i;
                  OWLIndividual tmpInd=SubAnnotOntoCls.createOWLIndividual(Name);
                    tmpInd.setPropertyValue(HasInitialLabel, images.get(ReferenceImageIndex).ROI.get(j).ROIName);
                    AnnotIndividual=tmpInd;
                  // contains is a substring test: with reference label Leaf, ROIs named Leaf2 or
                  // BigLeaf also count as reference ROIs, here and in every later check.
                  if(images.get(ReferenceImageIndex).ROI.get(j).ROIName.contains(ReferenceAnnotationName))
                  {
                      System.out.println("Reference found");
                      if(!referenceImgsSet)
                      {
                        ReferenceInd=tmpInd;
                      }                      
                  }
               }
                  else
                  {
                    String Name=images.get(i).ROI.get(j).ROIName+"-Individual"+j+"-img"+i;
                    OWLIndividual tmpInd=AnnotOntoCls.createOWLIndividual(Name);
                    tmpInd.setPropertyValue(HasInitialLabel, images.get(i).ROI.get(j).ROIName);
                    AnnotIndividual=tmpInd;

                  if(images.get(i).ROI.get(j).ROIName.contains(ReferenceAnnotationName))
                  {
                      System.out.println("Reference found");
                      if(!referenceImgsSet)
                        ReferenceInd=tmpInd;
                  }
                }
              //link image to the mosaic segments
              AnnotIndividual.setPropertyValue(BelongsToImage, ImgIndividual);
              // One entry is added per ROI, in ROI order, so ROIAnnotIndividuals.get(j) in the
              // pair loop is ROI j's individual.
              ROIAnnotIndividuals.add(AnnotIndividual);
          }          
          // Set only after the whole ROI loop of the reference image, so every reference-named ROI
          // of that image got to pass the !referenceImgsSet checks.
          if(i==ReferenceImageIndex)
          {              
              referenceImgsSet=true;
          }
		 // index is not changed below and adds a constant 0 to each relationship name; the names
		 // also carry the ROI names with j and k and the image index.
		 int index=0;
          // Every ordered pair with j != k is visited, so each pair appears twice with roles
          // swapped. Relationships are created only when ROI j's name contains the reference
          // label, which makes that ROI the reference side.
          for(int j=0; j<images.get(i).ROI.size();j++)
          {
              for(int k=0; k<images.get(i).ROI.size(); k++)
              {
                  if(j!=k)
                  {
                      // The Polygon constructor copies the coordinate arrays, so translating and
                      // scaling these copies leaves the ROI's filling unchanged.
                      Polygon ReferencePoly=new Polygon(images.get(i).ROI.get(j).PolygonAnnotation.filling.xpoints,
                              images.get(i).ROI.get(j).PolygonAnnotation.filling.ypoints, images.get(i).ROI.get(j).PolygonAnnotation.filling.npoints);

                      Polygon TargetPoly=new Polygon(images.get(i).ROI.get(k).PolygonAnnotation.filling.xpoints,
                              images.get(i).ROI.get(k).PolygonAnnotation.filling.ypoints, images.get(i).ROI.get(k).PolygonAnnotation.filling.npoints);

                       //move the polygons onto the x axis
                       ReferencePoly.translate(0, -images.get(i).ROI.get(j).PolygonAnnotation.getPolygonCenter().y);
                       // The scaled copies are read only by the debug drawing; the relationship
                       // choices further down use the PolygonAnnotation centers.
                       Polygon ReferencePolyScaled=new Polygon(ReferencePoly.xpoints, ReferencePoly.ypoints, ReferencePoly.npoints);

                       //scale the polygon by 1.1 around its center
                       for (int x=0; x<ReferencePolyScaled.npoints; x++)
                       {
                           int tempdistx= ReferencePoly.xpoints[x]-this.getPolygonCenter(ReferencePolyScaled,images.get(i)).x;
                           int tempdisty= ReferencePoly.ypoints[x]-this.getPolygonCenter(ReferencePolyScaled,images.get(i)).y;
                           ReferencePolyScaled.xpoints[x] =(int) (1.1*tempdistx+this.getPolygonCenter(ReferencePolyScaled,images.get(i)).x);
                           ReferencePolyScaled.ypoints[x] =(int) (1.1*tempdisty+this.getPolygonCenter(ReferencePolyScaled,images.get(i)).y);
                       }

                       TargetPoly.translate(0, -images.get(i).ROI.get(k).PolygonAnnotation.getPolygonCenter().y);
                       Polygon TargetPolyScaled=new Polygon(TargetPoly.xpoints, TargetPoly.ypoints, TargetPoly.npoints);

                       for (int x=0; x<TargetPolyScaled.npoints; x++)
                       {
                           int tempdistx=TargetPolyScaled.xpoints[x]-this.getPolygonCenter(TargetPolyScaled,images.get(i)).x;
                           int tempdisty=TargetPolyScaled.ypoints[x]-this.getPolygonCenter(TargetPolyScaled,images.get(i)).y;
                           TargetPolyScaled.xpoints[x] =(int) (1.1*tempdistx+this.getPolygonCenter(TargetPolyScaled,images.get(i)).x);
                           TargetPolyScaled.ypoints[x] =(int) (1.1*tempdisty+this.getPolygonCenter(TargetPolyScaled,images.get(i)).y);
                       }

                           // With debugOn, each pair writes a GIF the size of image 0, with the
                           // enlarged copies in green beneath the reference (red) and target
                           // (blue) copies. The file name holds the two ROI names and the image
                           // index but not j or k, so a later pair with the same names overwrites
                           // it; mkdir repeats for every pair and returns false once the folder
                           // exists.
                           if(debugOn)
                           {
                            File screenshots=new File("axis-screenshots");
                            screenshots.mkdir();
                           BufferedImage buff=new BufferedImage(images.get(0).Image.getWidth(), images.get(0).Image.getHeight(), BufferedImage.TYPE_INT_RGB);
                           Graphics2D gr=buff.createGraphics();
                           gr.setColor(Color.green);
                           gr.fill(ReferencePolyScaled);
                           gr.setColor(Color.red);
                           gr.fill(ReferencePoly);
                           gr.setColor(Color.green);
                           gr.fill(TargetPolyScaled);
                           gr.setColor(Color.blue);
                           gr.fill(TargetPoly);
                           File Filename=new File(new StringBuilder().append("axis-screenshots/").
                                   append(images.get(i).ROI.get(j).ROIName).append("-")
                                   .append(images.get(i).ROI.get(k).ROIName).append("-x-axis-")
                                   .append("img").append(i)
                                   .append(".gif").toString());

                           try
                           {
                                   ImageIO.write(buff, "gif", Filename);
                           } catch (IOException ex)
                           {
                                   Logger.getLogger(SemiAutomaticLabeling.class.getName()).log(Level.SEVERE, null, ex);
                           }
                           }

                       //move the polygons back, then onto the y axis
                       ReferencePoly.translate(0, images.get(i).ROI.get(j).PolygonAnnotation.getPolygonCenter().y);
                       TargetPoly.translate(0, images.get(i).ROI.get(k).PolygonAnnotation.getPolygonCenter().y);
                       // The copies are shifted back to their own y and then by minus their center
                       // x, and fresh enlarged copies are taken for the y-axis picture.
                       ReferencePoly.translate(-images.get(i).ROI.get(j).PolygonAnnotation.getPolygonCenter().x, 0);
                       TargetPoly.translate(-images.get(i).ROI.get(k).PolygonAnnotation.getPolygonCenter().x, 0);
                       ReferencePolyScaled=new Polygon(ReferencePoly.xpoints, ReferencePoly.ypoints, ReferencePoly.npoints);

                       for (int x=0; x<ReferencePolyScaled.npoints; x++)
                       {
                           int tempdistx= ReferencePoly.xpoints[x]-this.getPolygonCenter(ReferencePolyScaled,images.get(i)).x;
                           int tempdisty= ReferencePoly.ypoints[x]-this.getPolygonCenter(ReferencePolyScaled,images.get(i)).y;
                           ReferencePolyScaled.xpoints[x] =(int) (1.1*tempdistx+this.getPolygonCenter(ReferencePolyScaled,images.get(i)).x);
                           ReferencePolyScaled.ypoints[x] =(int) (1.1*tempdisty+this.getPolygonCenter(ReferencePolyScaled,images.get(i)).y);
                       }

                       TargetPolyScaled=new Polygon(TargetPoly.xpoints, TargetPoly.ypoints, TargetPoly.npoints);

                       for (int x=0; x<TargetPolyScaled.npoints; x++)
                       {
                           int tempdistx=TargetPolyScaled.xpoints[x]-this.getPolygonCenter(TargetPolyScaled,images.get(i)).x;
                           int tempdisty=TargetPolyScaled.ypoints[x]-this.getPolygonCenter(TargetPolyScaled,images.get(i)).y;
                           TargetPolyScaled.xpoints[x] =(int) (1.1*tempdistx+this.getPolygonCenter(TargetPolyScaled,images.get(i)).x);
                           TargetPolyScaled.ypoints[x] =(int) (1.1*tempdisty+this.getPolygonCenter(TargetPolyScaled,images.get(i)).y);
                       }

                           if(debugOn)
                           {
                           BufferedImage buff=new BufferedImage(images.get(0).Image.getWidth(), images.get(0).Image.getHeight(), BufferedImage.TYPE_INT_RGB);
                           Graphics2D gr=buff.createGraphics();
                           gr.setColor(Color.green);
                           gr.fill(ReferencePolyScaled);
                           gr.setColor(Color.red);
                           gr.fill(ReferencePoly);
                           gr.setColor(Color.green);
                           gr.fill(TargetPolyScaled);
                           gr.setColor(Color.blue);
                           gr.fill(TargetPoly);
                           File Filename=new File(new StringBuilder().append("axis-screenshots/").
                                   append(images.get(i).ROI.get(j).ROIName).append("-")
                                   .append(images.get(i).ROI.get(k).ROIName).append("-y-axis-")
                                   .append("img").append(i)
                                   .append(".gif").toString());

                           try
                           {
                                   ImageIO.write(buff, "gif", Filename);
                           } catch (IOException ex)
                           {
                                   Logger.getLogger(SemiAutomaticLabeling.class.getName()).log(Level.SEVERE, null, ex);
                           }
                           }

                      //Direct Neighbour value
                      // directNeighbour is evaluated for every pair, but its result is attached
                      // only to the equal-coordinate relationships.
                      OWLIndividual dirNeighBoolInd=FalseInd;
                      if(directNeighbour(j,  k, images.get(i)))
                        dirNeighBoolInd=TrueInd;

                      System.out.println("***************threshold="+threshold);
                          // Each axis test uses two 5x5 discs. For X, one sits at the reference
                          // center and one at the target's x with the reference's y; for Y, one
                          // sits at the reference center and one at the reference's x with the
                          // target's y. A disc and the other's bounding square overlap only when
                          // the compared coordinates differ by less than 5 pixels, which counts as
                          // equal: x 100 against 103 takes the equal-coordinates branch, 100
                          // against 110 a directional one.
                          Ellipse2D centerRefYAxis = new Ellipse2D.Float(images.get(i).ROI.get(j).PolygonAnnotation.getPolygonCenter().x,images.get(i).ROI.get(j).
                                  PolygonAnnotation.getPolygonCenter().y,5f, 5f); 
                          Ellipse2D centerTarYAxis = new Ellipse2D.Float(images.get(i).ROI.get(j).PolygonAnnotation.getPolygonCenter().x,images.get(i).ROI.get(k).
                                  PolygonAnnotation.getPolygonCenter().y,5f, 5f); 

                          Ellipse2D centerRefXAxis = new Ellipse2D.Float(images.get(i).ROI.get(j).PolygonAnnotation.getPolygonCenter().x,images.get(i).ROI.get(j).
                                  PolygonAnnotation.getPolygonCenter().y,5f, 5f); 
                          Ellipse2D centerTarXAxis = new Ellipse2D.Float(images.get(i).ROI.get(k).PolygonAnnotation.getPolygonCenter().x,images.get(i).ROI.get(j).
                                  PolygonAnnotation.getPolygonCenter().y,5f, 5f); 

                  // Here the x centers differ by 5 or more, so one of the two comparisons below
                  // holds.
                  if(!centerRefXAxis.intersects(centerTarXAxis.getBounds2D()))
                      {
                          // Target right of the reference: a PositiveDirectionalRelationship on
                          // X-Axis, with reference and target set to the two ROIs' individuals and
                          // the count taken from findRightIntermediateObjsNum.
                          if(images.get(i).ROI.get(j).PolygonAnnotation.getPolygonCenter().x<images.get(i).ROI.get(k).PolygonAnnotation.getPolygonCenter().x)
                          {                            
                              if(images.get(i).ROI.get(j).ROIName.contains(ReferenceAnnotationName))
                              {
                                  int interObjsNum=findRightIntermediateObjsNum(j, k, images.get(i));                                  
                                  OWLNamedClass  PosDirRelCls=owlModel.getOWLNamedClass("http://www.owl-ontologies.com/n-DimensionSpaceOntoOWL3.owl#PositiveDirectionalRelationship");
                                  OWLIndividual  PosDirRelInd=PosDirRelCls.createOWLIndividual("PosDirRelX"+index+"_"+images.get(i).ROI.get(j).ROIName+j+"-"+images.get(i).ROI.get(k).ROIName+k+"-img"+i);

                                  PosDirRelInd.setPropertyValue(reference, ROIAnnotIndividuals.get(j));
                                  PosDirRelInd.setPropertyValue(target, ROIAnnotIndividuals.get(k));
                                  PosDirRelInd.setPropertyValue(hasAxis, XAxis);

                                  // A count n is stored as the shared NumericValue individual
                                  // Value-n; the first relationship with count n creates it, and
                                  // later ones look it up in the catch.
                                  OWLIndividual NumValueInd=null;
                                  // When createOWLIndividual throws IllegalArgumentException, the
                                  // catch looks through the existing NumericValue instances for
                                  // Value-n instead.
                                  try
                                  {
                                      NumValueInd=NumericValCls.createOWLIndividual("Value-"+Integer.toString(interObjsNum));
                                      PosDirRelInd.setPropertyValue(intermediateObjs, NumValueInd);
                                  }
                                  catch(IllegalArgumentException ex)
                                  {
                                      // Only the instance named "Value-<n>" matches, so looking
                                      // for 1 does not take "Value-10".
                                      for(int m=0; m<NumericValCls.getInstanceCount(true);m++)
                                      {
                                          NumValueInd=(OWLIndividual) NumericValCls.getInstances(true).toArray()[m];
                                          if(NumValueInd.getPrefixedName().equals("Value-"+Integer.toString(interObjsNum)))
                                          {
                                              System.out.println("FOUND!!!");
                                              PosDirRelInd.setPropertyValue(intermediateObjs, NumValueInd);
                                          }                                                                             
                                      }
                                      if(NumValueInd==null)
                                          System.out.println("null value in ind");
                                  }

                              }
                          }
                          else if(images.get(i).ROI.get(j).PolygonAnnotation.getPolygonCenter().x>images.get(i).ROI.get(k).PolygonAnnotation.getPolygonCenter().x)
                          {
                              if(images.get(i).ROI.get(j).ROIName.contains(ReferenceAnnotationName))
                              {                           
                                  int interObjsNum=findLeftIntermediateObjsNum(j, k, images.get(i));

                                  OWLNamedClass  NegDirRelCls=owlModel.getOWLNamedClass("http://www.owl-ontologies.com/n-DimensionSpaceOntoOWL3.owl#NegativeDirectionalRelationship");
                                  OWLIndividual NegDirRelInd=NegDirRelCls.createOWLIndividual("NegDirRelX"+index+"_"+images.get(i).ROI.get(j).ROIName+j+"-"+images.get(i).ROI.get(k).ROIName+k+"-img"+i);
                                  NegDirRelInd.setPropertyValue(reference, ROIAnnotIndividuals.get(j));
                                  NegDirRelInd.setPropertyValue(target, ROIAnnotIndividuals.get(k));
                                  NegDirRelInd.setPropertyValue(hasAxis, XAxis);

                                  OWLIndividual NumValueInd=null;
                                  try
                                  {
                                      NumValueInd=NumericValCls.createOWLIndividual("Value-"+Integer.toString(interObjsNum));
                                      NegDirRelInd.setPropertyValue(intermediateObjs, NumValueInd);
                                  }
                                  catch(IllegalArgumentException ex)
                                  {
                                      for(int m=0; m<NumericValCls.getInstanceCount(true);m++)
                                      {
                                          NumValueInd=(OWLIndividual) NumericValCls.getInstances(true).toArray()[m];
                                          if(NumValueInd.getPrefixedName().equals("Value-"+Integer.toString(interObjsNum)))
                                          {
                                              System.out.println("FOUND!!!");
                                              NegDirRelInd.setPropertyValue(intermediateObjs, NumValueInd);
                                          }                                           
                                      }
                                      if(NumValueInd==null)
                                          System.out.println("null value in ind");
                                  }

                              }
                          }

                      }
                  // x coords are the same
                  else
                  {
                      // Centers less than 5 pixels apart on x: the relationship is
                      // EqualCoordinatesDirectionalRelationship and its count is left plus right.
                      // When threshold is at least the gap between the two x centers, neither
                      // helper can count anything: gap 3 and threshold 10 give 0 + 0, so Value-0
                      // is linked.
                      if(images.get(i).ROI.get(j).ROIName.contains(ReferenceAnnotationName)){
                          int interObjsNum=findLeftIntermediateObjsNum(j, k, images.get(i));
                          interObjsNum+=findRightIntermediateObjsNum(j, k, images.get(i));

                          OWLNamedClass EqualCoords=owlModel.getOWLNamedClass("http://www.owl-ontologies.com/n-DimensionSpaceOntoOWL3.owl#EqualCoordinatesDirectionalRelationship");
                          OWLIndividual EqualCoordsRelInd=EqualCoords.createOWLIndividual("EqualCoordsRelX"+index+"_"+images.get(i).ROI.get(j).ROIName+j+"-"+images.get(i).ROI.get(k).ROIName+k+"-img"+i);
                          EqualCoordsRelInd.setPropertyValue(reference, ROIAnnotIndividuals.get(j));
                          EqualCoordsRelInd.setPropertyValue(target, ROIAnnotIndividuals.get(k));
                          EqualCoordsRelInd.setPropertyValue(hasAxis, XAxis);
                          EqualCoordsRelInd.setPropertyValue(isNeighbourDirect, dirNeighBoolInd);   

                          OWLIndividual NumValueInd=null;
                          try
                          {
                                      NumValueInd=NumericValCls.createOWLIndividual("Value-"+Integer.toString(interObjsNum));
                                      EqualCoordsRelInd.setPropertyValue(intermediateObjs, NumValueInd);
                          }
                          catch(IllegalArgumentException ex)
                          {
                                      for(int m=0; m<NumericValCls.getInstanceCount(true);m++)
                                      {
                                          NumValueInd=(OWLIndividual) NumericValCls.getInstances(true).toArray()[m];if(NumValueInd.getPrefixedName().equals("Value-"+Integer.toString(interObjsNum)))
                                          {                    
                                              System.out.println("FOUND!!!");
                                              EqualCoordsRelInd.setPropertyValue(intermediateObjs, NumValueInd);
                                          }
                                      }
                                      if(NumValueInd==null)       
                                          System.out.println("null value in ind");
                          }                          


                      }


                  }
               // Y grows downward in AWT image coordinates, so a reference center with a larger y
               // than the target's means the target is higher in the image; that case becomes the
               // positive Y relationship, counted by findUpperIntermediateObjsNum.
               if(!centerRefYAxis.intersects(centerTarYAxis.getBounds2D()))
                      {
                          if(images.get(i).ROI.get(j).PolygonAnnotation.getPolygonCenter().y>images.get(i).ROI.get(k).PolygonAnnotation.getPolygonCenter().y)
                          {                            
                              if(images.get(i).ROI.get(j).ROIName.contains(ReferenceAnnotationName))
                              {
                                  int interObjsNum=findUpperIntermediateObjsNum(j, k, images.get(i));                                  
                                  OWLNamedClass  PosDirRelCls=owlModel.getOWLNamedClass("http://www.owl-ontologies.com/n-DimensionSpaceOntoOWL3.owl#PositiveDirectionalRelationship");
                                  OWLIndividual  PosDirRelInd=PosDirRelCls.createOWLIndividual("PosDirRelY"+index+"_"+images.get(i).ROI.get(j).ROIName+j+"-"+images.get(i).ROI.get(k).ROIName+k+"-img"+i);

                                  PosDirRelInd.setPropertyValue(reference, ROIAnnotIndividuals.get(j));
                                  PosDirRelInd.setPropertyValue(target, ROIAnnotIndividuals.get(k));
                                  PosDirRelInd.setPropertyValue(hasAxis, YAxis);

                                  OWLIndividual NumValueInd=null;
                                  try
                                  {
                                      NumValueInd=NumericValCls.createOWLIndividual("Value-"+Integer.toString(interObjsNum));
                                      PosDirRelInd.setPropertyValue(intermediateObjs, NumValueInd);
                                  }
                                  catch(IllegalArgumentException ex)
                                  {
                                      for(int m=0; m<NumericValCls.getInstanceCount(true);m++)
                                      {
                                          NumValueInd=(OWLIndividual) NumericValCls.getInstances(true).toArray()[m];
                                          if(NumValueInd.getPrefixedName().equals("Value-"+Integer.toString(interObjsNum)))
                                          {
                                              System.out.println("FOUND!!!");
                                              PosDirRelInd.setPropertyValue(intermediateObjs, NumValueInd);
                                          }                                          
                                      }
                                      if(NumValueInd==null)
                                          System.out.println("null value in ind");
                                  }

                              }
                          }
                          else if(images.get(i).ROI.get(j).PolygonAnnotation.getPolygonCenter().y<images.get(i).ROI.get(k).PolygonAnnotation.getPolygonCenter().y)
                          {
                              if(images.get(i).ROI.get(j).ROIName.contains(ReferenceAnnotationName))
                              {                           
                                  int interObjsNum=findLowerIntermediateObjsNum(j, k, images.get(i));

                                  OWLNamedClass  NegDirRelCls=owlModel.getOWLNamedClass("http://www.owl-ontologies.com/n-DimensionSpaceOntoOWL3.owl#NegativeDirectionalRelationship");
                                  OWLIndividual NegDirRelInd=NegDirRelCls.createOWLIndividual("NegDirRelY"+index+"_"+images.get(i).ROI.get(j).ROIName+j+"-"+images.get(i).ROI.get(k).ROIName+k+"-img"+i);
                                  NegDirRelInd.setPropertyValue(reference, ROIAnnotIndividuals.get(j));
                                  NegDirRelInd.setPropertyValue(target, ROIAnnotIndividuals.get(k));
                                  NegDirRelInd.setPropertyValue(hasAxis, YAxis);

                                  OWLIndividual NumValueInd=null;
                                  try
                                  {
                                      NumValueInd=NumericValCls.createOWLIndividual("Value-"+Integer.toString(interObjsNum));
                                      NegDirRelInd.setPropertyValue(intermediateObjs, NumValueInd);
                                  }
                                  catch(IllegalArgumentException ex)
                                  {
                                      for(int m=0; m<NumericValCls.getInstanceCount(true);m++)
                                      {
                                          NumValueInd=(OWLIndividual) NumericValCls.getInstances(true).toArray()[m];
                                          if(NumValueInd.getPrefixedName().equals("Value-"+Integer.toString(interObjsNum)))
                                          {
                                              System.out.println("FOUND!!!");
                                              NegDirRelInd.setPropertyValue(intermediateObjs, NumValueInd);
                                          }
                                      }
                                      if(NumValueInd==null)
                                          System.out.println("null value in ind");
                                  }

                              }
                          }

                      }
                  // y coords are the same
                  else
                  {
                      // Equal y within 5 pixels: the count is upper plus lower, and it is zero
                      // under the same threshold rule as in the X case. The individual is named
                      // EqualCoordsRelY so it does not share a name with the EqualCoordsRelX one
                      // made for the same pair.
                      if(images.get(i).ROI.get(j).ROIName.contains(ReferenceAnnotationName)){
                          int interObjsNum=findUpperIntermediateObjsNum(j, k, images.get(i));
                          interObjsNum+=findLowerIntermediateObjsNum(j, k, images.get(i));

                          OWLNamedClass EqualCoords=owlModel.getOWLNamedClass("http://www.owl-ontologies.com/n-DimensionSpaceOntoOWL3.owl#EqualCoordinatesDirectionalRelationship");
                          OWLIndividual EqualCoordsRelInd=EqualCoords.createOWLIndividual("EqualCoordsRelY"+index+"_"+images.get(i).ROI.get(j).ROIName+j+"-"+images.get(i).ROI.get(k).ROIName+k+"-img"+i);
                          EqualCoordsRelInd.setPropertyValue(reference, ROIAnnotIndividuals.get(j));
                          EqualCoordsRelInd.setPropertyValue(target, ROIAnnotIndividuals.get(k));
                          EqualCoordsRelInd.setPropertyValue(hasAxis, YAxis);
                          EqualCoordsRelInd.setPropertyValue(isNeighbourDirect, dirNeighBoolInd);

                          OWLIndividual NumValueInd=null;
                          try
                          {
                              NumValueInd=NumericValCls.createOWLIndividual("Value-"+Integer.toString(interObjsNum));
                              EqualCoordsRelInd.setPropertyValue(intermediateObjs, NumValueInd);

                          }catch(IllegalArgumentException ex)
                          {
                              for(int m=0; m<NumericValCls.getInstanceCount(true);m++)
                              {
                                  NumValueInd=(OWLIndividual) NumericValCls.getInstances(true).toArray()[m];
                                  if(NumValueInd.getPrefixedName().equals("Value-"+Integer.toString(interObjsNum)))
                                  {
                                      System.out.println("FOUND!!!");
                                      EqualCoordsRelInd.setPropertyValue(intermediateObjs, NumValueInd);
                                  }
                              }
                              // Reports when the relationship ended up with no count value.
                              if(EqualCoordsRelInd.getPropertyValue(intermediateObjs)==null)
                                  System.out.println("null value in ind");
                          }
                      }

                  }
                  }
              }
              System.out.println("*");
          }
      }
        //connect to the DIG reasoner
        ReasonerManager reasonerManager = ReasonerManager.getInstance();
        ProtegeOWLReasoner reasoner = reasonerManager.getReasoner(owlModel);
        reasoner.setURL("http://localhost:3490");

        if (!reasoner.isConnected()) {
            System.out.println("Reasoner not connected!");
          }

       // First pass: every member of each label class except the reference individual gets its
       // class's equivalent-class expression extended. It must run before the retyping pass,
       // because constructEquivalentClasses reads CurrentInd's class and the classes of the
       // reference and target individuals, and these must still be the label classes. The
       // exclusion is a substring test against ReferenceInd's name.
       Iterator it= AnnotOntoCls.getNamedSubclasses().iterator();
       while(it.hasNext())
       {
            OWLNamedClass tmpClass=(OWLNamedClass)it.next();
            Iterator tmpInd=tmpClass.getInstances(true).iterator();
           
           while(tmpInd.hasNext())
           {
               OWLIndividual ind=(OWLIndividual) tmpInd.next();
               if(!ReferenceInd.getPrefixedName().contains(ind.getPrefixedName()))
               {
                      constructEquivalentClasses(ind, reasoner);
              }
           }
       }


       // Second pass: the same members are moved from their label class to plain ROI-Annotations.
       // Afterwards, a label class's members other than the reference come from the reasoner,
       // using the expressions built above.
       Iterator it1= AnnotOntoCls.getNamedSubclasses().iterator();
       while(it1.hasNext())
       {

            OWLNamedClass tmpClass=(OWLNamedClass)it1.next();
            Iterator tmpInd=tmpClass.getInstances(true).iterator();
            while(tmpInd.hasNext())
            {
               OWLIndividual ind=(OWLIndividual) tmpInd.next();
                if(!ReferenceInd.getPrefixedName().contains(ind.getPrefixedName()))
                {
                    ind.setRDFType(AnnotOntoCls);
                    ind.removeRDFType(tmpClass);
                }
            }

       }
        // Third pass: every annotation individual, in any image, whose name contains the reference
        // label is given ReferenceInd's class. Individual names start with the ROI's initial
        // label, so for label Leaf an individual Leaf-Individual3-img2 matches and joins the
        // reference class.
        Iterator tmpInd=AnnotOntoCls.getInstances(true).iterator();
        while(tmpInd.hasNext())
         {
            OWLIndividual ind=(OWLIndividual) tmpInd.next();
            if(ind.getPrefixedName().contains(ReferenceAnnotationName))
            {
                ind.setRDFType(ReferenceInd.getRDFType());
            }
        }

        DIGReasonerIdentity reasonerIdentity = reasoner.getIdentity();
        System.out.println("Connected to " + reasonerIdentity.getName());
        System.out.println("Computing Inferred Individual Types...");
        // computeInferredIndividualTypes is called with a null argument, then each label class's
        // members are printed as the reasoner reports them. A DIGReasonerException is logged and
        // skips the rest of this block, but the renaming below still runs on whatever inferred
        // types the model holds.
        try {
           reasoner.computeInferredIndividualTypes(null);
        Iterator it2= AnnotOntoCls.getNamedSubclasses().iterator();
        while(it2.hasNext())
         {
           OWLNamedClass tmpClass=(OWLNamedClass)it2.next();

           System.out.println("Class "+tmpClass.getPrefixedName()+" individuals:");
           Collection<OWLIndividual> classInds=reasoner.getIndividualsBelongingToClass(tmpClass, null);

           for(int j=0; j<classInds.size(); j++)
           {
               System.out.println(((OWLIndividual) classInds.toArray()[j]).getPrefixedName());
           }
        }
        } catch (DIGReasonerException ex) {
            Logger.getLogger(SemiAutomaticLabeling.class.getName()).log(Level.SEVERE, null, ex);
        }
        System.out.println();
        // loop over all individuals and obtain their inferred types
        System.out.println("\n****************** Publishing Reasoner Output ******************\n");
            // For each label class, each inferred member adds 1 to foundSum and renames its ROI;
            // an individual inferred into two label classes is counted once for each.
            Iterator it2= AnnotOntoCls.getNamedSubclasses().iterator();
            while(it2.hasNext())
             {
                OWLNamedClass tmpClass=(OWLNamedClass)it2.next();
             Iterator tmpInd1=tmpClass.getInferredInstances(true).iterator();

               while(tmpInd1.hasNext())
               {
                 foundSum++;
                  
                 OWLIndividual ind=(OWLIndividual) tmpInd1.next();
                 // belongsToImage leads to the image individual, whose imageIndex picks the
                 // ImageContainer; hasInitialLabel is the ROI's name from when the model was
                 // built.
                 OWLIndividual imgInd=(OWLIndividual)ind.getPropertyValue(BelongsToImage);
                 String initLabel=(String) ind.getPropertyValue(HasInitialLabel);
                 Integer imgIndex=(Integer) imgInd.getPropertyValue(imageIndex);
                
                 System.out.println("**----- "+ind.getPrefixedName()+" individual has type="+tmpClass.getPrefixedName()+" had original name="+initLabel);
                  // Every ROI of that image whose current name equals the initial label is renamed
                  // to the class name with -Annotation removed, e.g. Leaf-Annotation gives Leaf,
                  // so ROIs that share one label in that image are all renamed together.
                  for(int i=0; i<images.get(imgIndex).ROI.size();i++)
                  {
              
                      if(images.get(imgIndex).ROI.get(i).ROIName.contentEquals(initLabel))
                          images.get(imgIndex).ROI.get(i).ROIName=tmpClass.getPrefixedName().replace("-Annotation", "");

                  }


               }
                  
             
              
         }
        System.out.println();
        System.out.println("\n******************                            ******************\n");
        // foundSum is converted to double before dividing, so 12 inferred members over 20 ROIs
        // prints 60.0; with no ROIs at all it prints NaN.
        System.out.println("Success = "+((double)foundSum)/AllSum*100);
        
        //Save OWLModel
        String fileName = "RatsnakeCoreOnto2.owl";
        Collection errors = new ArrayList();
        JenaModel.save(new File(fileName).toURI(), "RDF/XML-ABBREV", errors);
        System.out.println("File saved with " + errors.size() + " errors.");
 }

/**
 * Tests membership by prefixed name rather than by object identity and stops at the first match;
 * an empty list gives false.
 */
private boolean ListContains(ArrayList<OWLIndividual> List, OWLIndividual Arg){
 for(int i=0; i<List.size(); i++)
 {
     if(List.get(i).getPrefixedName().contentEquals(Arg.getPrefixedName()))
        return true;
 }
 return false;
}

 /**
  * Asks the reasoner for the relationship individuals whose p1:membership value is CurrentInd, and
  * for each one that qualifies, adds a restriction to CurrentInd's class. A relationship qualifies
  * only if its class name contains DirectionalRelationship, its reference individual's class is
  * not CurrentInd's class, and that reference class already has an equivalent class or is
  * this.ReferenceInd's class. A DIGReasonerException from the query is logged and leaves the class
  * unchanged.
  */
 private void constructEquivalentClasses(OWLIndividual CurrentInd, ProtegeOWLReasoner reasoner) {
      Collection<OWLIndividual> dirNeighRelInds=null;
      System.out.println();
      System.out.println("Printing "+CurrentInd.getPrefixedName()+" Direct Relationships :");
      // Read once before the loop, so every restriction added below accumulates on this class.
      OWLNamedClass CurrentClass=(OWLNamedClass) CurrentInd.getRDFType();
      // The query class holds everything whose p1:membership has the value CurrentInd; the members
      // returned are treated as relationship individuals, since their reference, target, axis and
      // count are read below.
      RDFSClass queryclass=owlModel.createRDFSClassFromExpression("p1:membership has "+CurrentInd.getPrefixedName());  
      
     try {
        dirNeighRelInds=reasoner.getIndividualsBelongingToClass((OWLClass) queryclass, null);
        for(int j=0; j<dirNeighRelInds.size(); j++)
          {            
              String anonClsStr="";
              OWLIndividual AxisInd=(OWLIndividual) ((OWLIndividual) dirNeighRelInds.toArray()[j]).getPropertyValue(hasAxis);
              OWLIndividual TargetInd=(OWLIndividual) (((OWLIndividual) dirNeighRelInds.toArray()[j]).getPropertyValue(target));
              OWLNamedClass TargetCls=(OWLNamedClass) TargetInd.getRDFType();
              // This local ReferenceInd is the relationship's reference individual and hides the
              // field, which the checks below reach as this.ReferenceInd.
              OWLIndividual ReferenceInd=(OWLIndividual) ((OWLIndividual) dirNeighRelInds.toArray()[j]).getPropertyValue(reference);
              OWLNamedClass ReferenceCls= (OWLNamedClass) ReferenceInd.getRDFType();
              OWLNamedClass SpatRelType=(OWLNamedClass) ((OWLIndividual) dirNeighRelInds.toArray()[j]).getRDFType();
              OWLIndividual numOfIntermediate=(OWLIndividual) ((OWLIndividual) dirNeighRelInds.toArray()[j]).getPropertyValue(intermediateObjs);
              boolean commit=false;
              /////////////////////////Directional Relationships///////////////////////////  
              if(SpatRelType.getPrefixedName().contains("DirectionalRelationship"))
              {
                  // The reference sits in a different class from CurrentInd, so CurrentInd is on
                  // the target side of this relationship.
                  if(!ReferenceCls.getPrefixedName().contentEquals(CurrentInd.getRDFType().getPrefixedName()))
                  {
                      // A restriction is committed only towards a class that already has an
                      // equivalent class or is the reference class, so a class is described only
                      // through the reference class or a class already described.
                      if(ReferenceCls.getEquivalentClasses().size()>0|| ReferenceCls.getPrefixedName().contentEquals(this.ReferenceInd.getRDFType().getPrefixedName()))
                          commit=true;
                      System.out.println(((OWLIndividual) dirNeighRelInds.toArray()[j]).getPrefixedName());
                  System.out.println(((OWLIndividual)dirNeighRelInds.toArray()[j]).getRDFType().getPrefixedName());
                  if(numOfIntermediate==null)
                      System.out.println("intermediate = null");
                  System.out.println(numOfIntermediate.getPrefixedName());
                  System.out.println(target.getPrefixedName()+" some (p1:numberOfIntermediateObjects has "+numOfIntermediate.getPrefixedName()+" and p1:reference some "+ReferenceCls.getPrefixedName()+" and p1:hasAxis has "+AxisInd.getPrefixedName()+" and "+((OWLIndividual) dirNeighRelInds.toArray()[j]).getRDFType().getPrefixedName()+")");  
                  
                  // With a count of 2, reference class Leaf-Annotation, X-Axis and a positive
                  // relationship, this reads: the target property's prefixed name, then some
                  // (p1:numberOfIntermediateObjects has Value-2 and p1:reference some
                  // Leaf-Annotation and p1:hasAxis has X-Axis and the relationship's class name),
                  // that is, things that are the target of such a relationship.
                  anonClsStr=target.getPrefixedName()+" some (p1:numberOfIntermediateObjects has "+numOfIntermediate.getPrefixedName()+" and p1:reference some "+ReferenceCls.getPrefixedName()+" and p1:hasAxis has "+AxisInd.getPrefixedName()+" and "+((OWLIndividual) dirNeighRelInds.toArray()[j]).getRDFType().getPrefixedName()+")"; 
                     
                  }
                  else
                  {
                      if(TargetCls.getEquivalentClasses().size()>0
                              || TargetCls.getPrefixedName().contentEquals(this.ReferenceInd.getRDFType().getPrefixedName()))
                           commit=false;
                  }
              }
              else if(!SpatRelType.getPrefixedName().contains("Disconnected"))
              {
                  if(!ReferenceCls.getPrefixedName().contentEquals(CurrentInd.getRDFType().getPrefixedName()))
                  {
                      if(ReferenceCls.getEquivalentClasses().size()>0|| ReferenceCls.getPrefixedName().contentEquals(this.ReferenceInd.getRDFType().getPrefixedName()))
                          commit=false;
                  anonClsStr=target.getPrefixedName()+" some ( p1:reference some "+ReferenceCls.getPrefixedName()+" and p1:hasAxis has "+AxisInd.getPrefixedName()+" and "+((OWLIndividual) dirNeighRelInds.toArray()[j]).getRDFType().getPrefixedName()+")";
                  }
                  else
                  {
                       if(TargetCls.getEquivalentClasses().size()>0
                              || TargetCls.getPrefixedName().contentEquals(this.ReferenceInd.getRDFType().getPrefixedName()))
                          commit=false;
                  anonClsStr=reference.getPrefixedName()+" some ( p1:target some "+TargetCls.getPrefixedName()+" and p1:hasAxis has "+AxisInd.getPrefixedName()+" and "+((OWLIndividual) dirNeighRelInds.toArray()[j]).getRDFType().getPrefixedName()+")";
                  }
              }
              
              // Only the directional branch above sets commit to true, so only directional
              // relationships reach this block.
              if(commit)
              {   String tempStr=anonClsStr;
                  // tempStr is a printed variant with the p1: prefixes dropped and has written as
                  // value; the model receives anonClsStr unchanged.
                  tempStr=tempStr.replace("p1:", "");
                  tempStr=tempStr.replace("has ", "value ");
                  
                  System.out.println(tempStr);
                  System.out.println(((OWLIndividual) dirNeighRelInds.toArray()[j]).getPrefixedName());
                // Only the first equivalent class is used: its parsable expression is joined with
                // "and" in front of the new restriction, and the old class is then replaced, so
                // after two commits the class holds one expression, A and B, rather than two
                // separate ones.
                Object anonClasses[]=CurrentClass.getEquivalentClasses().toArray();
                  //merge with the existing equivalent class expression
                  if(anonClasses.length>0)
                  {
                      String temp=((RDFSClass)anonClasses[0]).getParsableExpression();
                      anonClsStr=temp+" and "+anonClsStr;
                      CurrentClass.removeEquivalentClass((RDFSClass)anonClasses[0]);
                  }                   
                  CurrentClass.addEquivalentClass(owlModel.createRDFSClassFromExpression(anonClsStr));
              }
          }
    } catch (DIGReasonerException ex) {
            Logger.getLogger(SemiAutomaticLabeling.class.getName()).log(Level.SEVERE, null, ex);
    }
      System.out.println();
    }

/**
 * True when shapeIndex1's name is contained in the reference individual's name and the two
 * fillings' bounding boxes intersect (skipped while none is set: in images before the reference
 * image that hold no ROI of the reference name). Otherwise true exactly when no third ROI's
 * bounding box crosses the straight line between the two centers, however far apart they are. An
 * image holding only these two ROIs always gives true.
 */
private boolean directNeighbour(int shapeIndex1, int shapeIndex2, ImageContainer image)
{
        if(ReferenceInd!=null && ReferenceInd.getPrefixedName().contains(image.ROI.get(shapeIndex1).ROIName))
        {
            if(image.ROI.get(shapeIndex2).PolygonAnnotation.filling.getBounds().intersects(image.ROI.get(shapeIndex1).PolygonAnnotation.filling.getBounds()))
            {
                System.out.println("auto direct neighbours");
                return true;
            }
        }
    
        //find all polygons on the line between the two centers
        Line2D Line=new Line2D.Float(image.ROI.get(shapeIndex1).PolygonAnnotation.getPolygonCenter(),
                image.ROI.get(shapeIndex2).PolygonAnnotation.getPolygonCenter());

        for(int i=0; i<image.ROI.size(); i++)
        {
            if(i!=shapeIndex1&&i!=shapeIndex2&&image.ROI.get(i).PolygonAnnotation.filling.getBounds().intersectsLine(Line))
                        {
                            return false;
                        }
            
            
        }
        return true;


}

/**
 * Counts other ROIs whose center y is less than ROI shapeIndex1's and greater than ROI
 * shapeIndex2's plus threshold; x is not compared. For reference y 300, target y 100 and threshold
 * 10, centers at 200 or 111 count and 110 does not. If the target's y is not below the
 * reference's, the range is empty and 0 is returned.
 */
private int findUpperIntermediateObjsNum(int shapeIndex1, int shapeIndex2, ImageContainer image) {
    System.out.println();
    System.out.println("Upper Intermediate objects:");
    int sum=0;
    for(int i=0; i<image.ROI.size(); i++)
    {
        if(i!=shapeIndex1&&i!=shapeIndex2&&image.ROI.get(shapeIndex1).PolygonAnnotation.getPolygonCenter().y>image.ROI.get(i).PolygonAnnotation.getPolygonCenter().y&&
                image.ROI.get(i).PolygonAnnotation.getPolygonCenter().y>image.ROI.get(shapeIndex2).PolygonAnnotation.getPolygonCenter().y+threshold)
        {
            sum++;
            System.out.println(image.ROI.get(i).ROIName);
        }
    }
    System.out.println(image.ROI.get(shapeIndex1).ROIName+"-"+image.ROI.get(shapeIndex2).ROIName+" endiamesa="+sum);
    return sum;
}

/**
 * Mirror of the upper count: center y greater than shapeIndex1's and less than shapeIndex2's minus
 * threshold. For reference y 100, target y 300 and threshold 10, 150 and 289 count and 290 does
 * not; a target that is not below the reference gives 0.
 */
private int findLowerIntermediateObjsNum(int shapeIndex1, int shapeIndex2, ImageContainer image) {
    System.out.println();
    System.out.println("Lower Intermediate objects:");
    int sum=0;
    for(int i=0; i<image.ROI.size(); i++)
    {
        if(i!=shapeIndex1&&i!=shapeIndex2&&image.ROI.get(shapeIndex1).PolygonAnnotation.getPolygonCenter().y<image.ROI.get(i).PolygonAnnotation.getPolygonCenter().y&&
                image.ROI.get(i).PolygonAnnotation.getPolygonCenter().y<image.ROI.get(shapeIndex2).PolygonAnnotation.getPolygonCenter().y-threshold)
        {
            sum++;
            System.out.println(image.ROI.get(i).ROIName);
        }
    }
    System.out.println(image.ROI.get(shapeIndex1).ROIName+"-"+image.ROI.get(shapeIndex2).ROIName+" endiamesa="+sum);
    return sum;
}
/**
 * Counts other ROIs whose center x is less than shapeIndex1's and greater than shapeIndex2's plus
 * threshold. y is not compared, so a ROI far above or below still counts. For reference x 400,
 * target x 100 and threshold 10, 111 counts and 110 does not.
 */
private int findLeftIntermediateObjsNum(int shapeIndex1, int shapeIndex2, ImageContainer image) {
    System.out.println();
    System.out.println("Left Intermediate objects:");
    int sum=0;
    for(int i=0; i<image.ROI.size(); i++)
    {
        if(i!=shapeIndex1&&i!=shapeIndex2&&image.ROI.get(shapeIndex1).PolygonAnnotation.getPolygonCenter().x>image.ROI.get(i).PolygonAnnotation.getPolygonCenter().x&&
                image.ROI.get(i).PolygonAnnotation.getPolygonCenter().x>image.ROI.get(shapeIndex2).PolygonAnnotation.getPolygonCenter().x+threshold)
        {
            sum++;
            System.out.println(image.ROI.get(i).ROIName);
        }
    }
    System.out.println(image.ROI.get(shapeIndex1).ROIName+"-"+image.ROI.get(shapeIndex2).ROIName+" endiamesa="+sum);
    return sum;
}
/**
 * Center x greater than shapeIndex1's and less than shapeIndex2's minus threshold. For reference x
 * 100, target x 200 and threshold 10, 150 and 189 count and 190 does not; a target that is not
 * right of the reference gives 0.
 */
private int findRightIntermediateObjsNum(int shapeIndex1, int shapeIndex2, ImageContainer image) {
    System.out.println();
    System.out.println("Right Intermediate objects:");
    int sum=0;
    for(int i=0; i<image.ROI.size(); i++)
    {
        if(i!=shapeIndex1&&i!=shapeIndex2&&image.ROI.get(shapeIndex1).PolygonAnnotation.getPolygonCenter().x<image.ROI.get(i).PolygonAnnotation.getPolygonCenter().x&&
                image.ROI.get(i).PolygonAnnotation.getPolygonCenter().x<image.ROI.get(shapeIndex2).PolygonAnnotation.getPolygonCenter().x-threshold)
        {
            sum++;
            System.out.println(image.ROI.get(i).ROIName);
        }
    }
    System.out.println(image.ROI.get(shapeIndex1).ROIName+"-"+image.ROI.get(shapeIndex2).ROIName+" endiamesa="+sum);
    return sum;
}

    /**
     * Returns the center of poly's bounding box, with integer division truncating toward zero: x
     * 10 and 31 give 20. Maxima start at 0 and minima at the image's width and height, so an empty
     * polygon gives the image center, and a polygon with only negative y keeps maxY at 0: y values
     * -20 and -5 give -10.
     */
    public java.awt.Point getPolygonCenter(Polygon poly, ImageContainer image) {
        int maxX = 0;
        int maxY = 0;
        int minX = image.Image.getWidth();
        int minY = image.Image.getHeight();
        if (poly.npoints > 0) {
            for (int i = 0; i < poly.npoints; i++) {
                if (poly.xpoints[i] > maxX) {
                    maxX = poly.xpoints[i];
                }
                if (poly.ypoints[i] > maxY) {
                    maxY = poly.ypoints[i];
                }
                if (poly.xpoints[i] < minX) {
                    minX = poly.xpoints[i];
                }
                if (poly.ypoints[i] < minY) {
                    minY = poly.ypoints[i];
                }
            }
        }
        return new java.awt.Point((maxX + minX) / 2, (maxY + minY) / 2);
    }
 }
