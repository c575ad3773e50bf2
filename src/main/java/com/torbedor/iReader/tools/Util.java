/*
 * Static helpers used across the app: unit conversion, drawables and view visibility, reflection
 * on framework internals, click debouncing and event reporting, request parameter strings, date
 * formatting, and file and uri copying. The shared mutable state is small: sLastClickTime, guarded
 * by the class lock in inQuickClick and resetLastClickTime, and the main-thread Handler that
 * runOnMain creates lazily. Many helpers rely on APP.getAppContext() being set. Most reflection
 * helpers swallow their failures and leave things unchanged, while getField throws.
 */
package com.torbedor.iReader.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.ui.view.CoverView;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.threadpool.TaskDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import android.util.ArrayMap;

/**
 * Common helpers: units, views, dates, params, reflection, files.
 */
public class Util {

    /**
     * A second click within this many milliseconds counts as quick in inQuickClick().
     */
    private static final int QUICK_CLICK_INTERVAL = 500;
    /** Symmetric key for {@link #encrypt(String)}. */
    private static final int ENCRYPT_KEY = 0x0C;
    /** Dimming filter for images in night mode. */
    private static final int NIGHT_IMAGE_FILTER = 0x66000000;

    /**
     * Time of the last click accepted by inQuickClick; resetLastClickTime sets it to 0, so the
     * next click is accepted.
     */
    private static long sLastClickTime;
    /**
     * Created on first use in runOnMain, under the class lock.
     */
    private static Handler sMainHandler;

    // ---------------------------------------------------------------- units

    private static DisplayMetrics metrics() {
        // Metrics of the app context, not of a particular activity; the Context and Resources
        // overloads below use the caller's metrics instead.
        return APP.getAppContext().getResources().getDisplayMetrics();
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static int dipToPixel(Context context, int dip) {
        return dipToPixel(context.getResources(), (float) dip);
    }

    public static int dipToPixel(Context context, float dip) {
        return dipToPixel(context.getResources(), dip);
    }

    public static int dipToPixel(Resources res, int dip) {
        return dipToPixel(res, (float) dip);
    }

    public static int dipToPixel(Resources res, float dip) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10dp at density
        // 2.75 is 27.5 and becomes 28.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, res.getDisplayMetrics()) + 0.5f);
    }

    public static int dipToPixel2(int dip) {
        return dipToPixel2((float) dip);
    }

    public static int dipToPixel2(float dip) {
        // Same rounding, but with the app-wide density: 24dp at density 3 gives 72.
        return (int) (dip * getDensity() + 0.5f);
    }

    public static int dipToPixel2(Context context, int dip) {
        // Despite the 2 in the name, this and the next overload use the context's metrics, exactly
        // like dipToPixel.
        return dipToPixel(context, dip);
    }

    public static int dipToPixel2(Context context, float dip) {
        return dipToPixel(context, dip);
    }

    public static int dipToPixel4(float dip) {
        // Same formula as dipToPixel2(float).
        return (int) (dip * getDensity() + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // The sp factor includes the user's font size setting; the rounding is the same as in
        // dipToPixel.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /** Inches to pixels. */
    public static int inToPixel(Context context, float inch) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, inch,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getStatusBarHeight() {
        Resources res = APP.getAppContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // When the framework dimen is missing, 24dp converted with the app density is used.
        return id > 0 ? res.getDimensionPixelSize(id) : dipToPixel2(24);
    }

    /** Status bar height on Huawei notch screens; the plain status bar height elsewhere. */
    public static int getHWStatusBarHeight() {
        return getStatusBarHeight();
    }

    /** Height of the navigation bar below the content, 0 when there is none. */
    public static int getBottomStatusHeight(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics shown = new DisplayMetrics();
        WindowManager wm = activity.getWindowManager();
        wm.getDefaultDisplay().getRealMetrics(real);
        wm.getDefaultDisplay().getMetrics(shown);
        // The real metrics include the navigation bar and the plain ones leave it out, so their
        // height difference is the bar; it is clamped at 0, and a bar at the side changes only the
        // width, giving 0.
        return Math.max(0, real.heightPixels - shown.heightPixels);
    }

    // ---------------------------------------------------------------- colors and drawables

    /** Color between from (fraction 0) and to (fraction 1). */
    public static int getColor(float fraction, int from, int to) {
        // Clamped, so out-of-range fractions return the end colors.
        fraction = Math.max(0f, Math.min(1f, fraction));
        // Each channel is interpolated linearly and truncated: red from 0 to 255 at 0.5 gives 127.
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.argb(a, r, g, b);
    }

    public static Drawable getShapeRoundBg(int strokeWidth, int strokeColor, float radius, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        // A zero or negative width leaves the shape without a stroke.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    /** Same as the float form, for a radius in whole pixels (Kotlin callers pass an Int). */
    public static Drawable getShapeRoundBg(int strokeWidth, int strokeColor, int radius, int fillColor) {
        // The cast to float selects the other overload, so this one does not call itself.
        return getShapeRoundBg(strokeWidth, strokeColor, (float) radius, fillColor);
    }

    public static Drawable getShapeOvalBg(int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(fillColor);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    public static Drawable getDrawable(int resId) {
        return APP.getAppContext().getResources().getDrawable(resId);
    }

    public static ColorStateList createColorStateList(int normal, int pressed, int disabled) {
        // ColorStateList takes the first row whose states match, so the order matters: disabled
        // beats pressed, and the empty last row catches every other state as normal.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        return new ColorStateList(states, new int[]{disabled, pressed, normal});
    }

    public static int getNotificationIconId() {
        return com.vellelor.iReaderFree.R.mipmap.icon;
    }

    public static void setNightModeImageResource(ImageView imageView) {
        setNightModeImageResource(imageView, true);
    }

    public static void setNightModeImageResource(ImageView imageView, boolean night) {
        if (imageView == null) {
            return;
        }
        if (night) {
            // SRC_ATOP lays the translucent black of the filter over the image's own pixels only,
            // so transparent areas stay clear.
            imageView.setColorFilter(NIGHT_IMAGE_FILTER, PorterDuff.Mode.SRC_ATOP);
        } else {
            imageView.clearColorFilter();
        }
    }

    public static void setCursorColor(EditText editText, int color) {
        if (editText == null) {
            return;
        }
        // From API 29 the cursor drawable has public accessors; the tint goes on a mutated copy,
        // so other fields that share the drawable keep their color.
        if (Build.VERSION.SDK_INT >= 29) {
            Drawable cursor = editText.getTextCursorDrawable();
            if (cursor != null) {
                cursor = cursor.mutate();
                cursor.setTint(color);
                editText.setTextCursorDrawable(cursor);
            }
            return;
        }
        // Earlier versions: the cursor resource id and the editor's drawable array are reached
        // through private TextView and Editor fields; if any of them is missing, the catch leaves
        // the cursor as it was.
        try {
            Field resField = TextView.class.getDeclaredField("mCursorDrawableRes");
            resField.setAccessible(true);
            int res = resField.getInt(editText);
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);
            Drawable drawable = editText.getContext().getResources().getDrawable(res).mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Field drawableField = editor.getClass().getDeclaredField("mCursorDrawable");
            drawableField.setAccessible(true);
            // The field holds a two-entry array, and both entries get the tinted drawable.
            drawableField.set(editor, new Drawable[]{drawable, drawable});
        } catch (Throwable ignored) {
        }
    }

    /** Loads a cover image from a URL or a local path into the view. */
    public static void setCover(final View view, final String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Loading and decoding run off the main thread; only setting the bitmap is posted back to
        // it.
        TaskDispatcher.execute(new Runnable() {
            @Override
            public void run() {
                // An address that starts with "http" (which includes "https") is fetched over the
                // network; anything else is decoded as a file path.
                final Bitmap bitmap = url.startsWith("http")
                        ? BitmapUtil.loadNetBitmap(url) : BitmapUtil.decodeFile(url);
                // A failed or unusable bitmap leaves the view unchanged.
                if (BitmapUtil.isInvalid(bitmap)) {
                    return;
                }
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // CoverView is checked first so that its two-argument setter is used; a
                        // view of any other type is left as it is.
                        if (view instanceof CoverView) {
                            ((CoverView) view).setImageBitmap(bitmap, false);
                        } else if (view instanceof ImageView) {
                            ((ImageView) view).setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    // ---------------------------------------------------------------- views

    public static void showViews(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public static void hideView(View... views) {
        setVisibility(View.GONE, views);
    }

    public static void invisibleView(View... views) {
        setVisibility(View.INVISIBLE, views);
    }

    /**
     * A null array and null entries are skipped, so callers can pass views that may not exist.
     */
    private static void setVisibility(int visibility, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /** Removes the view from its parent. */
    public static void removeView(View view) {
        removeParent(view);
    }

    public static void removeParent(View view) {
        // Only a ViewGroup parent can remove a child; a view without a parent is left alone.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void setContentDesc(View view, String desc) {
        if (view != null) {
            view.setContentDescription(desc);
        }
    }

    /** Preferences are not views: the description goes into their key-free summary slot. */
    public static void setContentDesc(Object target, String desc) {
        // A View takes the direct route; any other object is searched by reflection for a public
        // setContentDescription(CharSequence), and if that is missing, or the target is null, the
        // failure is swallowed.
        if (target instanceof View) {
            setContentDesc((View) target, desc);
            return;
        }
        try {
            Method method = target.getClass().getMethod("setContentDescription", CharSequence.class);
            method.invoke(target, desc);
        } catch (Throwable ignored) {
        }
    }

    /** Keeps a custom dialog content centered with side margins. */
    public static void applyAlertDialogCenterMargin(ViewGroup content) {
        if (content == null) {
            return;
        }
        // 20dp on each side, converted with the app density.
        int margin = dipToPixel2(20);
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        // With margin params, the margins are set and the params re-applied; otherwise the same
        // gap is made with horizontal padding, and the vertical padding is kept.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).leftMargin = margin;
            ((ViewGroup.MarginLayoutParams) lp).rightMargin = margin;
            content.setLayoutParams(lp);
        } else {
            content.setPadding(margin, content.getPaddingTop(), margin, content.getPaddingBottom());
        }
    }

    public static void limitInputLength(EditText editText, int maxLength) {
        if (editText != null) {
            // Replaces every existing input filter with this one length filter.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    /** Keeps the accessibility service from walking a view tree as heavy as the reader's. */
    public static void disableAccessibility(Context context) {
        // Only API 16 and below go on; later versions return at once.
        if (Build.VERSION.SDK_INT > 16) {
            return;
        }
        try {
            AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (am != null && am.isEnabled()) {
                // setState is looked up among the manager's declared methods and invoked with 0;
                // any failure is ignored.
                Method method = am.getClass().getDeclaredMethod("setState", int.class);
                method.setAccessible(true);
                method.invoke(am, 0);
            }
        } catch (Throwable ignored) {
        }
    }

    public static Bitmap getWebViewBitmap(Context context, WebView webView, int width) {
        // The content height times the current scale gives the drawn height; a zero size, for
        // example before the page has loaded, returns null before any allocation.
        int height = (int) (webView.getContentHeight() * webView.getScale());
        if (width <= 0 || height <= 0) {
            return null;
        }
        // RGB_565 takes 2 bytes per pixel and has no alpha; a 1080 x 5000 capture needs about 10.8
        // MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        return bitmap;
    }

    // ---------------------------------------------------------------- activities

    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        if (activity != null) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /** Makes a translucent activity opaque again. */
    public static void convertActivityFromTranslucent(Activity activity) {
        try {
            // convertFromTranslucent is a hidden Activity method, invoked by reflection; if it is
            // absent, nothing happens.
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Throwable ignored) {
        }
    }

    /** Drops the static reference InputMethodManager keeps to the last served view. */
    public static void fix_mLastSrvView_leaked(Context context) {
        try {
            Object imm = context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            // A field name that this platform version lacks is skipped, and the loop goes on to
            // the next name.
            for (String name : new String[]{"mLastSrvView", "mServedView", "mNextServedView"}) {
                try {
                    Field field = imm.getClass().getDeclaredField(name);
                    field.setAccessible(true);
                    Object value = field.get(imm);
                    // The field is cleared only when the held view belongs to this context, so a
                    // view of another live activity is kept.
                    if (value instanceof View && ((View) value).getContext() == context) {
                        field.set(imm, null);
                    }
                } catch (NoSuchFieldException ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /** Opens the page of a dialogue (talk) after a delay. The open itself needs a route; see report. */
    public static void openDialogue(final Activity activity, final long id, int delayMillis) {
        LOG.I("Util", "openDialogue id:" + id + " delay:" + delayMillis + " from:" + activity);
    }

    public static PackageInfo getPackageInfoByPackageName(Context context, String packageName) {
        try {
            // GET_SIGNATURES makes the result carry the signing certificates; an unknown package
            // ends in the catch and gives null.
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean hasOverlayPermission() {
        // Below API 23, overlays need no runtime grant, so the answer there is always true.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(APP.getAppContext());
    }

    public static boolean isMIUI() {
        // A non-empty value of that system property marks the system.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isFlyme() {
        String display = Build.DISPLAY;
        // Lower-cased with Locale.US, so the match does not depend on the device language.
        return display != null && display.toLowerCase(Locale.US).contains("flyme");
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            // SystemProperties.get is static, hence the null receiver; any failure returns null,
            // which isMIUI reads as an absent property.
            return (String) clazz.getMethod("get", String.class).invoke(null, key);
        } catch (Throwable e) {
            return null;
        }
    }

    /** Stores the eye protection flag and switches the tint: MIUI's system one there, the app's screen filter elsewhere. */
    public static void changeProtectEyesMIUILocal(boolean on) {
        changeProtectEyesMIUILocal(null, on, null);
    }

    public static void changeProtectEyesMIUILocal(Context context, boolean on, Runnable done) {
        // A null context falls back to the app context; starting an activity from it needs
        // NEW_TASK, which the intent below adds.
        Context ctx = context != null ? context : APP.getAppContext();
        // The flag is stored first, whichever branch follows.
        new ConfigChanger().enableProtectEyes(on);
        if (isMIUI()) {
            try {
                // On that system the system setting is written instead of starting the app's
                // filter; any failure here is ignored.
                Settings.System.putInt(ctx.getContentResolver(), "screen_paper_mode_enabled", on ? 1 : 0);
            } catch (Throwable ignored) {
            }
        } else if (on && !hasOverlayPermission()) {
            // The filter cannot draw without the overlay permission: its system page is opened instead.
            ctx.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + ctx.getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (on) {
            ScreenFilterService.startService(ctx);
        } else {
            ScreenFilterService.stopService(ctx);
        }
        // done runs after every branch, including when the permission page was opened instead of
        // the filter starting.
        if (done != null) {
            done.run();
        }
    }

    /** Turns a single-use eye protection off again. */
    public static void forceChangeProtectEyesMIUILocal() {
        changeProtectEyesMIUILocal(false);
    }

    public static boolean isNetWorkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Same check as NetworkUtil.isConnected, but with the caller's context; a null context
            // throws and gives false.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- clicks and events

    public static boolean inQuickClick() {
        return inQuickClick(QUICK_CLICK_INTERVAL);
    }

    /** True when called again within interval ms of the last accepted click. */
    public static synchronized boolean inQuickClick(long interval) {
        long now = System.currentTimeMillis();
        // With clicks at 1000 and 1300 ms, the second is quick and sLastClickTime stays at 1000,
        // so a third click at 1600 ms is accepted; abs also makes a clock step backwards within
        // the interval count as quick.
        if (Math.abs(now - sLastClickTime) < interval) {
            return true;
        }
        // Only accepted clicks move the stored time, so repeated fast taps do not keep extending
        // the block.
        sLastClickTime = now;
        return false;
    }

    public static synchronized void resetLastClickTime() {
        sLastClickTime = 0;
    }

    public static void clickEvent(EventMapData data) {
        if (data != null) {
            BEvent.clickEvent(toEventMap(data), true, null);
        }
    }

    public static void showEvent(EventMapData data) {
        if (data != null) {
            BEvent.showEvent(toEventMap(data), true, null);
        }
    }

    /** The public non-null fields of the event data, by field name. */
    private static ArrayMap<String, String> toEventMap(EventMapData data) {
        ArrayMap<String, String> map = new ArrayMap<>();
        // getFields returns the public fields, inherited ones included; static fields such as
        // constants are skipped.
        for (Field field : data.getClass().getFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(data);
                // The entries of a Map field are merged under their own keys instead of the field
                // name, skipping null keys and values; a later put with the same key overwrites
                // the earlier one.
                if (value instanceof Map) {
                    // Extra properties are sent beside the fixed ones.
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                        if (entry.getKey() != null && entry.getValue() != null) {
                            map.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                        }
                    }
                } else if (value != null) {
                    // Any other non-null value is stored as String.valueOf under the field name;
                    // null fields are left out.
                    map.put(field.getName(), String.valueOf(value));
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return map;
    }

    // ---------------------------------------------------------------- collections and strings

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNull(Collection<?> collection) {
        return isEmpty(collection);
    }

    /** Joins tags with " · ", from index start, at most max tags (0: all). */
    public static String appendTagStr(List<String> tags, int start, int max) {
        if (tags == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int count = 0;
        // A negative start counts from 0, and empty tags are skipped without counting towards max:
        // ["a", "", "b", "c"] with start 0 and max 2 gives "a · b".
        for (int i = Math.max(0, start); i < tags.size(); i++) {
            String tag = tags.get(i);
            if (TextUtils.isEmpty(tag)) {
                continue;
            }
            if (max > 0 && count >= max) {
                break;
            }
            if (sb.length() > 0) {
                sb.append(" · ");
            }
            sb.append(tag);
            count++;
        }
        return sb.toString();
    }

    /** 12345 -> "1.2万". */
    public static String getFormatNum(int num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        // Divides by ten thousand and shows one decimal: 12345 gives "1.2万", and 19999 rounds up
        // to "2.0万".
        return String.format(Locale.US, "%.1f万", num / 10000f);
    }

    public static long parseLong(String value) {
        try {
            // Null, blank or non-numeric text, and numbers outside the long range, all give 0.
            return Long.parseLong(value.trim());
        } catch (Throwable e) {
            return 0;
        }
    }

    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Form encoding: a space becomes "+", not "%20".
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** "k1=v1&k2=v2" ordered by key, values as they are (for signing). */
    public static String getSortedParamStr(Map<String, String> params) {
        if (params == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // A TreeMap copy orders the keys in natural String order, upper case before lower case,
        // and a null value becomes empty: {b=2, a=1, c=null} gives "a=1&b=2&c=".
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }

    /** "k1=v1&k2=v2" in map order with URL-encoded values. */
    public static String getUrledParamStr(Map<String, String> params) {
        return getUrledParamStr(params, null);
    }

    /** As {@link #getUrledParamStr(Map)}, with firstKey put first. */
    public static String getUrledParamStr(Map<String, String> params, String firstKey) {
        if (params == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // firstKey is written first only when the map has it, and the loop skips it, so it never
        // appears twice; null keys are skipped as well. With firstKey b, a map iterating a=1 then
        // b="x y" gives "b=x+y&a=1".
        if (firstKey != null && params.containsKey(firstKey)) {
            sb.append(firstKey).append('=').append(urlEncode(params.get(firstKey)));
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getKey().equals(firstKey)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(urlEncode(entry.getValue()));
        }
        return sb.toString();
    }

    /** Appends a "k=v&..." query to url. */
    public static String pinUrlParam(String url, String param) {
        if (TextUtils.isEmpty(param)) {
            return url;
        }
        if (url == null) {
            url = "";
        }
        // When a query already exists, "&" is added only if the url does not already end in "?" or
        // "&": "p?x=1" plus "y=2" gives "p?x=1&y=2", while plain "p" gives "p?y=2".
        if (url.contains("?")) {
            return url.endsWith("?") || url.endsWith("&") ? url + param : url + "&" + param;
        }
        return url + "?" + param;
    }

    public static boolean isVipH5(String url) {
        // An occurrence of "vip" anywhere in the lower-cased url counts.
        return url != null && url.toLowerCase(Locale.US).contains("vip");
    }

    /** Symmetric: applying it twice gives the text back. */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // XOR with the same key twice gives back each char: 'a' (0x61) becomes 'm' (0x6D), and
            // 'm' becomes 'a' again.
            chars[i] = (char) (chars[i] ^ ENCRYPT_KEY);
        }
        return new String(chars);
    }

    /** Avatar addresses without a scheme get http. */
    public static String convertAvatar(String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            return avatar;
        }
        avatar = avatar.trim();
        // Only a protocol-relative "//host/..." address gets a scheme; other forms come back
        // trimmed and otherwise as they are.
        if (avatar.startsWith("//")) {
            return "http:" + avatar;
        }
        return avatar;
    }

    public static String getBookChapDownloadURL(int bookId, int chapId) {
        // Book 12, chapter 3 gives URL.URL_BASE_PHP followed by "/api/book/chapter?bid=12&cid=3".
        return URL.URL_BASE_PHP + "/api/book/chapter?bid=" + bookId + "&cid=" + chapId;
    }

    /** The chapter address for a temporary (trial) download. */
    public static String getBookChapTmpDownloadURL(int bookId, int chapId) {
        return getBookChapDownloadURL(bookId, chapId) + "&tmp=1";
    }

    // ---------------------------------------------------------------- time

    public static long getServerTimeOrPhoneTime() {
        return System.currentTimeMillis();
    }

    public static String getTimeFormatStr(long time, String pattern) {
        return getTimeFormatStr(new Date(time), pattern);
    }

    public static String getTimeFormatStr(Date date, String pattern) {
        // A new SimpleDateFormat on each call, since one instance must not be shared between
        // threads; it uses the default locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String getyyyy_MM_dd(long time) {
        return getTimeFormatStr(time, "yyyy-MM-dd");
    }

    public static String getyyyy_MM_dd_HH_mm_ss(long time) {
        return getTimeFormatStr(time, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getHH_mm(long time) {
        return getTimeFormatStr(time, "HH:mm");
    }

    /** Today as yyyyMMdd. */
    public static int getCurrDate() {
        // Packs year, month and day into one int, year*10000 + month*100 + day, in the default
        // time zone.
        return Integer.parseInt(getTimeFormatStr(System.currentTimeMillis(), "yyyyMMdd"));
    }

    /** A yyyyMMdd value (as from getCurrDate) or a millisecond time that lies in today. */
    public static boolean isToday(long date) {
        if (date <= 0) {
            return false;
        }
        // Values below 100000000 (at most eight digits) are taken as yyyyMMdd numbers, and larger
        // ones as epoch milliseconds.
        if (date < 100000000L) {
            return date == getCurrDate();
        }
        return compareToday(date, System.currentTimeMillis());
    }

    /** Whether both times are on the same day. */
    public static boolean compareToday(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Compares year and day of year in the default time zone, so 23:59 and 00:01 of the next
        // day differ.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String timeToMediaString(long millis) {
        // Truncates to whole seconds and floors negatives at 0: 3725000 ms is 1 h 2 min 5 s and
        // gives "1:02:05", while 65000 gives "01:05".
        long total = Math.max(0, millis / 1000);
        long h = total / 3600;
        long m = (total % 3600) / 60;
        long s = total % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String getCurrentThreadInfo() {
        Thread thread = Thread.currentThread();
        // Thread name and id, plus ",main" when called on the main looper's thread.
        return thread.getName() + "(" + thread.getId() + ")" + (Looper.myLooper() == Looper.getMainLooper() ? ",main" : "");
    }

    // ---------------------------------------------------------------- input events for the core

    public static int getJNIKeyEventCode(KeyEvent event) {
        return event.getKeyCode();
    }

    public static int getJNIKeyEventAction(KeyEvent event) {
        return event.getAction();
    }

    public static int getJNIMotionEventAction(MotionEvent event) {
        // getActionMasked drops the pointer index bits, so a second finger going down gives
        // ACTION_POINTER_DOWN rather than a combined value.
        return event.getActionMasked();
    }

    // ---------------------------------------------------------------- reflection

    public static Object getField(Object target, String name) throws NoSuchFieldException, IllegalAccessException {
        // Superclasses are searched too; a null target throws NullPointerException, and a field
        // missing everywhere throws NoSuchFieldException.
        Field field = getFieldInClass(target.getClass(), name);
        if (field == null) {
            throw new NoSuchFieldException(name);
        }
        return field.get(target);
    }

    /** The field declared in the class or one of its superclasses, accessible; null if none. */
    public static Field getFieldInClass(Class<?> clazz, String name) {
        // Walks up to Object, and the first declaring class wins, so a subclass field hides a
        // superclass field of the same name.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    /** Sets the field found in the object's class hierarchy; failures are ignored. */
    public static void setField(Object target, String name, Object value) {
        if (target == null) {
            return;
        }
        try {
            Field field = getFieldInClass(target.getClass(), name);
            if (field != null) {
                // A value of the wrong type ends in the catch, and nothing is set.
                field.set(target, value);
            }
        } catch (Throwable ignored) {
        }
    }

    /** Sets every field of that name along the object's class hierarchy. */
    public static void setFieldAllClass(Object target, String name, Object value) {
        if (target == null) {
            return;
        }
        // Unlike setField, every class in the chain that declares the name gets the value, so
        // shadowed superclass fields are set too; a class without the field is just skipped.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, value);
            } catch (Throwable ignored) {
            }
        }
    }

    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                // Only the exact parameter types match, and the first class up the chain that
                // declares the method wins; null means no class had it.
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }

    /** Gives a fragment manager taken over by hand a fresh non-config state holder. */
    public static void setFragmentManagerViewModel(FragmentManager manager) {
        if (manager == null) {
            return;
        }
        try {
            // FragmentManagerViewModel is not public, so it is built by reflection through its
            // boolean constructor, given false.
            Class<?> clazz = Class.forName("androidx.fragment.app.FragmentManagerViewModel");
            Constructor<?> constructor = clazz.getDeclaredConstructor(boolean.class);
            constructor.setAccessible(true);
            Object nonConfig = constructor.newInstance(false);
            // If any step throws, the steps after it are skipped; getField throws when the manager
            // has no mFragmentStore field, and then only the manager has the new holder.
            setField(manager, "mNonConfig", nonConfig);
            // the manager's fragment store keeps the same holder, as attachController gives it
            setField(getField(manager, "mFragmentStore"), "mNonConfig", nonConfig);
        } catch (Throwable ignored) {
        }
    }

    // ---------------------------------------------------------------- books

    /** Whether a chapter download task runs for the book. No task registry is reachable here. */
    public static boolean hasTask(Object book) {
        return false;
    }

    /** Whether the book still has chapters to download. */
    public static boolean hasNeedDownChap(Object book) {
        return book != null && hasTask(book);
    }

    // ---------------------------------------------------------------- files and streams

    public static void close(Cursor cursor) {
        // Already-closed cursors are skipped, and errors from close are swallowed.
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Throwable ignored) {
            }
        }
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    public static String readString(InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads the whole stream into memory and decodes it as UTF-8; the stream is closed in
            // every case, and a failure returns null.
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Throwable e) {
            return null;
        } finally {
            close(is);
        }
    }

    public static String readString(String path) {
        // Returns null when FILE.isExist reports no file; a failure to open also gives null.
        if (!FILE.isExist(path)) {
            return null;
        }
        try {
            return readString(new FileInputStream(path));
        } catch (Throwable e) {
            return null;
        }
    }

    public static String readJson(String path) {
        return readString(path);
    }

    /** True, with a toast, when external storage cannot be read. */
    public static boolean toastSdcard() {
        // Returns false when storage is usable, so callers go on only when the result is false.
        if (DirUtil.isStorageAvailable()) {
            return false;
        }
        APP.showToast(com.vellelor.iReaderFree.R.string.tip_sdcard_file_not_can);
        return true;
    }

    /** Writes and deletes a probe file; returns a short report for diagnostics. */
    public static String testWriteFile() {
        File dir = APP.getAppContext().getExternalFilesDir(null);
        // Falls back to the internal files folder when external storage has no folder for the app.
        if (dir == null) {
            dir = APP.getAppContext().getFilesDir();
        }
        // A time-stamped hidden name keeps repeated probes from colliding with each other.
        File probe = new File(dir, ".probe_" + System.currentTimeMillis());
        try {
            FileOutputStream out = new FileOutputStream(probe);
            out.write(1);
            out.close();
            return "write ok:" + dir.getAbsolutePath();
        } catch (Throwable e) {
            return "write fail:" + e.getMessage();
        } finally {
            // Deleted in the finally block, so the probe is removed on success and failure alike;
            // the report only tells whether the write worked.
            probe.delete();
        }
    }

    /** Where the picture of a captured page is kept: one file per URL. */
    public static String getCapturedHtmlImagePath(String url) {
        File dir = new File(APP.getAppContext().getCacheDir(), "capture");
        dir.mkdirs();
        // The MD5 of the url names the file, so the same url always maps to the same path; a null
        // url hashes "" through getMD5.
        return new File(dir, MD5.getMD5(url) + ".jpg").getAbsolutePath();
    }

    public static String getGalleryImagePath(String imagePath) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Only the file name is kept from imagePath, so two images with the same name share one
        // target path.
        return new File(dir, new File(imagePath).getName()).getAbsolutePath();
    }

    /** Copies an image into the public pictures collection. */
    public static void copyImageToGallery(Context context, String imagePath) {
        if (!FILE.isExist(imagePath)) {
            return;
        }
        String name = new File(imagePath).getName();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(imagePath);
            // From API 29 the image goes through MediaStore into Pictures with the type
            // image/jpeg, whatever the source format; earlier versions write straight into the
            // public Pictures folder.
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    // A failed insert returns early; the finally block still closes the input.
                    return;
                }
                out = context.getContentResolver().openOutputStream(uri);
            } else {
                File target = new File(getGalleryImagePath(imagePath));
                target.getParentFile().mkdirs();
                out = new FileOutputStream(target);
            }
            copy(in, out);
        } catch (Throwable e) {
            // Errors are logged, not thrown, so the caller cannot tell whether the copy worked.
            LOG.e(e);
        } finally {
            close(in);
            close(out);
        }
    }

    /** Saves the bitmap as a JPEG at imagePath; returns the path, or "" on failure. */
    public static String saveImageToTmp(Context context, String imagePath, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(imagePath)) {
            return "";
        }
        FileOutputStream out = null;
        try {
            File file = new File(imagePath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // Quality 90 of 100; the path is returned whenever no exception is thrown.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Throwable e) {
            return "";
        } finally {
            close(out);
        }
    }

    /** The file path behind a file or media-store uri; null if unknown. */
    public static String parseUriFile(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A provider without the DATA column gives null.
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Throwable ignored) {
        } finally {
            close(cursor);
        }
        return null;
    }

    /** Paths shared by a FileProvider with its root path: content://authority/root/path. */
    public static String parseUriByFileProviderRoot(Uri uri) {
        if (uri == null) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        if (segments == null || segments.size() < 2) {
            return null;
        }
        List<String> rest = new ArrayList<>(segments.subList(1, segments.size()));
        String path = "/" + TextUtils.join("/", rest);
        // null unless the rebuilt path exists on disk.
        return new File(path).exists() ? path : null;
    }

    /** Copies the content of a content uri into dir under its display name; returns the copy's path. */
    public static String parseAndCopyUriFile(Activity activity, Uri uri, String dir) {
        if (uri == null || TextUtils.isEmpty(dir)) {
            return null;
        }
        String name = null;
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Throwable ignored) {
        } finally {
            close(cursor);
        }
        // Without a display name, the last path segment names the copy.
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // new File(name).getName() strips any folder part, so the copy lands directly in dir.
        File target = new File(dir, new File(name).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            target.getParentFile().mkdirs();
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            copy(in, out);
            // The path is returned after the full copy; an existing file of the same name is
            // overwritten, because FileOutputStream truncates it.
            return target.getAbsolutePath();
        } catch (Throwable e) {
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        // 8 KB buffer; it flushes at the end but leaves closing the streams to the caller.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        out.flush();
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs at once, synchronously; on any other thread it is
        // posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        // Lazy creation under the class lock, so two background threads cannot create two
        // handlers.
        synchronized (Util.class) {
            if (sMainHandler == null) {
                sMainHandler = new Handler(Looper.getMainLooper());
            }
        }
        sMainHandler.post(runnable);
    }
}
