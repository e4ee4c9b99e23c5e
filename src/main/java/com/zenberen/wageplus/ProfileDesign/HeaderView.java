/*
 * LinearLayout holding a name line and a last-seen line. Callers set both texts through
 * setNameAndLastSeen, and WhatsappHeaderBehavior resizes the name through setTextSize while the
 * app bar collapses.
 */
package com.zenberen.wageplus.ProfileDesign;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenberen.wageplus.R;

public class HeaderView extends LinearLayout {
    TextView nameView;
    TextView lastSeenView;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.name);
        lastSeenView = (TextView) findViewById(R.id.last_seen);
    }

    /**
     * Looks up the two TextViews on every call before setting their text.
     */
    public void setNameAndLastSeen(String name, String lastSeen) {
        initViews();
        nameView.setText(name);
        lastSeenView.setText(lastSeen);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);
    }

    /**
     * The size is in pixels. nameView is looked up only by setNameAndLastSeen, so that call must
     * come first.
     */
    public void setTextSize(float fullSize) {
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fullSize);
    }
}
