/*
 * Shows a window listing the ROI names of one reference picture, and on Next runs semi-automatic
 * labeling of the picture sequence from the chosen ROI. The constructor fills the list from
 * `GUI.pictures` at `referenceImgIndex` and shows the window. `actionPerformed` passes that same
 * index, plus the selected list position as the ROI index, to `SemiAutomaticLabeling`. It then
 * refreshes the main window's list and closes. Cancel only closes the window.
 */
package annotationtool;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * Select a reference annotation
 */
public class ImgSeqLabelingStep2 extends JFrame implements ActionListener{
    
    JButton NextBtn, CancelBtn;
    AnnotationMain Parent; // This is the main GUI object. Needed for computing the labling based on the reference image index
    JList list;
    /**
     * Index into `Parent.pictures` of the reference picture, used both to fill the list and as the
     * reference for labeling.
     */
    int referenceImgIndex;
    
    ImgSeqLabelingStep2(AnnotationMain GUI, int referenceImgIndex)
    {
        this.referenceImgIndex = referenceImgIndex;
        // The main window shows a wait cursor while this window is built, and it is reset only
        // after `setVisible`.
        GUI.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        setAlwaysOnTop(true);
        setResizable(false);
        JPanel winPanel = new JPanel(new BorderLayout());
        JPanel ButtonsPanel = new JPanel (new FlowLayout());
        setContentPane(winPanel);
        Parent = GUI;
        
        // Buttons
        NextBtn = new JButton("Next");
        NextBtn.addActionListener(this);
        CancelBtn = new JButton("Cancel");
        CancelBtn.addActionListener(this);
        // The panel uses `FlowLayout`, which ignores the `BorderLayout` constraint, so the buttons
        // appear in insertion order: Cancel, then Next.
        ButtonsPanel.add(CancelBtn, BorderLayout.SOUTH);
        ButtonsPanel.add(NextBtn, BorderLayout.SOUTH);  
        winPanel.add(ButtonsPanel, BorderLayout.SOUTH);
        
        // ROI List
        Border EtchBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        DefaultListModel listModel = new DefaultListModel();
        list = new JList(listModel);
        // One entry per ROI in list order, so list position i is ROI i; `actionPerformed` depends
        // on this when it passes the selected index as the ROI index.
        for (int i = 0; i < GUI.pictures.get(referenceImgIndex).ROI.size(); i++)
        {
            listModel.addElement(" " + GUI.pictures.get(referenceImgIndex).ROI.get(i).ROIName + " ");
        }
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        JScrollPane scrollist = new JScrollPane(list);
        scrollist.setBorder(EtchBorder);
        JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.add(new JLabel("<HTML>Step 2: Please select an annotation that will be used as a reference:</HTML>  ", SwingConstants.CENTER), BorderLayout.NORTH);
        listPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        listPanel.add(scrollist, BorderLayout.CENTER);
        winPanel.add(listPanel, BorderLayout.CENTER);  
        
        setIconImage(GUI.getIconImage());
        setSize(400, 200);
        setTitle("Image Sequence Auto-Labeling Step 2: Reference Annotation Selection");
        setLocationRelativeTo(null);
        setVisible(true);
        GUI.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // With no annotation selected, Next does nothing and this window stays open.
        if (e.getSource() == NextBtn && list.getSelectedIndex() > -1)
        {
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            Parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            // Both cursors are set to wait before this call because the labeling runs on the event
            // thread and blocks it until it returns.
            new SemiAutomaticLabeling(Parent.pictures, referenceImgIndex, list.getSelectedIndex(), false);
            // Runs after labeling so the main window's list reflects the new labels.
            Parent.RefreshSelectedinList();
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            Parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            // Disposing first closes this window before the modal message blocks.
            dispose(); // close step 2
            JOptionPane.showMessageDialog(null, "ROI Labels updated. Browse the images to check results...", "ROI Labels Updated.", JOptionPane.INFORMATION_MESSAGE);
        }
        if (e.getSource() == CancelBtn)
        {
            dispose();
        }
        
    } 
    
    
}
