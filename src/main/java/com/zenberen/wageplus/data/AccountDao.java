/*
 * Stores and reads named entries in the acc table, each with an integer type and a string value,
 * through a DatabaseHelper opened in each call. save either inserts with an id from
 * DatabaseHelper.nextId or rewrites the row with the Account's id. seedDefaults seeds entries of
 * types 0 and 1 into an empty table and then calls seedLocations, which adds two type 2 entries
 * when none exist. delete removes an id only when neither ledger entries nor attendance rows refer
 * to it, and it returns a message string in both cases.
 */
package com.zenberen.wageplus.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountDao {

	/**
	 * Kept so that delete can build a LedgerDb for the same context.
	 */
	Context context;
	DatabaseHelper dbHelper;
	
	public AccountDao(Context ctx){
		context = ctx;
		dbHelper = new DatabaseHelper(context);
	}
	
	/**
	 * With update false, the Account's own id is ignored and aid comes from nextId. With update
	 * true, no aid is written and the row whose aid equals acc.getId() is rewritten, so an id that
	 * matches no row changes nothing.
	 */
	public void save(Account acc, boolean update){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		
		if(!update){
			values.put("aid", dbHelper.nextId("acc", "aid"));
		}
		
		values.put("atype", acc.getType());
		values.put("aname", acc.getName());
		values.put("avalue", acc.getValue());
		
		if(update){
			db.update("acc", values, "aid=?", new String[]{acc.getId()});
		}else{
			db.insert( "acc", null, values);
		}
			
		db.close();
		
	}
	
	//Default Accounts
	public void seedDefaults(){
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		String selectQuery = "SELECT aid FROM acc";
        
		Cursor cursor = db.rawQuery(selectQuery, null);
		boolean isEmpty = !cursor.moveToFirst();
		cursor.close();
		
		// Runs only when acc has no rows at all. The ids "1" to "5" given to setAll are not
		// stored, because save with update false assigns nextId instead. One Account object is
		// reused for all five rows because each save copies its fields into new ContentValues.
		if (isEmpty) {
        	Account a = new Account();
        	a.setAll("1", 0, "Travelling Allowance", "0");
        	save(a, false);
        	a.setAll("2", 0, "House Rent Allowance", "0");
        	save(a, false);
        	a.setAll("3", 0, "Food Allowance", "0");
        	save(a, false);
        	a.setAll("4", 1, "Tax", "0");
        	save(a, false);
        	a.setAll("5", 1, "Loan", "0");
        	save(a, false);
        }
		
		// Called whether or not the defaults were added, so a table that has rows but no type 2
		// entry still gets the two locations.
		seedLocations();
	}
	
	//Create By default attendance Location (Showroom & Godown)
	private void seedLocations(){
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		String selectQuery = "SELECT aid FROM acc WHERE atype =2";
        
		Cursor cursor = db.rawQuery(selectQuery, null);
		boolean isEmpty = !cursor.moveToFirst();
		cursor.close();
		
		// Checks only for type 2 entries. For example, after the five defaults with aids 1 to 5,
		// Showroom gets aid 6 and Godown gets aid 7 from nextId, and the "-1" ids are never used.
		if (isEmpty) {
        	Account a = new Account();
        	a.setAll("-1", 2, "Showroom", "0");
        	save(a, false);
        	
        	a.setAll("-1", 2, "Godown", "0");
        	save(a, false);
        }
	}
	
	public String delete(String id){
		LedgerDb ledgerDB = new LedgerDb(context);
		
		// Both checks must pass. The success text is returned even if no row had this aid, because
		// execSQL reports no row count.
		if(!ledgerDB.hasEntriesForAccount(id) && !isUsedByAttendance(id)){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String selectQuery = "DELETE FROM acc WHERE aid=?";
			db.execSQL(selectQuery, new Object[]{String.valueOf(id)});
			return "Item deleted successfully.";
		}else{
			return "You cannot delete this item at this time. Some entries belongs with this item!";
	
		}
	}
	
	/**
	 * Looks the id up in attendance.aloc, so the result is true when any attendance row points at
	 * this entry as its location.
	 */
	public boolean isUsedByAttendance(String locationId){
	boolean b;
	
	SQLiteDatabase db = dbHelper.getWritableDatabase();
	
    String selectQuery = "SELECT * FROM attendance WHERE aloc=?";
   
	Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(locationId)});
	
	if (!cursor.moveToFirst()) {
    	b=false;
    }else{
    	b=true;
    }
	cursor.close();
	
	return b;
	}
	
	/**
	 * When no row matches, returns a newly constructed Account with none of its fields filled from
	 * the table, never null.
	 */
	public Account findById(String id){

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String selectQuery = "SELECT *  From acc WHERE aid=?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        
        Account a = new Account();
        
        if (cursor.moveToFirst()) {
            a.setAll(cursor.getString(cursor.getColumnIndex("aid")), cursor.getInt(cursor.getColumnIndex("atype")), 
            		cursor.getString(cursor.getColumnIndex("aname")), 
            		cursor.getString(cursor.getColumnIndex("avalue")));
        }
        cursor.close();

        return a;
    }
		
	public String getNameById(String id){
		
		// Null, empty and non-positive ids return a single space without a query, and a
		// non-numeric id throws NumberFormatException from Integer.valueOf. A positive id with no
		// matching row returns an empty string instead.
		if(id == null || id.isEmpty() || Integer.valueOf(id)<=0){
			return " ";
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();

        String selectQuery = "SELECT aname From acc WHERE aid="+id;

        Cursor cursor = db.rawQuery(selectQuery, null);
        
        if (cursor.moveToFirst()) {
            String aname = cursor.getString(cursor.getColumnIndex("aname"));
            cursor.close();
            return aname;
        }else{
        	cursor.close();
        	return "";
        }	
	}
	
	/**
	 * Each map holds aid, aname and atype as strings but leaves out avalue. An empty table gives
	 * an empty list.
	 */
	public ArrayList<HashMap<String, String>> listAll(){
		ArrayList<HashMap<String, String>> returnArray = new ArrayList<HashMap<String, String>>();
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();

        String selectQuery = "SELECT *  From acc";

        Cursor cursor = db.rawQuery(selectQuery, null);
        
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> datum = new HashMap<String, String>();

                datum.put("aid", cursor.getString(cursor.getColumnIndex("aid")));
                datum.put("aname", cursor.getString(cursor.getColumnIndex("aname")));
                datum.put("atype", cursor.getString(cursor.getColumnIndex("atype")));
               
                returnArray.add(datum);

            }while (cursor.moveToNext());
        }
        cursor.close();

        return returnArray;
	}

	 /**
	  * Unlike listAll, builds full Accounts that include avalue, keeping only rows whose atype
	  * equals the given int.
	  */
	 public ArrayList<Account> listByType(int type){

	        ArrayList<Account> returnArray = new ArrayList<Account>();
	        SQLiteDatabase db = dbHelper.getWritableDatabase();

	        String selectQuery = "SELECT *  From acc WHERE atype="+type;

	        Cursor cursor = db.rawQuery(selectQuery, null);
	        if (cursor.moveToFirst()) {
	            do {
	                Account a = new Account();

	                a.setAll(cursor.getString(cursor.getColumnIndex("aid")), cursor.getInt(cursor.getColumnIndex("atype")), 
	                		cursor.getString(cursor.getColumnIndex("aname")), 
	                		cursor.getString(cursor.getColumnIndex("avalue")));
	                returnArray.add(a);

	            }while (cursor.moveToNext());
	        }
	        cursor.close();

	        return returnArray;
	    }

	
}
