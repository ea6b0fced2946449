/*
 * Drives the web pages over HTTP and checks both their HTML and the PostgreSQL rows behind them.
 * connect empties author, books and user_info once, and each test then inserts its own users and
 * books through user and book, using the returned ids. page expects status 200, while open alone
 * is used where an error status is wanted.
 */
package solrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static solrevex.RegBookTableTest.rows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The pages in Tomcat (started by the pom), looking up the Amazon stand-in in stubs/. */
public class PagesIT {
    static final String APP = "http://localhost:8080/solrevex/";
    static Connection con;

    @BeforeClass
    public static void connect() throws Exception {
        con = DriverManager.getConnection(RegBookTableTest.URL, "solrevex", "");
        // Rows are cleared once per class, not per test, so assertions go by each test's own ids
        // and titles.
        con.createStatement().execute("delete from author; delete from books; delete from user_info");
    }

    @AfterClass
    public static void close() throws Exception {
        con.close();
    }

    /** GET, or POST when name/value pairs are given. */
    static String page(String path, String... form) throws Exception {
        HttpURLConnection http = open(path);
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2)
                body.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            http.setDoOutput(true);
            OutputStream out = http.getOutputStream();
            out.write(body.substring(1).getBytes("UTF-8"));
            out.close();
        }
        // getResponseCode sends the request, and any status but 200 fails here, before
        // getInputStream could throw for an error status.
        assertEquals(200, http.getResponseCode());
        InputStream in = http.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0;)
            bytes.write(b);
        return bytes.toString("UTF-8");
    }

    /** A request that waits at most 10 s for its answer. */
    static HttpURLConnection open(String path) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(APP + path).openConnection();
        http.setReadTimeout(10000);
        return http;
    }

    static int value(String sql, Object... params) throws Exception {
        // rows ends each row with a line break, which trim removes: "3" plus a line break gives 3,
        // while two rows or a null value make parseInt throw.
        return Integer.parseInt(rows(con, sql, params).trim());
    }

    static int user(String name) throws Exception {
        // The returning clause turns the insert into a one-row result, which is what rows and
        // value need.
        return value("insert into user_info(user_id, name) values(nextval('seq_user_id'), ?) returning user_id", name);
    }

    static int book(String isbn, String title, String date, int user) throws Exception {
        // date is cast in SQL from text, and every book gets the same manufacturer. user -1 marks
        // a book lent to nobody, as the import and the return page leave it.
        return value("insert into books(book_id, isbn, title, reg_date, manufacturer, user_id)"
                + " values(nextval('seq_book_id'), ?, ?, ?::date, '技術評論社', ?) returning book_id", isbn, title, date, user);
    }

    @Test
    public void findIsbnListsBooksHoldingAFragmentNewestFirst() throws Exception {
        int user = user("山田");
        int older = book("4774100013", "古い本", "2001-01-01", user);
        int newer = book("9784774100213", "新しい本", "2002-02-02", -1);
        book("4774100099", "ほかの本", "2003-03-03", -1);
        // The two fragments are split by an ideographic space. 0001 is in 4774100013 and 00213 is
        // in 9784774100213, while 4774100099 holds neither, so two rows are expected.
        String html = page("find_isbn.jsp", "keywords", "0001　00213");
        assertEquals(2, html.split("<TR class=").length - 1);
        assertTrue(html.indexOf("新しい本") < html.indexOf("古い本"));
        assertTrue(html.contains("<A HREF='bookinfo.jsp?rent_book=-1&id=" + newer + "'>新しい本</a>"));
        assertTrue(html.contains("<TD><pre>2001-01-01\n<TD>技術評論社"));
        assertTrue(html.contains("<a href='user_info.jsp?book_id=-1&userid=" + user + "'>山田</a>"));
        assertTrue(html.contains("id=" + older + "'>古い本</a>"));
        // Without keywords the page is expected to list every book, so its row count must equal
        // the table count.
        assertEquals(value("select count(*) from books"), page("find_isbn.jsp").split("<TR class=").length - 1);
    }

    @Test
    public void findIsbnWithImagesShowsSmallCovers() throws Exception {
        int known = book("4774100072", "Javaネットワーク", "2001-01-01", -1);
        book("4774100999", "知られていない本", "2001-01-01", -1);
        // The third book, whose isbn column holds ！要登録！, is matched by the keyword 要登録 and so also
        // goes through the image column.
        book("！要登録！", "題だけの本", "2001-01-01", -1);
        String html = page("find_isbn.jsp", "keywords", "4774100072 4774100999 要登録", "with_image", "on");
        assertTrue(html.contains("<a href='bookinfo.jsp?rent_book=-1&id=" + known
                + "'><img src='http://images.amazon.com/images/P/4774100072.09.THUMBZZZ.jpg'></a>"));
        // At least one of the books with no catalogue cover shows [No Image].
        assertTrue(html.contains("[No Image]"));
    }

    @Test
    public void regNameListsStoreMatches() throws Exception {
        String html = page("reg/reg_name.jsp", "keywords", "java", "bookid", "7");
        assertTrue(html.contains("12件見つかりました"));
        // Twelve matches are counted but only ten register buttons appear, because each reply
        // carries at most ten items.
        assertEquals(10, html.split("これを登録").length - 1);
        assertTrue(html.contains("<TD><img src='http://images.amazon.com/images/P/4774100013.09.THUMBZZZ.jpg'>"));
        assertTrue(html.contains("<TD>4774100013\n<TD>単行本"));
        // The bookid sent in is carried into each item's hidden fields, next to that item's ISBN.
        assertTrue(html.contains("name='bookid' value='7'>\n       <input type='hidden' name='isbn'   value='4774100013'>"));

        html = page("reg/reg_name.jsp", "keywords", "夏目 漱石");
        assertTrue(html.contains("value=\"夏目 漱石\""));
        assertTrue(html.contains("2件見つかりました") && html.contains("吾輩は猫である") && html.contains("坊っちゃん"));

        // english=on is expected to search the US catalogue, where Head First Java is one of three
        // matches.
        html = page("reg/reg_name.jsp", "keywords", "java", "english", "on");
        assertTrue(html.contains("3件見つかりました") && html.contains("Head First Java"));

        html = page("reg/reg_name.jsp", "keywords", " ");
        assertTrue(html.contains("name=\"keywords\"") && !html.contains("件見つかりました"));
    }

    @Test
    public void bookInfoShowsCoverAuthorsAndBorrower() throws Exception {
        int user = user("鈴木");
        int id = book("9784774100064", "Java言語仕様", "2004-04-04", user);
        // returning 1 gives the inserts a result set, since rows runs everything through
        // executeQuery.
        rows(con, "insert into author values(?, '著', 'Gosling'), (?, '翻訳', '村上') returning 1", id, id);
        String html = page("bookinfo.jsp?rent_book=0&id=" + id);
        assertTrue(html.contains("『Java言語仕様』"));
        // Covers for the ISBN-13 9784774100064 use the ISBN-10 4774100064, with the large image
        // linked around the medium one.
        assertTrue(html.contains("<a href='http://images.amazon.com/images/P/4774100064.09.LZZZZZZZ.jpg'>"
                + "<img src='http://images.amazon.com/images/P/4774100064.09.MZZZZZZZ.jpg'></a>"));
        assertTrue(html.contains("9784774100064") && html.contains("技術評論社") && html.contains("2004-04-04"));
        assertTrue(html.contains("著:Gosling<BR>") && html.contains("翻訳:村上<BR>"));
        assertTrue(html.contains("<option value='" + user + "'>鈴木"));
        assertTrue(html.contains("鈴木 に貸出中"));

        assertTrue(page("bookinfo.jsp?rent_book=0&id=" + book("4774100999", "知られていない本", "2001-01-01", -1))
                .contains("[No Image]"));

        id = book("！要登録！", "題だけの本", "2001-01-01", -1);
        html = page("bookinfo.jsp?rent_book=0&id=" + id);
        assertTrue(html.contains("<form action='reg/reg_name.jsp' method='POST'>\n未登録<input type='hidden' name='bookid' value='"
                + id + "' />\n<input type='hidden' name='keywords' value='題だけの本'/>"));

        // Nine requests are one more than the pool of eight, so the last one only gets a 500 if
        // the earlier failures gave their connections back. The read timeout from open keeps a
        // stuck request from hanging the test.
        for (int i = 0; i < 9; i++) // a failed page gives its connection back to the pool of 8
            assertEquals(500, open("bookinfo.jsp?rent_book=-1&id=x").getResponseCode());
    }

    @Test
    public void lendingSetsTheBorrower() throws Exception {
        int user = user("高橋");
        int id = book("4774100080", "Javaサーブレット", "2001-01-01", -1);
        // Opening bookinfo with rent_book set to a user id lends the book: the page shows the
        // borrower, and books.user_id holds that id.
        assertTrue(page("bookinfo.jsp?rent_book=" + user + "&id=" + id).contains("高橋 に貸出中"));
        assertEquals(user, value("select user_id from books where book_id = ?", id));
    }

    @Test
    public void regBookStoresTheChosenItem() throws Exception {
        // An empty bookid asks the page to add a new book from the item found for the ISBN.
        String html = page("reg/reg_book.jsp", "bookid", "", "isbn", "4774100021");
        assertTrue(html.contains("『はじめてのJava』") && html.contains("監修:佐藤一郎<BR>"));
        int id = value("select book_id from books where isbn = ?", "4774100021");
        // reg_date = current_date prints as t, PostgreSQL's text for true, and user_id -1 means
        // not lent.
        assertEquals("はじめてのJava|技術評論社|t|-1\n", rows(con,
                "select title, manufacturer, reg_date = current_date, user_id from books where book_id = ?", id));
        // The Author is stored with role 著 and the Creator with its Role, as Book builds them.
        assertEquals("著|鈴木花子\n監修|佐藤一郎\n", rows(con, "select arole, name from author where book_id = ?", id));

        id = book("！要登録！", "実践Java", "2001-01-01", -1);
        // An existing bookid makes the page fill in that row's isbn instead of adding a row.
        page("reg/reg_book.jsp", "bookid", "" + id, "isbn", "4774100048");
        assertEquals("4774100048\n", rows(con, "select isbn from books where book_id = ?", id));

        int count = value("select count(*) from books");
        assertTrue(page("reg/reg_book.jsp", "bookid", "", "isbn", "4774100994").contains("見つからない"));
        assertEquals(count, value("select count(*) from books"));
    }

    @Test
    public void deleteRemovesTheBookAndItsAuthors() throws Exception {
        int id = book("4774100102", "Java並行処理", "2001-01-01", -1);
        rows(con, "insert into author values(?, '著', '加藤') returning 1", id);
        assertTrue(page("reg/delete_book.jsp", "bookid", "" + id).contains("name=\"find_form\""));
        assertEquals(0, value("select count(*) from books where book_id = ?", id));
        assertEquals(0, value("select count(*) from author where book_id = ?", id));
    }

    @Test
    public void editUpdatesTheBook() throws Exception {
        int id = book("4774100110", "Java逆引き辞典", "2001-01-01", -1);
        String html = page("reg/edit_bookinfo.jsp?book_id=" + id);
        assertTrue(html.contains("value=\"4774100110\"") && html.contains("value=\"Java逆引き辞典\"")
                && html.contains("value=\"技術評論社\""));
        page("reg/edit_bookinfo.jsp", "book_id", "" + id, "isbn", "4774100129", "title", "Javaの道具箱",
                "manufacturer", "秀和システム");
        assertEquals("4774100129|Javaの道具箱|秀和システム\n",
                rows(con, "select isbn, title, manufacturer from books where book_id = ?", id));

        for (int i = 0; i < 9; i++) // a deleted book: the page fails and gives its connection back
            assertEquals(500, open("reg/edit_bookinfo.jsp?book_id=0").getResponseCode());
    }

    @Test
    public void userInfoListsLentBooksAndReturnsOne() throws Exception {
        int user = user("伊藤");
        int kept = book("4774100137", "吾輩は猫である", "2001-01-01", user);
        int returned = book("4774100145", "坊っちゃん", "2001-01-01", user);
        // book_id=-1 shows the user's lent books without returning any, and each one carries a 返却
        // link naming that book.
        String html = page("user_info.jsp?book_id=-1&userid=" + user);
        assertTrue(html.contains("伊藤"));
        assertTrue(html.contains("<a href='bookinfo.jsp?rent_book=-1&id=" + kept + "'>吾輩は猫である</a>"));
        assertTrue(html.contains("<a href='user_info.jsp?book_id=" + returned + "&userid=" + user + "'>返却</a>"));
        // Following the 返却 link returns that book: it leaves the list, and its user_id goes back
        // to -1.
        html = page("user_info.jsp?book_id=" + returned + "&userid=" + user);
        assertFalse(html.contains("坊っちゃん"));
        assertTrue(html.contains("吾輩は猫である"));
        assertEquals(-1, value("select user_id from books where book_id = ?", returned));
    }
}
