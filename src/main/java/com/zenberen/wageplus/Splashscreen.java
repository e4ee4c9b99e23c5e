/*
 * Shows the splash layout, makes sure default settings exist and starts Mobile Ads. After
 * SPLASH_DELAY_MS it opens either the passcode check or the welcome flow, depending on row 16 of
 * SettingDb, and then closes itself.
 */
package com.zenberen.wageplus;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.zenberen.wageplus.others.DateHelper;
import com.zenberen.wageplus.data.SettingDb;

public class Splashscreen extends AppCompatActivity {

    private static int SPLASH_DELAY_MS = 1000;
    DateHelper dateHelper = new DateHelper();
    SettingDb dataStore;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        dataStore = new SettingDb(Splashscreen.this);
        // Runs before the delayed task reads row 16 from the same store.
        dataStore.initDefaults();
        // extend the layout behind the system bars

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        //Initialize google admob
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // A Handler built with no argument posts to this thread's looper, so run executes on the
        // main thread 1000 ms later.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    //If passcode is on
                    if (dataStore.getValue(16).equals("1"))
                    {
                        dateHelper.openPasswordAuthentication(Splashscreen.this, true);
                    }

                    //otherwise launch home
                    else
                        {
                            Intent i = new Intent(Splashscreen.this,Welcome.class);
                            startActivity(i);
                        }

                    // Finishing after starting the next screen keeps the splash out of the back
                    // stack, and the catch finishes too, so a failed read never leaves the splash
                    // showing.
                    finish();
                }
                catch(Exception e)
                    {
                      finish();
                    }

            }
        }, SPLASH_DELAY_MS);

    }
}
