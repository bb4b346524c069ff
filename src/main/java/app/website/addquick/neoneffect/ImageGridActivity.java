/*
 * Lets the user pick a media bucket and then an image within it, with a banner ad.
 * ImageGridFragment lists buckets, and an album fragment from AlbumFragmentFactory replaces it for
 * a chosen bucket. viewMode records which level is showing, so the top button and hardware back
 * either return to the bucket list or leave for ATop. On a fresh start it reads the preferences
 * ImageDetailActivity wrote and, if the last detail screen came from the grid, opens that bucket
 * at the saved position directly.
 */
package app.website.addquick.neoneffect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import app.image.AppSettings;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class ImageGridActivity extends FragmentActivity
    implements ImageGridFragment.OnBucketSelectedListener,
    View.OnClickListener {

    /**
     * Set only at the end of a successful onCreate. ImageDetailActivity finishes it when opening
     * the editor, and ACrop.finishSourceActivities also finishes it.
     */
    public static Activity gridActivity = null;

    /**
     * Filled by restorePreferences and passed to the album fragment on the restore path.
     */
    private String bucketName;
    private int bucketId;
    // AdMob
    private AdView adView;
    /**
     * The ad fields work as in the detail screen, with the open count starting again at 0 for each
     * instance.
     */
    private boolean adAllowed = true; // 広告が許可されているか否か
    private int adOpenCount = 0;      // Openした回数記録用

    // 1:item select　　2:image select
    private int viewMode = 1;
    /**
     * Defaults to 0 when no position was stored.
     */
    private int lastImagePosition = 0;

    /**
     * 最後に呼び出した条件を復帰する
     */
    private boolean restorePreferences() {
        Context context = getApplicationContext();
        boolean blLastGrid = false;
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            blLastGrid = pref.getBoolean(getString(R.string.set_last_Grid_set), false);
            // The default is the current field value, which is 0 on a fresh instance. Values read
            // before an exception are kept.
            bucketId = pref.getInt(getString(R.string.set_last_BucketId), bucketId);
            bucketName = pref.getString(getString(R.string.set_last_BucketName), "");
            lastImagePosition = pref.getInt(getString(R.string.set_last_ImageId), 0);
        } catch (Exception e) {
        }
        return blLastGrid;
    }


    /**
     * Fatal ErrorがあったらURIをリセットしてCrop Activityを開く
     */
    private void resetAndOpenCropAct() {
        // 続き呼び出しの為のUriをリセット
        try{
            // Replaces the stored image URI with setvalue_no_uri before cropping, so a URI that
            // was stored earlier is not picked up.
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            edit.putString(getResources().getString(R.string.set_img_uri)
                    , getResources().getString(R.string.setvalue_no_uri));
            // apply writes asynchronously, so the value may not be on disk yet when ACrop starts.
            edit.apply();
        } catch (Exception e) {
        }

        // No "from_activity" extra is passed on this path.
        Intent intent = new Intent(getApplicationContext(), ACrop.class);
        startActivity(intent);
        this.finish();
    }

    // AdMob ---------------------------------------------------------------------------------------

    /**
     * Gets the ad size
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics displayMetrics = AppSettings.INSTANCE.getDisplayMetrics(this);
        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        // For example, 1440 px at density 3.5 gives 411 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * 戻るボタンのClickListener接続
     */
    private void setupOnClick() {
        findViewById(R.id.album_top_totop).setOnClickListener(this);
    }


    /**
     * AdViewの広告Load後処理　及び　Listenerの設定
     */
    private void loadAd(final RelativeLayout adContainer, String strAdUnitId) {

        // 広告許可の判定
        long sysTime = System.currentTimeMillis();
        // When the check fails, the banner stays empty for this screen.
        adAllowed = AppSettings.checkInterval(getApplicationContext(), sysTime);
        if (!adAllowed) return;                 // 広告非表示の判定

        // 通常モードとnon perspnal mode の選択
        int adMode = AdConfig.getConsentCode(getApplicationContext());
        // -10 の場合は広告を出さない
        if (adMode == -10) return;

        // Unit IDをセット
        adView.setAdUnitId(strAdUnitId);
        // Width AdSize をセット
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // モードに応じた AdRequestを生成
        AdRequest.Builder builder;
        // 通常モード
        if (adMode == 10) {
            // Consent code 10 gets a normal request; other codes except -10 are non-personalized.
            builder = new AdRequest.Builder();
        }
        // non personal モード
        else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        AdRequest adRequest = builder.build();

        // AdViewのListenerを設定
        adView.setAdListener(new AdListener() {

            /**
             * 広告クリック後にフルスクリーン表示されて戻る際に呼ばれる
             * AdListenerで広告非表示にするには、ここを利用すればいい
             */
            @Override
            public void onAdClosed() {
                // 広告を表示しない場合、広告を非表示にする
                if (!adAllowed) {
                    // AdViewを破棄
                    if (null != adView) {
                        adView.removeAllViews();
                        // Nulling the field makes onDestroy skip destroy() for the removed view.
                        adView = null;
                    }
                    // Containerを削除
                    adContainer.removeAllViews();
                }
            }

            // Failures only reach the base class, leaving the reserved space empty.
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(adError);
            }

            // The open count is compared with admob_limit_number_each, and reaching it disables
            // ads until this screen is recreated.
            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                // 広告Open回数カウント
                // 広告が開かれた回数をアップ（広告が開かれた場合のみアップされる）
                adOpenCount++;
                // 次の広告が許可されるかを判定
                adAllowed = AppSettings.checkAndRotate(getApplicationContext(), System.currentTimeMillis());

                // 記録した広告回数が設定回数を越えたか
                if (adOpenCount >= getResources().getInteger(R.integer.admob_limit_number_each)) {
                    // 広告非表示にする
                    adAllowed = false;
                }
            }

            @Override
            public void onAdClicked() {
            }
        });

        // 最後に広告をLoadする
        adView.loadAd(adRequest);
    }

    /**
     * AdView作成と設定
     */
    private void setupAdView(RelativeLayout adSpace, RelativeLayout adContainer, String strAdUnitId) {
        // AdViewが隠れるのを防ぐ
        float height = AppSettings.getStoredScale(this.getApplicationContext());
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int adHeightPix = (int) (height * dm.density);
        ViewGroup.LayoutParams params = adSpace.getLayoutParams();
        // The stored value is scaled by density as dp, so the banner has room before it loads.
        params.height = adHeightPix;
        adSpace.setLayoutParams(params);

        // AdMob
        // Create an ad.
        adView = new AdView(this);
        // The view is attached before loadAd, which may return without loading anything.
        adContainer.addView(adView);

        loadAd(adContainer, strAdUnitId);
    }

    // AdMob ここまで ------------------------------------------------------------------------------

    public void showAlbumTop() {
        // Switching the mode back makes the next back press leave for ATop.
        viewMode = 1;
        final TextView titleView = (TextView) findViewById(R.id.album_top_title);
        titleView.setText(getString(R.string.select_bucket));

        // Pops the album transaction, which brings the bucket fragment back. The pop runs
        // asynchronously.
        getSupportFragmentManager().popBackStack();

        Context context = getApplicationContext();
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Clearing the flag makes the next fresh start open the bucket list instead of the last
        // album.
        edit.putBoolean(getString(R.string.set_last_Grid_set), false);    // キー値を保存
        edit.apply();
    }

    public void openTopAct() {
        // Top is opened as a new screen and this one finishes, so back does not return here.
        Intent intent = new Intent(getApplicationContext(), ATop.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onBucketSelected(int bucketId, String bucketName) {
        // タイトルに選択したItem名を表示する
        // 例：　Galleryをタイトルに表示する
        viewMode = 2;
        final TextView titleView = (TextView) findViewById(R.id.album_top_title);
        titleView.setText(bucketName);

        // The replacement is added to the back stack so showAlbumTop's pop restores the bucket
        // list. Position 0 is used here, where the restore path passes the saved position.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // AlbumFragmentのみ表示　その前まで全部フラグメントを削除
                ft.replace(R.id.album_fragment,
                AlbumFragmentFactory.create(bucketId, bucketName, false, 0, 1));
                ft.addToBackStack(null);
                ft.commit();
    }
    /**
     * 戻るボタンのClick処理
     * 1: トップ画面へ　2: Bucket選択へ戻る
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Clicks on other ids, or a mode outside 1 and 2, do nothing.
        if(viewMode==1) {
            // 1：BucketItem 選択VIEW
            switch (v.getId()){
                // Grid終了ボタン
                case R.id.album_top_totop:
                    openTopAct();
                    break;
            }
        } else if (viewMode== 2) { // 2: Image 選択View
            switch (v.getId()){
                // 戻るボタン
                case R.id.album_top_totop:
                    showAlbumTop();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aalbum);


        //
        // AdMob---------------------------------
        RelativeLayout adContainer  = (RelativeLayout)findViewById(R.id.ad_view_container);
        RelativeLayout adSpace = (RelativeLayout)findViewById(R.id.album_ads_space);
        // The ad space is reserved before any fragment is added.
        setupAdView(adSpace, adContainer, getString(R.string.ad_gall_banner_id));    // Admob ID を設定


        try{
            // After recreation the fragment manager already holds the tagged fragment, so the
            // restore logic runs only on a fresh start.
            if (getSupportFragmentManager().findFragmentByTag("ImageGridActivity") == null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.album_fragment, new ImageGridFragment(), "ImageGridActivity");
                ft.commit();

                // 途中で終了したときのために復帰機能を持たせる
                // 終了時に中断した位置に戻す
                boolean blLastGrid = restorePreferences();
                // True only when ImageDetailActivity was last opened from the grid.
                if (blLastGrid) {
                    // 画像Fragmentを表示させる
                    viewMode = 2;
                    final TextView titleView = (TextView) findViewById(R.id.album_top_title);
                    titleView.setText(bucketName);

                    // Same transaction as onBucketSelected, but starting at the stored image
                    // position.
                    FragmentTransaction albumTransaction = getSupportFragmentManager().beginTransaction();
                    // AlbumFragmentのみ表示　その前まで全部フラグメントを削除
                    albumTransaction.replace(R.id.album_fragment,
                            AlbumFragmentFactory.create(bucketId, bucketName, false, lastImagePosition, 1));
                    albumTransaction.addToBackStack(null);
                    albumTransaction.commit();
                }
            }
        } catch (Exception e) {
            // Any failure while adding fragments clears the URI and moves to cropping. The return
            // skips listener setup and the gridActivity registration.
            resetAndOpenCropAct();
            return;
        }

        setupOnClick(); // ClickListener設定　ボタン等のView

        // Registered last, so a failed onCreate never becomes the recorded instance.
        gridActivity = this;
    }
    @Override
    protected void onDestroy() {
        //
        // Activity消去
        try {
            // Finishes and drops the recorded instance only when it is this one, so a newer
            // screen stays.
            if (this == gridActivity)
                {gridActivity.finish();}
        } catch (Exception e) {
        }
        if (this == gridActivity) gridActivity = null;
        // The field is null when onAdClosed already discarded the view.
        if (adView != null) adView.destroy();
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is fully handled here, and returning true stops the default back behaviour. Other
        // keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(viewMode==1) openTopAct();
            else if(viewMode==2) showAlbumTop();
            return true;
        }
        return false;
    }



}
