/*
 * Static helpers for views and colors. The measure functions size a view that need not be laid out
 * yet, bounded by the screen, and return the measured width or height. getColor turns CSS-like rgb
 * and rgba text, or hex text, into a color int, and hideKeyboard closes the soft keyboard for the
 * view's window.
 */
package com.dalvitor.dalvitor_mobile_android.core.service.utility;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UtilityService {
    public static int measureViewWidth(Context context, View view) {
        measureView(context, view);
        return view.getMeasuredWidth();
    }

    public static int measureViewHeight(Context context, View view) {
        measureView(context, view);
        return view.getMeasuredHeight();
    }

    private static void measureView(Context context, View view) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // AT_MOST with the display size lets the view be smaller than the screen but never larger;
        // the result stays as the view's measured size until its next measure.
        view.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST));
    }

    /**
     * Parses "rgba(r,g,b,a)" (alpha 0..1), "rgb(r,g,b)" or "#RRGGBB" / "#AARRGGBB" into an ARGB int.
     */
    public static int getColor(String color) {
        String value = color.trim();
        if (value.startsWith("rgb")) {
            // The text between the first "(" and ")" is split at commas: "rgba(255, 0, 0, 0.5)"
            // gives four parts, trimmed below.
            String[] parts = value.substring(value.indexOf('(') + 1, value.indexOf(')')).split(",");
            // Alpha 0..1 is scaled: 0.5 gives Math.round(127.5) = 128; with no fourth part the
            // color is opaque.
            int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
            return Color.argb(alpha, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                    Integer.parseInt(parts[2].trim()));
        }
        // Hex forms go to Color.parseColor, which throws IllegalArgumentException on text it does
        // not know.
        return Color.parseColor(value);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
