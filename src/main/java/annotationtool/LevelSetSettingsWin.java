/*
 * Shows a small always-on-top window for editing segmentation parameters and publishes them
 * through public static fields that other code reads. The constructor builds eight text fields,
 * two sliders and a list. Pressing Enter in any text field, or clicking Apply or Close, runs
 * actionPerformed, which parses every text field and copies the slider and list values into the
 * statics. The sliders also write their statics at once through stateChanged. The statics outlive
 * the window, but each new window starts its fields from the *_initial strings, not from the
 * current statics.
 */
package annotationtool;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LevelSetSettingsWin extends JFrame implements ActionListener,ChangeListener {
        JTextField FM_Iter;
        JTextField FM_ALPHA;
        JTextField LS_Inner_Iter;
        JTextField LS_Outer_Iter;
        JTextField LS_DELTA_T;
        JTextField LS_BANDWIDTH;
        JTextField LS_EPSILON;
        JTextField LS_BETA;
	/**
	 * Starting texts for the fields; each matches the static default below, so Apply without edits
	 * leaves those statics unchanged.
	 */
	String fm_iter_initial="700";
	String ls_inner_iter_initial="5";
	String ls_outer_iter_initial="0";
	String ls_bandwidth_initial="3";
	String fm_alpha_initial="70.0";
	String ls_delta_t_initial="0.0005";
	String ls_epsilon_initial="0.025";
	String ls_beta_initial="0.01";
	/**
	 * Shared settings read by other code; they keep these values until a window applies new ones.
	 */
	public static int fm_iter=700;
	public static double fm_alpha=70.0;
	public static int ls_inner_iter=5;
	public static int ls_outer_iter=0;
	public static double ls_delta_t=0.0005;
	public static int ls_bandwidth=3;
	public static double ls_epsilon=0.025;
	public static double ls_beta=0.01;
	/**
	 * image_scale is shown in the label as 1/n, so 5 appears as 1/5. edge_detection is the list
	 * index: 0 for Sobel, 1 for Lung Edges, and -1 when nothing is selected.
	 */
	public static int image_scale=5;
	public static int gaussian_blur=5;
	public static int edge_detection=0;
	private AnnotationMain Parent;
	private JButton SetSettingsBtn = new JButton("Apply");
	private JButton CloseBtn = new JButton("Close");
	public JSlider ImageScaleSld;
	public JSlider GaussianBlurSld;
	JLabel ImageScaleLB;
	JLabel GaussianBlurLB;
	public JList EdgeDetlist;
	public DefaultListModel EdgeDetlistmodel;
	JLabel EdgeDetlistLB;
	
	/**
	 * Builds the window and shows it at once, so constructing it is all a caller has to do.
	 */
	LevelSetSettingsWin(AnnotationMain Parent)
	{
		this.Parent=Parent;
		setAlwaysOnTop(true);
		JPanel WindowPanel= new JPanel(new BorderLayout());
		this.setContentPane(WindowPanel);
		FM_Iter=new JTextField(10);
		FM_Iter.setText(fm_iter_initial);
		FM_Iter.addActionListener(this);
		JLabel FM_Iter_Label=new JLabel("Fast Marching Iteration: ");
		FM_Iter_Label.setLabelFor(FM_Iter);
		
		FM_ALPHA=new JTextField(10);
		FM_ALPHA.setText(fm_alpha_initial);
		FM_ALPHA.addActionListener(this);
		JLabel FM_ALPHA_Label=new JLabel("Fast Marching Exponential coefficient: ");
		FM_ALPHA_Label.setLabelFor(FM_ALPHA);

		LS_Inner_Iter=new JTextField(10);
		LS_Inner_Iter.setText(ls_inner_iter_initial);
		LS_Inner_Iter.addActionListener(this);
		JLabel LS_Inner_Iter_Label=new JLabel("LevelSet Inner Loop Iteration: ");
		LS_Inner_Iter_Label.setLabelFor(LS_Inner_Iter);

		LS_Outer_Iter=new JTextField(10);
		LS_Outer_Iter.setText(ls_outer_iter_initial);
		LS_Outer_Iter.addActionListener(this);
		JLabel LS_Outer_Iter_Label=new JLabel("LevelSet Outer Loop Iteration: ");
		LS_Outer_Iter_Label.setLabelFor(LS_Outer_Iter);
		
		LS_DELTA_T=new JTextField(10);
		LS_DELTA_T.setText(ls_delta_t_initial);
		LS_DELTA_T.addActionListener(this);
		JLabel LS_DELTA_T_Label=new JLabel("LevelSet Time Step: ");
		LS_DELTA_T_Label.setLabelFor(LS_DELTA_T);

		LS_BANDWIDTH=new JTextField(10);
		LS_BANDWIDTH.setText(ls_bandwidth_initial);
		LS_BANDWIDTH.addActionListener(this);
		JLabel LS_BANDWIDTH_Label=new JLabel("LevelSet Band Width: ");
		LS_BANDWIDTH_Label.setLabelFor(LS_BANDWIDTH);

		LS_EPSILON=new JTextField(10);
		LS_EPSILON.setText(ls_epsilon_initial);
		LS_EPSILON.addActionListener(this);
		JLabel LS_EPSILON_Label=new JLabel("LevelSet Curvature Coefficient: ");
		LS_EPSILON_Label.setLabelFor(LS_EPSILON);

		LS_BETA=new JTextField(10);
		LS_BETA.setText(ls_beta_initial);
		LS_BETA.addActionListener(this);
		JLabel LS_BETA_Label=new JLabel("LevelSet Adhesion Coefficient: ");
		LS_BETA_Label.setLabelFor(LS_BETA);
		
		ImageScaleSld =new JSlider();
	 	ImageScaleSld.setMinimum(1);
	 	ImageScaleSld.setMaximum(20);	
	 	ImageScaleSld.setValue(5);
	 	// The listener is added after setValue, so building the slider does not fire stateChanged
	 	// or overwrite image_scale.
	 	ImageScaleSld.addChangeListener(this);
	 	ImageScaleLB=new JLabel("Image Scale: 1/5");
	 	
		GaussianBlurSld =new JSlider();
	 	GaussianBlurSld.setMinimum(1);
	 	GaussianBlurSld.setMaximum(80);	
	 	// The slider starts at 1 while gaussian_blur starts at 5; the static follows the slider
	 	// only after the slider moves or Apply runs.
	 	GaussianBlurSld.setValue(1);
	 	GaussianBlurSld.addChangeListener(this);
	 	GaussianBlurLB=new JLabel("Gausian blur x1");
	 	
		EdgeDetlistmodel = new DefaultListModel();
		EdgeDetlist=new JList(EdgeDetlistmodel);
		EdgeDetlistLB=new JLabel("Edge Detection Algorithm");
		EdgeDetlistmodel.addElement("Sobel");
		EdgeDetlistmodel.addElement("Lung Edges");
		// Index 0 makes Sobel the initial choice, matching edge_detection's starting value.
		EdgeDetlist.setSelectedIndex(0);

		
		//add fields to pane
		JPanel fieldPane = new JPanel();
		// Labels and fields go into two single-column grids placed side by side, so they pair up
		// only by add order; a new parameter needs its label and its field added at the same
		// position in both panes.
		fieldPane.setLayout(new GridLayout(0, 1));
		fieldPane.add(FM_Iter);
		fieldPane.add(FM_ALPHA);
		fieldPane.add(LS_Inner_Iter);
		fieldPane.add(LS_Outer_Iter);
		fieldPane.add(LS_DELTA_T);
		fieldPane.add(LS_BANDWIDTH);
		fieldPane.add(LS_EPSILON);
		fieldPane.add(LS_BETA);
		fieldPane.add(ImageScaleSld);
	    fieldPane.add(GaussianBlurSld);
		fieldPane.add(EdgeDetlist);
		//Create all labels
		JPanel labelPane = new JPanel();
		labelPane.setLayout(new GridLayout(0,1));
		labelPane.add(FM_Iter_Label);
		labelPane.add(FM_ALPHA_Label);
		labelPane.add(LS_Inner_Iter_Label);
		labelPane.add(LS_Outer_Iter_Label);
		labelPane.add(LS_DELTA_T_Label);
		labelPane.add(LS_BANDWIDTH_Label);
		labelPane.add(LS_EPSILON_Label);
		labelPane.add(LS_BETA_Label);
		labelPane.add(ImageScaleLB);
		labelPane.add(GaussianBlurLB);
		labelPane.add(EdgeDetlistLB);
		JPanel parameterPane=new JPanel();
		parameterPane.setLayout(new BorderLayout());
		parameterPane.add(labelPane,BorderLayout.CENTER);
		parameterPane.add(fieldPane,BorderLayout.EAST);
		parameterPane.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Parameters:"),
                BorderFactory.createEmptyBorder(5,5,5,5)));
		WindowPanel.add(parameterPane,BorderLayout.CENTER);
		this.add(parameterPane);
		JPanel BtnPane = new JPanel(new FlowLayout());
		BtnPane.add(SetSettingsBtn);
		BtnPane.add(CloseBtn);
		SetSettingsBtn.addActionListener(this);
		CloseBtn.addActionListener(this);
		this.add(BtnPane,BorderLayout.SOUTH);
		this.pack();
		this.setResizable(false);
		this.setLocationRelativeTo(null);
		setVisible(true);
		setTitle("Level Set Controls");
		setVisible(true);
	}
	/**
	 * Runs for every action source, so Enter in any field or either button applies all values. A
	 * malformed number makes parseInt or parseDouble throw NumberFormatException: statics parsed
	 * before it keep their new values, later ones keep their old ones, and Close does not hide the
	 * window.
	 */
	public void actionPerformed(ActionEvent e) {

		fm_iter = Integer.parseInt(FM_Iter.getText());
		fm_alpha = Double.parseDouble(FM_ALPHA.getText());
		ls_inner_iter = Integer.parseInt(LS_Inner_Iter.getText());
		ls_outer_iter = Integer.parseInt(LS_Outer_Iter.getText());
		ls_delta_t = Double.parseDouble(LS_DELTA_T.getText());
		ls_bandwidth = Integer.parseInt(LS_BANDWIDTH.getText());
		ls_epsilon = Double.parseDouble(LS_EPSILON.getText());
		ls_beta = Double.parseDouble(LS_BETA.getText());
		image_scale=ImageScaleSld.getValue();
		gaussian_blur=GaussianBlurSld.getValue();
		edge_detection=EdgeDetlist.getSelectedIndex();
		// Close applies the values first and then only hides the frame, so it and its field texts
		// remain.
		if (e.getSource() == CloseBtn) {
			setVisible(false);
		}
		
	}
	/**
	 * Both sliders share this listener, so moving either one refreshes both labels and both
	 * statics; for example, an image scale value of 8 shows "Image Scale: 1/8".
	 */
	public void stateChanged(ChangeEvent e) {
		ImageScaleLB.setText("Image Scale: 1/"+ImageScaleSld.getValue());
		image_scale=ImageScaleSld.getValue();
		GaussianBlurLB.setText("Gausian blur x"+GaussianBlurSld.getValue());
		gaussian_blur=GaussianBlurSld.getValue();
		}
}
