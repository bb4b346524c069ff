/*
 * Start screen. On first launch it stores the display size, then asks for permission to read
 * photos, and once that is granted it adds an all-photos album grid fragment. Three buttons lead
 * to the album list, the crop screen and the information screen. The static topActivity holds the
 * running instance from onCreate until that same instance's onDestroy, so other screens can finish
 * it. The pick button writes its preference before starting ACrop, so the value is stored by the
 * time the crop screen starts.
 */
package app.website.addquick.neoneffect;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import app.image.AppSettings;
import app.website.addquick.neoneffect.activity.AInfo;

/**
 * Start screen: every photo in a grid, and buttons to the albums, to the picker (through the crop
 * screen) and to the information screen.
 */
public class ATop extends FragmentActivity implements View.OnClickListener {

    /**
     * The running start screen. The crop screen and the photo pager finish it when they open the
     * editor.
     */
    public static Activity topActivity = null;

    /**
     * Request codes: requestInfo tags the AInfo launch, and requestPhotos tags the permission
     * request that onRequestPermissionsResult checks.
     */
    private final int requestInfo = 1;
    private final int requestPhotos = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atop);
        // The editor and the crop screen size themselves from the stored display sizes.
        if (!AppSettings.INSTANCE.isConfigured(this)) {
            AppSettings.INSTANCE.saveDisplaySize(this);
        }
        // Runs only on a fresh start, because after recreation the FragmentManager restores the
        // grid fragment itself, and adding it again would stack a second grid.
        if (savedInstanceState == null) {
            if (canReadPhotos()) {
                showPhotos();
            } else {
                // If the permission is refused, the grid is never added; it appears only after a
                // grant, through onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, photoPermissions(), requestPhotos);
            }
        }
        findViewById(R.id.top_albums).setOnClickListener(this);
        findViewById(R.id.top_pick).setOnClickListener(this);
        findViewById(R.id.top_info).setOnClickListener(this);
        topActivity = this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_albums) {
            startActivity(new Intent(getApplicationContext(), ImageGridActivity.class));
        } else if (id == R.id.top_pick) {
            // With the no-uri value stored, the crop screen opens the picker first.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                    .putString(getString(R.string.set_img_uri), getString(R.string.setvalue_no_uri))
                    .apply();
            Intent intent = new Intent(getApplicationContext(), ACrop.class);
            intent.putExtra("CallByTop", true);
            startActivity(intent);
        } else if (id == R.id.top_info) {
            startActivityForResult(new Intent(getApplicationContext(), AInfo.class), requestInfo);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == requestPhotos && canReadPhotos()) {
            showPhotos();
        }
    }

    /**
     * What reading the photos needs on the running version, first; below Android 10 saving to a
     * file also needs the write permission.
     */
    private static String[] photoPermissions() {
        // On API 33 and up this is only READ_MEDIA_IMAGES, on API 29 to 32 only
        // READ_EXTERNAL_STORAGE, and below 29 both storage permissions are requested together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private boolean canReadPhotos() {
        // Checks only the first entry, the read permission, so a refused write permission below
        // Android 10 does not keep the grid hidden.
        return ContextCompat.checkSelfPermission(this, photoPermissions()[0]) == PackageManager.PERMISSION_GRANTED;
    }

    private void showPhotos() {
        // Shows all photos scrolled to the top, with fromActivity 0 marking the top screen as the
        // caller.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.top_photos, AlbumFragmentFactory.create(0, "", true, 0, 0))
                .commit();
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced topActivity, so clearing only this instance's
        // own reference leaves that newer one reachable.
        if (topActivity == this) {
            topActivity = null;
        }
        super.onDestroy();
    }
}
