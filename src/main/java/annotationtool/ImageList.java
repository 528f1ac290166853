/*
 * Builds a horizontally wrapping JList with one 60x60 icon per entry of the main window's
 * pictures, in the same order, so a selected index is also a picture index.
 */
package annotationtool;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * Class used to create all Images reduced in size
 */


public class ImageList {
    ImageIcon images[];
    JList list; 
    private AnnotationMain ParentGUI;
     
    public ImageList(AnnotationMain ParentGUI){
        this.ParentGUI=ParentGUI;
        loadImages();
        list = new JList(images);
        list.setCellRenderer(new ImageRenderer(ParentGUI));	
        list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        list.setVisibleRowCount(2);        
    }
    
    private void loadImages(){
        images=new ImageIcon[ParentGUI.pictures.size()];
        for(int i=0;i<images.length;i++){
            BufferedImage img = ParentGUI.pictures.get(i).Image.getAsBufferedImage();
            // Both sides are forced to 60 pixels, so the aspect ratio is not kept.
            images[i]=new ImageIcon(img.getScaledInstance(60, 60, BufferedImage.SCALE_FAST));
        }
    }  
}
