/*
 * Tests expression conversion three ways: the Turtle from CGToOWL must name the expected IRIs, a
 * default parse must add one equivalent-classes axiom, and each malformed expression must be
 * rejected without changing its ontology.
 */
package se.ixvotia.imt.mi.snomedct.parser;

import static org.junit.Assert.*;

import org.fenmeno.parserpy.CGToOWL;
import org.junit.Test;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.io.*;
import org.semanticweb.owlapi.model.*;

import se.ixvotia.imt.mi.snomedct.expression.tools.ExpressionSyntaxError;

/** Tests the conversion of expressions to OWL. */
public class SNOMEDCTParserFactoryTest
{
    OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
    SNOMEDCTParserFactory factory = new SNOMEDCTParserFactory();

    @Test
    public void convertsToTurtle() throws Exception
    {
        String turtle = new CGToOWL().parse("1234", "1 |a| + 2 : 3 = 4, { 5 = (6 : 7 = 8), 9 = 10 } {11 = 12}");
        // Checks the subject, the subclass link, the group property, a later focus concept, the
        // nested attribute and value, and the value of a second group written without a comma.
        for (String part : new String[] {"/1234>", "rdfs:subClassOf", "/609096000>", "/2>", "/7>", "/8>", "/12>"})
        {
            assertTrue(part, turtle.contains(part));
        }
    }

    @Test
    public void definesEquivalentClass() throws Exception
    {
        OWLOntology ontology = manager.createOntology();
        // isPrimitive keeps its default false, so the axiom is EquivalentClasses.
        factory.createParser(manager).parse(new StringDocumentSource("2 : 3 = 4"), ontology);
        assertEquals(1, ontology.getAxiomCount(AxiomType.EQUIVALENT_CLASSES));
    }

    @Test
    public void rejectsMalformed() throws Exception
    {
        // Each input fails at a different point: blank text, a missing "=", an unclosed group, an
        // unclosed parenthesis, an unclosed term, a non-digit id and leftover text.
        for (String expression : new String[] {" ", "1 : 2 3", "1 : {2 = 3", "1 : 2 = (3", "1 |a", "1 + x", "1 2"})
        {
            OWLOntology ontology = manager.createOntology();
            try
            {
                factory.createParser(manager).parse(new StringDocumentSource(expression), ontology);
                fail(expression);
            }
            catch (OWLParserException e)
            {
                assertTrue(e.getCause() instanceof ExpressionSyntaxError);
                // A fresh ontology per input must stay empty, since the axiom is added only after
                // a full parse.
                assertEquals(0, ontology.getAxiomCount());
            }
        }
    }
}
