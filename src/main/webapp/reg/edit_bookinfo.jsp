<%@ page contentType="text/html;charset=UTF-8" import="java.sql.*,javax.naming.InitialContext,javax.sql.DataSource" %>
<%@ include file="/WEB-INF/escape.jspf" %>
<%
/**
* 書籍情報(ISBN, タイトル, 出版社)の編集: title が送られたら保存する
**/
int bookId = Integer.parseInt(request.getParameter("book_id"));
DataSource ds = (DataSource)new InitialContext().lookup("java:comp/env/jdbc/solrevex");
Connection con = ds.getConnection();
try{
PreparedStatement stmt;
if(request.getParameter("title") != null){
    stmt = con.prepareStatement("update books set isbn=?, title=?, manufacturer=? where book_id=?");
    stmt.setString(1, request.getParameter("isbn"));
    stmt.setString(2, request.getParameter("title"));
    stmt.setString(3, request.getParameter("manufacturer"));
    stmt.setInt(4, bookId);
    stmt.executeUpdate();
    response.sendRedirect("../bookinfo.jsp?rent_book=-1&id=" + bookId);
    return;
}
stmt = con.prepareStatement("select isbn, title, manufacturer from books where book_id=?");
stmt.setInt(1, bookId);
ResultSet rs = stmt.executeQuery();
rs.next();
%>
<html>
<head>
<jsp:include page="../htitle.jsp" />
</head>
<BODY>
<jsp:include page="../title.jsp" />
<TABLE>
<jsp:include page="../menu.jsp" />
<TD valign="TOP">
<H2>書籍情報の編集</H2>
<form method="POST" action="edit_bookinfo.jsp">
<input type="hidden" name="book_id" value="<%= bookId %>" />
<table>
<tr><TH>ISBN<TD><input type="text" name="isbn" value="<%= escapeHtml(rs.getString(1)) %>" size="20" />
<tr><TH>タイトル<TD><input type="text" name="title" value="<%= escapeHtml(rs.getString(2)) %>" size="80" />
<tr><TH>出版社<TD><input type="text" name="manufacturer" value="<%= escapeHtml(rs.getString(3)) %>" size="40" />
</table>
<input type="submit" value="保存" />
</form>
<% }finally{ con.close(); } %>
</TABLE>
</body>
</html>
