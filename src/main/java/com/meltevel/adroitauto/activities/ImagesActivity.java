package com.meltevel.adroitauto.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.offlineimages.video.OfflineVideoActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.Folder;
import com.meltevel.adroitauto.fragments.CaseImageOnlineFragment;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The media galleries (home "Offline Camera" card, drawer, and the folder-sync and linking
 * notifications, extra from="service"): tab 0 the offline camera folders (filesDir/offlineflow),
 * tab 1 the media of online cases (filesDir/onlineflow). The add button starts a new offline
 * capture: a folder named by the registration number, its table_folder row, then the offline
 * video screen, which goes on to the offline photos.
 */
public class ImagesActivity extends BaseActivity {

    @Override
    protected int getLayoutResourceId() {
        LocaleManager.setLocale(this);
        return R.layout.activity_images;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header.setText(getString(R.string.home_card_offline));
        final Fragment[] fragments = {CaseImageOnlineFragment.getInstance(0), CaseImageOnlineFragment.getInstance(1)};
        final String[] titles = {getString(R.string.home_card_offline), getString(R.string.case_img_info)};
        ViewPager pager = findViewById(R.id.images_pager);
        // The galleries take their sync callbacks when shown (setUserVisibleHint).
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.images_tabs)).setupWithViewPager(pager);
        findViewById(R.id.images_add_folder).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                newFolder();
            }
        });
    }

    void newFolder() {
        final EditText input = new EditText(this);
        input.setHint(getString(R.string.screen1_reg_no));
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.screen1_enter_vehicle_regno))
                .setView(input)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
                        if (name.equals("")) {
                            Toast.makeText(ImagesActivity.this, getString(R.string.err_reg_no), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        File dir = new File(getFilesDir(), "offlineflow/" + name);
                        if (!dir.exists()) {
                            dir.mkdirs();
                            Folder folder = new Folder();
                            folder.setFoldername(name);
                            folder.setFoldernametime(name + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()));
                            folder.setFolderpath(dir.getAbsolutePath());
                            folder.setImage_captured("N");
                            folder.setCreated_at(Utility.getCurrentDate());
                            folder.setSync_completed("n");
                            folder.setFolder_type("offline");
                            folder.setIs_sync("1");
                            LocalDB.getInstance(ImagesActivity.this).getDb().meltevelDao().insertFolder(folder);
                        }
                        Intent intent = new Intent(ImagesActivity.this, OfflineVideoActivity.class);
                        intent.putExtra("folderpath", dir.getAbsolutePath());
                        intent.putExtra("folder", name);
                        intent.putExtra("count", 0);
                        intent.putExtra("carType", -1);
                        startActivity(intent);
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // Opened from a notification: back lands on home.
        if (isTaskRoot()) {
            startActivity(new Intent(this, Pref.getIn().getLoginType().equalsIgnoreCase("guest")
                    ? com.meltevel.adroitauto.guestuser.HomeActivity.class : HomeActivity.class));
        }
        finish();
    }
}
