/*
 * Writes timestamped trace lines to a PrintStream. set_texte stores the text and prints it at once
 * through toString, so each further toString call prints the line again.
 */
package fr.la.importdyntesteurdata;

import java.io.PrintStream;
import java.sql.Time;
import java.util.Date;

public class Trace
{
	private String texte;
	private PrintStream output;


	public Trace(PrintStream output)
	{
		this.output = output;
	}

	public void set_texte(String texte)
	{
		this.texte = texte;
		this.toString();
	}

	public String get_texte()
	{
		return texte;
	}

	public void set_output(PrintStream output)
	{
		this.output = output;
	}

	public PrintStream get_output()
	{
		return output;
	}

	@Override
	public String toString()
	{
		Date date= new Date();
		// java.sql.Time prints as hh:mm:ss, so each line starts with the time of day only.
		Time time = new Time(date.getTime());
		String s = time.toString() + " - " + get_texte();
		output.println(s);
		return s;
	}

}
