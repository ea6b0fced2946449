/*
 * Empties author, books and user_info, runs RegBookTable.main with no arguments and compares the
 * joined rows as text. rows, shared with PagesIT, renders any query as lines of |-separated
 * columns.
 */
package solrevex;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/** Runs the import in src/test/data, the working directory that the pom gives the unit tests. */
public class RegBookTableTest {
    static final String URL = "jdbc:postgresql://localhost:5432/solrevex";

    /**
     * Parameters bind from index 1 by setObject. Every row ends in a line break, and a SQL null
     * appends as null, so the columns a and null give a|null. Statements without a result set make
     * executeQuery throw.
     */
    static String rows(Connection con, String sql, Object... params) throws Exception {
        PreparedStatement stmt = con.prepareStatement(sql);
        for (int i = 0; i < params.length; i++)
            stmt.setObject(i + 1, params[i]);
        ResultSet rs = stmt.executeQuery();
        StringBuilder sb = new StringBuilder();
        while (rs.next()) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                sb.append(rs.getString(i)).append(i == rs.getMetaData().getColumnCount() ? "\n" : "|");
        }
        return sb.toString();
    }

    @Test
    public void importFillsBooksAuthorsAndUsers() throws Exception {
        Connection con = DriverManager.getConnection(URL, "solrevex", "");
        con.createStatement().execute("delete from author; delete from books; delete from user_info");
        RegBookTable.main(new String[0]);
        // The left join keeps the unlent book, whose borrower name prints null, while the join on
        // author keeps only books that have authors.
        assertEquals("4774100013|Java入門|2005-03-01|技術評論社|佐藤|著|山田太郎\n"
                + "4774100021|はじめてのJava|2006-04-02|技術評論社|null|著|鈴木花子\n"
                + "477410003X|Javaプログラミング演習|2007-05-06|翔泳社|佐藤|著|田中次郎\n"
                + "4774100048|実践Java|2008-01-01|翔泳社|鈴木|著|高橋三郎\n",
                rows(con, "select isbn, title, reg_date, manufacturer, u.name, arole, a.name from books"
                        + " join author a using (book_id) left join user_info u using (user_id) order by book_id"));
        assertEquals("-1\n", rows(con, "select user_id from books where title = 'はじめてのJava'"));
        // Two users are expected, in the order of their ids.
        assertEquals("佐藤\n鈴木\n", rows(con, "select name from user_info order by user_id"));
        con.close();
    }
}
