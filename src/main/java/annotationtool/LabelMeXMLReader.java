/*
 * Saves and loads LabelMe-style XML annotations for the picture in the selected tab of an
 * AnnotationMain window. writeLabelMeXMLFile walks that picture's scene data and ROI list and
 * writes annotation, source, object, polygon and pt elements through createXMLTag.
 * ReadLabelMeXMLFile streams a URL through a SAX parser, and LabelMeHandler turns the elements
 * back into GUI calls. The folder end tag passes the built image URL to addImageContainerTab, an
 * object name calls addNewAnnotation, and later object fields and points go to the picture's
 * SelectedROI. Both directions depend on the same element names and on the order filename, folder,
 * object name, then the object's other fields.
 */
package annotationtool;

import java.awt.Cursor;
import java.awt.Point;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitorInputStream;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LabelMeXMLReader {
    
    /**
     * Element names shared by the writer and the handler, so a renamed constant changes both the
     * written files and the files that can be read back.
     */
    private static String READING_ANNOTATION = "annotation";
    private static String READING_FILENAME = "filename";
    private static String READING_FOLDER = "folder";
    
    private static String READING_SOURCE = "source";
    private static String READING_SOURCE_IMAGE = "sourceImage";
    private static String READING_SOURCE_ANNOTATION = "sourceAnnotation";
    
    private static String READING_OBJECT =  "object";
    private static String READING_OBJECT_NAME =  "name";
    private static String READING_OBJECT_DELETED = "deleted";
    private static String READING_OBJECT_VERIFIED = "verified";
    private static String READING_OBJECT_DATE = "date";
    private static String READING_OBJECT_ID = "id";
    
    
    private static String READING_POLYGON = "polygon";
        private static String READING_POLYGON_USERNAME = "username";
        private static String READING_POLYGON_POINT = "pt";
            private static String READING_POLYGON_POINT_X = "x";
            private static String READING_POLYGON_POINT_Y = "y";
        private static String READING_VIEWPOINT_AZIMUTH = "azimuth";
    private static String READING_VIEWPOINT = "viewpoint";
        
    // GUI
    private AnnotationMain GUI;
    /**
     * Set only by the File constructor; writeLabelMeXMLFile returns false without writing while it
     * is null.
     */
    private File Filename;
    private boolean locallyStored;
    /**
     * Set only by the URL constructor; ReadLabelMeXMLFile opens it, so a reader built from a File
     * cannot load and ends in the import error dialog.
     */
    private URL url;
    private String Local_LabelME_Database_Path;
    
    /**
     * Builds a reader for ReadLabelMeXMLFile. locallyStored selects whether image paths point under
     * Local_LabelME_Database_Path or at the LabelMe server.
     */
    LabelMeXMLReader(URL url, AnnotationMain GUI, boolean locallyStored, String Local_LabelME_Database_Path)
    {
        this.GUI = GUI;
        this.locallyStored = locallyStored;
        this.url = url;
        this.Local_LabelME_Database_Path = Local_LabelME_Database_Path;
        
    }
    
    /**
     * Builds a writer: url stays null, so this reader can only call writeLabelMeXMLFile.
     */
    LabelMeXMLReader(File Filename, AnnotationMain GUI)
    {
        this.GUI = GUI;
        this.Filename = Filename;
    }
    
    /**
     * The data is inserted with its markup characters escaped, e.g. createXMLTag("x", "a&b") gives
     * "<x>a&amp;b</x>". A null data yields the text "null".
     */
    public String createXMLTag(String token, String data)
    {
       return "<" + token + ">" + String.valueOf(data).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + token + ">";
    }

    /**
     * Returns whether the file was written; a failed write is shown to the user.
     */
    public boolean writeLabelMeXMLFile()
    {
       // Requires a selected tab, because every value is looked up through GUI.pictures at
       // GUI.tabs.getSelectedIndex().
       if (Filename != null)
       {
           // FileWriter truncates an existing file. It writes UTF-8, which the reader expects of a
           // file without an encoding declaration. Both writers are closed also when a write fails.
           try (FileWriter file = new FileWriter(Filename.getAbsoluteFile(), StandardCharsets.UTF_8);
                BufferedWriter buff = new BufferedWriter(file)) {
                
                // Set Cursor To A Writing Process
                GUI.setCursor(Cursor.WAIT_CURSOR);
                
                // No whitespace is written between tags, so when this file is read back, the
                // handler's value at a closing tag is the text of the last leaf element.
                buff.write("<" + READING_ANNOTATION + ">");
                
                    buff.write(createXMLTag(READING_FILENAME, GUI.pictures.get(GUI.tabs.getSelectedIndex()).LabelMeSceneData.filename));
                    buff.write(createXMLTag(READING_FOLDER, GUI.pictures.get(GUI.tabs.getSelectedIndex()).LabelMeSceneData.folder));
                    
                    buff.write("<" + READING_SOURCE + ">");
                        buff.write(createXMLTag(READING_SOURCE_IMAGE, GUI.pictures.get(GUI.tabs.getSelectedIndex()).LabelMeSceneData.sourceImage));
                        buff.write(createXMLTag(READING_SOURCE_ANNOTATION, GUI.pictures.get(GUI.tabs.getSelectedIndex()).LabelMeSceneData.sourceAnnotation));
                    buff.write("</" + READING_SOURCE + ">");
                    
                    // Each ROI becomes one object element, written in list order.
                    for (int i = 0; i < GUI.pictures.get(GUI.tabs.getSelectedIndex()).ROI.size(); i++)
                    {
                        // Write Annotation
                        buff.write("<" + READING_OBJECT + ">");
                        
                        // Kept in a local because the ROI's type is changed for the write and must
                        // be restored from this copy.
                        int annotation_type = GUI.pictures.get(GUI.tabs.getSelectedIndex()).ROI.get(i).type;
                        
                        // Create Contour Drawing: type 1 is exported through its contour as type 2
                        if (annotation_type == 1)
                        {
                            GUI.pictures.get(GUI.tabs.getSelectedIndex()).ROI.get(i).GridAnnotation.createContour();
                            GUI.pictures.get(GUI.tabs.getSelectedIndex()).ROI.get(i).type = 2;
                        }
                        try { // the type is put back in the finally block, also when a write fails
                                
                        // Write Polygon
                        buff.write(createXMLTag(READING_OBJECT_NAME, GUI.pictures.get(GUI.tabs.getSelectedIndex()).ROI.get(i).ROIName));
                        buff.write(createXMLTag(READING_OBJECT_DELETED, Integer.toString(GUI.pictures.get(GUI.tabs.getSelectedIndex()).ROI.get(i).PolygonAnnotation.LabelMeData.object_deleted)));
                        buff.write(createXMLTag(READING_OBJECT_VERIFIED, Integer.toString(GUI.pictures.get(GUI.tabs.getSelectedIndex()).ROI.get(i).PolygonAnnotation.LabelMeData.object_verified)));
                        buff.write(createXMLTag(READING_OBJECT_DATE, GUI.pictures.get(GUI.tabs.getSelectedIndex()).ROI.get(i).PolygonAnnotation.LabelMeData.object_date));
                        
                        buff.write("<" + READING_POLYGON + ">");
                            buff.write(createXMLTag(READING_POLYGON_USERNAME, GUI.pictures.get(GUI.tabs.getSelectedIndex()).ROI.get(i).PolygonAnnotation.LabelMeData.polygon_username));
                            // With zero vertices the polygon holds only its username; on reading,
                            // that text still makes the polygon count as closed.
                            int num_of_verts = GUI.pictures.get(GUI.tabs.getSelectedIndex()).ROI.get(i).PolygonAnnotation.Vertices.size();
                            
                            for (int j = 0; j < num_of_verts; j++)
                            {
                                buff.write("<" + READING_POLYGON_POINT + ">");
                                    buff.write(createXMLTag(READING_POLYGON_POINT_X, Integer.toString(GUI.pictures.get(GUI.tabs.getSelectedIndex()).ROI.get(i).PolygonAnnotation.Vertices.get(j).x)));
                                    buff.write(createXMLTag(READING_POLYGON_POINT_Y, Integer.toString(GUI.pictures.get(GUI.tabs.getSelectedIndex()).ROI.get(i).PolygonAnnotation.Vertices.get(j).y))); 
                                buff.write("</" + READING_POLYGON_POINT + ">");
                            }
                        buff.write("</" + READING_POLYGON + ">");
                        
                        // The id follows the polygon, which is still after the name, so the
                        // handler stores it in the same new annotation.
                        buff.write(createXMLTag(READING_OBJECT_ID, Integer.toString(GUI.pictures.get(GUI.tabs.getSelectedIndex()).ROI.get(i).PolygonAnnotation.LabelMeData.object_id)));
                        
                        buff.write("</" + READING_OBJECT + ">");
                        
                        } finally {
                        // If Contour Mode Activate Get Back to ROI
                        if (annotation_type == 1)
                        {
                            GUI.pictures.get(GUI.tabs.getSelectedIndex()).ROI.get(i).type = 1;
                        }
                        }

                    }

                buff.write("</" + READING_ANNOTATION + ">");
                
                // The explicit close flushes the buffer before true is returned; closing again
                // when the try ends has no effect, and a failed flush lands in the catch and gives
                // false.
                buff.close();
                return true;
                           
            }
            catch (IOException ex)
            {
                System.out.println("Error Writing File: " + Filename);
                // Any IOException, from opening, writing or closing, is reported here, and the
                // method then returns false.
                JOptionPane.showMessageDialog(GUI, "Unable to write " + Filename + ": " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }      
        }
       return false;
    }
    
    /**
     * Loads annotations into the GUI as a side effect of parsing and returns nothing. Failures are
     * reported only through dialogs. Parser setup, SAX and IO errors give the XML dialog, while
     * other exceptions, such as a failed connection, reach the outer catch.
     */
    public void ReadLabelMeXMLFile()
    {
        URLConnection conn = null;
        try {
            conn = url.openConnection();
            conn.connect();
            BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
            // The progress monitor can show a dialog over GUI while a slow download is read.
            ProgressMonitorInputStream progressIn = new ProgressMonitorInputStream(GUI, "Reading " + url, in);
            
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(false);
            
            try {
                // Do not resolve external entities or DTDs of the loaded document
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                SAXParser sax = factory.newSAXParser();
                sax.parse(progressIn, new LabelMeHandler(GUI, locallyStored, Local_LabelME_Database_Path));
            } catch (ParserConfigurationException Pe) {
                JOptionPane.showMessageDialog(GUI, "Unable to load XML File.", "Error", JOptionPane.ERROR_MESSAGE);
            } catch (SAXException SAXe) {
                JOptionPane.showMessageDialog(GUI, "Unable to load XML File.", "Error", JOptionPane.ERROR_MESSAGE);
            }
            catch (IOException ioe) {
                JOptionPane.showMessageDialog(GUI, "Unable to load XML File.", "Error", JOptionPane.ERROR_MESSAGE);
            } 
        }  
        catch (Exception ex) {
            JOptionPane.showMessageDialog(GUI, "Unable to import LabelMe Annotation.", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Works as a small state machine. startElement chooses which field the coming text belongs to,
     * characters gathers that text, and endElement flushes it and then acts on structural closing
     * tags such as folder, pt and polygon.
     */
    class LabelMeHandler extends DefaultHandler {

        AnnotationMain GUI;
        String CurrentActivity, ImageName, Folder, path;
        
        Point Vert;
        private boolean locallyStored;
        private String Local_LabelME_Database_Path;
        
        LabelMeHandler(AnnotationMain GUI,boolean locallyStored, String Local_LabelME_Database_Path)
        {
            this.GUI = GUI;
            CurrentActivity = null;
            ImageName = "";
            Folder = "";
            path = "";
            Vert = new Point();
            this.locallyStored = locallyStored;
            this.Local_LabelME_Database_Path = Local_LabelME_Database_Path;
        }
        
        /**
         * Shared with endElement, this holds the most recent element text read, not necessarily the
         * text of the element being closed.
         */
        String value;
        /** The text of the element being read, which the parser may hand over in several chunks. */
        StringBuilder text = new StringBuilder();
        /**
         * Counts folders read in remote mode; it is only printed.
         */
        int i = 0;
        
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
        {
            // Start Activities
            CurrentActivity = "";
            // Each opening tag discards gathered text, so whitespace between tags never joins a
            // field's value.
            text.setLength(0);
            
            // Only these leaf names set an activity. Any other element keeps "", so its text is
            // gathered but matches no field below.
            if (qName.equals(READING_FILENAME))
                CurrentActivity = READING_FILENAME;
            
            if (qName.equals(READING_FOLDER))
                CurrentActivity = READING_FOLDER;
            
            if (qName.equals(READING_OBJECT_NAME))
                CurrentActivity = READING_OBJECT_NAME;

            if (qName.equals(READING_POLYGON_POINT_X))
                CurrentActivity = READING_POLYGON_POINT_X;
            
            if (qName.equals(READING_POLYGON_POINT_Y))
                CurrentActivity = READING_POLYGON_POINT_Y;
            
            if (qName.equals(READING_SOURCE_IMAGE))
                CurrentActivity = READING_SOURCE_IMAGE;
            
            if (qName.equals(READING_SOURCE_ANNOTATION))
                CurrentActivity = READING_SOURCE_ANNOTATION;
            
            if (qName.equals(READING_OBJECT_DELETED))
                CurrentActivity = READING_OBJECT_DELETED;
            
            if (qName.equals(READING_OBJECT_VERIFIED))
                CurrentActivity = READING_OBJECT_VERIFIED;
            
            if (qName.equals(READING_POLYGON_USERNAME))
                CurrentActivity = READING_POLYGON_USERNAME;
            
            if (qName.equals(READING_OBJECT_DATE))
                CurrentActivity = READING_OBJECT_DATE;
            
            if (qName.equals(READING_OBJECT_ID))
                CurrentActivity = READING_OBJECT_ID;
            
            if (qName.equals(READING_VIEWPOINT_AZIMUTH))
                CurrentActivity = READING_VIEWPOINT_AZIMUTH;
            
          
        }
        
        @Override
        public void characters(char [] ch, int start, int length)  {
            
            // The parser may split an element's text, e.g. at the end of its buffer or around an
            // entity such as &amp;. The chunks are gathered, and endElement calls this with ch null
            // to read the element's whole text.
            if (ch != null) {text.append(ch, start, length); return;}
            // Empty text leaves value unchanged, so value can still hold the text of an earlier
            // element.
            if (text.length() == 0) return;
            value = text.toString();
            text.setLength(0);
            // ImageName must be read before the folder, because the path is built when the folder
            // text arrives.
            if(CurrentActivity.equals(READING_FILENAME) && value.isEmpty()==false){ImageName=value;}
            if(CurrentActivity.equals(READING_FOLDER))
            {
                if(value.isEmpty()==false){Folder=value;
                // Spaces and backslashes are removed, so the folder "my folder\" becomes
                // "myfolder".
                Folder = Folder.replace(" ", "");
                Folder = Folder.replace("\\", "");
                
                if(locallyStored)
                {
                    path = "file:///" +Local_LabelME_Database_Path +"/Images"+"/"+Folder+ "/"+ImageName;
                    path=path.replace("\\", "/");
                }
                else
                {
                    // The remote path gets no backslash replacement; only the folder was stripped,
                    // and ImageName is used as read.
                    path = "http://labelme.csail.mit.edu/Images/"+Folder+ "/"+ImageName;
                    i++;
                    System.out.println(Folder+"     --->Empty" + i);
                }
                }
                else System.out.println("ERROR IN IMAGE PATH");
            }
            
            if(CurrentActivity.equals(READING_POLYGON_POINT_X))
            {
                if(value.isEmpty()==false){
                // Vert is reused across points, so a pt without an x keeps the previous point's x.
                // Non-numeric text makes Integer.parseInt throw NumberFormatException, which ends
                // the parse.
                Vert.x = Integer.parseInt(value);}
            }
            if(CurrentActivity.equals(READING_POLYGON_POINT_Y))
            {
                if(value.isEmpty()==false){
                Vert.y = Integer.parseInt(value);}
            }
            
            if(CurrentActivity.equals(READING_OBJECT_NAME))
            {
                if(value.isEmpty()==false){
                // Each object name starts a new type 2 annotation; the fields that follow are
                // stored through SelectedROI, so they must come after the name.
                GUI.addNewAnnotation(2, AnnotationMain.addUnderscoresToString(value));}
            }
            
            if(CurrentActivity.equals(READING_SOURCE_IMAGE))
            {
                // Stored in whichever picture is selected when the text arrives, which follows the
                // tab created at the folder end tag.
                if(value.isEmpty()==false){GUI.pictures.get(GUI.tabs.getSelectedIndex()).LabelMeSceneData.sourceImage=value;}
            }
            
            if(CurrentActivity.equals(READING_SOURCE_ANNOTATION))
            {
                if(value.isEmpty()==false){GUI.pictures.get(GUI.tabs.getSelectedIndex()).LabelMeSceneData.sourceAnnotation=value;}
            }
            
            if(CurrentActivity.equals(READING_OBJECT_DELETED))
            {
                if(value.isEmpty()==false){
                // Deleted, verified and id must be integers; other text throws
                // NumberFormatException out of the parse.
                GUI.pictures.get(GUI.tabs.getSelectedIndex()).ROI.get(GUI.pictures.get(GUI.tabs.getSelectedIndex()).SelectedROI).PolygonAnnotation.LabelMeData.object_deleted=Integer.parseInt(value);}
            }

            if(CurrentActivity.equals(READING_OBJECT_VERIFIED))
            {
                if(value.isEmpty()==false){
                GUI.pictures.get(GUI.tabs.getSelectedIndex()).ROI.get(GUI.pictures.get(GUI.tabs.getSelectedIndex()).SelectedROI).PolygonAnnotation.LabelMeData.object_verified=Integer.parseInt(value);}
            }

            if(CurrentActivity.equals(READING_POLYGON_USERNAME))
            {
                if(value.isEmpty()==false){GUI.pictures.get(GUI.tabs.getSelectedIndex()).ROI.get(GUI.pictures.get(GUI.tabs.getSelectedIndex()).SelectedROI).PolygonAnnotation.LabelMeData.polygon_username =value;}
            }

            if(CurrentActivity.equals(READING_OBJECT_DATE))
            {
                if(value.isEmpty()==false){GUI.pictures.get(GUI.tabs.getSelectedIndex()).ROI.get(GUI.pictures.get(GUI.tabs.getSelectedIndex()).SelectedROI).PolygonAnnotation.LabelMeData.object_date =value;}
            }

            if(CurrentActivity.equals(READING_OBJECT_ID))
            {
                if(value.isEmpty()==false){
                GUI.pictures.get(GUI.tabs.getSelectedIndex()).ROI.get(GUI.pictures.get(GUI.tabs.getSelectedIndex()).SelectedROI).PolygonAnnotation.LabelMeData.object_id =Integer.parseInt(value);}
            }

            if(CurrentActivity.equals(READING_VIEWPOINT_AZIMUTH))
            {
                if(value.isEmpty()==false){
                GUI.pictures.get(GUI.tabs.getSelectedIndex()).ROI.get(GUI.pictures.get(GUI.tabs.getSelectedIndex()).SelectedROI).PolygonAnnotation.LabelMeData.viewpoint_azimuth =Integer.parseInt(value);}
            }

        }
       
       // Finish Activities
       @Override
       public void endElement(String uri, String localName, String qName) {
           
           // The flush must run while CurrentActivity still names the element's field; resetting
           // the activity first would route the text to nothing.
           characters(null, 0, 0);
           CurrentActivity = ""; // text after a closing tag (line breaks, indents) belongs to no field
        // The else further down pairs with the value check, so the "boom" line prints only for a
        // folder end tag while value is still null.
        if (qName.equals(READING_FOLDER))
            
        if (value!=null){
            
            try {
                
                // An empty or malformed path makes new URL throw MalformedURLException. That is
                // handled below: the dialog is shown and parsing continues into whatever tab is
                // then selected.
                GUI.addImageContainerTab(new URL(path));
                GUI.pictures.get(GUI.tabs.getSelectedIndex()).LabelMeSceneData.folder=Folder;
                GUI.pictures.get(GUI.tabs.getSelectedIndex()).LabelMeSceneData.filename=ImageName;
                System.out.println(GUI.pictures.get(GUI.tabs.getSelectedIndex()).LabelMeSceneData.filename);

                System.out.println("boom");

            }
            catch (Exception ex) {
                JOptionPane.showMessageDialog(GUI, "Unable to locate Image File. File " + path + " does not exist", "Error", JOptionPane.ERROR_MESSAGE);
                System.out.println("endelement");
                // The cursor is reset here because the load did not complete.
                GUI.setCursor(Cursor.DEFAULT_CURSOR);
             }
            
        }
        else System.out.println("boom");

        // The vertex uses Vert's current coordinates. For "<pt><x>5</x><y>7</y></pt>", value is
        // "7" and the vertex (5, 7) is added to the selected ROI.
        if (qName.equals(READING_POLYGON_POINT)){
            if(value.isEmpty()==false){
            GUI.pictures.get(GUI.tabs.getSelectedIndex()).ROI.get(GUI.pictures.get(GUI.tabs.getSelectedIndex()).SelectedROI).PolygonAnnotation.addVertex(Vert.x, Vert.y);}
        }

        // value is the most recent text, such as the last point's y or the username, so any
        // non-empty text marks the selected ROI's shape as closed.
        if (qName.equals(READING_POLYGON)){
            if(value.isEmpty()==false){
            GUI.pictures.get(GUI.tabs.getSelectedIndex()).ROI.get(GUI.pictures.get(GUI.tabs.getSelectedIndex()).SelectedROI).PolygonAnnotation.shapeClosed = true;}
        }
       }
   }
}
