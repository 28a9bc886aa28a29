package org.fenmeno.parserpy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.cli.ParseException;
import org.coode.owlapi.turtle.TurtleOntologyFormat;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.io.OWLParserFactoryRegistry;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyFormat;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.model.OWLOntologyStorageException;

import se.ixvotia.imt.mi.snomedct.parser.SNOMEDCTParserFactory;

/**
 * Maintains the ontology manager,
 * ontology format and SNOMEDCT parser factory for
 * parsing compositional grammar to OWL / turtle notation
 */
public class CGToOWL 
{
    OWLOntologyManager manager;
    OWLOntologyFormat ontologyFormat;
    SNOMEDCTParserFactory sctParserFactory;

    /**
     * Creates the manager, format and parser factory and
     * registers the SNOMEDCT parser factory.
     */
    public CGToOWL() throws ParseException, OWLOntologyCreationException, OWLOntologyStorageException
    {
        manager = OWLManager.createOWLOntologyManager();
        ontologyFormat = new TurtleOntologyFormat();
        // The registration below goes to the process-wide registry, so every constructed instance
        // adds its own factory there.
        sctParserFactory = new SNOMEDCTParserFactory();
        System.out.println("Constructing parsing instance");
        // register it
        OWLParserFactoryRegistry.getInstance().registerParserFactory(sctParserFactory);
    }

    /**
     * Parses the compositional grammar string and returns
     * OWL in turtle format.
     * 
     * @param subject subject handed to the parser factory
     * @param compGrammarString compositional grammar expression
     * @return the turtle serialization, or null on failure
     */
    public String parse(String subject, String compGrammarString)
    {
        OWLOntology ontology = null;
        // subject and isPrimitive are set on the shared factory just before loading, so
        // overlapping calls on one instance would overwrite each other's values.
        try {
            // load it from an ontology document
            sctParserFactory.subject = subject;
            sctParserFactory.isPrimitive = true;
            // UTF-8 is always supported, so the encoding catch is not expected to fire; a null
            // compGrammarString throws an uncaught NullPointerException.
            ontology = manager.loadOntologyFromOntologyDocument(new ByteArrayInputStream(compGrammarString.getBytes("UTF-8")));
        } catch (OWLOntologyCreationException e1) {
            e1.printStackTrace();
            // Any load or save failure prints the trace and returns null rather than throwing.
            return null;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
        // serialize the ontology as turtle
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            manager.saveOntology(ontology, ontologyFormat, os);
        } catch (OWLOntologyStorageException e) {
            e.printStackTrace();
            return null;
        }
        // the turtle storer writes UTF-8
        return new String(os.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Main method for command line invocation
     * @param args subject and compositional grammar string
     * @throws Exception 
     */
    public static void main(String[] args) throws Exception 
    {
        // Exactly two arguments are required; the constructor's message also goes to stdout, ahead
        // of the turtle.
        if(args.length == 2)
        {
            // build the parsing instance
            CGToOWL converter = new CGToOWL();
            // parse and convert
            System.out.println(converter.parse(args[0], args[1]));
        }
        else
        {
            System.out.println("Usage: CGToOWL {subject} {compositional grammar string}");
        }
    }

}
