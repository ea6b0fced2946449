<%@ page contentType="text/html;charset=UTF-8" import="java.sql.*,javax.naming.InitialContext,javax.sql.DataSource,solrevex.*" %>
<%
/**
* 選んだ書籍の登録: bookid が空なら新しい書籍として，あればその書籍の ISBN を登録する
**/
String bookId = request.getParameter("bookid");
String isbn = request.getParameter("isbn");
Book book = BookInfo.getInfoByISBN(isbn).getBook();
if(book != null){
    DataSource ds = (DataSource)new InitialContext().lookup("java:comp/env/jdbc/solrevex");
    Connection con = ds.getConnection();
    try{
    PreparedStatement stmt;
    if(bookId == null || bookId.equals("")){
        ResultSet rs = con.createStatement().executeQuery("select nextval('seq_book_id')");
        rs.next();
        bookId = rs.getString(1);
        stmt = con.prepareStatement("insert into books(book_id, isbn, title, reg_date, manufacturer, user_id) values(?, ?, ?, current_date, ?, -1)");
        stmt.setInt(1, Integer.parseInt(bookId));
        stmt.setString(2, isbn);
        stmt.setString(3, book.getTitle());
        stmt.setString(4, book.getManufacturer());
        stmt.executeUpdate();
        stmt = con.prepareStatement("insert into author (book_id, arole, name) values(?, ?, ?)");
        Creator[] creators = book.getCreators();
        for(int i = 0; i < creators.length; i++){
            stmt.setInt(1, Integer.parseInt(bookId));
            stmt.setString(2, creators[i].getRole());
            stmt.setString(3, creators[i].getName());
            stmt.executeUpdate();
        }
    } else {
        stmt = con.prepareStatement("update books set isbn=? where book_id=?");
        stmt.setString(1, isbn);
        stmt.setInt(2, Integer.parseInt(bookId));
        stmt.executeUpdate();
    }
    }finally{
    con.close();
    }
    response.sendRedirect("../bookinfo.jsp?rent_book=-1&id=" + bookId);
    return;
}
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
Amazonに見つからないため登録できませんでした。
</TABLE>
</body>
</html>
