package fr.la.importdyntesteurdata;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Classe permettant d'avoir les informations d'un compte-rendu de déverminage à partir du fichier HTML.
 */
public class Rapport {

	/** L'identifiant interne au programme. */
	private int idRapport;
	/** Le type de compte-rendu. */
	private ReportType reportType;
	/** Le fichier zip contenant le compte-rendu. */
	private ZipFile zipFile;
	/** Le fichier HTML contenu dans le fichier zip. */
	private ZipEntry htmlFile;
	/** Le numéro du compte-rendu. */
	private int num;
	/** La date au format SQL 'yyyy-mm-dd' du déverminage. */
	private String date;
	/** L'identifiant du testeur. */
	private String idTesteur;
	/** Le nombre d'équipements testés. */
	private int nbEquipment;
	/** Le nombre d'équipements OK. */
	private int nbEquipmentOK;
	/** Le nombre d'équipements NOK. */
	private int nbEquipmentNOK;
	/** Le nombre de tests importés. */
	private int nbTestImported;
	/** La liste des tests. */
	private Vector<Test> tests;

	/**
	 * Constructeur.
	 */
	public Rapport(int idRapport) {
		// The type stays UNKNOWN until a recognised title is read. The counts start at 0 because
		// nbTestImported is incremented, not assigned. num, date and idTesteur keep their defaults
		// until parsed.
		this.tests = new Vector<Test>();
		this.idRapport = idRapport;
		this.reportType = ReportType.UNKNOWN;
		this.nbEquipment = 0;
		this.nbEquipmentOK = 0;
		this.nbEquipmentNOK = 0;
		this.nbTestImported = 0;
	}

	/**
	 * Lecture de l'identifiant.
	 * 
	 * @return Retourne l'identifiant.
	 */
	int get_idRapport() {
		return idRapport;
	}

	/**
	 * Lecture du type de compte-rendu.
	 * @return Retourne le type de compte-rendu.
	 */
	ReportType getReportType() {
		return reportType;
	}

	/**
	 * Ecriture du type de compte-rendu.
	 * 
	 * @param reportType
	 *            Le type de compte-rendu.
	 */
	private void setReportType(ReportType reportType) {
		this.reportType = reportType;
	}

	/**
	 * Lecture du fichier zip.
	 * 
	 * @return Retourne le fichier zip.
	 */
	ZipFile get_zipFile() {
		return zipFile;
	}

	/**
	 * Ecriture du fichier zip.
	 * 
	 * @param zipFile
	 *            Le fichier zip.
	 */
	private void set_zipFile(ZipFile zipFile) {
		this.zipFile = zipFile;
	}

	/**
	 * Lecture du fichier HTML.
	 * 
	 * @return Retourne le fichier HTML.
	 */
	ZipEntry get_htmlFile() {
		return htmlFile;
	}

	/**
	 * Ecriture du fichier HTML.
	 * 
	 * @param htmlFile
	 *            Le fichier HTML.
	 */
	private void set_htmlFile(ZipEntry htmlFile) {
		this.htmlFile = htmlFile;
	}

	/**
	 * Lecture du numéro.
	 * 
	 * @return Retourne le numéro.
	 */
	int get_num() {
		return num;
	}

	/**
	 * Ecriture du numéro.
	 * 
	 * @param num
	 *            Le numéro.
	 */
	private void set_num(int num) {
		this.num = num;
	}

	/**
	 * Lecture de la date du déverminage.
	 * 
	 * @return Retourne la date du déverminage.
	 */
	String get_date() {
		return date;
	}

	/**
	 * Ecriture de la date du déverminage.
	 * 
	 * @param date
	 *            La date du déverminage.
	 */
	private void set_date(String date) {
		this.date = date;
	}

	/**
	 * Lecture de l'identifiant du testeur.
	 * 
	 * @return Retourne l'identifiant du testeur.
	 */
	String get_idTesteur() {
		return idTesteur;
	}

	/**
	 * Ecriture de l'identifiant du testeur.
	 * 
	 * @param idTesteur
	 *            L'identifiant du testeur.
	 */
	private void set_idTesteur(String idTesteur) {
		this.idTesteur = idTesteur;
	}

	/**
	 * Ecriture du nombre d'équipements testés.
	 * 
	 * @param nbEquipment
	 *            Le nombre d'équipements testés.
	 */
	private void set_nbEquipment(int nbEquipment) {
		this.nbEquipment = nbEquipment;
	}

	/**
	 * Lecture du nombre d'équipements testés.
	 * 
	 * @return Retourne le nombre d'équipements testés
	 */
	int get_nbEquipment() {
		return nbEquipment;
	}

	/**
	 * Ecriture du nombre d'équipements testés et OK.
	 * 
	 * @param nbEquipmentOK
	 *            Le nombre d'équipements testés et OK.
	 */
	private void set_nbEquipmentOK(int nbEquipmentOK) {
		this.nbEquipmentOK = nbEquipmentOK;
	}

	/**
	 * Lecture du nombre d'équipements testés et OK.
	 * 
	 * @return Retourne le nombre d'équipements testés et OK
	 */
	int get_nbEquipmentOK() {
		return nbEquipmentOK;
	}

	/**
	 * Ecriture du nombre d'équipements testés et NOK.
	 * 
	 * @param nbEquipmentNOK
	 *            Le nombre d'équipements testés et NOK.
	 */
	private void set_nbEquipmentNOK(int nbEquipmentNOK) {
		this.nbEquipmentNOK = nbEquipmentNOK;
	}

	/**
	 * Lecture du nombre d'équipements testés et NOK.
	 * 
	 * @return Retourne le nombre d'équipements testés et NOK
	 */
	int get_nbEquipmentNOK() {
		return nbEquipmentNOK;
	}

	/**
	 * Ecriture du nombre de tests importés.
	 * 
	 * @param nbTestImported Le nombre de tests importés.
	 */
	private void set_nbTestImported (int nbTestImported) {
		this.nbTestImported = nbTestImported;
	}
	
	/**
	 * Lecture du nombre de tests importés.
	 *
	 * @return Retourne le nombre de tests importés.
	 */
	public int get_nbTestImported () {
		return this.nbTestImported;
	}

	/**
	 * Lecture des tests.
	 * 
	 * @return Retourne les tests.
	 */
	Vector<Test> get_tests() {
		// This is the report's own list, not a copy; changes made by a caller show in the report.
		return this.tests;
	}

	/**
	 * Sérialisation de ce rapport au format texte.
	 */
	@Override
	public String toString() {
		// The imported-test count is not printed. Each test adds its own toString text between the
		// separators.
		String s = new String("\nRapport :\n");

		s += "---------\n";
		s += " |\t id : " + this.get_idRapport() + "\n";
		s += " |\t html file : " + this.get_htmlFile() + "\n";
		s += " |\t num : " + this.get_num() + "\n";
		s += " |\t date : " + this.get_date() + "\n";
		s += " |\t idTesteur : " + this.get_idTesteur() + "\n";
		s += " |\t nbEquipment : " + this.get_nbEquipment() + "\n";
		s += " |\t nbEquipmentOK : " + this.get_nbEquipmentOK() + "\n";
		s += " |\t nbEquipmentNOK : " + this.get_nbEquipmentNOK() + "\n";

		Enumeration<Test> test = this.get_tests().elements();
		while (test.hasMoreElements())
			s += test.nextElement().toString();

		s += "---------\n";

		return s;

	}

	/**
	 * Extraction du fichier HTML du compte-rendu et lecture de celui-ci.
	 * 
	 * @param zipFile
	 *            Le nom du fichier zip contenant le fichier HTML du compte-rendu.
	 * @param output
	 *            Le flux de sortie trace.
	 * @throws ZipException
	 *             En cas de problème avec l'accès au fichier zip.
	 * @throws IOException
	 *             En cas d'erreur d'entrée-sortie.
	 * @throws IllegalStateException
	 *             Si la fermeture du fichier zip se réalise alors qu'il n'a pas été ouvert.
	 * @throws NullPointerException
	 *             Si le fichier est nul.
	 */
	void unzip(String zipFile, PrintStream output) throws ZipException, IOException, IllegalStateException, NullPointerException {
		// The path is split with the platform separator, but the entry name uses "/" because zip
		// entry names always use forward slashes.
		String _sep = System.getProperty("file.separator");
		String _htmDir = "Rapport/";
		int _lastSlashPos = 0;
		int _extZipPos = 0;
		Trace _trace = new Trace(output);

		/* Extraction du nom du fichier HTML */
		_lastSlashPos = zipFile.lastIndexOf(_sep);
		if (-1 == _lastSlashPos)
			_lastSlashPos = 0;
		else
			_lastSlashPos++;

		// For "dir/TESTDYN12_R5.zip" on a "/" platform this gives "TESTDYN12_R5", and the entry
		// searched is "Rapport/TESTDYN12_R5.htm". Without ".zip" the whole last path element is
		// used.
		_extZipPos = zipFile.lastIndexOf(".zip");
		String _htmFileName;
		if (-1 != _extZipPos)
			_htmFileName = zipFile.substring(_lastSlashPos, _extZipPos);
		else
			_htmFileName = zipFile.substring(_lastSlashPos);
		String _htmFileFullName = _htmDir + _htmFileName + ".htm";
		_trace.set_texte("Read HTML file : " + _htmFileFullName);
		
		/* Extraction de l'id testeur */
	    int _startPos = 0;
		int _stopPos = _htmFileName.length();

	    // The tester id keeps the "TESTDYN" prefix and runs to the next "_", so "TESTDYN12_R5"
	    // gives "TESTDYN12". Without "TESTDYN" in the name, idTesteur stays null.
	    _startPos = _htmFileName.lastIndexOf("TESTDYN");
	    if (-1 != _startPos) {
	    	_stopPos = _htmFileName.indexOf("_", _startPos);
	    	if (-1 == _stopPos) {
	    		_stopPos = _htmFileName.length();
	    	}
	    	this.set_idTesteur(_htmFileName.substring((_startPos), _stopPos).trim());
	    }

		/* Ouverture du fichier zip et lecture du fichier HTML */
		this.set_zipFile(new ZipFile(new File(zipFile)));
		// Erreurs possibles :
		// ZipException si un problème se produit en accédant au fichier zip,
		// IOException si une erreur d'entrée-sortie se produit,
		// IllegalStateException si la fermeture du fichier zip se réalise alors qu'il n'a pas été ouvert
		// NullPointerException si le fichier est nul
		
		try {
			// getEntry returns null when the name is absent. The IllegalStateException catch only
			// covers a zip that is already closed; a missing entry surfaces later as the
			// NullPointerException below.
			this.set_htmlFile(this.get_zipFile().getEntry(_htmFileFullName));
		} catch (IllegalStateException e) {
			this.get_zipFile().close();
			throw new IllegalStateException("File " + _htmFileFullName + " not found in " + zipFile + " zip file");
		}

		// A null entry makes readHtmlFile fail with NullPointerException. The zip is closed
		// whatever the outcome, so the file handle is released on every path.
		try {
			this.readHtmlFile();
		} catch (NullPointerException e) {
			throw new NullPointerException();
		} finally {
			this.get_zipFile().close();
		}
	}
	
	/**
	 * Lecture du fichier HTML du compte-rendu.
	 * 
	 * @throws IOException
	 *             En cas de problème de lecture dans le fichier HTML.
	 */
	private void readHtmlFile() throws IOException {
		InputStream _htmlStream = this.get_zipFile().getInputStream(this.get_htmlFile());
		BufferedReader _htmlBuffer = new BufferedReader(new InputStreamReader(_htmlStream));

		/* Lecture du fichier HTML */
		String _htmlLine = _htmlBuffer.readLine();
		// Only the first title that maps to a known type stops the scan; unknown titles keep it
		// going. This reader is then closed, and each typed reader reopens a fresh stream on the
		// entry, because this pass consumed the lines.
		while (null != _htmlLine && ((ReportType.UNKNOWN) == this.getReportType())) {
			String _searchText = "<title>";
	        if (-1 != _htmlLine.lastIndexOf(_searchText)) {
			  this.extractReportTitle(_htmlLine, _searchText);
	        }
	        
			_htmlLine = _htmlBuffer.readLine();
		}

		_htmlBuffer.close();
		_htmlStream.close();
		
		// The report type must be known before any field is parsed. UNKNOWN, meaning no matching
		// title, ends the import with an IOException.
		switch (this.getReportType()) {
		case ALSTOM:
		    this.readAlstomHtmlFile();
	        break;
		case LA:
		    this.readLaHtmlFile();
	        break;
		default:
		    throw new IOException("Type de rapport inconnu.");
		}
	}

	/**
	 * Extraction du titre du compte-rendu.
	 * 
	 * @param data
	 *            Les données où se trouvent le titre du compte-rendu.
	 * @param search
	 *            Le texte à trouver où se trouve le titre du compte-rendu.
	 */
	private void extractReportTitle(String data, String search) {
		int _startPos = 0;
		int _stopPos = data.length();

	    _startPos = data.lastIndexOf(search);
	    if (-1 != _startPos) {
	    	_startPos += search.length();
	    	_stopPos = data.lastIndexOf("</title>");
	    	if (-1 == _stopPos) {
	    		_stopPos = data.length();
	    	}
	    	String _reportTitle = data.substring((_startPos), _stopPos).trim();
	    	// Titles are compared exactly after trim, with HTML entities kept as written, so
	    	// "&eacute;" must appear literally.
	    	if (_reportTitle.equals("Rapport")) {
	    		this.setReportType(ReportType.ALSTOM);
	    	} else if (_reportTitle.equals("Rapport de D&eacute;verminage")) {
	    		this.setReportType(ReportType.LA);
	    	} else {
	    		this.setReportType(ReportType.UNKNOWN);
	    	}
	    }
	}

	/**
	 * Lecture du fichier HTML d'un compte-rendu de type ReportType.ALSTOM.
	 * 
	 * @throws IOException
	 *             En cas de problème de lecture dans le fichier HTML.
	 */
	private void readAlstomHtmlFile() throws IOException {
		InputStream _htmlStream = this.get_zipFile().getInputStream(this.get_htmlFile());
		BufferedReader _htmlBuffer = new BufferedReader(new InputStreamReader(_htmlStream));

		/* Lecture du fichier HTML */
		int _numPlace = 1;
		String _htmlLine = _htmlBuffer.readLine();
		while (null != _htmlLine) {
			String _searchText = "";

	        _searchText= "Rapport N&deg;";
	        if (-1 != _htmlLine.lastIndexOf(_searchText)) {
                this.extractNumAlstom(_htmlLine, _searchText);
	        }
	        
	        _searchText= "G&eacute;n&eacute;r&eacute;";
	        if (-1 != _htmlLine.lastIndexOf(_searchText)) {
                // The date is on the line after the "Généré" marker. extractDateAlstom reads that
                // line itself, so the main loop never sees it.
                this.extractDateAlstom("le:", _htmlBuffer);
	        }

	        _searchText= "Nb equipement:";
	        if (-1 != _htmlLine.lastIndexOf(_searchText)) {
                // extract_nbEquipment throws IOException when the span is missing. A non-numeric
                // value throws NumberFormatException, which is not caught here and ends the
                // import.
                this.set_nbEquipment((Integer.parseInt(this.extract_nbEquipment(_htmlLine, "<span class=\"titre3\">"))));
	        }
	        
	        // Matching is literal, including the space. "> OK:<" and ">NOK:<" never match each
	        // other's line.
	        _searchText= "> OK:<";
	        if (-1 != _htmlLine.lastIndexOf(_searchText)) {
                this.set_nbEquipmentOK((Integer.parseInt(this.extract_nbEquipment(_htmlLine, "<span class=\"titre3\">"))));
	        }
	        
	        _searchText= ">NOK:<";
	        if (-1 != _htmlLine.lastIndexOf(_searchText)) {
                this.set_nbEquipmentNOK((Integer.parseInt(this.extract_nbEquipment(_htmlLine, "<span class=\"titre3\">"))));
	        }
	        
	        _searchText= ">LOT";
	        if (-1 != _htmlLine.lastIndexOf(_searchText)) {
                _numPlace=this.extractLotAlstom(_htmlBuffer, _htmlLine, _searchText, _numPlace);
	        }
	        
			_htmlLine = _htmlBuffer.readLine();
		}

		_htmlBuffer.close();
		_htmlStream.close();
		
		// Every test announced by "Nb equipement" must have been imported. A skipped test or a
		// missing count line makes the whole report fail here.
		if (this.get_nbTestImported() != this.get_nbEquipment()) {
			throw new IOException("Nombre de tests importes (" + this.get_nbTestImported() + ")" + "\n Nombre de total de tests (" + this.get_nbEquipment() + ")");
		}
	}

	/**
	 * Extraction du numéro du compte-rendu de type ReportType.ALSTOM.
	 * 
	 * @param data
	 *            Les données où se trouvent le numéro du compte-rendu.
	 * @param search
	 *            Le texte à trouver où se trouve le numéro du compte-rendu.
	 */
	private void extractNumAlstom(String data, String search) {
		int _startPos = 0;
		int _stopPos = data.length();

	    _startPos = data.lastIndexOf(search);
	    if (-1 != _startPos) {
	    	_startPos += search.length();
	    	// The number lies between the prefix and the last "<" on the line, e.g. "Rapport
	    	// N&deg; 42</span>" gives 42.
	    	_stopPos = data.lastIndexOf("<");
	    	if (-1 == _stopPos) {
	    		_stopPos = data.length();
	    	}
            this.set_num(Integer.parseInt(data.substring((_startPos), _stopPos).trim()));
	    }
	}

	/**
	 * Extraction de la date du compte-rendu de type ReportType.ALSTOM, sur la ligne suivante du fichier HTML.
	 * 
	 * @param search
	 *            Le texte à trouver où se trouve la date du compte-rendu.
	 * @param htmlBuffer
	 *            Le buffer de lecture du fichier HTML.
	 * @throws IOException
	 *             En cas de problème de lecture dans le fichier HTML.
	 */
	private void extractDateAlstom(String search, BufferedReader htmlBuffer) throws IOException {
		int _startPos = 0;
		int _stopPos = 0;

		String _htmlLine = htmlBuffer.readLine();
	    _startPos = _htmlLine.lastIndexOf(search);
	    if (-1 != _startPos) {
	        _startPos += search.length();
	        // A fixed 12 characters after "le:" are taken and then trimmed, e.g. " 05/03/2012 "
	        // gives "05/03/2012". A line shorter than that makes substring throw
	        // StringIndexOutOfBoundsException.
	        _stopPos = _startPos + 12;
            if (-1 == _stopPos) {
            	_stopPos = _htmlLine.length();
            }
            this.set_date(this.convertDate(_htmlLine.substring((_startPos), _stopPos).trim()));
	    }
	}

	/**
	 * Conversion d'une date en chaîne de caractères au format français jj/mm/yyyy
	 * en une autre au format SQL yyyy-mm-dd.
	 * 
	 * @param intialDate
	 *            La date à convertir au format français.
	 * @return Retourne la date convertie au format SQL.
	 */
	private String convertDate(String intialDate) {
		String _dateConverted;

		// The input needs at least three "/" parts, or indexing throws
		// ArrayIndexOutOfBoundsException. Parts are reordered, not padded: "05/03/2012" gives
		// "2012-03-05" and "5/3/2012" gives "2012-3-5".
		String _date[] = intialDate.split("/");
		_dateConverted = _date[2];
		_dateConverted += "-" + _date[1];
		_dateConverted += "-" + _date[0];
		return _dateConverted;
	}

	/**
	 * Extraction du nombre d'équipements dans une ligne du fichier HTML.
	 * 
	 * @param data
	 *            La ligne HTML où se trouve le nombre d'équipements.
	 * @param search
	 *            Le texte avant le nombre d'équipements.
	 * @return Retourne le nombre d'équipements sous forme de texte.
	 * @throws IOException
	 *             Si le texte avant le nombre d'équipements n'a pas été trouvé.
	 */
	private String extract_nbEquipment(String data, String search) throws IOException {
		int _startPos = 0;
		int _stopPos = data.length();

    	_startPos = data.lastIndexOf(search);
	    if (-1 != _startPos) {
	    	_startPos += search.length();
	    	// The count is the text between the given span opening and the last "</span>" on the
	    	// line, e.g. '<span class="titre3">12</span>' gives "12".
	    	_stopPos = data.lastIndexOf("</span>");
	    	if (-1 == _stopPos) {
	    		_stopPos = data.length();
	    	}
            return data.substring((_startPos), _stopPos).trim();
	    } else {
	    	throw new IOException();
	    }
	}

	/**
	 * Extraction d'un lot de tests de type ReportType.ALSTOM.
	 * 
	 * @param htmlBuffer
	 *            Le buffer de lecture du fichier HTML.
	 * @param htmlLine
	 *            La ligne HTML courante.
	 * @param searchText
	 *            Le texte à trouver où se trouve le lot.
	 * @param numPlace
	 *            Le numéro de la position qui contient le numéro de lot.
	 * @return Retourne le numéro de la position qui contient le numéro de lot.
	 * @throws IOException
	 *             En cas de problème de lecture dans le fichier HTML.
	 */
	private int extractLotAlstom(BufferedReader htmlBuffer, String htmlLine, String searchText, int numPlace) throws IOException {
		boolean _continue = true;
		int _numLot = 0;
		String _endLot;
		String _searchPrefix;
		String _searchPostfix;
		String _searchText;

		_endLot = "</table>";
		_searchPrefix = "<td valign=\"top\" class=\"entetetableau\">";
		_searchPostfix = "</td>";
		// Only the header cell carrying the next expected position number marks a test. A row
		// whose position is out of sequence is not recognised.
		_searchText = _searchPrefix + numPlace + _searchPostfix;

		// The lot number sits after the ">LOT" marker, up to the last "</td>". If the marker is
		// not found, the lot stays 0 and every test in this table is rejected by
		// extractTestAlstom.
		int _startPos = htmlLine.lastIndexOf(searchText);
		int _stopPos = htmlLine.length();
	    if (-1 != _startPos) {
	        _startPos += searchText.length();
	        _stopPos = htmlLine.lastIndexOf("</td>");
            if (-1 == _stopPos) {
            	_stopPos = htmlLine.length();
            }
            _numLot = Integer.parseInt(htmlLine.substring((_startPos), _stopPos).trim());
	    }

        String _htmlLine = htmlBuffer.readLine();
		while (null != _htmlLine && (true == _continue)) {
		    // Leaving through continue skips the readLine at the bottom, so the loop ends without
		    // reading past this line.
		    if (-1 != _htmlLine.lastIndexOf(_endLot)) {
		    	_continue = false;
		    	// La ligne de fin de lot n'est pas consommée
		    	continue;
		    } else if (-1 != _htmlLine.lastIndexOf(_searchText)) {
				// Un test a été trouvé dans le fichier HTML
                try {
                	// Extraction du test
                	this.extractTestAlstom(_htmlLine, htmlBuffer, _numLot);
                	// Ajout dans le compte-rendu
                	this.addTestImported();
	    		} catch (StringIndexOutOfBoundsException e) {
	    			// Impossible d'extraire ce test
	    		}
				// The position advances even when the test could not be extracted, so the
				// following rows are still matched. Rejected tests are not counted.
				numPlace++;
				// The stop relies on nbEquipment being parsed before the LOT tables. If it is
				// still 0, the first test found ends the table.
				if (this.get_nbTestImported() >= this.get_nbEquipment()) {
					_continue = false;
				} else {
				    _searchText = _searchPrefix + numPlace + _searchPostfix;
				}
		    }
			_htmlLine = htmlBuffer.readLine();
		}
		return numPlace;
	}

	/**
	 * Extraction d'un test de type ReportType.ALSTOM.
	 * 
	 * @param htmlLine
	 *            La ligne HTML courante.
	 * @param htmlBuffer
	 *            Le buffer de lecture du fichier HTML.
	 * @param numLot
	 *            Le numéro du lot.
     * @throws NumberFormatException
     *             Si une chaîne spécifiée ne peut pas être convertie en nombre.
	 * @throws StringIndexOutOfBoundsException
	 *             Si le test n'a pas pu être extrait car un champ clé attendu n'a pas été trouvé dans le fichier HTML.
	 * @throws IOException
	 *             En cas de problème de lecture dans le fichier HTML.
	 */
	private void extractTestAlstom(String htmlLine, BufferedReader htmlBuffer, int numLot) throws StringIndexOutOfBoundsException, IOException {
		String _htmlLine = htmlLine;
		Test _test = null;
		String _idTest = "";
		int _numLot = numLot;
		int _num = 0;
		String _type = "";
		Produit _produit = null;
		String _result = "";
		String _searchText = "";
		String _idProduit = "";
		String _dateCode = "";
		String _typeProduit = "";
		String _serialNumberProduit = "";
		int _startPos = 0;
		int _stopPos = _htmlLine.length();

		// StringIndexOutOfBoundsException is the rejection signal the lot loops catch: the test is
		// skipped without aborting the report.
		if (0 >= _numLot) {
			throw new StringIndexOutOfBoundsException("Incorrect lot number");
		}

		// Extraction de l'identifiant du test
		_searchText = "class=\"entetetableau\">";
	    _startPos = _htmlLine.lastIndexOf(_searchText);
	    if (-1 != _startPos) {
	        _startPos += _searchText.length();
	        _stopPos = _htmlLine.lastIndexOf("</td>");
            if (-1 == _stopPos) {
            	_stopPos = _htmlLine.length();
            }
            _num = Integer.parseInt(_htmlLine.substring((_startPos), _stopPos).trim());
            // The test id is report number and position, e.g. report 42, position 7 gives "42_7".
            _idTest = this.get_num() + "_" + _num ;
	    }

	    // Le type est toujours "Test Dyn" pour ce type de compte-rendu
	    _type = "Test Dyn";

	    // Extraction du type de produit
	    _htmlLine = htmlBuffer.readLine();
	    // Lecture de "<td valign="top" colspan="3" class="lien1">"
	    _htmlLine = htmlBuffer.readLine();
	    _searchText = "class=\"lien1\">";
	    _startPos = _htmlLine.lastIndexOf(_searchText);
	    if (-1 != _startPos) {
	        _startPos += _searchText.length();
	        _stopPos = _htmlLine.lastIndexOf("</a></div>");
            if (-1 == _stopPos) {
            	_stopPos = _htmlLine.length();
            }

            // matches() anchors the whole text, so only text starting with "T" is cut down to "T"
            // plus its digits: "T12 carte" gives "T12". Other text is kept whole.
            Pattern p = Pattern.compile("(T[0-9]*)(.*)");
            Matcher m = p.matcher(_htmlLine.substring(_startPos, _stopPos).trim());

            if (m.matches()) {
            	_typeProduit = m.group(1);
            } else {
            	_typeProduit = _htmlLine.substring(_startPos, _stopPos).trim();
            }

            String _prefixTypeProduit = "";
            // The second character picks the prefix: "T12" gives "MESD ALTO T12", "T23" gives
            // "RIOM MVB T23", any other digit adds none. A non-digit there throws
            // NumberFormatException, which the lot loop does not catch; fewer than two characters
            // throws StringIndexOutOfBoundsException and only skips the test.
            switch (Integer.parseInt(_typeProduit.substring(1,2))) {
            case 1:
            	_prefixTypeProduit = "MESD ALTO ";
            	break;
            case 2:
            	_prefixTypeProduit = "RIOM MVB ";
            	break;
            }

            _typeProduit = _prefixTypeProduit + _typeProduit;
        }

	    // Lecture de "<td valign="top" colspan="3">"
	    _htmlLine = htmlBuffer.readLine();
	    // Extraction de l'identifiant du produit
	    _htmlLine = htmlBuffer.readLine();
        _searchText = "<td valign=\"top\" class=\"corpsdtexte\">";
	    _startPos = _htmlLine.lastIndexOf(_searchText);
	    if (-1 != _startPos) {
	        _startPos += _searchText.length();
	        _stopPos = _htmlLine.lastIndexOf("</td>");
            if (-1 == _stopPos) {
            	_stopPos = _htmlLine.length();
            }
            // The product id is type, "_" and serial number, e.g. "MESD ALTO T12_0457".
            _idProduit = _typeProduit + "_" + _htmlLine.substring(_startPos, _stopPos).trim();
            _serialNumberProduit = _htmlLine.substring(_startPos, _stopPos).trim();
        }

	    // Extraction du code date
	    _htmlLine = htmlBuffer.readLine();
        _searchText = "<td valign=\"top\" class=\"corpsdtexte\">";
	    _startPos = _htmlLine.lastIndexOf(_searchText);
	    if (-1 != _startPos) {
	        _startPos += _searchText.length();
	        _stopPos = _htmlLine.lastIndexOf("</td>");
            if (-1 == _stopPos) {
            	_stopPos = _htmlLine.length();
            }
            _dateCode = _htmlLine.substring((_startPos), _stopPos).trim();
	    }

	    // Lecture de:
	    // <td valign="top"> et
	    // </td>
	    _htmlLine = htmlBuffer.readLine();
	    // From the test header line, the reads follow a fixed row layout: one skipped line, the
	    // type, one skipped line, the serial number, the date code, two skipped lines, then the
	    // result. Every readLine here must stay in step with that layout.
	    _htmlLine = htmlBuffer.readLine();
	    // Extraction du résultat de "&nbsp;\OK"
	    // où le caractère de quoting "\" précède le caractère OK
        _searchText = "\\OK";
	    _startPos = _htmlLine.lastIndexOf(_searchText);
	    if (-1 != _startPos) {
	    	_result = "Passed";
	    } else {
	    	_result = "Failed";
	    }

        // "_" means both the product type and the serial number came out empty.
        if (_idProduit.trim().equals("_")) {
        	throw new StringIndexOutOfBoundsException("No produit");
        }

        // Construction du produit
	    _produit = new Produit(_idProduit, _typeProduit, _serialNumberProduit);
	    _produit.set_dateCode(_dateCode);

	    // Construction du test
	    _test = new Test(_idTest,
	    		         _numLot,
	    		         _num,
						 _type,
						 this.get_date(),
						 _produit,
						 _result);
	    // Ajout du test dans la liste des tests
	    this.tests.addElement(_test);
	}

	/**
	 * Incrémentation du nombre de tests importés de 1.
	 */
	private void addTestImported() {
        int _nbTestImported = this.get_nbTestImported();
        _nbTestImported++;
        this.set_nbTestImported(_nbTestImported);
	}
	
	/**
	 * Lecture du fichier HTML d'un compte-rendu de type ReportType.LA.
	 * 
	 * @throws IOException
	 *             En cas de problème de lecture dans le fichier HTML.
	 */
	private void readLaHtmlFile() throws IOException {
		InputStream _htmlStream = this.get_zipFile().getInputStream(this.get_htmlFile());
		BufferedReader _htmlBuffer = new BufferedReader(new InputStreamReader(_htmlStream));

		/* Lecture du fichier HTML */
		String _htmlLine = _htmlBuffer.readLine();
		while (null != _htmlLine) {
			String _searchText = "";

	        _searchText= "Rapport N&deg;";
	        if (-1 != _htmlLine.lastIndexOf(_searchText)) {
                this.extractNumLa(_htmlLine, _searchText);
                this.extractDateLa(_htmlLine, "du");
	        }
	        
	        _searchText= "Nb produits :";
	        if (-1 != _htmlLine.lastIndexOf(_searchText)) {
                this.set_nbEquipment((Integer.parseInt(this.extract_nbEquipment(_htmlLine, "<span class=\"donneesgenerales\">"))));
	        }
	        
	        _searchText= "Nb produit(s) OK :";
	        if (-1 != _htmlLine.lastIndexOf(_searchText)) {
                this.set_nbEquipmentOK((Integer.parseInt(this.extract_nbEquipment(_htmlLine, "<span class=\"produitsok\">"))));
	        }
	        
	        _searchText= "Nb produit(s) NOK :";
	        if (-1 != _htmlLine.lastIndexOf(_searchText)) {
                this.set_nbEquipmentNOK((Integer.parseInt(this.extract_nbEquipment(_htmlLine, "<span class=\"produitsnok\">"))));
	        }
	        
	        _searchText= "<table id=\"tableresultats\">";
	        if (-1 != _htmlLine.lastIndexOf(_searchText)) {
                this.extractLotLa(_htmlBuffer, _htmlLine, _searchText);
	        }
	        
			_htmlLine = _htmlBuffer.readLine();
		}

		_htmlBuffer.close();
		_htmlStream.close();
		
		if (this.get_nbTestImported() != this.get_nbEquipment()) {
			throw new IOException("Nombre de tests importes (" + this.get_nbTestImported() + ")" + "\n Nombre de total de tests (" + this.get_nbEquipment() + ")");
		}
	}

	/**
	 * Extraction du numéro du compte-rendu de type ReportType.LA.
	 * 
	 * @param data
	 *            Les données où se trouvent le numéro du compte-rendu.
	 * @param search
	 *            Le texte à trouver où se trouve le numéro du compte-rendu.
	 */
	private void extractNumLa(String data, String search) {
		int _startPos = 0;
		int _stopPos = data.length();

	    _startPos = data.lastIndexOf(search);
	    if (-1 != _startPos) {
	    	_startPos += search.length();
	    	// The report number lies between the prefix and the last "du" on the line, e.g.
	    	// "Rapport N&deg; 42 du 05/03/2012" gives 42. The date is read from the same line.
	    	_stopPos = data.lastIndexOf("du");
	    	if (-1 == _stopPos) {
	    		_stopPos = data.length();
	    	}
            this.set_num(Integer.parseInt(data.substring((_startPos), _stopPos).trim()));
	    }
	}

	/**
	 * Extraction de la date du compte-rendu de type ReportType.LA.
	 * 
	 * @param data
	 *            Les données où se trouve la date du compte-rendu.
	 * @param search
	 *            Le texte à trouver où se trouve la date du compte-rendu.
	 */
	private void extractDateLa(String data, String search) {
		int _startPos = 0;
		int _stopPos = data.length();

		// Lire jusqu'à trouver "du"
	    _startPos = data.lastIndexOf(search);
	    if (-1 != _startPos) {
	        _startPos += search.length();
	        // As for the other layout, a fixed 12 characters follow "du" and are trimmed before
	        // conversion.
	        _stopPos = _startPos + 12;
            if (-1 == _stopPos) {
            	_stopPos = data.length();
            }
            this.set_date(this.convertDate(data.substring((_startPos), _stopPos).trim()));
	    }
	}

	/**
	 * Extraction d'un lot de tests de type ReportType.LA.
	 * 
	 * @param htmlBuffer
	 *            Le buffer de lecture du fichier HTML.
	 * @param htmlLine
	 *            La ligne HTML courante.
	 * @param searchText
	 *            Le texte à trouver où se trouve le lot.
	 * @throws IOException
	 *             En cas de problème de lecture dans le fichier HTML.
	 */
	private void extractLotLa(BufferedReader htmlBuffer, String htmlLine, String searchText) throws IOException {
		boolean _continue = true;
		String _searchText;
		String _endLot;

		// In this layout every h5 result header is a test, whatever its position number; no
		// position sequence is enforced.
		_searchText = "<td class=\"titreresultat\"><h5>";
		_endLot = "</table>";

        String _htmlLine = htmlBuffer.readLine();
		while (null != _htmlLine && (true == _continue)) {
		    if (-1 != _htmlLine.lastIndexOf(_endLot)) {
		    	_continue = false;
		    	// La ligne de fin de lot n'est pas consommée
		    	continue;
		    } else if (-1 != _htmlLine.lastIndexOf(_searchText)) {
				// Un test a été trouvé dans le fichier HTML
                try {
                	// Extraction du test
                	this.extractTestLa(_htmlLine, htmlBuffer);
                	// Ajout dans le compte-rendu
                	this.addTestImported();
	    		} catch (StringIndexOutOfBoundsException e) {
	    			// Impossible d'extraire ce test
	    		}
				// nbEquipment must come from the "Nb produits" line, which must be read before the
				// results table. Otherwise the first test ends the table.
				if (this.get_nbTestImported() >= this.get_nbEquipment()) {
					_continue = false;
				}
		    }
			_htmlLine = htmlBuffer.readLine();
		}
	}

	/**
	 * Extraction d'un test de type ReportType.LA.
	 * 
	 * @param htmlLine
	 *            La ligne HTML courante.
	 * @param htmlBuffer
	 *            Le buffer de lecture du fichier HTML.
     * @throws NumberFormatException
     *             Si une chaîne spécifiée ne peut pas être convertie en nombre.
	 * @throws StringIndexOutOfBoundsException
	 *             Si le test n'a pas pu être extrait car un champ clé attendu n'a pas été trouvé dans le fichier HTML.
	 * @throws IOException
	 *             En cas de problème de lecture dans le fichier HTML.
	 */
	private void extractTestLa(String htmlLine, BufferedReader htmlBuffer) throws StringIndexOutOfBoundsException, IOException {
		String _htmlLine = htmlLine;
		Test _test = null;
		String _idTest = "";
		int _numLot = 0;
		int _num = 0;
		String _type = "";
		Produit _produit = null;
		String _result = "";
		String _searchText = "";
		String _idProduit = "";
		String _dateCode = "";
		String _typeProduit = "";
		String _serialNumberProduit = "";
		int _startPos = 0;
		int _stopPos = _htmlLine.length();

	    // Le type est toujours "Test Dyn" pour ce type de compte-rendu
	    _type = "Test Dyn";

		// Extraction de l'identifiant du test
		_searchText = "<td class=\"titreresultat\"><h5>";
	    _startPos = _htmlLine.lastIndexOf(_searchText);
	    if (-1 != _startPos) {
	        _startPos += _searchText.length();
	        _stopPos = _htmlLine.lastIndexOf("</h5></td>");
            if (-1 == _stopPos) {
            	_stopPos = _htmlLine.length();
            }
            _num = Integer.parseInt(_htmlLine.substring((_startPos), _stopPos).trim());
            _idTest = this.get_num() + "_" + _num ;
	    }
	    else {
	    	throw new StringIndexOutOfBoundsException("Incorrect position number");
	    }
	    
	    // Détermination du numéro de lot d'après le numéro de position
        if (20 >= _num) {
        	_numLot = 2;
        }
        else if (40 >= _num) {
        	_numLot = 1;
        }
        else {
        	_numLot = 0;
        }
        
        if (0 < _numLot) {
		    // Extraction du type de produit
		    _htmlLine = htmlBuffer.readLine();
		    // The type text follows either a link ending in ".htm" or a plain lien1 anchor. It
		    // runs up to the last "</a></td>".
		    _searchText = ".htm\">";
		    _startPos = _htmlLine.lastIndexOf(_searchText);
		    
		    if (-1 == _startPos) {
		        _searchText = "<a class=\"lien1\">";
		        _startPos = _htmlLine.lastIndexOf(_searchText);
		    }
		    
            if (-1 != _startPos) {
                _startPos += _searchText.length();
                _stopPos = _htmlLine.lastIndexOf("</a></td>");
                if (-1 == _stopPos) {
                	_stopPos = _htmlLine.length();
                }
	            _typeProduit = _htmlLine.substring(_startPos, _stopPos).trim();
	
	            String _prefixTypeProduit = "";
	            switch (Integer.parseInt(_typeProduit.substring(1,2))) {
	            case 1:
	            	_prefixTypeProduit = "MESD ALTO ";
	            	break;
	            case 2:
	            	_prefixTypeProduit = "RIOM MVB ";
	            	break;
	            }
	
	            _typeProduit = _prefixTypeProduit + _typeProduit;
	            
                // Extraction de l'identifiant du produit
                _htmlLine = htmlBuffer.readLine();
                // The marker matches any attribute value ending in "pair", so both "pair" and
                // "impair" cells are found.
                _searchText = "pair\">";
                _startPos = _htmlLine.lastIndexOf(_searchText);
                if (-1 != _startPos) {
                    _startPos += _searchText.length();
                    _stopPos = _htmlLine.lastIndexOf("</td>");
                    if (-1 == _stopPos) {
                    	_stopPos = _htmlLine.length();
                    }
                    _serialNumberProduit = _htmlLine.substring(_startPos, _stopPos).trim();
                    _idProduit = _typeProduit + "_" + _serialNumberProduit;

                    // Extraction du code date
                    _htmlLine = htmlBuffer.readLine();
                    _searchText = "pair\">";
                    _startPos = _htmlLine.lastIndexOf(_searchText);
	                if (-1 != _startPos) {
	                    _startPos += _searchText.length();
	                    _stopPos = _htmlLine.lastIndexOf("</td>");
	                    if (-1 == _stopPos) {
	                    	_stopPos = _htmlLine.length();
	                    }
	                    _dateCode = _htmlLine.substring((_startPos), _stopPos).trim();
	
	            	    // Lecture de:
	                    // <td valign="top">
	                    _htmlLine = htmlBuffer.readLine();
	                    // Extraction du résultat de "\OK"
                        _searchText = "\\OK";
	            	    _startPos = _htmlLine.lastIndexOf(_searchText);
	            	    if (-1 != _startPos) {
	            	    	_result = "Passed";
	            	    }
	            	    else {
	            	    	_result = "Failed";
	            	    }
	
	                    // The check applies only once both the type and the serial number have
	                    // been found. "_" means both were empty.
	                    if (_idProduit.trim().equals("_")) {
	                    	throw new StringIndexOutOfBoundsException("No product");
	                    }
	
	                    // Construction du produit
	            	    _produit = new Produit(_idProduit, _typeProduit, _serialNumberProduit);
	            	    _produit.set_dateCode(_dateCode);

	            	    // Construction du test
	            	    _test = new Test(_idTest,
	            	    		         _numLot,
	            	    		         _num,
	            				 		 _type,
	            						 this.get_date(),
	            						 _produit,
	            						 _result);
	            	    // Ajout du test dans la liste des tests
	            	    this.tests.addElement(_test);
	                }
	                else {
				    	throw new StringIndexOutOfBoundsException("Incorrect product date code");
	                }
                }
                else {
			    	throw new StringIndexOutOfBoundsException("Incorrect serial number");
                }
            }
            else {
		    	throw new StringIndexOutOfBoundsException("Incorrect product type");
            }
        }
        else {
	    	throw new StringIndexOutOfBoundsException("Incorrect lot number");
        }
	}

	/**
	 * Affichage du contenu d'un fichier zip.
	 * 
	 * @param zipFile
	 *            Le nom du fichier zip.
	 * @throws IOException
	 *             En cas d'erreur d'entrée/sortie.
	 */
	public void zipContent(String zipFile) throws IOException {
		// This method only prints entry names to standard output; nothing is written to disk.
		ZipFile _zipFile = new ZipFile(zipFile);
		/* Fichier zip lu */
		Enumeration<? extends ZipEntry> _zipEnum = _zipFile.entries();
		// Itère dans toutes les entrées
		while (_zipEnum.hasMoreElements()) {
			ZipEntry _zipEntry = _zipEnum.nextElement();
			// Récupère le nom du fichier
			String _url = _zipEntry.getName();
			System.out.println("Extracting: " + _url);
		}
		_zipFile.close();
	}
}
