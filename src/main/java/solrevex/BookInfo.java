/*
 * Builds an ItemLookup URL for one ISBN and asks the Japanese store, then the US store when no
 * Item came back. It keeps the first Book, or null.
 */
package solrevex;

import java.net.URLEncoder;

/**
 * ISBN で Amazon から引いた書籍の情報
 **/
public class BookInfo{
    final static String LOOKUPBASE = "http://webservices.amazon.co.jp/onca/xml"
	+ "?Service=AWSECommerceService"
	+ "&Version=2005-03-23"
	+ "&Operation=ItemLookup"
	+ "&ContentType=text%2Fxml"
	+ "&SubscriptionId=YOUR_SUBSCRIPTION_ID"
	+ "&ResponseGroup=Images,ItemAttributes"
	+ "&ItemId=";

    /* 見つからなければ null */
    private Book book;

    /**
     * ISBN-13 は ISBN-10(ASIN)にして日本の Amazon で，なければ米国の Amazon で引く.
     **/
    public static BookInfo getInfoByISBN(String isbn) throws Exception{
	// Only exactly thirteen digits are converted, and any other input is sent as given.
	if(isbn.matches("[0-9]{13}"))
	    isbn = IsbnUtil.toOldSystem(isbn);
	String url = LOOKUPBASE + URLEncoder.encode(isbn, "UTF-8");
	Book[] books = new AmazonSearch().find(url);
	if(books.length == 0)
	    books = new AmazonSearch().find(url.replaceFirst("co.jp/", "com/"));
	BookInfo info = new BookInfo();
	if(books.length > 0)
	    info.book = books[0];
	return info;
    }

    public Book getBook(){
	return book;
    }

    /**
     * {小, 中, 大} の画像の URL, なければ null
     **/
    public String[] getImage(){
	return (book == null) ? new String[3] : book.getImages();
    }
}
