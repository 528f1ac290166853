// Stand-in for the Protege 3 DIGReasonerException: the checked error of a reasoner call (here the in-process Jena reasoner).
package edu.stanford.smi.protegex.owl.inference.dig.exception;

public class DIGReasonerException extends Exception {
}
