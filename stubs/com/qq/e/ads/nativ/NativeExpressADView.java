/* Stand-in for the Tencent ad SDK's native express ad view: a plain placeholder, no ad service. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** One ad: a grey block reading "广告" with a "关闭" control in its top-right corner. */
public class NativeExpressADView extends FrameLayout {

    /** Told when the user closes this ad. */
    public interface CloseListener {
        void onClose(NativeExpressADView view);
    }

    /** The placeholder is as high as the ad rows the lists scroll by. */
    private static final int HEIGHT_DP = 238;

    /**
     * The real view comes from the SDK's ad loader, shows only after render() and reports closing
     * through the loader's listener; this one is built by hand and shows at once.
     */
    public NativeExpressADView(Context context, final CloseListener listener) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(0xFFDDDDDD);
        setMinimumHeight((int) (HEIGHT_DP * density));

        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextColor(0xFF666666);
        label.setTextSize(18);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView close = new TextView(context);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.GRAY);
        int padding = (int) (8 * density);
        close.setPadding(padding, padding / 2, padding, padding / 2);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose(NativeExpressADView.this);
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }
}
