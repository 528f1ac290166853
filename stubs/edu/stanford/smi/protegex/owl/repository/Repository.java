// Stand-in for the Protege 3 Repository: tells where an imported ontology (by name or namespace) was read from.
package edu.stanford.smi.protegex.owl.repository;

import java.net.URI;
import java.util.Map;

public class Repository {
    private final Map<String, String> locations;

    Repository(Map<String, String> locations) { this.locations = locations; }

    public String getOntologyLocationDescription(URI uri) { return locations.get(uri.toString()); }
}
