/*
 * Opens the SQLite file wageplus.db at version 6 and defines seven tables, none of which declares
 * a primary key. Row ids therefore come from nextId, which reads the current column maximum.
 * onCreate builds the full schema, while onUpgrade brings older files forward by adding columns
 * one ALTER at a time. onOpen turns write-ahead logging off on every connection it opens.
 * AccountDao, for one, creates a helper and calls getWritableDatabase and nextId on it.
 */
package com.zenberen.wageplus.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{

    /**
     * A null cursor factory makes the framework use its default cursors, and the version constant
     * decides whether onCreate or onUpgrade runs for an existing file.
     */
    @SuppressLint("NewApi")
	public DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // IF NOT EXISTS makes each statement do nothing for a table that is already present. The
        // Default clauses let rows inserted without these columns read as '' or 8.
        db.execSQL("CREATE TABLE IF NOT EXISTS emp "
         		+ "(eid INTEGER, ename TEXT, eaddr TEXT, ephone TEXT, eemail TEXT, ewtype TEXT, eworkfrom TEXT, eworkto TEXT, "
         		+ "etype TEXT, ewage REAL, ehalfwage REAL, eovertime REAL," 
         		+ "estatus INT," 
         		+ "eaddr2 TEXT Default ''," 
         		+ "eworkhrs REAL  Default 8," 
         		+ "epic BLOB Default ''," 
         		+ "edep Text Default ''," 
         		+ "edesig Text Default ''," 
         		+ "ephone2 Text Default ''," 
         		+ "epid1 Text Default ''," 
         		+ "epid2 Text Default '',"
         		+ "epid3 Text Default ''," 
         		+ "edob Text Default ''," 
         		+ "egender Text Default ''," 
         		+ "emsts Text Default ''," 
         		+ "emstssince Text Default ''," 
         		+ "ebank Text Default ''," 
         		+ "ebankacc Text Default ''," 
         		+ "ebankifsc Text Default ''," 
         		+ "ebankbranch Text Default ''," 
         		+ "edoj Text Default '')");
         
         // AccountDao.isUsedByAttendance matches acc ids against aloc before allowing a delete.
         db.execSQL("CREATE TABLE IF NOT EXISTS attendance "
         		+ "(aid INTEGER, eid TEXT, ename TEXT, adate DATETIME, aworkhr REAL, aovertime REAL, awageamt REAL, aovertimeamt REAL, anarration TEXT, aloc TEXT, aeworkinghrs TEXT default 8 )");
         
         db.execSQL("CREATE TABLE IF NOT EXISTS advance (apid INTEGER, eid TEXT, ename TEXT, apdate DATETIME, apamt REAL, apnarr TEXT )");
         
         db.execSQL("CREATE TABLE IF NOT EXISTS ledger (lid INTEGER, ldate DATETIME, vtype TEXT, vno TEXT, eid TEXT, aid TEXT, vamt REAL, lnarr TEXT )");
         
         // AccountDao gives each new row here the value of nextId("acc", "aid"), since the table
         // itself generates no ids.
         db.execSQL("CREATE TABLE IF NOT EXISTS acc (aid INTEGER, atype TEXT, aname TEXT, avalue TEXT )");
         
         db.execSQL("CREATE TABLE IF NOT EXISTS sett (sid INTEGER, sname TEXT, sval TEXT )");
        
         db.execSQL("CREATE TABLE IF NOT EXISTS drivehistory (dhid INTEGER, fileid TEXT, dhdate TEXT )");
         

    }
    
   
	@Override
    public void onOpen (SQLiteDatabase db)
    {
    	super.onOpen(db);
    	
    	// Applied on every open, after the superclass has done its own onOpen work.
    	db.disableWriteAheadLogging();
    }

    /**
     * oldVersion and newVersion are never read, so every ALTER below runs on any upgrade, whatever
     * the starting version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Each column is added on its own; failures (e.g. column already exists) are ignored
        try
		{
        	db.execSQL("Alter table attendance ADD anarration Text");
		} catch (Exception e) {}
        
        try
		{
        	db.execSQL("Alter table emp ADD estatus Int");
		} catch (Exception e) {}
        
        try
		{
        	db.execSQL("Alter table attendance ADD aloc Int");
		} catch (Exception e) {}
        
        // Runs the emp column additions. A column already created by onCreate makes only that one
        // statement fail.
        addLegacyColumns(db);
        
        try
		{
        	// Under SQLite's ADD COLUMN rule, attendance rows that already exist read the new
        	// column as its default of 8.
        	db.execSQL("Alter table attendance ADD aeworkinghrs REAL  Default 8");
		} catch (Exception e) {}
        
    }
    
    // Database Version
    private static final int DATABASE_VERSION = 6;
    // Database Name
    private static final String DATABASE_NAME = "wageplus.db";
    
    
    /**
     * Adds the eighteen emp columns that onCreate declares after estatus, using the same types and
     * defaults.
     */
    private void addLegacyColumns(SQLiteDatabase db) {
		try
		{
        	db.execSQL("Alter table emp ADD eaddr2 Text Default ''");
		} catch (Exception e) {}
        
        try
		{
        	db.execSQL("Alter table emp ADD eworkhrs REAL  Default 8");
		} catch (Exception e) {}
        
        try
		{
        	db.execSQL("Alter table emp ADD epic BLOB Default ''");
		} catch (Exception e) {}
        
        try
		{
        	db.execSQL("Alter table emp ADD edesig Text Default ''");
		} catch (Exception e) {}
        
        try
		{
        	db.execSQL("Alter table emp ADD edep Text Default ''");
		} catch (Exception e) {}
        
        try
		{
        	db.execSQL("Alter table emp ADD ephone2 Text Default ''");
		} catch (Exception e) {}
        
        try
		{
        	db.execSQL("Alter table emp ADD epid1 Text Default ''");
		} catch (Exception e) {}
        
        try
		{
        	db.execSQL("Alter table emp ADD epid2 Text Default ''");
		} catch (Exception e) {}
        
        try
		{
        	db.execSQL("Alter table emp ADD epid3 Text Default ''");
		} catch (Exception e) {}
        
        try
		{
        	db.execSQL("Alter table emp ADD edob Text Default ''");
		} catch (Exception e) {}
        
        try
		{
        	db.execSQL("Alter table emp ADD egender Text Default ''");
		} catch (Exception e) {}
        
        try
		{
        	db.execSQL("Alter table emp ADD emsts Text Default ''");
		} catch (Exception e) {}
        
        try
		{
        	db.execSQL("Alter table emp ADD emstssince Text Default ''");
		} catch (Exception e) {}
        
        try
		{
        	db.execSQL("Alter table emp ADD ebank Text Default ''");
		} catch (Exception e) {}
        
        try
		{
        	db.execSQL("Alter table emp ADD ebankacc Text Default ''");
		} catch (Exception e) {}
        
        try
		{
        	db.execSQL("Alter table emp ADD ebankifsc Text Default ''");
		} catch (Exception e) {}
        
        try
		{
        	db.execSQL("Alter table emp ADD ebankbranch Text Default ''");
		} catch (Exception e) {}
        
        try
		{
        	db.execSQL("Alter table emp ADD edoj Text Default ''");
		} catch (Exception e) {}
	}

	// Returns the current maximum of the given column plus one
	public String nextId(String table, String primarykey){
    	// Table and column names are joined into the text because SQL placeholders bind only
    	// values, not identifiers, so callers must pass fixed names.
    	String selectQuery = "SELECT MAX("+primarykey+") FROM "+table;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        Long id = 0L;
        // MAX returns a single row, so the loop keeps just that value. For example, a largest aid
        // of 41 gives "42".
        if (cursor.moveToFirst()) {
            do {
                id = cursor.getLong(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        id = id+1;
        return id.toString();
    }
    
}
