// Stand-in for the Protege 3 OntologyLoadException: the checked error of loading an ontology with Apache Jena.
package edu.stanford.smi.protege.exception;

public class OntologyLoadException extends Exception {
    public OntologyLoadException(Throwable cause) { super(cause); }
}
