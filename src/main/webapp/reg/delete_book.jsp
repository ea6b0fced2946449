<%@ page contentType="text/html;charset=UTF-8" import="java.sql.*,javax.naming.InitialContext,javax.sql.DataSource" %>
<%
/**
* 書籍とその著者の削除
**/
int bookId = Integer.parseInt(request.getParameter("bookid"));
DataSource ds = (DataSource)new InitialContext().lookup("java:comp/env/jdbc/solrevex");
Connection con = ds.getConnection();
try{
PreparedStatement stmt = con.prepareStatement("delete from author where book_id=?");
stmt.setInt(1, bookId);
stmt.executeUpdate();
stmt = con.prepareStatement("delete from books where book_id=?");
stmt.setInt(1, bookId);
stmt.executeUpdate();
}finally{
con.close();
}
response.sendRedirect("../find_isbn.jsp");
%>
