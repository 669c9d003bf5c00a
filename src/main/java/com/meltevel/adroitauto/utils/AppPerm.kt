/*
 * Manages one user-chosen document-tree folder whose URI is kept under the "folder_uri"
 * preference, where an empty string means no folder has been chosen. openDocumentTree checks the
 * stored URI against the activity's persisted URI grants and then uses makeDoc to confirm the
 * folder still exists. If any check fails, it shows a dialog whose OK button opens the system
 * folder picker. The picker result goes to the activity under REQUEST_CODE, and nothing in this
 * class stores it.
 */
package com.meltevel.adroitauto.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.UriPermission
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.documentfile.provider.DocumentFile
import com.meltevel.adroitauto.R

class AppPerm(private var activity: Activity?) {
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun openDocumentTree(): Boolean {
        val uri = SpUtil.getString("folder_uri", "")
        // Returns true only when the stored URI holds both read and write persisted grants and its
        // folder still exists. Every other path shows the popup and returns false.
        if (uri == "") showPermissionPopup() else if (arePermissionsGranted(uri)) return makeDoc(Uri.parse(uri)) else showPermissionPopup()
        return false
    }


    /**
     * The host activity must match this code in its result callback to recognise the picker's
     * answer.
     */
    var REQUEST_CODE = 12123
    val LOGTAG = "Perm"
    fun askPermission() {
        try {
            // The flags ask for a tree grant that can be persisted, allows reading and writing,
            // and covers every document under the chosen folder (prefix).
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION)
            activity?.startActivityForResult(intent, REQUEST_CODE)
        } catch (e: Exception) {
            // This covers failures such as no app handling the tree picker, and shows the message
            // instead of crashing.
            activity?.let { Toast.makeText(it, e.localizedMessage ?: e.toString(), Toast.LENGTH_SHORT).show() }
        }
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun makeDoc(dirUri: Uri): Boolean {
        val dirFile = activity?.let { DocumentFile.fromTreeUri(it, dirUri) }
        if (dirFile != null && dirFile.exists()) {
            return true
        }
        // Drops the stale grant and clears the key so that the next check sees "" and prompts
        // again.
        releasePermissions(dirUri)
        Toast.makeText(
            activity,
            activity?.getString(R.string.folder_deleted_choose_another),
            Toast.LENGTH_SHORT
        ).show()
        // The key is now empty, so this call only shows the popup and returns false without
        // recursing further.
        openDocumentTree()
        return false
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun releasePermissions(uri: Uri) {
        activity?.contentResolver?.releasePersistableUriPermission(
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
        SpUtil.storeString("folder_uri", "")
    }

    fun showPermissionPopup() {
        // Cancel does nothing, and the dialog can't be dismissed any other way, so the user must
        // choose a button.
        AlertDialog.Builder(activity)
            .setTitle(fromhtml("<font color=\"#CC0000\">" + activity?.getString(R.string.permission_required).toString() + "</font>"))
            .setMessage(activity?.getString(R.string.pls_create_or_use_existing_folder_alert).toString())
            .setNegativeButton(activity?.getString(R.string.cancel)) { _, _ ->
            }
            .setPositiveButton(activity?.getString(R.string.ok)) { _, _ ->
                askPermission()
            }
            .setCancelable(false)
            .create()
            .show()
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun arePermissionsGranted(uriString: String): Boolean {
        // Throws if activity is null.
        val list: List<UriPermission> =
            activity!!.contentResolver.persistedUriPermissions
        for (i in list.indices) {
            val persistedUri = list[i].uri.toString()
            // URIs are compared as exact strings. A grant that covers only read or only write
            // doesn't count.
            if (persistedUri == uriString && list[i].isWritePermission && list[i].isReadPermission) {
                return true
            }
        }
        return false
    }

    /**
     * Uses FROM_HTML_MODE_LEGACY on API 24+ and the single-argument overload on older versions.
     */
    fun fromhtml(html: String?): Spanned? {
        val result: Spanned?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            result = Html.fromHtml(html)
        }
        return result
    }

}
