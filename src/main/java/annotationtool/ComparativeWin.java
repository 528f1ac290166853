/*
 * Builds a window that reports how one annotation overlaps each annotation of the same name in the
 * parent window's other pictures. The constructor needs both references set before it calls
 * comparison(), which computes the whole report once, so the text does not change while the window
 * is open. comparison() skips the annotation's own picture and matches other annotations by exact
 * name. It combines each pair's grayscale images with ImageJ AND and OR and turns the white pixel
 * counts into an overlap percentage. The Close button only disposes the frame.
 */
package annotationtool;

import ij.ImagePlus;
import ij.plugin.ImageCalculator;
import ij.process.ImageProcessor;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * This class is used to get the comparative data between the current annotation and the same annotations in the other images.
 * 
 */
public class ComparativeWin extends JFrame implements ActionListener
{
	AnnotationMain ParentWin = null; //reference to the parent window
        
        GeneralROI groundtruth = null;
        
	JButton CloseBtn; //the close button
	
	ComparativeWin(AnnotationMain ParentWin, GeneralROI groundtruth)
	{
            this.ParentWin = ParentWin;
            this.groundtruth = groundtruth;
		JPanel ButtonsPane = new JPanel(new BorderLayout());
		// comparison() reads ParentWin and groundtruth, so it must run after both fields are
		// assigned above.
		JTextArea resultsTxt = new JTextArea(comparison());
		resultsTxt.setFont(new Font("Serif", Font.PLAIN, 12));
		JScrollPane scrollPane = new JScrollPane(resultsTxt);
		
		ButtonsPane.add(scrollPane, BorderLayout.CENTER);
		CloseBtn = new JButton("Close");
		ButtonsPane.add(CloseBtn, BorderLayout.SOUTH);
		CloseBtn.addActionListener(this);
		add(ButtonsPane);

		// Kept above the parent window; the size below is half of the parent's width and height,
		// and a null argument centres the frame on the screen.
		setAlwaysOnTop(true);
		setIconImage(ParentWin.getIconImage());
		setTitle("Compare " + groundtruth.ROIName + " Annotations");

		setSize(ParentWin.getWidth()/2,ParentWin.getHeight()/2);
		setLocationRelativeTo(null);
		setVisible(true);
	}
	
        /**
         * Compare GeneralROIs and compute the differences
         * @return a text report of the overlap with each matching annotation in the other images
         */
        public String comparison()
        {
               
                ImageCalculator ic = new ImageCalculator();
                ImagePlus image_and=null;
                ImagePlus image_or=null;
                ImageProcessor ip_and=null;
                ImageProcessor ip_or=null;
                String Result="";
                Result += "Comparing Annotation: "+groundtruth.ROIName+"\n\n";
		// Every picture is visited, so a picture holding several annotations with this name adds
		// one report section for each.
		for (int i=0; i<this.ParentWin.pictures.size(); i++)
		{
                    // Pictures are compared by reference, which excludes only the picture that
                    // owns this annotation.
                    if (groundtruth.Parent!=this.ParentWin.pictures.get(i))
                    {
                        // grid annotations (type 1) need their contour built first
                        if (groundtruth.type==1)
                            groundtruth.GridAnnotation.createContour();
                        for (int j=0; j<this.ParentWin.pictures.get(i).ROI.size(); j++)
                        {
                            // contentEquals makes the name match exact and case-sensitive.
                            if (groundtruth.ROIName.contentEquals(this.ParentWin.pictures.get(i).ROI.get(j).ROIName))
                            {
                                if (ParentWin.pictures.get(i).ROI.get(j).type==1)
                                    ParentWin.pictures.get(i).ROI.get(j).GridAnnotation.createContour();
                                ImagePlus imp1 = new ImagePlus();
                                imp1.setImage(groundtruth.PolygonAnnotation.getGrayscale());
                                ImagePlus imp2 = new ImagePlus();
                                imp2.setImage(ParentWin.pictures.get(i).ROI.get(j).PolygonAnnotation.getGrayscale());

                                // The "create" option writes each result to a new image and leaves
                                // imp1 and imp2 unchanged, so the same pair can feed both
                                // operations.
                                image_and = ic.run("AND create", imp1, imp2);
                                image_or = ic.run("OR create", imp1, imp2);

                                ip_and = image_and.getProcessor();
                                ip_or = image_or.getProcessor();

                                // Histogram bin 255 counts the pixels with value 255, so this is
                                // intersection over union; for example, AND 300 and OR 400 give
                                // 0.75.
                                double ratio = (double)ip_and.getHistogram()[255]/(double)ip_or.getHistogram()[255];
                                Result +="In Images: "+groundtruth.Parent.Name+" -- "+ParentWin.pictures.get(i).Name;
                                Result +="\nAND Operation = "+ip_and.getHistogram()[255]+" pixels ";
                                // The scale comes from the picture on the selected tab, while the
                                // check reads the annotation's own picture; for example, units 0.5
                                // × 0.5 and 300 pixels give 75.0.
                                if (groundtruth.Parent.UnitAreaSet)
                                    Result+=" = "+ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).areaUnitX*ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).areaUnitY*ip_and.getHistogram()[255]+" "+groundtruth.Parent.MeasureUnitString;
                                Result+="\n";
                                Result +="OR Operation = "+ip_or.getHistogram()[255]+" pixels ";
                                if (groundtruth.Parent.UnitAreaSet)
                                    Result+=" = "+ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).areaUnitX*ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).areaUnitY*ip_or.getHistogram()[255]+" "+groundtruth.Parent.MeasureUnitString;
                                Result+="\n";
                                // The ratio is multiplied by 100 and printed without rounding or a
                                // percent sign, so 0.75 prints as 75.0.
                                Result +="Overlap = "+ratio*100+"\n\n";
                                
                            }
                        }
                    }
                }
                        
		
		return Result;
	}
        
	/**
	 * Handle the interaction with the buttons
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource()==CloseBtn)
		{
			dispose();
		}
	}
	
}
