/*
 * Keeps an on-device SQLite store with member, notification, category, product and how-to tables,
 * and offers one helper per read, write or delete on them. Most helpers open the database through
 * this helper, run a single query or ContentValues write, close it, and turn any exception into a
 * sentinel: null for reads and -1 for writes. Category and product writes first look the key up
 * and then update or insert, so syncing the same id twice replaces the row. Member rows are
 * written with MemberId fixed at "3", and the member update helpers target that same id. Table,
 * column and value arguments that are concatenated into SQL text must already be valid SQL
 * fragments.
 */
package com.talrivo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Because this is a SQLiteOpenHelper, the schema in onCreate runs only when the database file does
 * not yet exist, and DATABASE_VERSION decides when onUpgrade is called.
 */
public class localDb extends SQLiteOpenHelper {
	//local sqlite database
	
	private static final int DATABASE_VERSION = 1;
     
    // Database Name
    private static final String DATABASE_NAME = "Ddb";
 
    // Notification table name
    private static final String TABLE_NOTIFICATION = "notifications";
 
    // Member table name
    private static final String TABLE_MEMBER = "member";
    
    // wishlist table name
    private static final String TABLE_WishList = "notifications";
    
    // How-to-use table name
    private static final String TABLE_HOWTOUSE = "howtouse";
    
    // Products table name
    public static final String TABLE_PRODUCTS = "products";
    
    // Category table name
    public static final String TABLE_CATEGORY = "category";
    
    //Cart table
    public static final String TABLE_CART="cart";

	/**
	 * A null CursorFactory means default cursors; the file is opened lazily by the first
	 * getReadableDatabase or getWritableDatabase call, not by this constructor.
	 */
	public localDb(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Every statement uses IF NOT EXISTS, so a table that is already present keeps its existing
	 * columns and rows.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Positional readers depend on this column order: index 0 MemberId through 5
		// MemberAddress, 6 MemberTone and 7 created_at. created_at is filled by CURRENT_TIMESTAMP
		// because InsertMember never sets it. There is no primary key, so several rows can share a
		// MemberId.
		String CREATE_M_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MEMBER + "(MemberId INTEGER, MemberLogin TEXT(100), MemberPass TEXT(100), MemberName TEXT(100), MemberContact TEXT(100), MemberAddress TEXT(500), MemberTone TEXT(2), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);"; 
		
		db.execSQL(CREATE_M_TABLE);
		
		// notId is left for SQLite to assign. The six columns line up with indexes 0 to 5, which
		// SelectAllNotificationData reads by position.
		String CREATE_NOTIFICATIONS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICATION + "(notId INTEGER PRIMARY KEY AUTOINCREMENT, notText TEXT," +
				" notDesc TEXT, notType TEXT, notImage TEXT, notDate TEXT);"; 
		
		db.execSQL(CREATE_NOTIFICATIONS_TABLE);
		
		// categoryId INTEGER PRIMARY KEY aliases the rowid, so the id supplied by InsertCategory
		// becomes the row's rowid.
		String CREATE_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CATEGORY + "(categoryId INTEGER PRIMARY KEY, categoryName TEXT, cathumb TEXT," +
				" parent_id TEXT, sort_order TEXT, status TEXT, date_added DATETIME, date_modified DATETIME);"; 
		
		db.execSQL(CREATE_CATEGORY_TABLE);
		
		// productId is likewise the rowid, so an insert through InsertProducts returns the
		// productId it was given.
		String CREATE_PRODUCTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PRODUCTS + "(productId INTEGER PRIMARY KEY, category_id TEXT, productCode TEXT," +
				" productName TEXT, productDescription TEXT, productthumb TEXT, productPrice TEXT, productimage TEXT, productOptions TEXT, " +
				"status TEXT, date_added DATETIME, date_modified DATETIME);"; 
		
		db.execSQL(CREATE_PRODUCTS_TABLE);
		
		// Lastid and checkTable run this same statement again before they query; on an existing
		// table it does nothing.
		String CREATE_HOWTOUSE_TABLE = "CREATE TABLE IF NOT EXISTS howtouse(howtoid INTEGER PRIMARY KEY, howtoname TEXT, howtostatus TEXT);"; 
		db.execSQL(CREATE_HOWTOUSE_TABLE);
	}
	
	/**
	 * The row that sorts first in descending order is the result. On a TEXT column the order is
	 * lexical, so the value "9" is chosen over "10".
	 */
	public String getMAXVALUE(String table,String field)
	{
		try{
			SQLiteDatabase db = this.getReadableDatabase();
			// get the highest value of the given field
		Cursor cursor = 
				db.rawQuery("SELECT " + field + " AS maxval FROM " + table + " ORDER BY " + field +" DESC LIMIT 1", null);
		 Log.d("MAX","SELECT " + field + " AS maxval FROM " + table + " ORDER BY " + field +" DESC LIMIT 1");
		// The moveToFirst result is not checked. On an empty table getString throws, and the catch
		// returns null.
		cursor.moveToFirst();
		String category_id = cursor.getString(cursor.getColumnIndex("maxval"));
		cursor.close();
		Log.d("MAXCID",category_id);
		db.close();
		return category_id;
		}
		catch (Exception e) {
			return null;
		}
		
	}
	/**
	 * Reads through the whole table in descending order but uses only the first row. Because the
	 * field text also names the cursor column, it must be a plain column name.
	 */
	public String getLastId(String table,String field)
	{
		try{
			SQLiteDatabase db = this.getReadableDatabase();
			// get the highest value of the given field
		Cursor cursor = 
				db.rawQuery("SELECT " + field + " FROM " + table + " ORDER BY " + field +" DESC", null);
		cursor.moveToFirst();
		String category_id = cursor.getString(cursor.getColumnIndex(field));
		cursor.close();
		db.close();
		Log.d("MAXCID",category_id);
		return category_id;
		}
		catch (Exception e) {
			return null;
		}
		
	}
	
	
	/**
	 * Answers whether any row with status '1' has the given parent_id. parentId goes into the SQL
	 * unquoted, so "7" produces parent_id= 7.
	 */
	public boolean checkExist(String tableName,String parentId,String val)
	{
		SQLiteDatabase sqLiteDatabase 	= this.getReadableDatabase();
		
		try{
			String countQuery = "Select * from " + tableName + " where status='1' AND  parent_id= " + parentId;
			Log.d("EXIST",countQuery);
			Cursor cursor = sqLiteDatabase.rawQuery(countQuery, null);
			Log.d("getCount:", String.valueOf(cursor.getCount()));
			// Zero matching rows is the only way this method returns false.
			if(cursor.getCount() <= 0){
				cursor.close();
				return false;
			} 
			cursor.close();
			sqLiteDatabase.close();
		}
			catch(Exception e)
			{
				e.printStackTrace();
				sqLiteDatabase.close();
				// A query that throws is also reported as true, the same result as a match.
				return true;
			}
		return true;
	}
		
		/**
		 * Upserts a category keyed on categoryId, which is bound as a parameter rather than
		 * concatenated. On insert it returns the new rowid: category "12" returns 12. On update it
		 * returns the number of rows changed, 1. Any exception returns -1.
		 */
		public long InsertCategory(String category_id,String categoryName,String cathumb,String parent_id,String sort_order,String status,String date_added,String date_modified)
		{
			SQLiteDatabase sqLiteDatabase 	= this.getWritableDatabase();
			try{
				String countQuery = "SELECT  * FROM " + TABLE_CATEGORY + " WHERE categoryId=?";
				Log.d("category", countQuery);
				Cursor cursor = sqLiteDatabase.rawQuery(countQuery, new String[] { String.valueOf(category_id) });
				cursor.moveToFirst();
				
				// Both branches use the same values, so an update also rewrites date_added with
				// whatever the caller passes.
				ContentValues cv= new ContentValues();
				cv.put("categoryId", category_id);
				cv.put("categoryName", categoryName);
				cv.put("cathumb", cathumb);
				cv.put("parent_id", parent_id);
				cv.put("sort_order", sort_order);
				cv.put("status", status);
				cv.put("date_added", date_added);
				cv.put("date_modified", date_modified);
				
				if(cursor.getCount() > 0){  // update
					cursor.close();
					long id = sqLiteDatabase.update(TABLE_CATEGORY, cv, " categoryId = ?", new String[] { String.valueOf(category_id) });
					sqLiteDatabase.close();
					
					Log.d("Category","category update called"+category_id);
					return id;
				} else{  // insert
					

					cursor.close();
					Log.d("Category","category insert called"+category_id);
					long id = sqLiteDatabase.insert(TABLE_CATEGORY, null, cv);
					sqLiteDatabase.close();
					return id;

				} 

			}
			catch(Exception e)
			{
				
				return -1;
			}
		}
	
		/**
		 * Works the same way as InsertCategory but keyed on productId: it returns the update
		 * count, or the new rowid (equal to productId), or -1 from the catch.
		 */
		public long InsertProducts(String productId,String category_id,String productCode,String productName,String productDescription,String productthumb,
				String productPrice,String productimage,String productOptions,String status,String date_added,String date_modified)
		{
			SQLiteDatabase sqLiteDatabase 	= this.getWritableDatabase();
			try{
				String countQuery = "SELECT  * FROM " + TABLE_PRODUCTS + " WHERE productId=?";
				Log.d("category", countQuery);
				Cursor cursor = sqLiteDatabase.rawQuery(countQuery, new String[] { String.valueOf(productId) });
				cursor.moveToFirst();
				
				ContentValues cv= new ContentValues();
				cv.put("productId", productId);
				cv.put("category_id", category_id);
				cv.put("productCode", productCode);
				cv.put("productName", productName);
				cv.put("productDescription", productDescription);
				cv.put("productthumb", productthumb);
				cv.put("productPrice", productPrice);
				cv.put("productimage", productimage);
				cv.put("productOptions", productOptions);
				cv.put("status", status);
				cv.put("date_added",date_added);
				cv.put("date_modified", date_modified);
				
				if(cursor.getCount() > 0){  // update
					
					long id = sqLiteDatabase.update(TABLE_PRODUCTS, cv, " productId = ?", new String[] { String.valueOf(productId) });
					return id;
				} else{  // insert
					long id = sqLiteDatabase.insert(TABLE_PRODUCTS, null, cv);
					return id;
				} 

			}
			catch(Exception e)
			{
				e.printStackTrace();
				sqLiteDatabase.close();
				return -1;
			}
		}
		
	
		/**
		 * Collects every row whose status is '0', newest first by orderby, as a map from column
		 * name to value. No match gives an empty list; only an exception gives null.
		 */
		public ArrayList<HashMap<String,String>> SelectAllData(String TABLE_NAME,String orderby)
		{
			
			
			try{
				ArrayList<HashMap<String,String>>arraylist = new ArrayList<HashMap<String,String>>();
				HashMap<String, String> map;
				SQLiteDatabase db = this.getReadableDatabase();
				String selectQuery = "SELECT  * FROM " + TABLE_NAME +" WHERE status='0' ORDER BY "+orderby+" DESC";
				Log.d("Cat",selectQuery);
				Cursor cursor = db.rawQuery(selectQuery, null);
				if (cursor != null && cursor.moveToFirst())
				{  
					
					do{
						map = new HashMap<String, String>();
						for(int i=0;i<cursor.getColumnCount();i++)
						{
							// getString turns stored numbers into text, so a categoryId of 12
							// becomes "12"; SQL NULL becomes a null value.
							map.put(cursor.getColumnName(i), cursor.getString(i));
							Log.d("CURSOR", cursor.getColumnName(i)+cursor.getString(i));	
						}
						arraylist.add(map);
					} while(cursor.moveToNext());
				}
				
				cursor.close();
				db.close();
				return arraylist;
			
			}
			catch (Exception e) {
				return null;
			}
		}

		/**
		 * Here the filter is status '1' and generalcol = id. The id is spliced in unquoted, so a
		 * text value must carry its own quotes, while "5" yields category_id=5.
		 */
		public ArrayList<HashMap<String,String>> SelectAllDataWhere(String TABLE_NAME,String generalcol,String id,String orderby)
		{


			try{
				ArrayList<HashMap<String,String>>arraylist = new ArrayList<HashMap<String,String>>();
				HashMap<String, String> map;
				SQLiteDatabase db = this.getReadableDatabase();
				String selectQuery = "SELECT  * FROM " + TABLE_NAME +" WHERE status='1' AND "+generalcol+"="+id+" ORDER BY "+orderby+" DESC";
				Log.d("SelectAllDataWhere", selectQuery);
				Cursor cursor = db.rawQuery(selectQuery, null);
				if (cursor != null && cursor.moveToFirst())
				{

					do{
						map = new HashMap<String, String>();
						for(int i=0;i<cursor.getColumnCount();i++)
						{
							map.put(cursor.getColumnName(i), cursor.getString(i));
							Log.d("CURSOR", cursor.getColumnName(i)+cursor.getString(i));
						}
						arraylist.add(map);
					} while(cursor.moveToNext());
				}

				cursor.close();
				db.close();
				return arraylist;

			}
			catch (Exception e) {
				return null;
			}
		}
		
		/**
		 * Returns the highest MemberId, or 0 when the table is empty. There is no catch, so query
		 * errors reach the caller. SQL identifiers ignore case, so MemberID matches MemberId.
		 */
		public long Lastid()
		{
			getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS howtouse(howtoid INTEGER PRIMARY KEY, howtoname TEXT, howtostatus TEXT);"); 
			String selectQuery1 = "SELECT MemberID from "+TABLE_MEMBER+" order by MemberID DESC limit 1";
			
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor1 = db.rawQuery(selectQuery1, null);
			long id=0;
			if (cursor1 != null && cursor1.moveToFirst())
			{
				id  = cursor1.getLong(0);
				
			}
			return id;
		}
		/**
		 * Reports whether the named table has no rows: COUNT(*) of 0 gives true and 4 gives false.
		 * A failing query is not caught.
		 */
		public boolean checkTable(String tableName)
		{
			getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS howtouse(howtoid INTEGER PRIMARY KEY, howtoname TEXT, howtostatus TEXT);"); 
			String countQuery = "SELECT COUNT(*) FROM "+tableName;
			

			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor1 = db.rawQuery(countQuery, null);
			// treated as empty unless a non-zero count is read
			boolean isempty = true;
			// With no row to read, isempty stays true.
			if (cursor1 != null && cursor1.moveToFirst())
			{
				int count = cursor1.getInt(0);
				isempty = (count == 0);
				
			}
			cursor1.close();
			return isempty;
		}
		/**
		 * Returns the first column of the row with the highest MemberID, 0 when there is no row,
		 * or -1 from the catch.
		 */
		public long lastSchoolId()
		{
			try{
			SQLiteDatabase db = this.getWritableDatabase();
			String selectQuery = "SELECT schoolId from member order by MemberID DESC limit 1";
			long id=0;
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor != null && cursor.moveToFirst())
			{
				id  = cursor.getLong(0);
				
			}
			return id;
			}
			catch (Exception e) {
				return -1;
			}
		}
	
	/**
	 * Every insert stores MemberId "3" and MemberTone "0". Calling this twice adds a second row
	 * with id 3, and UpdateMemberData and UpdateTone then change both rows. The result is the new
	 * rowid, or -1.
	 */
	public long InsertMember(String username, String password, String MemberName, String MemberContact, String MemberAddress)
	{
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			Log.d("DBinsert", username+","+MemberName+","+MemberContact+","+MemberAddress);
			// INTEGER affinity stores the text "3" as the integer 3, so the later MemberId = ?
			// lookups that bind "3" still match.
			values.put("MemberId", "3"); // column num 0
			values.put("MemberLogin", username);	// column num 1
			values.put("MemberPass", password);		// column num 2
			values.put("MemberName", MemberName);	// column num 3
			values.put("MemberContact",MemberContact);	// column num 4
			values.put("MemberAddress",MemberAddress);	// column num 5
			values.put("MemberTone", "0");	// column num 6
			
			// Inserting Row
			long id = db.insert(TABLE_MEMBER, null, values);
			db.close(); // Closing database connection
			return id;
		}
		catch (Exception e) {
			return -1;
		}
		
	}
	/**
	 * Copies the first matching member row into an array in table order, from 0 MemberId to 7
	 * created_at. It returns null when no row matches or when anything throws.
	 */
	public String[] SelectData(String MemberId) {
		try{
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.query(TABLE_MEMBER, new String[] { "*" }, "MemberId=?",
					new String[] { String.valueOf(MemberId) }, null, null, null, null);
			String[] data = null;
			 
			if (cursor != null && cursor.moveToFirst()) {
			    data = new String[cursor.getColumnCount()];
			    data[0] = cursor.getString(0);
			    data[1] = cursor.getString(1);
			    data[2] = cursor.getString(2);
			    data[3] = cursor.getString(3);
			    data[4] = cursor.getString(4);
			    data[5] = cursor.getString(5);
			    data[6] = cursor.getString(6);
			    data[7] = cursor.getString(7); 
			}
			cursor.close();
			 db.close();
			 return data;
		}
		catch (Exception e) {
			return null;
		}
	 }
	
	/**
	 * insert, unlike insertOrThrow, returns -1 when the row is rejected, for example on a howtoid
	 * that already exists, instead of throwing.
	 */
	public long InsertHowto(int howtoid,String howtoname,String howtostatus)
	{
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values 	= new ContentValues();
			values.put("howtoid", howtoid); // column num 0
			values.put("howtoname", howtoname);	// column num 1
			values.put("howtostatus", howtostatus);	// column num 2
			
			// Inserting Row
			long id = db.insert(TABLE_HOWTOUSE, null, values);
			db.close(); // Closing database connection
			return id;

		}
		catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Changes only howtostatus. The result is 1 when the howtoid exists, 0 when it does not, and
	 * -1 on an exception.
	 */
	public long UpdateHowto(int howtoid,String howtostatus)
	{
		try{
			// update data based on id
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values 	= new ContentValues();
			values.put("howtostatus", howtostatus);	// column num 2
			long id = db.update(TABLE_HOWTOUSE, values, " howtoid = ?", new String[] { String.valueOf(howtoid) });
			db.close();
			return id;

		}
		catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Returns howtoid, howtoname and howtostatus by position, or null when the id is absent.
	 */
	public String[] SelectHowto(String howtoid)
	{
		try{
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.query(TABLE_HOWTOUSE, new String[] { "*" }, "howtoid=?",
					new String[] { String.valueOf(howtoid) }, null, null, null, null);
			String[] data=null;
			if (cursor != null && cursor.moveToFirst()) {
			    data = new String[cursor.getColumnCount()];
			    data[0] = cursor.getString(0);
			    data[1] = cursor.getString(1);
			    data[2] = cursor.getString(2);
			}
			cursor.close();
			db.close();
			return data;
		}
		catch (Exception e) {
			return null;
		}
		
	}

	/**
	 * Looks a member row up by lcode and copies positions 0 to 11. Any exception from the query or
	 * from those twelve reads returns null.
	 */
	public String[] checkCode(String lcode) {
		try{
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.query(TABLE_MEMBER, new String[] { "*" }, "lcode=?",
					new String[] { String.valueOf(lcode) }, null, null, null, null);
			String[] data = null;
			 
			if (cursor != null && cursor.moveToFirst()) {
			    data = new String[cursor.getColumnCount()];
			    data[0] = cursor.getString(0);
			    data[1] = cursor.getString(1);
			    data[2] = cursor.getString(2);
			    data[3] = cursor.getString(3);
			    data[4] = cursor.getString(4);
			    data[5] = cursor.getString(5);
			    data[6] = cursor.getString(6);
			    data[7] = cursor.getString(7); 
			    data[8] = cursor.getString(8); 
			    data[9] = cursor.getString(9);
			    data[10] = cursor.getString(10);
			    data[11] = cursor.getString(11);
			}
			cursor.close();
			 db.close();
			 return data;
		}
		catch (Exception e) {
			return null;
		}
	 }
	
	/**
	 * Keys are filled by column position, not by name. With the member table created here, index 3
	 * is MemberName, 5 is MemberAddress and 7 is created_at.
	 */
	public ArrayList<HashMap<String,String>> SelectSchoolData()
	{
		try{
			ArrayList<HashMap<String,String>>arraylist = new ArrayList<HashMap<String,String>>();
			HashMap<String, String> map;
			SQLiteDatabase db = this.getReadableDatabase();
			String selectQuery = "SELECT  * FROM " + TABLE_MEMBER;
			Cursor cursor = db.rawQuery(selectQuery, null);
			// An empty table skips the loop, so the result is an empty list rather than null.
			if (cursor != null && cursor.moveToFirst())
			{  
				
				do{
					map = new HashMap<String, String>();
					map.put("MemberID", cursor.getString(0));  // column num 0 MemberID
					map.put("schoolName", cursor.getString(7));
					map.put("Name", cursor.getString(3));
					map.put("schoolId", cursor.getString(5));
					arraylist.add(map);
				} while(cursor.moveToNext());
			}
			
			cursor.close();
			db.close();
			return arraylist;
		
		}
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * notId is omitted so AUTOINCREMENT assigns it, and the returned rowid is that notId.
	 * AUTOINCREMENT never reuses ids, including ones freed by DeleteData.
	 */
	public long InsertNotif(String notText,String notDesc,String notType,String notImage,String notDate)
	{
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("notText", notText);	// column num 1
			values.put("notDesc", notDesc);		// column num 2
			values.put("notType", notType);	// column num 3
			values.put("notImage", notImage);	// column num 4
			values.put("notDate",notDate);	// column num 5
			
			long id = db.insert(TABLE_NOTIFICATION, null, values);
			db.close(); 
			return id;
		}
		catch (Exception e) {
			return -1;
		}
		
	}

	/**
	 * The result array is sized from the cursor, rows by columns, and columns 0 to 5 are filled by
	 * position. For example, three notifications give a 3x6 array with notId in [i][0]. An empty
	 * table returns null, not an empty array.
	 */
	public String[][] SelectAllNotificationData() {
		try{
			String[][] arr=null; 
			SQLiteDatabase db = this.getReadableDatabase();
			String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATION;
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor != null && cursor.moveToFirst())
			{  
				int rowscount=cursor.getCount();
				int colscount=cursor.getColumnCount();	
				arr= new String [rowscount][colscount];
				int i=0;
				do{
					arr[i][0]=cursor.getString(0);
					arr[i][1]=cursor.getString(1);
					arr[i][2]=cursor.getString(2);
					arr[i][3]=cursor.getString(3);
					arr[i][4]=cursor.getString(4);
					arr[i][5]=cursor.getString(5);
					i=i+1;
				} while(cursor.moveToNext());
			}
			cursor.close();
			db.close();
			return arr;
		
		}
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Rewrites name, contact and address on every row whose MemberId is 3. It returns the number
	 * of rows changed, which is 0 if InsertMember has never run.
	 */
	public long UpdateMemberData(String mName,String mContact,String mAddress)
	{
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			Log.d("DB update", mName+","+mContact+","+mAddress);
			values.put("MemberName", mName); // column num 3
			values.put("MemberContact", mContact);	// column num 4
			values.put("MemberAddress", mAddress);		// column num 5
			
			long id = db.update(TABLE_MEMBER, values, " MemberId = ?", new String[] { String.valueOf(3) });
			db.close();
			return id;
		}
		catch (Exception e) {
			return -1;
		}
		
	}
	
	/**
	 * Targets the same MemberId 3 rows as UpdateMemberData and changes only MemberTone.
	 */
	public long UpdateTone(String tone)
	{
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			Log.d("DB update", tone);
			values.put("MemberTone", tone); // column num 6
			
			long id = db.update(TABLE_MEMBER, values, " MemberId = ?", new String[] { String.valueOf(3) });
			db.close();
			return id;
		}
		catch (Exception e) {
			return -1;
		}
		
	}
	
	
	/**
	 * Sets lexpiry on the rows with the given MemberID and returns how many changed, or -1.
	 */
	public long UpdateExpiry(String lexpiry,String MemberID)
	{
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("lexpiry", lexpiry);
			long id = db.update(TABLE_MEMBER, values, " MemberID = ?", new String[] { String.valueOf(MemberID) });
			db.close();
			return id;
		}
		catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Removes one notification by notId and returns 1, or 0 if the id is absent.
	 */
	public long DeleteData(String notId)
	{
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			long id = db.delete(TABLE_NOTIFICATION, "notId = ?", new String[] { String.valueOf(notId) });
			db.close();
			return id;
		}
		catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Because MemberId is not unique, the count can exceed 1; passing "3" removes every row
	 * written by InsertMember.
	 */
	public long DeleteSchool(String MemberID)
	{
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			long id = db.delete(TABLE_MEMBER, "MemberID = ?", new String[] { String.valueOf(MemberID) });
			db.close();
			return id;
		}
		catch (Exception e) {
			return -1;
		} 
	}
	
	/**
	 * Raising DATABASE_VERSION calls this method with the old and new versions, but it changes
	 * nothing, and onCreate does not run again on an existing file.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
		
	}
	
}
