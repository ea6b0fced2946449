<%@ page pageEncoding="UTF-8" %><TR><TD valign="TOP">
<a href="<%= request.getContextPath() %>/find_isbn.jsp">ISBNで検索</a><BR>
<a href="<%= request.getContextPath() %>/reg/reg_name.jsp">書籍名で登録</a>
