// Stand-in for the Protege 3 ProtegeOWL factory: makes JenaOWLModels, new or read as RDF/XML by Apache Jena.
package edu.stanford.smi.protegex.owl;

import edu.stanford.smi.protege.exception.OntologyLoadException;
import edu.stanford.smi.protegex.owl.jena.JenaOWLModel;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import org.apache.jena.rdf.model.ModelFactory;

public class ProtegeOWL {
    /**
     * The folder is only stored and returned in this stub and nothing is read from it, unlike
     * Protege 3, which looks up its plug-in files there.
     */
    private static File pluginFolder = new File("plugins");

    public static JenaOWLModel createJenaOWLModel() throws OntologyLoadException {
        return new JenaOWLModel(ModelFactory.createDefaultModel());
    }

    public static JenaOWLModel createJenaOWLModelFromURI(String uri) throws OntologyLoadException {
        try (InputStream in = new URL(uri).openStream()) { return load(in, uri); }
        catch (java.io.IOException e) { throw new OntologyLoadException(e); }
    }

    public static JenaOWLModel createJenaOWLModelFromInputStream(InputStream in) throws OntologyLoadException {
        return load(in, "");
    }

    private static JenaOWLModel load(InputStream in, String base) throws OntologyLoadException {
        try { return new JenaOWLModel(ModelFactory.createDefaultModel().read(in, base)); }
        catch (RuntimeException e) { throw new OntologyLoadException(e); }
    }

    public static void setPluginFolder(File f) { pluginFolder = f; }

    public static File getPluginFolder() { return pluginFolder; }
}
