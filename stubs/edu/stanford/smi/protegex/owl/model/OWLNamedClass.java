// Stand-in for the Protege 3 OWLNamedClass: a named OWL class in Jena, with its axioms, subclasses and (inferred) instances.
package edu.stanford.smi.protegex.owl.model;

import java.util.*;
import org.apache.jena.rdf.model.*;
import org.apache.jena.vocabulary.*;

public class OWLNamedClass extends OWLClass {
    protected OWLNamedClass(OWLModel model, Resource r) { super(model, r); }

    public boolean isSystem() { return OWLModel.isSystem(r); }

    /**
     * Labels and, below, comments come back as lexical strings with any language tag dropped,
     * where Protege gives RDFSLiteral objects for such values.
     */
    public Collection getLabels() { return r.listProperties(RDFS.label).mapWith(s -> s.getObject().asLiteral().getLexicalForm()).toList(); }

    public Collection getComments() { return r.listProperties(RDFS.comment).mapWith(s -> s.getObject().asLiteral().getLexicalForm()).toList(); }

    public void addSuperclass(RDFSClass c) { r.addProperty(RDFS.subClassOf, c.r); }

    public void addDisjointClass(RDFSClass c) { r.addProperty(OWL.disjointWith, c.r); }

    public void addSameAs(RDFSClass c) { r.addProperty(OWL.sameAs, c.r); }

    public Collection getEquivalentClasses() { return model.sorted(r.listProperties(OWL.equivalentClass).mapWith(s -> s.getObject()), RDFSClass.class); }

    public void addEquivalentClass(RDFSClass c) { r.addProperty(OWL.equivalentClass, c.r); }

    public void removeEquivalentClass(RDFSClass c) {
        model.base.remove(r, OWL.equivalentClass, c.r);
        model.delete(c.r);
    }

    public Collection getNamedSuperclasses() { return model.sorted(r.listProperties(RDFS.subClassOf).mapWith(s -> s.getObject()), OWLNamedClass.class); }

    /** Direct named subclasses; those of owl:Thing are the named classes without a named superclass. */
    public Collection getNamedSubclasses() {
        if (!r.equals(OWL.Thing)) return model.sorted(model.all.listSubjectsWithProperty(RDFS.subClassOf, r), OWLNamedClass.class);
        return model.sorted(model.namedClasses().filterKeep(c -> c.listProperties(RDFS.subClassOf)
                .filterKeep(s -> s.getObject().isURIResource() && !s.getObject().equals(OWL.Thing)).toList().isEmpty()), OWLNamedClass.class);
    }

    /** Throws IllegalArgumentException when the name is taken. */
    public OWLIndividual createOWLIndividual(String name) {
        Resource i = model.all.createResource(model.uri(name));
        if (model.all.contains(i, null)) throw new IllegalArgumentException(name + " already exists");
        i.addProperty(RDF.type, r);
        return new OWLIndividual(model, i);
    }

    /** Asserted instances (of the subclasses too when subclasses is true), in URI order. */
    public Collection getInstances(boolean subclasses) {
        Set<RDFNode> classes = new HashSet<>(List.of(r));
        for (Deque<Resource> todo = new ArrayDeque<>(List.of(r)); subclasses && !todo.isEmpty(); )
            for (Resource s : model.all.listSubjectsWithProperty(RDFS.subClassOf, todo.pop()).toList())
                if (classes.add(s)) todo.push(s);
        return model.sorted(model.all.listStatements(null, RDF.type, (RDFNode) null)
                .filterKeep(s -> classes.contains(s.getObject())).mapWith(Statement::getSubject), OWLIndividual.class);
    }

    public int getInstanceCount(boolean subclasses) { return getInstances(subclasses).size(); }

    /** Instances found by the reasoner's last computeInferredIndividualTypes. */
    public Collection getInferredInstances(boolean subclasses) {
        return model.inferred == null ? new ArrayList() : model.sorted(model.inferred.listSubjectsWithProperty(RDF.type, r), OWLIndividual.class);
    }
}
