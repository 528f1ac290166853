// Stand-in for the Protege 3 OWLClass: an OWL class (anonymous ones are Jena blank nodes).
package edu.stanford.smi.protegex.owl.model;

import org.apache.jena.rdf.model.Resource;

public class OWLClass extends RDFSClass {
    public OWLClass(OWLModel model, Resource r) { super(model, r); }
}
