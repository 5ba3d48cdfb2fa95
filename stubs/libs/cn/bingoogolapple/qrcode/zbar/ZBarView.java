// Stand-in for BGAQRCode's ZBarView (no registry serves the library): the QRCodeView stand-in, inflated from
// the layout. No ZBar decoder behind it.
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZBarView extends QRCodeView {

    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
