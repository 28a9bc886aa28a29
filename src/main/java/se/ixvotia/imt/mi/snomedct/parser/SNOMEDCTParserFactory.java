/*
 * Turns one text compositional expression into a single OWL axiom about the subject concept. parse
 * reads the whole document into text, resets pos and takes the ontology's data factory. Then
 * expression, attribute and id descend through the grammar, while accept and expect move pos over
 * tokens and whitespace. Concept ids become classes, attributes become existential restrictions,
 * and the pieces are joined by intersection. The axiom is added only after the whole text parses,
 * so a syntax error adds nothing and surfaces as an OWLParserException.
 */
package se.ixvotia.imt.mi.snomedct.parser;

import java.io.IOException;
import java.util.*;

import org.semanticweb.owlapi.io.*;
import org.semanticweb.owlapi.model.*;
import org.xml.sax.InputSource;

import se.ixvotia.imt.mi.snomedct.expression.tools.ExpressionSyntaxError;

/**
 * Parser factory, and recursive descent parser, that reads a SNOMED CT compositional
 * grammar expression and adds one axiom defining the subject concept by it.
 */
public class SNOMEDCTParserFactory extends AbstractOWLParser implements OWLParserFactory
{
    /** Concept id of the class the next parsed expression defines. */
    public String subject;

    /** True gives SubClassOf(subject, expression), false EquivalentClasses. */
    public boolean isPrimitive;

    // the expression being parsed, the position reached and the factory of its ontology
    String text;
    int pos;
    OWLDataFactory factory;

    /** Returns this factory, which parses with the subject and isPrimitive set at that time. */
    public OWLParser createParser(OWLOntologyManager manager)
    {
        // The same instance serves every parse, so subject and isPrimitive are read when parse
        // runs, not when the parser is created.
        return this;
    }

    /** Parses the document with a default loader configuration. */
    public OWLOntologyFormat parse(OWLOntologyDocumentSource source, OWLOntology ontology) throws IOException
    {
        return parse(source, ontology, new OWLOntologyLoaderConfiguration());
    }

    /** Reads the expression and adds the subject's axiom to the ontology. */
    public OWLOntologyFormat parse(OWLOntologyDocumentSource source, OWLOntology ontology,
            OWLOntologyLoaderConfiguration configuration) throws IOException
    {
        InputSource input = getInputSource(source, configuration);
        // With the delimiter set to end of input, the single token is the whole document; an empty
        // document gives empty text, which then fails in id with "Expected concept id".
        Scanner scanner = input.getCharacterStream() != null ? new Scanner(input.getCharacterStream())
                : new Scanner(input.getByteStream(), "UTF-8");
        scanner.useDelimiter("\\z");
        text = scanner.hasNext() ? scanner.next() : "";
        pos = 0;
        factory = ontology.getOWLOntologyManager().getOWLDataFactory();
        try
        {
            OWLClassExpression expression = expression();
            // Skips trailing whitespace so that only real leftover text, as in "1 2", fails the
            // end check.
            accept("");
            if (pos < text.length())
            {
                throw error("end of expression");
            }
            ontology.getOWLOntologyManager().addAxiom(ontology, isPrimitive
                    ? factory.getOWLSubClassOfAxiom(concept(subject), expression)
                    : factory.getOWLEquivalentClassesAxiom(concept(subject), expression));
        }
        catch (ExpressionSyntaxError e)
        {
            throw new OWLParserException(e);
        }
        return new OWLOntologyFormat()
        {
        };
    }

    /**
     * For "1 + 2 : 3 = 4", parts holds classes 1 and 2 and some(3, 4), and their intersection is
     * returned; the HashSet drops repeats, so "1 + 1" yields class 1 alone.
     */
    OWLClassExpression expression() throws ExpressionSyntaxError
    {
        Set<OWLClassExpression> parts = new HashSet<OWLClassExpression>();
        do
        {
            parts.add(concept(id()));
        }
        while (accept("+"));
        if (accept(":"))
        {
            do
            {
                if (accept("{"))
                {
                    Set<OWLClassExpression> group = new HashSet<OWLClassExpression>();
                    do
                    {
                        group.add(attribute());
                    }
                    while (accept(","));
                    expect("}");
                    // A braced group becomes one existential on property 609096000 over its
                    // attributes, so "{5 = 6, 7 = 8}" gives some(609096000, some(5, 6) and some(7,
                    // 8)).
                    parts.add(some("609096000", intersection(group)));
                }
                else
                {
                    parts.add(attribute());
                }
            }
            while (accept(",") || text.startsWith("{", pos));
        }
        return intersection(parts);
    }

    /**
     * The value is a single concept or a parenthesised nested expression; "5 = (6 : 7 = 8)" gives
     * some(5, class 6 and some(7, 8)).
     */
    OWLClassExpression attribute() throws ExpressionSyntaxError
    {
        String attribute = id();
        expect("=");
        if (!accept("("))
        {
            return some(attribute, concept(id()));
        }
        OWLClassExpression value = expression();
        expect(")");
        return some(attribute, value);
    }

    /** Reads a concept id and skips its optional |term|. */
    String id() throws ExpressionSyntaxError
    {
        // Skips leading whitespace so start marks the first digit; with no digit, pos stays put
        // and the error reports it.
        accept("");
        int start = pos;
        while (pos < text.length() && text.charAt(pos) >= '0' && text.charAt(pos) <= '9')
        {
            pos++;
        }
        if (pos == start)
        {
            throw error("concept id");
        }
        String id = text.substring(start, pos);
        if (accept("|"))
        {
            // The term's text is discarded up to the closing "|"; an unclosed term such as "1 |a"
            // fails.
            int end = text.indexOf('|', pos);
            if (end < 0)
            {
                throw error("|");
            }
            pos = end + 1;
        }
        return id;
    }

    OWLClass concept(String id)
    {
        return factory.getOWLClass(IRI.create("http://snomed.info/id/" + id));
    }

    OWLClassExpression some(String attribute, OWLClassExpression value)
    {
        IRI property = IRI.create("http://snomed.info/id/" + attribute);
        return factory.getOWLObjectSomeValuesFrom(factory.getOWLObjectProperty(property), value);
    }

    OWLClassExpression intersection(Set<OWLClassExpression> parts)
    {
        return parts.size() == 1 ? parts.iterator().next() : factory.getOWLObjectIntersectionOf(parts);
    }

    /** Skips whitespace, then consumes the token if it comes next. */
    boolean accept(String token)
    {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
        {
            pos++;
        }
        // An empty token always matches, so accept("") serves only to skip whitespace.
        if (!text.startsWith(token, pos))
        {
            return false;
        }
        pos += token.length();
        return true;
    }

    void expect(String token) throws ExpressionSyntaxError
    {
        if (!accept(token))
        {
            throw error(token);
        }
    }

    ExpressionSyntaxError error(String expected)
    {
        return new ExpressionSyntaxError("Expected " + expected + " at character " + pos);
    }
}
