/*
 * Reads the importer's settings file line by line and keeps three settings: the source directory,
 * the destination directory and the stream that traces go to. Before any reading they default to
 * "." for both directories and to System.out for output. Each line is searched for "src=", "dst="
 * and "out=", so a later line overrides an earlier one. readConfigFile must run before the getters
 * return configured values.
 */
package fr.la.importdyntesteurdata;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConfigFile extends FileDirectory
{
	private FileDirectory src;
	private FileDirectory dst;
	private PrintStream output;


	/**
	 * The name is the path of the settings file itself, which FileDirectory keeps as get_name().
	 */
	public ConfigFile(String name)
	{
		super(name);
		set_src(".");
		set_dst(".");
		set_output(System.out);
	}


	FileDirectory get_src()
	{
		return src;
	}
	private void set_src(String src)
	{
		this.src = new FileDirectory(src);
	}
	FileDirectory get_dst()
	{
		return dst;
	}
	private void set_dst(String dst)
	{
		this.dst = new FileDirectory(dst);
	}
	public void set_output(PrintStream output)
	{
		this.output = output;
	}
	public PrintStream get_output()
	{
		return output;
	}


	void readConfigFile()
		throws IOException
	{
		BufferedReader bufferedReader = null;
		try
		{
			InputStream inputStream = new FileInputStream(get_name());
			InputStreamReader reader = new InputStreamReader(inputStream);
			bufferedReader = new BufferedReader(reader);

			//START read configuration file .conf
			String line = bufferedReader.readLine();
			while(null != line)
			{
				// A value runs from just after its key to the end of the line and is trimmed, so
				// "src= in " gives "in"; on "src=a dst=b" the src value becomes "a dst=b".
				int stopPos = line.length();
				String searchText = "src=";
				int startPos = line.lastIndexOf(searchText);
				if( -1 != startPos)
				{
					startPos+=searchText.length();
					set_src(line.substring(startPos, stopPos).trim());
				}

				searchText = "dst=";
				startPos = line.lastIndexOf(searchText);
				if( -1 != startPos)
				{
					startPos+=searchText.length();
					set_dst(line.substring(startPos, stopPos).trim());
				}

				searchText = "out=";
				startPos = line.lastIndexOf(searchText);
				if( -1 != startPos)
				{
					startPos+=searchText.length();
					DateFormat today = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
					// The out= value is a prefix joined with no separator added, so "out=logs/"
					// gives "logs/importDyn_yyyy-MM-dd_HH-mm-ss.txt" filled with the current time.
					String outputFile = line.substring(startPos, stopPos).trim() + "importDyn_"+today.format(new Date())+".txt";
					// Autoflush makes each trace line reach the file as it is printed. Every out=
					// line opens a new file and closes the one opened before it.
					PrintStream newOutput = new PrintStream(new FileOutputStream(outputFile), true);
					// System.out is never closed here, only a file stream opened by an earlier
					// out= line.
					if( System.out != get_output() )
					{
						get_output().close();
					}
					set_output(newOutput);
				}
				line = bufferedReader.readLine();
			}
			//STOP read configuration file .conf
		}
		catch(IOException e)
		{
			// The caught exception is kept as the cause, so its stack trace is not lost.
			throw new IOException(e.getMessage(), e);
		}
		finally
		{
			// Runs whether reading succeeded or not; closing the BufferedReader also closes the
			// file stream under it.
			if( null != bufferedReader )
			{
				bufferedReader.close();
			}
		}

		return;
	}
}
