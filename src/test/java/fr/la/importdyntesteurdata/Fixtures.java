/*
 * Builds minimal HTML reports in two layouts, packs them into zip archives, writes the import
 * configuration, runs the import and gives back its trace. Every path is relative to the working
 * directory. The page builders alstom and la take fragments made by alstomLot, alstomRow and
 * laRow, which are joined by concatenation. Call dir before report or zip so the target folder
 * exists and is empty. openIn lets a test check that the import left no file open in a folder.
 */
package fr.la.importdyntesteurdata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Rapports HTML minimaux des deux formats, archives et fichier de configuration pour les tests.
 * Les tests tournent dans target/test-run (workingDirectory de Surefire).
 */
final class Fixtures
{
	/** Format "Rapport" : en-tete, nombre d'equipements, puis les tables de lot. */
	static String alstom(String title, int nbEquipment, String lots)
	{
		// The title is inserted as given, so a test can pass something other than "Rapport" to get
		// a page the import refuses. The tests expect the date "le: 05/03/2012" to come out as
		// 2012-03-05.
		return "<html><head><title>" + title + "</title></head><body>\n"
			+ "<span class=\"titre1\">Rapport N&deg; 42</span>\n"
			+ "<td>G&eacute;n&eacute;r&eacute;</td>\n"
			+ "<td>le: 05/03/2012 </td>\n"
			+ "<td>Nb equipement:</td><td><span class=\"titre3\">" + nbEquipment + "</span></td>\n"
			+ lots + "</body></html>\n";
	}

	static String alstomLot(int lot, String rows)
	{
		// Each lot cell opens a lot, followed by its rows and a closing table tag. Concatenate
		// several lots to build a report with more than one lot.
		return "<td>LOT " + lot + "</td>\n" + rows + "</table>\n";
	}

	static String alstomRow(int position, String type, String serial, String result)
	{
		// The result follows a single backslash; the Java literal "\\" yields one backslash. The
		// tests pass "OK" and "NOK" and expect Passed and Failed.
		return "<td valign=\"top\" class=\"entetetableau\">" + position + "</td>\n"
			+ "<td valign=\"top\" colspan=\"3\" class=\"lien1\">\n"
			+ "<div><a class=\"lien1\">" + type + "</a></div>\n"
			+ "<td valign=\"top\" colspan=\"3\">\n"
			+ "<td valign=\"top\" class=\"corpsdtexte\">" + serial + "</td>\n"
			+ "<td valign=\"top\" class=\"corpsdtexte\">1203</td>\n"
			+ "<td valign=\"top\">\n"
			+ "&nbsp;\\" + result + "</td>\n";
	}

	/** Format "Rapport de D&eacute;verminage". */
	static String la(int nbEquipment, String rows)
	{
		// In this layout the date appears only in the h1 heading. The tests expect 06/04/2013 to
		// come out as 2013-04-06.
		return "<html><head><title>Rapport de D&eacute;verminage</title></head><body>\n"
			+ "<h1>Rapport N&deg; 7 du 06/04/2013 </h1>\n"
			+ "<td>Nb produits :</td><td><span class=\"donneesgenerales\">" + nbEquipment + "</span></td>\n"
			+ "<table id=\"tableresultats\">\n" + rows + "</table>\n</body></html>\n";
	}

	static String laRow(int position, String type, String serial, String result)
	{
		// The type appears twice: once as the link target with ".htm" appended, and once as the
		// link text.
		return "<td class=\"titreresultat\"><h5>" + position + "</h5></td>\n"
			+ "<td class=\"pair\"><a href=\"" + type + ".htm\">" + type + "</a></td>\n"
			+ "<td class=\"impair\">" + serial + "</td>\n"
			+ "<td class=\"pair\">1301</td>\n"
			+ "<td valign=\"top\">\\" + result + "</td>\n";
	}

	/** Dossier vide, recree a chaque appel. */
	static File dir(String name) throws IOException
	{
		// Deleting first keeps files from an earlier run out of the assertions. mkdirs also
		// creates parents, so "alstom/in" creates alstom as well.
		File dir = new File(name);
		delete(dir);
		dir.mkdirs();
		return dir;
	}

	private static void delete(File file)
	{
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		// Children go first because File.delete cannot remove a non-empty directory.
		File[] children = file.listFiles();
		if (null != children)
		{
			for (File child : children)
			{
				delete(child);
			}
		}
		file.delete();
	}

	static File zip(File dir, String zipName, String entryName, String content) throws IOException
	{
		File zip = new File(dir, zipName);
		// The archive holds a single entry. close writes the zip's central directory, and the
		// archive cannot be read without it.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry(entryName));
		out.write(content.getBytes(StandardCharsets.UTF_8));
		out.close();
		return zip;
	}

	/** Archive d'un rapport, avec l'entree Rapport/<nom de l'archive>.htm. */
	static File report(File dir, String name, String html) throws IOException
	{
		// For example, the name TESTDYN12_R5 gives TESTDYN12_R5.zip holding
		// Rapport/TESTDYN12_R5.htm.
		return zip(dir, name + ".zip", "Rapport/" + name + ".htm", html);
	}

	/** Ecrit la configuration, lance l'import comme main, et rend le fichier de trace lu. */
	static String importWith(String src, String dst, File logs) throws IOException
	{
		// The configuration goes into the working directory under a fixed name. A "/" is appended
		// to the logs path for the out key.
		write(new File("ImportDynTesteurData.conf"), "src=" + src + "\ndst=" + dst + "\nout=" + logs.getPath() + "/\n");
		new ImportDynTesteurData().exec();
		// This relies on logs having been emptied by dir, so that the first file listed is this
		// run's trace.
		File[] traces = logs.listFiles();
		return read(traces[0]);
	}

	/** Fichiers de dir encore ouverts par ce processus (Linux, par /proc/self/fd). */
	static String openIn(File dir)
	{
		String open = "";
		// Each entry in /proc/self/fd is a symbolic link to whatever the descriptor has open. The
		// links hold absolute paths, so the prefix check uses dir's absolute path.
		File[] descriptors = new File("/proc/self/fd").listFiles();
		for (int i = 0; null != descriptors && i < descriptors.length; i++)
		{
			try
			{
				String target = Files.readSymbolicLink(descriptors[i].toPath()).toString();
				open += target.startsWith(dir.getAbsolutePath()) ? target + "\n" : "";
			}
			catch (IOException e)
			{
				// Descripteur ferme entre-temps.
			}
		}
		return open;
	}

	static void write(File file, String content) throws IOException
	{
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	static String read(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
