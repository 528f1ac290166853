// Stand-in for the Protege 3 OWLDatatypeProperty: an owl:DatatypeProperty in Jena.
package edu.stanford.smi.protegex.owl.model;

import org.apache.jena.rdf.model.Resource;
import org.apache.jena.vocabulary.RDFS;

public class OWLDatatypeProperty extends RDFResource {
    public OWLDatatypeProperty(OWLModel model, Resource r) { super(model, r); }

    public void setRange(RDFResource range) { r.addProperty(RDFS.range, range.r); }
}
