package annotationtool;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Window for choosing, on the selected picture, the pixel width and height of one unit area, its
 * size in named units, and the unit name.
 */
public class SetAreaUnitWin extends JFrame implements ActionListener,WindowListener,DocumentListener, ChangeListener {

	AnnotationMain ParentWin;

	JSlider HorizontalArea=new JSlider();										//Horizontal resolution
	JSlider VerticalArea= new JSlider();											//Vertical resolution
	JLabel XLb=new JLabel("X Area Pixels");										//Label to show the horizontal resolution
	JLabel YLb=new JLabel("Y Area Pixels");										//Label to show the vertical resolution
	
	JLabel XUnitsLb=new JLabel("assigned to Units");							//Label next to the units
	JLabel YUnitsLb=new JLabel("assigned to Units");
	JTextField UnitName= new JTextField(40);									//Name of what a unit is (i.e. mm, cm)
	JTextField AreaUnitsX=new JTextField(5);									//Size of x value in units
	JTextField AreaUnitsY=new JTextField(5);									//Size of y value in units
	JLabel UnitNameLb=new JLabel("Unit Name");									//Label next to the name of what a unit is
	
	JButton OK= new JButton("OK");												//OK Button
	JButton Cancel= new JButton("Cancel");										//Cancel Button
	
	TabPanel OldPanel;															//Picture panel and the sizes it had before the window changed them
	int OldSizeX,OldSizeY;
	double OldAreaX,OldAreaY;
	
	/*** Constructor for the Window. Initialises all objects. ***/
	SetAreaUnitWin(AnnotationMain ParentWin)
	{
		JPanel ControlsPanel= new JPanel(new GridLayout(4,1));
		JPanel XControlsPanel=new JPanel(new FlowLayout());
		
		XLb=new JLabel("X Area Pixels");
		XControlsPanel.add(XLb);
		// The slider range is 1 to the image width, so the unit area always fits the picture and
		// never has zero width.
		HorizontalArea.setMinimum(1);
		HorizontalArea.setMaximum(ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).Image.getWidth());
		HorizontalArea.setMajorTickSpacing(1);
		HorizontalArea.addChangeListener(this);
		XControlsPanel.add(HorizontalArea);
		XControlsPanel.add(XUnitsLb);
		XControlsPanel.add(AreaUnitsX);
		// Shows the total units for the current pixel count, the inverse of how OK stores it, e.g.
		// 0.2 per pixel times 50 pixels shows 10.
		AreaUnitsX.setText(""+ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).areaUnitX*ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).Panel.AreaUnitSizeX);
		AreaUnitsX.getDocument().addDocumentListener(this);
		
		JPanel YControlsPanel=new JPanel(new FlowLayout());
		YLb= new JLabel("Y Area Pixels");
		YControlsPanel.add(YLb);
		VerticalArea.setMinimum(1);
		VerticalArea.setMaximum(ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).Image.getHeight());
		VerticalArea.setMajorTickSpacing(1);
		VerticalArea.addChangeListener(this);
		YControlsPanel.add(VerticalArea);
		YControlsPanel.add(YUnitsLb);
		YControlsPanel.add(AreaUnitsY);
		AreaUnitsY.setText(""+ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).areaUnitY*ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).Panel.AreaUnitSizeY);
		AreaUnitsY.getDocument().addDocumentListener(this);
		
		ControlsPanel.add(XControlsPanel);
		ControlsPanel.add(YControlsPanel);
		
		JPanel UnitNamePanel= new JPanel(new FlowLayout());
		
		UnitName.setText(ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).MeasureUnitString);
		UnitNamePanel.add(UnitNameLb);
		UnitNamePanel.add(UnitName);
		
		ControlsPanel.add(UnitNamePanel);
		
		// setValue clamps to the range set above (1 to the image width) and fires stateChanged.
		HorizontalArea.setValue( ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).Panel.AreaUnitSizeX);
		VerticalArea.setValue( ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).Panel.AreaUnitSizeY);
		JPanel ButtonsPanel=new JPanel(new FlowLayout());
		
		ButtonsPanel.add(OK);
		OK.addActionListener(this);
		ButtonsPanel.add(Cancel);
		Cancel.addActionListener(this);
		
		ControlsPanel.add(ButtonsPanel);
		
		add(ControlsPanel);
		setLocationRelativeTo(null);
		setIconImage(ParentWin.getIconImage());
		setTitle("Set Area Unit");
		pack();
		
		// Assigned only after the setValue calls above. Slider events fired during construction
		// see a null field, and stateChanged's catch swallows them, so those calls do not write
		// sizes back to the picture.
		// stateChanged then runs once, so the box on the picture opens at the sliders' size. The
		// sizes it replaces are kept first, for Cancel to put back.
		OldPanel=ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).Panel;
		OldSizeX=OldPanel.AreaUnitSizeX;
		OldSizeY=OldPanel.AreaUnitSizeY;
		OldAreaX=OldPanel.UnitArea.areaX;
		OldAreaY=OldPanel.UnitArea.areaY;
		this.ParentWin=ParentWin;
		stateChanged(null);
		addWindowListener(this);
	
	}
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		if (e.getSource()==OK)																					//If the OK button is clicked 
		{
			try{
				// SetMeasureUnit stays true while this window is open or in use. OK, Cancel and
				// closing reset it to false.
				TabPanel.SetMeasureUnit=true;
				XLb.setText("X Area Pixels: "+HorizontalArea.getValue());										//Set the label correctly
				YLb.setText("Y Area Pixels: "+VerticalArea.getValue());											//Set the label correctly
				ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).Panel.AreaUnitSizeX=HorizontalArea.getValue();
				ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).Panel.AreaUnitSizeY=VerticalArea.getValue();
			}catch(Exception ex)
			{
				//Do nothing
			}
			// These parseFloat calls are outside the try block. The document listeners keep OK
			// disabled unless both fields parse as floats.
			ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).MeasureUnitString= UnitName.getText();
			// Stored per pixel: the typed total divided by the slider's pixel count, e.g. 10 units
			// over 50 pixels gives 0.2. The slider's minimum of 1 keeps the divisor at 1 or more.
			ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).areaUnitX=Float.parseFloat(AreaUnitsX.getText())/ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).Panel.AreaUnitSizeX;
			ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).areaUnitY=Float.parseFloat(AreaUnitsY.getText())/ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).Panel.AreaUnitSizeY;
			ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).UnitAreaSet=true;
			
			TabPanel.SetMeasureUnit=false;
			dispose();																						//Exit the Window
		}
		else if (e.getSource()==Cancel)															//If the Cancel Button is clicked
		{
			restoreSizes();
			TabPanel.SetMeasureUnit=false;
			dispose();																						//Exit the Window
		}
	}

	/*** Puts back the sizes that the sliders wrote to the picture, as closing without OK cancels them. ***/
	private void restoreSizes()
	{
		OldPanel.AreaUnitSizeX=OldSizeX;
		OldPanel.AreaUnitSizeY=OldSizeY;
		OldPanel.UnitArea.setSize(OldAreaX,OldAreaY);
	}

	@Override
	public void windowOpened(WindowEvent e) {
		TabPanel.SetMeasureUnit=true;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		restoreSizes();
		TabPanel.SetMeasureUnit=false;
		this.setVisible(false);
	}

	@Override
	public void windowClosed(WindowEvent e) {
		
	}

	@Override
	public void windowIconified(WindowEvent e) {
		
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
		
	}

	@Override
	public void windowActivated(WindowEvent e) { 			//Update the values displayed based on if the window is activated

		TabPanel.SetMeasureUnit=true;													//Set the static variable within TabPanel that describes if the Set Measure Unit button has been pressed
		// The labels only change on slider moves or OK, so they are refreshed whenever the window
		// regains focus.
		XLb.setText("X Area Pixels: "+HorizontalArea.getValue());						//Set the label correctly
		YLb.setText("Y Area Pixels: "+VerticalArea.getValue());							//Set the label correctly
		
		// Guards the get below. With no pictures, the selected tab index has no matching picture.
		if (!(ParentWin==null) && !ParentWin.pictures.isEmpty())													//If there are pictures loaded
		{
			UnitName.setText(ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).MeasureUnitString);			//Set the correct unit name

		}
		
	}


	@Override
	public void windowDeactivated(WindowEvent e) {
		
	}

	@Override
	public void stateChanged(ChangeEvent e) 												//When the slider is modified 
	{
		try{
			TabPanel.SetMeasureUnit=true;
			XLb.setText("X Area Pixels: "+HorizontalArea.getValue());						//Set the label correctly
			YLb.setText("Y Area Pixels: "+VerticalArea.getValue());							//Set the label correctly
			ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).Panel.AreaUnitSizeX=HorizontalArea.getValue();
			ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).Panel.AreaUnitSizeY=VerticalArea.getValue();
			// Resizes the on-screen unit area as the slider moves, so the panel previews the
			// chosen size before OK.
			ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).Panel.UnitArea.setSize(ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).Panel.AreaUnitSizeX, ParentWin.pictures.get(ParentWin.tabs.getSelectedIndex()).Panel.AreaUnitSizeY);
			this.pack();
		}catch(Exception ex)
		{
			//Do nothing
		}
		
		
		
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		try{
			// Disabled first so that a parse failure on either field leaves OK disabled.
			OK.setEnabled(false);
		  Float.parseFloat(AreaUnitsY.getText());						//Check both values parse as numbers - if not then keep OK disabled
		  Float.parseFloat(AreaUnitsX.getText());
		  
		  OK.setEnabled(true);
		}catch(Exception ex)
		{
			OK.setEnabled(false);
		}
		
	}

	@Override
	public void removeUpdate(DocumentEvent e) 
	{
		insertUpdate(e);											//Re-validate the values after text is deleted
	}

	@Override
	public void changedUpdate(DocumentEvent e) 
	{			
		
	}
	
}
