// Stand-in for the Protege 3 JenaOWLModel: an OWLModel that Apache Jena writes to a file (imports stay owl:imports).
package edu.stanford.smi.protegex.owl.jena;

import edu.stanford.smi.protegex.owl.model.OWLModel;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Collection;
import org.apache.jena.rdf.model.Model;

public class JenaOWLModel extends OWLModel {
    public JenaOWLModel(Model model) { super(model); }

    public void save(URI file, String language, Collection errors) {
        try (OutputStream out = new FileOutputStream(new File(file))) { base.write(out, language); }
        catch (Exception e) { errors.add(e); }
    }
}
