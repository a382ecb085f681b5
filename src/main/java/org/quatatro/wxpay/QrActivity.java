/*
 * Shows the payment link given to InitQr as a QR code above a 支付完成 button, and reports the outcome
 * to the handler passed in: message 6001 when the button is pressed, 6002 when the screen is
 * closed any other way. InitQr must run before the activity starts, because onCreate reads the
 * static codeUrl and payHandler. createQrBitmap turns the ZXing bit matrix into a black-and-white
 * bitmap that the image view shows.
 */
package org.quatatro.wxpay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QrActivity extends Activity {

    private static final int QR_SIZE = 480;
    private static String codeUrl = "";
    private static Handler payHandler;
    /**
     * Set by the button so that onDestroy can tell a press from leaving; it belongs to each
     * instance, unlike the static URL and handler.
     */
    private boolean isPaid = false;

    public static void InitQr(String url, Handler handler) {
        codeUrl = url;
        payHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        ImageView qrView = new ImageView(this);
        try {
            // An encode failure is only logged, which leaves the image view empty while the button
            // still works.
            qrView.setImageBitmap(createQrBitmap(codeUrl));
        } catch (Exception e) {
            Util.e("QrActivity.err:" + e.getMessage());
        }
        layout.addView(qrView);

        Button paidButton = new Button(this);
        paidButton.setText("支付完成");
        paidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaid = true;
                payHandler.sendEmptyMessage(6001);
                finish();
            }
        });
        layout.addView(paidButton);
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 未点“支付完成”就离开二维码页
        if (!isPaid && isFinishing() && payHandler != null) {
            payHandler.sendEmptyMessage(6002);
        }
    }

    private static Bitmap createQrBitmap(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: pixel (x, y) goes to y*width+x, so (2, 1) in a 480-wide matrix
                // lands at 482.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
