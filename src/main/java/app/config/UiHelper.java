/*
 * Shared UI and environment helpers: full-screen popups inflated from layouts, a dropdown list
 * popup whose items carry label and key pairs, HTML wrapping for a WebView, a browser launcher,
 * keyboard hiding, night-mode saving and a VPN interface check. The dropdown path runs through
 * createDropdownPopup, which fills a ListView from createListAdapter and attaches a
 * PopupItemClickListener, so a tapped row's tag reaches the owning screen. The public static
 * string fields are read by ServerUrls and RequestSigner when they assemble URLs and request
 * bodies.
 */
package app.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.res.ResourcesCompat;

import cleanup.DataCleaner;

import com.raldetia.irubibox.Activitys.activity_encode;
import com.raldetia.irubibox.R;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public class UiHelper {
    public static  String partCo="co";
    public static  String queryMark="?";
    public static  String  partKey="YOUR_SIGNING_KEY";
    public static  String  partY87="y87mdjsodon";
    public static  String partThubuser="thubuserc";
    public static  String partPs="ps://";
    public static  String partYz="yz";
    public static  String partX="x";
    public static  String partDiruskj="diruskj";
    public static  String partInk="ink/ma";
    public static  String partTail="";

    /**
     * Maps null to "" so callers can concatenate or compare without their own null checks.
     */
    public static String nullToEmpty(String input) {
        return input == null ? "" : input;
    }

    public static void openUrlInBrowser(Context context, String url) {
        // Exceptions from parsing or launching are caught and printed, not passed to the caller.
        try {
            Uri uri = Uri.parse(url);
// create an intent builder
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
// Building the builder
            CustomTabsIntent customTabsIntent = builder.build();
// launch url
            customTabsIntent.launchUrl(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves AppConfig.nightMode as a string under "nightmode" in "MyPrefers". apply updates the
     * in-memory preferences at once and writes to disk in the background.
     */
    public static void saveNightMode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MyPrefers", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("nightmode", AppConfig.nightMode + "");
        editor.apply();
    }

    /**
     * Puts a style block in front of the text. The block loads the asset font and sets
     * right-to-left, justified white text on a fixed background color. Body tags are added only
     * when missing, matched without regard to case; for example "hello" becomes the style block
     * followed by "<body>hello</body>".
     */
    public static String toHtmlPage(String textStr) {
        boolean missingBodyOpen = !textStr.toLowerCase().contains("<body>");
        // Matching "</body" without ">" also counts a closing tag that has spaces before its ">".
        boolean missingBodyClose = !textStr.toLowerCase().contains("</body");
        String styleTag = "<style type=\"text/css\">";
        String font = "@font-face {font-family: CustomFont;src: url(\"file:///android_asset/sans.ttf\")}";
        String body = "body {font-family: CustomFont;font-size: medium;text-align: justify;}*{direction: rtl;text-align: justify;background-color:#3F2D5F;color:#fff;}";
        String end = "</style>";
        String bodyWithStyle = styleTag + font + body + end;

        return bodyWithStyle + (!missingBodyOpen ? "" : "<body>") + textStr + (!missingBodyClose ? "" : "</body>");

    }

    /**
     * Shows a full-screen focusable popup with msg. Cancel only closes it; confirm opens
     * activity_encode with the extra resend set to "T", then closes it.
     */
    public static void showYesNoPopup(final Context context, View parentView, String msg) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.popup_yes_no, null);
        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        popup.update();
        Button buttonOk = (Button) popupView.findViewById(R.id.PopupBuyAcc_BtnOk);
        Button buttonCancel = (Button) popupView.findViewById(R.id.PopupBuyAcc_BtnNo);
        TextView tvMessage = (TextView) popupView.findViewById(R.id.PopupBuyAcc_TxtMsg);

        tvMessage.setText(msg);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        // Replaces the confirm label set in the layout.
        buttonOk.setText("فعال سازی");
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, activity_encode.class);
                intent.putExtra("resend", "T");
                context.startActivity(intent);

                popup.dismiss();
            }
        });
        popup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Both buttons are hidden and their click handlers are empty, so the popup shows only the
     * title from R.string.FilterSe. Exceptions from inflating or showing it are caught and
     * printed.
     */
    public static void showDisconnectPopup(final Context context, View parentView) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View popupView = layoutInflater.inflate(R.layout.popup_show_disconnect, null);
            final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setFocusable(true);
            popup.update();

            Button btOk = (Button) popupView.findViewById(R.id.PopupShowDisConnect_BtnOk);
            Button btnNo = (Button) popupView.findViewById(R.id.PopupShowDisConnect_BtnNo);
            TextView tvTitle = (TextView) popupView.findViewById(R.id.PopupShowDisConnect_TxtTitle);

            btnNo.setVisibility(View.GONE);
            tvTitle.setText(context.getResources().getString(R.string.FilterSe));

            btOk.setText("باشه");
            btOk.setVisibility(View.GONE);
            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            popup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows only the title, because the second text view is hidden; OK dismisses the popup.
     */
    public static void showMessagePopup(final Context context, View parentView, String txtTitle) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.popup_show_msg, null);
        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        popup.update();

        Button btOk = (Button) popupView.findViewById(R.id.PopupShowMsg_BtnOk);

        TextView tvTitle = (TextView) popupView.findViewById(R.id.PopupShowMsg_TxtTitle);
        TextView tvMsg = (TextView) popupView.findViewById(R.id.PopupShowMsg_Txt2);
        tvTitle.setText(txtTitle);
        // Hidden, so only txtTitle is visible.
        tvMsg.setVisibility(View.GONE);

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        popup.showAtLocation(parentView, Gravity.CENTER, 0, 0);


    }

    public static void showWebMessagePopup(final Context context, View parentView, String content) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.popup_show_msgweb, null);
        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        popup.update();

        Button btnOk = (Button) popupView.findViewById(R.id.PopupShowMsgVW_BtnOk);

        WebView webView = (WebView) popupView.findViewById(R.id.PopupShowMsgVW_WV);

        // Below API 18 the page goes through loadData with UTF-8 as the declared encoding. From 18
        // on, loadDataWithBaseURL with the asset base lets the page's font URL load from the app's
        // assets.
        if (Build.VERSION.SDK_INT < 18) {
            String myHtmlString = toHtmlPage(content);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.loadData(myHtmlString, "text/html; charset=utf-8", null);

        } else
            webView.loadDataWithBaseURL("file:///android_asset/", toHtmlPage(content), "text/html; charset=UTF-8", null, "about:blank");

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Always false unless AppConfig.vpnCheckEnabled is set. Otherwise it returns true at the first
     * interface whose name contains "tun", "ppp" or "pptp". iface keeps the name of the last
     * interface found up, so an interface that is down is tested against that earlier name instead
     * of its own.
     */
    public static boolean isVpnActive() {
        if (AppConfig.vpnCheckEnabled) {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                String iface = "";
                for (NetworkInterface intf : interfaces) {
                    if (intf.isUp()) {
                        iface = intf.getName();
                    }
                    if (iface.contains("tun") || iface.contains("ppp") || iface.contains("pptp")) {
                        return true;
                    }
                }
            } catch (SocketException e1) {
                // A failure to list interfaces falls through to false.
                e1.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Each item must have the form "label::key"; for example "Action::12" shows "Action" and
     * carries the tag "12", which PopupItemClickListener reads. Every item must contain "::" so
     * that parts[1] exists.
     */
    private static ArrayAdapter<String> createListAdapter(final Context context, String[] items) {
        return new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                String[] parts = getItem(position).split("::");
                String label, key;
                label = parts[0];
                key = parts[1];
                Typeface customFont = ResourcesCompat.getFont(context, R.font.sans);
                TextView itemView = new TextView(context);
                itemView.setGravity(Gravity.RIGHT);
                itemView.setText(label);
                itemView.setTypeface(customFont);
                itemView.setTag(key);
                itemView.setTextSize(17);
                itemView.setPadding(10, 10, 10, 10);
                itemView.setTextColor(0xFFFFFFFF);
                // This later call wins, so the padding in effect is 8, 24, 8 and 14 pixels for
                // left, top, right and bottom.
                itemView.setPadding(8, 24, 8, 14);
                return itemView;
            }
        };
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // With no focused view this uses the token of the new unattached view created above.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns a focusable popup of full width and content height that holds the list; the caller
     * must show it. type and screen go to PopupItemClickListener and decide which popup is
     * dismissed and which handler receives the tag.
     */
    public static PopupWindow createDropdownPopup(Context context, int type, String screen, String[] items, TextView targetView, PopupWindow filterPopup) {
        PopupWindow popup = new PopupWindow(context);
        ListView listView = new ListView(context);
        listView.setAdapter(createListAdapter(context, items));
        listView.setOnItemClickListener(new PopupItemClickListener(context, type, targetView, filterPopup, screen));
        popup.setFocusable(true);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setContentView(listView);
        return popup;
    }

    /**
     * Any exception from DataCleaner.clear is caught and discarded.
     */
    public static void clearStoredData(Context context) {
        try {
            DataCleaner.clear(context);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }


}
