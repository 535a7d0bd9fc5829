/*
 * Runs the import end to end through Fixtures. Each test recreates its own folders, places
 * archives or files in them, then checks the XML files in dst, the trace text, or where the
 * archives ended up. Two tests cover one report of each layout, and one covers a src that is a
 * plain file. Another mixes refused archives with a valid one, and the last checks zipContent's
 * console output. Distinct folder names keep the tests from reading each other's files.
 */
package fr.la.importdyntesteurdata;

import static fr.la.importdyntesteurdata.Fixtures.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

/**
 * Les travaux du programme, lances comme main les lance : configuration, archives dans src,
 * un XML par test dans dst, archive deplacee dans src/import.
 */
public class ImportDynTesteurDataTest
{
	@org.junit.Test
	public void importsReportTitledRapport() throws Exception
	{
		File src = dir("alstom/in");
		File dst = dir("alstom/out");
		// The tests expect the part of the archive name before the underscore, TESTDYN12, as
		// Station_ID.
		report(src, "TESTDYN12_R5", alstom("Rapport", 2, alstomLot(3,
			alstomRow(1, "T12 carte", "0457", "OK") + alstomRow(2, "T23", "0458", "NOK"))));

		importWith("alstom/in", "alstom/out", dir("alstom/logs"));

		// The expected XML file name joins the product type, the serial and the date. The tests
		// expect type T12 to gain the prefix "MESD ALTO" and T23 the prefix "RIOM MVB".
		String passed = read(new File(dst, "MESD ALTO T12_0457[2012-03-05][].xml"));
		assertTrue(passed.contains("<Type_produit>MESD ALTO T12</Type_produit>"));
		assertTrue(passed.contains("<Date>2012-03-05</Date>"));
		assertTrue(passed.contains("<Type_de_test>Test Dyn</Type_de_test>"));
		assertTrue(passed.contains("<Station_ID>TESTDYN12</Station_ID>"));
		assertTrue(passed.contains("<Serial_number>0457</Serial_number>"));
		assertTrue(passed.contains("<Resultat>Passed</Resultat>"));
		String failed = read(new File(dst, "RIOM MVB T23_0458[2012-03-05][].xml"));
		assertTrue(failed.contains("<Resultat>Failed</Resultat>"));
		// Two rows must give exactly two files. An empty openIn result shows that no file in dst
		// was left open.
		assertEquals(2, dst.list().length);
		assertEquals("", openIn(dst));
		// An archive that was imported must be moved into src/import and no longer be present in
		// src.
		assertTrue(new File(src, "import/TESTDYN12_R5.zip").isFile());
		assertFalse(new File(src, "TESTDYN12_R5.zip").exists());
	}

	@org.junit.Test
	public void importsReportTitledDeverminage() throws Exception
	{
		File src = dir("la/in");
		File dst = dir("la/out");
		report(src, "TESTDYN7_LA", la(2, laRow(3, "T15", "A100", "OK") + laRow(25, "T31", "A101", "NOK")));

		importWith("la/in", "la/out", dir("la/logs"));

		String passed = read(new File(dst, "MESD ALTO T15_A100[2013-04-06][].xml"));
		assertTrue(passed.contains("<Station_ID>TESTDYN7</Station_ID>"));
		assertTrue(passed.contains("<Serial_number>A100</Serial_number>"));
		assertTrue(passed.contains("<Resultat>Passed</Resultat>"));
		// Un autre chiffre que 1 ou 2 ne donne aucun prefixe.
		String failed = read(new File(dst, "T31_A101[2013-04-06][].xml"));
		assertTrue(failed.contains("<Type_produit>T31</Type_produit>"));
		assertTrue(failed.contains("<Resultat>Failed</Resultat>"));
		assertTrue(new File(src, "import/TESTDYN7_LA.zip").isFile());
	}

	@org.junit.Test
	public void tracesToOutFileAndRefusesSrcThatIsNoDirectory() throws Exception
	{
		// src points at a regular empty file rather than a folder, so the import must stop before
		// it reads any archive.
		File notADirectory = new File(dir("conf"), "in.zip");
		File logs = dir("conf/logs");
		write(notADirectory, "");

		String trace = importWith("conf/in.zip", "conf", logs);

		String traceName = logs.list()[0];
		// The trace name must carry the run's date and time down to the second.
		assertTrue(traceName, traceName.matches("importDyn_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.txt"));
		assertTrue(trace.contains("Src : conf/in.zip"));
		assertTrue(trace.contains(notADirectory.getAbsolutePath() + " : Not a directory."));
		// The trace must not contain "importation", which confirms the run stopped at the src
		// check.
		assertFalse(trace.contains("importation"));
	}

	@org.junit.Test
	public void leavesRefusedArchivesInSrcAndImportsTheOthers() throws Exception
	{
		File src = dir("refus/in");
		File dst = dir("refus/out");
		String rows = alstomLot(3, alstomRow(1, "T12", "0457", "OK") + alstomRow(2, "T23", "0458", "NOK"));
		// This archive's title is not "Rapport". The next archive's entry name does not follow
		// Rapport/<name>.htm, and the third declares 3 equipments for 2 rows. Only the fourth
		// archive is expected to be imported.
		report(src, "TESTDYN1_TITRE", alstom("Autre rapport", 2, rows));
		zip(src, "TESTDYN2_VIDE.zip", "Rapport/autre.htm", alstom("Rapport", 2, rows));
		report(src, "TESTDYN3_COMPTE", alstom("Rapport", 3, rows));
		report(src, "TESTDYN4_OK", la(1, laRow(3, "T15", "A100", "OK")));
		write(new File(src, "notes.txt"), "rien");

		String trace = importWith("refus/in", "refus/out", dir("refus/logs"));

		assertTrue(trace.contains("Type de rapport inconnu."));
		assertTrue(trace.contains("NullPointerException"));
		assertTrue(trace.contains("Nombre de tests importes (2)"));
		assertTrue(new File(src, "TESTDYN1_TITRE.zip").isFile());
		assertTrue(new File(src, "TESTDYN2_VIDE.zip").isFile());
		assertTrue(new File(src, "TESTDYN3_COMPTE.zip").isFile());
		// Refused archives and the file that is not an archive must stay in src. Only the imported
		// archive is expected under src/import.
		assertTrue(new File(src, "notes.txt").isFile());
		assertEquals(1, new File(src, "import").list().length);
		assertTrue(new File(src, "import/TESTDYN4_OK.zip").isFile());
		assertEquals(1, dst.list().length);
	}

	@org.junit.Test
	public void zipContentPrintsEachEntry() throws Exception
	{
		File zip = zip(dir("contenu"), "TESTDYN5_R1.zip", "Rapport/TESTDYN5_R1.htm", "x");
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured with autoflush on, and the finally block restores it so
		// later tests don't print into the buffer.
		System.setOut(new PrintStream(printed, true));
		try
		{
			new Rapport(1).zipContent(zip.getPath());
		}
		finally
		{
			System.setOut(stdout);
		}
		// trim removes the line separator printed after the single entry name.
		assertEquals("Extracting: Rapport/TESTDYN5_R1.htm", printed.toString().trim());
	}
}
