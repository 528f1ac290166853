// Stand-in for the Protege 3 DefaultRDFSNamedClass: the kind of object a named class of the Jena-backed OWLModel is.
package edu.stanford.smi.protegex.owl.model.impl;

import edu.stanford.smi.protegex.owl.model.OWLModel;
import edu.stanford.smi.protegex.owl.model.OWLNamedClass;
import org.apache.jena.rdf.model.Resource;

public class DefaultRDFSNamedClass extends OWLNamedClass {
    public DefaultRDFSNamedClass(OWLModel model, Resource r) { super(model, r); }
}
