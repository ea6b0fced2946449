/*
 * Holds a role and a name fixed at construction, and Book makes one per Author or Creator element.
 */
package solrevex;

/**
 * 著者テーブル(author)の一行: 役割と名前
 **/
public class Creator{
    private String role;
    private String name;

    public Creator(String role, String name){
	this.role = role;
	this.name = name;
    }

    public String getRole(){
	return role;
    }

    public String getName(){
	return name;
    }
}
