/*
 * Base activity that gives subclasses action-bar styling and elevation helpers and an optional
 * banner ad at the bottom of their layout. A subclass that assigns linearLayoutAds in onCreate,
 * after setting its content view, gets the ad decision in onPostCreate, which runs after onCreate.
 * There, the value stored under Configuracoes.KEY_TYPE_VERSION either makes the container visible
 * and loads an AdView into it or hides it. The AdView made there is then paused, resumed and
 * destroyed with the activity, and each of those calls is skipped when no ad was created.
 */
package cicero.brasil.clean_zap.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import cicero.brasil.clean_zap.configuracao.Configuracoes;
import cicero.brasil.clean_zap.util.StyleUtil;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class CleanBaseActivity extends AppCompatActivity {

    /**
     * Public so subclasses can assign it; if it is still null when onPostCreate runs, no ad logic
     * runs, and assigning it later has no effect.
     */
    public LinearLayout linearLayoutAds;
    /**
     * Stays null unless onPostCreate decided to show an ad, which is why every lifecycle method
     * checks it first.
     */
    private AdView mAdView;

    /**
     * Passes this activity to StyleUtil along with a drawable id for the back arrow and a color id
     * for the background.
     */
    public final void changeActionBarSchemeColor(@DrawableRes int colorIdArrowBack, @ColorRes int colorIdBacground) {
        StyleUtil.changeActionBarSchemeColor(this, colorIdArrowBack, colorIdBacground);
    }

    /**
     * Uses a fixed elevation of 10, which setElevation takes in pixels.
     */
    public void elevationActionBar() {
        elevationActionBar(10);
    }

    public void elevationActionBar(float elevation) {
        // setElevation exists only from API 21, and themes without an action bar return null here,
        // so either case leaves the bar unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getSupportActionBar() != null) {
            getSupportActionBar().setElevation(elevation);
        }
    }

    /**
     * Same fixed value of 10 as the action-bar default; below API 21 the view is left flat.
     */
    public void elevationView(@NonNull View view) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            view.setElevation(10);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (mAdView != null) {
            // The ad is released before the superclass tears the activity down.
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pause the AdView.
        if (mAdView != null) {
            // The ad stops its work before the activity is paused.
            mAdView.pause();
        }

        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (linearLayoutAds != null) {

            // Ads are shown only while the trial version is active.
            boolean showAd = false;
            // A missing key yields "EXPIRED", so a fresh install with no stored value shows no ad;
            // only the exact string "TRY" turns ads on.
            if (Configuracoes.getValueForPreferenceString(CleanBaseActivity.this, Configuracoes.KEY_TYPE_VERSION, "EXPIRED").equals("TRY"))
                showAd = true;

            if (showAd) {
                linearLayoutAds.setVisibility(View.VISIBLE);

                // Create an ad.
                mAdView = new AdView(this);
                mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                mAdView.setAdSize(AdSize.BANNER);
                // The view is attached to the container before loadAd, so the banner appears in
                // place once it loads.
                linearLayoutAds.addView(mAdView);

                // Create an ad request.
                AdRequest adRequest = new AdRequest.Builder().build();

                // Start loading the ad.
                mAdView.loadAd(adRequest);
            } else {
                // GONE rather than INVISIBLE, so the empty container takes no layout space.
                linearLayoutAds.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume the AdView.
        if (mAdView != null) {
            // Resumes the ad only after the activity itself has resumed, mirroring the order used
            // in onPause.
            mAdView.resume();
        }
    }
}
