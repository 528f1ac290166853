/*
 * Opens the main annotation window with this applet as its host.
 */
package annotationtool;

import javax.swing.JApplet;

public class NewApplet extends JApplet
{

		 @Override
         public void init()
         {
        	 new AnnotationMain("Future Annotation Tool",this);
         }

    
}
