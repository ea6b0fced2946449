<%@ page contentType="text/html;charset=UTF-8" import="java.sql.*,javax.naming.InitialContext,javax.sql.DataSource" %>
<%@ include file="/WEB-INF/escape.jspf" %>
<%
/**
* ユーザが借りている書籍: book_id が 0 より大きければ，その書籍を返却してから表示する
**/
int bookId = Integer.parseInt(request.getParameter("book_id"));
int userId = Integer.parseInt(request.getParameter("userid"));
DataSource ds = (DataSource)new InitialContext().lookup("java:comp/env/jdbc/solrevex");
Connection con = ds.getConnection();
try{
PreparedStatement stmt;
if(bookId > 0){
    stmt = con.prepareStatement("update books set user_id=-1 where book_id=?");
    stmt.setInt(1, bookId);
    stmt.executeUpdate();
}
stmt = con.prepareStatement("select name from user_info where user_id=?");
stmt.setInt(1, userId);
ResultSet rs = stmt.executeQuery();
String name = rs.next() ? rs.getString(1) : "";
%>
<html>
<head>
<jsp:include page="htitle.jsp" />
<link rel="stylesheet" href="style/common.css" TYPE="text/css">
</head>
<BODY>
<jsp:include page="title.jsp" />
<TABLE>
<jsp:include page="menu.jsp" />
<TD valign="TOP">
<H2><%= escapeHtml(name) %> さんが借りている書籍</H2>
<table border=1 cellspacing="0">
<TH>タイトル<TH>
<%
stmt = con.prepareStatement("select book_id, title from books where user_id=? order by book_id");
stmt.setInt(1, userId);
rs = stmt.executeQuery();
boolean odd = false;
while(rs.next()){
    out.println("<TR class='" + (odd ? "ODD" : "EVEN") + "'>");
    out.println("<TD><a href='bookinfo.jsp?rent_book=-1&id=" + rs.getInt(1) + "'>" + escapeHtml(rs.getString(2)) + "</a>");
    out.println("<TD><a href='user_info.jsp?book_id=" + rs.getInt(1) + "&userid=" + userId + "'>返却</a>");
    odd = !odd;
}
}finally{
con.close();
}
%>
</table>
</TABLE>
</body>
</html>
