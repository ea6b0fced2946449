/*
 * Renders a page for registering a book by title: it shows a keyword search form and, when
 * keywords are given, runs a book search through AmazonSearch and lists each match with its own
 * form that posts the ISBN to reg_book.jsp. The request parameters keywords, english and bookid
 * drive the whole page, and bookid is carried unchanged through the search form and into every
 * result form. Shared header, title and menu fragments are included in a fixed order around the
 * body, and request or result text goes through escapeHtml before it is written into the markup.
 */
package org.apache.jsp.reg;

import solrevex.AmazonSearch;
import solrevex.Book;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;

public final class reg_005fname_jsp extends HttpJspBase
        implements JspSourceDependent {

    /**
     * Never assigned in this class, so getDependants returns null.
     */
    private static List dependants;

    public Object getDependants() {
        return dependants;
    }

    /** Escapes text for use inside HTML content and attribute values. */
    private static String escapeHtml(String s) {
        // Null input yields null rather than an empty string; every call here passes a non-null
        // request value or a Book getter result.
        if (s == null)
            return null;
        // The initial capacity is only the input length; the builder grows when entities expand
        // the text, e.g. "a<b" (3 chars) becomes "a&lt;b" (6 chars).
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            // Single quotes must be escaped too, because the result rows build their attributes
            // with single-quoted values.
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void _jspService(HttpServletRequest request,
            HttpServletResponse response) throws IOException,
            ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        JspWriter out = null;
        JspWriter _jspx_out = null;
        PageContext _jspx_page_context = null;

        try {
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=UTF-8");
            // The page context is obtained with a session, an 8192-character buffer and autoflush
            // enabled; the getters that follow discard their results.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                    null, true, 8192, true);
            _jspx_page_context = pageContext;
            pageContext.getServletContext();
            pageContext.getServletConfig();
            pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            out.write('\n');

            // The query deliberately ends with "Keywords=" so that appending the URL-encoded
            // search text completes the request URL.
            final String AMAZONBASE = "http://webservices.amazon.co.jp/onca/xml"
                    + "?Service=AWSECommerceService"
                    + "&Version=2005-03-23"
                    + "&Operation=ItemSearch"
                    + "&ContentType=text%2Fxml"
                    + "&SubscriptionId=YOUR_SUBSCRIPTION_ID"
                    + "&SearchIndex=Books"
                    + "&ResponseGroup=Images,ItemAttributes,ItemIds"
                    + "&Keywords=";

            String url = AMAZONBASE;

            String keywords = request.getParameter("keywords");

            // A missing keywords parameter becomes empty, so the form echoes a blank field and no
            // search runs.
            if (keywords == null) keywords = "";

            // Search the US store instead of the Japanese one
            String english = request.getParameter("english");
            if (english != null && english.equals("on")) {
                // Only the first match is rewritten, switching the service host to the US store
                // while keeping the rest of the query.
                url = url.replaceFirst("co.jp/", "com/");
            }

            String oldBookId = request.getParameter("bookid");
            // A missing bookid becomes empty; the value is passed through hidden fields so that it
            // survives both the search round trip and the registration post.
            if (oldBookId == null)
                oldBookId = "";

            out.write("\n");
            out.write("<html>\n<head>\n");
            // Fragments are included without flushing, so their output lands in this page's buffer
            // in order.
            JspRuntimeLibrary.include(request,
                    response, "../htitle.jsp", out, false);
            out.write("\n\n<style type=\"text/css\">\nTH {\n    background-color: #DDFFDD\n}\n</style>\n<link rel=\"stylesheet\" href=\"../style/common.css\" TYPE=\"text/css\">\n</head>\n<BODY>\n");
            JspRuntimeLibrary.include(request,
                    response, "../title.jsp", out, false);
            out.write("\n<TABLE>\n");
            JspRuntimeLibrary.include(request,
                    response, "../menu.jsp", out, false);
            out.write("\n<TD valign=\"TOP\">\n<H2>書籍名で登録</H2>\n検索結果から登録するものを選んでください。\n<P>\n<form method=\"post\" action=\"reg_name.jsp\">\nキーワード\n<input type=\"text\" name=\"keywords\" value=\"");
            out.print(escapeHtml(keywords));
            out.write("\" size=\"80\" />\n<input type=\"submit\" value=\"検索\">\n<input type=\"checkbox\" name=\"english\" />米国Amazonで検索\n<input type=\"hidden\" name=\"bookid\" value=\"");
            out.print(escapeHtml(oldBookId));
            out.write("\" />\n<BR>書籍名またはその一部を入力してください\n</form>\n");
            // The search runs only when trimmed keywords are non-empty; for example "   " shows
            // just the form.
            if (keywords != null && !keywords.trim().equals("")) {
                // Encoding happens after the form has echoed the raw text; with UTF-8, a space
                // becomes "+" and non-ASCII characters become percent-escaped bytes.
                keywords = URLEncoder.encode(keywords, "UTF-8");
                url += keywords;
                AmazonSearch amazon = new AmazonSearch();
                Book[] books = amazon.find(url);
                // The reported count comes from the search itself and can exceed the rows listed
                // below, hence the hint to refine the keywords.
                out.println("<BR>" + amazon.getLastFound() + "件見つかりました。表示しきれていない場合はキーワードを追加してください");

                out.println("<TABLE><TH><TH>タイトル<TH>ISBN<TH>種類<TH>");

                for (int i = 0; i < books.length; i++) {
                    out.println("<TR>");
                    String[] images = books[i].getImages();
                    // Only the first image URL is used; a null entry prints a text placeholder
                    // instead of an img tag.
                    if (images[0] == null)
                        out.println("<TD>[No Image]");
                    else
                        out.println("<TD><img src='" + escapeHtml(images[0]) + "'>");
                    // The product link uses the ISBN as the ASIN path segment.
                    out.println("<TD><a href='http://www.amazon.co.jp/exec/obidos/ASIN/"
                            + escapeHtml(books[i].getISBN())
                            + "' target='_new'>"
                            + escapeHtml(books[i].getTitle()) + "</A>");
                    out.println("<TD>" + escapeHtml(books[i].getISBN()));
                    out.println("<TD>" + escapeHtml(books[i].getBinding()));
                    // Each row gets its own form, so submitting registers exactly that row's ISBN
                    // together with the carried bookid.
                    out.println("<TD><form method='POST' action='reg_book.jsp'>");
                    out
                            .println("       <input type='hidden' name='bookid' value='"
                                    + escapeHtml(oldBookId) + "'>");
                    out.println("       <input type='hidden' name='isbn'   value='"
                            + escapeHtml(books[i].getISBN()) + "'>");
                                    out.println("  <input type='submit' value='これを登録' /> </form>");
                }

                out.println("</TABLE>");
            }

            out.write("\n</TABLE>\n</body>\n</html>\n");
            out.write('\n');
        } catch (Throwable t) {
            // SkipPageException ends the page quietly; any other error discards the buffered
            // output and hands the exception to the page context's error handling.
            if (!(t instanceof SkipPageException)) {
                out = _jspx_out;
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                if (_jspx_page_context != null)
                    _jspx_page_context.handlePageException(t);
            }
        } finally {
            // Releasing in finally returns the page context even after an error.
            if (_jspxFactory != null)
                _jspxFactory.releasePageContext(_jspx_page_context);
        }
    }
}
