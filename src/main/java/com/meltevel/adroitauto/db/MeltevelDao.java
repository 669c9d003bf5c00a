/*
 * Maps SQL statements on the app's Room database to Java methods. Room generates the code that
 * binds each :name placeholder to the argument of the same name and turns rows into model objects.
 * Case records in table_create_case and table_bgv_create_case start out keyed by their SQLite
 * rowid, which insertCase and insertBGVCase return. Later updates find a case by that rowid or,
 * once one is stored, by case_id, often together with the owning user id. Image rows carry both
 * case_row_id and case_id, and updateCaseImages and updateCaseImagesOffline copy a case id onto
 * rows first stored under only a row id. Reference tables such as categories, cities, vehicle data
 * and branch users are filled by bulk inserts and emptied by matching delete-all statements, and
 * are mostly read through RxJava Maybe or Single wrappers, while case data is read synchronously.
 */
package com.meltevel.adroitauto.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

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

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.List;

@Dao
public interface MeltevelDao {

    /**
     * Uses Room's default ABORT conflict strategy, so inserting a row whose primary key already
     * exists throws an SQLiteConstraintException instead of overwriting it; an existing row is
     * changed through the updateCapturedImage overloads instead.
     */
    @Insert
    void insertCapturedImage(CapturedImages capturedImages);

    /**
     * Returns every captured image filed under one reg_no, in no guaranteed order because the
     * query has no ORDER BY; an unknown reg_no gives an empty list, not null.
     */
    @Query("SELECT * FROM table_captured_images WHERE reg_no=:regno")
    List<CapturedImages> getCapturedImages(String regno);

    /**
     * Runs exactly the same statement as getCapturedImages, so the two return the same rows.
     */
    @Query("SELECT * FROM table_captured_images WHERE reg_no=:regno")
    List<CapturedImages> getCapturedImagesData(String regno);

    /**
     * Removes an image record only when both reg_no and image_path match, so the same path stored
     * under a different reg_no stays; deleteCapturedImageBypath removes by path alone.
     */
    @Query("Delete FROM table_captured_images WHERE reg_no=:regno AND image_path=:path")
    void deleteCapturedImagesBypath(String regno, String path);

    /**
     * Clears every captured-image row for one reg_no in one statement; rows under other reg_no
     * values are untouched.
     */
    @Query("Delete FROM table_captured_images WHERE reg_no=:regno")
    void deleteCapturedImages(String regno);

    /**
     * Sets one image's upload flag, stored as a String; the row must match both reg_no and
     * image_path, so a wrong reg_no updates zero rows without raising an error.
     */
    @Query("UPDATE table_captured_images SET uploaded=:uploaded WHERE reg_no = :regno AND image_path=:imagepath")
    void updateCapturedImage(String regno, String imagepath, String uploaded);


    /**
     * Finds an image by path alone; Room returns null if no row matches, and if the same path is
     * stored under several reg_no values only the first row SQLite yields is used.
     */
    @Query("SELECT * FROM table_captured_images WHERE image_path=:path")
    CapturedImages getCapturedImagesDataByPath(String path);

    /**
     * Overload of getCapturedImagesData, chosen by its two-argument signature, that narrows the
     * match to one reg_no and path and returns a single row or null.
     */
    @Query("SELECT * FROM table_captured_images WHERE reg_no=:regno AND image_path=:path")
    CapturedImages getCapturedImagesData(String regno, String path);


    /**
     * Default ABORT strategy, so a table_cases row with a duplicate primary key makes this throw.
     */
    @Insert
    void insertTable_Cases(Table_Cases caseData);


    /**
     * Lists the queued table_cases rows for one employee and login type; both must match exactly,
     * so a row saved under another login_type for the same employee is not returned.
     */
    @Query("SELECT * FROM table_cases where emp_id=:empid AND login_type=:login_type")
    List<Table_Cases> getAllSynCases(String empid,String login_type);


    /**
     * Writes the server case id onto the table_cases row created under a local row id, matched by
     * case_initial_rowid, after which getCaseFromSyncTableByCaseID can find it. It shares its name
     * with the table_create_case overloads further down but touches only table_cases.
     */
    @Query("UPDATE table_cases SET case_id=:case_id WHERE case_initial_rowid = :rowid AND emp_id=:empid")
    void updateCaseOffline(String case_id, String rowid,String empid);

    /**
     * Returns null when the employee has no table_cases row with that case id.
     */
    @Query("SELECT * FROM table_cases WHERE case_id=:case_id AND emp_id=:empid")
    Table_Cases getCaseFromSyncTableByCaseID(String case_id,String empid);

    /**
     * Counterpart of getCaseFromSyncTableByCaseID keyed on case_initial_rowid instead of case_id;
     * returns null when nothing matches.
     */
    @Query("SELECT * FROM table_cases WHERE case_initial_rowid=:case_initial_rowid AND emp_id=:empid")
    Table_Cases getCaseFromSyncTableByRowID(String case_initial_rowid,String empid);

    /**
     * Deletes by local row id only; a row that already has a case_id is still matched as long as
     * its case_initial_rowid equals row_id.
     */
    @Query("DELETE FROM table_cases WHERE case_initial_rowid = :row_id AND emp_id=:empid")
    void deleteRowFromCasesTable(String row_id,String empid);

    /**
     * Matches a row if either its local row id or its case id equals the argument. The parentheses
     * keep the employee filter applied to both branches; without them the OR would also delete
     * other employees' rows with that case_initial_rowid. Example: row_id '7' with case_id 'C1'
     * removes both the row with case_initial_rowid 7 and the row with case_id C1 for that
     * employee.
     */
    @Query("DELETE FROM table_cases WHERE (case_initial_rowid = :row_id OR case_id=:case_id) AND emp_id=:empid")
    void deleteRowFromCasesTable(String row_id,String case_id,String  empid);

    /**
     * Runs the same statement as deleteCaseFromCasesTable.
     */
    @Query("DELETE FROM table_cases WHERE case_id=:case_id AND emp_id=:empid")
    void deleteRowFromCasesTableByCaseid(String case_id,String empid);


    @Query("DELETE FROM table_cases WHERE case_id = :case_id AND emp_id=:empid")
    void deleteCaseFromCasesTable(String case_id,String empid);

    /**
     * Removes every linked-image record of a folder regardless of its case_id or upload state.
     */
    @Query("DELETE FROM table_link_images WHERE foldername=:foldername")
    void deleteLinkedImagesByFolderName(String foldername);

    /**
     * Matches on case_id only, so linked images whose case_id has not been filled in by
     * updateLinkedImages(foldername, case_id) are not removed.
     */
    @Query("DELETE FROM table_link_images WHERE case_id = :case_id")
    void deleteLinkedImages(String case_id);

    /**
     * Returns only images of the case still flagged uploaded='n'; rows with any other value,
     * including NULL, are excluded, so this yields the pending uploads.
     */
    @Query("SELECT * FROM table_link_images where case_id=:case_id AND uploaded='n'")
    List<LinkImages> getlinkedImages(String case_id);

    /**
     * Applies the same pending filter, further narrowed to one folder.
     */
    @Query("SELECT * FROM table_link_images where case_id=:case_id And foldername=:foldername AND uploaded='n'")
    List<LinkImages> getlinkedImages(String case_id,String foldername);

    /**
     * Assigns one case id to every linked image of the folder, overwriting any case id those rows
     * already had; this is what lets getlinkedImages(case_id) find them.
     */
    @Query("UPDATE table_link_images SET case_id=:case_id WHERE foldername=:foldername")
    void updateLinkedImages(String foldername,String case_id);

    /**
     * Sets the upload flag of one image of a case, and any value other than 'n' drops the image
     * from getlinkedImages results. It differs from the two-argument overload only by arity, so
     * the argument order must be case id, then path, then flag.
     */
    @Query("UPDATE table_link_images SET uploaded=:uploaded WHERE case_id = :case_id AND image_path=:path")
    void updateLinkedImages(String case_id,String path,String uploaded);

    /**
     * Default ABORT strategy: a template whose primary key is already stored makes this throw.
     */
    @Insert
    void insertTemplate(TemplateData templatedata);

    /**
     * Room runs the list insert inside one transaction, so a single conflicting template aborts
     * and rolls back the whole batch.
     */
    @Insert
    void insertAllTemplate(List<TemplateData> templatedata);

    /**
     * Matches on template, client and product sub type together; returns null if any of the three
     * differs from the stored row.
     */
    @Query("SELECT * FROM table_template WHERE  template_id=:template_id AND client_id=:client_id AND product_sub_type_id=:product_sub_type_id")
    TemplateData getTemplate(String template_id,String client_id,String product_sub_type_id);

    /**
     * Looks up by template id alone; if several rows share the id, the first row SQLite yields is
     * returned.
     */
    @Query("SELECT * FROM table_template WHERE  template_id=:template_id")
    TemplateData getTemplate(String template_id);


    /**
     * Runs exactly the same query as getTemplate(String).
     */
    @Query("SELECT * FROM table_template WHERE  template_id=:template_id")
    TemplateData getTemplateByID(String template_id);

    /**
     * Finds a template from six selection ids, each compared for equality. A NULL stored in any of
     * these columns never matches, and when several rows match only the first is returned.
     */
    @Query("SELECT * FROM table_template WHERE product_category_id=:cat_id AND product_type_id=:type_id AND business_type_id=:business_id AND service_type_id=:service_id AND client_id=:client_id AND product_sub_type_id=:product_sub_id")
    TemplateData getTemplateData(String cat_id,String type_id,String business_id,String service_id,String client_id,String product_sub_id);

    /**
     * Empties table_template; the overload taking a TemplateData removes only the row whose
     * primary key matches that object.
     */
    @Query("DELETE FROM table_template")
    void deleteTemplate();

    @Delete
    void deleteTemplate(TemplateData templatedata);


    /**
     * Rewrites the row whose primary key equals the object's; if no such row exists nothing
     * changes and no error is raised.
     */
    @Update
    void updateTemplate(TemplateData templatedata);




    /**
     * Lists one user's BGV cases, ordered ascending by the stored u_date value.
     */
    @Query("SELECT * FROM table_bgv_create_case WHERE user_id=:emp_id ORDER BY u_date ASC")
    List<BGVCreateCase> getAllBGVCases(String emp_id);

    /**
     * getBGVCaseByCaseid runs the same statement; both return null when the case id is stored only
     * for another user.
     */
    @Query("SELECT * FROM table_bgv_create_case WHERE case_id =:case_id AND user_id=:emp_id")
    BGVCreateCase getBGVCase(String case_id,String emp_id);


    @Query("SELECT * FROM table_bgv_create_case WHERE case_id=:caseid AND user_id=:emp_id")
    BGVCreateCase getBGVCaseByCaseid(String caseid,String emp_id);

    /**
     * Reads from table_case_images, the same image table used for ordinary cases, filtering only
     * by case_id.
     */
    @Query("SELECT * FROM table_case_images where case_id=:case_id")
    List<CaseImages> getBGVCaseImages(String case_id);

    /**
     * Keeps only rows tagged exactly 'Audio'; with SQLite's default BINARY collation the
     * comparison is case-sensitive.
     */
    @Query("SELECT * FROM table_case_images where case_id=:case_id AND image_tag='Audio'")
    List<CaseImages> getBGVCaseImagesAudio(String case_id);


    /**
     * Status-1 BGV cases at any step except 4. Together with getOfflineBGVCases this splits
     * status-1 rows on steps, and a row with NULL steps appears in neither, since comparisons with
     * NULL are not true.
     */
    @Query("SELECT * FROM table_bgv_create_case WHERE status=1 AND steps!=4 AND user_id=:emp_id ORDER BY u_date ASC")
    List<BGVCreateCase> getCIPBGVCases(String emp_id);

    @Query("SELECT * FROM table_bgv_create_case WHERE status=1 AND steps=4 AND user_id=:emp_id ORDER BY u_date ASC")
    List<BGVCreateCase> getOfflineBGVCases(String emp_id);

    /**
     * Returns the SQLite rowid of the new row. updateBGVCaseOfflineByRowId and
     * deleteBGVCaseByRowId take that id as an int, so the long has to be narrowed to fit.
     */
    @Insert
    long insertBGVCase(BGVCreateCase createCase);

    /**
     * Changes only the steps column; steps is bound as a String here, while the listing queries
     * compare it with integers such as 4.
     */
    @Query("UPDATE table_bgv_create_case SET steps=:steps WHERE case_id = :case_id AND user_id=:emp_id")
    void updateBGVCase(String steps, String case_id,String emp_id);

    /**
     * Broadest BGV save: writes QC template fields, form values into field_values_new, template
     * data, image status, step, update date, the four screen flags and submit time for one user's
     * case. Every argument except the flags is a String bound by name, so two same-typed arguments
     * swapped at the call site land in the wrong columns without any error.
     */
    @Query("UPDATE table_bgv_create_case SET qc_template_id=:qc_template_id,qc_template_values=:qc_template_values,field_values_new=:field_values, template_data=:template_data,img_status=:img_status,steps=:steps,u_date=:c_date, screen_1_flag = :screen1_flag , screen_2_flag = :screen2_flag , screen_3_flag = :screen3_flag, screen_4_flag = :screen4_flag, submit_initiated_at =:submitted_at WHERE case_id = :case_id AND user_id=:emp_id")
    void updateBGVCaseOffline(String qc_template_id,String qc_template_values,String field_values,String template_data, String steps, String c_date, String case_id, String img_status, boolean screen1_flag, boolean screen2_flag, boolean screen3_flag, boolean screen4_flag,String emp_id, String submitted_at);

    /**
     * Same statement without the QC columns; Room tells these overloads apart by parameter count
     * and types.
     */
    @Query("UPDATE table_bgv_create_case SET field_values_new=:field_values, template_data=:template_data,img_status=:img_status,steps=:steps,u_date=:c_date, screen_1_flag = :screen1_flag , screen_2_flag = :screen2_flag , screen_3_flag = :screen3_flag, screen_4_flag = :screen4_flag, submit_initiated_at =:submitted_at WHERE case_id = :case_id AND user_id=:emp_id")
    void updateBGVCaseOffline(String field_values,String template_data, String steps, String c_date, String case_id, String img_status, boolean screen1_flag, boolean screen2_flag, boolean screen3_flag, boolean screen4_flag,String emp_id, String submitted_at);

    /**
     * Saves only progress data (image status, step, date, flags, submit time) keyed by case_id;
     * form values and template data keep their stored values.
     */
    @Query("UPDATE table_bgv_create_case SET img_status=:img_status,steps=:steps,u_date=:c_date, screen_1_flag = :screen1_flag , screen_2_flag = :screen2_flag , screen_3_flag = :screen3_flag, screen_4_flag = :screen4_flag, submit_initiated_at =:submitted_at WHERE case_id = :case_id AND user_id=:emp_id")
    void updateBGVCaseOffline(String steps, String c_date, String case_id, String img_status, boolean screen1_flag, boolean screen2_flag, boolean screen3_flag, boolean screen4_flag,String emp_id, String submitted_at);

    /**
     * Same as the update above, for a row that has no server case id yet: it is keyed by its row id.
     */
    @Query("UPDATE table_bgv_create_case SET img_status=:img_status,steps=:steps,u_date=:c_date, screen_1_flag = :screen1_flag , screen_2_flag = :screen2_flag , screen_3_flag = :screen3_flag, screen_4_flag = :screen4_flag, submit_initiated_at =:submitted_at WHERE `rowid` = :rowid AND user_id=:emp_id")
    void updateBGVCaseOfflineByRowId(String steps, String c_date, int rowid, String img_status, boolean screen1_flag, boolean screen2_flag, boolean screen3_flag, boolean screen4_flag,String emp_id, String submitted_at);

    /**
     * Replaces template data and id by case_id alone, without a user filter, so the row of every
     * user holding that case id is changed.
     */
    @Query("UPDATE table_bgv_create_case SET template_data=:template_data,template_id=:template_id WHERE case_id = :case_id")
    void updateBGVCaseTempalateData(String case_id, String template_data,String template_id);


    /**
     * Removes only the given user's row; another user's BGV case with the same case_id remains.
     */
    @Query("DELETE FROM table_bgv_create_case WHERE case_id = :case_id and user_id=:emp_id")
    void deleteBGVCaseByCaseId(String case_id,String emp_id);

    /**
     * The rowid column is backquoted in some queries and bare in others; both forms refer to
     * SQLite's built-in row id.
     */
    @Query("DELETE FROM table_bgv_create_case WHERE `rowid` = :rowid and user_id=:emp_id")
    void deleteBGVCaseByRowId(int rowid,String emp_id);




    /**
     * Every create-case row of the user, ordered ascending by u_date.
     */
    @Query("SELECT * FROM table_create_case WHERE user_id=:emp_id ORDER BY u_date ASC")
    List<CreateCase> getAllCases(String emp_id);


    /**
     * Same as getAllCases narrowed to one proposal_id.
     */
    @Query("SELECT * FROM table_create_case WHERE user_id=:emp_id and proposal_id=:proposal_id ORDER BY u_date ASC")
    List<CreateCase> getAllCasesProposal(String emp_id,String proposal_id);

    /**
     * Projects only the name column, so Room returns plain Strings rather than AliasList objects.
     */
    @Query("SELECT name FROM table_alias_list")
    List<String> getAllAliasList();

    /**
     * Empties table_cases for all employees, unlike the per-employee deletes on that table.
     */
    @Query("DELETE FROM table_cases")
    void deleteUploadingTableCases();


    /**
     * Takes the row id as an int, while getCaseByRowid takes a String; SQLite applies the rowid's
     * integer affinity to the bound text, so a numeric string such as '12' finds the same row as
     * 12.
     */
    @Query("SELECT * FROM table_create_case WHERE `rowid` =:rowid AND user_id=:emp_id")
    CreateCase getCase(int rowid,String emp_id);


    @Query("SELECT * FROM table_create_case WHERE rowid=:rowid AND user_id=:emp_id")
    CreateCase getCaseByRowid(String rowid,String emp_id);

    /**
     * Has no user filter: returns the row with that rowid whichever user owns it, or null.
     */
    @Query("SELECT * FROM table_create_case WHERE rowid=:rowid ")
    CreateCase getCaseByRowid(String rowid);

    /**
     * Returns null when the user has no row with that case id.
     */
    @Query("SELECT * FROM table_create_case WHERE case_id=:caseid AND user_id=:emp_id")
    CreateCase getCaseByCaseid(String caseid,String emp_id);

    /**
     * Finds a case by folder name with no user filter; if several rows share the folder name, the
     * first is returned.
     */
    @Query("SELECT * FROM table_create_case WHERE foldername=:foldername ")
    CreateCase getCaseByFolderName(String foldername);

    /**
     * Takes emp_id first and proposal_id second; returns the first matching row, or null.
     */
    @Query("SELECT * FROM table_create_case WHERE proposal_id=:proposal_id AND user_id=:emp_id")
    CreateCase getMnovaCases(String emp_id,String proposal_id);

    /**
     * Returns the new row's SQLite rowid, which the rowid-keyed methods of this interface accept
     * as an int or a String.
     */
    @Insert
    long insertCase(CreateCase createCase);

    /**
     * status is bound from a String, while the listing queries compare it with the integers 1, 14
     * and 15.
     */
    @Query("UPDATE table_create_case SET status=:status WHERE `rowid` = :rowid AND user_id=:emp_id")
    void updateStatus(String status,int rowid,String emp_id);

    @Query("UPDATE table_create_case SET steps=:steps WHERE `rowid` = :rowid AND user_id=:emp_id")
    void updateStep(String steps,int rowid,String emp_id);

    /**
     * Updates by rowid alone with no user check; the rowid is passed as a String here.
     */
    @Query("UPDATE table_create_case SET from_mode=:from_mode, submit_initiated_at =:submitted_at WHERE rowid = :rowid")
    void updateXpressCaseMode(String from_mode, String rowid,String submitted_at);


    /**
     * Executes exactly the same UPDATE as the updateCaseOffline overload that also takes
     * offline_id. It writes case_id and offline_id as well, so passing null for either stores NULL
     * in that column.
     */
    @Query("UPDATE table_create_case SET field_values=:field_values, template_data=:template_data,img_status=:img_status,steps=:steps,u_date=:c_date, case_id = :case_id ,offline_id = :offline_id, screen_1_flag = :screen1_flag , screen_2_flag = :screen2_flag , screen_3_flag = :screen3_flag, screen_4_flag = :screen4_flag WHERE `rowid` = :rowid AND user_id=:emp_id")
    void updateCaseOfflineCaseAutoID(String field_values,String template_data, String steps, String c_date, String case_id, String offline_id, int rowid, String img_status, boolean screen1_flag, boolean screen2_flag, boolean screen3_flag, boolean screen4_flag,String emp_id);


    /**
     * Sets only step, date and case id, leaving form data, flags and submit time as they are.
     */
    @Query("UPDATE table_create_case SET steps=:steps,u_date=:c_date, case_id = :case_id WHERE `rowid` = :rowid AND user_id=:emp_id")
    void updateCaseOffline(String steps, String c_date, String case_id, int rowid, String emp_id);

    /**
     * Full save by rowid without submit time; submit_initiated_at keeps its previous value.
     */
    @Query("UPDATE table_create_case SET field_values=:field_values, template_data=:template_data,img_status=:img_status,steps=:steps,u_date=:c_date, case_id = :case_id , screen_1_flag = :screen1_flag , screen_2_flag = :screen2_flag , screen_3_flag = :screen3_flag, screen_4_flag = :screen4_flag WHERE `rowid` = :rowid AND user_id=:emp_id")
    void updateCaseOffline(String field_values,String template_data, String steps, String c_date, String case_id, int rowid, String img_status, boolean screen1_flag, boolean screen2_flag, boolean screen3_flag, boolean screen4_flag,String emp_id);


    /**
     * Sets the same columns as the previous overload plus submit_initiated_at, but with img_status
     * before steps and case_id after rowid. Because these are all Strings, callers must follow
     * this exact order.
     */
    @Query("UPDATE table_create_case SET field_values=:field_values, template_data=:template_data,img_status=:img_status,steps=:steps,u_date=:c_date, case_id = :case_id , screen_1_flag = :screen1_flag , screen_2_flag = :screen2_flag , screen_3_flag = :screen3_flag, screen_4_flag = :screen4_flag, submit_initiated_at =:submitted_at WHERE `rowid` = :rowid AND user_id=:emp_id")
    void updateCaseOffline(String field_values,String template_data, String img_status, String steps, String c_date, int rowid, String case_id,  boolean screen1_flag, boolean screen2_flag, boolean screen3_flag, boolean screen4_flag, String submitted_at,String emp_id);


    /**
     * Like the full save without submit time, but it also writes offline_id.
     */
    @Query("UPDATE table_create_case SET field_values=:field_values, template_data=:template_data,img_status=:img_status,steps=:steps,u_date=:c_date, case_id = :case_id ,offline_id = :offline_id, screen_1_flag = :screen1_flag , screen_2_flag = :screen2_flag , screen_3_flag = :screen3_flag, screen_4_flag = :screen4_flag WHERE `rowid` = :rowid AND user_id=:emp_id")
    void updateCaseOffline(String field_values,String template_data, String steps, String c_date, String case_id, String offline_id, int rowid, String img_status, boolean screen1_flag, boolean screen2_flag, boolean screen3_flag, boolean screen4_flag,String emp_id);


    /**
     * Full save by rowid that also stores submit time and screen_4_data; screen_2_data is written
     * only by the QC overload.
     */
    @Query("UPDATE table_create_case SET field_values=:field_values, template_data=:template_data,img_status=:img_status,steps=:steps,u_date=:c_date, case_id = :case_id , screen_1_flag = :screen1_flag , screen_2_flag = :screen2_flag , screen_3_flag = :screen3_flag, screen_4_flag = :screen4_flag, submit_initiated_at =:submitted_at, screen_4_data = :screen_4_data WHERE `rowid` = :rowid AND user_id=:emp_id")
    void updateCaseOffline(String field_values,String template_data, String steps, String c_date, String case_id, int rowid, String img_status, boolean screen1_flag, boolean screen2_flag, boolean screen3_flag, boolean screen4_flag,String emp_id,String submitted_at, String screen_4_data);


    /**
     * Deletes rows matching either the case id or the rowid, limited to the user by the
     * parentheses. Example: case_id 'C9' with rowid 12 deletes both the user's row with case_id C9
     * and the user's row with rowid 12.
     */
    @Query("DELETE FROM table_create_case WHERE (case_id = :case_id OR rowid = :rowid) and user_id=:emp_id")
    void deleteCaseByCaseId(String case_id,int rowid,String emp_id);

    @Query("DELETE FROM table_create_case WHERE case_id = :case_id and user_id=:emp_id")
    void deleteCaseByCaseId(String case_id,String emp_id);

    @Query("DELETE FROM table_create_case WHERE  `rowid` = :row_id and user_id=:emp_id")
    void deleteCaseByRowID(int row_id,String emp_id);

    /**
     * Wipes every create-case row of one user; other users' rows remain.
     */
    @Query("DELETE FROM table_create_case where user_id=:emp_id")
    void deleteCaseTable(String emp_id);

    /**
     * Full save by rowid that includes the QC template columns, submit time and screen_2_data.
     */
    @Query("UPDATE table_create_case SET qc_template_id=:qc_template_id,qc_template_values=:qc_template_values,field_values=:field_values, template_data=:template_data,img_status=:img_status,steps=:steps,u_date=:c_date, case_id = :case_id , screen_1_flag = :screen1_flag , screen_2_flag = :screen2_flag , screen_3_flag = :screen3_flag, screen_4_flag = :screen4_flag, submit_initiated_at =:submitted_at, screen_2_data = :screen_2_data WHERE `rowid` = :rowid AND user_id=:emp_id")
    void updateCaseOffline(String qc_template_id,String qc_template_values,String field_values,String template_data, String steps, String c_date, String case_id,int rowid, String img_status, boolean screen1_flag, boolean screen2_flag, boolean screen3_flag, boolean screen4_flag,String emp_id,String submitted_at, String screen_2_data);

    /**
     * Case-id keyed save of the QC, form, progress and flag columns without screen_2_data. It uses
     * its own parameter order: img_status before steps, and submit time before the flags.
     */
    @Query("UPDATE table_create_case SET qc_template_id=:qc_template_id,qc_template_values=:qc_template_values,field_values=:field_values, template_data=:template_data,img_status=:img_status,steps=:steps,u_date=:c_date , screen_1_flag = :screen1_flag , screen_2_flag = :screen2_flag , screen_3_flag = :screen3_flag, screen_4_flag = :screen4_flag, submit_initiated_at =:submitted_at WHERE case_id=:case_id AND user_id=:emp_id")
    void updateCaseOfflineByCaseId(String qc_template_id,String qc_template_values,String field_values,String template_data,String img_status, String steps,String c_date,String submitted_at,boolean screen1_flag,boolean screen2_flag, boolean screen3_flag,boolean screen4_flag,String case_id,String emp_id);

    /**
     * Same columns plus screen_2_data, in yet another order: steps, c_date and case_id come before
     * img_status, and emp_id comes before submit time.
     */
    @Query("UPDATE table_create_case SET qc_template_id=:qc_template_id,qc_template_values=:qc_template_values,field_values=:field_values, template_data=:template_data,img_status=:img_status,steps=:steps,u_date=:c_date , screen_1_flag = :screen1_flag , screen_2_flag = :screen2_flag , screen_3_flag = :screen3_flag, screen_4_flag = :screen4_flag, submit_initiated_at =:submitted_at,screen_2_data= :screen_2_data WHERE case_id=:case_id AND user_id=:emp_id")
    void updateCaseOfflineByCaseId(String qc_template_id,String qc_template_values,String field_values,String template_data, String steps,String c_date,String case_id,String img_status,boolean screen1_flag,boolean screen2_flag, boolean screen3_flag, boolean screen4_flag,String emp_id,String submitted_at,String screen_2_data);

    /**
     * Case-id keyed save of form data, progress and flags only; the QC columns and submit time are
     * left alone.
     */
    @Query("UPDATE table_create_case SET field_values=:field_values, template_data=:template_data,img_status=:img_status,steps=:steps,u_date=:c_date , screen_1_flag = :screen1_flag , screen_2_flag = :screen2_flag , screen_3_flag = :screen3_flag, screen_4_flag = :screen4_flag WHERE case_id=:case_id AND user_id=:emp_id")
    void updateCaseOfflineByCaseId(String field_values,String template_data, String steps, String c_date, String case_id, String img_status, boolean screen1_flag, boolean screen2_flag, boolean screen3_flag, boolean screen4_flag,String emp_id);

    /**
     * Case-id keyed save that also writes submit time and screen_4_data.
     */
    @Query("UPDATE table_create_case SET field_values=:field_values, template_data=:template_data,img_status=:img_status,steps=:steps,u_date=:c_date , screen_1_flag = :screen1_flag , screen_2_flag = :screen2_flag , screen_3_flag = :screen3_flag, screen_4_flag = :screen4_flag, submit_initiated_at =:submitted_at,screen_4_data = :screen_4_data WHERE case_id=:case_id AND user_id=:emp_id")
    void updateCaseOfflineByCaseId(String field_values,String template_data, String steps, String c_date, String case_id, String img_status, boolean screen1_flag, boolean screen2_flag, boolean screen3_flag, boolean screen4_flag,String emp_id,String submitted_at, String screen_4_data);

    /**
     * Stores vahan_data for a case. The six-argument updateCase writes template and progress
     * columns instead, and the two are told apart only by argument count.
     */
    @Query("UPDATE table_create_case SET vahan_data=:vahan_data WHERE case_id = :case_id AND user_id=:emp_id")
    void updateCase(String case_id,String vahan_data,String emp_id);

    @Query("UPDATE table_create_case SET template_data=:template_data,img_status=:img_status,steps=:steps,u_date=:c_date WHERE case_id = :case_id AND user_id=:emp_id")
    void updateCase(String template_data,String img_status, String steps, String c_date, String case_id,String emp_id);

    /**
     * Has no user filter: every row with this case id gets the appointment value.
     */
    @Query("UPDATE table_create_case SET appointment_date_time=:appointment_datetime WHERE case_id = :case_id")
    void updateCaseAppointment(String case_id, String appointment_datetime);

    /**
     * Takes its arguments as steps, user, submit time, rowid, which differs from the order in
     * updateStep.
     */
    @Query("UPDATE table_create_case SET steps=:steps, submit_initiated_at =:submitted_at WHERE `rowid` = :rowid AND user_id=:emp_id")
    void updateCaseSteps(String steps,String emp_id,String submitted_at,int rowid);

    /**
     * Has no user filter, like updateBGVCaseTempalateData for BGV cases.
     */
    @Query("UPDATE table_create_case SET template_data=:template_data,template_id=:template_id WHERE case_id = :case_id")
    void updateCasedTempalateData(String case_id, String template_data,String template_id);

    /**
     * Status-1 cases whose step is neither 4 nor 18, newest u_date first; rows with NULL status or
     * steps are excluded.
     */
    @Query("SELECT * FROM table_create_case WHERE status=1 AND steps!=4 AND steps!=18 AND user_id=:emp_id ORDER BY u_date DESC")
    List<CreateCase> getCIPCases(String emp_id);

    @Query("SELECT * FROM table_create_case WHERE status=1 AND steps!=4 AND steps!=18 AND user_id=:emp_id AND proposal_id=:proposalID ORDER BY u_date DESC")
    List<CreateCase> getCIPCases(String emp_id,String proposalID);


    /**
     * Status-1 cases at step 4, oldest first; with getCIPCases these cover status-1 rows except
     * those at step 18.
     */
    @Query("SELECT * FROM table_create_case WHERE status=1 AND steps=4 AND user_id=:emp_id ORDER BY u_date ASC")
    List<CreateCase> getOfflineCases(String emp_id);

    @Query("SELECT * FROM table_create_case WHERE status=1 AND steps=4 AND user_id=:emp_id and proposal_id=:proposal_id ORDER BY u_date ASC")
    List<CreateCase> getOfflineCasesMnova(String emp_id,String proposal_id);

    /**
     * AND binds tighter than OR, so the condition reads (status=1 AND steps=4) OR steps=18, then
     * ANDed with the user. A step-18 row is returned whatever its status: a row with status 14 and
     * steps 18 is included, while one with status 14 and steps 4 is not.
     */
    @Query("SELECT * FROM table_create_case WHERE (status=1 AND steps=4 OR steps=18) AND user_id=:emp_id ORDER BY u_date ASC")
    List<CreateCase> getOfflineCustomerCases(String emp_id);

    /**
     * Returns every case of the user whose status is not 1, 14 or 15; NULL-status rows are
     * excluded because each != test is then unknown.
     */
    @Query("SELECT * FROM table_create_case WHERE status!=1 AND status!=14 AND status!=15 AND user_id=:emp_id ORDER BY u_date ASC")
    List<CreateCase> getRequestedCases(String emp_id);

    /**
     * Status 15 only, newest first.
     */
    @Query("SELECT * FROM table_create_case WHERE status=15 AND user_id=:emp_id ORDER BY u_date DESC")
    List<CreateCase> getDirectCases(String emp_id);

    /**
     * Status 14 only, newest first.
     */
    @Query("SELECT * FROM table_create_case WHERE status=14 AND user_id=:emp_id ORDER BY u_date DESC")
    List<CreateCase> getExpressCases(String emp_id);


    /**
     * Has no status filter: any row not at step 4, including step 18, newest first.
     */
    @Query("SELECT * FROM table_create_case WHERE steps!=4 AND user_id=:emp_id ORDER BY u_date DESC")
    List<CreateCase> getAllCIPCases(String emp_id);

    /**
     * Skips rows whose notify_date is empty and, because NULL != '' is not true, rows where it is
     * NULL; the rest are ordered ascending by the stored value.
     */
    @Query("SELECT * FROM table_create_case WHERE notify_date !='' AND user_id=:emp_id ORDER BY notify_date ASC")
    List<CreateCase> getNotifyDate(String emp_id);

    /**
     * Default ABORT conflict: inserting a user whose key already exists throws, and updateUserData
     * changes an existing row instead.
     */
    @Insert
    void insertUserData(UserApiData userData);

    /**
     * Wraps the query in an RxJava Maybe, so it runs when subscribed rather than at call time.
     */
    @Query("SELECT * FROM table_user_detail")
    Maybe<List<UserApiData>> getUserData();

    @Update
    void updateUserData(UserApiData userData);

    /**
     * Clears every user row; deleteUserData(UserApiData) removes only the row with that object's
     * primary key.
     */
    @Query("DELETE FROM table_user_detail")
    void deleteUserData();

    @Insert
    void insertCaseImages(CaseImages caseImages);

    /**
     * Although the parameter is named regno, the query matches case_row_id.
     */
    @Query("SELECT * FROM table_case_images WHERE case_row_id=:regno")
    List<CaseImages> getCaseImagesData(String regno);

    /**
     * Returns the first image with that path, or null.
     */
    @Query("SELECT * FROM table_case_images WHERE image_path=:path")
    CaseImages getCaseImagesDataByPath(String path);

    @Query("SELECT * FROM table_case_images where case_id=:case_id")
    List<CaseImages> getCaseImages(String case_id);

    /**
     * Finds images stored under either identifier, so it works both before and after
     * updateCaseImages copies the case id onto the rows.
     */
    @Query("SELECT * FROM table_case_images where case_id=:case_id or case_row_id=:rowid")
    List<CaseImages> getCaseImages(String case_id,String rowid);


    @Query("SELECT * FROM table_case_images where  case_row_id=:rowid")
    List<CaseImages> getCaseImagesByRow(String rowid);
    /**
     * Matches case_row_id (passed as regno) and the image path; a row whose case_row_id differs is
     * not updated even if its case_id fits.
     */
    @Query("UPDATE table_case_images SET uploaded=:uploaded WHERE case_row_id = :regno AND image_path=:imagepath")
    void updateCaseImageData(String regno, String imagepath, String uploaded);

    @Query("Delete FROM table_case_images WHERE  image_path=:path")
    void deleteCaseImagesBypath(String path);


    /**
     * Targets table_case_images_offline; updateCaseImages does the same for table_case_images, and
     * each call updates only its own table.
     */
    @Query("UPDATE table_case_images_offline SET case_id=:case_id WHERE case_row_id = :rowid")
    void updateCaseImagesOffline(String case_id, String rowid);

    /**
     * Copies the case id onto every image of one local row id, overwriting any previous case_id.
     */
    @Query("UPDATE table_case_images SET case_id=:case_id WHERE case_row_id = :rowid")
    void updateCaseImages(String case_id, String rowid);

    /**
     * Default ABORT strategy; insertOnlyFeatureImage uses REPLACE to overwrite a conflicting row
     * instead.
     */
    @Insert
    void insertFeatureIcons(FeatureIcons icon);

    @Insert
    void insertAllFeatureIcons(List<FeatureIcons> icon);
    /**
     * REPLACE deletes any row whose key conflicts and inserts this one, so calling it twice with
     * the same key leaves a single row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOnlyFeatureImage(FeatureIcons icon);

    /**
     * Deletes exactly the icon ids 1, 2 and 9, whatever their type or screen.
     */
    @Query("DELETE FROM table_feature_icons WHERE  icon_id in (1,2,9)")
    void deleteFeatureIconsByList();

    /**
     * Room expands the list into one bound placeholder per element inside the IN clause.
     */
    @Query("DELETE FROM table_feature_icons WHERE  icon_id in (:list)")
    void deleteFeatureIconsByList(List<Integer> list);



    /**
     * Removes icons only when both the image URL and the source screen match.
     */
    @Query("Delete FROM table_feature_icons WHERE imageurl=:image_url AND fromscreen=:fromscreen")
    void delFeatureImage(String image_url,String fromscreen);


    @Query("DELETE FROM table_feature_icons")
    void deleteFeatureIcons();

    /**
     * Removes icons of one type from one screen; the single-argument overload removes that type
     * from every screen.
     */
    @Query("DELETE FROM table_feature_icons WHERE fromscreen=:fromscreen And type=:type")
    void deleteFeatureIcons(String fromscreen,String type);

    /**
     * Emits the icons matching both id and type when subscribed; the id is bound as a String here,
     * although the IN-list delete takes Integers.
     */
    @Query("SELECT * FROM table_feature_icons WHERE icon_id=:id AND type=:type")
    Single<List<FeatureIcons>> getImage(String id,String type);

    @Query("DELETE FROM table_feature_icons WHERE  type=:type")
    void deleteFeatureIcons(String type);

    @Insert
    void insertCaseImagesOffline(CaseImagesOffline caseImages);

    /**
     * Reads offline image rows by folder name only; rows of other folders are excluded.
     */
    @Query("SELECT * FROM table_case_images_offline where  foldername=:foldername")
    List<CaseImagesOffline> getCaseImagesOfflineByFoldername(String foldername);

    @Query("DELETE FROM table_case_images_offline WHERE  case_id=:caseid")
    void deleteCaseImagesOfflineByCaseId( String caseid);

    @Query("DELETE FROM table_case_images_offline WHERE  case_row_id=:rowid")
    void deleteCaseImagesOfflineByRowId(String rowid);

    /**
     * Within one folder, deletes rows matching either the case id or the row id.
     */
    @Query("DELETE FROM table_case_images_offline WHERE (case_id = :case_id OR case_row_id=:rowid) AND foldername=:foldername")
    void deleteCaseImagesOffline(String case_id, String rowid,String foldername);



    /**
     * Removes images by case_id only, so rows still known solely by case_row_id are kept, whereas
     * deleteCaseImages(case_id, rowid) removes both kinds.
     */
    @Query("DELETE FROM table_case_images WHERE case_id = :case_id")
    void deleteAllCaseImages(String case_id);

    /**
     * The extra image_tag!='Audio' test keeps audio rows: with img_tag 'Audio' the two conditions
     * contradict and nothing is deleted, while with any other tag only rows of that tag under
     * either id are removed.
     */
    @Query("DELETE FROM table_case_images WHERE (case_id = :case_id OR case_row_id=:rowid) AND image_tag=:img_tag AND image_tag!='Audio'")
    void deleteCaseImages(String case_id, String rowid,String img_tag);

    @Query("DELETE FROM table_case_images WHERE case_id = :case_id OR case_row_id=:rowid")
    void deleteCaseImages(String case_id, String rowid);

    @Query("DELETE FROM table_case_images WHERE  case_id=:caseid")
    void deleteCaseImagesByCaseId( String caseid);

    @Query("DELETE FROM table_case_images WHERE  case_row_id=:rowid")
    void deleteCaseImagesByRowId(String rowid);

    /**
     * Default ABORT on key conflict.
     */
    @Insert
    void insertFolder(Folder folder);


    /**
     * Folders with the given sync flag, leaving out those whose is_linked is 2, ordered ascending
     * by updated_at.
     */
    @Query("SELECT * FROM table_folder  WHERE is_sync=:issync AND is_linked!=2 ORDER BY updated_at ASC")
    List<Folder> getSyncdFolder(String issync);

    @Query("SELECT * FROM table_folder WHERE foldername=:foldername")
    Folder getFolder(String foldername);

    /**
     * Folders that either carry the given sync flag or have is_linked '2', so rows that
     * getSyncdFolder leaves out for their link state are included here.
     */
    @Query("SELECT * FROM table_folder WHERE is_sync=:issync or is_linked='2' ORDER BY updated_at ASC")
    List<Folder> getAllFolder(String issync);


    /**
     * Sets is_linked on one folder; the one-argument overload changes every folder currently at
     * '2', and the three-argument one also sets case_id.
     */
    @Query("UPDATE table_folder SET is_linked=:is_sync  WHERE foldername = :foldername")
    void updatefolderImageLinkSync(String is_sync,String foldername);


    /**
     * Bulk reset: only rows whose is_linked is '2' change, and they all take the given value.
     */
    @Query("UPDATE table_folder SET is_linked=:is_sync  WHERE is_linked = '2'")
    void updatefolderImageLinkSync(String is_sync);

    @Query("UPDATE table_folder SET case_id=:case_id  WHERE foldername = :foldername")
    void updatefolderImageLinkSyncbyCaseid(String foldername,String case_id);

    @Query("UPDATE table_folder SET is_linked=:is_sync ,case_id=:case_id  WHERE foldername = :foldername")
    void updatefolderImageLinkSync(String is_sync, String foldername,String case_id);

    /**
     * Moves every folder whose is_sync is '2' to the new value in one statement.
     */
    @Query("UPDATE table_folder SET is_sync=:is_sync WHERE is_sync = '2'")
    void updatefolderReSync(String is_sync);

    @Query("UPDATE table_folder SET updated_at=:updated_at WHERE foldername = :foldername")
    void updatefolderTime(String updated_at,String foldername);

    /**
     * Requires both path and name to match, so a folder whose stored path differs is not updated.
     */
    @Query("UPDATE table_folder SET updated_at=:updated_at,image_captured=:image_captured  WHERE folderpath = :folderpath AND foldername=:foldername")
    void updateFolder(String updated_at,String foldername,String folderpath,String image_captured);

    /**
     * Renames a folder found by its old name and rewrites its path and name time. Rows in
     * table_link_images, table_case_images_offline or table_create_case that hold the old name are
     * not touched by this statement.
     */
    @Query("UPDATE table_folder SET foldername=:newfoldername,folderpath=:path,foldernametime=:foldernametime WHERE foldername = :oldfoldername")
    void updatefolderName(String newfoldername,String path,String foldernametime,String oldfoldername);

    /**
     * Sets the sync flag together with the update time; the two-argument overload changes only the
     * flag.
     */
    @Query("UPDATE table_folder SET is_sync=:is_sync,updated_at=:updated_at WHERE foldername = :foldername")
    void updatefolder(String is_sync,String updated_at,String foldername);


    @Query("UPDATE table_folder SET is_sync=:is_sync WHERE foldername = :foldername")
    void updatefolder(String is_sync,String foldername);


    /**
     * Sets the sync flag and sync_completed together for one folder.
     */
    @Query("UPDATE table_folder SET is_sync=:is_sync , sync_completed=:sync_completed WHERE foldername = :foldername")
    void updatefolderSync(String is_sync, String foldername,String sync_completed);

    /**
     * Removes the folder record only; its linked and captured image rows stay.
     */
    @Query("Delete FROM table_folder WHERE foldername=:foldername")
    void delFolder(String foldername);

    /**
     * REPLACE lets the same linked images be inserted again without a conflict error, keeping one
     * row per key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllLinkingImages(List<LinkImages> linkImages);
    @Insert
    void insertCaseLocation(CaseWithLatLng caseWithLatLng);

    @Query("DELETE FROM case_with_lat_lng WHERE case_id=:case_id")
    void deleteCaseLocations(String case_id);

    /**
     * Returns all recorded positions for the case, unordered.
     */
    @Query("SELECT * FROM case_with_lat_lng WHERE case_id=:case_id")
    List<CaseWithLatLng> getCaseLocations(String case_id);

    /**
     * Default ABORT inside one transaction: if any category's key already exists, the whole list
     * is rolled back, which calling deleteCategoryType first avoids.
     */
    @Insert
    void insertAllCategoryType(List<Categories> categories);

    @Query("DELETE FROM table_categories")
    void deleteCategoryType();

    /**
     * GROUP BY cat_id yields one row per category; with SELECT * SQLite fills the remaining
     * columns, such as the type fields, from an arbitrary row of each group.
     */
    @Query("SELECT * FROM table_categories GROUP BY cat_id")
    Maybe<List<Categories>> getCategories();

    /**
     * One row per type within the given category.
     */
    @Query("SELECT * FROM table_categories WHERE cat_id=:cat_id GROUP BY type_id")
    Maybe<List<Categories>> getTypeList(String cat_id);

    @Insert
    void insertCategoryType(Categories categories);


    @Query("DELETE FROM table_customer")
    void  deleteCustomerData();

    /**
     * Takes no filter, so with several rows only the first SQLite yields is used; returns null
     * when the table is empty.
     */
    @Query("SELECT * FROM table_customer")
    Customer getCustomerData();

    @Insert
    void insertCustomerData(Customer customer);

    @Delete
    void  deleteCustomerData(Customer customer);

    @Update
    void updateCustomerData(Customer customer);


    @Delete
    void deleteUserData(UserApiData userApiData);


    /**
     * Deletes a running-service record by name; the no-argument overload clears all of them.
     */
    @Query("Delete FROM table_runningservices WHERE servicename=:servicename")
    void deleteService(String servicename);

    @Query("Delete FROM table_runningservices")
    void deleteService();

    @Insert
    void insertService(RunningServices runningServices);

    /**
     * Returns null when the named service has no record.
     */
    @Query("SELECT * FROM table_runningservices WHERE servicename=:servicename")
    RunningServices getService(String servicename);

    @Insert
    void insertAllTyres(List<TyreData> tyreData);

    @Query("DELETE FROM table_tyres")
    void deleteTyres();

    /**
     * One row per tyre count, ordered by the rowid of the row SQLite kept for each group.
     */
    @Query("SELECT * FROM table_tyres  GROUP BY no_tyres ORDER BY rowid asc")
    Maybe<List<TyreData>> getNoOfTyres();

    /**
     * All rows for one tyre count, in rowid order.
     */
    @Query("SELECT * FROM table_tyres WHERE no_tyres=:noofTyres ORDER BY rowid ASC")
    Maybe<List<TyreData>> getNoOfTyresData(String noofTyres);

    @Insert
    void insertAllCities(List<Cities> cities);

    @Query("DELETE FROM table_cities")
    void deleteCities();

    /**
     * Derives states from the city table: one row per state_id, sorted by state name. getStates
     * runs the same query synchronously.
     */
    @Query("SELECT * FROM table_cities GROUP BY state_id ORDER BY state_name ASC")
    Maybe<List<Cities>> getStatesBGV();

    @Query("SELECT * FROM table_cities GROUP BY state_id ORDER BY state_name ASC")
    List<Cities> getStates();

    /**
     * Cities of one state, one row per city_id, sorted alphabetically.
     */
    @Query("SELECT * FROM table_cities WHERE state_id=:id GROUP BY city_id ORDER BY city_name ASC")
    Maybe<List<Cities>> getCities(String id);

    /**
     * First level of the make, model, variant cascade, where each level adds the previous choice
     * to its filter. Example: getMakes(cat, type) lists makes, getModels(cat, type, make) lists
     * that make's models, and getVariants adds the model id.
     */
    @Query("SELECT * FROM table_mmv WHERE cat_id=:cat_id AND type_id=:type_id GROUP BY make_id ORDER BY make_name ASC")
    Maybe<List<MMV>> getMakes(String cat_id,String type_id);

    @Query("SELECT * FROM table_mmv WHERE cat_id=:cat_id AND type_id=:type_id AND make_id=:make_id GROUP BY model_id ORDER BY model_name ASC")
    Maybe<List<MMV>> getModels(String cat_id,String type_id,String make_id);

    @Query("DELETE FROM table_pincodes")
    void deletePincodes();

    /**
     * Default ABORT inside one transaction; calling deletePincodes first keeps a key conflict from
     * rolling back the batch.
     */
    @Insert
    void insertAllPincodes(List<Pincodes> pincodes);


    /**
     * REPLACE overwrites freelancer rows with the same key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllFreeLancerData(List<FreelancerData> freelancerData);

    @Query("DELETE FROM table_freelancers_data")
    void deleteFreelancerData();

    @Query("SELECT * FROM table_freelancers_data")
    Maybe<List<FreelancerData>> getFreelancerData();

    /**
     * Filters on an exact match of the mobile string.
     */
    @Query("SELECT * FROM table_freelancers_data WHERE mobile=:mobile")
    Maybe<List<FreelancerData>> getFreelancerData(String mobile);



    /**
     * Uses REPLACE for the batch, while insertBranchUsers uses the default ABORT.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllBranchUser(List<BranchUsers> branchUsers);
    @Insert
    void insertBranchUsers(BranchUsers branchUsers);

    @Query("DELETE FROM table_branchusers")
    void deleteBranchUsers();

    /**
     * Distinct regional offices (ro_id) of a client; the other columns come from one arbitrary row
     * per office.
     */
    @Query("SELECT * FROM table_branchusers WHERE client_id=:client_id GROUP BY ro_id")
    Maybe<List<BranchUsers>> getRegionalUsers(String client_id);

    /**
     * Narrows to rows whose bm_mobile matches; the Freelancer variants filter on be_mobile
     * instead.
     */
    @Query("SELECT * FROM table_branchusers WHERE client_id=:client_id AND bm_mobile=:mobile GROUP BY ro_id")
    Maybe<List<BranchUsers>> getRegionalUsers(String client_id,String mobile);

    /**
     * Branches (bo_id) within one client and region, one row each.
     */
    @Query("SELECT * FROM table_branchusers WHERE client_id=:client_id AND ro_id=:regional_id GROUP BY bo_id")
    Maybe<List<BranchUsers>> getRegionalBranches(String client_id, String regional_id);

    @Query("SELECT * FROM table_branchusers WHERE client_id=:client_id AND ro_id=:regional_id AND bm_mobile=:mobile GROUP BY bo_id")
    Maybe<List<BranchUsers>> getRegionalBranches(String client_id, String regional_id,String mobile);

    @Query("SELECT * FROM table_branchusers WHERE client_id=:client_id AND be_mobile=:mobile GROUP BY ro_id")
    Maybe<List<BranchUsers>> getRegionalUsersFreelancer(String client_id,String mobile);

    @Query("SELECT * FROM table_branchusers WHERE client_id=:client_id AND be_mobile=:mobile GROUP BY bo_id")
    Maybe<List<BranchUsers>> getRegionalBranchesFreelancer(String client_id,String mobile);

    @Query("SELECT * FROM table_branchusers WHERE client_id=:client_id AND ro_id=:regional_id AND be_mobile=:mobile GROUP BY bo_id")
    Maybe<List<BranchUsers>> getRegionalBranchesFreelancer(String client_id, String regional_id,String mobile);

    @Query("SELECT * FROM table_branchusers WHERE client_id=:client_id GROUP BY bo_id")
    Maybe<List<BranchUsers>> getBranchUsersByCLient(String client_id);

    @Query("SELECT * FROM table_branchusers WHERE bm_mobile=:mobile GROUP BY client_id")
    Maybe<List<BranchUsers>> getBranchUsers(String mobile);

    @Query("SELECT * FROM table_branchusers WHERE bm_mobile=:mobile AND direct_case='y' GROUP BY client_id")
    Maybe<List<BranchUsers>> getBranchUsersDirect(String mobile);

    @Query("SELECT * FROM table_branchusers where direct_case='y' GROUP BY client_id")
    Maybe<List<BranchUsers>> getBranchUsersDirect();

    @Query("SELECT * FROM table_branchusers WHERE be_mobile=:mobile")
    Maybe<List<BranchUsers>> getBranchesFromBE(String mobile);

    @Query("SELECT * FROM table_branchusers WHERE bm_mobile=:mobile")
    Maybe<List<BranchUsers>> getBranchesFromBM(String mobile);

    /**
     * Uses OR, so it returns the client's branches plus any branch in that region, even one under
     * another client.
     */
    @Query("SELECT * FROM table_branchusers WHERE client_id=:client_id OR ro_id=:regional_id  GROUP BY bo_id")
    Maybe<List<BranchUsers>> getBranches(String client_id, String regional_id);

    @Query("SELECT * FROM table_branchusers WHERE be_mobile=:mobile GROUP BY client_id")
    Maybe<List<BranchUsers>> getBranchUsersFreelancer(String mobile);

    @Query("SELECT * FROM table_branchusers GROUP BY client_id")
    Maybe<List<BranchUsers>> getBranchUsers();

    /**
     * Executives of a branch across all clients, one row per be_id.
     */
    @Query("SELECT * FROM table_branchusers WHERE bo_id=:bo_id  GROUP BY be_id")
    Maybe<List<BranchUsers>> getBranchExecutives(String bo_id);

    /**
     * Active executives only: be_active must be non-NULL and different from '0'.
     */
    @Query("SELECT * FROM table_branchusers WHERE client_id=:client_id AND ro_id=:regional_id AND bo_id=:branch_id AND bm_id=:bm_id And be_active!='0' GROUP BY be_id")
    Maybe<List<BranchUsers>> getBranchExecutives(String client_id, String regional_id, String branch_id, String bm_id);

    /**
     * Managers of a branch whose bm_active is neither '0' nor NULL, one row per bm_id.
     */
    @Query("SELECT * FROM table_branchusers WHERE client_id=:client_id  AND bo_id=:branch_id AND bm_active!='0' GROUP BY bm_id")
    Maybe<List<BranchUsers>> getBranchMangers(String client_id, String branch_id);

    /**
     * Compares bo_id with the value passed as regional_id; there is no grouping, so every user row
     * of that branch is returned.
     */
    @Query("SELECT * FROM table_branchusers WHERE client_id=:client_id AND bo_id=:regional_id")
    List<BranchUsers> getCRBranches(String client_id, String regional_id);

    /**
     * Same statement as the no-argument getBranchUsers, returned synchronously.
     */
    @Query("SELECT * FROM table_branchusers GROUP BY client_id")
    List<BranchUsers> getClientUsers();

    /**
     * Matches bo_id against regional_id and bm_id against branch_id, as passed.
     */
    @Query("SELECT * FROM table_branchusers WHERE client_id=:client_id AND bo_id=:regional_id AND bm_id=:branch_id")
    List<BranchUsers> getCRBMangers(String client_id, String regional_id, String branch_id);

    /**
     * Groups by bo_id, which the WHERE clause already fixes, so at most one row is returned.
     */
    @Query("SELECT * FROM table_branchusers WHERE client_id=:client_id AND ro_id=:regional_id AND bo_id=:branch_id  GROUP BY bo_id")
    Maybe<List<BranchUsers>> getBranchMangers(String client_id, String regional_id, String branch_id);

    /**
     * Grouping by the client_id already fixed in WHERE gives at most one row.
     */
    @Query("SELECT * FROM table_branchusers WHERE client_id=:client_id GROUP BY client_id")
    List<BranchUsers> getCRegionalUsers(String client_id);


    @Insert
    void insertAllProductType(List<ProductType> productType);

    @Query("DELETE FROM table_product_type")
    void deleteProductType();

    /**
     * The client_id argument is compared with cat_id; results are one row per type_name.
     */
    @Query("SELECT * FROM table_product_type WHERE service_id=:service_id AND cat_id=:client_id GROUP BY type_name")
    Maybe<List<ProductType>> getProductTypes(String service_id,String client_id);

    @Query("SELECT * FROM table_product_type WHERE service_id=:service_id AND cat_id=:client_id AND business_id =:businessid GROUP BY type_name")
    Maybe<List<ProductType>> getProductTypes(String service_id,String client_id,String businessid);

    @Query("SELECT * FROM table_product_type WHERE service_id=:service_id GROUP BY type_name")
    Maybe<List<ProductType>> getProductTypes(String service_id);

    /**
     * Product types from one source (user_from), one row per name.
     */
    @Query("SELECT * FROM table_product_type WHERE user_from=:user_from GROUP BY type_name")
    Maybe<List<ProductType>> getProductTypeByBranch(String user_from);

    /**
     * Deletes only rows whose user_from equals the argument; rows from every other source stay.
     */
    @Query("DELETE FROM table_product_type WHERE user_from=:user_from")
    void deleteProductTypeExceptLogin(String user_from);

    @Insert
    void insertAllProductSubType(List<ProductSubTypes> productSubTypes);

    @Query("DELETE FROM table_product_sub_types")
    void deleteProductSubType();

    /**
     * Sub types of one product within a service, category and business, one row per sub_type_id.
     */
    @Query("SELECT * FROM table_product_sub_types WHERE service_id=:service_id AND cat_id=:client_id AND business_id =:businessid AND product_id=:product_id GROUP BY sub_type_id")
    Maybe<List<ProductSubTypes>> getProductSubTypes(String service_id,String client_id,String businessid,String product_id);


    @Query("SELECT * FROM table_product_sub_types WHERE  user_from=:user_from  AND product_id=:product_id GROUP BY sub_type_id")
    Maybe<List<ProductSubTypes>> getProductSubTypesByBranch(String user_from,String product_id);

    @Query("DELETE FROM table_product_sub_types WHERE user_from=:user_from")
    void deleteProductSubTypeExceptLogin(String user_from);

    @Insert
    void insertAllBusinessType(List<BusinessType> businessTypes);
    @Insert
    void insertBusinessType(BusinessType businessType);

    @Query("DELETE FROM table_businesstype")
    void deleteBusinessType();

    @Query("DELETE FROM table_businesstype WHERE user_from=:user_from")
    void deleteBusinessTypeExceptLogin(String user_from);

    /**
     * Business types of a client from one source, one row per business_id.
     */
    @Query("SELECT * FROM table_businesstype WHERE client_id=:client_id AND user_from=:from_user GROUP BY business_id")
    Maybe<List<BusinessType>> getBusinessType(String client_id,String from_user);

    /**
     * Rows for one service type from one source, one row per business_id.
     */
    @Query("SELECT * FROM table_businesstype WHERE servicetype_id=:servicetype_id AND user_from=:from_user GROUP BY business_id")
    Maybe<List<BusinessType>> getRequestFlag(String servicetype_id,String from_user);


    @Query("SELECT * FROM table_businesstype WHERE business_id=:business_id AND client_id=:client_id AND user_from=:from_user GROUP BY servicetype_id")
    Maybe<List<BusinessType>> getServiceType(String business_id, String client_id,String from_user);

    /**
     * Returns at most one row, since it groups by the servicetype_id already fixed in WHERE; an
     * empty result means the combination is absent.
     */
    @Query("SELECT * FROM table_businesstype WHERE business_id=:business_id AND client_id=:client_id AND servicetype_id=:service_id AND user_from=:from_user GROUP BY servicetype_id")
    Maybe<List<BusinessType>> getServiceTypeExistOrNot(String business_id, String client_id,String service_id,String from_user);

    /**
     * Self-join: keeps a client's business types (t1) only when some row with user_from 'login'
     * and client_id equal to emp_id (t2) has the same business_name. Example: a t1 row named
     * 'Retail' for client 5 survives if a login row for emp 42 also names 'Retail'. GROUP BY
     * collapses the duplicates that several t2 matches would produce.
     */
    @Query("SELECT t1.*  FROM table_businesstype as t1 INNER JOIN table_businesstype as t2  ON t1.business_name=t2.business_name WHERE t1.client_id=:client_id and t1.user_from=:from_user  and t2.client_id=:emp_id and t2.user_from='login' GROUP BY t1.business_id")
    Maybe<List<BusinessType>> getBusinessTypeWithLogin(String client_id,String from_user,String emp_id);

    /**
     * Same login join, matched on servicetype_name instead and limited to one business of the
     * client, with one row per service type.
     */
    @Query("SELECT t1.*  FROM table_businesstype as t1 INNER JOIN table_businesstype as t2  ON t1.servicetype_name=t2.servicetype_name WHERE t1.business_id=:business_id and t1.client_id=:client_id and t1.user_from=:from_user and t2.user_from='login'  and t2.client_id=:emp_id  GROUP BY t1.servicetype_id")
    Maybe<List<BusinessType>> getServiceTypeWithLogin(String client_id, String business_id,String from_user,String emp_id);


    /**
     * Existence check using the login join on business_name; returns at most one row, because the
     * grouping column servicetype_id is fixed in WHERE.
     */
    @Query("SELECT t1.*  FROM table_businesstype as t1 INNER JOIN table_businesstype as t2  ON t1.business_name=t2.business_name WHERE t1.business_id=:business_id and t1.servicetype_id=:service_id  and t1.client_id=:client_id and t1.user_from=:from_user  and t2.client_id=:emp_id and t2.user_from='login' GROUP BY t1.servicetype_id")
    Maybe<List<BusinessType>> getServiceTypeExistOrNotWithLogin(String client_id,String business_id,String service_id,String from_user,String emp_id);

    /**
     * REPLACE overwrites MMV rows with clashing keys instead of aborting.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllMMV(List<MMV> mmvs);
    @Query("DELETE FROM table_mmv")
    void deleteMMV();



    @Query("SELECT * FROM table_mmv WHERE cat_id=:cat_id AND type_id=:type_id AND make_id=:make_id AND model_id=:model_id GROUP BY variant_id ORDER BY variant_name ASC")
    Maybe<List<MMV>> getVariants(String cat_id,String type_id,String make_id,String model_id);

    /**
     * One row per pincode in a city, in ascending order.
     */
    @Query("SELECT * FROM table_pincodes WHERE state_id=:state_id AND city_id=:city_id GROUP BY pincode ORDER BY pincode ASC")
    Maybe<List<Pincodes>> getPincodes(String state_id,String city_id);


    /**
     * REPLACE overwrites a notification with the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertNotificaton(Notifications notificaton);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAutoCaseNotificaton(AutoCaseNotifications autoCaseNotifications);


    /**
     * Removes a case's notifications for all employees.
     */
    @Query("DELETE FROM table_auto_case_notifications WHERE case_id = :case_id")
    void deleteAutoCaseNotification(String case_id);

    @Query("DELETE FROM table_auto_case_notifications")
    void deleteAutoCaseNotification();

    /**
     * Unordered list of one employee's notifications.
     */
    @Query("SELECT * FROM table_auto_case_notifications where emp_id = :emp_id")
    List<AutoCaseNotifications> getAutoCasesNotifications(String emp_id);

    /**
     * COUNT(*) always yields one row, so this returns 0 rather than failing when the employee has
     * none.
     */
    @Query("Select count(*) FROM table_auto_case_notifications where emp_id = :emp_id")
    int getAutoCasesCount(String emp_id);

    /**
     * Number of city rows, 0 when the table is empty.
     */
    @Query("Select count(*) from table_cities")
    int getCityCount();

    @Query("DELETE FROM table_client_declaration")
    void deleteDeclarations();


    /**
     * REPLACE, so declarations inserted again overwrite existing rows by key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllDeclarations(List<Declaration> declarations);
    /**
     * Compares the declaration's id column with the client id passed in.
     */
    @Query("SELECT * FROM table_client_declaration where id=:client_id")
    List<Declaration> getDeclatations(String client_id);

    /**
     * Joins the case's client_id to the declaration id for the case with that rowid. It returns
     * the first text found, or null if the case is missing or its client has no declaration.
     */
    @Query("SELECT table_client_declaration.text  FROM table_client_declaration INNER JOIN table_create_case ON table_client_declaration.id=table_create_case.client_id WHERE table_create_case.rowid=:rowid")
    String getDeclaration(String rowid);


    /**
     * Reads a single column; returns null when no case has that id, and uses the first row if
     * several users hold that case id.
     */
    @Query("SELECT case_fee  FROM table_create_case WHERE case_id=:case_id;")
    String getCaseFee( String case_id);


    @Query("SELECT case_payment_done  FROM table_create_case WHERE case_id=:case_id;")
    String getCaseFeeStatus(String case_id);


    /**
     * Reads by rowid with no user filter.
     */
    @Query("SELECT vahan_data  FROM table_create_case WHERE rowid=:rowid")
    String getVahanData(String rowid);

    @Query("SELECT foldername  FROM table_create_case WHERE rowid=:rowid;")
    String getFoldernameFromCases( String rowid);


    /**
     * Returns segment_image_name of the first captured image at that path, or null.
     */
    @Query("SELECT segment_image_name  FROM table_captured_images WHERE image_path=:image_path;")
    String getImageName( String image_path);



    /**
     * Writes foldername only on the user's row; getFoldernameFromCases reads it back by rowid
     * without a user check.
     */
    @Query("UPDATE table_create_case SET foldername=:foldername WHERE `rowid` = :rowid AND user_id=:emp_id")
    void updateFolderNameInCreateCase(String foldername,String rowid,String emp_id);


    /**
     * Default ABORT in one transaction; calling deleteMultiLanguage first keeps duplicate keys
     * from rolling back the batch.
     */
    @Insert
    void insertAllMultiLanguage(List<MultiLanguage> language);

    @Insert
    void insertMultiLanguage(MultiLanguage language);

    @Query("SELECT * FROM table_multi_language")
    Maybe<List<MultiLanguage>> getAllMuliLanguageLabels();

    /**
     * Exact, case-sensitive match on both the english text and the type; returns null when absent.
     */
    @Query("SELECT * FROM table_multi_language WHERE english=:searchTxt And type=:type")
    MultiLanguage getMultiLanguage(String searchTxt,String type);

    @Query("DELETE FROM table_multi_language")
    void deleteMultiLanguage();

    /**
     * Default ABORT batch insert.
     */
    @Insert
    void insertAllAliasList(List<AliasList> aliasLists);

    @Query("DELETE FROM table_alias_list")
    void deleteAliasList();

    @Insert
    void insertChatMessages(MessageModal messageModal);
    /**
     * Has no ORDER BY, so messages come back in whatever order SQLite returns them.
     */
    @Query("SELECT * FROM table_chat_messages")
    List<MessageModal> getMessages();

    @Query("DELETE FROM table_chat_messages")
    void deleteChatMessages();

    /**
     * COUNT(*) returns 0 on an empty table.
     */
    @Query("SELECT COUNT(*) FROM  table_notifications")
    int getNotificationCount();

    @Query("DELETE FROM table_notifications")
    void deleteNotifications();

    /**
     * All aggregator clients; the overload taking client_id filters them and sorts by name.
     */
    @Query("SELECT * FROM table_aggregateclient")
    Maybe<List<AggregateClients>> getAggregateClient();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllAggregatorClient(List<AggregateClients> aggregateClients);

    @Query("DELETE FROM table_aggregateclient")
    void deleteAggregatoryClient();

    /**
     * REPLACE batch insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllPrefferedUser(List<PrefferedUsers> prefferedUsers);
    @Query("DELETE FROM table_prefferedusers")
    void deletePrefferedUsers();

    /**
     * One row per cbo_id.
     */
    @Query("SELECT * FROM table_prefferedusers group by cbo_id")
    Maybe<List<PrefferedUsers>> getPrefferedUsers();


    @Query("SELECT * FROM table_aggregateclient WHERE client_id=:client_id ORDER BY name ASC")
    Maybe<List<AggregateClients>> getAggregateClient(String client_id);

    /**
     * Branch users whose bo_id appears as a cbo_id among preferred users, one row per branch; the
     * GROUP BY in the subquery only removes duplicates and does not change which values IN
     * matches.
     */
    @Query("select * from table_branchusers where bo_id in (select cbo_id from table_prefferedusers group by cbo_id) group by bo_id")
    Maybe<List<BranchUsers>> getPreferredBranches();

    /**
     * Matches by image_path only, so every reg_no holding that path is updated; the argument order
     * is flag, size, compression, path.
     */
    @Query("UPDATE table_captured_images SET uploaded=:uploaded,file_size=:file_size,compress_type=:compress_type WHERE  image_path=:imagepath")
    void updateCapturedImage(String uploaded,String file_size,String compress_type, String imagepath);

    /**
     * Moves all images of one reg_no to a new reg_no and folder path, leaving image_path
     * unchanged, unlike the five-argument overload.
     */
    @Query("UPDATE table_captured_images SET reg_no = :newname,folder_path=:folderpath WHERE reg_no=:old")
    void updateCapturedImageFolderName(String newname,String folderpath, String old);

    /**
     * Sets the same columns as the four-argument version but also requires reg_no, in the order
     * reg_no, path, flag, compression, size. All are Strings, so a swapped pair binds to the wrong
     * column without error.
     */
    @Query("UPDATE table_captured_images SET uploaded=:uploaded,file_size=:file_size,compress_type=:compress_type WHERE reg_no = :regno AND image_path=:imagepath")
    void updateCapturedImage(String regno, String imagepath, String uploaded,String compress_type,String file_size);


    /**
     * Renames one image: both the old reg_no and the old path must match, then the new reg_no,
     * folder path and image_path are set.
     */
    @Query("UPDATE table_captured_images SET reg_no = :newname,folder_path=:folderpath,image_path=:image_path WHERE reg_no=:old AND image_path=:old_image_path")
    void updateCapturedImageFolderName(String newname,String folderpath,String image_path, String old,String old_image_path);

    /**
     * The column is named came_type and is filled from the cam_type argument.
     */
    @Query("UPDATE table_create_case SET came_type=:cam_type WHERE `rowid` = :rowid AND user_id=:emp_id")
    void updateCamType(String cam_type,int rowid,String emp_id);

    /**
     * Has no user filter; every row with that case id gets the payment status.
     */
    @Query("UPDATE table_create_case SET case_payment_done=:payment_status WHERE case_id = :case_id")
    void updateCaseFeeStatus(String case_id,String  payment_status);

    /**
     * Sets notify_date on every row with that case id, whatever user owns it.
     */
    @Query("UPDATE table_create_case SET notify_date=:notifyDate WHERE case_id = :case_id")
    void updateNotifyDateWithCaseId(String case_id,String notifyDate);

    /**
     * The rowid variant targets exactly one row.
     */
    @Query("UPDATE table_create_case SET notify_date=:notifyDate WHERE rowid = :rowid")
    void updateNotifyDateWithRowId(int rowid,String notifyDate);

    /**
     * Removes every captured image with that path, whatever its reg_no.
     */
    @Query("Delete FROM table_captured_images WHERE  image_path=:path")
    void deleteCapturedImageBypath(String path);

    /**
     * Takes the rowid first, then the secondary id.
     */
    @Query("UPDATE table_create_case SET secondary_case_id=:secondary_case_id WHERE rowid = :rowid")
     void updateCaseSecondaryID(String rowid,String secondary_case_id);

    /**
     * Returns null when no row has that case id.
     */
    @Query("SELECT secondary_case_id  FROM table_create_case WHERE case_id=:case_id;")
     String getSecondaryID( String case_id);


    /**
     * Reads retake as a String; returns null when the case id is absent.
     */
    @Query("SELECT retake  FROM table_create_case WHERE case_id=:case_id;")
    String getRetakeOption( String case_id);


}
