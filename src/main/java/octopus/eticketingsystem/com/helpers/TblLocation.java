/*
 * ActiveAndroid model for TblLocation rows. Each row holds a contact number, a token, an email,
 * latitude and longitude strings, two date strings, six general string columns named static1 to
 * static6, and acc. Every accessor reads or writes its public field directly, with no checks or
 * conversion.
 */
package octopus.eticketingsystem.com.helpers;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "TblLocation")
public class TblLocation extends Model{

	/**
	 * lid is an ordinary int column that code sets itself. It is separate from the row id that
	 * ActiveAndroid assigns.
	 */
	@Column(name = "lid")
	public int lid;
	
	
	@Column(name = "ContactNo")
	public String ContactNo;
	
	@Column(name = "Token")
	public String Token;
	
	/**
	 * Coordinates are kept as strings, so no range or format is enforced here.
	 */
	@Column(name = "Lat")
    public String Lat;
                                                                       
    /**
     * Inside this class, a bare Long in an expression, such as Long.valueOf, resolves to this
     * field rather than java.lang.Long. Code here that needs the wrapper type must use the full
     * name java.lang.Long.
     */
    @Column(name = "Long")
    public String Long;
	
    @Column(name = "email")
	public String email;

    @Column(name = "date1")
    public String date1;

    @Column(name = "date2")
    public String date2;

    @Column(name = "static1")
    public String static1;

    @Column(name = "static2")
    public String static2;

    @Column(name = "static3")
    public String static3;

    @Column(name = "static4")
    public String static4;

    @Column(name = "static5")
    public String static5;

    @Column(name = "static6")
    public String static6;

    @Column(name = "acc")
    public String acc;

	/**
	 * None of these setters saves the model. Changes reach the table only after an ActiveAndroid
	 * save call.
	 */
	public int getLid() {
		return lid;
	}

	public void setLid(int lid) {
		this.lid = lid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getContactNo() {
		return ContactNo;
	}



	public void setContactNo(String contactNo) {
		ContactNo = contactNo;
	}



	public String getToken() {
		return Token;
	}



	public void setToken(String token) {
		Token = token;
	}



	public String getLat() {
		return Lat;
	}



	public void setLat(String lat) {
		Lat = lat;
	}



	/**
	 * Returns the stored text, not a number, despite sharing its name with the wrapper type.
	 */
	public String getLong() {
		return Long;
	}



	public void setLong(String l) {
		Long = l;
	}



	public String getDate1() {
		return date1;
	}



	public void setDate1(String date1) {
		this.date1 = date1;
	}



	public String getDate2() {
		return date2;
	}



	public void setDate2(String date2) {
		this.date2 = date2;
	}



	/**
	 * static1 to static6 are six separate string columns, each with its own getter and setter
	 * pair.
	 */
	public String getStatic1() {
		return static1;
	}



	public void setStatic1(String static1) {
		this.static1 = static1;
	}



	public String getStatic2() {
		return static2;
	}



	public void setStatic2(String static2) {
		this.static2 = static2;
	}



	public String getStatic3() {
		return static3;
	}



	public void setStatic3(String static3) {
		this.static3 = static3;
	}



	public String getStatic4() {
		return static4;
	}



	public void setStatic4(String static4) {
		this.static4 = static4;
	}



	public String getStatic5() {
		return static5;
	}



	public void setStatic5(String static5) {
		this.static5 = static5;
	}



	public String getStatic6() {
		return static6;
	}



	public void setStatic6(String static6) {
		this.static6 = static6;
	}

	public String getAcc() {
		return acc;
	}

	public void setAcc(String acc) {
		this.acc = acc;
	}
}
