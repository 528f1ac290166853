/*
 * First window of image-sequence auto-labeling: it lists thumbnails of the main window's pictures,
 * allows one to be picked as the reference, and on Next hands its index to ImgSeqLabelingStep2 and
 * closes itself. Cancel only closes it.
 */
package annotationtool;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

public class ImageSeqLabelingWin extends JFrame implements ActionListener{
     JButton NextBtn,CancelBtn;
     AnnotationMain Parent;
     JList imgList;
    
    
    ImageSeqLabelingWin(AnnotationMain GUI){
        // The main window shows a wait cursor while the thumbnails are built and gets the default
        // cursor back once this window is visible.
        GUI.setCursor (new Cursor (Cursor.WAIT_CURSOR));
        this.setAlwaysOnTop(true);
        this.setResizable(false);
        JPanel winPanel=new JPanel(new BorderLayout ());
        JPanel ButtonsPanel=new JPanel(new FlowLayout());
        setContentPane(winPanel);     
        Parent=GUI;
        NextBtn =new JButton("Next");            
        NextBtn.addActionListener(this);
        CancelBtn=new JButton("Cancel");
        CancelBtn.addActionListener(this);
        // Cancel is added first, so it sits to the left of Next in the flow layout.
        ButtonsPanel.add(CancelBtn,BorderLayout.SOUTH);
        ButtonsPanel.add(NextBtn, BorderLayout.SOUTH);
        winPanel.add(ButtonsPanel,BorderLayout.SOUTH);
        TitledBorder titledBorder = BorderFactory.createTitledBorder("Step 1: Please select an image that will be used as a reference:");        
        // List indices follow the order of the main window's pictures, which is the index step 2
        // receives.
        imgList=new ImageList(GUI).list;
        imgList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrollist=new JScrollPane(imgList);
        scrollist.setBorder(titledBorder);
        winPanel.add(scrollist);
        this.setIconImage(GUI.getIconImage());        
        this.setSize(600,300);
        this.setTitle("Image Sequence Auto-Labeling Step 1: Reference Image Selection");
        // A null argument centres the window on the screen.
        this.setLocationRelativeTo(null);
        this.setVisible(true);     
        GUI.setCursor (new Cursor (Cursor.DEFAULT_CURSOR));
    }
    
        @Override
    public void actionPerformed(ActionEvent e) {        
        // getSelectedIndex() gives -1 when nothing is selected; Next then does nothing, so this
        // window stays open for a choice.
        if(e.getSource() == NextBtn && imgList.getSelectedIndex() > -1){ 
            new ImgSeqLabelingStep2(Parent,imgList.getSelectedIndex());
            this.dispose();
        }
        if(e.getSource()==CancelBtn)
            this.dispose();
        
    }
}
