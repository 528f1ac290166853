// Stand-in for the Protege 3 URIUtilities: makes a java.net.URI from a name (spaces escaped), null when it is no URI.
package edu.stanford.smi.protege.util;

import java.net.URI;
import java.net.URISyntaxException;

public class URIUtilities {
    public static URI createURI(String s) {
        try { return new URI(s.replace(" ", "%20")); } catch (URISyntaxException e) { return null; }
    }
}
