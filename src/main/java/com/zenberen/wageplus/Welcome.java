package com.zenberen.wageplus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenberen.wageplus.others.FirstLaunchPrefs;

/**
 * Onboarding slides. Finishing marks the first launch as done and opens Home, unless the screen
 * was started as a tour.
 */
public class Welcome extends AppCompatActivity
{

    private ViewPager viewPager;
    private LinearLayout layoutDots;
    private TextView[] dotViews;
    private int[] slideLayouts;
    private Button btnSkip, btnNext;
    private FirstLaunchPrefs prefs;
    /**
     * Set from the "isTour" extra. When true, finishing just closes this screen without starting
     * Home.
     */
    private boolean isTour = false;
    private ProgressDialog progressDialog;
    SlidePagerAdapter pagerAdapter;

    //Pages is changing, assign the adaptive button click accrding to the index no
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            addDots(position);

            // The last index is length - 1, which is 4 for five slides. There Next shows the start
            // text and Skip is hidden.
            if (position == slideLayouts.length - 1)
            {
                //Last page
                btnNext.setText(getString(R.string.start));
                btnSkip.setVisibility(View.GONE);
            } else
            {
                //Still more pages are left
                btnNext.setText(getString(R.string.next));
                btnSkip.setVisibility(View.VISIBLE);
            }
        }
    };

    //Displays dots at bottom, indicate what page is currently opened
    private void addDots(int currentPage)
    {
        // The dots are rebuilt on every page change. removeAllViews below keeps them from piling
        // up.
        dotViews = new TextView[slideLayouts.length];
        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);
        layoutDots.removeAllViews();

        for (int i = 0; i < dotViews.length; i++)
        {
            dotViews[i] = new TextView(this);
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(35);
            // Both color arrays are indexed by page, so each needs at least as many entries as
            // slideLayouts. Otherwise this throws ArrayIndexOutOfBoundsException.
            dotViews[i].setTextColor(colorsInactive[currentPage]);
            layoutDots.addView(dotViews[i]);
        }

        // Guards against an empty slide list, where there is no dot to highlight.
        if (dotViews.length > 0)
        {
            dotViews[currentPage].setTextColor(colorsActive[currentPage]);
        }
    }
    //Transparent status bar [Only for lollypop or Grater API]
    private void makeStatusBarTransparent()
    {
        // setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //always draw background behind transparent status area
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //transfer color
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    //View Pager adapter: its enable pageview in our customized layout
    public class SlidePagerAdapter extends PagerAdapter
    {

        private LayoutInflater inflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attachToRoot false, then added by hand so the view can be returned as
            // the page key.
            View view = inflater.inflate(slideLayouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount()
        {
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj)
        {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the same view that instantiateItem added for this position.
            View view = (View) object;
            container.removeView(view);
        }
    }

    //Return next item
    private int getOffsetItem(int offset)
    {
        // For example, on page 2 an offset of 1 gives 3.
        return viewPager.getCurrentItem() + offset;
    }

    //Launch Home when tap on skip or finish
    private void launchHome()
    {

        //first time user confirmation
        prefs.setFirstTimeLaunch(false);


        // The progress dialog stays up until onDestroy dismisses it.
        if(!isTour)
        {
            progressDialog.setMessage("Loading to Home, please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            startActivity(new Intent(Welcome.this, MainActivity.class));
        }
        finish();                                                       //Close Welcome activity
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {


        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        //Initialize Preference manager                                       //Preference Manager for the first time launch check
        prefs = new FirstLaunchPrefs(this);
        if(!prefs.isFirstTimeLaunch() && !getIntent().getBooleanExtra("isTour", false))   //If welcome screen has already open, Close (a tour shows the slides)
        {
            launchHome();
            finish();
        }

        //If this call from Tour, then do something
        Bundle recMessage = getIntent().getExtras();
        if(recMessage != null)
        {
            // getBoolean returns false when the key is absent.
            isTour = recMessage.getBoolean("isTour");
        }

        //Allow the full screen mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            View decorView = getWindow().getDecorView();
            // Lay out behind the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(uiOptions);
        }


        setContentView(R.layout.activity_welcome);                  //Let get started: Set welcome activity in full Screen

        //Initialize all things
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        layoutDots = (LinearLayout) findViewById(R.id.layoutDots);
        btnSkip = (Button) findViewById(R.id.btn_skip);
        btnNext = (Button) findViewById(R.id.btn_next);

        //layoutDots defins
        slideLayouts = new int[]{
                R.layout.welcome_slide1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3,
                R.layout.welcome_slide4,
                R.layout.welcome_slide5
        };

        // adding layoutDots at bottom
        addDots(0);
        // Start transparent
        makeStatusBarTransparent();
        // Create Adapter (My holder pages class)
        pagerAdapter = new SlidePagerAdapter();
        // The page count comes from slideLayouts, so that array must be filled before the adapter
        // is set.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);                           //Listen for page changes

        btnSkip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //Launch home
                launchHome();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // checking for last page
                // if last page home screen will be launched
                int current = getOffsetItem(1);

                // With five slides, Next on page 4 gives 5, which is not below 5, so Home is
                // launched.
                if (current < slideLayouts.length)
                {
                    // move to next screen
                    viewPager.setCurrentItem(current);
                }
                else {
                    launchHome();
                }
            }
        });

    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Dismissed here so a dialog still showing does not outlive the finished activity's
        // window.
        if(progressDialog != null  && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }
}
