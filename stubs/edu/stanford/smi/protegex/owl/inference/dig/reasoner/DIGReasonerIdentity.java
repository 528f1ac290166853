// Stand-in for the Protege 3 DIGReasonerIdentity: names the reasoner in use (the in-process Jena OWL reasoner).
package edu.stanford.smi.protegex.owl.inference.dig.reasoner;

public class DIGReasonerIdentity {
    private final String name;

    public DIGReasonerIdentity(String name) { this.name = name; }

    public String getName() { return name; }
}
