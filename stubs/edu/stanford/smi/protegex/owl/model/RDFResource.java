// Stand-in for the Protege 3 RDFResource: a Jena resource of an OWLModel, with its names.
package edu.stanford.smi.protegex.owl.model;

import org.apache.jena.rdf.model.Resource;

public class RDFResource {
    protected final OWLModel model;
    public final Resource r;

    public RDFResource(OWLModel model, Resource r) { this.model = model; this.r = r; }

    public String getName() { return getPrefixedName(); }

    public String getPrefixedName() { return model.prefixed(r); }

    public String getLocalName() { return OWLModel.local(r); }

    public String getURI() { return r.getURI(); }

    public String getNamespacePrefix() {
        String n = model.getNamespaceForURI(r.getURI());
        return n.equals(model.ns) ? "" : model.base.getNsURIPrefix(n);
    }
}
