// Stand-in for the Protege 3 ImportHelper: collects ontology URIs and has the model import them through Apache Jena.
package edu.stanford.smi.protegex.owl.model.util;

import edu.stanford.smi.protege.exception.OntologyLoadException;
import edu.stanford.smi.protegex.owl.jena.JenaOWLModel;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class ImportHelper {
    private final JenaOWLModel model;
    private final List<URI> uris = new ArrayList<>();

    public ImportHelper(JenaOWLModel model) { this.model = model; }

    public void addImport(URI uri) { uris.add(uri); }

    public void importOntologies(boolean reload) throws OntologyLoadException {
        List<URI> todo = new ArrayList<>(uris);
        uris.clear();
        for (URI u : todo) model.importOntology(u);
    }
}
