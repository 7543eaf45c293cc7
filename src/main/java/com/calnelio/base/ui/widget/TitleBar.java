/*
 * A title bar built entirely in code, with a back view on the left, a single-line title in the
 * centre and a text button on the right. The constructor creates the three TextViews and places
 * them with RelativeLayout rules. The back view and the right button start GONE. Each setter that
 * gives one of them an icon, text or listener also makes it VISIBLE. No method hides either view
 * again, so once shown they stay shown for the life of the bar.
 */
package com.calnelio.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelio.base.R;

/**
 * 标题栏：左边返回按钮，中间标题，右边文字按钮。
 * The back button (its icon and the word 返回) shows once a listener or an icon is set; the right
 * button once it is set.
 */
public class TitleBar extends RelativeLayout {

    private TextView backView;
    private TextView centerTitleView;
    private TextView rightButton;

    /**
     * Passes null attrs so a bar created from code gets the same children as one inflated from
     * XML.
     */
    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 14 dp is converted to px once and reused: as the side padding of both side views, and
        // half of it as the gap between the back icon and its text. At density 2.0 that is 28 px
        // of padding and a 14 px gap.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                getResources().getDisplayMetrics());

        backView = new TextView(context);
        backView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_nave_back_black, 0, 0, 0);
        backView.setCompoundDrawablePadding(padding / 2);
        backView.setGravity(Gravity.CENTER_VERTICAL);
        backView.setText("返回");
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        backView.setPadding(padding, 0, padding, 0);
        // Stays hidden until setBackResources or setBackListener is called.
        backView.setVisibility(View.GONE);
        // Full bar height, so the whole left edge of the bar is tappable, not just the text.
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        addView(backView, backParams);

        centerTitleView = new TextView(context);
        centerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // The colour is read once here; setCenterTitleColor replaces it later.
        centerTitleView.setTextColor(getResources().getColor(R.color.titlebar_center));
        centerTitleView.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(centerTitleView, titleParams);

        rightButton = new TextView(context);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightButton.setTextColor(getResources().getColor(R.color.theme_red));
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setPadding(padding, 0, padding, 0);
        // Stays hidden until setRightButton is called.
        rightButton.setVisibility(View.GONE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightButton, rightParams);
    }

    public void setCenterTitle(String title) {
        centerTitleView.setText(title);
    }

    /**
     * @param colorRes 颜色资源id
     */
    public void setCenterTitleColor(int colorRes) {
        // Expects a colour resource id, not an ARGB value. An id with no colour resource behind it
        // makes Resources throw NotFoundException.
        centerTitleView.setTextColor(getResources().getColor(colorRes));
    }

    public void setBackResources(int drawableRes) {
        // Replaces the default back arrow as the left drawable. This shows the view even when no
        // click listener has been set yet.
        backView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        backView.setVisibility(View.VISIBLE);
    }

    public void setBackListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
        backView.setVisibility(View.VISIBLE);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        rightButton.setText(text);
        // Each call replaces both the text and the listener of the single right button.
        rightButton.setOnClickListener(listener);
        rightButton.setVisibility(View.VISIBLE);
    }
}
