/*
 * Copies one Item element into plain fields in the constructor, each read through text, which
 * takes the first matching descendant at any depth. Image URLs fill a three-slot array by
 * imageTags index. Author elements and then Creator elements become one Creator list.
 */
package solrevex;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Amazon の応答の Item 一つ
 **/
public class Book{
    final static String[] imageTags = {"SmallImage", "MediumImage", "LargeImage"};

    private String isbn;
    private String title;
    private String binding;
    private String manufacturer;
    /* {小, 中, 大}, 画像がなければ null */
    private String[] images = new String[3];
    private Creator[] creators;

    Book(Element item){
	isbn = text(item, "ISBN");
	title = text(item, "Title");
	binding = text(item, "Binding");
	manufacturer = text(item, "Manufacturer");
	for(int i = 0; i < imageTags.length; i++){
	    NodeList l = item.getElementsByTagName(imageTags[i]);
	    // A missing size tag, or one without a URL, leaves that slot null.
	    if(l.getLength() > 0)
		images[i] = text((Element)l.item(0), "URL");
	}
	/* Author は「著」，Creator はその Role で */
	Vector<Creator> v = new Vector<Creator>();
	NodeList l = item.getElementsByTagName("Author");
	for(int i = 0; i < l.getLength(); i++)
	    v.add(new Creator("著", l.item(i).getTextContent()));
	// Creators follow all Authors, and each keeps its Role attribute as the role.
	l = item.getElementsByTagName("Creator");
	for(int i = 0; i < l.getLength(); i++)
	    v.add(new Creator(((Element)l.item(i)).getAttribute("Role"), l.item(i).getTextContent()));
	creators = v.toArray(new Creator[v.size()]);
    }

    /**
     * Returns null when tag is absent. AmazonSearch also calls it on the whole reply.
     */
    static String text(Element e, String tag){
	NodeList l = e.getElementsByTagName(tag);
	return l.getLength() == 0 ? null : l.item(0).getTextContent();
    }

    public String getISBN(){
	return isbn;
    }

    public String getTitle(){
	return title;
    }

    public String getBinding(){
	return binding;
    }

    public String getManufacturer(){
	return manufacturer;
    }

    public String[] getImages(){
	return images;
    }

    public Creator[] getCreators(){
	return creators;
    }
}
