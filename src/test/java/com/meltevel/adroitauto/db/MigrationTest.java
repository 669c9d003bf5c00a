package com.meltevel.adroitauto.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.FeatureIcons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A database of an older app version is upgraded by LocalDB's migrations and opened by Room.
 * The version-29 file is made the way an install grew: the tables no migration creates start with
 * the columns no migration adds, then every migration from 1 to 29 runs on it.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    @Test
    public void version29DatabaseOpensWithItsData() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<Migration> chain = new ArrayList<>();
        for (Field f : LocalDB.class.getDeclaredFields()) {
            if (f.getType() == Migration.class) {
                chain.add((Migration) f.get(null));
            }
        }
        chain.sort(Comparator.comparingInt(m -> m.startVersion));

        // what the migrations create and add, read from a dry run
        final List<String> statements = new ArrayList<>();
        SupportSQLiteDatabase recorder = (SupportSQLiteDatabase) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SupportSQLiteDatabase.class}, (proxy, method, args) -> {
                    if (method.getName().equals("execSQL")) statements.add((String) args[0]);
                    return null;
                });
        for (Migration m : chain) m.migrate(recorder);
        Set<String> created = new HashSet<>();
        Set<String> added = new HashSet<>();
        for (String s : statements) {
            Matcher c = Pattern.compile("CREATE TABLE\\s+IF NOT EXISTS\\s+(\\w+)").matcher(s);
            if (c.find()) created.add(c.group(1));
            Matcher a = Pattern.compile("ALTER TABLE (\\w+) ADD Column (\\w+)").matcher(s);
            if (a.find()) added.add(a.group(1) + "." + a.group(2));
        }
        chain.remove(chain.size() - 1); // 29 -> 30 is left to Room below

        // the version-1 tables: today's columns less the added ones
        final List<String> baseTables = new ArrayList<>();
        AppDatabase fresh = Room.databaseBuilder(app, AppDatabase.class, "fresh").allowMainThreadQueries().build();
        SupportSQLiteDatabase fdb = fresh.getOpenHelper().getWritableDatabase();
        List<String> tables = new ArrayList<>();
        try (Cursor t = fdb.query("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE 'table_%'")) {
            while (t.moveToNext()) tables.add(t.getString(0));
        }
        for (String table : tables) {
            if (created.contains(table)) continue;
            StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (");
            try (Cursor col = fdb.query("PRAGMA table_info(" + table + ")")) {
                while (col.moveToNext()) {
                    String name = col.getString(1);
                    if (added.contains(table + "." + name)) continue;
                    sql.append(sql.charAt(sql.length() - 1) == '(' ? "" : ", ").append(name).append(' ').append(col.getString(2))
                            .append(col.getInt(5) > 0 ? " PRIMARY KEY" : "").append(col.getInt(3) > 0 ? " NOT NULL" : "");
                }
            }
            baseTables.add(sql.append(')').toString());
        }
        fresh.close();

        app.deleteDatabase("MELTEVEL_DB");
        SupportSQLiteOpenHelper old = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(app).name("MELTEVEL_DB").callback(new SupportSQLiteOpenHelper.Callback(29) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        for (String sql : baseTables) db.execSQL(sql);
                        for (Migration m : chain) {
                            if (m.startVersion == 17) {
                                // an icon stored by version 17
                                db.execSQL("INSERT INTO table_feature_icons (icon_id, imageurl, fromscreen) VALUES ('7', 'http://127.0.0.1:8765/files/icon7.png', 'sync')");
                            }
                            m.migrate(db);
                        }
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }).build());
        SupportSQLiteDatabase v29 = old.getWritableDatabase();
        v29.execSQL("INSERT INTO table_create_case (user_id, case_id, status, steps, field_values, show_preview_image, preview_image_timer,"
                + " screen_1_flag, screen_2_flag, screen_3_flag, screen_4_flag) VALUES ('E9', 'C9', '1', '4', '{fv}', 0, 0, 1, 1, 1, 0)");
        v29.execSQL("INSERT INTO table_cases (emp_id, case_initial_rowid) VALUES ('E9', '1')");
        v29.execSQL("INSERT INTO table_folder (foldername, folderpath) VALUES ('MH09', '/f')");
        old.close();

        MeltevelDao dao = new LocalDB(app).getDb().meltevelDao();
        CreateCase c = dao.getCaseByCaseid("C9", "E9");
        assertEquals("{fv}", c.getField_values());
        assertEquals("4", c.getSteps());
        assertEquals("", c.getProposal_id());
        assertEquals("", c.getNotify_date());
        assertEquals("n", c.getCase_payment_done());
        assertEquals("normal", dao.getAllSynCases("E9", "normal").get(0).getLogin_type());
        assertEquals("1", dao.getFolder("MH09").getIs_sync());
        assertEquals(-1, dao.getFolder("MH09").getSelected_vehicle_segment_id());
        assertEquals(0, dao.getMessages().size());
        FeatureIcons icon = dao.getImage("7", "overlay").blockingGet().get(0);
        assertEquals("http://127.0.0.1:8765/files/icon7.png", icon.getImageurl());
        assertEquals("sync", icon.getFromscreen());
    }
}
