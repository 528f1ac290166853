package annotationtool;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/* This is the default window to export one frame as a XML file.
 * Here the user has the following options:
 * 
 * 1. Set the Default Database Directory
 * 
 * 2. It will export one frame as a XML file formatted as predefined by LabelMe.
 */
public class LabelMeConfigureWin extends JFrame implements ActionListener, ListSelectionListener, KeyListener{
    
    /**
     * These are the folder and file parts that updateExportPathTxt joins into the preview path.
     * Both start empty.
     */
    private String Filename ="", Folder ="";
    
    JTextField DatabaseDirtxt;
    JButton DatabaseDirbtn;
    JList DirsListbox;
    JButton SelectDirbtn;
    JTextField ExportImagetxt, ExportAnnotationtxt;
    DefaultListModel DirsListModel;
    AnnotationMain Parent;
    JButton OKbtn, Cancelbtn;
    JTextField FileNametxt;

    boolean export;
    /**
     * Holds a directory picked with the change button. It is copied to Parent only when OK is
     * pressed.
     */
    String tempDatabaseDir = "";
    JTextField ExportPathTxt;
    
    LabelMeConfigureWin(AnnotationMain Parent, boolean export){
        setIconImage(Parent.getIconImage());
        this.Parent = Parent;
        this.export = export;
        
          // Check if pre-defined Local LabelMe Database Directory exists:
          File dir_exists_check = new File(Parent.Local_LabelME_Database_path);
          // A path that no longer exists is cleared on Parent itself. The rest of the window then
          // treats it as unset.
          if (dir_exists_check.exists() == false) Parent.Local_LabelME_Database_path = "";
          
        
        setTitle("LabelMe Configuration");
        JPanel CentralPanel = new JPanel(new BorderLayout());
        JPanel DatabasePanel = new JPanel(new GridLayout(2,1,0,5));
        
        // The database section shows in configuration mode. In export mode it shows only while no
        // database is set, so a database must be chosen before exporting.
        if (export == false || Parent.Local_LabelME_Database_path.isEmpty())// export contains true if called from col 1 : export settings, false: is called directly from Menu 
        {
            TitledBorder DatabaseBorder = BorderFactory.createTitledBorder("LabelMe Database:");
            DatabaseDirbtn = new JButton ("Change Database Directory");

            DatabaseDirbtn.addActionListener(this); 
            if (!Parent.Local_LabelME_Database_path.isEmpty() && Parent.Local_LabelME_Database_path!=null)
                DatabaseDirtxt = new JTextField(Parent.Local_LabelME_Database_path);
            else {
                JOptionPane.showMessageDialog(this, "LabelMe Database Directory has not been set. Please select a path as your default source or export destination for your LabelMe annotations...", "Info" ,JOptionPane.WARNING_MESSAGE);
                DatabaseDirtxt = new JTextField("<-Empty->"); 
            }
            
            DatabaseDirtxt.setEditable(false);
            DatabaseDirtxt.setSize(DatabaseDirtxt.getPreferredSize());
            DatabasePanel.add(DatabaseDirbtn);
            DatabasePanel.add(DatabaseDirtxt);
            DatabasePanel.setBorder(DatabaseBorder);
            CentralPanel.add(DatabasePanel, BorderLayout.NORTH);
        }
        
        if (export==true)// export contains true if called from col 1 : export settings, false: is called directly from Menu 
        {
            setTitle("LabelMe Export Settings");
            JPanel ExportPanel = new JPanel(new BorderLayout());
            JPanel ListPanel = new JPanel(new BorderLayout());
            TitledBorder ExportBorder = BorderFactory.createTitledBorder("Export Settings:");

            // Without a database path the export controls are never built. FileNametxt and
            // DirsListbox then stay null, and the OK handler checks for that.
            if (!Parent.Local_LabelME_Database_path.isEmpty())
            {
              DirsListModel = new DefaultListModel();
              DirsListbox = new JList(DirsListModel);
              DirsListbox.addListSelectionListener(this);
              JLabel SelectDirLabel = new JLabel("Select Export Directory :");
              JScrollPane scrollingList = new JScrollPane(DirsListbox);
              ListPanel.add(scrollingList, BorderLayout.CENTER);
              ListPanel.add(SelectDirLabel, BorderLayout.NORTH);

              ExportPanel.add(ListPanel, BorderLayout.CENTER);

              JPanel ExportTextsPanel = new JPanel(new GridLayout(4,1));
              JLabel FileNameLb = new JLabel("Annotation File Name :");
              FileNametxt = new JTextField("");
              FileNametxt.addKeyListener(this);
              JLabel ExportPathLb = new JLabel("XML File will be exported at :");
              ExportPathTxt = new JTextField("");

              ExportTextsPanel.add(FileNameLb);
              ExportTextsPanel.add(FileNametxt);
              ExportTextsPanel.add(ExportPathLb);
              ExportPathTxt.setEditable(false);
              ExportTextsPanel.add(ExportPathTxt);

              ExportPanel.add(ExportTextsPanel, BorderLayout.SOUTH);
              ExportPanel.setBorder(ExportBorder);
              CentralPanel.add(ExportPanel, BorderLayout.CENTER);
              populateList();
              // Selecting an entry fires valueChanged, which fills Folder and the preview path. The
              // first entry is selected only where populateList selected none.
              if (DirsListModel.isEmpty()==false && DirsListbox.isSelectionEmpty()) DirsListbox.setSelectedIndex(0);
            }
        }
        
         //Buttons Panel
        OKbtn = new JButton("OK");
        OKbtn.addActionListener(this);
        Cancelbtn = new JButton("Cancel");
        Cancelbtn.addActionListener(this);
        JPanel ButtonsPanel = new JPanel (new FlowLayout(FlowLayout.CENTER));
        ButtonsPanel.add(OKbtn);
        ButtonsPanel.add(Cancelbtn);
        CentralPanel.add(ButtonsPanel, BorderLayout.SOUTH);
        
        
        this.add(CentralPanel);
        this.pack();
        setResizable(false);
        setLocationRelativeTo(null);
        this.setVisible(true);

    }

    /**
     * Lists the entries under <database>/Images, each with a trailing separator so a file name can
     * be appended directly. An entry matching the current picture's folder is selected, and the
     * file name is prefilled without its extension, which OK adds as ".xml", e.g. "scene.jpg"
     * becomes "scene", and the preview path names "scene.xml".
     */
    void populateList()
    {
        File DatabaseDir;
        
         DatabaseDir = new File(Parent.Local_LabelME_Database_path+File.separator+"Images");
         System.out.println(Parent.Local_LabelME_Database_path+File.separator+"Images");
         for (int i=0; i< DatabaseDir.list().length; i++)
         {
            DirsListModel.addElement(DatabaseDir.list()[i] + File.separator);
            // The stored folder is compared with the raw name, without the separator added to the
            // list entry; the export stores it without the separator as well.
            if (!Parent.pictures.isEmpty() && Parent.pictures.get(Parent.tabs.getSelectedIndex()).LabelMeSceneData.folder.equals(DatabaseDir.list()[i])) 
            {
                 DirsListbox.setSelectedIndex(i);
                 System.out.println(Parent.pictures.get(Parent.tabs.getSelectedIndex()).LabelMeSceneData.filename);
                 String Filename = Parent.pictures.get(Parent.tabs.getSelectedIndex()).LabelMeSceneData.filename.replaceAll("\\.[^.]*$", "");
                 FileNametxt.setText(Filename);
                 this.Filename = Filename + ".xml";
                 updateExportPathTxt();
                 
            }
         }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource()==Cancelbtn)
            dispose();
        
        if (e.getSource() == DatabaseDirbtn)
        {
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            tempDatabaseDir = Parent.setLabelMeDatabaseDir();
            // An empty result counts as no choice and leaves the shown text unchanged.
            if (!tempDatabaseDir.isEmpty())DatabaseDirtxt.setText(tempDatabaseDir);
            setCursor(Cursor.getDefaultCursor());
        }
        if (e.getSource() == OKbtn)
        {
            // Commits the chosen directory and creates the database under it. In export mode the
            // window is then reopened so the export controls are built for the new path.
            if (export == false || (export == true && Parent.Local_LabelME_Database_path.isEmpty() == true))
            {
              if (!tempDatabaseDir.isEmpty()){ DatabaseDirtxt.setText(tempDatabaseDir);
              Parent.Local_LabelME_Database_path = tempDatabaseDir;
              Parent.createNewLabelMeDatabase(Parent.Local_LabelME_Database_path);
              if (export==true)
              {
                  Parent.LabelMeConfWin = new LabelMeConfigureWin(Parent, true);
              }
              }
              dispose();
            }
        
            
        
           // These are null when the export controls were not built.
           if (FileNametxt != null && DirsListbox != null)
           {
               if (!Parent.Local_LabelME_Database_path.isEmpty() && FileNametxt.getText().isEmpty() == false && DirsListbox.getSelectedIndex()> -1)
               {
                 if (export)
                 {
                      File tmpFileName = new File(Parent.pictures.get(Parent.tabs.getSelectedIndex()).ImageURL.getFile()); // Stin anangnosi tou editis. Dinei auto to path to file image pou eisagete stin arxi tou ergou (tha psaksei pali na tin anangnosi poia einai i eikona perieugrafis. 
                      Parent.pictures.get(Parent.tabs.getSelectedIndex()).LabelMeSceneData.filename = tmpFileName.getName();
                      // The stored folder is the list entry without its trailing separator, as in
                      // LabelMe's files.
                      Parent.pictures.get(Parent.tabs.getSelectedIndex()).LabelMeSceneData.folder = DirsListModel.get(DirsListbox.getSelectedIndex()).toString().replace(File.separator, "");
                      // The layout is <db>/annotations/<folder><name>.xml. For example, db
                      // "/data/lm", folder "street/" and name "img1" give
                      // "/data/lm/annotations/street/img1.xml".
                      File FullFilename = new File(Parent.Local_LabelME_Database_path+File.separatorChar+"annotations"+File.separatorChar+DirsListModel.get(DirsListbox.getSelectedIndex())+FileNametxt.getText()+".xml");

                      // Save the scene image in the LabelMe database path as well.
                      String tmpImageFilename = new File(Parent.pictures.get(Parent.tabs.getSelectedIndex()).ImageURL.getFile()).getName();
                      // The image goes under <db>/Images/<folder> with its original file name, in the
                      // format that name's extension gives.
                      File imgFile = new File(Parent.Local_LabelME_Database_path + File.separator + "Images" + File.separator + DirsListModel.get(DirsListbox.getSelectedIndex()) + tmpImageFilename);


                      try
                       {
                        // A write failure is shown, and the XML export still goes ahead.
                        if (!ImageIO.write(Parent.pictures.get(Parent.tabs.getSelectedIndex()).Image.getAsBufferedImage(), tmpImageFilename.substring(tmpImageFilename.lastIndexOf('.') + 1), imgFile))
                            throw new IOException("no writer for this picture and file type");
                       } catch (IOException ex) {System.out.println("Error in copying Image File");
                        JOptionPane.showMessageDialog(this, "Unable to save the picture " + imgFile.getPath() + ": " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);}
                      
                      
                      // finished saving the image file.
                      System.out.println(FullFilename.getPath());

                      LabelMeXMLReader lb = new LabelMeXMLReader(FullFilename, Parent);

                      setCursor(new Cursor(Cursor.WAIT_CURSOR));
                      boolean written = lb.writeLabelMeXMLFile();
                      setCursor(Cursor.getDefaultCursor());
                      dispose();
                      // Reports the file written; a failed write was shown by the writer.
                      if (written) JOptionPane.showMessageDialog(this, "Annotations exported: " + FullFilename.getPath(), "Info" ,JOptionPane.INFORMATION_MESSAGE);
                 }

               }
               else JOptionPane.showMessageDialog(this, "Please fill in the missing data before exporting.", "Caution" , JOptionPane.WARNING_MESSAGE);
           }

        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource() == DirsListbox)
        {
            // Adds a leading separator. The entry already ends with one, so "street/" becomes
            // "/street/".
            Folder = File.separator + (String)DirsListbox.getSelectedValue(); 
            updateExportPathTxt();
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getSource() == FileNametxt)
        {
         // keyReleased fires once the key has changed the field's text (typed, deleted or
         // pasted), so the text is read as it is.
         Filename = FileNametxt.getText() + ".xml";
         updateExportPathTxt();
        }
    }
    
    private void updateExportPathTxt()
    {
        // For example, db "/data/lm", Folder "/street/" and Filename "img1.xml" give
        // "/data/lm/annotations/street/img1.xml", where the export writes it.
        ExportPathTxt.setText(Parent.Local_LabelME_Database_path + File.separator + "annotations" + Folder + Filename);
    }

    
}
