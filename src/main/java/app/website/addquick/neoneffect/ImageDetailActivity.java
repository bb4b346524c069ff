/*
 * Shows the images listed in ImageRepository.images in a swipeable pager, with a banner ad and
 * buttons to edit, crop or go back. onCreate sizes an ImageFetcher from the screen and builds the
 * pager from the repository's count. It then jumps to the position passed in the intent and writes
 * the caller's context to default shared preferences so the grid can reopen where the user left
 * off. The edit and crop buttons first store the current image's content URI under set_img_uri,
 * then start AEdit or ACrop. The fetcher's cache is flushed in onPause and closed in onDestroy.
 */
package app.website.addquick.neoneffect;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.image.AppSettings;
import app.website.addquick.neoneffect.activity.AEdit;
import app.website.addquick.neoneffect.data.ImageRepository;
import app.website.addquick.neoneffect.imagecache.ImageCache;
import app.website.addquick.neoneffect.imagecache.ImageFetcher;

public class ImageDetailActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The detail screen that opened ACrop, set by openCropAct. ACrop.finishSourceActivities
     * finishes it, and onDestroy finishes and clears it.
     */
    public static Activity sourceActivity = null;

    /**
     * Reaches the pager's fragments through getImageFetcher. It is created in onCreate and used by
     * every later lifecycle callback, so it must exist before onResume runs.
     */
    private ImageFetcher m_imageFetcher;
    private ViewPager m_pager;
    private ImagePagerAdapter m_adapter;

    /**
     * These three come from intent extras in onCreate. savePreferences writes them only when
     * m_fromActivity is not 0, so ImageGridActivity.restorePreferences can reopen that bucket at
     * that position.
     */
    private int m_bucketId;         // for return-memory
    private String m_bucketName;    // for return-memory
    private int m_positionImage;    // for return-memory

    /**
     * Read from the "from_activity" extra and -1 when absent. savePreferences treats -1 like 1,
     * and openEditAct finishes no caller for it.
     */
    private int m_fromActivity; // 0:top 1:grid

    // AdMob
    private AdView m_adView;
    /**
     * Set by checkInterval before loading, and by checkAndRotate and the open-count limit after
     * each opened ad. onAdClosed reads it to decide whether to tear the banner down.
     */
    private boolean m_adAllowed = true; // 広告が許可されているか否か
    /**
     * Counts opens for this instance only, starting again at 0 with each new detail screen.
     */
    private int m_adOpenCount = 0;      // Openした回数記録用


    // AdMob --------------------------------------------------------------------------------------

    /**
     * サイズを生成
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics displayMetrics = AppSettings.INSTANCE.getDisplayMetrics(this);
        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        // Converts pixels to dp for the adaptive size. For example, 1080 px at density 3.0 gives
        // 360 dp.
        int adWidth = (int) (widthPixels / density);
        //
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * 編集開始|戻る|切り取りボタンClickListener接続
     */
    private void setupOnClick() {
        // All three buttons go to onClick, which dispatches on the view id.
        findViewById(R.id.detail_image_enter).setOnClickListener(this);   // 編集画面へ
        findViewById(R.id.detail_image_cancel).setOnClickListener(this);  // Activity終了
        findViewById(R.id.detail_image_crop).setOnClickListener(this);    // クロップへ
    }

    /**
     * クロップActivityを開く
     */
    private void openCropAct() {
        Intent intent = new Intent(getApplicationContext(), ACrop.class);
        intent.putExtra("from_activity", m_fromActivity);
        // Set before startActivity. onDestroy of any detail screen finishes whatever instance is
        // recorded here.
        sourceActivity = this;  // 呼び出し元を記録
        startActivity(intent);
    }

    /**
     * 編集Activityを開く
     */
    private void openEditAct() {
        Intent intent = new Intent(getApplicationContext(), AEdit.class);
        // ATopを閉じる
        if (m_fromActivity == 0) {
            // The static reference may be null or stale, and any exception is swallowed so the
            // editor still opens.
            try {
                ATop.topActivity.finish();
            } catch (Exception e) {
            }
        }
        // ImageGridActivityを閉じる
        if (m_fromActivity == 1) {
            try {
                ImageGridActivity.gridActivity.finish();
            } catch (Exception e) {
            }
        }

        // The caller is finished and this screen finishes too, so backing out of the editor does
        // not return to the picker screens.
        startActivity(intent);
        this.finish();
    }


    /**
     * Load ad
     */
    private void loadAd(final RelativeLayout adContainer, String strAdUnitId) {

        // 広告許可の判定
        long sysTime = System.currentTimeMillis();
        // When the interval check fails, loading stops here. The AdView stays attached with no
        // unit ID or size.
        m_adAllowed = AppSettings.checkInterval(this.getApplicationContext(), sysTime);
        if (!m_adAllowed) return;               // 広告非表示の判定

        // 通常モードとnon perspnal mode の選択
        int adMode = AdConfig.getConsentCode(getApplicationContext());
        // -10 の場合は広告を出さない
        if (adMode == -10) return;

        // Unit IDをセット
        m_adView.setAdUnitId(strAdUnitId);
        // Width AdSize をセット
        AdSize adSize = getAdSize();
        // The adaptive height follows from the width computed in getAdSize, so the size is set
        // before the request is built.
        m_adView.setAdSize(adSize);

        // モードに応じた AdRequestを生成
        AdRequest.Builder builder;
        // 通常モード
        if (adMode == 10) {
            // Consent code 10 gets a normal request. Every other code except -10 falls to the
            // non-personalized branch.
            builder = new AdRequest.Builder();
        }
        // non personal モード
        else {
            Bundle extras = new Bundle();
            // The "npa" = "1" network extra is the AdMob adapter's flag for a non-personalized ad
            // request.
            extras.putString("npa", "1");
            builder = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        AdRequest adRequest = builder.build();

        // AdViewのListenerをセット
        m_adView.setAdListener(new AdListener() {

            /**
             * 広告クリック後にフルスクリーン表示されて戻る際に呼ばれる
             * AdListenerで広告非表示にするには、ここを利用すればいい
             */
            @Override
            public void onAdClosed() {
                // 広告を表示しない場合、広告を非表示にする
                if (!m_adAllowed) {
                    // AdViewを破棄
                    if (null != m_adView) {
                        // This runs only when the open-count limit or checkAndRotate turned ads off
                        // while the ad overlay was open.
                        m_adView.removeAllViews();
                        // Nulling the field makes onDestroy skip destroy() for this discarded
                        // view.
                        m_adView = null;
                    }
                    // Containerを削除
                    adContainer.removeAllViews();
                }
            }

            // Failures only reach the base class. The reserved ad space keeps its height with
            // nothing shown.
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(adError);
            }

            // With a limit of 3, the third open forces m_adAllowed to false whatever
            // checkAndRotate returned, and the banner is removed when that overlay closes.
            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                // 広告Open回数カウント
                // 広告が開かれた回数をアップ（広告が開かれた場合のみアップされる）
                m_adOpenCount++;
                // 次の広告が許可されるかを判定
                m_adAllowed = AppSettings.checkAndRotate(getApplicationContext(), System.currentTimeMillis());

                // 記録した広告回数が設定回数を越えたか
                if (m_adOpenCount >= getResources().getInteger(R.integer.admob_limit_number_each)) {
                    // 広告非表示にする
                    m_adAllowed = false;
                }
            }

            // Clicks are not counted; only opens feed the limit.
            @Override
            public void onAdClicked() {
            }
        });

        // 最後に広告をLoadする
        m_adView.loadAd(adRequest);
    }

    /**
     * AdView作成と設定
     */
    private void setupAdView(RelativeLayout adSpace, RelativeLayout adContainer, String strAdUnitId) {

        // AdViewが隠れるのを防ぐ
        float height = AppSettings.getStoredScale(this.getApplicationContext());
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // The stored value is multiplied by density, so it is read as dp. For example, 50 at
        // density 2.0 reserves 100 px.
        int adHeightPix = (int) (height * dm.density);
        ViewGroup.LayoutParams params = adSpace.getLayoutParams();
        params.height = adHeightPix;
        adSpace.setLayoutParams(params);

        //
        // AdMob
        // Create an ad.
        m_adView = new AdView(this);
        // The view is attached before loadAd runs. The view stays in the container even when
        // loadAd returns early, and the listener clears the container later.
        adContainer.addView(m_adView);
        loadAd(adContainer, strAdUnitId);
    }

    // AdMob ここまで -------------------------------------------------------------------------------


    /**
     * 最後に呼び出した条件を保存する
     */
    private void savePreferences(){
        Context context = getApplicationContext();
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // The Top case only clears the grid flag, leaving the earlier bucket keys untouched.
        if (m_fromActivity==0) {
            // 最後はTopから呼び出している
            edit.putBoolean(getString(R.string.set_last_Grid_set),false);    // キー値を保存
        } else {
            // 最後はGridから呼び出している
            edit.putBoolean(getString(R.string.set_last_Grid_set), true);   // キー値を保存
            edit.putInt(getString(R.string.set_last_BucketId), m_bucketId);    // キー値を保存
            edit.putString(getString(R.string.set_last_BucketName), m_bucketName);  // キー値を保存
            edit.putInt(getString(R.string.set_last_ImageId), m_positionImage);// キー値を保存
        }
        // commit writes synchronously, so the values are stored before onCreate returns.
        edit.commit();
    }

    /**
     * 選択中のImageURIを保存する
     */
    private void saveSelectedImageUri() {
        // The pager index maps directly onto ImageRepository.images, the same mapping getItem
        // uses.
        int pos = m_pager.getCurrentItem();
        String strImageUri =  ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                ImageRepository.images.get(pos).getId()).toString();
        // strImageUri 例：　content://media/external/images/media/256

        // 図形Uri保存
        try {
            // A failed write is swallowed. The next screen then sees whatever URI was stored
            // before.
            Resources r = this.getResources();
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            edit.putString(r.getString(R.string.set_img_uri), strImageUri);
            edit.commit();
        } catch (Exception e) {
        }

    }

    @Override
    public void onClick(View v) {
        // Ids other than the three buttons are ignored.
        switch (v.getId()) {
            // 編集開始
            case R.id.detail_image_enter: {
                // 選択中のURIを保存する
                saveSelectedImageUri();
                // The URI is saved before the editor starts, so set_img_uri holds the current
                // page's image when AEdit launches.
                openEditAct();
                break;
            }
            // grid Activityに戻る
            case R.id.detail_image_cancel: {
                // Only this screen closes. The caller underneath stays open.
                finish();
                break;
            }
            // クロップへ
            case R.id.detail_image_crop: {
                // 選択中のURIを保存する
                saveSelectedImageUri();
                openCropAct();
                break;
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);

        // AdMob---------------------------------
        RelativeLayout adContainer  = (RelativeLayout)findViewById(R.id.ad_view_container);
        RelativeLayout adSpace      = (RelativeLayout)findViewById(R.id.detail_ads_space);
        // The ad is set up before the pager so the reserved space is sized first.
        setupAdView(adSpace, adContainer
                , getString(R.string.ad_detail_banner_id));    // Admob ID を設定

        // 画面サイズを取得
        AppSettings appSettings =  AppSettings.INSTANCE;
        int screenHeight = appSettings.getScreenHeight(this);
        int screenWidth = appSettings.getScreenWidth(this);
        // 大きい方を採用
        int size = Math.max(screenHeight, screenWidth)  / 2;
        // 中間解像度の場合は
        int shortSize = Math.min(screenHeight, screenWidth);
        // The default is half the longer side. When the shorter side is 481–720, two thirds is
        // used instead. For 720×1280, 1280/3*2 = 852 in integer arithmetic, while 1080×1920 gives
        // 960.
        if (shortSize > 480 && shortSize <= 720) {
            size = Math.max(screenHeight, screenWidth) / 3 * 2;
        }

        // img data Cache Settings
        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(this, "images");
        // 25% of the application memory for caching.
        cacheParams.setMemCacheSizePercent(0.25f);

        // The ImageFetcher takes care of loading images into our ImageView
        // children asynchronously
        m_imageFetcher = new ImageFetcher(this, size);  // img size
        // Initialised with the fragment manager so the cache can be kept across configuration
        // changes.
        m_imageFetcher.init(getSupportFragmentManager(), cacheParams);
        m_imageFetcher.setPauseWork(false);


        // Set up ViewPager and Adapter
        m_adapter = new ImagePagerAdapter(getSupportFragmentManager(),
                ImageRepository.images.size());

        m_pager = (ViewPager) findViewById(R.id.pager);
        m_pager.setAdapter(m_adapter);
        m_pager.setPageMargin(0);
        // Keeps two pages loaded on each side of the current one.
        m_pager.setOffscreenPageLimit(2);
        // 何ページ先読みするか

        // From gridActivity intent
        int iPos = getIntent().getIntExtra("extra_image", -1);
        // for return-memory
        m_bucketId = getIntent().getIntExtra("bucket_id", -1);
        m_bucketName = getIntent().getStringExtra("bucket_name");
        m_positionImage = getIntent().getIntExtra("position_image", -1);
        m_fromActivity = getIntent().getIntExtra("from_activity", -1);

        // A missing extra leaves the pager on page 0.
        if (iPos != -1) {
            m_pager.setCurrentItem(iPos);
        }

        // 編集|クロップボタン等のClickListener接続
        setupOnClick();

        // 各種設定条件を保存しておく
        // 戻った時に復帰できるように
        savePreferences();

    } // end of onCreate()



    /**
     * Supplies one fragment per repository image, built from its MediaStore content URI.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            // Only the visible page's fragment is resumed; off-screen pages stop at STARTED.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            mSize = size;
        }

        @Override
        public int getCount() {
            // The count is fixed when the adapter is built. Images added to the repository later
            // are not paged.
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageFragmentFactory.create(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    ImageRepository.images.get(position).getId()).toString()); // such as, content://media/external/images/media/256
        }
    }

    // 呼び出し元Activity|Fragmentに渡すことを可能にするモノ
    public ImageFetcher getImageFetcher() {
        return m_imageFetcher;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Lets queued loads run again after onPause stopped them.
        m_imageFetcher.setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        // Stopping pending work before flushing keeps background loads from writing while the
        // cache is flushed.
        m_imageFetcher.setExitTasksEarly(true);
        m_imageFetcher.flushCache();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cleared and then closed. The fetcher must not be used after this.
        m_imageFetcher.clearCache();
        m_imageFetcher.closeCache();

        // 呼び出し元を終了する
        try {
            // Finishes whichever detail screen last opened ACrop, which may be this instance or
            // another. The reference is cleared in every case.
            if (null != sourceActivity)
                {sourceActivity.finish();}
        } catch (Exception e) {
        }
        sourceActivity = null;  //　呼び出し元を削除
        // The field is null when onAdClosed already discarded the view.
        if (m_adView != null) m_adView.destroy();
        super.onDestroy();

    }


}
