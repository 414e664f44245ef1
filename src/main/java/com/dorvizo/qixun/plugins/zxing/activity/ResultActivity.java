/*
 * Shows a scan result passed in the intent extras: it sizes the image view from width and height
 * values, sets the result text, and decodes an optional compressed image into the image view.
 */
package com.dorvizo.qixun.plugins.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvizo.qixun.R;
import com.dorvizo.qixun.StringDecoder;

public class ResultActivity extends Activity {
    private ImageView resultImage;
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        resultImage = (ImageView) findViewById(R.id.result_image);
        resultText = (TextView) findViewById(R.id.result_text);
        // Without extras the views keep their layout defaults and stay empty.
        if (extras != null){
            int width = extras.getInt(StringDecoder.decode(""));
            int height = extras.getInt(StringDecoder.decode(""));

            // A missing width or height key gives 0 pixels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            int margin = 30;
            int padding = 20;
            // The dp values are converted to pixels for the screen's density, so at density 3.0
            // the 30 dp margin becomes 90 px and the 20 dp side padding becomes 60 px.
            margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, getResources().getDisplayMetrics());
            padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding,getResources().getDisplayMetrics());
            layoutParams.topMargin = margin;
            layoutParams.leftMargin = padding;
            layoutParams.rightMargin = padding;
            resultImage.setLayoutParams(layoutParams);

            String text = extras.getString(StringDecoder.decode(""));
            resultText.setText(text);

            byte[] compressedBitmap = extras.getByteArray(StringDecoder.decode(""));
            Bitmap resultBitmap = null;
            if(compressedBitmap != null){
                // The decoded bitmap is copied into a mutable RGB_565 bitmap.
                resultBitmap =  BitmapFactory.decodeByteArray(compressedBitmap, 0, compressedBitmap.length, null)
                        .copy(Bitmap.Config.RGB_565, true);
            }
            // With no byte array this sets a null bitmap, which clears the image view.
            resultImage.setImageBitmap(resultBitmap);
        }
    }
}
