/*
 * Holds one test result: id, lot number, sequence number, type, date string, product and result,
 * all fixed at construction. JDOM copies type, date and result and the product's fields into the
 * XML and uses the date in the file name. toString renders an indented block that embeds the
 * product's block.
 */
package fr.la.importdyntesteurdata;

public class Test
{
	private String idTest;
	private int numLot;
	private int num;
	private String type;
	private String date;
	private Produit produit;
	private String result;


	public Test(String idTest, int numLot, int num, String type, String date, Produit produit, String result)
	{
		set_idTest(idTest);
		set_numLot(numLot);
		set_num(num);
		set_date(date);
		set_type(type);
		set_produit(produit);
		set_result(result);
	}

	@Override
	public String toString()
	{
		String s =" |\t Test : \n";
		s+=" |\t ------\n";
		s+=" |\t |\t id : "+get_idTest()+"\n";
		s+=" |\t |\t lot : "+get_numLot()+"\n";
		s+=" |\t |\t num : "+get_num()+"\n";
		s+=" |\t |\t type : "+get_type()+"\n";
		s+=" |\t |\t date : "+get_date()+"\n";
		s+=" |\t |\t result : "+get_result()+"\n";
		// A test without a product prints "AUCUN" in place of the product block.
		if( null != get_produit() )
		{
			s+=get_produit().toString();
		}
		else
		{
			s+=" |\t |\t produit : AUCUN\n";
		}
		s+=" |\t ------\n";
		return s;
	}

	String get_idTest()
	{
		return idTest;
	}
	private void set_idTest(String idTest)
	{
		this.idTest = idTest;
	}
	int get_numLot()
	{
		return numLot;
	}
	private void set_numLot(int numLot)
	{
		this.numLot = numLot;
	}
	int get_num()
	{
		return num;
	}
	private void set_num(int num)
	{
		this.num = num;
	}
	String get_type()
	{
		return type;
	}
	private void set_type(String type)
	{
		this.type = type;
	}
	/**
	 * Used as given, between brackets, in the XML file name, so its characters go straight into
	 * the path.
	 */
	String get_date()
	{
		return date;
	}
	private void set_date(String date)
	{
		this.date = date;
	}
	Produit get_produit()
	{
		return produit;
	}
	private void set_produit(Produit produit)
	{
		this.produit = produit;
	}
	String get_result()
	{
		return result;
	}
	private void set_result(String result)
	{
		this.result = result;
	}

}
