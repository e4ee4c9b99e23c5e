package com.zenberen.wageplus.report;

import android.content.Context;

import com.zenberen.wageplus.data.AccountDao;
import com.zenberen.wageplus.data.AttendanceManager;
import com.zenberen.wageplus.data.EmployeeManager;
import com.zenberen.wageplus.data.LedgerDb;
import com.zenberen.wageplus.data.PayrollDbHelper;
import com.zenberen.wageplus.data.SettingsStore;
import com.zenberen.wageplus.others.DateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportModule {
    public ReportModule(Context context) {
        List<Map<String, String>> lstDetails = new ArrayList<>();
        PayrollDbHelper payDb = new PayrollDbHelper(context);
        DateHelper navigator = new DateHelper();
        EmployeeManager empDb = new EmployeeManager(context);
        LedgerDb ledgerDb = new LedgerDb(context);
        AccountDao accountDao = new AccountDao(context);
        SettingsStore recordDatabase = new SettingsStore(context);
        AttendanceManager attDB = new AttendanceManager(context);


    }

}
