/*
 * Serves a search page that lists books whose ISBN contains any of the space-separated keywords,
 * with the newest registration first and an optional cover image per row. The keywords are cleaned
 * and split, each word adds one "isbn ilike ?" condition, and the words are then bound as %word%
 * patterns in the same order. Each row links to the detail page with rent_book=-1, so that page
 * shows the book without recording a loan. When the book is lent, the row also links the
 * borrower's name to the user page.
 */
package org.apache.jsp;

import solrevex.BookInfo;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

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

public final class find_005fisbn_jsp extends HttpJspBase
    implements JspSourceDependent {

  private static List _jspx_dependants;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Entity-escapes &, <, >, " and ' in the same way as the detail page; a null value becomes the
   * text null.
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
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


      out.write('\n');
      out.write("<html>\n");
      out.write("<head>\n");
      JspRuntimeLibrary.include(request, response, "htitle.jsp", out, false);
      out.write("\n");
      out.write("\n");
      out.write("<style type=\"text/css\">\n");
      out.write("TH {\n");
      out.write("    background-color: #DDFFDD\n");
      out.write("}\n");
      out.write("</style>\n");
      out.write("<link rel=\"stylesheet\" href=\"style/common.css\" TYPE=\"text/css\">\n");
      out.write("<script language=\"javascript\">\n");
      out.write("function checkImage(){\n");
      out.write("    if(document.getElementsByName(\"keywords\")[0].value == \"\" && document.getElementsByName(\"with_image\")[0].checked){\n");
      out.write("        if(!confirm(\"キーワードを指定しないと時間がかかりますが、続行しますか？\")){\n");
      out.write("            return false;\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("    document.find_form.submit();\n");
      out.write("}\n");
      out.write("</script>\n");
      out.write("</head>\n");
      out.write("<BODY>\n");
      JspRuntimeLibrary.include(request, response, "title.jsp", out, false);
      out.write("\n");
      out.write("<TABLE>\n");
      JspRuntimeLibrary.include(request, response, "menu.jsp", out, false);
      out.write("\n");
      out.write("<TD valign=\"TOP\">\n");
      out.write("<form name=\"find_form\" action=\"find_isbn.jsp\" method=\"POST\">\n");
      out.write("    ISBNで検索\n");
      out.write("    ");

    String keywords = request.getParameter("keywords");
    String sql = null;
    // True only when the parameter equals "on", which is what a browser sends for a checked
    // checkbox without a value attribute.
    boolean with_image =
        ((request.getParameter("with_image") == null) ? false 
         : request.getParameter("with_image").equals("on")); 
	    // Ideographic spaces become ordinary spaces, and quotes, % and ? are blanked. A user's %
	    // or ? therefore cannot change the wildcard pattern built below.
	    if(keywords == null){
            keywords = "";
        } else {
            keywords = keywords.replaceAll("　", " ");
            keywords = keywords.replace('\'',' ');
            keywords = keywords.replace('"',' ');
            keywords = keywords.replace('%',' ');
            keywords = keywords.replace('?',' ');
        }
    
    sql = 
	    "select book_id, isbn, title, reg_date, manufacturer, user_info.name, books.user_id "
        + " from books left join user_info on books.user_id=user_info.user_id";
    // 検索語はプレースホルダで渡す
    String[] k = null;
	    // keywords is never null at this point, so the condition is always added. Splitting after
	    // trim avoids a leading empty word. Example: "4061 4087" gives two words and "where isbn
	    // ilike ? or isbn ilike ?". An empty search gives one empty word, bound as %%, which
	    // matches every non-null ISBN.
	    if(keywords != null){
            k = keywords.replaceAll("　", " ").trim().split(" +");
            String _where = " where isbn ilike ?";
            for(int i = 1; i < k.length; i++){
                _where += " or isbn ilike ?";
            }
            sql += _where;
	    }
	    sql += " order by reg_date desc";

      out.write("\n");
      out.write("    <input type=\"text\" value=\"");
      out.print(escapeHtml(keywords));
      out.write("\" size=\"60\" name=\"keywords\">\n");
      out.write("    <input type=\"button\" onClick=\"javascript:checkImage()\" value=\"検索\">\n");
      out.write("    <input type=\"checkbox\" name=\"with_image\">画像付き\n");
      out.write("</form>\n");
      out.write("<table border=1 cellspacing=\"0\">\n");

    // The extra header column appears only when images are requested, matching the extra cell
    // written per row.
    if(with_image){
        out.println("<TH>");
    }

      out.write("\n");
      out.write("<TH>ISBN/ASIN<TH>タイトル\n");
      out.write("<TH>登録日\n");
      out.write("<TH>出版社\n");
      out.write("<TH>貸出\n");

Connection con = null;
InitialContext ic = new InitialContext();
DataSource ds = (DataSource)ic.lookup ("java:comp/env/jdbc/solrevex");
con = ds.getConnection();
try{

PreparedStatement stmt = con.prepareStatement(sql);
// Placeholders are numbered from 1 in the same order the conditions were appended. Each word is
// wrapped in % so it matches anywhere in the ISBN, case-insensitively under ilike.
if(k != null){
    for(int i = 0; i < k.length; i++){
        stmt.setString(i + 1, "%" + k[i].trim() + "%");
    }
}
ResultSet rs = stmt.executeQuery();
// Flips after each row, so rows alternate EVEN, ODD, EVEN, starting with EVEN.
boolean odd = false; // 奇数行か？
while(rs.next()){
    if(odd){
        out.println("<TR class='ODD'>"); 	
    } else {
        out.println("<TR class='EVEN'>");
    }

    // ISBNs containing an ASCII or full-width exclamation mark are skipped, and the registration
    // marker contains one. Image slot 0 is used as the thumbnail here.
    if(with_image && rs.getString(2) != null && rs.getString(2).indexOf("!") < 0
       && rs.getString(2).indexOf("！") < 0){
        BookInfo info = BookInfo.getInfoByISBN(rs.getString(2));
        out.println("<TD>");
        if(info.getImage()[0] == null){
            out.println("[No Image]");
        } else {
            out.println("<a href='bookinfo.jsp?rent_book=-1&id="+ rs.getInt(1) + "'><img src='"+escapeHtml(info.getImage()[0])+"'></a>");
        }
    }

    out.println("<TD>"+ escapeHtml(rs.getString(2)));
    out.println("<TD><A HREF='bookinfo.jsp?rent_book=-1&id="
                 + rs.getInt(1) + "'>"
		         +escapeHtml(rs.getString(3))+"</a>");
    out.println("<TD><pre>"+ escapeHtml(rs.getString(4)));
    out.println("<TD>"+ escapeHtml(rs.getString(5)));
    // The left join leaves the name NULL for books that are not lent or that have no matching
    // user, which gives an empty cell.
    if(rs.getString(6) == null){
        out.println("<TD>");
    } else {
        out.println("<TD><a href='user_info.jsp?book_id=-1&userid="+
                    rs.getInt(7) + "'>" + 
                    escapeHtml(rs.getString(6)) + "</a>");
    }
    odd = !odd;
}

rs.close();
stmt.close();
}finally{
con.close();
}

      out.write("\n");
      out.write("</table>\n");
      out.write("</TABLE>\n");
      out.write("</body>\n");
      out.write("</html>\n");
      out.write('\n');
    } catch (Throwable t) {
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
