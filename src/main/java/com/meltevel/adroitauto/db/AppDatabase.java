/*
 * Declares the app's Room database on SQLite: which entity classes become tables, the schema
 * version, and the one DAO through which queries run. Room generates the concrete subclass of this
 * abstract class at build time. Callers obtain an instance from Room's database builder and then
 * call meltevelDao() for reads and writes. One of the entities, MessageModal, comes from the chat
 * support package rather than db.models, so the same database holds its table too.
 */
package com.meltevel.adroitauto.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.meltevel.adroitauto.chat_support_bot.MessageModal;
import com.meltevel.adroitauto.db.models.AggregateClients;
import com.meltevel.adroitauto.db.models.AliasList;
import com.meltevel.adroitauto.db.models.AutoCaseNotifications;
import com.meltevel.adroitauto.db.models.BGVCreateCase;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.BusinessType;
import com.meltevel.adroitauto.db.models.CapturedImages;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.CaseImagesOffline;
import com.meltevel.adroitauto.db.models.CaseWithLatLng;
import com.meltevel.adroitauto.db.models.Categories;
import com.meltevel.adroitauto.db.models.Cities;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.Customer;
import com.meltevel.adroitauto.db.models.Declaration;
import com.meltevel.adroitauto.db.models.FeatureIcons;
import com.meltevel.adroitauto.db.models.Folder;
import com.meltevel.adroitauto.db.models.FreelancerData;
import com.meltevel.adroitauto.db.models.LinkImages;
import com.meltevel.adroitauto.db.models.MMV;
import com.meltevel.adroitauto.db.models.MultiLanguage;
import com.meltevel.adroitauto.db.models.Notifications;
import com.meltevel.adroitauto.db.models.Pincodes;
import com.meltevel.adroitauto.db.models.PrefferedUsers;
import com.meltevel.adroitauto.db.models.ProductSubTypes;
import com.meltevel.adroitauto.db.models.ProductType;
import com.meltevel.adroitauto.db.models.RunningServices;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.db.models.TyreData;
import com.meltevel.adroitauto.db.models.UserApiData;

/**
 * Each of the 32 listed classes maps to one table. Adding, removing or changing an entity's fields
 * changes the schema, so version must then be raised above 30. Room then needs a migration or a
 * destructive-fallback setting on the builder, otherwise it throws IllegalStateException when an
 * older on-device database is opened. With exportSchema set to false, no schema JSON file is
 * written for migration tests.
 */
@Database(entities = {UserApiData.class, BranchUsers.class, Categories.class, BusinessType.class, TemplateData.class,
        CreateCase.class, MMV.class, Customer.class, Cities.class, PrefferedUsers.class, ProductType.class,
        FeatureIcons.class, TyreData.class, Table_Cases.class, AggregateClients.class, FreelancerData.class,
        ProductSubTypes.class, CaseImages.class, Declaration.class, Notifications.class, Folder.class, RunningServices.class, CapturedImages.class, BGVCreateCase.class, Pincodes.class, LinkImages.class, CaseImagesOffline.class, AutoCaseNotifications.class, MultiLanguage.class, MessageModal.class, AliasList.class, CaseWithLatLng.class}, exportSchema = false, version = 30)
public abstract class AppDatabase extends RoomDatabase {

    // Room implements this abstract method in its generated subclass, returning the DAO bound to
    // this database instance; it is the only DAO this class exposes.
    public abstract MeltevelDao meltevelDao();
}
