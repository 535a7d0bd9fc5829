package fr.la.importdyntesteurdata;

import static fr.la.importdyntesteurdata.Fixtures.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;

/**
 * Regles de lecture des lignes de test, et refus d'un nom de fichier XML hors de dst.
 */
public class RapportTest
{
	private static Rapport unzip(File zip) throws IOException
	{
		Rapport rapport = new Rapport(1);
		rapport.unzip(zip.getPath(), System.out);
		return rapport;
	}

	@org.junit.Test
	public void unreadableRowIsSkippedAndNotCounted() throws Exception
	{
		File dir = dir("lignes");
		// Lot 0 : la ligne 1 est sautee, la position avance et la ligne 2 du lot suivant est lue.
		Rapport alstom = unzip(report(dir, "TESTDYN12_R5", alstom("Rapport", 1,
			alstomLot(0, alstomRow(1, "T12", "0457", "OK")) + alstomLot(2, alstomRow(2, "T23", "0458", "OK")))));
		assertEquals(1, alstom.get_tests().size());
		assertEquals("0458", alstom.get_tests().get(0).get_produit().get_serialNumber());
		assertEquals("RIOM MVB T23", alstom.get_tests().get(0).get_produit().get_type());

		// Position au-dela de 40 : la ligne est sautee et la suivante est encore lue.
		Rapport la = unzip(report(dir, "TESTDYN7_LA", la(1, laRow(41, "T15", "A100", "OK") + laRow(3, "T23", "A101", "OK"))));
		assertEquals(1, la.get_tests().size());
		assertEquals("A101", la.get_tests().get(0).get_produit().get_serialNumber());
		assertEquals("RIOM MVB T23", la.get_tests().get(0).get_produit().get_type());
	}

	@org.junit.Test
	public void exportRefusesFileNameLeavingDst() throws Exception
	{
		File base = dir("evasion");
		File dst = dir("evasion/out");
		Test test = new Test("1_1", 1, 1, "Test Dyn", "2012-03-05", new Produit("T12_x", "T12", "/../../x"), "Passed");
		try
		{
			new JDOM(new FileDirectory(dst.getPath())).exportHTMLtoXML(test, new Rapport(1));
			fail("Nom de fichier hors de dst accepte");
		}
		catch (IOException e)
		{
			assertTrue(e.getMessage().startsWith("Invalid XML file name"));
		}
		assertEquals(1, base.list().length);
		assertEquals(0, dst.list().length);
	}
}
