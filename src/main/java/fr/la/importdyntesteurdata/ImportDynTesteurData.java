/*
 * Command-line entry point that imports test report archives. It reads ImportDynTesteurData.conf
 * from the working directory, then scans the configured source directory for files whose names end
 * in ".zip". importRapport unzips each of them into a Rapport and writes one XML file per test
 * into the destination directory. After that the archive is moved into an "import" folder beside
 * it. A failure on one archive is traced and the loop moves on to the next one. A failure while
 * reading the configuration only prints to System.out.
 */
package fr.la.importdyntesteurdata;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.zip.ZipException;

public final class ImportDynTesteurData
{
	public void exec()
	{
		String separator = System.getProperty("file.separator");

		ConfigFile confFile = new ConfigFile("ImportDynTesteurData.conf");
		try
		{
			System.out.println("File configuration : " + confFile.get_name());
			confFile.readConfigFile();

			// Traces go to the stream picked by out=, or to System.out if the file has no out=
			// line.
			Trace trace = new Trace(confFile.get_output());
			trace.set_texte("Src : "+confFile.get_src().get_name());
			trace.set_texte("Dst : "+confFile.get_dst().get_name());

			if( confFile.get_src().get_file().isDirectory() )
			{
				trace.set_texte("Start '" + confFile.get_src().get_name() + "' directory importation");

				File[] srcFiles = confFile.get_src().get_file().listFiles();
				if( null != srcFiles)
				{
					int reportNumber = 0;
					for(int i=0; i<srcFiles.length; i++)
					{
						if(srcFiles[i].isFile())
						{
							String srcFileName = srcFiles[i].getName();
							// The check is case-sensitive on the last four characters, so "a.ZIP"
							// is skipped and names shorter than four characters give "".
							String srcFileExt = srcFileName.length() >= 4 ? srcFileName.substring(srcFileName.length()-4, srcFileName.length()) : "";
							if( srcFileExt.equals(".zip"))
							{
								// Counted before the import, so an archive that fails still takes
								// its number; numbers start at 1 in listFiles order.
								reportNumber++;
								String zipFileName = srcFiles[i].getAbsolutePath();
								try
								{
									importRapport(zipFileName, reportNumber, confFile.get_dst(), confFile.get_output());

									//Move "archive.zip" to "import" directory

									//Find the position of last separator.
									int lastSlashPos = srcFiles[i].getAbsolutePath().lastIndexOf(separator);
									// Keeps the separator in the prefix; "/data/in/r.zip" gives
									// "/data/in/" and so "/data/in/import".
									if( -1 == lastSlashPos ) lastSlashPos = 0; else lastSlashPos++;

									String archiveDirectoryName = srcFiles[i].getAbsolutePath().substring(0, lastSlashPos) + "import";

									//Create import directory if necessary
									File archiveDirectory = new File(archiveDirectoryName);
									if( !archiveDirectory.exists())
									{
										archiveDirectory.mkdirs();
									}

									//Move "archive.zip" into the import directory, keeping its name
									String archiveFileName = srcFiles[i].getAbsolutePath().substring(0, lastSlashPos) + "import" + separator + srcFiles[i].getName();
									File archiveFile = new File(archiveFileName);
									// renameTo reports failure by returning false instead of
									// throwing, hence the explicit exception. The move only
									// happens after a successful import, so an archive that failed
									// stays in the source directory.
									boolean renameResult = srcFiles[i].renameTo(archiveFile);
									if (true != renameResult)
									{
										throw new IOException("Rename " + srcFiles[i].getAbsolutePath() + " in " + archiveFile.getAbsolutePath() + " failed !");
									}
								}
								catch(Exception e)
								{
									trace.set_texte("Exception : "+e.getMessage());
									e.printStackTrace();
								}
							}
						}
					}
				}
				else
				{
					// listFiles returns null when the directory cannot be read.
					trace.set_texte(confFile.get_src().get_file()+" : Erreur de lecture.");
				}
				trace.set_texte("Directory '"+confFile.get_src().get_name()+"' imported");
			}
			else
			{
				trace.set_texte(confFile.get_src().get_file().getAbsolutePath() + " : Not a directory.");
			}
		}
		catch(IOException e)
		{
			System.out.println("IOException : "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Unzips one archive into a Rapport numbered numRapport and traces its toString, then exports
	 * each of its tests as XML into dstFile. Each failure is traced to output and printed as a
	 * stack trace, then rethrown so exec's handler skips moving the archive.
	 */
	private static void importRapport(String zipFileName, int numRapport, FileDirectory dstFile, PrintStream output)
		throws IOException
	{
		Trace trace = new Trace(output);
		trace.set_texte("Start '"+zipFileName+"' file importation");

		Rapport rapport = new Rapport(numRapport);
		try
		{
			rapport.unzip(zipFileName, output);
			trace.set_texte(rapport.toString());
		}
		catch(ZipException e)
		{
			trace.set_texte("ZipException : "+e.getMessage());
			e.printStackTrace();
			throw new ZipException();
		}
		catch(IOException e)
		{
			trace.set_texte("IOException : "+e.getMessage());
			e.printStackTrace();
			throw new IOException();
		}
		catch(IllegalStateException e)
		{
			trace.set_texte("IllegalStateException : "+e.getMessage());
			e.printStackTrace();
			throw new IllegalStateException();
		}
		catch(NullPointerException e)
		{
			trace.set_texte("NullPointerException : "+e.getMessage());
			e.printStackTrace();
			throw new NullPointerException();
		}

		for( Enumeration<Test> testEnum = rapport.get_tests().elements(); testEnum.hasMoreElements();)
		{
			Test test = testEnum.nextElement();

			try
			{
				// A new JDOM for each test, since exportHTMLtoXML appends to its root; reusing one
				// would write the blocks of earlier tests into later files.
				JDOM jdom = new JDOM(dstFile);
				jdom.exportHTMLtoXML(test, rapport);
			}
			catch(FileNotFoundException e)
			{
				trace.set_texte("FileNotFoundException : "+e.getMessage());
				e.printStackTrace();
				throw new FileNotFoundException();
			}
			catch(IOException e)
			{
				trace.set_texte("IOException : "+e.getMessage());
				e.printStackTrace();
				throw new IOException();
			}
		}

		trace.set_texte("File '"+zipFileName+"' imported");
	}


	public static void main(String[] args)
	{
		ImportDynTesteurData app = new ImportDynTesteurData();
		app.exec();
	}

}
