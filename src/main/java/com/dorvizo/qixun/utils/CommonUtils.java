/*
 * Static helpers whose only shared state is regexPattern, which the static initializer fills once
 * before any method can run. Each method stands alone and can be called in any order. Some turn
 * date text into other text or milliseconds through SimpleDateFormat. The rest wrap Android or
 * map-library calls for images, toasts, the keyboard, build flags and locale. Pattern, format and
 * character strings come from StringDecoder.decode, not from literals in this class.
 */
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
    /**
     * Read only by matchesPattern. It is public final and assigned exactly once, in the static
     * block below.
     */
    public static final String regexPattern;

    static {
        StringDecoder.decode("");
        regexPattern = StringDecoder.decode("");
    }

    /**
     * Parses date with one decoded pattern and formats the resulting instant with a second
     * pattern, so only the text layout changes. Both formatters use the default locale and time
     * zone. Unparseable input is logged and yields an empty string instead of an exception.
     */
    public static String convertDateFormat(String date) {
        SimpleDateFormat format = new SimpleDateFormat(StringDecoder.decode(""));
        try {
            long time = format.parse(date).getTime();
            return new SimpleDateFormat(StringDecoder.decode("")).format(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns epoch milliseconds for date under the decoded pattern, in the default time zone. A
     * parse failure returns 0, so 0 also signals failure to the caller.
     */
    public static long parseDateToMillis(String date) {
        try {
            return new SimpleDateFormat(StringDecoder.decode("")).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Encodes bitmap as PNG into memory and returns the bytes. PNG is lossless, so the quality
     * value 100 does not change the output size.
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        // Recycling must come after compress, because a recycled bitmap can no longer be encoded.
        // After this call the caller must not use bitmap again.
        if (recycle) {
            bitmap.recycle();
        }
        // The bytes are copied out before closing. Closing a ByteArrayOutputStream has no effect,
        // so the catch below only logs.
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        try {
            byteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    /**
     * Straight-line distance between the two points, as computed by the map library's
     * CoordinateConverter. No conversion between coordinate systems happens here.
     */
    public static float distanceBetween(DPoint from, DPoint to) {
        return CoordinateConverter.calculateLineDistance(from, to);
    }

    /**
     * Builds a short toast centred on screen, with its view inflated from custom_toast_layout. The
     * casts fail unless the layout root is a LinearLayout and toast_tip is a TextView. It must run
     * on a thread with a Looper, normally the UI thread.
     */
    public static void showCustomToast(Activity activity, String message) {
        Toast toast = new Toast(activity);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.custom_toast_layout, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.toast_image_view);
        TextView textView = (TextView) layout.findViewById(R.id.toast_tip);
        textView.setText(message);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Builds a string of length characters, each picked from the 36 decoded entries. Math.random()
     * lies in [0, 1), so the index runs 0 to 35; for example, 0.999 * 36 = 35.96 truncates to 35.
     * A length of 0 or less returns an empty string.
     */
    public static String randomString(int length) {
        String[] characters = {StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};
        String result = "";
        for (int index = 0; index < length; index++) {
            result = result + characters[(int) (Math.random() * 36.0d)];
        }
        return result;
    }

    /**
     * Formats the current moment with the decoded pattern in the default locale and time zone.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat(StringDecoder.decode("")).format(Calendar.getInstance().getTime());
    }

    /**
     * Needs more than six characters and then searches only the first six for either decoded
     * marker. A marker starting at index 4 therefore counts only if it ends by index 5. Null or
     * text of six characters or fewer returns false.
     */
    public static boolean isSpecialPrefix(String text) {
        if (text != null && text.length() > 6) {
            String prefix = text.substring(0, 6);
            return prefix.contains(StringDecoder.decode("")) || prefix.contains(StringDecoder.decode(""));
        }
        return false;
    }

    public static void hideKeyboard(Context context, IBinder windowToken, int flags) {
        // The service name comes from StringDecoder. If no manager is returned, the call does
        // nothing.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(StringDecoder.decode(""));
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(windowToken, flags);
        }
    }

    /**
     * True when the installed application's FLAG_DEBUGGABLE bit is set. Any exception while
     * reading the application info leaves the result false.
     */
    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                debuggable = true;
            }
        } catch (Exception ignored) {
        }
        return debuggable;
    }

    public static boolean isChinese(Context context) {
        // Compares only the language code, so any Chinese region or script counts and the country
        // is ignored.
        Locale locale = context.getResources().getConfiguration().locale;
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }

    /**
     * Pattern.matches requires the whole text to match, not just a substring, and it compiles
     * regexPattern again on every call.
     */
    public static boolean matchesPattern(String text) {
        return Pattern.matches(regexPattern, text);
    }
}
