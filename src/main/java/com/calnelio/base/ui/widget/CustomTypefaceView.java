/*
 * TextView that, from each of its three constructors, applies a bold font loaded from the app
 * assets and a thin black shadow.
 */
package com.calnelio.base.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calnelio.base.util.ScreenUtils;

/**
 * 自定义字体 TextView
 */
public class CustomTypefaceView extends TextView {

    public CustomTypefaceView(Context context) {
        super(context);
        initTypeface();
    }

    public CustomTypefaceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTypeface();
    }

    public CustomTypefaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypeface();
    }

    /**
     * 初始化Typeface
     */
    private void initTypeface() {
        // The font is read from assets again for each instance; a missing file makes
        // createFromAsset throw.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Akzidenz_Grotesk_Extra_Bold.otf"));

        // Zero x and y offsets with a 1dp radius spread the shadow evenly around the glyphs.
        setShadowLayer(ScreenUtils.dpToPx(1.0F), 0, 0, Color.BLACK);
    }

}
