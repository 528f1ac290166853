// Stand-in for the Protege 3 OWLModel: an ontology in Apache Jena models (own triples plus imports), with names, lookup, creation, imports and class expressions.
package edu.stanford.smi.protegex.owl.model;

import edu.stanford.smi.protege.exception.OntologyLoadException;
import edu.stanford.smi.protegex.owl.model.impl.DefaultRDFSNamedClass;
import edu.stanford.smi.protegex.owl.repository.RepositoryManager;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.jena.rdf.model.*;
import org.apache.jena.shared.PrefixMapping;
import org.apache.jena.util.iterator.ExtendedIterator;
import org.apache.jena.vocabulary.*;

public class OWLModel {
    /** base: the model's own triples (saved); all: base plus imports (read; writes go to base). */
    protected final Model base;
    private final Model imports = ModelFactory.createDefaultModel();
    public final Model all;
    /** rdf:type triples from the reasoner's last computeInferredIndividualTypes. */
    public Model inferred;
    final String ns;
    private final Resource ontology;
    private final Map<String, String> locations = new HashMap<>();
    private final Set<String> imported = new HashSet<>();

    protected OWLModel(Model base) {
        this.base = base;
        all = ModelFactory.createUnion(base, imports);
        base.withDefaultMappings(PrefixMapping.Standard);
        Resource o = base.listSubjectsWithProperty(RDF.type, OWL.Ontology).nextOptional().orElse(null);
        ontology = o != null ? o : base.createResource("http://www.owl-ontologies.com/unnamed.owl", OWL.Ontology);
        String n = base.getNsPrefixURI("");
        ns = n != null ? n : (ontology.isURIResource() ? ontology.getURI() : "http://www.owl-ontologies.com/unnamed.owl") + "#";
        base.setNsPrefix("", ns);
        for (RDFNode i : base.listObjectsOfProperty(OWL.imports).toList())
            try { importOntology(new URI(i.toString())); } catch (Exception e) { System.out.println(e); }
    }

    /** Reads an ontology (relative names from the working directory) into the imports, once per location. */
    public void importOntology(URI u) throws OntologyLoadException {
        if (!u.isAbsolute()) u = new File("").getAbsoluteFile().toURI().resolve(u);
        if ("file".equals(u.getScheme())) u = new File(u.getPath()).toURI();
        String loc = u.toString();
        if (!imported.add(loc)) return;
        try (InputStream in = u.toURL().openStream()) {
            Model m = ModelFactory.createDefaultModel().read(in, loc);
            imports.add(m);
            Resource o = m.listSubjectsWithProperty(RDF.type, OWL.Ontology).nextOptional().orElse(null);
            String name = o != null && o.isURIResource() ? o.getURI() : loc;
            String ins = m.getNsPrefixURI("") != null ? m.getNsPrefixURI("") : name + "#";
            ontology.addProperty(OWL.imports, base.createResource(loc));
            int k = 1;
            while (base.getNsURIPrefix(ins) == null && base.getNsPrefixURI("p" + k) != null) k++;
            if (base.getNsURIPrefix(ins) == null) base.setNsPrefix("p" + k, ins);
            String where = "file".equals(u.getScheme()) ? new File(u).getPath() : loc;
            locations.put(name, where);
            locations.put(ins.replace("#", ""), where);
        } catch (Exception e) {
            imported.remove(loc);
            throw new OntologyLoadException(e);
        }
    }

    // ---- names
    static int split(String uri) { return Math.max(uri.lastIndexOf('#'), uri.lastIndexOf('/')); }

    static String local(Resource r) { return r.getURI().substring(split(r.getURI()) + 1); }

    static boolean isSystem(Resource r) {
        String n = r.getNameSpace();
        return r.isURIResource() && (n.equals(OWL.NS) || n.equals(RDF.uri) || n.equals(RDFS.uri) || n.equals(XSD.NS));
    }

    public String getNamespaceForURI(String uri) { return uri.substring(0, split(uri) + 1); }

    String prefixed(Resource r) {
        String n = getNamespaceForURI(r.getURI()), p = base.getNsURIPrefix(n);
        return n.equals(ns) ? local(r) : p != null ? p + ":" + local(r) : r.getURI();
    }

    /** Full URI of a local name (default namespace), prefixed name or full URI. */
    String uri(String name) {
        int c = name.indexOf(':');
        String p = c < 0 ? null : base.getNsPrefixURI(name.substring(0, c));
        return c < 0 ? ns + name : p != null ? p + name.substring(c + 1) : name;
    }

    /** As uri(), but a local name not in the default namespace is looked for in every namespace. */
    Resource find(String name) {
        Resource r = all.createResource(uri(name));
        if (name.indexOf(':') < 0 && !all.contains(r, null))
            for (Resource s : all.listSubjects().toList())
                if (s.isURIResource() && name.equals(local(s))) return s;
        return r;
    }

    public String getURIForResourceName(String name) { return find(name).getURI(); }

    // ---- wrapping and listing
    boolean isClass(Resource r) {
        return r.equals(OWL.Thing) || all.contains(r, RDF.type, OWL.Class) || all.contains(r, RDF.type, RDFS.Class);
    }

    RDFResource wrap(RDFNode n) {
        Resource r = n.asResource().inModel(all);
        if (r.isAnon()) return new OWLClass(this, r);
        if (isClass(r)) return new DefaultRDFSNamedClass(this, r);
        if (all.contains(r, RDF.type, OWL.ObjectProperty)) return new OWLObjectProperty(this, r);
        if (all.contains(r, RDF.type, OWL.DatatypeProperty)) return new OWLDatatypeProperty(this, r);
        return new OWLIndividual(this, r);
    }

    /** The nodes wrapped, only those of the given kind, without repeats, in URI order (the same on every call). */
    public Collection sorted(Iterator<? extends RDFNode> nodes, Class<?> kind) {
        TreeMap<String, RDFResource> t = new TreeMap<>();
        nodes.forEachRemaining(n -> {
            RDFResource w = wrap(n);
            if (kind.isInstance(w)) t.put(n.isAnon() ? "~" + n.asResource().getId() : n.toString(), w);
        });
        return new ArrayList<>(t.values());
    }

    ExtendedIterator<Resource> namedClasses() {
        return all.listSubjectsWithProperty(RDF.type, OWL.Class).andThen(all.listSubjectsWithProperty(RDF.type, RDFS.Class));
    }

    public Collection getUserDefinedOWLNamedClasses() {
        return sorted(namedClasses().filterDrop(OWLModel::isSystem), OWLNamedClass.class);
    }

    private <T> T get(String name, Class<T> kind) {
        RDFResource w = wrap(find(name));
        return kind.isInstance(w) && (all.contains(w.r, null) || w.r.equals(OWL.Thing)) ? kind.cast(w) : null;
    }

    public OWLNamedClass getOWLNamedClass(String name) { return get(name, OWLNamedClass.class); }

    public OWLObjectProperty getOWLObjectProperty(String name) { return get(name, OWLObjectProperty.class); }

    public OWLDatatypeProperty getOWLDatatypeProperty(String name) { return get(name, OWLDatatypeProperty.class); }

    public OWLIndividual getOWLIndividual(String name) { return get(name, OWLIndividual.class); }

    public RepositoryManager getRepositoryManager() { return new RepositoryManager(locations); }

    // ---- creation
    private Resource declare(String name, Resource type) { return all.createResource(uri(name)).addProperty(RDF.type, type); }

    public OWLNamedClass createOWLNamedClass(String name) { return (OWLNamedClass) wrap(declare(name, OWL.Class)); }

    public OWLNamedClass createOWLNamedSubclass(String name, OWLNamedClass superclass) {
        OWLNamedClass c = createOWLNamedClass(name);
        c.addSuperclass(superclass);
        return c;
    }

    public OWLObjectProperty createOWLObjectProperty(String name) { return (OWLObjectProperty) wrap(declare(name, OWL.ObjectProperty)); }

    public OWLDatatypeProperty createOWLDatatypeProperty(String name) { return (OWLDatatypeProperty) wrap(declare(name, OWL.DatatypeProperty)); }

    public RDFResource getXSDstring() { return new RDFResource(this, XSD.xstring); }

    public RDFResource getXSDint() { return new RDFResource(this, XSD.xint); }

    public RDFResource getXSDboolean() { return new RDFResource(this, XSD.xboolean); }

    public OWLClass createOWLSomeValuesFrom(RDFResource property, RDFResource filler) { return restriction(property.r, OWL.someValuesFrom, filler.r); }

    public OWLClass createOWLAllValuesFrom(RDFResource property, RDFResource filler) { return restriction(property.r, OWL.allValuesFrom, filler.r); }

    private OWLClass restriction(Resource property, Property kind, RDFNode value) {
        return new OWLClass(this, all.createResource(OWL.Restriction).addProperty(OWL.onProperty, property).addProperty(kind, value));
    }

    /** Removes an anonymous class and everything it is made of. */
    void delete(Resource r) {
        if (!r.isAnon()) return;
        for (Statement s : r.listProperties().toList()) {
            base.remove(s);
            if (s.getObject().isAnon()) delete(s.getResource());
        }
    }

    // ---- class expressions: "p some C", "p has i", "A and B", parentheses, (prefixed) names
    public RDFSClass createRDFSClassFromExpression(String expression) {
        // In this stub, parsing stops at any word other than some, has and and, so "A or B" gives
        // just A. The Protege 3 parser also reads or, not and only.
        List<String> words = new ArrayList<>();
        for (Matcher m = Pattern.compile("[()]|[^\\s()]+").matcher(expression); m.find(); ) words.add(m.group());
        return (RDFSClass) wrap(and(words, new int[1]));
    }

    private Resource and(List<String> w, int[] i) {
        List<Resource> parts = new ArrayList<>(List.of(primary(w, i)));
        while (i[0] < w.size() && w.get(i[0]).equals("and")) { i[0]++; parts.add(primary(w, i)); }
        return parts.size() == 1 ? parts.get(0) : all.createResource(OWL.Class).addProperty(OWL.intersectionOf, all.createList(parts.iterator()));
    }

    private Resource primary(List<String> w, int[] i) {
        String t = w.get(i[0]++);
        if (t.equals("(")) { Resource r = and(w, i); i[0]++; return r; }
        String k = i[0] < w.size() ? w.get(i[0]) : "";
        if (!k.equals("some") && !k.equals("has")) return find(t);
        i[0]++;
        return k.equals("some") ? restriction(find(t), OWL.someValuesFrom, primary(w, i)).r
                                : restriction(find(t), OWL.hasValue, find(w.get(i[0]++))).r;
    }

    String expression(Resource c) {
        if (c.isURIResource()) return prefixed(c);
        Resource p = c.getPropertyResourceValue(OWL.onProperty), v = c.getPropertyResourceValue(OWL.someValuesFrom);
        if (p != null) return prefixed(p) + (v != null ? " some " + (v.isAnon() ? "(" + expression(v) + ")" : expression(v))
                                                       : " has " + prefixed(c.getPropertyResourceValue(OWL.hasValue)));
        List<String> parts = new ArrayList<>();
        for (RDFNode n : c.getPropertyResourceValue(OWL.intersectionOf).as(RDFList.class).asJavaList()) {
            Resource e = n.asResource();
            parts.add(e.hasProperty(OWL.intersectionOf) ? "(" + expression(e) + ")" : expression(e));
        }
        return String.join(" and ", parts);
    }
}
