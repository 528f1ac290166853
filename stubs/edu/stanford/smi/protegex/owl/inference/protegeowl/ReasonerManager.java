// Stand-in for the Protege 3 ReasonerManager: hands out a ProtegeOWLReasoner (Jena OWL reasoner) for a model.
package edu.stanford.smi.protegex.owl.inference.protegeowl;

import edu.stanford.smi.protegex.owl.model.OWLModel;

public class ReasonerManager {
    private static final ReasonerManager INSTANCE = new ReasonerManager();

    public static ReasonerManager getInstance() { return INSTANCE; }

    public ProtegeOWLReasoner getReasoner(OWLModel model) { return new ProtegeOWLReasoner(model); }
}
