/*
 * Keeps employee records in the emp table and serves them to the data layer, including
 * AttendanceManager, which reads wage type and rates through findEmployee. saveEmployee either
 * inserts under a newly issued eid or updates by the existing one. findEmployee and
 * listEmployeesFiltered rebuild an Employee from the same columns. estatus marks activity: null or
 * 0 counts as active in the list filters, and setEmployeeStatus changes it. Deletion is split in
 * two, with deleteEmployee refusing while the ledger has entries and deleteEmployeeEntries
 * clearing attendance, advance and ledger rows.
 */
package com.zenberen.wageplus.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the emp table. Each Employee field goes to the emp column of its name, and
 * every reader below must mirror saveEmployee.
 */
public class EmployeeManager {
	Context context ;
    DatabaseHelper databaseHelper;
    /**
     * Read only for setting 5, which decides whether lists are sorted by name.
     */
    SettingDb settings;
	public EmployeeManager(Context context) {
		this.context = context;
		this.databaseHelper = new DatabaseHelper(this.context);
		this.settings = new SettingDb(this.context);
	}
	/**
	 * When isUpdate is false, gives emp a new eid from nextId and inserts, so the caller's object
	 * carries the new id afterwards. Otherwise updates the row with emp's existing eid, which
	 * changes nothing if no such row exists. Every column is written, so an update also stores
	 * NULL for fields left null in emp. A null isUpdate throws on unboxing.
	 */
	public void saveEmployee(Employee emp, Boolean isUpdate) {

		SQLiteDatabase datBse = databaseHelper.getWritableDatabase();
		ContentValues vals = new ContentValues();
		if(!isUpdate) {
			emp.setId(databaseHelper.nextId("emp", "eid"));
		}
		vals.put("eid", emp.getId());
		vals.put("ename", emp.getName());
		vals.put("eaddr", emp.getAddress());
		vals.put("ephone", emp.getPhone());
		vals.put("eemail", emp.getEmail());
		vals.put("ewage", emp.getWage());
        vals.put("eovertime", emp.getOvertime());
        vals.put("ewtype", emp.getWageType());
        vals.put("ehalfwage",  emp.getHalfWage());
        vals.put("eworkfrom", emp.getWorkFrom());
        vals.put("eworkto", emp.getWorkTo());
        vals.put("etype", emp.getType());
        vals.put("estatus", emp.getStatus());
        vals.put("eaddr2", emp.getAddress2());
        vals.put("edesig", emp.getDesignation());
        vals.put("eworkhrs", emp.getWorkHours());
        vals.put("epic", emp.getPhoto());
        vals.put("edep", emp.getDepartment());
        vals.put("ephone2", emp.getPhone2());
        vals.put("epid1", emp.getPid1());
        vals.put("epid2", emp.getPid2());
        vals.put("epid3", emp.getPid3());
        vals.put("edob", emp.getDob());
        vals.put("egender", emp.getGender());
        vals.put("emsts", emp.getMaritalStatus());
        vals.put("emstssince", emp.getMaritalSince());
        vals.put("ebank", emp.getBank());
        vals.put("ebankacc", emp.getBankAccount());
        vals.put("ebankifsc", emp.getBankIfsc());
        vals.put("ebankbranch", emp.getBankBranch());
        vals.put("edoj", emp.getJoinDate());
		if (!isUpdate) {
			datBse.insert("emp", null, vals);
		} else {
			datBse.update("emp", vals, "eid=?", new String[]{ emp.getId()
			});
		}
		datBse.close();
	}

	/**
	 * Removes only the emp row, and only when LedgerDb reports no entries for the employee;
	 * attendance and advance rows are neither checked nor removed. The returned text is the
	 * outcome message in both cases.
	 */
	public String deleteEmployee(String empId) {
		String msg = "Employee deleted successfully.";
        LedgerDb ledger= new LedgerDb(this.context);
        boolean hasEntries =  ledger.hasEntriesForEmployee(empId);
        if (!hasEntries) {
            String sql = "DELETE FROM emp WHERE eid=?";
            SQLiteDatabase datBse = databaseHelper.getWritableDatabase();
            datBse.execSQL(sql, new Object[]{empId});
        } else {
            msg = "You cannot delete this employee at this time. Some entries belongs with this employee!";
        }
		return msg;
    }

    /**
     * Clears the employee's attendance, advance and ledger rows but keeps the emp row. The three
     * statements run separately with no transaction, so a failure part way keeps the deletions
     * already done. The success message is returned without checking row counts.
     */
    public String deleteEmployeeEntries(String empId) {
        String msg = "All entries of this employee deleted successfully.";
        SQLiteDatabase datBse = databaseHelper.getWritableDatabase();

        datBse.execSQL("DELETE FROM attendance WHERE eid=?", new Object[]{empId});
        datBse.execSQL("DELETE FROM advance WHERE eid=?", new Object[]{empId});
        datBse.execSQL("DELETE FROM ledger WHERE eid=?", new Object[]{empId});
        return msg;
    }

    /**
     * With no matching eid, the returned Employee is empty rather than null, so callers see null
     * fields. setAll takes the first eight columns in this order, and the remaining fields are set
     * one by one.
     */
    public Employee findEmployee(String empId) {
        Employee em = new Employee();
        String sql = "SELECT *  From emp WHERE eid=?";
        SQLiteDatabase datBse = databaseHelper.getWritableDatabase();
        Cursor vals = datBse.rawQuery(sql, new String[]{String.valueOf(empId)});
        if (vals.moveToFirst()) {
            em.setAll(vals.getString(vals.getColumnIndex("eid")), vals.getString(vals.getColumnIndex("ename")),
                    vals.getString(vals.getColumnIndex("eaddr")),
                    vals.getString(vals.getColumnIndex("ephone")),
                    vals.getString(vals.getColumnIndex("eemail")),
                    vals.getString(vals.getColumnIndex("ewage")),
                    vals.getString(vals.getColumnIndex("eovertime")),
                    vals.getString(vals.getColumnIndex("ewtype"))
            );
            em.setHalfWage(vals.getString(vals.getColumnIndex("ehalfwage")));
            em.setWorkFrom(vals.getString(vals.getColumnIndex("eworkfrom")));
            em.setWorkTo(vals.getString(vals.getColumnIndex("eworkto")));
            em.setType(vals.getString(vals.getColumnIndex("etype")));
            // estatus is read as an int, the same flag the ifnull(estatus,0) filters test.
            em.setStatus(vals.getInt(vals.getColumnIndex("estatus")));

            em.setAddress2(vals.getString(vals.getColumnIndex("eaddr2")));
            em.setDesignation(vals.getString(vals.getColumnIndex("edesig")));
            em.setWorkHours(vals.getString(vals.getColumnIndex("eworkhrs")));
            byte[] pic = vals.getBlob(vals.getColumnIndex("epic"));
            em.setPhoto(pic);
            em.setDepartment(vals.getString(vals.getColumnIndex("edep")));
            em.setPhone2(vals.getString(vals.getColumnIndex("ephone2")));
            em.setPid1(vals.getString(vals.getColumnIndex("epid1")));
            em.setPid2(vals.getString(vals.getColumnIndex("epid2")));
            em.setPid3(vals.getString(vals.getColumnIndex("epid3")));
            em.setDob(vals.getString(vals.getColumnIndex("edob")));
            em.setGender(vals.getString(vals.getColumnIndex("egender")));
            em.setMaritalStatus(vals.getString(vals.getColumnIndex("emsts")));
            em.setMaritalSince(vals.getString(vals.getColumnIndex("emstssince")));
            em.setBank(vals.getString(vals.getColumnIndex("ebank")));
            em.setBankAccount(vals.getString(vals.getColumnIndex("ebankacc")));
            em.setBankIfsc(vals.getString(vals.getColumnIndex("ebankifsc")));
            em.setBankBranch(vals.getString(vals.getColumnIndex("ebankbranch")));
            em.setJoinDate(vals.getString(vals.getColumnIndex("edoj")));

        }
        vals.close();
        return em;
    }

    /**
     * Returns the name, or an empty string when no employee has this eid.
     */
    public String findEmployeeName(String empId) {
        String sql = "SELECT *  From emp WHERE eid=?";
        SQLiteDatabase datBse = databaseHelper.getWritableDatabase();
        Cursor vals = datBse.rawQuery(sql, new String[]{String.valueOf(empId)});
        if (vals.moveToFirst()) {
            String ename = vals.getString(vals.getColumnIndex("ename"));
            vals.close();
            return ename;
        }
        vals.close();
        return "" ;
    }

    public ArrayList<Employee> listEmployees(int type) {
        // Active employees only: delegates with includeInactive false.
        return listEmployeesFiltered(type, false);
    }

    /**
     * Type -1 means every type, and includeInactive then chooses between active rows only and all
     * rows. Any other type keeps only the active rows of that etype, and includeInactive is
     * ignored. Active means estatus null or 0. A setting 5 value of "1" sorts by ename.
     */
    public ArrayList<Employee> listEmployeesFiltered(int type, boolean includeInactive) {
        ArrayList<Employee> lsEmps = new ArrayList<Employee>();
        String order = "";
        Setting res= settings.getSetting(5);
        String sortOrder = res.getValue();
        if ( sortOrder.equals("1"))
            order = " ORDER BY ename";
        String sql ;
        if (type == -1) {
            if (!includeInactive)
                sql = "SELECT *  From emp WHERE  ifnull(estatus,0)=0 " + order;
            else
                sql = "SELECT *  From emp" + order;
        } else {
            // type is an int, so placing it in the quoted literal only ever adds digits or a minus
            // sign.
            sql = "SELECT *  From emp WHERE etype='" + type + "' AND ifnull(estatus,0)=0 " + order;
        }

        SQLiteDatabase datBse = databaseHelper.getWritableDatabase();
        Cursor vals = datBse.rawQuery(sql, null);
        if (vals.moveToFirst()) {
            do {
                Employee em = new Employee();
                // The column mapping repeats findEmployee field for field, so a column added to
                // saveEmployee must be read in both places.
                em.setAll(vals.getString(vals.getColumnIndex("eid")), vals.getString(vals.getColumnIndex("ename")),
                        vals.getString(vals.getColumnIndex("eaddr")),
                        vals.getString(vals.getColumnIndex("ephone")),
                        vals.getString(vals.getColumnIndex("eemail")),
                        vals.getString(vals.getColumnIndex("ewage")),
                        vals.getString(vals.getColumnIndex("eovertime")),
                        vals.getString(vals.getColumnIndex("ewtype"))
                        );
                em.setHalfWage(vals.getString(vals.getColumnIndex("ehalfwage")));
                em.setWorkFrom(vals.getString(vals.getColumnIndex("eworkfrom")));
                em.setWorkTo(vals.getString(vals.getColumnIndex("eworkto")));
                em.setType(vals.getString(vals.getColumnIndex("etype")));
                em.setStatus(vals.getInt(vals.getColumnIndex("estatus")));

                em.setAddress2(vals.getString(vals.getColumnIndex("eaddr2")));
                em.setDesignation(vals.getString(vals.getColumnIndex("edesig")));
                em.setWorkHours(vals.getString(vals.getColumnIndex("eworkhrs")));
                byte[] pic = vals.getBlob(vals.getColumnIndex("epic"));
                em.setPhoto(pic);
                em.setDepartment(vals.getString(vals.getColumnIndex("edep")));
                em.setPhone2(vals.getString(vals.getColumnIndex("ephone2")));
                em.setPid1(vals.getString(vals.getColumnIndex("epid1")));
                em.setPid2(vals.getString(vals.getColumnIndex("epid2")));
                em.setPid3(vals.getString(vals.getColumnIndex("epid3")));
                em.setDob(vals.getString(vals.getColumnIndex("edob")));
                em.setGender(vals.getString(vals.getColumnIndex("egender")));
                em.setMaritalStatus(vals.getString(vals.getColumnIndex("emsts")));
                em.setMaritalSince(vals.getString(vals.getColumnIndex("emstssince")));
                em.setBank(vals.getString(vals.getColumnIndex("ebank")));
                em.setBankAccount(vals.getString(vals.getColumnIndex("ebankacc")));
                em.setBankIfsc(vals.getString(vals.getColumnIndex("ebankifsc")));
                em.setBankBranch(vals.getString(vals.getColumnIndex("ebankbranch")));
                em.setJoinDate(vals.getString(vals.getColumnIndex("edoj")));
                lsEmps.add(em);
            } while (vals.moveToNext());
        }
        vals.close();
        return lsEmps;
    }
    /**
     * active is written into the SQL text. A null Integer becomes the word null and sets estatus
     * to NULL, which the ifnull checks read as 0, active. Any value other than 0 keeps the
     * employee out of the active lists.
     */
    public void setEmployeeStatus(String empId, Integer active) {
        SQLiteDatabase datBse = databaseHelper.getWritableDatabase();
        String sql = "update emp set estatus="+ active +" WHERE eid=?";
        datBse.execSQL(sql, new Object[]{empId});
    }
}
