/*
 * Holds no state: the constructor builds a list plus DatabaseHelper, DateHelper, EmployeeManager,
 * LedgerDb, AccountDao, SettingDb and AttendanceManager from the given context, all as local
 * variables that go out of scope when it returns.
 */
package com.zenberen.wageplus.report;

import android.content.Context;

import com.zenberen.wageplus.data.AccountDao;
import com.zenberen.wageplus.data.AttendanceManager;
import com.zenberen.wageplus.data.EmployeeManager;
import com.zenberen.wageplus.data.LedgerDb;
import com.zenberen.wageplus.data.DatabaseHelper;
import com.zenberen.wageplus.data.SettingDb;
import com.zenberen.wageplus.others.DateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportModule {
    public ReportModule(Context context) {
        List<Map<String, String>> lstDetails = new ArrayList<>();
        DatabaseHelper payDb = new DatabaseHelper(context);
        DateHelper navigator = new DateHelper();
        EmployeeManager empDb = new EmployeeManager(context);
        LedgerDb ledgerDb = new LedgerDb(context);
        AccountDao accountDao = new AccountDao(context);
        SettingDb recordDatabase = new SettingDb(context);
        AttendanceManager attDB = new AttendanceManager(context);


    }

}
