/*
 * Shows an always-on-top settings window whose sliders and text fields set the active-contour
 * refinement parameters; two of its buttons run refinement on the selected region of the current
 * picture in AnnotationMain, and the third restores default settings. Sliders hold the real state:
 * text typed in a field is parsed into its slider by updateSlds on Enter or focus loss, and each
 * slider change rewrites all fields through textUpdate and pushes its value into static settings
 * on Shape and Snake. Four weights are stored as slider integers at 50 steps per unit, and the
 * Gaussian blur reaches Snake at a fifth of its slider value. setValues pushes every setting at
 * once and runs before each refinement.
 */
package annotationtool;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ActiveContourControls extends JFrame implements ActionListener, FocusListener, ChangeListener, ListSelectionListener
{
	/**
	 * Slider values are integers in slider units; continuity, curvature, gradient and plug-in are
	 * divided by 50 when shown or applied, so contSld at 20 means a weight of 0.4.
	 */
	public JSlider 
			winSizeSld,
			contSld,
			curvSld,
			gradSld,
			gauss_blurSld,
			braceletWidthSld,
			braceletBlurSld,
			PlugInSld;
	/**
	 * Kept only to title each panel with its name and displayed range.
	 */
	private TitledBorder 
			winSizeBorder,
			contBorder,
			curvBorder,
			gradBorder,
			gauss_blurBorder,
			PlugInBorder,
			braceletWidthBorder,
			braceletBlurBorder;
	private JButton 
			Executebtn,
			Iterate,
			ResetBtn;
	/**
	 * Main window whose pictures, tabs, list and toolbar controls the two refinement buttons read
	 * and change.
	 */
	private AnnotationMain Parent;
	
	/**
	 * Each field mirrors one slider in display units and is written back by textUpdate after every
	 * slider change.
	 */
	JTextField 
			winSizeTxt = new JTextField(6),
			conTxt = new JTextField(6),
			curvTxt = new JTextField(6),
			gradTxt = new JTextField(6),
			gausBlurTxt = new JTextField(6),
			bracWidthTxt = new JTextField(6),
			bracBlurTxt = new JTextField(6),
			plugInTxt = new JTextField(6);
	
	JPanel
			winSizePanel = new JPanel(new FlowLayout(FlowLayout.CENTER)),
			contPanel = new JPanel(new FlowLayout(FlowLayout.CENTER)),
			bracWidthPanel = new JPanel(new FlowLayout(FlowLayout.CENTER)),
			bracBlurPanel = new JPanel(new FlowLayout(FlowLayout.CENTER)),
			curvPanel = new JPanel(new FlowLayout(FlowLayout.CENTER)),
			gradPanel = new JPanel(new FlowLayout(FlowLayout.CENTER)),
			gaussianBlurPanel = new JPanel(new FlowLayout(FlowLayout.CENTER)),
			plugInPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	
	/**
	 * Builds the seven slider panels and the button row, applies the default settings, sizes the
	 * frame and pushes the settings into Shape and Snake.
	 */
	ActiveContourControls(AnnotationMain Parent)
	{
		super("Refinement Settings");

		setAlwaysOnTop(true);
		setResizable(false);
		this.Parent = Parent;
		
		// Seven rows, one for each panel added to ControlsPanel below.
		JPanel
				ControlsPanel = new JPanel(new GridLayout(7, 1)),
				WindowPanel = new JPanel(new BorderLayout()),
				ButtonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		winSizeSld = new JSlider();
		winSizeSld.setMaximum(32);
		winSizeSld.setMinimum(1);
		winSizeSld.setPaintTicks(true);
		winSizeSld.setPaintLabels(true);
		// Each change listener is added only after that slider's range is set, so range setup
		// fires no stateChanged while later sliders are still null.
		winSizeSld.addChangeListener(this);
		winSizeBorder = BorderFactory.createTitledBorder("Window Size: 1-32");
		winSizePanel.setBorder(winSizeBorder);
		winSizePanel.add(winSizeSld);
		winSizePanel.add(winSizeTxt);
		winSizeTxt.addActionListener(this);
		winSizeTxt.addFocusListener(this);
		ControlsPanel.add(winSizePanel);
		
		
		braceletWidthSld = new JSlider();
		braceletWidthSld.setMinimum(1);
		braceletWidthSld.setMaximum(100);
		braceletWidthSld.setPaintTicks(true);
		braceletWidthSld.setPaintLabels(true);
		braceletWidthSld.addChangeListener(this);
		braceletWidthBorder = BorderFactory.createTitledBorder("Band Width: 1 - 100");
		bracWidthPanel.setBorder(braceletWidthBorder);
		bracWidthPanel.add(braceletWidthSld);
		bracWidthPanel.add(bracWidthTxt);
		bracWidthTxt.addActionListener(this);
		bracWidthTxt.addFocusListener(this);
		ControlsPanel.add(bracWidthPanel);
		
		braceletBlurSld = new JSlider();
		braceletBlurSld.setMinimum(0);
		braceletBlurSld.setMaximum(100);
		braceletBlurSld.setPaintTicks(true);
		braceletBlurSld.setPaintLabels(true);
		braceletBlurSld.addChangeListener(this);
				
		contSld = new JSlider();
		contSld.setMinimum(0);
		contSld.setMaximum(100);
		contSld.setPaintTicks(true);
		contSld.setPaintLabels(true);
		contSld.addChangeListener(this);
		// The displayed range 0 - 2 follows from the slider's 0 to 100 divided by 50.
		contBorder = BorderFactory.createTitledBorder("Continuity: 0 - 2");
		contPanel.setBorder(contBorder);
		contPanel.add(contSld);
		contPanel.add(conTxt);
		conTxt.addActionListener(this);
		conTxt.addFocusListener(this);
		ControlsPanel.add(contPanel);
		
		curvSld = new JSlider();
		curvSld.setMinimum(0);
		curvSld.setMaximum(100);
		curvSld.setPaintTicks(true);
		curvSld.setPaintLabels(true);
		curvSld.addChangeListener(this);
		curvBorder = BorderFactory.createTitledBorder("Curvature: 0 - 2");
		curvPanel.setBorder(BorderFactory.createTitledBorder(curvBorder));
		curvPanel.add(curvSld);
		curvPanel.add(curvTxt);
		curvTxt.addActionListener(this);
		curvTxt.addFocusListener(this);
		ControlsPanel.add(curvPanel);
		
		
		gradSld = new JSlider();
		gradSld.setMinimum(0);
		// A maximum of 150 gives the displayed gradient range of 0 to 3 after division by 50.
		gradSld.setMaximum(150);
		gradSld.setPaintTicks(true);
		gradSld.setPaintLabels(true);
		gradSld.addChangeListener(this);
		gradBorder = BorderFactory.createTitledBorder("Gradient: 0 - 3");
		gradPanel.setBorder(BorderFactory.createTitledBorder(gradBorder));
		gradPanel.add(gradSld);
		gradPanel.add(gradTxt);
		gradTxt.addActionListener(this);
		gradTxt.addFocusListener(this);
		ControlsPanel.add(gradPanel);
		
		gauss_blurSld = new JSlider();
		gauss_blurSld.setMinimum(0);
		gauss_blurSld.setMaximum(100);
		// Set before the listener is attached, so no event fires; resetParams later moves it to
		// 28.
		gauss_blurSld.setValue(1);
		gauss_blurSld.setPaintTicks(true);
		gauss_blurSld.setPaintLabels(true);
		gauss_blurSld.addChangeListener(this);
		gauss_blurBorder = BorderFactory.createTitledBorder("Gaussian Blur: 0 - 100");
		gaussianBlurPanel.setBorder(BorderFactory.createTitledBorder(gauss_blurBorder));
		gaussianBlurPanel.add(gauss_blurSld);
		gaussianBlurPanel.add(gausBlurTxt);
		gausBlurTxt.addActionListener(this);
		gausBlurTxt.addFocusListener(this);
		ControlsPanel.add(gaussianBlurPanel);
		
		PlugInSld = new JSlider();
		PlugInSld.setMinimum(0);
		PlugInSld.setMaximum(150);
		PlugInSld.setPaintTicks(true);
		PlugInSld.setPaintLabels(true);
		PlugInSld.addChangeListener(this);
		PlugInBorder = BorderFactory.createTitledBorder("Plug-In Influence: 0 - 3");
		plugInPanel.setBorder(BorderFactory.createTitledBorder(PlugInBorder));
		plugInPanel.add(PlugInSld);
		plugInPanel.add(plugInTxt);
		plugInTxt.addActionListener(this);
		plugInTxt.addFocusListener(this);
		ControlsPanel.add(plugInPanel);
		
		// Must come after all eight sliders exist, because each value change fires stateChanged,
		// whose textUpdate reads every slider.
		resetParams();
		
		Executebtn = new JButton("Auto-Refine");
		Executebtn.addActionListener(this);
		
		WindowPanel.add(ControlsPanel, BorderLayout.CENTER);
		ButtonsPanel.add(Executebtn);
		
		Iterate = new JButton("Next Step");
		Iterate.addActionListener(this);
		ButtonsPanel.add(Iterate);
		
		ResetBtn = new JButton("Reset");
		ResetBtn.addActionListener(this);
		ButtonsPanel.add(ResetBtn);
		
		WindowPanel.add(ButtonsPanel, BorderLayout.SOUTH);
		
		setContentPane(WindowPanel);
		pack();
		// A null argument centres the frame on the screen.
		this.setLocationRelativeTo(null);
		// Pushes all eight settings in one pass, whichever change events resetParams fired.
		setValues();
	}
	
	public void updateSlds()
	{
		 // Integer.parseInt throws NumberFormatException on empty text or on decimal text such as
		 // "25.0". The Double.parseDouble calls below also throw on empty or non-numeric text.
		 // Sliders before the failing field are already updated when it throws, and the fields are
		 // then rewritten from the sliders, so the invalid text is dropped.
		 try {
		 winSizeSld.setValue(Integer.parseInt(winSizeTxt.getText()));
			braceletWidthSld.setValue(Integer.parseInt(bracWidthTxt.getText()));
			// The field shows a decimal such as "35.0", so it is parsed as a double and truncated;
			// "35.7" gives 35.
			braceletBlurSld.setValue((int) Double.parseDouble(bracBlurTxt.getText()));
			// Display units are multiplied back by 50 and truncated: "0.4" gives 20, while "5"
			// gives 250, which the slider model clamps to its maximum of 100, so the field then
			// reads 2.0. A setValue that changes a slider fires stateChanged, which rewrites every
			// field from the sliders before the later fields are read.
			contSld.setValue((int) (Double.parseDouble(conTxt.getText()) * 50));
			curvSld.setValue((int) (Double.parseDouble(curvTxt.getText()) * 50));
			gradSld.setValue((int) (Double.parseDouble(gradTxt.getText()) * 50));
			// The blur field is in slider units, so no scaling is applied; "28.0" gives 28.
			gauss_blurSld.setValue((int) Double.parseDouble(gausBlurTxt.getText()));
			PlugInSld.setValue((int) (Double.parseDouble(plugInTxt.getText()) * 50));
		 } catch (NumberFormatException ex) {
			textUpdate();
		 }
	}
	
	@Override
    public void actionPerformed(ActionEvent e) 
	{
		// Enter in any field commits the text of every field, since updateSlds reads all eight.
		if(e.getSource() == winSizeTxt || e.getSource() == bracWidthTxt || e.getSource() == bracBlurTxt || e.getSource() == conTxt || e.getSource() == curvTxt
				|| e.getSource() == gradTxt || e.getSource() == gausBlurTxt || e.getSource() == plugInTxt)
		{
			updateSlds();
		}
		
		// Each slider moved by resetParams fires stateChanged, which refreshes the fields and
		// pushes that value into Shape or Snake.
		if(e.getSource() == ResetBtn)
			resetParams();
		
		if(e.getSource() == Executebtn)
		{	
			// Type 1 marks a grid region; it must be turned into a contour before it can be
			// refined, and a failed conversion leaves it unchanged apart from the warning.
			if(Parent.pictures.get(Parent.tabs.getSelectedIndex()).ROI.get(Parent.pictures.get(Parent.tabs.getSelectedIndex()).SelectedROI).type == 1){
				//GridToPoly
				boolean success = Parent.pictures.get(Parent.tabs.getSelectedIndex()).ROI.get(
						Parent.pictures
								.get(Parent.tabs.getSelectedIndex()).SelectedROI).GridAnnotation
						.createContour();
				if (!success) {
					JOptionPane
							.showMessageDialog(
									this,
									"Grid Annotations must contain only continuous lines,\n in order to be converted to polygons.",
									"Unable to convert to Polygon !",
									JOptionPane.WARNING_MESSAGE);
				} else {
					// Marking the region as type 2 sends later presses on the same region to the
					// else branch below.
					Parent.pictures.get(Parent.tabs.getSelectedIndex()).ROI
								.get(Parent.pictures
										.get(Parent.tabs.getSelectedIndex()).SelectedROI).type = 2;

						// These two calls act on the region at the list's selected index rather
						// than at SelectedROI.
						Parent.pictures.get(Parent.tabs.getSelectedIndex()).ROI
								.get(Parent.list.getSelectedIndex()).PolygonAnnotation
								.MultiplyVertices();
						Parent.pictures.get(Parent.tabs.getSelectedIndex()).ROI
								.get(Parent.list.getSelectedIndex()).PolygonAnnotation
								.MultiplyVertices();

						Parent.pictures.get(Parent.tabs.getSelectedIndex()).ROI
								.get(Parent.pictures
										.get(Parent.tabs.getSelectedIndex()).SelectedROI).PolygonAnnotation
								.initContour();
						// Refinement starts after the current slider values are pushed into Shape
						// and Snake.
						setValues();

						Parent.pictures.get(Parent.tabs.getSelectedIndex()).ROI
								.get(Parent.pictures
										.get(Parent.tabs.getSelectedIndex()).SelectedROI).PolygonAnnotation.SnakeContour
								.AutoRefineExec();						
						// After conversion the grid size boxes are disabled and the toolbar labels
						// read Grid.
						setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
						Parent.GridSizeXComb.setEnabled(false);
						Parent.GridSizeYComb.setEnabled(false);
						Parent.InterpolationModebtn.setEnabled(true);
						Parent.AnnotationElements[6].setText("Grid");
						Parent.GridToPolyBtn.setText("Grid");
						
						Parent.updateToolbar();
				}
			
		} else {
			// Unlike the grid branch, this path calls undoAnnotationStore before the contour is
			// reinitialised.
			Parent.undoAnnotationStore();
			Parent.pictures.get(Parent.tabs.getSelectedIndex()).ROI
			.get(Parent.pictures.get(Parent.tabs.getSelectedIndex()).SelectedROI).PolygonAnnotation
			.initContour();
			setValues();
			Parent.pictures.get(Parent.tabs.getSelectedIndex()).ROI
			.get(Parent.pictures.get(Parent.tabs.getSelectedIndex()).SelectedROI).PolygonAnnotation.SnakeContour
			.AutoRefineExec();
			
		}

	}else if(e.getSource() == this.Iterate)
	{
		
		// Same conversion as the Auto-Refine path, but it ends with AutoRefineIterate instead of
		// AutoRefineExec and also toggles toolbar elements 4 and 5.
		if(Parent.pictures.get(Parent.tabs.getSelectedIndex()).ROI.get(Parent.pictures.get(Parent.tabs.getSelectedIndex()).SelectedROI).type == 1){
			//GridToPoly
			boolean success = Parent.pictures.get(Parent.tabs.getSelectedIndex()).ROI
					.get(Parent.pictures.get(Parent.tabs.getSelectedIndex()).SelectedROI).GridAnnotation
					.createContour();
			if (!success) {
				JOptionPane
						.showMessageDialog(
								this,
								"Grid Annotations must contain only continuous lines,\n in order to be converted to polygons.",
								"Unable to convert to Polygon !",
								JOptionPane.WARNING_MESSAGE);
			} 
			else 
			{
				Parent.GridSizeXComb.setEnabled(false);
				Parent.GridSizeYComb.setEnabled(false);
				Parent.AnnotationElements[4].setEnabled(true);
				Parent.InterpolationModebtn.setEnabled(true);
				Parent.AnnotationElements[5].setEnabled(false);
				
				Parent.pictures.get(Parent.tabs.getSelectedIndex()).ROI
						.get(Parent.pictures.get(Parent.tabs.getSelectedIndex()).SelectedROI).type = 2;

				Parent.pictures.get(Parent.tabs.getSelectedIndex()).ROI
				.get(Parent.list.getSelectedIndex()).PolygonAnnotation.MultiplyVertices();
				Parent.pictures.get(Parent.tabs.getSelectedIndex()).ROI
				.get(Parent.list.getSelectedIndex()).PolygonAnnotation.MultiplyVertices();

				Parent.pictures.get(Parent.tabs.getSelectedIndex()).ROI
						.get(Parent.pictures.get(Parent.tabs.getSelectedIndex()).SelectedROI).PolygonAnnotation
						.initContour();
				setValues();
				
				Parent.pictures.get(Parent.tabs.getSelectedIndex()).ROI
						.get(Parent.pictures.get(Parent.tabs.getSelectedIndex()).SelectedROI).PolygonAnnotation.SnakeContour
						.AutoRefineIterate();	

				Parent.GridSizeXComb.setEnabled(false);
				Parent.GridSizeYComb.setEnabled(false);
				Parent.InterpolationModebtn.setEnabled(true);
				Parent.AnnotationElements[6].setText("Grid");
				Parent.GridToPolyBtn.setText("Grid");
				
				Parent.updateToolbar();
			}
		} 
		else 
		{
			// A region that is already a polygon skips conversion: undoAnnotationStore runs, the
			// contour is reinitialised, the settings are pushed, and one iteration runs.
			Parent.undoAnnotationStore();
			Parent.pictures.get(Parent.tabs.getSelectedIndex()).ROI.get(Parent.pictures.get(Parent.tabs.getSelectedIndex()).SelectedROI).PolygonAnnotation.initContour();
			
			setValues();
			Parent.pictures.get(Parent.tabs.getSelectedIndex()).ROI.get(Parent.pictures.get(Parent.tabs.getSelectedIndex()).SelectedROI).PolygonAnnotation.SnakeContour.AutoRefineIterate();
		}
	}
	
	}
	
	/**
	 * textUpdate first rewrites all fields, then the branch for the moved slider rewrites its own
	 * field and pushes only that value into Shape or Snake; gradSld at 75 gives a gradient weight
	 * of 1.5.
	 */
	public void stateChanged(ChangeEvent e)
	{		
		textUpdate();
		
		if (e.getSource() == this.winSizeSld) 
		{	
			this.winSizeTxt.setText(String.valueOf(winSizeSld.getValue()));
			Shape.active_contour_window_size = this.winSizeSld.getValue();
		}
		else if (e.getSource() == this.contSld) 
		{
			this.conTxt.setText(String.valueOf(this.contSld.getValue() / 50.0));
			Snake.setContinuityWeight(this.contSld.getValue() / 50.0);
		}
		else if (e.getSource() == this.curvSld) 
		{
			this.curvTxt.setText(String.valueOf(this.curvSld.getValue() / 50.0));
			Snake.setCurvatureWeight(this.curvSld.getValue() / 50.0);
		}
		else if (e.getSource() == this.gradSld) 
		{		
			this.gradTxt.setText(String.valueOf(this.gradSld.getValue() / 50.0));
			Snake.setGradientWeight(this.gradSld.getValue() / 50.0);
		}
		else if (e.getSource() == this.gauss_blurSld) 
		{		
			// The field shows the raw slider value while Snake receives a fifth of it, so 28 shows
			// as 28.0 and applies 5.6.
			this.gausBlurTxt.setText(String.valueOf((double)gauss_blurSld.getValue()));
			Snake.setBlurSValue(gauss_blurSld.getValue() / 5.0);
		}
		else if (e.getSource() == this.braceletWidthSld) 
		{		
			this.bracWidthTxt.setText(String.valueOf(braceletWidthSld.getValue()));
			Shape.braceletWidth = braceletWidthSld.getValue();
		}
		else if (e.getSource() == this.braceletBlurSld) 
		{		
			this.bracBlurTxt.setText(String.valueOf((double)braceletBlurSld.getValue()));
			Shape.braceletBlurS = braceletBlurSld.getValue();
		}
		else if (e.getSource() == this.PlugInSld) 
		{		
			this.plugInTxt.setText(String.valueOf(PlugInSld.getValue() / 50.0));
			Snake.setPlugInWeight(PlugInSld.getValue() / 50.0);
		}
	}
	
	/**
	 * Rebuilds all eight fields from the sliders; the Gaussian blur is written as an integer here
	 * but as a decimal in stateChanged, and updateSlds parses both.
	 */
	public void textUpdate()
	{
		this.winSizeTxt.setText(String.valueOf(this.winSizeSld.getValue()));
		this.bracWidthTxt.setText(String.valueOf(this.braceletWidthSld.getValue()));
		this.bracBlurTxt.setText(String.valueOf((this.braceletBlurSld.getValue() * 1.0)));
		this.conTxt.setText(String.valueOf(this.contSld.getValue() / 50.0));
		this.curvTxt.setText(String.valueOf(this.curvSld.getValue() / 50.0));
		this.gradTxt.setText(String.valueOf(this.gradSld.getValue() / 50.0));
		gausBlurTxt.setText(String.valueOf((gauss_blurSld.getValue())));
		plugInTxt.setText(String.valueOf(PlugInSld.getValue() / 50.0));
	}
	
	/**
	 * Defaults give window size 25, band width 1, continuity 0.4, curvature 0.98, gradient 0.4, a
	 * Gaussian blur of 28 (5.6 in Snake) and plug-in 0; braceletBlurSld ends at 35 from its second
	 * assignment.
	 */
	public void resetParams()
	{
		winSizeSld.setValue(25);
		braceletWidthSld.setValue(1);
		braceletBlurSld.setValue(4);
		contSld.setValue(20);
		curvSld.setValue(49);
		gradSld.setValue(20);
		gauss_blurSld.setValue(28);
		braceletBlurSld.setValue(35);
		PlugInSld.setValue(0);
	}
	
	/**
	 * Arguments are raw slider units, not display units, so cont of 20 means a continuity weight
	 * of 0.4; the slider models clamp values outside their ranges.
	 */
	public void loadParams(int WinSize, int bracWidth, int bracBlur, int cont, int curv, int grad, int gausBlur, int plugIn)
	{
		winSizeSld.setValue(WinSize);
		braceletWidthSld.setValue(bracWidth);
		braceletBlurSld.setValue(bracBlur);
		contSld.setValue(cont);
		curvSld.setValue(curv);
		gradSld.setValue(grad);
		gauss_blurSld.setValue(gausBlur);
		PlugInSld.setValue(plugIn);
		setValues();
	}

	public void valueChanged(ListSelectionEvent e) {
		
	}
	
	/**
	 * Applies the same scaling as stateChanged, but for all eight settings at once rather than
	 * only the slider that moved.
	 */
	public void setValues()
	{
		Shape.active_contour_window_size = this.winSizeSld.getValue();
		Snake.setContinuityWeight(this.contSld.getValue() / 50.0);
		Snake.setCurvatureWeight(this.curvSld.getValue() / 50.0);
		Snake.setGradientWeight(this.gradSld.getValue() / 50.0);
		Snake.setBlurSValue(this.gauss_blurSld.getValue()/5.0);
		
		Shape.braceletWidth = this.braceletWidthSld.getValue();
		Shape.braceletBlurS = this.braceletBlurSld.getValue();
		Snake.setPlugInWeight(PlugInSld.getValue() / 50.0);
		
	}

	@Override
	public void focusGained(FocusEvent e) {
		
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Leaving a field commits its text just as Enter does.
		if(e.getSource() == winSizeTxt || e.getSource() == bracWidthTxt || e.getSource() == bracBlurTxt || e.getSource() == conTxt || e.getSource() == curvTxt
				|| e.getSource() == gradTxt || e.getSource() == gausBlurTxt || e.getSource() == plugInTxt)
		{
			updateSlds();
		}
	}
}
