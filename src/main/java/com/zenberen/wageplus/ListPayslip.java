package com.zenberen.wageplus;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Placeholder screen: written by its own issue.
 */
public class ListPayslip extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
