// Stand-in for the Protege 3 ProtegeOWLReasoner: classifies individuals with Apache Jena's OWL reasoner in-process, in place of a DIG server.
package edu.stanford.smi.protegex.owl.inference.protegeowl;

import edu.stanford.smi.protegex.owl.inference.dig.exception.DIGReasonerException;
import edu.stanford.smi.protegex.owl.inference.dig.reasoner.DIGReasonerIdentity;
import edu.stanford.smi.protegex.owl.model.OWLClass;
import edu.stanford.smi.protegex.owl.model.OWLIndividual;
import edu.stanford.smi.protegex.owl.model.OWLModel;
import java.util.Collection;
import org.apache.jena.rdf.model.InfModel;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.reasoner.ReasonerRegistry;
import org.apache.jena.vocabulary.RDF;

public class ProtegeOWLReasoner {
    private final OWLModel model;
    private String url;

    ProtegeOWLReasoner(OWLModel model) { this.model = model; }

    public void setURL(String url) { this.url = url; }

    /**
     * Always true in this stub, which never reads the address given to setURL. The Protege 3
     * reasoner reports whether the DIG server at that URL answers.
     */
    public boolean isConnected() { return true; }

    public DIGReasonerIdentity getIdentity() { return new DIGReasonerIdentity("Jena OWL Micro reasoner (in-process)"); }

    private InfModel infer() { return ModelFactory.createInfModel(ReasonerRegistry.getOWLMicroReasoner(), model.all); }

    public void computeInferredIndividualTypes(Object listener) throws DIGReasonerException {
        model.inferred = ModelFactory.createDefaultModel().add(infer().listStatements(null, RDF.type, (RDFNode) null));
    }

    public Collection getIndividualsBelongingToClass(OWLClass cls, Object listener) throws DIGReasonerException {
        return model.sorted(infer().listSubjectsWithProperty(RDF.type, cls.r), OWLIndividual.class);
    }
}
