/*
 * Downloads the XML reply at a URL, parses it into a DOM tree and makes one Book per Item element,
 * in document order. find also stores the reply's TotalResults, which getLastFound returns until
 * the next find.
 */
package solrevex;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Amazon E-Commerce Service の問い合わせ
 **/
public class AmazonSearch{
    private int lastFound = 0;

    /**
     * url の応答の Item を Book にする.
     **/
    public Book[] find(String url) throws Exception{
	InputStream in = new URL(url).openStream();
	Element root;
	try{
	    root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
	}finally{
	    in.close();
	}
	String total = Book.text(root, "TotalResults");
	// No TotalResults element gives 0, and a non-numeric value throws.
	lastFound = (total == null) ? 0 : Integer.parseInt(total.trim());
	NodeList items = root.getElementsByTagName("Item");
	Book[] books = new Book[items.getLength()];
	for(int i = 0; i < books.length; i++)
	    books[i] = new Book((Element)items.item(i));
	return books;
    }

    /**
     * 直前の find で見つかった件数(TotalResults)
     **/
    public int getLastFound(){
	return lastFound;
    }
}
