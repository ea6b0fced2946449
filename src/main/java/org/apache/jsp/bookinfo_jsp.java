/*
 * Renders one book's detail page. It reads the book id and an optional borrower id from the
 * request, records the loan first when a borrower is given, then loads the book row, its authors
 * and every user name before writing any HTML. All database work ends, with the connection closed
 * in a finally block, before the body is printed, so the markup only reads local variables.
 * Strings from the database or request go through escapeHtml before output, while the registration
 * date and numeric user ids are printed as they are. An exception discards buffered output and is
 * passed to the page context's error handling.
 */
package org.apache.jsp;

import solrevex.BookInfo;
import solrevex.Creator;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.sql.DataSource;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;

public final class bookinfo_jsp extends HttpJspBase
    implements JspSourceDependent {

  private static List _jspx_dependants;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Replaces the five HTML-special characters with entities so text can sit in element content or
   * in single- or double-quoted attributes. String.valueOf turns null into the word null, so a
   * missing value prints as that text. Example: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
   */
  private static String escapeHtml(Object value) {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF-8");
      // Requests a session, an 8192-byte output buffer and autoflush. The buffer is what lets the
      // catch block below clear partial output before error handling.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

/**
* 貸出処理と書籍情報の表示
**/
      out.write('\n');
Connection con = null;
String title = null;
String isbn = null;
Creator[] authors = null;
Date regDate = null;
String manuf = null;
// Stays -1 only when no book row matches, because getInt returns 0 for a NULL user_id.
int userId = -1;
// Maps user name to user id, so when two users share a name only the last id read is kept.
HashMap<String, Integer> idmap = new HashMap<String, Integer>();
// Zero means no loan is requested; the detail links from the search page pass -1, which also
// records no loan.
int rent_book = 0;


      out.write("\n");
      out.write("\n");
      out.write("<html>\n");
      out.write("<head>\n");
      out.write(" ");
      JspRuntimeLibrary.include(request, response, "htitle.jsp", out, false);
      out.write("\n");
      out.write("<style type=\"text/css\">\n");
      out.write("TH {\n");
      out.write("    background-color: #DDFFDD\n");
      out.write("}\n");
      out.write("</style>\n");
      out.write("<link rel=\"stylesheet\" href=\"style/common.css\" TYPE=\"text/css\">\n");
      out.write("<script language=\"JavaScript\">\n");
      out.write("    function deleteBook(x){\n");
      out.write("        if(confirm(\"この書籍の情報を削除しますか？\")){\n");
      out.write("            document.delete_book.submit();\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("    function rent(){\n");
      out.write("        if(0 == document.getElementsByName(\"rent_book\")[0].selectedIndex){\n");
      out.write("            alert(\"ユーザを指定してください。\");\n");
      out.write("        }else {\n");
      out.write("            document.rent_form.submit();\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("</script>\n");
      out.write("</head>\n");
      out.write("<BODY>\n");
      JspRuntimeLibrary.include(request, response, "title.jsp", out, false);
      out.write("\n");
      out.write("<TABLE>\n");
      JspRuntimeLibrary.include(request, response, "menu.jsp", out, false);
      out.write("\n");
      out.write("<TD>\n");

// The value "0" leaves rent_book at 0, and any other value is parsed. A non-numeric value throws
// NumberFormatException, which reaches the catch at the end of the method.
if(!request.getParameter("rent_book").equals("0")){
    rent_book = Integer.parseInt(request.getParameter("rent_book"));
}
InitialContext ic = new InitialContext();
DataSource ds = (DataSource)ic.lookup ("java:comp/env/jdbc/solrevex");
con = ds.getConnection();
try{

PreparedStatement stmt, stmta;
stmt = con.prepareStatement("select isbn, title, reg_date, manufacturer, user_id  from books where books.book_id=? ");

stmta = con.prepareStatement("select arole, name from author where book_id=?");
// Only a positive borrower id writes the loan, and it runs before the select so the page already
// shows the new borrower. Example: rent_book=3&id=12 sets user_id 3 on book 12.
if(rent_book > 0){
    PreparedStatement s = con.prepareStatement("update books set user_id=? where book_id=?");
    s.setInt(1,rent_book);
    s.setInt(2,Integer.parseInt(request.getParameter("id")));
    s.executeUpdate();
    s.close();
}

stmt.setInt(1, Integer.parseInt(request.getParameter("id")));
stmta.setInt(1, Integer.parseInt(request.getParameter("id")));

ResultSet rs = stmt.executeQuery();

// If several rows matched, the last one wins; if none matched, the fields stay null and userId
// stays -1.
while(rs.next()){
    isbn = rs.getString(1);
    title = rs.getString(2);
    regDate = rs.getDate(3);
    manuf = rs.getString(4);
    userId = rs.getInt(5);
}
rs.close();
stmt.close();
// 著者を取ってくる
rs = stmta.executeQuery();
Vector<Creator> v = new Vector<Creator>();
while(rs.next()){
    v.add(new Creator(rs.getString(1), rs.getString(2)));
}

// An empty author result gives a zero-length array, so the author loop below prints nothing.
authors = v.toArray(new Creator[v.size()]);
rs.close();
stmta.close();
stmt = 
    con.prepareStatement("select user_id, name from user_info");
rs = stmt.executeQuery();
while(rs.next()){    
    idmap.put(rs.getString(2), rs.getInt(1));
}
stmt.close();
rs.close();
}finally{
con.close();
}


      out.write("\n");
      out.write("<H2>書籍情報</H2>\n");
      out.write("<H3>『");
      out.print(escapeHtml(title));
      out.write("』</H3>\n");

    // A null ISBN or the marker string for books awaiting registration skips the cover lookup.
    // Image slot 1 is shown as the picture and slot 2 as its link target; a null slot 1 prints a
    // placeholder text.
    if(isbn != null && !isbn.equals("！要登録！")){
        BookInfo info = BookInfo.getInfoByISBN(isbn);
        String[] images = info.getImage();
        if(images[1] == null){
            out.println("[No Image]");
        } else {
            out.println("<a href='"+escapeHtml(images[2])+"'><img src='"+escapeHtml(images[1])+"'></a>");
        }
    }

      out.write("\n");
      out.write("<table>\n");
      out.write("<tr>\n");
      out.write("<TH>ISBN<TD> ");

        // A book without a usable ISBN gets a form instead, which posts the book id and title to
        // the registration page.
        if(isbn != null && !isbn.equals("！要登録！")){
            out.println(escapeHtml(isbn));
        } else {
            out.println("<form action='reg/reg_name.jsp' method='POST'>");
            out.println("未登録<input type='hidden' name='bookid' value='"+escapeHtml(request.getParameter("id"))+"' />");
            out.println("<input type='hidden' name='keywords' value='"+escapeHtml(title)+"'/>");
            out.println("<input type='submit' value='更新' >");
            out.println("</form>");
        }
    
      out.write("\n");
      out.write("<TR>\n");
      out.write("<TH>出版社<TD> ");
      out.print(escapeHtml(manuf));
      out.write("\n");
      out.write("<TR>\n");
      out.write("<TH>詳細\n");
      out.write("<TD><a href='http://www.amazon.co.jp/exec/obidos/ASIN/");
      out.print(escapeHtml(isbn));
      out.write("'>Amazonの情報</A>\n");
      out.write("<TR>\n");
      out.write("<TH>登録日\n");
      out.write("<TD>");
      // Printed through Date.toString, so the value reads as yyyy-mm-dd, or as null when no row
      // was found.
      out.print(regDate);
      out.write("\n");
      out.write("<TR>\n");
      out.write("<TH>著者\n");
      out.write("<TD>\n");

for(int i = 0; i < authors.length; i++){
    out.println(escapeHtml(authors[i].getRole()) 
             + ":" + escapeHtml(authors[i].getName()) + "<BR>");
}

      out.write("\n");
      out.write("<TR>\n");
      out.write("<TH>\n");
      out.write("<TD>\n");
      out.write("   ");

Set<String> keyset = idmap.keySet();
    // The borrower list opens with an empty placeholder option, and rent() refuses to submit while
    // it is selected. The form reloads this page with rent_book and id. Options follow the
    // HashMap's iteration order, not name order.
    out.println("<form name='rent_form' action='bookinfo.jsp' method='GET'><select name='rent_book'>");
    out.println("<option value=''>-");
    for(String key : keyset){
        out.println("<option value='"+idmap.get(key)+"'>"+escapeHtml(key));
    }
    out.println("</select>");
    out.println("<input type=hidden name=id value='"+escapeHtml(request.getParameter("id"))+"'>");
    out.println("<input onClick='javascript:rent()' type='button' value='借りる'></form>");
    // Searches for the name whose id equals the book's user_id, comparing by unboxing the Integer,
    // and stops at the first match. A user_id with no matching user prints nothing.
    if(userId != -1) {
        for(String key : keyset){
            if(idmap.get(key) == userId){
                out.println(escapeHtml(key)+" に貸出中");
                break;
                
            }
        }
    }
    
      out.write("\n");
      out.write("<TR>\n");
      out.write("</table>\n");
      // The delete button submits only after deleteBook's confirmation dialog. The edit button
      // navigates by URL with the same id.
      out.write("<form name=\"delete_book\" action=\"reg/delete_book.jsp\" method=\"POST\">\n");
      out.write("        <input type=\"hidden\" name=\"bookid\" value=\"");
      out.print(escapeHtml(request.getParameter("id")));
      out.write("\" />\n");
      out.write("        <input type=\"button\" value=\"情報を削除\" onClick=\"javascript:deleteBook(");
      out.print(escapeHtml(request.getParameter("id")));
      out.write(")\" />\n");
      out.write("        <input type=\"button\" value=\"情報を編集\" onClick=\"javascript:location.href='reg/edit_bookinfo.jsp?book_id=");
      out.print(escapeHtml(request.getParameter("id")));
      out.write("'\" />\n");
      out.write("    </form>\n");
      out.write("</TABLE>\n");
      out.write("</body>\n");
      out.write("</html>\n");
      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException marks a deliberate stop of the page, so only other throwables clear the
      // buffer and go to the error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Returns the page context to the factory on every path, including after errors.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
