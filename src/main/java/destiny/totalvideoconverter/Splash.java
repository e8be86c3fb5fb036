/*
 * Start screen that shows a grid of promoted apps read from a remote JSON feed and offers buttons
 * for the video gallery, the converted-videos list and the store rating page. In onCreate it picks
 * one of three paths: if the static apps list is empty and the device is online, it starts a
 * JsonLoadTask; if offline, it shows the list cached in shared preferences; otherwise it reuses
 * the list already in memory. The task parses the feed into the static apps and moreApps lists,
 * saves them, and redraws the grid through showApps. A NetworkReceiver, registered in onCreate and
 * unregistered in onDestroy, calls scheduleLoad on connectivity changes; the delayed load fetches
 * again only while appsLoaded is false and apps is empty. onCreate also asks for storage
 * permission and hands the ffmpeg asset stream to MediaHelper.copyAsset.
 */
package destiny.totalvideoconverter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import destiny.totalvideoconverter.util.MediaHelper;

public class Splash extends Activity {
    private GridView gridView;
    private AppGridAdapter adapter;
    /**
     * Static, so the fetched list outlives this activity instance; onCreate reuses it instead of
     * fetching when it is non-empty. moreApps takes feed entries after the sixth and is saved
     * under gridBackKey.
     */
    public static ArrayList<AppItem> apps = new ArrayList<>();
    public static ArrayList<AppItem> moreApps = new ArrayList<>();
    /**
     * Field names expected in the feed: dataKey names the top-level array, and each entry must
     * carry all four of the other keys.
     */
    static String dataKey = "data", appNameKey = "app_name", appLinkKey = "app_link",
            appIconKey = "app_icon", accountLinkKey = "account_link";
    public static String gridBackKey = "appgridback";
    BroadcastReceiver networkReceiver;
    LinearLayout nakamuLayout;
    CardView startCard, albumCard;
    private RelativeLayout rateLayout;
    /**
     * Only the first name is opened as an asset stream; the whole array goes to copyAsset with it.
     */
    String[] assetNames = {"ffmpeg"};
    int retryCount = 0;
    int loadAttempts = 0;

    String appListKey = "applistmain";

    /**
     * networkReady is set true by onCreate and by the receiver's first event, then cleared once a
     * load is scheduled; appsLoaded turns true only when the feed returned a non-null object.
     */
    boolean networkReady = false;
    boolean appsLoaded = false;

    /**
     * Runs onPreExecute on the UI thread, which clears both static lists, then fetches off the UI
     * thread, then parses and draws back on the UI thread.
     */
    private class JsonLoadTask extends AsyncTask<String, Void, JSONObject> {
        JSONArray items = new JSONArray();
        String url;
        Context context;

        JsonLoadTask(String url, Context context) {
            this.url = url;
            this.context = context;
        }

        /**
         * Its arguments are ignored; it fetches the url given to the constructor.
         */
        protected JSONObject fetchJson(String... ignoreThis) {
            return new JsonFetcher().getJson(url);
        }

        protected void handleResult(JSONObject result) {
            // A null result (fetch failed) skips parsing and leaves appsLoaded false; the grid is
            // still rebuilt from the lists, which onPreExecute has already emptied.
            if (result != null) {
                appsLoaded = true;

                try {
                    // A missing data array, or any entry lacking one of the four keys, throws
                    // JSONException; the catch below stops parsing there, keeps the entries
                    // already added, and showApps still runs.
                    items = result.getJSONArray(dataKey);
                    for (int x = 0; x < items.length(); x++) {
                        AppItem app = new AppItem();
                        JSONObject obj = items.getJSONObject(x);
                        String name = obj.getString(appNameKey);
                        String link = obj.getString(appLinkKey);
                        String accountLink = obj.getString(accountLinkKey);
                        String icon = obj.getString(appIconKey);
                        app.setAppName(name);
                        app.setAppLink(link);
                        app.setAccountLink(accountLink);
                        app.setAppIcon(icon);

                        // the first six entries fill the main grid, the rest are stored separately
                        if (x < 6) {
                            apps.add(app);
                            Collections.shuffle(apps);

                            saveAppList(context, apps, appListKey);

                        } else if (x > 5) {
                            moreApps.add(app);
                            Collections.shuffle(moreApps);
                            saveAppList(context, moreApps, gridBackKey);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            showApps(context);
        }


        /**
         * Clearing here, before the fetch, means a failed fetch leaves the grid empty rather than
         * showing stale entries.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            apps.clear();
            moreApps.clear();
        }

        @Override
        protected JSONObject doInBackground(String... ignoreThis) {
            return fetchJson(ignoreThis);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            handleResult(result);
        }
    }

    public class NetworkReceiver extends BroadcastReceiver {
        /**
         * Only the first broadcast this receiver gets sets networkReady.
         */
        boolean firstEvent = true;

        @Override
        public void onReceive(Context context, Intent intent) {


            Log.d("Network Available ", "Flag No 11");
            if (firstEvent) {
                firstEvent = false;
                networkReady = true;
                Log.d("Network Available ", "Flag No 22");
            }

            // A load is attempted only when one of the Wi-Fi or mobile radios is available and an
            // active network is connected or connecting.
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // getNetworkInfo for a type returns null on devices lacking that radio.
            if ((wifiNetworkInfo != null && wifiNetworkInfo.isAvailable())
                    || (mobileNetworkInfo != null && mobileNetworkInfo.isAvailable())) {
                Log.d("Network Available ", "Flag No 1");

                if (isOnline()) {
                    Log.d("Network Available ", "Flag No 2");
                    scheduleLoad(context);
                    // Clearing the flags after scheduling still matters: the delayed runnable
                    // reads appsLoaded four seconds later, so a false value lets it fetch again if
                    // apps is still empty.
                    networkReady = false;
                    appsLoaded = false;
                }


            }
        }

    }

    /**
     * Returns null when nothing is stored under listKey, because Gson maps a null string to null.
     * The anonymous TypeToken subclass keeps the generic type, so Gson builds AppItem objects
     * rather than maps.
     */
    public static ArrayList<AppItem> loadAppList(Context context, String listKey) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        Gson gson = new Gson();
        String storedJson = sharedPreferences.getString(listKey, null);
        Type listType = new TypeToken<ArrayList<AppItem>>(){}.getType();
        return gson.fromJson(storedJson, listType);
    }

    /**
     * Sets the grid's height to hold every row, assuming all items are as tall as item 0, measured
     * with an unspecified size. Example with 3 columns: 7 items give 7/3 = 2.33 and a remainder of
     * 1, so 3 rows and a height of three items; 6 items give exactly 2 rows; 1 to 3 items give one
     * row.
     */
    public static void setGridHeight(GridView myGrid, int columns) {
        ListAdapter gridViewAdapter = myGrid.getAdapter();

        if (gridViewAdapter != null && gridViewAdapter.getCount() > 0) {

            int totalItems = gridViewAdapter.getCount();
            // Item 0 is measured, so an empty adapter is left as it is.
            View listItem = gridViewAdapter.getView(0, null, myGrid);
            listItem.measure(0, 0);
            int itemHeight = listItem.getMeasuredHeight();

            int totalHeight = 0;
            if (totalItems > columns) {
                float rowsFloat = ((float) totalItems / columns);
                int rows;
                if ((totalItems % columns) == 0) {
                    rows = (int) rowsFloat;
                } else {
                    rows = (int) (rowsFloat + 1);
                }
                totalHeight = itemHeight * rows;
            } else if (totalItems <= columns) {
                totalHeight = itemHeight;
            }
            ViewGroup.LayoutParams params = myGrid.getLayoutParams();
            params.height = totalHeight;
            myGrid.setLayoutParams(params);
            System.out.println("DD Height-" + totalHeight);
        }
    }

    private void setClickListeners() {
        albumCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing FVideoActivity forward by closing any
                // activities above it, instead of stacking a second copy.
                Intent in = new Intent(Splash.this, FVideoActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);

                if (AppUtils.interstitialAd.a()) {
                    AppUtils.interstitialAd.b();

                }
            }
        });
        startCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    Intent in = new Intent(Splash.this, VGalleyActivity.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The ad is shown before the gallery opens; any exception from either call is
                    // swallowed, so the user stays on this screen with no message.
                    AppUtils.showAd(Splash.this);
                    startActivity(in);
                } catch (Exception e) {
                }

            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Rating needs an active network; with no app able to handle the store URI, a
                // toast is shown instead.
                if (isOnline()) {
                    try {
                        Uri myUri = Uri.parse(AppUtils.RATE_URL);
                        Intent goMarket = new Intent(Intent.ACTION_VIEW, myUri);
                        try {
                            startActivity(goMarket);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(),
                                    " unable to find market app", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (Exception e) {
                    }

                } else {
                    Toast.makeText(getApplicationContext(),
                            "No Internet Conection Available", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });


    }

    private void setupGrid() {
        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The tapped item's link is opened with ACTION_VIEW; errors are swallowed, and
                // with no network only a toast appears.
                if (isOnline()) {


                    try {

                        // Reads the adapter's data, which may be the cached list rather than apps.
                        Uri myUri = Uri.parse(((AppItem) parent.getItemAtPosition(position))
                                .getAppLink());
                        Intent goMarket = new Intent(Intent.ACTION_VIEW, myUri);
                        startActivity(goMarket);
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(Splash.this, "Start Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Request code 101 is matched in onRequestPermissionsResult, and the result array follows this
     * order: read at index 0, write at index 1.
     */
    private void requestStoragePermission() {

        ActivityCompat.requestPermissions(Splash.this,

                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},

                101);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // Android delivers empty result arrays when the request is interrupted, so no
                // toast is shown then.
                if (grantResults.length > 0) {
                    boolean readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (readAccepted && writeAccepted) {
                        Toast.makeText(Splash.this, "Permission Granted", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(Splash.this, "Permission Denied", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }

        }
    }

    /**
     * Always draws from the static apps list; 3 is the column count used to size the grid.
     */
    void showApps(Context context) {
        adapter = new AppGridAdapter(context, apps);
        gridView.setAdapter(adapter);
        setGridHeight(gridView, 3);
    }

    /**
     * Serialises the list with Gson into default shared preferences, in the form loadAppList reads
     * back; commit writes synchronously on the calling thread.
     */
    void saveAppList(Context context, ArrayList<AppItem> list, String savingKey) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(savingKey, json);
        editor.commit();
    }

    /**
     * A network that is only connecting still counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Reads the list again from preferences; onCreate calls this only after checking that a stored
     * list exists.
     */
    void showCachedApps(Context context) {
        AppGridAdapter adapter = new AppGridAdapter(context, loadAppList(this, appListKey));
        gridView.setAdapter(adapter);
        setGridHeight(gridView, 3);
    }

    /**
     * Static handle to the named preferences file, assigned in onCreate; it is separate from the
     * default preferences that hold the app lists.
     */
    static SharedPreferences prefs;

    public boolean hasStoragePermission() {
        int readPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (readPermission == PackageManager.PERMISSION_GRANTED) && (writePermission == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Posts a single check four seconds later on the calling thread's looper. At that point it
     * fetches only if appsLoaded is false, the device is online and apps is empty; if apps is
     * non-empty it just redraws. Exceptions are swallowed.
     */
    public void scheduleLoad(final Context context) {
        System.out.println("DD-okok");

        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                if (!appsLoaded) {
                    if (isOnline()) {
                        try {
                            if (apps.size() == 0) {
                                JsonLoadTask getData = new JsonLoadTask(AppUtils.APPS_JSON_URL, context);
                                getData.execute();
                            } else {
                                showApps(context);

                            }
                        } catch (Exception e) {

                        }
                    }

                }
            }
        };
        handler.postDelayed(r, 4000);

    }

    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {
        // Back opens the exit screen instead of finishing this activity.
        Intent exitIntent = new Intent(Splash.this, Exit_Activity.class);
        exitIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(exitIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);


        AppUtils.loadNativeAd(Splash.this, (LinearLayout)findViewById(R.id.native_ad_container));

        AppUtils.loadInterstitial(Splash.this, AppUtils.SPLASH_AD_ID);

        String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Log.d("Android", "Android ID : " + deviceId);
        nakamuLayout = (LinearLayout) findViewById(R.id.nakamu);


        prefs = getSharedPreferences(AppUtils.PREFS_NAME, 0);
        startCard = (CardView) findViewById(R.id.ivstart);
        albumCard = (CardView) findViewById(R.id.ivalbum);
        rateLayout = (RelativeLayout) findViewById(R.id.rate);
        TextView tv = (TextView) findViewById(R.id.txtpolicy);

        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isOnline()) {
                    Uri myUri = Uri.parse(AppUtils.PRIVACY_POLICY_URL);
                    Intent openPolicy = new Intent(Intent.ACTION_VIEW,
                            myUri);
                    startActivity(openPolicy);

                }

            }
        });
        // Storage permission is checked at runtime only on versions newer than Lollipop.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (!hasStoragePermission()) {

                requestStoragePermission();
            }

        }
        networkReady = true;
        setupGrid();
        // An in-memory list is redrawn as it is; an empty one is fetched when online, or replaced
        // by the cached copy when offline; with no cache the grid stays empty until the receiver
        // triggers a load.
        if (apps.size() == 0) {
            if (isOnline()) {
                new JsonLoadTask(AppUtils.APPS_JSON_URL, this).execute();
            } else {
                appsLoaded = false;
                if (loadAppList(this, appListKey) != null) {
                    System.out.println("DD-" + loadAppList(this, appListKey));
                    showCachedApps(this);
                }
            }
        } else {
            showApps(this);
        }
        // Registered on every onCreate and unregistered in onDestroy; the two must stay paired, or
        // the receiver would outlive the activity.
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(networkReceiver, filter);

        setClickListeners();


        // The folder is created before the asset is copied; an IOException opening the asset goes
        // to MediaHelper.handleError.
        MediaHelper.createDirectory(MediaHelper.FOLDER_NAME);
        // copy the ffmpeg binary from the assets
        try {
            InputStream inputStream = getAssets().open(assetNames[0]);
            MediaHelper.copyAsset(assetNames, inputStream);
        } catch (IOException ioe) {
            MediaHelper.handleError(ioe);
        }

    }


    @Override
    protected void onDestroy() {
        // The native ad is held statically in AppUtils, so it is destroyed here along with the
        // screen.
        if (AppUtils.nativeAd != null) {
            AppUtils.nativeAd.destroy();

        }
        unregisterReceiver(networkReceiver);
        super.onDestroy();


    }
}
