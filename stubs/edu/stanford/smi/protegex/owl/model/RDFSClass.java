// Stand-in for the Protege 3 RDFSClass: a named or anonymous class in Jena, written back as a parsable expression.
package edu.stanford.smi.protegex.owl.model;

import java.util.Collection;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.vocabulary.OWL;

public class RDFSClass extends RDFResource {
    public RDFSClass(OWLModel model, Resource r) { super(model, r); }

    public Collection getSameAs() { return model.sorted(r.listProperties(OWL.sameAs).mapWith(s -> s.getObject()), RDFSClass.class); }

    public String getParsableExpression() { return model.expression(r); }
}
