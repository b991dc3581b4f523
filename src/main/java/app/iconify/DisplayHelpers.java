/*
 * Shared static helpers for the app's screens: they format labels, times and durations, read typed
 * values out of SOAP responses, build image URLs and load images into views. The SOAP parsers
 * never let an exception escape; each returns its default value or the list gathered so far. Image
 * loading goes from a raw path to a transcoder URL via buildTranscodedImageUrl and on to Ion. A
 * failed programme image falls back to the image of its category. Several helpers read or write
 * shared singletons (AppState, AccountStatus, AppGlobalVariables) instead of returning a value.
 */
package app.iconify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.playback.AccountStatus;
import app.ui.AppState;
import app.ui.Localizer;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.CategoryImage;
import com.valbenor.databaseClasses.cAsset;
import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cChannelFavouriteList;
import com.valbenor.databaseClasses.cEmission;
import com.valbenor.databaseClasses.cPurchasingPolicyOption;
import com.tv.za.van.customClasses.Credit;
import com.tv.za.van.customClasses.EnteredPin;
import com.tv.za.van.vip.AppGlobalVariables;

import java.io.File;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.ksoap2.serialization.SoapObject;

public class DisplayHelpers {

    /**
     * Builds "label data" with the label in the first detail color and the data in white (-1 is
     * opaque white). A duration label rebuilds the text from the translated minutes pattern, so
     * with a pattern of "{0} min", label "Duration" and data "95" give "Duration 95 min". A
     * production-year label gets a trailing period, and a content-rating label gets a background
     * that starts at label.length() + 1, which skips the space.
     */
    public static SpannableString formatDetailSpan(Context context, String label, String data) {
        String text = (label + " ") + data;
        if (Localizer.translate("voddetails.production_year").equals(label)) {
            text = text + ".";
        }
        if (Localizer.translate("voddetails.duration").equals(label)) {
            text = label + " " + MessageFormat.format(Localizer.translate("voddetails.minutes"), data);
        }
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.details_span_color_1)), 0, label.length(), 0);
        ss.setSpan(new ForegroundColorSpan(-1), label.length(), text.length(), 0);
        if (Localizer.translate("voddetails.content_rating").equals(label)) {
            ss.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.details_span_color_2)), label.length() + 1, text.length(), 0);
        }
        return ss;
    }

    /**
     * Collects the child values of the named property as strings, in order. If any step throws,
     * the entries read so far are returned, so the caller may get a partial list but never null.
     */
    public static ArrayList<String> parseStringArraySoap(SoapObject msg, String propName) {
        ArrayList<String> arrResult = new ArrayList<>();
        try {
            int ct = 0;
            SoapObject soapObj = (SoapObject) msg.getProperty(propName);
            if (soapObj != null) {
                ct = soapObj.getPropertyCount();
            }
            for (int i = 0; i < ct; i++) {
                // The property is looked up again on each pass. Its count was read once above.
                String entry = ((SoapObject) msg.getProperty(propName)).getProperty(i).toString();
                arrResult.add(entry);
            }
            return arrResult;
        } catch (Exception ex) {
            String message = "parseArrayStringSoap: " + propName;
            return arrResult;
        }
    }

    /**
     * The second argument becomes the dialog title. Both strings go through Localizer, so callers
     * pass translation keys rather than display text.
     */
    public static void showMessageDialog(Context c, String message, String button) {
        new AlertDialog.Builder(c).setMessage(Localizer.translate(message)).setTitle(Localizer.translate(button)).setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Same layout as formatDetailSpan but keyed on the EPG translation keys. The background
     * highlight is still tied to the VOD content-rating label, so it only applies when the label
     * equals that translation.
     */
    public static SpannableString formatEpgDetailSpan(Context context, String label, String data) {
        String text = (label + " ") + data;
        if (Localizer.translate("epgdetails.production_year").equals(label)) {
            text = text + ".";
        }
        if (Localizer.translate("epgdetails.duration").equals(label)) {
            text = label + " " + MessageFormat.format(Localizer.translate("epgdetails.minutes"), data);
        }
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.details_span_color_1)), 0, label.length(), 0);
        ss.setSpan(new ForegroundColorSpan(-1), label.length(), text.length(), 0);
        if (Localizer.translate("voddetails.content_rating").equals(label)) {
            ss.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.details_span_color_2)), label.length() + 1, text.length(), 0);
        }
        return ss;
    }

    /**
     * Same dialog as showMessageDialog, but the arguments come in title-then-message order.
     */
    public static void showTitledDialog(Context c, String title, String message) {
        new AlertDialog.Builder(c).setTitle(Localizer.translate(title)).setMessage(Localizer.translate(message)).setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Uses the default locale and a new formatter on each call. A null date is not checked here,
     * unlike formatTime.
     */
    public static String formatDateWithPattern(Date inputDate, String inputPattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(inputPattern);
        return sdf.format(inputDate);
    }

    /**
     * Formats in 24-hour form, so 21:05 stays "21:05". A null date returns an empty string instead
     * of throwing.
     */
    public static String formatTime(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String time = sdf.format(date);
        return time;
    }

    /**
     * Stores the distance from device time to the given (server) time in whole minutes,
     * truncated: a device 5 minutes fast stores -5 and one 5 minutes slow stores 5, so the
     * shifted time is the server's.
     */
    public static void recordTimeOffset(Date date) {
        if (date == null) {
            return;
        }
        // Integer division by 60000 drops partial minutes: a device 90 seconds fast stores -1.
        Date currDate = new Date();
        Calendar currentLocalTime = Calendar.getInstance();
        currentLocalTime.setTime(currDate);
        Calendar correctLocalTime = Calendar.getInstance();
        correctLocalTime.setTime(date);
        // Both branches only decide subtraction order; a device ahead of the server stores a
        // negative shift.
        if (currentLocalTime.getTimeInMillis() >= correctLocalTime.getTimeInMillis()) {
            long difference = currentLocalTime.getTimeInMillis() - correctLocalTime.getTimeInMillis();
            AccountStatus.getInstance().setShiftMinutes((int) -(difference / 60000));
            return;
        }
        long difference2 = correctLocalTime.getTimeInMillis() - currentLocalTime.getTimeInMillis();
        AccountStatus.getInstance().setShiftMinutes((int) (difference2 / 60000));
    }

    public static String getLocalizedWeekday(Date date) {
        // English abbreviations are matched below, so the format must not follow the device locale
        SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.ENGLISH);
        String stringDay = sdf.format(date);
        String localizedDay = "";
        switch (stringDay) {
            case "Mon":
                localizedDay = Localizer.translate("common.day.monday");
                break;
            case "Tue":
                localizedDay = Localizer.translate("common.day.tuesday");
                break;
            case "Wed":
                localizedDay = Localizer.translate("common.day.wednesday");
                break;
            case "Thu":
                localizedDay = Localizer.translate("common.day.thursday");
                break;
            case "Fri":
                localizedDay = Localizer.translate("common.day.friday");
                break;
            case "Sat":
                localizedDay = Localizer.translate("common.day.saturday");
                break;
            case "Sun":
                localizedDay = Localizer.translate("common.day.sunday");
                break;
        }
        return localizedDay;
    }

    /**
     * Same behavior as formatDateWithPattern: the default locale, and no null guard.
     */
    public static String formatDate(Date date, String outputPattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(outputPattern);
        return sdf.format(date);
    }

    /**
     * Takes two "HH:mm" strings and reads characters 0-1 and 3-4 of each. A span across midnight
     * wraps by adding 1440: start "23:30", end "00:15" gives 15 - 1410 = -1395, and -1395 + 1440 =
     * 45. Equal times give 0, not 1440. Any parse or length failure happens before the
     * subtraction, so it returns 0.
     */
    public static int getMinutesBetween(String startDate, String endDate) {
        int durationMinutes = 0;
        try {
            String tempEndHours = endDate.substring(0, 2);
            String tempEndMinutes = endDate.substring(3, 5);
            int mEndHours = Integer.parseInt(tempEndHours);
            int mEndMinutes = Integer.parseInt(tempEndMinutes);
            int minutesEnd = (mEndHours * 60) + mEndMinutes;
            String tempStartHours = startDate.substring(0, 2);
            String tempStartMinutes = startDate.substring(3, 5);
            int mStartHours = Integer.parseInt(tempStartHours);
            int mStartMinutes = Integer.parseInt(tempStartMinutes);
            int minutesStart = (mStartHours * 60) + mStartMinutes;
            durationMinutes = minutesEnd - minutesStart;
            if (durationMinutes < 0) {
                return durationMinutes + 1440;
            }
            return durationMinutes;
        } catch (Exception e) {
            e.getMessage();
            return durationMinutes;
        }
    }

    /**
     * Pads to at least two digits, so 7 becomes "07" and 123 stays "123".
     */
    public static String padTwoDigits(int original) {
        return String.format("%02d", original);
    }

    /**
     * Inflates the layout resource through the shared API client held in AppState, not through a
     * LayoutInflater from a Context.
     */
    public static View getViewById(int id) {
        return AppState.getInstance().getApiClient().inflate(id);
    }

    /**
     * Wraps each child SoapObject of the named property in a cPurchasingPolicyOption. A missing
     * property gives an empty list. A child that fails to cast or construct ends the loop and
     * keeps the options built before it.
     */
    public static ArrayList<cPurchasingPolicyOption> parsePurchasingPolicyArraySoap(SoapObject msg, String propName) {
        ArrayList<cPurchasingPolicyOption> arrResult = new ArrayList<>();
        try {
            SoapObject soapObj = (SoapObject) msg.getProperty(propName);
            if (soapObj != null) {
                int ct = soapObj.getPropertyCount();
                for (int i = 0; i < ct; i++) {
                    SoapObject cPO = (SoapObject) soapObj.getProperty(i);
                    arrResult.add(new cPurchasingPolicyOption(cPO));
                }
            }
        } catch (Exception ex) {
            String message = "parseArrayPPOSoap: " + propName;
        }
        return arrResult;
    }

    // Picks the poster file variant by screen density and by the low four bits of the type value
    public static String buildPosterUrl(String url, int fallbackID, int imageWidth) {
        // "anyType{}" is how ksoap2 renders an empty element, so it is treated like a missing URL.
        if (url == null || url.isEmpty() || url.equals("anyType{}")) {
            return "";
        }
        // The URL must contain a dot. The extension is cut off and replaced with a size suffix
        // plus ".png". Without a dot, lastIndexOf gives -1 and substring throws.
        String url2 = url.substring(0, url.lastIndexOf("."));
        // Types 1 and 2 both resolve to the smaller suffix and every other type to the larger one.
        // For example, "poster.jpg" with type value 0x12 (type 2) at width 160 becomes
        // "posterP130.png", and with type 3 it becomes "posterP230.png". Unlisted widths use the
        // 320 variants.
        int fallbackType = fallbackID & 15;
        switch (imageWidth) {
            case 120:
                if (fallbackType == 1) {
                    return fallbackType == 2 ? url2 + "P98.png" : url2 + "P98.png";
                }
                return fallbackType == 2 ? url2 + "P98.png" : url2 + "P173.png";
            case 160:
                if (fallbackType == 1) {
                    return fallbackType == 2 ? url2 + "P130.png" : url2 + "P130.png";
                }
                return fallbackType == 2 ? url2 + "P130.png" : url2 + "P230.png";
            case 240:
                if (fallbackType == 1) {
                    return fallbackType == 2 ? url2 + "P195.png" : url2 + "P195.png";
                }
                return fallbackType == 2 ? url2 + "P195.png" : url2 + "P345.png";
            case 320:
                if (fallbackType == 1) {
                    return fallbackType == 2 ? url2 + "P260.png" : url2 + "P260.png";
                }
                return fallbackType == 2 ? url2 + "P260.png" : url2 + "P460.png";
            default:
                if (fallbackType == 1) {
                    return fallbackType == 2 ? url2 + "P260.png" : url2 + "P260.png";
                }
                return fallbackType == 2 ? url2 + "P260.png" : url2 + "P460.png";
        }
    }

    /**
     * Used only as the failure path of loadImageWithFallback. A category with a known path is
     * loaded through the transcoder with the default EPG thumbnail as placeholder. An unknown
     * category sets that thumbnail directly.
     */
    private static void loadCategoryImage(Context context, String categoryReferenceID, ImageView imgView, int sizeW, int sizeH) {
        String path = findCategoryImagePath(categoryReferenceID);
        if (!path.isEmpty()) {
            String url = buildTranscodedImageUrl(context, path, sizeW, sizeH);
            String message = "Image not loaded. Trying to load category image:" + url;
            Builders.IV.F<?> builder = Ion.with(imgView);
            builder.placeholder(R.drawable.epg_thumb_default);
            builder.load(url);
            return;
        }
        imgView.setImageResource(R.drawable.epg_thumb_default);
    }

    /**
     * Splits on every occurrence of the literal cursor and keeps empty tokens: "a,,b" on "," gives
     * ["a", "", "b"], and a string without the cursor gives a one-element list. The cursor must
     * not be empty, because indexOf returns 0 for it and tmp never shrinks.
     */
    public static List<String> splitString(String split, String cursor) {
        List<String> stringList = new ArrayList<>();
        String tmp = split;
        while (true) {
            int next = tmp.indexOf(cursor);
            if (next != -1) {
                String token = tmp.substring(0, next);
                tmp = tmp.substring(cursor.length() + next);
                stringList.add(token);
            } else {
                stringList.add(tmp);
                return stringList;
            }
        }
    }

    public static void loadAssetPoster(cAsset data, ImageView imgView, int fallbackID, int sizeW, int sizeH) {
        // Starts as protected, so a failed profile lookup leaves the rating check in force. Only a
        // profile marked for adult content skips the check.
        Boolean isProtected = true;
        try {
            if (AppState.getInstance().getCurrentProfile().isAdultContentRating()) {
                isProtected = false;
            }
        } catch (Exception e) {
        }
        // A poster whose rating the current profile may not see is never requested. The view just
        // shows the fallback drawable.
        if (isProtected.booleanValue() && !AppState.getInstance().isRatingAllowed(data.getContentRating())) {
            imgView.setImageResource(fallbackID);
            return;
        }
        // Passes the asset's portrait path with sizeW as buildPosterUrl's type value and sizeH as
        // its width. The fallback drawable doubles as the Ion placeholder while loading.
        String url = buildPosterUrl(data.getPosterPortrait(), sizeW, sizeH);
        Builders.IV.F<?> builder = Ion.with(imgView);
        builder.placeholder(fallbackID);
        builder.load(url);
    }

    /**
     * Converts each axis from pixels to inches with its own dpi and applies Pythagoras. A 1080 x
     * 1920 panel at 400 dpi on both axes gives sqrt(2.7² + 4.8²), about 5.5 inches.
     */
    public static double getScreenDiagonalInches(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x = dm.widthPixels / dm.xdpi;
        double y = dm.heightPixels / dm.ydpi;
        double screenInches = Math.sqrt(Math.pow(x, 2.0d) + Math.pow(y, 2.0d));
        return screenInches;
    }

    /**
     * A stored value wins. Otherwise the platform ANDROID_ID is used and persisted, so later calls
     * keep returning it. The stored value is written back on every call. Returns null only when
     * neither source has a value, and then nothing is saved.
     */
    public static String getOrCreateUuid(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("uuidSerial", Context.MODE_PRIVATE);
        String uuid = sharedPrefs.getString("uuidSerial", null);
        if (uuid == null && (uuid = Settings.Secure.getString(context.getContentResolver(), "android_id")) == null) {
            return null;
        }
        saveUuid(context, uuid);
        return uuid;
    }

    /**
     * apply() writes asynchronously, but later reads through the same SharedPreferences already
     * see the new value.
     */
    public static void saveUuid(Context context, String uuid) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("uuidSerial", Context.MODE_PRIVATE);
        sharedPrefs.edit().putString("uuidSerial", uuid).apply();
    }

    /**
     * Divides rather than multiplies by the scaled density, so 90 px at a scaled density of 1.5
     * gives 60.
     */
    public static int toScaledPixels(float pixel) {
        float density = AppState.getScaledDensity();
        return (int) (pixel / density);
    }

    /**
     * Boolean.parseBoolean never throws and gives false for anything but a case-insensitive
     * "true". The default is therefore returned only when reading the property throws.
     */
    public static Boolean parseBooleanSoap(SoapObject msg, String propName, Boolean defaultValue) {
        try {
            String str = msg.getPropertySafelyAsString(propName);
            return Boolean.parseBoolean(str);
        } catch (Exception ex) {
            String message = "parseBooleanSoap: " + propName + " = false";
            return defaultValue;
        }
    }

    public static String parseStringSoap(SoapObject msg, String propName, String defaultValue) {
        try {
            // Strips the ksoap2 "anyType{}" marker, so an empty element reads as "".
            String str = msg.getPropertySafelyAsString(propName).replace("anyType{}", "");
            return str;
        } catch (Exception ex) {
            String message = "parseStringSoap: " + propName;
            return defaultValue;
        }
    }

    /**
     * The default goes to ksoap2 as the value for a missing property, and is also returned when
     * the text is not an integer, for example "12.5".
     */
    public static int parseIntSoap(SoapObject msg, String propName, int defaultValue) {
        try {
            String str = msg.getPropertySafelyAsString(propName, Integer.valueOf(defaultValue));
            int result = Integer.parseInt(str);
            return result;
        } catch (Exception ex) {
            String message = "parseIntSoap: " + propName;
            return defaultValue;
        }
    }

    public static double parseDoubleSoap(SoapObject msg, String propName, double defaultValue) {
        try {
            // A missing property yields "-1" from ksoap2 and so returns -1.0, not defaultValue.
            // defaultValue is used only when the text fails to parse as a double.
            String str = msg.getPropertySafelyAsString(propName, "-1");
            double result = Double.parseDouble(str);
            return result;
        } catch (Exception ex) {
            String message = "parseDoubleSoap: " + propName;
            return defaultValue;
        }
    }

    public static Date parseDateSoap(SoapObject msg, String propName, Date defaultValue) {
        try {
            // Replacing the ISO "T" separator lets one "yyyy-MM-dd HH:mm:ss" pattern read
            // xsd:dateTime text. DateFormat.parse stops after the pattern, so trailing fractions
            // or zone text are ignored. Empty or unparsable input returns defaultValue.
            String str = msg.getPropertySafelyAsString(propName).replace("T", " ");
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (!str.isEmpty()) {
                return formatter.parse(str);
            }
        } catch (Exception ex) {
            String message = "parseDateSoap: " + propName;
        }
        return defaultValue;
    }

    /**
     * Same shape as parsePurchasingPolicyArraySoap: each child becomes a Credit, and any failure
     * keeps the credits built before it.
     */
    public static ArrayList<Credit> parseCreditArraySoap(SoapObject msg, String propName) {
        ArrayList<Credit> arrResult = new ArrayList<>();
        try {
            SoapObject soapObj = (SoapObject) msg.getProperty(propName);
            if (soapObj != null) {
                int ct = soapObj.getPropertyCount();
                for (int i = 0; i < ct; i++) {
                    SoapObject cred = (SoapObject) soapObj.getProperty(i);
                    arrResult.add(new Credit(cred));
                }
            }
        } catch (Exception ex) {
            String message = "parseArrayCreditSoap: " + propName;
        }
        return arrResult;
    }

    /**
     * Returns "" for null or the configured SOAP null string. Returns the raw URL when no
     * transcoder prefix is configured or formatting fails. Otherwise it fills the transcoder
     * pattern with the prefix, the UTF-8 encoded URL, the width and the height.
     */
    public static String buildTranscodedImageUrl(Context context, String url, int sizeW, int sizeH) {
        if (url == null || url.equals(context.getString(R.string.soapNullValue))) {
            return "";
        }
        try {
            String prefix = AppState.getInstance().getSettings().get(context.getString(R.string.imageTranscoderURL));
            if (prefix == null) {
                return url;
            }
            // The sizes are turned into strings first so MessageFormat does not insert grouping
            // separators, which would make 1280 come out as "1,280".
            return MessageFormat.format(context.getString(R.string.urlTranscoderPattern), prefix, URLEncoder.encode(url, "UTF-8"), Integer.toString(sizeW), Integer.toString(sizeH));
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
    }

    /**
     * Takes the layout-param sizes as they are, so MATCH_PARENT (-1) or WRAP_CONTENT (-2) reach
     * the transcoder unchanged.
     */
    public static String buildImageUrlForView(Context ctx, String url, ViewGroup.LayoutParams viewParams) {
        return buildTranscodedImageUrl(ctx, url, viewParams.width, viewParams.height);
    }

    /**
     * Linear search of AppState's category images that returns the first match's path. It returns
     * "" when nothing matches, and also when the iteration throws, for example on an image with a
     * null reference ID, which stops the search there.
     */
    public static String findCategoryImagePath(String referenceID) {
        try {
            Iterator<CategoryImage> it = AppState.getInstance().getCategoryImages().iterator();
            while (true) {
                if (it.hasNext()) {
                    CategoryImage image = it.next();
                    if (image.getReferenceID().equals(referenceID)) {
                        return image.getPath();
                    }
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Starts an asynchronous load with no placeholder. Only when Ion reports an error does it
     * switch to the category image of the given reference ID, which may replace whatever is in the
     * view at that time.
     */
    public static void loadImageWithFallback(final Context context, final String categoryReferenceID, final String imagePath, final ImageView imgView, final int sizeW, final int sizeH) {
        String url = buildTranscodedImageUrl(context, imagePath, sizeW, sizeH);
        Builders.IV.F<?> builder = Ion.with(imgView);
        builder.load(url).setCallback(new FutureCallback<ImageView>() {
            @Override
            public void onCompleted(Exception e, ImageView result) {
                if (e != null) {
                    DisplayHelpers.loadCategoryImage(context, categoryReferenceID, imgView, sizeW, sizeH);
                }
            }
        });
    }

    /**
     * Programme image with its category as fallback.
     */
    public static void loadEmissionImage(Context context, cEmission emission, ImageView imgView, int sizeW, int sizeH) {
        loadImageWithFallback(context, emission.getCategoryReferenceID(), emission.getImagePath(), imgView, sizeW, sizeH);
    }

    /**
     * Uses the channel's currently airing programme for both the image and the fallback category.
     */
    public static void loadChannelImage(Context context, cChannel channel, ImageView imgView, int sizeW, int sizeH) {
        loadImageWithFallback(context, channel.getCurrentProgrammeCategoryReferenceID(), channel.getCurrentProgrammeImagePath(), imgView, sizeW, sizeH);
    }

    // Shrinks the whole layout for one content flag value and keeps the thin divider lines visible
    public static void adjustLayoutScale(Activity activity) {
        try {
            // Scaling the content root by 0.9 would thin the one-pixel divider lines. Scaling them
            // by 1.1 in Y brings them back to about 0.99 of their height. A missing view in either
            // screen throws a NullPointerException, which is printed and leaves the root already
            // scaled.
            if (19 == AppState.getInstance().getContentFlag()) {
                View contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                contentView.setScaleX(0.9f);
                contentView.setScaleY(0.9f);
                String className = activity.getClass().getSimpleName();
                if (className.equals("AssetDetails")) {
                    View contentY = activity.getWindow().findViewById(R.id.hLineTitle);
                    View contentY2 = activity.getWindow().findViewById(R.id.hLineDescription);
                    View contentY3 = activity.getWindow().findViewById(R.id.view_RThorizontalLine);
                    contentY.setScaleY(1.1f);
                    contentY3.setScaleY(1.1f);
                    contentY2.setScaleY(1.1f);
                } else if (className.equals("CustomerInfo")) {
                    View contentUserName = activity.getWindow().findViewById(R.id.vHorizontalLineUsername);
                    View contentIPAddress = activity.getWindow().findViewById(R.id.vHorizontalLineIPAdress);
                    contentUserName.setScaleY(1.1f);
                    contentIPAddress.setScaleY(1.1f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the lists in order until it finds the first active one. It sets currentChannels to
     * that list's channels, in the list's reference-ID order, and returns. Each inactive list
     * before it sets currentChannels to null, so with no active list the result is null. An empty
     * favouriteList leaves currentChannels untouched. A reference ID matching several channels
     * adds all of them.
     */
    public static void filterFavouriteChannels(ArrayList<cChannelFavouriteList> favouriteList, AppGlobalVariables globalVariables) {
        int i = 0;
        while (i < favouriteList.size()) {
            if (favouriteList.get(i).getActive() != null && favouriteList.get(i).getActive().booleanValue()) {
                ArrayList<String> referenceID = new ArrayList<>();
                ArrayList<cChannel> currentChannels = new ArrayList<>();
                for (int j = 0; j < favouriteList.get(i).getChannelReferenceID().size(); j++) {
                    referenceID.add(favouriteList.get(i).getChannelReferenceID().get(j));
                }
                for (int j2 = 0; j2 < referenceID.size(); j2++) {
                    for (cChannel c : globalVariables.getAllChannels()) {
                        if (c.getReferenceID().equals(referenceID.get(j2))) {
                            currentChannels.add(c);
                        }
                    }
                }
                globalVariables.setCurrentChannels(currentChannels);
                return;
            }
            globalVariables.setCurrentChannels((ArrayList<cChannel>) null);
            i++;
        }
    }

    public static boolean isPinValid(AppGlobalVariables appGlobalVariables) {
        EnteredPin pin = AppState.getInstance().getEnteredPin();
        // Elapsed time is cut to whole minutes before comparing, so 4 min 59 s counts as 4. The
        // PIN stays valid while that is below the configured integer resource. A missing PIN or
        // entry time is invalid.
        return pin != null && pin.getTimeEntered() != null && (((new Date().getTime() - pin.getTimeEntered().getTime()) / 1000) / 60) < appGlobalVariables.getResources().getInteger(R.integer.pinRembemberedTime);
    }

    public static Boolean isHdmiConnected() {
        // Reads the HDMI switch state from sysfs. The second path is tried when the first is
        // absent, and a number above zero means connected. A missing file, unreadable file or
        // non-numeric content returns false.
        File fileHdmi = new File("/sys/devices/virtual/switch/hdmi/state");
        if (!fileHdmi.exists()) {
            fileHdmi = new File("/sys/class/switch/hdmi/state");
        }
        try {
            Scanner scanner = new Scanner(fileHdmi);
            int hdmiState = scanner.nextInt();
            scanner.close();
            return Boolean.valueOf(hdmiState > 0);
        } catch (Exception e) {
            return false;
        }
    }

    public static void setBackButtonIcon(AppGlobalVariables appGlobalVariables, Button btnBack) {
        Drawable icon = ContextCompat.getDrawable(appGlobalVariables, R.drawable.ikona_strelica_natrag);
        // Makes the arrow a square 1.3 times the button's line height, so a 40 px line gives a 52
        // x 52 icon placed at the start of the text.
        icon.setBounds(0, 0, Math.round(btnBack.getLineHeight() * 1.3f), Math.round(btnBack.getLineHeight() * 1.3f));
        btnBack.setCompoundDrawables(icon, null, null, null);
    }

    /**
     * Selects by the low four bits of the value, so 0x23 maps as type 3 to 27. Type 2 and every
     * unlisted type share 21.
     */
    public static int mapTypeToWidth(int fallbackID, Context context) {
        int fallbackType = fallbackID & 15;
        switch (fallbackType) {
            case 1:
                return 12;
            case 2:
            default:
                return 21;
            case 3:
                return 27;
            case 4:
                return 39;
        }
    }

    /**
     * Uses the same low-four-bit type as mapTypeToWidth: type 1 gives 9, types 2 to 4 give 18, and
     * all others give 13.
     */
    public static int mapTypeToHeight(int fallbackID, Context context) {
        int fallbackType = fallbackID & 15;
        switch (fallbackType) {
            case 1:
                return 9;
            case 2:
            case 3:
            case 4:
                return 18;
            default:
                return 13;
        }
    }

    /**
     * Height in dp of the header above the home lists; MainContentAdapter converts it with the
     * density (56 at density 1.5 gives 84 px).
     */
    public static int getHeaderHeight(int screenLayout, Context context) {
        return 56;
    }

    /**
     * Height in pixels of one top channel bar; the menu adapters leave room for three of them.
     */
    public static int getTopChannelBarHeight(int screenLayout, Context context) {
        return 60;
    }

    /**
     * Top padding in dp of the menu lists; the menu adapters convert it with the density.
     */
    public static int getMenuPaddingTop(int screenLayout, Context context) {
        return 50;
    }

    /**
     * Same low-four-bit type as above: type 3 gives 150, type 4 gives 200, and every other type
     * gives 100.
     */
    public static int mapTypeToSize(int fallbackID, Context context) {
        int fallbackType = fallbackID & 15;
        switch (fallbackType) {
            case 3:
                return 150;
            case 4:
                return 200;
            default:
                return 100;
        }
    }
}
