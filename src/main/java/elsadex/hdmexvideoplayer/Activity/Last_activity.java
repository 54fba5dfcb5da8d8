/*
 * Exit screen that shows a grid of other apps built from a JSON list, asks the user to confirm
 * leaving, and offers a store rating link. onCreate wires the views and calls loadAppList.
 * loadAppList reuses the JSON kept in TokenManager while the last successful fetch is under 12
 * hours old, and otherwise fetches anew when online. A successful fetch stores the answer and the
 * time, then runs loadAppList again so the fresh list is shown. showAppList parses the JSON into
 * three parallel static lists that back both the grid adapter and the item clicks.
 */
package elsadex.hdmexvideoplayer.Activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import elsadex.hdmexvideoplayer.R;
import elsadex.hdmexvideoplayer.ServerRequest;
import elsadex.hdmexvideoplayer.AppData;
import elsadex.hdmexvideoplayer.adapter.AppListAdapter;
import elsadex.hdmexvideoplayer.gcm_notification.TokenManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Last_activity extends AppCompatActivity {

    LinearLayout confirmExitLayout;
    TextView moreAppsButton;
    private TextView rateButton;
    TextView yesButton, noButton;
    /**
     * True for 2000 ms after a first back press; a second press inside that window really leaves.
     */
    boolean backPressedOnce = false;
    /**
     * Parallel lists in which index i of each belongs to the same app; being public static, they
     * are shared by every instance and are cleared before each refill.
     */
    public static ArrayList<String> iconUrls = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();
    GridView appGrid;
    /**
     * Whole hours since the stored fetch time, truncated; 0 also stands for a time that could not
     * be read.
     */
    private int hoursSinceExit;
    private TokenManager prefs;

    /**
     * Picks cached or fresh data by age. Example: stored time 10:00 and now 23:30 give 48,600,000
     * ms, which is 13 hours, so it fetches when online; at 21:59 the count is 11 and the stored
     * list is shown. A stored time in the future gives a negative count and also takes the fetch
     * branch.
     */
    private void loadAppList() {
        // Calculate how many hours since last exit
        Calendar cal = Calendar.getInstance();
        // Must match the pattern in saveExitTime, or parsing fails and the count falls back to 0.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentTime = formatter.format(cal.getTime());
        String lastTime = prefs.getValue("time_of_get_app_EXIT");
        // Any failure to read or parse the stored time lands in the catch, so the cached list is
        // shown; showAppList itself fetches when that cache is empty.
        try {
            Date currentDate = formatter.parse(currentTime);
            Date lastDate = formatter.parse(lastTime);
            long difference = currentDate.getTime() - lastDate.getTime();
            hoursSinceExit = (int) (difference / DateUtils.HOUR_IN_MILLIS);
        } catch (Exception e) {
            e.printStackTrace();
            hoursSinceExit = 0;
        }
        if (hoursSinceExit >= 0 && hoursSinceExit < 12) {
            showAppList();
        } else {
            if (isNetworkAvailable()) {
                fetchAppList();
            } else {
                showAppList();
            }
        }
    }
    private void fetchAppList() {
        new Thread(new Runnable() {
            public void run() {


                // Runs off the UI thread. onFailure and an empty answer leave the stored JSON and
                // time untouched, so the old list, if any, stays.
                ServerRequest.send("" , "exit_3/100", false, new ServerRequest.Callback() {
                    @Override
                    public void onSuccess(int code, String response) {
                        // Stored, an empty answer would make showAppList fetch again, endlessly.
                        if (TextUtils.isEmpty(response))
                            return;
                        System.out.println("Response-"+response);
                        System.out.println("Code-"+code);
                        // JSON and time are saved before loadAppList reruns, so it then sees an
                        // age of 0 hours and shows the new list instead of fetching again.
                        prefs.setValue("exit_json", response);
                        saveExitTime();
                        loadAppList();
                    }

                    @Override
                    public void onFailure(int code, String message) {

                    }
                });
            }

        }).start();
    }

    /**
     * Rebuilds the lists from the stored JSON, an object whose "data" array holds entries with
     * application_name, application_link and icon. An entry lacking one of these throws
     * JSONException after the lists were cleared, so the lists end up partly filled and the grid
     * keeps its old adapter.
     */
    private void showAppList() {
        String raw = prefs.getValue("exit_json");
        if (!TextUtils.isEmpty(raw)) {
            try {
                JSONObject fullJson = new JSONObject(raw);
                JSONArray array = fullJson.getJSONArray("data");
                iconUrls.clear();
                appNames.clear();
                appLinks.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String name = object.getString("application_name");
                    String link = object.getString("application_link");
                    String photoUrl = object.getString("icon");
                    System.out.println("photo_url -" + name);
                    System.out.println("photo_url -" + link);
                    System.out.println("photo_url -" + photoUrl);
                    // The icon field is a file name appended to a fixed image base.
                    iconUrls.add("http://appcatalog.example/images/" + photoUrl);

                    appNames.add(name);
                    appLinks.add(link);
                }
                // The adapter is built here but set on the UI thread, because this method is also
                // reached from fetchAppList's callback.
                final AppListAdapter adapter = new AppListAdapter(Last_activity.this, appLinks, iconUrls, appNames);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appGrid.setAdapter(adapter);
                    }
                });


                // Re-posts itself on the grid every few seconds
                final Runnable r = new Runnable() {
                    int delayMillis = 4000;

                    @Override
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public void run() {
                        appGrid.postDelayed(this, delayMillis);
                    }
                };
                // The first run is immediate, and each later run follows 4000 ms after the one
                // before.
                r.run();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            fetchAppList();
        // The listener is set whether or not parsing worked; position i indexes appLinks, which
        // lines up with the adapter because both come from the same lists.
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Uri uri = Uri.parse(appLinks.get(i));
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Last_activity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Counts a network that is still connecting as available; with no active network it returns
     * false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Stamps the current local time, to the second, as the start of the 12-hour reuse window.
     */
    void saveExitTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentTime = formatter.format(cal.getTime());
        prefs.setValue("time_of_get_app_EXIT", currentTime);
    }

    /**
     * The first press only arms the flag and shows a white-text hint; the Handler resets the flag
     * after 2000 ms, so presses further apart than that never exit.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            Snackbar snackbar = Snackbar.make(confirmExitLayout, "click BACK again to exit", Snackbar.LENGTH_SHORT);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            snackbar.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last);
        // Must be set before loadAppList, which reads and writes these prefs.
        prefs = TokenManager.getInstance(this);
        // Empties the three shared AppData collections each time this screen is created.
        AppData.cachedItems.clear();
        AppData.cachedTitles.clear();
        AppData.cachedUrls.clear();
        confirmExitLayout = findViewById(R.id.llConfirmExit);
        yesButton = findViewById(R.id.btnyes);
        noButton = findViewById(R.id.btnNo);
        rateButton = findViewById(R.id.tt_Rate);
        moreAppsButton = findViewById(R.id.mor_app);
        appGrid = findViewById(R.id.gvAppList);
        // Runs after every view lookup, because showAppList sets the grid's adapter and click
        // listener.
        loadAppList();
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=elsadex.hdmexvideoplayer");
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                // The store page opens in a new task that is cleared of whatever it held.
                goMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    startActivity(goMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Last_activity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Last_activity.this, VideoAlbumListActivity.class);
                // The task holding the album list is cleared first, so the album list starts there
                // as its only activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });

    }

}
