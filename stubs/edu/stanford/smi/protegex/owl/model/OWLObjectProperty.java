// Stand-in for the Protege 3 OWLObjectProperty: an owl:ObjectProperty in Jena.
package edu.stanford.smi.protegex.owl.model;

import org.apache.jena.rdf.model.Resource;
import org.apache.jena.vocabulary.OWL;

public class OWLObjectProperty extends RDFResource {
    public OWLObjectProperty(OWLModel model, Resource r) { super(model, r); }

    public void setInverseProperty(OWLObjectProperty inverse) { r.addProperty(OWL.inverseOf, inverse.r); }
}
