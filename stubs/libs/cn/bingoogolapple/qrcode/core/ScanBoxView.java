// Stand-in for BGAQRCode's ScanBoxView (no registry serves the library): a framed text that shows the tip.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

public class ScanBoxView extends TextView {

    public ScanBoxView(Context context) {
        super(context);
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(4, Color.GREEN);
        setBackground(frame);
        setText("请将条码对准扫描框");
    }

    public String getTipText() {
        return getText().toString();
    }

    public void setTipText(String tipText) {
        setText(tipText);
    }
}
