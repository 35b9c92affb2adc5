/*
 * Shows a numeric live level together with a badge icon and background picked by level band.
 * setData needs the icon and number views that initViews looks up in the view_livelevel layout.
 */
package com.quavatro.cyvozo.business.user.account.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;

public class IkLiveLevelView extends CustomBaseViewLinear {

    private static final String TAG = IkLiveLevelView.class.getSimpleName();

    private ImageView levelIcon;
    private TextView levelNum;

    public IkLiveLevelView(Context context) {
        super(context);
    }

    public IkLiveLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public IkLiveLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        // setData depends on both of these lookups having run first.
        this.levelIcon = ((ImageView) findViewById(R.id.img_livelevel));
        this.levelNum = ((TextView) findViewById(R.id.tv_livelevel_num));
    }

    /**
     * The number text is always updated. The bands are 1-20, 21-35, 36-50, 51-60, 61-70, 71-80,
     * 81-90 and 91 or more, and each band has its own background and icon. For example, 42 falls
     * in 36-50 and gets the third pair. A level of zero or below matches no band, so only the text
     * changes and the background and icon keep their previous values.
     */
    public void setData(int level) {
        levelNum.setText(String.valueOf(level));
        if (1 <= level && level <= 20) {
            setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.level_1));
            levelIcon.setImageResource(R.drawable.live_level1);
        } else if (21 <= level && level <= 35) {
            setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.level_2));
            levelIcon.setImageResource(R.drawable.live_level2);
        } else if (36 <= level && level <= 50) {
            setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.level_3));
            levelIcon.setImageResource(R.drawable.live_level3);
        } else if (51 <= level && level <= 60) {
            setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.level_4));
            levelIcon.setImageResource(R.drawable.live_level4);
        } else if (61 <= level && level <= 70) {
            setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.level_5));
            levelIcon.setImageResource(R.drawable.live_level5);
        } else if (71 <= level && level <= 80) {
            setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.level_6));
            levelIcon.setImageResource(R.drawable.live_level6);
        } else if (81 <= level && level <= 90) {
            setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.level_7));
            levelIcon.setImageResource(R.drawable.live_level7);
        } else if (91 <= level) {
            setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.level_8));
            levelIcon.setImageResource(R.drawable.live_level8);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_livelevel;
    }

}
