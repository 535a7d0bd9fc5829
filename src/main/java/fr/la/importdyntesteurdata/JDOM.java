/*
 * Builds an XML document with root "Rapport" and writes it into a destination directory.
 * exportHTMLtoXML appends one Identifiants block filled from a Test, its Produit and the Rapport
 * station id; Heure, Version_test, Ref_materielle and Mac_adresse are left empty. It then names
 * the file from the product type, serial number and test date. The file is written only if that
 * path resolves inside the directory. Each call adds to the same root, so callers use one instance
 * per file.
 */
package fr.la.importdyntesteurdata;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class JDOM
{
	private Element racine;
	private Document xmlDoc;


	//Pour fichier XML
	private FileDirectory xmlFileDirectory;


	/**
	 * Only the root and the empty document are made here; the directory is held until export.
	 */
	public JDOM( FileDirectory xmlFileDirectory)
	{
		//Racine du document XML -> "Rapport"
		racine = new Element("Rapport");

		//Création d'un nouveau Document JDOM basé sur la racine que l'on vient de créer
		xmlDoc = new Document(racine);

		this.xmlFileDirectory = xmlFileDirectory;
	}


	FileDirectory get_xmlFileDirectory()
	{
		return xmlFileDirectory;
	}
	Document get_xmlDoc()
	{
		return xmlDoc;
	}


	void exportHTMLtoXML(Test test, Rapport rapport)
		throws FileNotFoundException, IOException
	{
		String separator = System.getProperty("file.separator");

		Element identifiers = new Element("Identifiants");
		get_racine().addContent(identifiers);
			Element typeProduit = new Element("Type_produit");
			typeProduit.setText(test.get_produit().get_type());
			identifiers.addContent(typeProduit);

			Element dateTest = new Element("Date");
			dateTest.setText(test.get_date());
			identifiers.addContent(dateTest);

			Element heureTest = new Element("Heure");
			identifiers.addContent(heureTest);

			Element versionTest = new Element("Version_test");
			identifiers.addContent(versionTest);

			Element typeTest = new Element("Type_de_test");
			typeTest.setText(test.get_type());
			identifiers.addContent(typeTest);

			Element idTesteur = new Element("Station_ID");
			idTesteur.setText(rapport.get_idTesteur());
			identifiers.addContent(idTesteur);

			Element serialNumberProduit = new Element("Serial_number");
			serialNumberProduit.setText(test.get_produit().get_serialNumber());
			identifiers.addContent(serialNumberProduit);

			Element refMaterielle = new Element("Ref_materielle");
			identifiers.addContent(refMaterielle);

			Element resultTest = new Element("Resultat");
			resultTest.setText(test.get_result());
			identifiers.addContent(resultTest);

			Element macAddressProduit = new Element("Mac_adresse");
			identifiers.addContent(macAddressProduit);

		//START Create file name
		String fileName = test.get_produit().get_type();
		fileName+="_"+test.get_produit().get_serialNumber();
		fileName+="["+test.get_date()+"]";
		fileName+="[";
		fileName+="]";
		fileName+=".xml";
		//STOP

		String xmlFilePath = get_xmlFileDirectory().get_name()+separator+fileName;
		// Canonical forms resolve ".." segments and links, so a type, serial or date that would
		// lead the path out of the directory is refused before any file is opened.
		File baseDir = new File(get_xmlFileDirectory().get_name()+separator).getCanonicalFile();
		File xmlFile = new File(xmlFilePath).getCanonicalFile();
		if( !isInsideDirectory(baseDir, xmlFile))
		{
			throw new IOException("Invalid XML file name : " + fileName);
		}

		saveXMLFile( xmlFilePath);
	}


	/**
	 * Adds a trailing separator before comparing, so "/data/out2/x" is not taken as inside
	 * "/data/out"; the directory itself also tests false.
	 */
	private static boolean isInsideDirectory(File baseDir, File target)
	{
		String basePath = baseDir.getPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return target.getPath().startsWith(prefix);
	}


	private Element get_racine()
	{
		return racine;
	}


	//Regénère le fichier XML
	private void saveXMLFile( String file)
		throws FileNotFoundException, IOException
	{
		// On associe un format "joli" au XMLOutputter que l'on a créé
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		//On enregistre le fichier, puis on le ferme
		FileOutputStream outputStream = new FileOutputStream(file);
		// The stream is closed even if writing the document throws.
		try
		{
			outputter.output(get_xmlDoc(), outputStream);
		}
		finally
		{
			outputStream.close();
		}
	}

}
