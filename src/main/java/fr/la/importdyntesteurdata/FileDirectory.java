/*
 * Pairs a path string with a java.io.File built from it once at construction; neither can change
 * afterward.
 */
package fr.la.importdyntesteurdata;

import java.io.File;

public class FileDirectory
{
	private String name;
	private File file;


	public FileDirectory(String name)
	{
		set_name(name);
		set_file();
	}


	String get_name()
	{
		return name;
	}
	private void set_name(String name)
	{
		this.name = name;
	}
	File get_file()
	{
		return file;
	}
	private void set_file()
	{
		file = new File(get_name());
	}
}
