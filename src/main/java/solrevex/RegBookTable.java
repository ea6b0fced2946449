/*
 * Loads a tab-separated book list from books.utf8 into the books, author and user_info tables, one
 * book per non-blank line. A user name not yet seen is inserted with an id counted up from 1 and
 * remembered in a map. The name "---" is mapped to -1 in advance, so those books get no user row.
 * Book ids come from the seq_book_id sequence, each book gets one author row with a fixed role,
 * and any exception stops the run after printing its stack trace.
 */
package solrevex;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

public class RegBookTable{
    public static void main(String[] args){
	try{
	    int max_userid = 0;
	    HashMap<String, Integer> store = new HashMap<String, Integer>();
	    store.put("---", -1);

	    BufferedReader reader = 
		new BufferedReader(new InputStreamReader(new FileInputStream("books.utf8"),"UTF-8"));
	    String line;

	    // Loads the PostgreSQL JDBC driver class so DriverManager can handle the jdbc:postgresql
	    // URL.
	    Class.forName("org.postgresql.Driver");
	    String url = "jdbc:postgresql://localhost:5432/solrevex?charSet=UNICODE";

	    Connection con = DriverManager.getConnection(url, "solrevex", "");
	    
	    Statement stmt = con.createStatement();
	    PreparedStatement pstmt_author = 
		con.prepareStatement("insert into author (book_id, arole, name) values(?, '著', ?)");
	    PreparedStatement pstmt = 
		con.prepareStatement("insert into books(book_id, isbn, title, reg_date, manufacturer, user_id) values(?, ?, ?, ?, ?, ?)");
					  
	    while(null != (line = reader.readLine())){
		String l = line.trim();
		if(l.equals("")) continue;
		// Field order is ISBN, title, author, publisher, date, user name. A line with fewer than
		// six fields throws at buff[5] and ends the import.
		String[] buff = l.split("\t");
		for(int i = 0; i < buff.length; i++)
		    buff[i] = buff[i].trim();
		int userid = -1;
		/* 登録ユーザの情報がまだデータベースに存在しない場合，
		 * 登録する */

		if(!store.containsKey(buff[5])){
		    // Ids are counted within this run only, starting at 1.
		    max_userid++;
		    PreparedStatement pstmt_user = 
			con.prepareStatement("insert into user_info(name, user_id) values(?, ?); select nextval('seq_user_id')");
		    pstmt_user.setString(1,buff[5]);
		    pstmt_user.setInt(2,max_userid);
		    pstmt_user.execute();
		    pstmt_user.close();
		    store.put(buff[5], max_userid);
		}
		userid = store.get(buff[5]).intValue();
		
		ResultSet rs = 
		    stmt.executeQuery("select nextval('seq_book_id')");
		rs.next();
		int book_id = rs.getInt(1);
		
		pstmt.setInt(1, book_id); // book_id
		// ISBN
		buff[0] = buff[0].replaceAll("-","");
		buff[0] = buff[0].replaceAll("ISBN","");
		buff[0] = buff[0].replaceAll(":","");
		buff[0] = buff[0].replaceAll(" ","");

		pstmt.setString(2, buff[0]); // ISBN
		pstmt.setString(3, buff[1]); // book title
		// Writes the title as UTF-8 bytes as a progress line, regardless of the platform's default
		// charset.
		System.out.write(buff[1].getBytes("UTF-8"));
		System.out.println("");
		// Date.valueOf accepts only yyyy-[m]m-[d]d, so 2004/05/01 becomes 2004-05-01. Any other
		// format throws IllegalArgumentException and ends the run.
		buff[4] = buff[4].replace('/','-');
		pstmt.setDate(4, Date.valueOf(buff[4])); 
		pstmt.setString(5, buff[3]); // manufacturer
		pstmt.setInt(6, userid); // user id: 後に実際のユーザを登録する 

		pstmt.executeUpdate();
		pstmt_author.setInt(1, book_id);
		pstmt_author.setString(2, buff[2]);
		pstmt_author.executeUpdate();
	    }
	    reader.close();
	    con.close();
	}catch(Exception e){
	    e.printStackTrace();
	}
    }
}
