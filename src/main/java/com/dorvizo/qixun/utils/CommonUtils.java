package com.dorvizo.qixun.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.dorvizo.qixun.R;
import com.dorvizo.qixun.StringDecoder;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

public class CommonUtils {
    public static final String regexPattern;

    static {
        StringDecoder.decode("");
        regexPattern = StringDecoder.decode("");
    }

    public static String convertDateFormat(String str) {
        SimpleDateFormat format = new SimpleDateFormat(StringDecoder.decode(""));
        try {
            long time = format.parse(str).getTime();
            return new SimpleDateFormat(StringDecoder.decode("")).format(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static long parseDateToMillis(String str) {
        try {
            return new SimpleDateFormat(StringDecoder.decode("")).parse(str).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean z) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        if (z) {
            bitmap.recycle();
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        try {
            byteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    public static float distanceBetween(DPoint dPoint, DPoint dPoint2) {
        return CoordinateConverter.calculateLineDistance(dPoint, dPoint2);
    }

    public static void showCustomToast(Activity activity, String str) {
        Toast toast = new Toast(activity);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout inflate = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.custom_toast_layout, null);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.toast_image_view);
        TextView textView = (TextView) inflate.findViewById(R.id.toast_tip);
        textView.setText(str);
        toast.setView(inflate);
        toast.show();
    }

    public static String randomString(int i) {
        String[] strArr = {StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};
        String str = "";
        for (int i2 = 0; i2 < i; i2++) {
            str = str + strArr[(int) (Math.random() * 36.0d)];
        }
        return str;
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat(StringDecoder.decode("")).format(Calendar.getInstance().getTime());
    }

    public static boolean isSpecialPrefix(String str) {
        if (str != null && str.length() > 6) {
            String substring = str.substring(0, 6);
            return substring.contains(StringDecoder.decode("")) || substring.contains(StringDecoder.decode(""));
        }
        return false;
    }

    public static void hideKeyboard(Context context, IBinder iBinder, int i) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(StringDecoder.decode(""));
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(iBinder, i);
        }
    }

    public static boolean isDebuggable(Context context) {
        boolean z = false;
        try {
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                z = true;
            }
        } catch (Exception unused) {
        }
        return z;
    }

    public static boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }

    public static boolean matchesPattern(String str) {
        return Pattern.matches(regexPattern, str);
    }
}
