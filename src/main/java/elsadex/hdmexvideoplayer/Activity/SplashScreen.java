/*
 * Shows a full-screen splash for 6 seconds while an interstitial ad loads, then opens the album
 * list, finishes itself and shows the ad if it is ready by then. The ad object is built before the
 * first load, and its listener loads a new ad each time one is closed.
 */
package elsadex.hdmexvideoplayer.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;

import elsadex.hdmexvideoplayer.R;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashScreen extends AppCompatActivity {
    private InterstitialAd interstitialAd;

    private InterstitialAd createInterstitialAd() {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.inter_google));
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            // Reloading on close keeps a fresh ad in the same object for any later show.
            @Override
            public void onAdClosed() {
                loadAd();
            }
        });

        return ad;
    }
    private void loadAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
    /**
     * Does nothing when the ad has not finished loading within the 6 seconds, so the hand-over
     * never waits for it.
     */
    private void showAdIfLoaded() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
    ImageView splashImage;
    /**
     * Created with the activity on the main thread, so the delayed hand-over runs there.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before loadAd, which uses this field without a null check.
        interstitialAd = createInterstitialAd();
        loadAd();
        AdSettings.addTestDevice(getResources().getString(R.string.device_id));
        splashImage = findViewById(R.id.splash);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashScreen.this, VideoAlbumListActivity.class);
                startActivity(intent);
                finish();
                // Runs after finish, so a ready ad is shown over the album list that was just
                // started.
                showAdIfLoaded();
            }
        },6000);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the 6 s are up drops the hand-over.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
