// Stand-in for the Protege 3 OWLIndividual: a Jena resource with rdf:types and property values (String, Integer, Boolean, individuals).
package edu.stanford.smi.protegex.owl.model;

import java.util.Collection;
import org.apache.jena.rdf.model.*;
import org.apache.jena.vocabulary.RDF;

public class OWLIndividual extends RDFResource {
    public OWLIndividual(OWLModel model, Resource r) { super(model, r); }

    /** Replaces the values of the property. */
    public void setPropertyValue(RDFResource property, Object value) {
        Property p = model.all.createProperty(property.getURI());
        model.all.removeAll(r, p, null);
        r.addProperty(p, value instanceof RDFResource ? ((RDFResource) value).r
                : value instanceof String ? model.all.createLiteral((String) value) : model.all.createTypedLiteral(value));
    }

    public Object getPropertyValue(RDFResource property) {
        Statement s = r.getProperty(model.all.createProperty(property.getURI()));
        return s == null ? null : s.getObject().isLiteral() ? s.getLiteral().getValue() : model.wrap(s.getObject());
    }

    public Collection getRDFTypes() { return model.sorted(r.listProperties(RDF.type).mapWith(s -> s.getObject()), RDFSClass.class); }

    public RDFSClass getRDFType() {
        Collection types = getRDFTypes();
        return types.isEmpty() ? null : (RDFSClass) types.iterator().next();
    }

    /** Makes the class the only rdf:type. */
    public void setRDFType(RDFSClass type) {
        model.all.removeAll(r, RDF.type, null);
        r.addProperty(RDF.type, type.r);
    }

    public void removeRDFType(RDFSClass type) { model.all.remove(r, RDF.type, type.r); }
}
