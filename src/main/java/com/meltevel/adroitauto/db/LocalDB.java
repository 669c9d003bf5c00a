/*
 * Wraps a single Room database for the app: the constructor opens it with a chain of schema
 * migrations, and the other methods turn DAO calls into RxJava work. Writes are Completables run
 * on the io scheduler, and many of them clear a table before refilling it from a list. Most reads
 * subscribe on io and hand the result list to a caller-supplied callback on the Android main
 * thread, while a few getters query synchronously on the caller's thread. Two image methods read
 * stored icon bytes, decode them into bitmaps and draw them with Glide, falling back to drawable
 * placeholders; one of them also schedules a timed zoom animation between two layouts.
 */
package com.meltevel.adroitauto.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.models.AggregateClients;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.BusinessType;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.CaseImagesOffline;
import com.meltevel.adroitauto.db.models.Categories;
import com.meltevel.adroitauto.db.models.Cities;
import com.meltevel.adroitauto.db.models.Declaration;
import com.meltevel.adroitauto.db.models.FeatureIcons;
import com.meltevel.adroitauto.db.models.FreelancerData;
import com.meltevel.adroitauto.db.models.MMV;
import com.meltevel.adroitauto.db.models.MultiLanguage;
import com.meltevel.adroitauto.db.models.Notifications;
import com.meltevel.adroitauto.db.models.Pincodes;
import com.meltevel.adroitauto.db.models.PrefferedUsers;
import com.meltevel.adroitauto.db.models.ProductSubTypes;
import com.meltevel.adroitauto.db.models.ProductType;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.db.models.TyreData;
import com.meltevel.adroitauto.db.models.UserApiData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class LocalDB {
    /**
     * Shared instance set on the first getInstance call. Being static, it lives as long as the
     * process and keeps the Room database and the context it was built with.
     */
    private static LocalDB ourInstance;
    Handler handler;

    /**
     * Lazy creation: the first call builds the database with the given context, and every later
     * call returns that same object and ignores its context argument.
     */
    public static LocalDB getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new LocalDB(context);
        }
        return ourInstance;
    }

    /**
     * File name Room opens in the app's database directory. A different name would make Room
     * create a new, empty database at the current schema instead of migrating the existing file.
     */
    private static final String DB_NAME = "MELTEVEL_DB";

    /**
     * Room database built once per LocalDB in the constructor; the database methods below reach
     * their tables through db.meltevelDao().
     */
    private AppDatabase db;

    /**
     * Gives callers the Room database for DAO queries that are not wrapped here. The constructor
     * always assigns db, so any constructed instance returns it.
     */
    public AppDatabase getDb() {
        if (db != null)
            return db;
        else
            return null;
    }

    Context context;

    /**
     * Registers every migration from 1→2 up to 29→30, and Room picks the chain it needs from the
     * version stored in the file. Example: a file at version 5 opened at version 30 runs
     * MIGRATION_5_6, MIGRATION_6_7 and so on through MIGRATION_29_30, in that order. If a step in
     * that chain were not registered, Room would throw when opening instead of upgrading, since no
     * destructive fallback is set. allowMainThreadQueries lets the synchronous getters such as
     * getClientUsers run on the UI thread without Room rejecting them.
     */
    public LocalDB(Context context) {
        this.context = context;
        // Room opens the file lazily, so the migrations run on the first query. That query may run
        // on an io thread, or on the caller's thread through the synchronous getters.
        db = Room.databaseBuilder(context, AppDatabase.class, DB_NAME)
                .addMigrations(MIGRATION_1_2)
                .addMigrations(MIGRATION_2_3)
                .addMigrations(MIGRATION_3_4)
                .addMigrations(MIGRATION_4_5)
                .addMigrations(MIGRATION_5_6)
                .addMigrations(MIGRATION_6_7)
                .addMigrations(MIGRATION_7_8)
                .addMigrations(MIGRATION_8_9)
                .addMigrations(MIGRATION_9_10)
                .addMigrations(MIGRATION_10_11)
                .addMigrations(MIGRATION_11_12)
                .addMigrations(MIGRATION_12_13)
                .addMigrations(MIGRATION_13_14)
                .addMigrations(MIGRATION_14_15)
                .addMigrations(MIGRATION_15_16)
                .addMigrations(MIGRATION_16_17)
                .addMigrations(MIGRATION_17_18)
                .addMigrations(MIGRATION_18_19)
                .addMigrations(MIGRATION_19_20)
                .addMigrations(MIGRATION_20_21)
                .addMigrations(MIGRATION_21_22)
                .addMigrations(MIGRATION_22_23).addMigrations(MIGRATION_23_24)
                .addMigrations(MIGRATION_24_25)
                .addMigrations(MIGRATION_25_26)
                .addMigrations(MIGRATION_26_27)
                .addMigrations(MIGRATION_27_28)
                .addMigrations(MIGRATION_28_29)
                .addMigrations(MIGRATION_29_30)
                .allowMainThreadQueries()
                .build();


    }

    /**
     * Makes no schema change. Registering it gives Room a path from version 1 to 2, so a version 1
     * file can continue along the chain instead of failing to open.
     */
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

        }
    };

    /**
     * Also empty. It only bridges version 2 to 3, so older files reach the migrations that do
     * change the schema.
     */
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

        }
    };
    static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // CREATE TABLE IF NOT EXISTS makes this a no-op when the table is already there, and
            // rowid declared as INTEGER PRIMARY KEY becomes SQLite's own row id. There is no try
            // block, so a SQL error here propagates out of migrate and the upgrade stops.
            database.execSQL("CREATE TABLE IF NOT EXISTS table_cases (rowid INTEGER PRIMARY KEY NOT NULL," +
                    "emp_id TEXT," +
                    "case_initial_rowid TEXT," +
                    "case_id TEXT )");
        }
    };
    static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // All five statements share one try. The first one that throws, for example because a
            // column already exists, is logged, the statements after it are skipped, and migrate
            // still returns normally.
            try {
                database.execSQL("CREATE TABLE  IF NOT EXISTS table_aggregateclient (rowid INTEGER PRIMARY KEY NOT NULL," +
                        "client_id TEXT," +
                        "id TEXT," +
                        "name TEXT )");
                // These ALTER statements rely on table_branchusers and table_create_case existing
                // from earlier versions. A missing table makes the statement throw into the catch
                // below, which also skips the statements after it.
                database.execSQL("ALTER TABLE table_branchusers ADD Column is_aggregator_client TEXT");
                database.execSQL("ALTER TABLE table_create_case ADD Column actual_client_id TEXT");
                database.execSQL("ALTER TABLE table_create_case ADD Column actual_client_name TEXT");
                // DEFAULT '' gives every row already stored an empty string instead of NULL,
                // because SQLite applies an ADD COLUMN default to existing rows.
                database.execSQL("ALTER TABLE table_create_case ADD Column submit_initiated_at TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // One try covers the new sub-type table, all the ALTER statements and the case images
            // table. If any ALTER throws, the remaining ALTERs and the table_case_images creation
            // at the end of the block are skipped.
            try {
                database.execSQL("CREATE TABLE IF NOT EXISTS table_product_sub_types (rowid INTEGER PRIMARY KEY NOT NULL," +
                        "cat_id TEXT," +
                        "product_id TEXT," +
                        "sub_type_id TEXT," +
                        "sub_type_name TEXT," +
                        "client_case_fee TEXT," +
                        "customer_case_fee TEXT," +
                        "user_from TEXT )");
                database.execSQL("ALTER TABLE table_create_case ADD Column u_date TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE table_branchusers ADD Column client_payment_modes TEXT");
                database.execSQL("ALTER TABLE table_branchusers ADD Column ro_payment_modes TEXT");
                database.execSQL("ALTER TABLE table_branchusers ADD Column bo_payment_modes TEXT");
                database.execSQL("ALTER TABLE table_branchusers ADD Column bm_mobile TEXT");
                database.execSQL("ALTER TABLE table_branchusers ADD Column be_mobile TEXT");
                database.execSQL("ALTER TABLE table_branchusers ADD Column bm_active TEXT");
                database.execSQL("ALTER TABLE table_branchusers ADD Column be_active TEXT");
                database.execSQL("ALTER TABLE table_branchusers ADD Column location_list_applicable TEXT");
                database.execSQL("ALTER TABLE table_branchusers ADD Column location_list TEXT");
                database.execSQL("ALTER TABLE table_create_case ADD Column mfg_year TEXT");
                database.execSQL("ALTER TABLE table_create_case ADD Column chassis_no TEXT");
                database.execSQL("ALTER TABLE table_create_case ADD Column fee_payment_mode TEXT");
                database.execSQL("ALTER TABLE table_create_case ADD Column client_ofe_user_id TEXT");
                database.execSQL("ALTER TABLE table_create_case ADD Column client_ofe_mobile TEXT");
                // qc_template_id is first added to table_create_case here. MIGRATION_6_7 and
                // MIGRATION_8_9 issue the same ALTER again, and adding a column that already
                // exists makes SQLite throw a duplicate-column error, which their catch blocks
                // absorb.
                database.execSQL("ALTER TABLE table_create_case ADD Column qc_template_id TEXT");
                database.execSQL("ALTER TABLE table_create_case ADD Column qc_template_values TEXT");
                database.execSQL("ALTER TABLE table_create_case ADD Column product_sub_type_id TEXT");
                database.execSQL("ALTER TABLE table_template ADD Column product_sub_type_id TEXT");
                database.execSQL("ALTER TABLE table_template ADD Column qc_template_id TEXT");
                database.execSQL("ALTER TABLE table_product_type ADD Column user_from TEXT");
                // Created last in the shared try, so this step only creates it when every
                // statement before it in the block succeeded.
                database.execSQL("CREATE TABLE IF NOT EXISTS table_case_images (rowid INTEGER PRIMARY KEY NOT NULL," +
                        "case_id TEXT," +
                        "case_row_id TEXT," +
                        "image_path TEXT," +
                        "image_tag TEXT )");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // The seven statements share one try, so the first that throws skips the rest.
            // MIGRATION_8_9 repeats all of them with one try each.
            try {
                database.execSQL("ALTER TABLE table_create_case ADD Column search_mobile TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE table_create_case ADD Column bypass_screen2 TEXT");
                database.execSQL("ALTER TABLE table_create_case ADD Column client_ofe_name TEXT");
                database.execSQL("ALTER TABLE table_create_case ADD Column qc_template_id TEXT");
                database.execSQL("ALTER TABLE table_branchusers ADD Column express_flow_eligible TEXT");
                database.execSQL("ALTER TABLE table_create_case ADD Column from_mode TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE table_businesstype ADD Column request_flag TEXT DEFAULT ''");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // Adds the icon id and the two vehicle location columns; MIGRATION_8_9 repeats all
            // three in separate tries.
            try {
                database.execSQL("ALTER TABLE table_feature_icons ADD Column icon_id TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE table_create_case ADD Column vehicle_city TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE table_create_case ADD Column vehicle_state TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Each ALTER repeats a statement from MIGRATION_6_7 or MIGRATION_7_8 and has its own
            // try. A column that already exists makes only its own statement throw, and every
            // other column is still attempted. Example: if a statement in the 6→7 block threw, the
            // columns that block then skipped are added here, while columns already present fail
            // quietly one by one.
            try {
                database.execSQL("ALTER TABLE table_create_case ADD Column search_mobile TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE table_create_case ADD Column bypass_screen2 TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE table_create_case ADD Column client_ofe_name TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE table_create_case ADD Column qc_template_id TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE table_branchusers ADD Column express_flow_eligible TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE table_create_case ADD Column from_mode TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE table_businesstype ADD Column request_flag TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE table_feature_icons ADD Column icon_id TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE table_create_case ADD Column vehicle_city TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE table_create_case ADD Column vehicle_state TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Unwrapped, so any SQL error stops the upgrade. IF NOT EXISTS keeps it from failing
            // when the table is already present.
            database.execSQL("CREATE TABLE IF NOT EXISTS table_client_declaration (rowid INTEGER PRIMARY KEY NOT NULL," +
                    "id TEXT," +
                    "text TEXT )");
        }
    };
    static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            try {
                // Existing cases get an empty came_type from the default.
                database.execSQL("ALTER TABLE table_create_case ADD Column came_type TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            try {
                // Wrapped in a try, so a failure here is logged and the step still reports
                // success.
                database.execSQL("CREATE TABLE IF NOT EXISTS table_notifications (rowid INTEGER PRIMARY KEY NOT NULL," +
                        "id TEXT," +
                        "text TEXT )");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    static final Migration MIGRATION_12_13 = new Migration(12, 13) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            try {
                // Folder rows inserted without image_captured get an upper-case 'N'. The uploaded
                // and sync_completed defaults used elsewhere in this file are lower-case 'n', so
                // exact-case comparisons against these flag columns must use the matching case.
                database.execSQL("CREATE TABLE IF NOT EXISTS table_folder (rowid INTEGER PRIMARY KEY NOT NULL," +
                        "foldername TEXT," +
                        "created_at TEXT ," +
                        "updated_at TEXT ," +
                        "image_captured TEXT DEFAULT 'N'," +
                        "folderpath TEXT )");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    static final Migration MIGRATION_13_14 = new Migration(13, 14) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Each ALTER in this migration has its own try, so a column that already exists skips
            // only itself.
            try {
                // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given.
                // DEFAULT 1 is what lets this run on a table that already holds rows, and each of
                // those rows gets 1.
                database.execSQL("ALTER TABLE table_user_detail ADD Column user_category INTEGER DEFAULT 1 NOT NULL");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE table_create_case ADD Column proposer_name TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE table_folder ADD Column is_sync TEXT DEFAULT '1'");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE table_folder ADD Column sync_completed TEXT DEFAULT 'n'");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE table_folder ADD Column foldernametime TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Existing rows of table_cases get login_type 'normal' from the default.
                database.execSQL("ALTER TABLE table_cases ADD Column login_type TEXT DEFAULT 'normal'");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The CREATE statements from here on are outside any try. An error in one propagates
            // out of migrate, unlike the ALTERs before it, whose errors are only logged.
            database.execSQL("CREATE TABLE IF NOT EXISTS table_runningservices (rowid INTEGER PRIMARY KEY NOT NULL," +
                    "servicename TEXT )");

            database.execSQL("CREATE TABLE IF NOT EXISTS table_captured_images (rowid INTEGER PRIMARY KEY NOT NULL," +
                    "reg_no TEXT," +
                    "folder_path TEXT ," +
                    "image_path TEXT ," +
                    "latitude TEXT ," +
                    "longitude TEXT ," +
                    "captured_time TEXT ," +
                    "uploaded TEXT DEFAULT 'n')");

            // screen_1_flag to screen_4_flag are INTEGER NOT NULL with no default, so every insert
            // into this table must supply all four. redo is the only column here with a default,
            // the text '0'.
            database.execSQL("CREATE TABLE IF NOT EXISTS table_bgv_create_case  (rowid INTEGER PRIMARY KEY NOT NULL," +
                    "cho_id TEXT," +
                    "cho_name TEXT," +
                    "cro_id TEXT," +
                    "cro_name TEXT," +
                    "cbo_id TEXT," +
                    "cbo_name TEXT," +
                    "cbom_id TEXT," +
                    "cbom_name TEXT," +
                    "cbe_id TEXT," +
                    "cbe_name TEXT," +
                    "case_id TEXT," +
                    "id TEXT, " +
                    "redo TEXT  DEFAULT '0'," +
                    "business_type_id TEXT," +
                    "business_type_name TEXT," +
                    "service_type_id TEXT," +
                    "service_type_name TEXT," +
                    "product_type_id TEXT," +
                    "product_type_name TEXT," +
                    "product_sub_type_id TEXT," +
                    "product_sub_type_name TEXT," +
                    "sub_service_type_id TEXT," +
                    "sub_service_type_name TEXT," +
                    "cp_mobile TEXT," +
                    "cp_name TEXT," +
                    "cp_address TEXT," +
                    "reg_no TEXT," +
                    "screen TEXT," +
                    "created_source TEXT," +
                    "template_id TEXT," +
                    "template_data TEXT," +
                    "trip_started_on TEXT, " +
                    "qc_template_id TEXT," +
                    "qc_template_values TEXT," +
                    "bypass_screen2 TEXT," +
                    "status TEXT," +
                    "field_values TEXT," +
                    "field_values_new TEXT," +
                    "fe_accepted TEXT," +
                    "steps TEXT," +
                    "img_status TEXT," +
                    "vehicle_location TEXT," +
                    "rejection_note TEXT," +
                    "created_date TEXT," +
                    "u_date TEXT," +
                    "screen_1_flag INTEGER NOT NULL," +
                    "screen_2_flag INTEGER NOT NULL," +
                    "screen_3_flag INTEGER NOT NULL," +
                    "screen_4_flag INTEGER NOT NULL," +
                    "submit_initiated_at TEXT," +
                    "user_id TEXT )");


            // Pincode rows keep state_id and city_id beside the pincode; getPincodes later queries
            // on those two ids.
            database.execSQL("CREATE TABLE IF NOT EXISTS table_pincodes (rowid INTEGER PRIMARY KEY NOT NULL," +
                    "state_id TEXT," +
                    "city_id TEXT," +
                    "id TEXT," +
                    "pincode TEXT )");

        }
    };
    static final Migration MIGRATION_14_15 = new Migration(14, 15) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Two independent tries, so adding screen_2_data does not depend on screen_4_data
            // succeeding.
            try {
                database.execSQL("ALTER TABLE table_create_case ADD Column screen_4_data TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE table_create_case ADD Column screen_2_data TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    static final Migration MIGRATION_15_16 = new Migration(15, 16) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // Three ALTERs and one CREATE, each in its own try, so any one of them can fail
            // without blocking the others.
            try {
                database.execSQL("ALTER TABLE table_customer ADD Column qc_template_id TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE table_product_sub_types ADD Column service_id TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE table_product_sub_types ADD Column business_id TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                database.execSQL("CREATE TABLE IF NOT EXISTS table_freelancers_data (rowid INTEGER PRIMARY KEY NOT NULL," +
                        "id TEXT," +
                        "name TEXT," +
                        "mobile TEXT," +
                        "preferred_clients TEXT )");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    static final Migration MIGRATION_16_17 = new Migration(16, 17) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {


            try {
                // table_captured_images is created in MIGRATION_13_14. Each new column defaults to
                // '' for images captured before this version, and each has its own try.
                database.execSQL("ALTER TABLE table_captured_images ADD Column file_size TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE table_captured_images ADD Column compress_type TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE table_captured_images ADD Column video_sec TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    static final Migration MIGRATION_17_18 = new Migration(17, 18) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            try {

                // Existing icon rows get type 'overlay' from this default. getImages and
                // getImagesNew filter on this column, so icons stored before the upgrade are found
                // by the "overlay" queries and not by the "preview" one.
                database.execSQL("ALTER TABLE table_feature_icons ADD Column type TEXT DEFAULT 'overlay'");

                // INTEGER NOT NULL needs DEFAULT 0 for SQLite to accept the ALTER. The same two
                // columns go to three tables inside the one try, so an early failure skips the
                // rest, including the icon table rebuild.
                database.execSQL("ALTER TABLE table_branchusers ADD Column show_preview_image INTEGER DEFAULT 0 NOT NULL");
                database.execSQL("ALTER TABLE table_branchusers ADD Column preview_image_timer INTEGER DEFAULT 0 NOT NULL");


                database.execSQL("ALTER TABLE table_create_case ADD Column show_preview_image INTEGER DEFAULT 0 NOT NULL");
                database.execSQL("ALTER TABLE table_create_case ADD Column preview_image_timer INTEGER DEFAULT 0 NOT NULL");

                database.execSQL("ALTER TABLE table_customer ADD Column show_preview_image INTEGER DEFAULT 0 NOT NULL");
                database.execSQL("ALTER TABLE table_customer ADD Column preview_image_timer INTEGER DEFAULT 0 NOT NULL");

                // Rebuild the icons table so that the new "type" column sits in its final position
                database.execSQL("CREATE TABLE IF NOT EXISTS table_feature_icons_temp (rowid INTEGER PRIMARY KEY NOT NULL," +
                        "icon_id TEXT," +
                        "imageurl TEXT," +
                        "type TEXT  DEFAULT 'overlay'," +
                        "fromscreen TEXT," +
                        "image BLOB )");

                // Columns are copied by name, so their order in the old table does not matter.
                // A missing column makes this insert throw; the catch swallows it, and the drop
                // and rename below do not run.
                database.execSQL("INSERT INTO table_feature_icons_temp (rowid, icon_id, imageurl, type, fromscreen, image) " +
                        "SELECT rowid, icon_id, imageurl, type, fromscreen, image FROM table_feature_icons");

                database.execSQL("DROP TABLE table_feature_icons");

                // After the rename, DAO queries on table_feature_icons see the rebuilt table, with
                // type placed between imageurl and fromscreen.
                database.execSQL("ALTER TABLE table_feature_icons_temp RENAME TO table_feature_icons");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    static final Migration MIGRATION_18_19 = new Migration(18, 19) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                // direct_case and format_number sit in the outer try; if either throws, the two
                // new tables below are not created. The folder columns have inner tries, so their
                // failure alone does not stop the table creation.
                database.execSQL("ALTER TABLE table_branchusers ADD Column direct_case TEXT default 'n'");
                database.execSQL("ALTER TABLE table_create_case ADD Column format_number TEXT DEFAULT ''");
                try {
                    database.execSQL("ALTER TABLE table_folder ADD Column case_id TEXT DEFAULT ''");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    database.execSQL("ALTER TABLE table_folder ADD Column is_linked TEXT DEFAULT '1'");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // uploaded defaults to 'n' when an insert omits it, matching the default used for
                // table_captured_images.
                database.execSQL("CREATE TABLE IF NOT EXISTS table_link_images (rowid INTEGER PRIMARY KEY NOT NULL," +
                        "foldername TEXT," +
                        "folderpath TEXT," +
                        "case_id TEXT ," +
                        "image_id TEXT," +
                        "feature_group_id TEXT," +
                        "uploaded TEXT DEFAULT 'n'," +
                        "image_path Text )");
                // table_case_images_offline keys a case row to a folder name;
                // insertCaseImagesOffline deletes and re-adds rows by those fields.
                database.execSQL("CREATE TABLE IF NOT EXISTS table_case_images_offline (rowid INTEGER PRIMARY KEY NOT NULL," +
                        "case_id TEXT," +
                        "case_row_id TEXT," +
                        "foldername TEXT )");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    static final Migration MIGRATION_19_20 = new Migration(19, 20) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                // folder_type defaults to 'offline' for folders that existed before this version.
                // It and the four case image columns after it each have their own try.
                database.execSQL("ALTER TABLE table_folder ADD Column folder_type TEXT default 'offline'");

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE table_case_images ADD Column latitude TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE table_case_images ADD Column longitude TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE table_case_images ADD Column captured_time TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                database.execSQL("ALTER TABLE table_case_images ADD Column uploaded TEXT DEFAULT 'n'");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    static final Migration MIGRATION_20_21 = new Migration(20, 21) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            try {
                // Existing cases get an empty foldername from the default.
                database.execSQL("ALTER TABLE table_create_case ADD Column foldername TEXT DEFAULT ''");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    static final Migration MIGRATION_21_22 = new Migration(21, 22) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // No try here. If either column already exists, SQLite throws a duplicate-column error
            // that propagates out of migrate, and the file does not reach version 22.
            database.execSQL("ALTER TABLE table_create_case ADD Column add_ref_number TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE table_branchusers ADD Column ref_no_mandatory TEXT default 'n'");
        }
    };
    static final Migration MIGRATION_22_23 = new Migration(22, 23) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Also unwrapped; IF NOT EXISTS keeps it from failing when the table is already
            // present.
            database.execSQL("CREATE TABLE IF NOT EXISTS table_auto_case_notifications (rowid INTEGER PRIMARY KEY NOT NULL," +
                    "case_id TEXT," +
                    "emp_id TEXT," +
                    "title TEXT," +
                    "timestamp TEXT," +
                    "message TEXT," +
                    "data TEXT )");
        }
    };
    static final Migration MIGRATION_23_24 = new Migration(23, 24) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Unwrapped: a duplicate column in any of the three ALTERs stops this step before
            // table_multi_language is created.
            database.execSQL("ALTER TABLE table_create_case ADD Column appointment_date_time TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE table_create_case ADD Column vahan_data TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE table_branchusers ADD Column vahan_flow_eligible TEXT DEFAULT ''");
            // One TEXT column per language plus type. telugu is appended later by MIGRATION_26_27,
            // so on upgraded files it comes after type.
            database.execSQL("CREATE TABLE IF NOT EXISTS table_multi_language (rowid INTEGER PRIMARY KEY NOT NULL," +
                    "english TEXT," +
                    "tamil TEXT," +
                    "hindi TEXT," +
                    "malayalam TEXT," +
                    "bengali TEXT," +
                    "kannada TEXT," +
                    "type TEXT )");
        }
    };
    static final Migration MIGRATION_24_25 = new Migration(24, 25) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                // retake defaults to the text '0', not an integer, for existing cases.
                database.execSQL("ALTER TABLE table_create_case ADD Column retake TEXT DEFAULT '0'");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    static final Migration MIGRATION_25_26 = new Migration(25, 26) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                // table_bgv_create_case comes from MIGRATION_13_14. Both ALTERs share a try, so if
                // the first throws, the second is skipped.
                database.execSQL("ALTER TABLE table_create_case ADD Column secondary_case_id TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE table_bgv_create_case ADD Column secondary_case_id TEXT DEFAULT ''");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    static final Migration MIGRATION_26_27 = new Migration(26, 27) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE table_multi_language ADD Column telugu TEXT DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    static final Migration MIGRATION_27_28 = new Migration(27, 28) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE table_folder ADD Column selected_vehicle_segment TEXT DEFAULT ''");
                // NOT NULL with DEFAULT -1 lets SQLite add the column to existing folder rows, and
                // each of them receives -1.
                database.execSQL("ALTER TABLE table_folder ADD Column selected_vehicle_segment_id INTEGER NOT NULL DEFAULT -1");
                database.execSQL("ALTER TABLE table_captured_images ADD Column segment_image_name TEXT  DEFAULT ''");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    static final Migration MIGRATION_28_29 = new Migration(28, 29) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                // case_fee defaults to '' and case_payment_done to 'n'. Both share one try, so a
                // failure of the first skips the second.
                database.execSQL("ALTER TABLE table_create_case ADD Column case_fee TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE table_create_case ADD Column case_payment_done TEXT DEFAULT 'n'");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    static final Migration MIGRATION_29_30 = new Migration(29, 30) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE table_create_case ADD Column notify_date TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE table_create_case ADD Column proposal_id TEXT DEFAULT ''");
                // table_chat_messages uses id as its integer primary key instead of rowid. faqs
                // and link default to '' while message, sender and time may be NULL.
                database.execSQL("CREATE TABLE IF NOT EXISTS table_chat_messages (id INTEGER PRIMARY KEY NOT NULL,message TEXT,sender TEXT ,faqs TEXT DEFAULT '',link TEXT DEFAULT '',time TEXT)");
                database.execSQL("CREATE TABLE IF NOT EXISTS table_alias_list (rowid INTEGER PRIMARY KEY NOT NULL,name TEXT)");
                // lat and lng are REAL NOT NULL without defaults, so every insert into
                // case_with_lat_lng must supply both.
                database.execSQL("CREATE TABLE IF NOT EXISTS case_with_lat_lng (rowid INTEGER PRIMARY KEY NOT NULL,case_id TEXT ,lat REAL NOT NULL ,lng REAL NOT NULL ,timestamp TEXT )");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Reads the user data on the io scheduler and passes the emitted result to
     * dbCallsUser.onSuccess on the main thread. No error consumer is given, so a query error never
     * reaches dbCallsUser; RxJava sends it to its global error handler. The Disposable is not
     * kept, so this subscription cannot be cancelled from here.
     */
    @SuppressLint("CheckResult")
    public void getUser(DBCallsUser dbCallsUser) {
        db.meltevelDao().getUserData().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dbCallsUser::onSuccess);
    }

    /**
     * Runs the delete on io and returns at once. The observer ignores both completion and errors,
     * so callers get no signal and cannot assume the table is empty when this method returns.
     */
    public void deleteUserData() {
        Completable.fromAction(() -> db.meltevelDao().deleteUserData()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Inserts on the io scheduler and returns at once. Putting observeOn before subscribeOn still
     * works: subscribeOn moves the insert to io wherever it appears, and observeOn sends
     * completion or error to the main thread. Whether an existing user row is replaced is decided
     * by the DAO insert, not here.
     */
    @SuppressLint("CheckResult")
    public void insertUserData(UserApiData userData) {

        Completable.fromAction(() -> db.meltevelDao().insertUserData(userData))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("Data Not inserted").append(e.getMessage());
                    }
                });
    }

    /**
     * Clears all branch users asynchronously, with the same fire-and-forget handling as
     * deleteUserData.
     */
    public void deleteBranchUsers() {
        Completable.fromAction(() -> db.meltevelDao().deleteBranchUsers()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Failed Branch Users  ").append(e.getMessage());
            }
        });
    }

    @SuppressLint("CheckResult")
    public void insertBranchUsers(BranchUsers branchUsers) {
        // Delete then insert leaves the table holding only branchUsers. Both run in one
        // transaction, so if the insert throws, the delete is rolled back and the previous rows
        // stay.
        Completable.fromAction(() -> db.runInTransaction(() -> {
            db.meltevelDao().deleteBranchUsers();
            db.meltevelDao().insertBranchUsers(branchUsers);
        })).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("Branch Users Data Not inserted").append(e.getMessage());
                    }
                });
    }

    /**
     * Clears templates asynchronously. insertAllTemplate does the same delete inside its own
     * action when given pagination 1.
     */
    public void deleteTemplate() {
        Completable.fromAction(() -> db.meltevelDao().deleteTemplate()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Failed templateData").append(" ").append(e.getMessage());
            }
        });
    }

    /**
     * Page 1 clears the template table before inserting, and any other page only appends. Example:
     * pages 1, 2 and 3 stored in that order leave all three pages in the table, while a second
     * page 1 wipes them again. The delete and insert are not in a transaction, so if the page 1
     * insert throws, the table stays empty. Each call subscribes on its own, so callers that need
     * pages stored in order must sequence the calls themselves.
     */
    @SuppressLint("CheckResult")
    public void insertAllTemplate(List<TemplateData> templateData, int pagination) {
        Completable.fromAction(() -> {
            // Any pagination other than 1, including 0 or a negative value, appends without
            // deleting.
            if (pagination == 1)
                db.meltevelDao().deleteTemplate();
            db.meltevelDao().insertAllTemplate(templateData);
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("templateData Not inserted").append(e.getMessage());
                    }
                });
    }


    /**
     * Replaces the tyre table with tyreData in one transaction. Readers such as getNoOfTyres see
     * either the old rows or the new ones, and a failed insert rolls back the delete. An empty
     * list leaves the table empty after commit.
     */
    public void insertTyres(List<TyreData> tyreData) {
        Completable.fromAction(() -> db.runInTransaction(() -> {
            db.meltevelDao().deleteTyres();
            db.meltevelDao().insertAllTyres(tyreData);
        })).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("TyreData Not inserted").append(e.getMessage());
                    }
                });
    }
    /**
     * Same transactional replace as insertTyres, applied to declarations: either the whole new
     * list is stored or the old rows stay.
     */
    public void insertDeclarations(List<Declaration> declarationList) {
        Completable.fromAction(() -> db.runInTransaction(() -> {
            db.meltevelDao().deleteDeclarations();
            db.meltevelDao().insertAllDeclarations(declarationList);
        })).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("declarationList Not inserted").append(e.getMessage());
                    }
                });
    }

    /**
     * Replaces the language string table in one transaction; passing an empty list clears it.
     */
    public void insertAllMultiLanguage(List<MultiLanguage> multiLanguageList) {
        Completable.fromAction(() -> db.runInTransaction(() -> {
            db.meltevelDao().deleteMultiLanguage();
            db.meltevelDao().insertAllMultiLanguage(multiLanguageList);
        })).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("multi language Not inserted").append(e.getMessage());
                    }
                });
    }

    /**
     * Appends one notification without deleting anything first, so repeated calls accumulate rows
     * until deleteDataTables clears them.
     */
    public void insertNotifications(Notifications notifications) {
        Completable.fromAction(() -> {
            db.meltevelDao().insertNotificaton(notifications);
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("Notifications Not inserted").append(e.getMessage());
                    }
                });
    }

    /**
     * Replaces all cities atomically. Pincodes are stored separately and replaced by
     * insertAllPincodes, so the two lists are refreshed independently.
     */
    @SuppressLint("CheckResult")
    public void insertAllCities(List<Cities> cities) {
        Completable.fromAction(() -> db.runInTransaction(() -> {
            db.meltevelDao().deleteCities();
            db.meltevelDao().insertAllCities(cities);
        })).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("cities Not inserted").append(e.getMessage());
                    }
                });
    }

    /**
     * Transactional replace of the pincode rows that getPincodes later filters by state and city
     * id.
     */
    @SuppressLint("CheckResult")
    public void insertAllPincodes(List<Pincodes> pincodesList) {
        Completable.fromAction(() -> db.runInTransaction(() -> {
            db.meltevelDao().deletePincodes();
            db.meltevelDao().insertAllPincodes(pincodesList);
        })).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("pincodes Not inserted").append(e.getMessage());
                    }
                });
    }

    /**
     * Replaces the make/model/variant rows in one transaction; getMMV reads them back level by
     * level.
     */
    @SuppressLint("CheckResult")
    public void insertAllMMV(List<MMV> mmvs) {
        Completable.fromAction(() -> db.runInTransaction(() -> {
            db.meltevelDao().deleteMMV();
            db.meltevelDao().insertAllMMV(mmvs);
        })).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("MMV Not inserted").append(e.getMessage());
                    }
                });
    }

    /**
     * Clears MMV rows without reinserting, so getMMV returns empty lists until insertAllMMV runs
     * again.
     */
    @SuppressLint("CheckResult")
    public void deleteAllMMVData() {
        Completable.fromAction(() -> db.meltevelDao().deleteMMV())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("MMV Not deleted").append(e.getMessage());
                    }
                });
    }

    /**
     * Clears synced reference data in a fixed order on the io thread. Product, sub-type and
     * business type rows go through the ExceptLogin deletes with "branchuser". User data, customer
     * data, preferred users, pincodes, declarations, notifications, language strings, chat
     * messages, feature icons and auto case notifications are left in place. The deletes are not
     * in a transaction: if one throws, those after it do not run and the earlier ones stay
     * committed.
     */
    @SuppressLint("CheckResult")
    public void deleteSyncDataTablesExceptIcons() {
        Completable.fromAction(() -> {
            db.meltevelDao().deleteBranchUsers();
            db.meltevelDao().deleteProductTypeExceptLogin("branchuser");
            db.meltevelDao().deleteProductSubTypeExceptLogin("branchuser");
            db.meltevelDao().deleteBusinessTypeExceptLogin("branchuser");
            db.meltevelDao().deleteAggregatoryClient();
            db.meltevelDao().deleteCities();
            db.meltevelDao().deleteMMV();
            db.meltevelDao().deleteTemplate();
            db.meltevelDao().deleteCategoryType();
            db.meltevelDao().deleteFreelancerData();
            db.meltevelDao().deleteTyres();
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("DB Not deleted").append(e.getMessage());
                    }
                });
    }

    /**
     * Same sequence as deleteSyncDataTablesExceptIcons, plus feature icons and auto case
     * notifications. User data, customer data, preferred users, pincodes, declarations,
     * notifications, language strings and chat messages survive. As there, a throw stops the
     * remaining deletes.
     */
    @SuppressLint("CheckResult")
    public void deleteSyncDataTables() {
        Completable.fromAction(() -> {
            db.meltevelDao().deleteBranchUsers();
            db.meltevelDao().deleteProductTypeExceptLogin("branchuser");
            db.meltevelDao().deleteProductSubTypeExceptLogin("branchuser");
            db.meltevelDao().deleteBusinessTypeExceptLogin("branchuser");
            db.meltevelDao().deleteAggregatoryClient();
            db.meltevelDao().deleteCities();
            db.meltevelDao().deleteMMV();
            db.meltevelDao().deleteTemplate();
            db.meltevelDao().deleteCategoryType();
            db.meltevelDao().deleteFeatureIcons();
            db.meltevelDao().deleteFreelancerData();
            db.meltevelDao().deleteTyres();
            db.meltevelDao().deleteAutoCaseNotification();
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("DB Not deleted").append(e.getMessage());
                    }
                });
    }

    /**
     * The widest clear. It covers every table cleared by deleteSyncDataTables except auto case
     * notifications, using full deletes instead of the ExceptLogin variants. It also clears
     * preferred users, user data, customer data, declarations, notifications, language strings and
     * chat messages. Pincodes and the cases table are not touched. The deletes run one after
     * another without a transaction.
     */
    @SuppressLint("CheckResult")
    public void deleteDataTables() {
        Completable.fromAction(() -> {
            db.meltevelDao().deleteBranchUsers();
            db.meltevelDao().deleteProductType();
            db.meltevelDao().deleteProductSubType();
            db.meltevelDao().deleteBusinessType();
            db.meltevelDao().deleteAggregatoryClient();
            db.meltevelDao().deletePrefferedUsers();
            db.meltevelDao().deleteCities();
            db.meltevelDao().deleteMMV();
            db.meltevelDao().deleteUserData();
            db.meltevelDao().deleteTemplate();
            db.meltevelDao().deleteCustomerData();
            db.meltevelDao().deleteCategoryType();
            db.meltevelDao().deleteFeatureIcons();
            db.meltevelDao().deleteFreelancerData();
            db.meltevelDao().deleteTyres();
            db.meltevelDao().deleteDeclarations();
            db.meltevelDao().deleteNotifications();
            db.meltevelDao().deleteMultiLanguage();
            db.meltevelDao().deleteChatMessages();
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("DB Not deleted").append(e.getMessage());
                    }
                });
    }

    /**
     * Passes Pref.getIn().getEmp_id() to deleteCaseTable. The id is read when the action runs on
     * the io thread, not when this method is called, so a change to it in between decides which id
     * is used.
     */
    @SuppressLint("CheckResult")
    public void deleteCasesTable() {
        Completable.fromAction(() -> db.meltevelDao().deleteCaseTable(Pref.getIn().getEmp_id()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("Cases Table Not Deleted").append(e.getMessage());
                    }
                });
    }

    /**
     * Replaces the whole category table with the single categories row, atomically.
     * insertAllCategoryType replaces it with a list instead, but without a transaction.
     */
    @SuppressLint("CheckResult")
    public void insertCategoryType(Categories categories) {

        Completable.fromAction(() -> db.runInTransaction(() -> {
            db.meltevelDao().deleteCategoryType();
            db.meltevelDao().insertCategoryType(categories);

        })).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("Categoreies Users Data Not inserted").append(e.getMessage());
                    }
                });
    }


    /**
     * Queries by id on io and delivers the list on main. onFailure only receives exceptions thrown
     * by getCities.onSuccess itself. A query error reaches neither callback and goes to RxJava's
     * global error handler, since no error consumer is passed. The list readers below use this
     * same wrapper shape.
     */
    @SuppressLint("CheckResult")
    public void getCities(String id, GetCities getCities) {
        db.meltevelDao().getCities(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Cities>>() {
            @Override
            public void accept(List<Cities> cities) throws Exception {
                try {
                    getCities.onSuccess(cities);
                } catch (Exception e) {
                    getCities.onFailure(e.getMessage());
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    public void getPincodes(String state_id, String city_id, GetPincodes getPincodes) {
        // Passes state_id and city_id to the DAO query in that order and hands the matching rows
        // to the callback.
        db.meltevelDao().getPincodes(state_id, city_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Pincodes>>() {
            @Override
            public void accept(List<Pincodes> pincodes) throws Exception {
                try {
                    getPincodes.onSuccess(pincodes);
                } catch (Exception e) {
                    getPincodes.onFailure(e.getMessage());
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    public void getPrefferedusers(GetPrefferedUsers prefferedUsers) {
        // Unfiltered read of the preferred users stored by insertAllPreferredUser.
        db.meltevelDao().getPrefferedUsers().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<PrefferedUsers>>() {
            @Override
            public void accept(List<PrefferedUsers> users) throws Exception {
                try {
                    prefferedUsers.onSuccess(users);
                } catch (Exception e) {
                    prefferedUsers.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * from 1 queries getBranchesFromBE and from 2 queries getBranchesFromBM, both with be_mobile.
     * Any other value starts no query and calls neither callback, so the caller hears nothing
     * back.
     */
    @SuppressLint("CheckResult")
    public void getBranchUsers(int from, String be_mobile, GetBranches dbCallBacks) {
        if (from == 1) {
            db.meltevelDao().getBranchesFromBE(be_mobile).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                @Override
                public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                    try {
                        dbCallBacks.onSuccess(apacDropdowns);
                    } catch (Exception e) {
                        dbCallBacks.onFailure(e.getMessage());
                    }
                }
            });
        } else if (from == 2) {
            db.meltevelDao().getBranchesFromBM(be_mobile).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                @Override
                public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                    try {
                        dbCallBacks.onSuccess(apacDropdowns);
                    } catch (Exception e) {
                        dbCallBacks.onFailure(e.getMessage());
                    }
                }
            });
        }
    }

    @SuppressLint("CheckResult")
    public void getFreelancerUsersData(GetFreeLancerData dbCallBacks) {
        // Unfiltered freelancer list; the overload that follows takes be_mobile and passes it to
        // the DAO as a filter.
        db.meltevelDao().getFreelancerData().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<FreelancerData>>() {
            @Override
            public void accept(List<FreelancerData> apacDropdowns) throws Exception {
                try {
                    dbCallBacks.onSuccess(apacDropdowns);
                } catch (Exception e) {
                    dbCallBacks.onFailure(e.getMessage());
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    public void getFreelancerUsers(String be_mobile, GetFreeLancerData dbCallBacks) {
        db.meltevelDao().getFreelancerData(be_mobile).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<FreelancerData>>() {
            @Override
            public void accept(List<FreelancerData> apacDropdowns) throws Exception {
                try {
                    dbCallBacks.onSuccess(apacDropdowns);
                } catch (Exception e) {
                    dbCallBacks.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * from picks the level queried, while mobile and freelancer pick a filtered variant within a
     * level. mobile must not be null, since it is compared with equalsIgnoreCase, and an empty
     * string means no mobile filter. Cases 3 and 4 ignore mobile and freelancer entirely. A from
     * outside 0 to 4 runs no query and never calls back.
     */
    @SuppressLint("CheckResult")
    public void getBranchUsers(int from, String c_id, String ro_id, String bo_id, String bm_id, String mobile, int freelancer, GetBranches dbCallBacks) {

        switch (from) {
            case 0:
                // No mobile: all branch users. With a mobile, freelancer 0 selects
                // getBranchUsers(mobile) and any other value selects
                // getBranchUsersFreelancer(mobile).
                if (mobile.equalsIgnoreCase("")) {
                    db.meltevelDao().getBranchUsers().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                        @Override
                        public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                            try {
                                dbCallBacks.onSuccess(apacDropdowns);
                            } catch (Exception e) {
                                dbCallBacks.onFailure(e.getMessage());
                            }
                        }
                    });
                } else {
                    if (freelancer == 0) {
                        db.meltevelDao().getBranchUsers(mobile).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                            @Override
                            public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                                try {
                                    dbCallBacks.onSuccess(apacDropdowns);
                                } catch (Exception e) {
                                    dbCallBacks.onFailure(e.getMessage());
                                }
                            }
                        });
                    } else {

                        db.meltevelDao().getBranchUsersFreelancer(mobile).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                            @Override
                            public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                                try {
                                    dbCallBacks.onSuccess(apacDropdowns);
                                } catch (Exception e) {
                                    dbCallBacks.onFailure(e.getMessage());
                                }
                            }
                        });

                    }
                }
                break;


            case 1:
                // Regional users of client c_id, optionally narrowed by mobile, with the same
                // freelancer split as case 0.
                if (mobile.equalsIgnoreCase("")) {
                    db.meltevelDao().getRegionalUsers(c_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                        @Override
                        public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                            try {
                                dbCallBacks.onSuccess(apacDropdowns);
                            } catch (Exception e) {
                                dbCallBacks.onFailure(e.getMessage());
                            }
                        }


                    });
                } else {
                    if(freelancer == 0) {
                        db.meltevelDao().getRegionalUsers(c_id, mobile).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                            @Override
                            public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                                try {
                                    dbCallBacks.onSuccess(apacDropdowns);
                                } catch (Exception e) {
                                    dbCallBacks.onFailure(e.getMessage());
                                }
                            }


                        });
                    }else {

                        db.meltevelDao().getRegionalUsersFreelancer(c_id, mobile).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                            @Override
                            public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                                try {
                                    dbCallBacks.onSuccess(apacDropdowns);
                                } catch (Exception e) {
                                    dbCallBacks.onFailure(e.getMessage());
                                }
                            }


                        });

                    }
                }
                break;
            case 2:
                // Trace: with mobile "" and ro_id "", the query is getBranchUsersByCLient(c_id);
                // with mobile "" and ro_id "7", it is getRegionalBranches(c_id, "7"). ro_id must
                // be non-null here because it is compared with equalsIgnoreCase.
                if (mobile.equalsIgnoreCase("")) {
                    if (!ro_id.equalsIgnoreCase("")) {
                        db.meltevelDao().getRegionalBranches(c_id, ro_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                            @Override
                            public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                                try {
                                    dbCallBacks.onSuccess(apacDropdowns);
                                } catch (Exception e) {
                                    dbCallBacks.onFailure(e.getMessage());
                                }
                            }
                        });
                    } else {
                        db.meltevelDao().getBranchUsersByCLient(c_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                            @Override
                            public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                                try {
                                    dbCallBacks.onSuccess(apacDropdowns);
                                } catch (Exception e) {
                                    dbCallBacks.onFailure(e.getMessage());
                                }
                            }
                        });
                    }
                } else {
                    // With a mobile and freelancer 0, the three-argument getRegionalBranches runs
                    // even when ro_id is empty. Only the freelancer branch switches to the
                    // two-argument query when ro_id is empty.
                    if (freelancer == 0) {
                        db.meltevelDao().getRegionalBranches(c_id, ro_id, mobile).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                            @Override
                            public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                                try {
                                    dbCallBacks.onSuccess(apacDropdowns);
                                } catch (Exception e) {
                                    dbCallBacks.onFailure(e.getMessage());
                                }
                            }
                        });
                    } else {
                        if (!ro_id.equalsIgnoreCase("")) {
                            db.meltevelDao().getRegionalBranchesFreelancer(c_id, ro_id, mobile).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                                @Override
                                public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                                    try {
                                        dbCallBacks.onSuccess(apacDropdowns);
                                    } catch (Exception e) {
                                        dbCallBacks.onFailure(e.getMessage());
                                    }
                                }
                            });
                        } else {
                            db.meltevelDao().getRegionalBranchesFreelancer(c_id, mobile).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                                @Override
                                public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                                    try {
                                        dbCallBacks.onSuccess(apacDropdowns);
                                    } catch (Exception e) {
                                        dbCallBacks.onFailure(e.getMessage());
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            case 3:
                // Filters by c_id, ro_id and bo_id together; mobile and freelancer play no part.
                db.meltevelDao().getBranchMangers(c_id, ro_id, bo_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                    @Override
                    public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                        try {
                            dbCallBacks.onSuccess(apacDropdowns);
                        } catch (Exception e) {
                            dbCallBacks.onFailure(e.getMessage());
                        }
                    }
                });
                break;


            case 4:
                // Adds bm_id to the filter; this level is the only one that reads bm_id.
                db.meltevelDao().getBranchExecutives(c_id, ro_id, bo_id, bm_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                    @Override
                    public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                        try {
                            dbCallBacks.onSuccess(apacDropdowns);
                        } catch (Exception e) {
                            dbCallBacks.onFailure(e.getMessage());
                        }
                    }
                });
                break;
        }

    }

    /**
     * Same levels as the mobile-aware getBranchUsers, but freelancer is never read. Case 0 uses
     * the Direct queries, and cases 1 to 4 reuse the regular regional, branch, manager and
     * executive queries. Case 2 does not check ro_id, so an empty ro_id goes into
     * getRegionalBranches as is. mobile must be non-null for cases 0 to 2.
     */
    @SuppressLint("CheckResult")
    public void getBranchUsersDirectCase(int from, String c_id, String ro_id, String bo_id, String bm_id, String mobile, int freelancer, GetBranches dbCallBacks) {

        switch (from) {
            case 0:
                if (mobile.equalsIgnoreCase("")) {
                    db.meltevelDao().getBranchUsersDirect().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                        @Override
                        public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                            try {
                                dbCallBacks.onSuccess(apacDropdowns);
                            } catch (Exception e) {
                                dbCallBacks.onFailure(e.getMessage());
                            }
                        }
                    });
                } else {

                    db.meltevelDao().getBranchUsersDirect(mobile).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                        @Override
                        public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                            try {
                                dbCallBacks.onSuccess(apacDropdowns);
                            } catch (Exception e) {
                                dbCallBacks.onFailure(e.getMessage());
                            }
                        }
                    });

                }
                break;


            case 1:
                if (mobile.equalsIgnoreCase("")) {
                    db.meltevelDao().getRegionalUsers(c_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                        @Override
                        public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                            try {
                                dbCallBacks.onSuccess(apacDropdowns);
                            } catch (Exception e) {
                                dbCallBacks.onFailure(e.getMessage());
                            }
                        }


                    });
                } else {
                    db.meltevelDao().getRegionalUsers(c_id, mobile).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                        @Override
                        public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                            try {
                                dbCallBacks.onSuccess(apacDropdowns);
                            } catch (Exception e) {
                                dbCallBacks.onFailure(e.getMessage());
                            }
                        }


                    });
                }
                break;
            case 2:
                if (mobile.equalsIgnoreCase("")) {
                    db.meltevelDao().getRegionalBranches(c_id, ro_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                        @Override
                        public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                            try {
                                dbCallBacks.onSuccess(apacDropdowns);
                            } catch (Exception e) {
                                dbCallBacks.onFailure(e.getMessage());
                            }
                        }
                    });
                } else {

                    db.meltevelDao().getRegionalBranches(c_id, ro_id, mobile).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                        @Override
                        public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                            try {
                                dbCallBacks.onSuccess(apacDropdowns);
                            } catch (Exception e) {
                                dbCallBacks.onFailure(e.getMessage());
                            }
                        }
                    });

                }
                break;
            case 3:
                db.meltevelDao().getBranchMangers(c_id, ro_id, bo_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                    @Override
                    public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                        try {
                            dbCallBacks.onSuccess(apacDropdowns);
                        } catch (Exception e) {
                            dbCallBacks.onFailure(e.getMessage());
                        }
                    }
                });
                break;


            case 4:
                db.meltevelDao().getBranchExecutives(c_id, ro_id, bo_id, bm_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                    @Override
                    public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                        try {
                            dbCallBacks.onSuccess(apacDropdowns);
                        } catch (Exception e) {
                            dbCallBacks.onFailure(e.getMessage());
                        }
                    }
                });
                break;
        }

    }

    /**
     * Variant without mobile or freelancer filters. Each case issues one query, except case 3,
     * which drops ro_id and calls the two-argument getBranchMangers when ro_id is empty. Values
     * outside 0 to 4 do nothing.
     */
    @SuppressLint("CheckResult")
    public void getBranchUsers(int from, String c_id, String ro_id, String bo_id, String bm_id, GetBranches dbCallBacks) {

        switch (from) {
            case 0:
                db.meltevelDao().getBranchUsers().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                    @Override
                    public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                        try {
                            dbCallBacks.onSuccess(apacDropdowns);
                        } catch (Exception e) {
                            dbCallBacks.onFailure(e.getMessage());
                        }
                    }
                });
                break;

            case 1:
                db.meltevelDao().getRegionalUsers(c_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                    @Override
                    public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                        try {
                            dbCallBacks.onSuccess(apacDropdowns);
                        } catch (Exception e) {
                            dbCallBacks.onFailure(e.getMessage());
                        }
                    }


                });
                break;
            case 2:
                db.meltevelDao().getRegionalBranches(c_id, ro_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                    @Override
                    public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                        try {
                            dbCallBacks.onSuccess(apacDropdowns);
                        } catch (Exception e) {
                            dbCallBacks.onFailure(e.getMessage());
                        }
                    }
                });
                break;
            case 3:
                // Example: ro_id "" gives getBranchMangers(c_id, bo_id), while ro_id "5" gives
                // getBranchMangers(c_id, "5", bo_id).
                if (ro_id.equalsIgnoreCase(""))
                    db.meltevelDao().getBranchMangers(c_id, bo_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                        @Override
                        public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                            try {
                                dbCallBacks.onSuccess(apacDropdowns);
                            } catch (Exception e) {
                                dbCallBacks.onFailure(e.getMessage());
                            }
                        }
                    });
                else
                    db.meltevelDao().getBranchMangers(c_id, ro_id, bo_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                        @Override
                        public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                            try {
                                dbCallBacks.onSuccess(apacDropdowns);
                            } catch (Exception e) {
                                dbCallBacks.onFailure(e.getMessage());
                            }
                        }
                    });
                break;


            case 4:
                db.meltevelDao().getBranchExecutives(c_id, ro_id, bo_id, bm_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                    @Override
                    public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                        try {
                            dbCallBacks.onSuccess(apacDropdowns);
                        } catch (Exception e) {
                            dbCallBacks.onFailure(e.getMessage());
                        }
                    }
                });
                break;
        }

    }

    /**
     * from 0 lists branches by c_id and ro_id, and from 1 lists executives by bo_id alone,
     * ignoring c_id and ro_id. Other values start no query.
     */
    @SuppressLint("CheckResult")
    public void getBranches(int from, String c_id, String ro_id, String bo_id, GetBranches dbCallBacks) {

        switch (from) {
            case 0:
                db.meltevelDao().getBranches(c_id, ro_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                    @Override
                    public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                        try {
                            dbCallBacks.onSuccess(apacDropdowns);
                        } catch (Exception e) {
                            dbCallBacks.onFailure(e.getMessage());
                        }
                    }
                });
                break;


            case 1:
                db.meltevelDao().getBranchExecutives(bo_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
                    @Override
                    public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                        try {
                            dbCallBacks.onSuccess(apacDropdowns);
                        } catch (Exception e) {
                            dbCallBacks.onFailure(e.getMessage());
                        }
                    }
                });
                break;
        }

    }

    @SuppressLint("CheckResult")
    public void getAggregateClientByCatid(String c_id,  GetAggrateClients dbCallBacks) {
        // Aggregate clients filtered by c_id; getAggregateClient returns the unfiltered list.
        db.meltevelDao().getAggregateClient(c_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<AggregateClients>>() {
            @Override
            public void accept(List<AggregateClients> apacDropdowns) throws Exception {
                try {
                    dbCallBacks.onSuccess(apacDropdowns);
                } catch (Exception e) {
                    dbCallBacks.onFailure(e.getMessage());
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    public void getAggregateClient( GetAggrateClients dbCallBacks) {
        db.meltevelDao().getAggregateClient().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<AggregateClients>>() {
            @Override
            public void accept(List<AggregateClients> apacDropdowns) throws Exception {
                try {
                    dbCallBacks.onSuccess(apacDropdowns);
                } catch (Exception e) {
                    dbCallBacks.onFailure(e.getMessage());
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    public void getPrefeeredBranches(GetBranches dbCallBacks) {
        // Reads the branches returned by the DAO's preferred-branch query; no arguments narrow it
        // further.
        db.meltevelDao().getPreferredBranches().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BranchUsers>>() {
            @Override
            public void accept(List<BranchUsers> apacDropdowns) throws Exception {
                try {
                    dbCallBacks.onSuccess(apacDropdowns);
                } catch (Exception e) {
                    dbCallBacks.onFailure(e.getMessage());
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    public void getNoOfTyres(GetTyres dbCallBacks) {
        // Returns the tyre rows last stored by insertTyres through the DAO's getNoOfTyres query.
        db.meltevelDao().getNoOfTyres().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<TyreData>>() {
            @Override
            public void accept(List<TyreData> apacDropdowns) throws Exception {
                try {
                    dbCallBacks.onSuccess(apacDropdowns);
                } catch (Exception e) {
                    dbCallBacks.onFailure(e.getMessage());
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    public void getStates(GetCities dbCallBacks) {
        // Reads through getStatesBGV but returns Cities objects, which is why it shares the
        // GetCities callback type with getCities.
        db.meltevelDao().getStatesBGV().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Cities>>() {
            @Override
            public void accept(List<Cities> apacDropdowns) throws Exception {
                try {
                    dbCallBacks.onSuccess(apacDropdowns);
                } catch (Exception e) {
                    dbCallBacks.onFailure(e.getMessage());
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    public void getNoOfTyresBy(String noOfTyres, GetTyres dbCallBacks) {
        // Passes the noOfTyres string unchanged to the DAO to select matching tyre rows.
        db.meltevelDao().getNoOfTyresData(noOfTyres).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<TyreData>>() {
            @Override
            public void accept(List<TyreData> apacDropdowns) throws Exception {
                try {
                    dbCallBacks.onSuccess(apacDropdowns);
                } catch (Exception e) {
                    dbCallBacks.onFailure(e.getMessage());
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    public void getRequestFlags(String id, GetBusinessType dbCallBacks) {

        // The second DAO argument is fixed to "login", so callers only supply the id.
        db.meltevelDao().getRequestFlag(id, "login").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BusinessType>>() {
            @Override
            public void accept(List<BusinessType> apacDropdowns) throws Exception {
                try {
                    dbCallBacks.onSuccess(apacDropdowns);
                } catch (Exception e) {
                    dbCallBacks.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Each case passes Pref.getIn().getEmp_id(), read on the calling thread while the query is
     * built. from 0 lists business types for client_id and from_user, 1 adds b_id for service
     * types, and 2 adds s_id to look up one service type. Other values run nothing and never call
     * back.
     */
    @SuppressLint("CheckResult")
    public void getBusinessType(String client_id, int from, String b_id, String s_id, String from_user, GetBusinessType dbCallBacks) {

        switch (from) {
            case 0:
                db.meltevelDao().getBusinessTypeWithLogin(client_id, from_user, Pref.getIn().getEmp_id()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BusinessType>>() {
                    @Override
                    public void accept(List<BusinessType> apacDropdowns) throws Exception {
                        try {
                            dbCallBacks.onSuccess(apacDropdowns);
                        } catch (Exception e) {
                            dbCallBacks.onFailure(e.getMessage());
                        }
                    }
                });
                break;
            case 1:
                db.meltevelDao().getServiceTypeWithLogin(client_id, b_id, from_user, Pref.getIn().getEmp_id()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BusinessType>>() {
                    @Override
                    public void accept(List<BusinessType> apacDropdowns) throws Exception {
                        try {
                            dbCallBacks.onSuccess(apacDropdowns);
                        } catch (Exception e) {
                            dbCallBacks.onFailure(e.getMessage());
                        }
                    }
                });
                break;


            case 2:
                db.meltevelDao().getServiceTypeExistOrNotWithLogin(client_id, b_id, s_id, from_user, Pref.getIn().getEmp_id()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BusinessType>>() {
                    @Override
                    public void accept(List<BusinessType> apacDropdowns) throws Exception {
                        try {
                            dbCallBacks.onSuccess(apacDropdowns);
                        } catch (Exception e) {
                            dbCallBacks.onFailure(e.getMessage());
                        }
                    }
                });
                break;
        }

    }

    /**
     * Both cases use the same getProductTypes query. from 0 passes branch_id as the second
     * argument, while from 1 puts the current employee id there and ignores branch_id. Other
     * values run nothing.
     */
    @SuppressLint("CheckResult")
    public void getProductType(int from, String s_id, String branch_id, String businessid, GetProductTypes dbCallBacks) {

        switch (from) {
            case 0:
                db.meltevelDao().getProductTypes(s_id, branch_id, businessid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ProductType>>() {
                    @Override
                    public void accept(List<ProductType> apacDropdowns) throws Exception {
                        try {
                            dbCallBacks.onSuccess(apacDropdowns);
                        } catch (Exception e) {
                            dbCallBacks.onFailure(e.getMessage());
                        }
                    }
                });
                break;
            case 1:
                db.meltevelDao().getProductTypes(s_id, Pref.getIn().getEmp_id(), businessid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ProductType>>() {
                    @Override
                    public void accept(List<ProductType> apacDropdowns) throws Exception {
                        try {
                            dbCallBacks.onSuccess(apacDropdowns);
                        } catch (Exception e) {
                            dbCallBacks.onFailure(e.getMessage());
                        }
                    }
                });
                break;
        }

    }

    @SuppressLint("CheckResult")
    public void getProductTypeByBranch(String branch_id, GetProductTypes dbCallBacks) {


        // Product types filtered by branch_id alone, without the service and business ids used by
        // getProductType.
        db.meltevelDao().getProductTypeByBranch(branch_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ProductType>>() {
            @Override
            public void accept(List<ProductType> apacDropdowns) throws Exception {
                try {
                    dbCallBacks.onSuccess(apacDropdowns);
                } catch (Exception e) {
                    dbCallBacks.onFailure(e.getMessage());
                }
            }
        });

    }

    @SuppressLint("CheckResult")
    public void getProductSubType(String s_id, String branch_id, String businessid, String product_id, GetProductSubTypes dbCallBacks) {
        // All four ids go to one DAO query in the order s_id, branch_id, businessid, product_id.
        db.meltevelDao().getProductSubTypes(s_id, branch_id, businessid, product_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ProductSubTypes>>() {
            @Override
            public void accept(List<ProductSubTypes> apacDropdowns) throws Exception {
                try {
                    dbCallBacks.onSuccess(apacDropdowns);
                } catch (Exception e) {
                    dbCallBacks.onFailure(e.getMessage());
                }
            }
        });

    }

    @SuppressLint("CheckResult")
    public void getProductSubTypesByBranch(String branch_id, String product_id, GetProductSubTypes dbCallBacks) {

        // Sub-types filtered by branch and product only, skipping the service and business ids.
        db.meltevelDao().getProductSubTypesByBranch(branch_id, product_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ProductSubTypes>>() {
            @Override
            public void accept(List<ProductSubTypes> apacDropdowns) throws Exception {

                try {
                    dbCallBacks.onSuccess(apacDropdowns);
                } catch (Exception e) {
                    dbCallBacks.onFailure(e.getMessage());
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    public void getCategoriesType(int from, String b_id, GetCategories dbCallBacks) {

        // from 0 returns every category and ignores b_id; from 1 returns the type list for b_id.
        // Other values do nothing.
        switch (from) {
            case 0:
                db.meltevelDao().getCategories().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Categories>>() {
                    @Override
                    public void accept(List<Categories> apacDropdowns) throws Exception {

                        try {
                            dbCallBacks.onSuccess(apacDropdowns);
                        } catch (Exception e) {
                            dbCallBacks.onFailure(e.getMessage());
                        }
                    }
                });
                break;
            case 1:
                db.meltevelDao().getTypeList(b_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Categories>>() {
                    @Override
                    public void accept(List<Categories> apacDropdowns) throws Exception {
                        try {
                            dbCallBacks.onSuccess(apacDropdowns);
                        } catch (Exception e) {
                            dbCallBacks.onFailure(e.getMessage());
                        }
                    }
                });
                break;
        }


    }

    /**
     * Cascading lookup: from 0 gets makes for cat_id and type_id, 1 adds make_id to get models,
     * and 2 adds model_id to get variants. Ids the chosen level does not need are ignored, so from
     * 0 never reads make_id or model_id.
     */
    @SuppressLint("CheckResult")
    public void getMMV(int from, String cat_id, String type_id, String make_id, String model_id, GetMMVCalBack mmvcalback) {

        switch (from) {
            case 0:
                db.meltevelDao().getMakes(cat_id, type_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<MMV>>() {
                    @Override
                    public void accept(List<MMV> apacDropdowns) throws Exception {
                        try {
                            mmvcalback.onSuccess(apacDropdowns);
                        } catch (Exception e) {
                            mmvcalback.onFailure(e.getMessage());
                        }
                    }
                });
                break;
            case 1:
                db.meltevelDao().getModels(cat_id, type_id, make_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<MMV>>() {
                    @Override
                    public void accept(List<MMV> apacDropdowns) throws Exception {
                        try {
                            mmvcalback.onSuccess(apacDropdowns);
                        } catch (Exception e) {
                            mmvcalback.onFailure(e.getMessage());
                        }
                    }
                });
                break;

            case 2:
                db.meltevelDao().getVariants(cat_id, type_id, make_id, model_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<MMV>>() {
                    @Override
                    public void accept(List<MMV> apacDropdowns) throws Exception {
                        try {
                            mmvcalback.onSuccess(apacDropdowns);
                        } catch (Exception e) {
                            mmvcalback.onFailure(e.getMessage());
                        }
                    }
                });
                break;

        }
    }

    /**
     * Synchronous: runs the DAO query on the calling thread and returns the list directly. On the
     * main thread this only works because the builder set allowMainThreadQueries, and the UI waits
     * until the query finishes.
     */
    @SuppressLint("CheckResult")
    public List<BranchUsers> getClientUsers() {

        return db.meltevelDao().getClientUsers();
    }

    /**
     * Synchronous regional users of client_id, returned to the caller instead of through a
     * callback.
     */
    @SuppressLint("CheckResult")
    public List<BranchUsers> getRegionalUsers(String client_id) {

        return db.meltevelDao().getCRegionalUsers(client_id);
    }

    /**
     * Synchronous branches for a client and regional id.
     */
    @SuppressLint("CheckResult")
    public List<BranchUsers> getRegionalBranchUsers(String client_id, String regionalid) {

        return db.meltevelDao().getCRBranches(client_id, regionalid);
    }

    /**
     * Synchronous branch managers for a client, regional and branch id.
     */
    @SuppressLint("CheckResult")
    public List<BranchUsers> getRegionalBranchManagerUsers(String client_id, String regionalid, String branch_id) {

        return db.meltevelDao().getCRBMangers(client_id, regionalid, branch_id);
    }

    @SuppressLint("CheckResult")
    public void insertAllBranchUser(List<BranchUsers> branchUsersIterator, int from) {
        Completable.fromAction(() -> {
            // from 0 clears branch users first, and any other value appends. Example: three
            // batches sent with from 0, 1, 1 leave all three batches in the table. The delete and
            // insert are not in a transaction, so a failed insert after from 0 leaves the table
            // empty.
            if (from == 0) {
                db.meltevelDao().deleteBranchUsers();
            }
            db.meltevelDao().insertAllBranchUser(branchUsersIterator);


        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("Brach Users Data Not inserted").append(e.getMessage());
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void insertAllFreeLancerData(List<FreelancerData> freelancerData) {
        // Transactional replace of freelancer rows, so a failed insert keeps the previous list.
        Completable.fromAction(() -> db.runInTransaction(() -> {
            db.meltevelDao().deleteFreelancerData();
            db.meltevelDao().insertAllFreeLancerData(freelancerData);

        })).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("FreeLancer Data Not inserted").append(e.getMessage());
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void insertAllAggregatorClient(List<AggregateClients> aggregateClientsList, int from) {
        Completable.fromAction(() -> {
            // from 0 clears aggregate clients before inserting, and any other value appends to
            // what is stored.
            if (from == 0)
                db.meltevelDao().deleteAggregatoryClient();
            db.meltevelDao().insertAllAggregatorClient(aggregateClientsList);

        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("Aggregaor users nor inserted").append(e.getMessage());
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void insertAllFeatureIconsNew(List<FeatureIcons> featureIcons, int from) {
        // Inserts the icons without clearing the table first. What happens to an icon that
        // collides with an existing row is decided by the DAO insert.
        Completable.fromAction(() -> {
            db.meltevelDao().insertAllFeatureIcons(featureIcons);
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("Icons Not inserted").append(e.getMessage());
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void insertSingleTemplateFeatureIcons(List<FeatureIcons> featureIcons) {
        // Same append-only insert as insertAllFeatureIconsNew.
        Completable.fromAction(() -> {
            db.meltevelDao().insertAllFeatureIcons(featureIcons);
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("Icons Not inserted").append(e.getMessage());
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void insertSingleFeatureIcons(FeatureIcons featureIcons) {
        Completable.fromAction(() -> {
            // Removes the rows the DAO matches on this icon's imageurl and fromscreen, then
            // inserts the icon. When the delete matches on those two fields, saving the same pair
            // again replaces its row instead of adding one. The two calls are not in a
            // transaction, so an insert failure leaves the old row deleted.
            db.meltevelDao().delFeatureImage(featureIcons.getImageurl(), featureIcons.getFromscreen());
            db.meltevelDao().insertOnlyFeatureImage(featureIcons);
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("Icons Not inserted").append(e.getMessage());
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void insertAllCategoryType(List<Categories> categoriesIterator) {
        // Full replace of categories from a list, but not in a transaction: if the insert throws
        // after the delete, the table stays empty until the next successful load.
        Completable.fromAction(() -> {
            db.meltevelDao().deleteCategoryType();
            db.meltevelDao().insertAllCategoryType(categoriesIterator);

        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("Categoreies Users Data Not inserted").append(e.getMessage());
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void insertAllBusinessType(List<BusinessType> businessTypeIterator, int from) {
        Completable.fromAction(() -> {
            // from 0 deletes all business types, and from 1 calls deleteBusinessTypeExceptLogin
            // with "branchuser". Any other value deletes nothing, so the list is appended.
            // insertAllProductType and insertAllProductSubType follow the same three-way rule.
            if (from == 0) {
                db.meltevelDao().deleteBusinessType();
            } else {
                if (from == 1) {
                    db.meltevelDao().deleteBusinessTypeExceptLogin("branchuser");
                }
            }
            db.meltevelDao().insertAllBusinessType(businessTypeIterator);

        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("Categoreies Users Data Not inserted").append(e.getMessage());
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void insertAllProductType(List<ProductType> productTypeIterator, int from) {
        Completable.fromAction(() -> {
            // Same from rule as insertAllBusinessType, applied to product types.
            if (from == 0) {
                db.meltevelDao().deleteProductType();
            } else {
                if (from == 1) {
                    db.meltevelDao().deleteProductTypeExceptLogin("branchuser");
                }
            }
            db.meltevelDao().insertAllProductType(productTypeIterator);

        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("Product Data Not inserted").append(e.getMessage());
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void insertAllProductSubType(List<ProductSubTypes> productSubTypeIterator, int from) {
        Completable.fromAction(() -> {

            // Same from rule again, applied to product sub-types.
            if (from == 0) {
                db.meltevelDao().deleteProductSubType();
            } else {
                if (from == 1) {
                    db.meltevelDao().deleteProductSubTypeExceptLogin("branchuser");
                }
            }
            db.meltevelDao().insertAllProductSubType(productSubTypeIterator);

        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("Product Data Not inserted").append(e.getMessage());
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void insertAllPreferredUser(List<PrefferedUsers> prefferedUsers) {
        // Replaces preferred users, without a transaction, so a failed insert leaves the table
        // empty.
        Completable.fromAction(() -> {
            db.meltevelDao().deletePrefferedUsers();
            db.meltevelDao().insertAllPrefferedUser(prefferedUsers);

        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("Preferred Users Not inserted").append(e.getMessage());
                    }
                });
    }


    /**
     * Loads the first "overlay" icon row for id and draws it into imageView. from only selects the
     * placeholder: 0 uses ic_upload_image and any other value uses ic_video_placeholder_image.
     * Each failure path falls back to that placeholder, whether there are no rows, the bytes do
     * not decode, Glide throws or the query errors.
     */
    @SuppressLint("CheckResult")
    public void getImages(int from, Context context, ImageView imageView, String id) {
        try {
            // The outer catch only covers exceptions thrown while the query is built and
            // subscribed. Anything that happens after the query completes is handled inside the
            // observer.
            db.meltevelDao().getImage(id, "overlay")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<List<FeatureIcons>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NonNull List<FeatureIcons> images) {
                            try {
                                // Only the first row is used when several match; a null or empty
                                // list goes to the placeholder branch.
                                if (images != null && images.size() > 0) {

                                    try {
                                        // byteToBitmap returns null for null or empty bytes, and
                                        // BitmapFactory returns null for data it cannot decode, so
                                        // both cases take the else branch.
                                        Bitmap bitmap = byteToBitmap(images.get(0).getImage());
                                        if (bitmap != null) {
                                            // The CENTER scale type plus CenterInside keeps the
                                            // image no larger than the view without cropping, and
                                            // RoundedCorners(12) then rounds the corners with a 12
                                            // pixel radius.
                                            imageView.setScaleType(ImageView.ScaleType.CENTER);
                                            Glide.with(context)
                                                    .asBitmap()
                                                    .load(bitmap)
                                                    .transform(new CenterInside(), new RoundedCorners(12))
                                                    .into(imageView);
                                        } else {
                                            if (from == 0) {
                                                imageView.setScaleType(ImageView.ScaleType.CENTER);
                                                Glide.with(context)
                                                        .asDrawable()
                                                        .load(R.drawable.ic_upload_image)
                                                        .into(imageView);
                                            } else {
                                                imageView.setScaleType(ImageView.ScaleType.CENTER);
                                                Glide.with(context)
                                                        .asDrawable()
                                                        .load(R.drawable.ic_video_placeholder_image)
                                                        .into(imageView);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            if (from == 0) {
                                                imageView.setScaleType(ImageView.ScaleType.CENTER);
                                                Glide.with(context)
                                                        .asDrawable()
                                                        .load(R.drawable.ic_upload_image)
                                                        .into(imageView);
                                            } else {
                                                imageView.setScaleType(ImageView.ScaleType.CENTER);
                                                Glide.with(context)
                                                        .asDrawable()
                                                        .load(R.drawable.ic_video_placeholder_image)
                                                        .into(imageView);
                                            }
                                        } catch (Exception e1) {
                                            e.printStackTrace();
                                        }
                                    }

                                } else {
                                    try {
                                        if (from == 0) {
                                            imageView.setScaleType(ImageView.ScaleType.CENTER);
                                            Glide.with(context)
                                                    .asDrawable()
                                                    .load(R.drawable.ic_upload_image)
                                                    .into(imageView);
                                        } else {
                                            imageView.setScaleType(ImageView.ScaleType.CENTER);
                                            Glide.with(context)
                                                    .asDrawable()
                                                    .load(R.drawable.ic_video_placeholder_image)
                                                    .into(imageView);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                try {
                                    if (from == 0) {
                                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                                        Glide.with(context)
                                                .asDrawable()
                                                .load(R.drawable.ic_upload_image)
                                                .into(imageView);
                                    } else {
                                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                                        Glide.with(context)
                                                .asDrawable()
                                                .load(R.drawable.ic_video_placeholder_image)
                                                .into(imageView);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        // Query errors, which the Consumer-based readers cannot receive, arrive
                        // here and are shown as the placeholder.
                        @Override
                        public void onError(@NonNull Throwable e) {
                            try {
                                if (from == 0) {
                                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                                    Glide.with(context)
                                            .asDrawable()
                                            .load(R.drawable.ic_upload_image)
                                            .into(imageView);
                                } else {
                                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                                    Glide.with(context)
                                            .asDrawable()
                                            .load(R.drawable.ic_video_placeholder_image)
                                            .into(imageView);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            // Reached only when building or subscribing the query throws synchronously. An
            // OutOfMemoryError while loading the placeholder is caught and logged.
            if (from == 0) {
                try {
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    Glide.with(context)
                            .asDrawable()
                            .load(R.drawable.ic_upload_image)
                            .into(imageView);
                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                }
            } else {
                try {
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    Glide.with(context)
                            .asDrawable()
                            .load(R.drawable.ic_video_placeholder_image)
                            .into(imageView);
                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * from 1 loads the "overlay" icon and fills only imageView. Any other from loads the "preview"
     * icon, fills both imageView and imageView1, shows relativeLayout and, after timer seconds,
     * animates from relativeLayout to img_Previewll. An empty result hides relativeLayout, and in
     * preview mode img_Previewll too. Only OutOfMemoryError is caught around the subscribe, so
     * other synchronous exceptions reach the caller.
     */
    @SuppressLint("CheckResult")
    public void getImagesNew(int from, Context context, ImageView imageView, LinearLayout img_Previewll, String id, ImageView imageView1, RelativeLayout relativeLayout, Handler handler, int timer) {
        try {
            // Example: from 1 queries type "overlay", and from 0 or 2 queries "preview". Rows that
            // existed before the type column was added got 'overlay' from MIGRATION_17_18, so they
            // never appear as previews.
            db.meltevelDao().getImage(id, from == 1 ? "overlay" : "preview")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<List<FeatureIcons>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NonNull List<FeatureIcons> images) {
                            if (images != null && images.size() > 0) {
                                try {
                                    Bitmap bitmap = byteToBitmap(images.get(0).getImage());
                                    // When the bytes are missing or cannot be decoded, the upload
                                    // placeholder is decoded from resources instead. With a null
                                    // context the view keeps whatever it showed before.
                                    if (bitmap != null) {
                                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                                        Glide.with(context)
                                                .asBitmap()
                                                .load(bitmap)
                                                .transform(new CenterInside(), new RoundedCorners(12))
                                                .into(imageView);
                                    } else {
                                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                                        if (context != null)
                                        imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                                R.drawable.ic_upload_image));
                                    }

                                    // Preview mode: the same decoded bitmap goes into imageView1
                                    // inside relativeLayout, which is made visible before the
                                    // timer starts.
                                    if (from != 1) {
                                        relativeLayout.setVisibility(View.VISIBLE);
                                        if (bitmap != null) {
                                            int height = bitmap.getHeight();
                                            int width = bitmap.getWidth();
                                            String size = width + "size" + height;

                                            imageView.setScaleType(ImageView.ScaleType.CENTER);
                                            Glide.with(context)
                                                    .asBitmap()
                                                    .load(bitmap)
                                                    .transform(new CenterInside(), new RoundedCorners(12))
                                                    .into(imageView1);
                                        } else {
                                            imageView.setScaleType(ImageView.ScaleType.CENTER);
                                            if (context != null)
                                            imageView1.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                                    R.drawable.ic_upload_image));

                                        }
                                        // After the preview timer, zoom the preview out and reveal the layout behind it
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Clears every pending callback and message on this
                                                // handler, including other previews scheduled
                                                // through it. When several are queued, only the
                                                // first to fire runs the zoom.
                                                if (handler != null) {
                                                    handler.removeCallbacksAndMessages(null);
                                                }
                                                // zoomAnim runs timer seconds after the post: timer
                                                // 3 gives a delay of 3000 ms, and timer 0 runs it on
                                                // the next pass of the handler's looper.
                                                zoomAnim(context, relativeLayout, img_Previewll);
                                            }
                                        }, timer * 1000);

                                    }


                                } catch (Exception e) {
                                    // Any exception while decoding, drawing or scheduling falls
                                    // back to the upload placeholder in imageView. relativeLayout
                                    // keeps whatever visibility it had when the exception was
                                    // thrown.
                                    e.printStackTrace();
                                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                                    imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                            R.drawable.ic_upload_image));
                                }
                            } else {
                                // Nothing is stored for this id. The preview container is hidden,
                                // and in preview mode img_Previewll too, so no empty frame shows;
                                // overlay mode shows the upload placeholder instead.
                                relativeLayout.setVisibility(View.GONE);
                                if (from != 1) {
                                    img_Previewll.setVisibility(View.GONE);
                                } else {
                                    if (context != null) {
                                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                                        imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                                R.drawable.ic_upload_image));
                                    }
                                }
                            }

                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // A query error shows the upload placeholder in imageView whatever
                            // from is, and leaves the two layouts as they were.
                            imageView.setScaleType(ImageView.ScaleType.CENTER);
                            imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.ic_upload_image));
                        }
                    });
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null for a null or zero-length array without calling BitmapFactory. Otherwise it
     * decodes the whole array, and BitmapFactory itself returns null when the bytes are not a
     * supported image format.
     */
    public Bitmap byteToBitmap(byte[] b) {

        if (b != null && b.length != 0)
            return BitmapFactory.decodeByteArray(b, 0, b.length);

        else
            return null;
    }


    /**
     * Plays R.anim.zoomin on startView for preview_transition seconds taken from Pref; a value of
     * 2 gives 2000 ms. When the animation starts, both views are made visible so finishView is
     * already showing when startView disappears, and at the end startView is hidden. A null
     * context skips the animation and leaves both views as they were.
     */
    private void zoomAnim(Context context, View startView, View finishView) {
        if (context != null) {
            Animation expand = AnimationUtils.loadAnimation(context, R.anim.zoomin);
            expand.setDuration(Pref.getIn().getPreview_transition() * 1000);
            expand.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    startView.setVisibility(View.VISIBLE);
                    finishView.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    startView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startView.startAnimation(expand);
        }
    }

    /**
     * Decodes without the checks in byteToBitmap: a null array throws NullPointerException when
     * its length is read, and undecodable bytes return null.
     */
    public static Bitmap getImage(byte[] image) {
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    @SuppressLint("CheckResult")
    public void insertCaseImages(CaseImages caseImages) {
        Completable.fromAction(() -> {
            // Deletes the rows the DAO matches on case id, case row id and image tag, then
            // inserts. When the delete matches on those fields, a case row keeps one image per
            // tag. The pair is not transactional, so an insert failure leaves that tag without any
            // row.
            db.meltevelDao().deleteCaseImages(caseImages.getCase_id(), caseImages.getCase_row_id(), caseImages.getImage_tag());
            db.meltevelDao().insertCaseImages(caseImages);


        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("Branch Users Data Not inserted").append(e.getMessage());
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void insertCaseImagesOffline(CaseImagesOffline caseImages) {
        Completable.fromAction(() -> {
            // Same delete-then-insert as insertCaseImages, keyed by case id, case row id and
            // folder name instead of an image tag.
            db.meltevelDao().deleteCaseImagesOffline(caseImages.getCase_id(), caseImages.getCase_row_id(), caseImages.getFoldername());
            db.meltevelDao().insertCaseImagesOffline(caseImages);


        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        new StringBuilder().append("Branch Users Data Not inserted").append(e.getMessage());
                    }
                });
    }
}
