/*
 * Holds a product's id, type and serial number, all fixed at construction; dateCode is the only
 * one set later and stays null until set. toString renders a block whose indentation nests inside
 * Test's own block.
 */
package fr.la.importdyntesteurdata;

public class Produit
{
	private String idProduit;
	private String type;
	private String serialNumber;
	private String dateCode;


	public Produit(String idProduit, String type, String serialNumber)
	{
		set_idProduit(idProduit);
		set_type(type);
		set_serialNumber(serialNumber);
	}

	@Override
	public String toString()
	{
		String s =" |\t |\t Produit :\n";
		s+=" |\t |\t ---------\n";
		s+=" |\t |\t |\t id : "+get_idProduit()+"\n";
		s+=" |\t |\t |\t type : "+get_type()+"\n";
		s+=" |\t |\t |\t serialNumber : "+get_serialNumber()+"\n";
		s+=" |\t |\t |\t dateCode : "+get_dateCode()+"\n";
		s+=" |\t |\t ---------\n";
		return s;
	}

	String get_idProduit()
	{
		return idProduit;
	}
	private void set_idProduit(String idProduit)
	{
		this.idProduit = idProduit;
	}
	String get_type()
	{
		return type;
	}
	private void set_type(String type)
	{
		this.type = type;
	}
	String get_serialNumber()
	{
		return serialNumber;
	}
	private void set_serialNumber(String sn)
	{
		this.serialNumber = sn;
	}
	String get_dateCode()
	{
		return dateCode;
	}
	void set_dateCode(String dateCode)
	{
		this.dateCode = dateCode;
	}

}
