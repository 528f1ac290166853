// Stand-in for the Protege 3 RepositoryManager: finds the Repository of an ontology the model imported.
package edu.stanford.smi.protegex.owl.repository;

import java.net.URI;
import java.util.Map;

public class RepositoryManager {
    private final Map<String, String> locations;

    public RepositoryManager(Map<String, String> locations) { this.locations = locations; }

    public Repository getRepository(URI uri) {
        return locations.containsKey(uri.toString()) ? new Repository(locations) : null;
    }
}
