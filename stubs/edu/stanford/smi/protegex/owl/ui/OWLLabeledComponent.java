// Stand-in for the Protege 3 OWLLabeledComponent: a Swing panel with a label above a component.
package edu.stanford.smi.protegex.owl.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OWLLabeledComponent extends JPanel {
    public OWLLabeledComponent(String label, Component component) {
        super(new BorderLayout());
        add(new JLabel(label), BorderLayout.NORTH);
        add(component, BorderLayout.CENTER);
    }
}
