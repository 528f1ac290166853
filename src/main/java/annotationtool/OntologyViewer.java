/*
 * Loads an OWL ontology from a URI and shows its classes as a tree for naming a region of
 * interest. TreeClassPanel walks the named subclasses of owl:Thing. It adds one node per label, or
 * the local name when a class has no labels, and records in classNames which local name each shown
 * text stands for. Selecting a node shows that mapping, and the Select button resolves it to a
 * class URI and writes the name, URI and ontology into the parent's selected ROI. Closing a viewer
 * built with an index above -1 removes its URI from the parent's OntologiesLoaded.
 */
package annotationtool;

import edu.stanford.smi.protegex.owl.ProtegeOWL;
import edu.stanford.smi.protegex.owl.model.OWLModel;
import edu.stanford.smi.protegex.owl.model.OWLNamedClass;
import edu.stanford.smi.protegex.owl.model.impl.DefaultRDFSNamedClass;
import edu.stanford.smi.protegex.owl.ui.OWLLabeledComponent;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class OntologyViewer extends JFrame implements ActionListener, WindowListener{
	public String uri;
	public String SelectedClass="";
	private JButton SelectClassBtn;
	private JLabel ClassDetails;
	private String SelectedInstance="";
	private TreeClassPanel TreePanel;
	public GeneralROI ROI;
	public AnnotationMain Parent;
	public int index;
    OWLModel owlModel = null;
    /**
     * Maps the text shown on a node to a class local name. Labels and local names share one map,
     * so when two classes show the same text the later put wins and both nodes resolve to the
     * class visited last.
     */
    private Map<String, String> classNames = new HashMap<String, String>();
	
	
	/**
	 * A null or empty URI builds no tree and never shows the window, and any load or build error
	 * shows a message instead. Either way, the icon is copied from the parent.
	 */
	OntologyViewer(AnnotationMain Parent,String OntologyURI, int ind)
	{
			super("Select Name from Ontology");
			addWindowListener(this);
			this.Parent=Parent;
			this.index = ind;
			uri=OntologyURI;
			try {
				if (uri != null && uri.isEmpty() != true)
				{
						setCursor(Cursor.WAIT_CURSOR);
						// Inside an applet, the plugin folder is pointed at a relative lib
						// directory before the model is created.
						if (Parent.ParentalApplet != null) {
							ProtegeOWL.setPluginFolder(new File("lib"));
							File plug = ProtegeOWL.getPluginFolder();
							System.out.println("Plugin Fol=" + plug.getAbsolutePath());
						}
						URLConnection uc = new URL(uri).openConnection();
						// try-with-resources closes the stream once the model is read, even if
						// parsing throws.
						try (InputStream in = uc.getInputStream()) {
							owlModel = ProtegeOWL.createJenaOWLModelFromInputStream(in);
						}
						// The title is the last path segment of the URI; for example, a URI ending
						// in /lung.owl gives lung.owl.
						File FileName = new File(uri);
						String WindowName=FileName.getName();
						this.setTitle(WindowName);
						ClassDetails = new JLabel ();
						TreePanel = new TreeClassPanel(owlModel);
						JPanel cont = (JPanel)getContentPane();
						BoxLayout Layout=new BoxLayout(cont, BoxLayout.PAGE_AXIS);
						cont.setLayout(Layout);
						JPanel ButtonsPane = new JPanel(new GridLayout(2, 1));
						SelectClassBtn = new JButton("Select");
						ClassDetails.setText("Class Details:");
						ButtonsPane.add(ClassDetails);
						SelectClassBtn.setSize(SelectClassBtn.getMinimumSize());
						ButtonsPane.add(SelectClassBtn);
						SelectClassBtn.addActionListener(this);
						// ButtonsPane sits below the tree inside TreePanel, whose constructor has
						// already set a BorderLayout.
						TreePanel.add(BorderLayout.SOUTH, ButtonsPane); 
						cont.add(TreePanel);
						this.setBounds(100, 100, 300, 300);
						this.setVisible(true);
						setAlwaysOnTop(true);
						this.setCursor(Cursor.DEFAULT_CURSOR);
				}
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(this, "Unable to load OWL Ontology.", "Error...", JOptionPane.ERROR_MESSAGE);
				System.out.println(ex);
			}
		setIconImage(Parent.getIconImage());
	}
	public void windowOpened(WindowEvent e) {}
	/**
	 * Viewers made with index -1 leave OntologiesLoaded untouched.
	 */
	public void windowClosing(WindowEvent e) {
		if(index > -1)
		{
			Parent.OntologiesLoaded.remove(uri);
		}
	}
	public void windowClosed(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	private class TreeClassPanel 
	extends JPanel 
	implements TreeSelectionListener
	{
		private OWLNamedClass destinationClass;
		private JTree tree;
		private DefaultListModel listModel;
		private OWLModel owlModel;
		public OWLModel Model;
		/**
		 * Builds the tree from Model, skipping system classes at the top level only;
		 * recursiveChildren does not test isSystem.
		 */
		TreeClassPanel(OWLModel Model)
		{
			super();
			this.Model = Model;
			DefaultMutableTreeNode Top = new DefaultMutableTreeNode("Classes");
			tree = new JTree(Top);
		    OWLNamedClass thing = Model.getOWLNamedClass("owl:Thing");
		    Iterator it=thing.getNamedSubclasses().iterator();
		    while(it.hasNext()) {
		        DefaultRDFSNamedClass cls = (DefaultRDFSNamedClass) it.next();
			        if(cls.isSystem() == false)
			        {
			        			DefaultMutableTreeNode clstree=new DefaultMutableTreeNode(cls.getLocalName());
			        			Collection labels=cls.getLabels();
			        			DefaultMutableTreeNode label=null;
				        		 // Each label becomes its own top-level node, with the subclasses
				        		 // under every one of them.
				        		 if(labels.isEmpty()!=true)
					        	{

						        		Iterator LabelIter=cls.getLabels().iterator();
						        		while(LabelIter.hasNext())
						        		{
						        			
						        			label=new DefaultMutableTreeNode(LabelIter.next());
						        			Top.add(label);
						        			// The key is the label's text, so selection and Select
						        			// both look up by what the node shows.
						        			classNames.put(label.toString(), cls.getLocalName());
						        			recursiveChildren(cls,label);
						        		}
						        		
					        	}
					        	else{
						        			Top.add(clstree);
						        			classNames.put(cls.getLocalName(),cls.getLocalName());
						        			
						        			recursiveChildren(cls,clstree);
						        		 }
			        			
			        			// The JTree is rebuilt on the same root after each class, and the
			        			// selection listener is attached after the loop to the last one
			        			// built. When no class qualifies, the empty tree made at the start
			        			// is kept.
			        			tree=new JTree(Top);
			        } 
		      
		    }
			tree.addTreeSelectionListener(this);
			OWLLabeledComponent  lc = new OWLLabeledComponent("Classes" , new JScrollPane(tree));
			setLayout(new BorderLayout());
			add(lc, BorderLayout.CENTER);
		}
		/**
		 * As at the top level, a labelled subclass gets its children copied under every one of
		 * its label nodes. Recursion goes as deep as the class hierarchy.
		 */
		private void recursiveChildren(DefaultRDFSNamedClass cls,
				DefaultMutableTreeNode clstree) {
			Iterator itsub=cls.getNamedSubclasses().iterator();
			while(itsub.hasNext())
    			{
    				DefaultRDFSNamedClass subclass=(DefaultRDFSNamedClass)itsub.next();
    				// subtree is built for every subclass but is added only when the subclass has
    				// no labels.
    				DefaultMutableTreeNode subtree=new DefaultMutableTreeNode(subclass.getLocalName());
    				Collection labels=subclass.getLabels();
    				
    				if(labels.isEmpty()!=true)
    				{
    					Iterator LabelIter=subclass.getLabels().iterator();
		        		while(LabelIter.hasNext())
		        		{
		        			
		        			DefaultMutableTreeNode label=new DefaultMutableTreeNode(LabelIter.next());
		        			clstree.add(label);
		        			classNames.put(label.toString(), subclass.getLocalName());
		        			// Recursion is entered only when the subclass has children, which
		        			// spares a call that would add nothing.
		        			if(subclass.getNamedSubclasses().size() > 0)
		        			{
		        				recursiveChildren(subclass,label);
		        			}
		        		}
    				}
    				else{
    					clstree.add(subtree);
    					classNames.put(subclass.getLocalName(),subclass.getLocalName());
    					if(subclass.getNamedSubclasses().size() > 0)
	        			{
    						recursiveChildren(subclass,subtree);
	        				
	        			}
    				     }

    			}
			
		}
		/** this method is called when a class is selected in the tree.*/
		public void valueChanged(TreeSelectionEvent e) {
			// TreePanel is the outer field, assigned once this panel's constructor returns;
			// selection events arrive only after that.
			DefaultMutableTreeNode node =(DefaultMutableTreeNode)TreePanel.tree.getLastSelectedPathComponent();

			// The selected node is null when the selection is cleared.
			if (node == null)return;
			Object nodeInfo = node.getUserObject();
			// The root "Classes" is not a map key unless some class has that label, so selecting
			// it leaves the details text as it was.
			SelectedClass = nodeInfo.toString();
			Set s1 = classNames.entrySet();
            Iterator it = s1.iterator();
            String value = null;
    		while(it.hasNext())
            {
              Map.Entry m = (Map.Entry)it.next();
              String key = (String)m.getKey();
              // Only the key equal to the selected text fills the details, so selecting "Lung"
              // does not take "Lung Lobe".
              if(key.equals(SelectedClass))
              {
            	  value = (String)m.getValue();
            	  ClassDetails.setText("<html>Class Details:" + "<br>Class Label= "+ key + "<br>Class Name= " +value +"</html>");
              }
              
            }
			
		}
		}
	
		public void actionPerformed(ActionEvent e)
    	{
    		if (e.getSource()==SelectClassBtn)
    		{
    			// The current tree selection is read again here rather than reusing valueChanged's
    			// result, though both set SelectedClass the same way.
    			DefaultMutableTreeNode node =(DefaultMutableTreeNode)TreePanel.tree.getLastSelectedPathComponent();
    			if(node != null){
    				Object nodeInfo = node.getUserObject();
        			SelectedClass = nodeInfo.toString();
        			setSelectedClassName();
    			}
    			else{
    				SelectedInstance="";
    				JOptionPane.showMessageDialog(null, "No Class Selected", "Warning", JOptionPane.INFORMATION_MESSAGE);
    			}
    		}
    	}
	/**
	 * For the map key equal to SelectedClass, writes the name, class URI and ontology into the
	 * ROI at SelectedROI of the picture for the selected tab. A tab and an ROI must be selected.
	 */
	public void setSelectedClassName() {
		
				// An empty SelectedClass, as before any selection, skips both the ROI write and
				// the list refresh.
				if (!SelectedClass.isEmpty())
				{
					Set s1 = classNames.entrySet();
		            Iterator it = s1.iterator();
		            String value = null;
		    		while(it.hasNext())
		            {
		              Map.Entry m = (Map.Entry)it.next();
		              String key = (String)m.getKey();
		              if(key.equals(SelectedClass))
		              {
		            	  value = (String)m.getValue();
		            	  System.out.println("Key :" + key +"  Value :" + value);
		            	  // The ROI takes the underscored form; SelectedClass stays as shown, so the
		            	  // keys tested after this one are compared against the same text.
		            	  String name = AnnotationMain.addUnderscoresToString(SelectedClass);
		            	  
		            	  Parent.pictures.get(Parent.tabs.getSelectedIndex()).
		            	  ROI.get(Parent.pictures.get(Parent.tabs.getSelectedIndex()).SelectedROI).ROIName=name;
		            	  // The local name stored as the map value is resolved to a full URI
		            	  // through the outer owlModel.
		            	  String className  = owlModel.getURIForResourceName(value);
		            	  System.out.println(className);
		            	  
		            	  Parent.pictures.get(Parent.tabs.getSelectedIndex()).
		            	  ROI.get(Parent.pictures.get(Parent.tabs.getSelectedIndex()).SelectedROI).OntologyClassName=className;
		            	  // OntologyUsed is the same uri this viewer loaded, so ROIs named here
		            	  // refer back to this ontology.
		            	  Parent.pictures.get(Parent.tabs.getSelectedIndex()).
		            	  ROI.get(Parent.pictures.get(Parent.tabs.getSelectedIndex()).SelectedROI).OntologyUsed = uri;
		            	System.out.println("Label :"  + Parent.pictures.get(Parent.tabs.getSelectedIndex()).
		            	  ROI.get(Parent.pictures.get(Parent.tabs.getSelectedIndex()).SelectedROI).ROIName +
		            	 "  Class :"+ Parent.pictures.get(Parent.tabs.getSelectedIndex()).
		            	  ROI.get(Parent.pictures.get(Parent.tabs.getSelectedIndex()).SelectedROI).OntologyClassName 
		            	 + "   Ontology:" + Parent.pictures.get(Parent.tabs.getSelectedIndex()).
		            	  ROI.get(Parent.pictures.get(Parent.tabs.getSelectedIndex()).SelectedROI).OntologyUsed);
		            	  
		              }
		            }
					// The refresh runs after the loop whenever SelectedClass is non-empty, even if
					// no key matched and no ROI changed.
					Parent.RefreshSelectedinList();
				}
			}
}
