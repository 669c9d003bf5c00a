/*
 * Packages a set of files into a zip archive on a background coroutine, then places it in the
 * shared Downloads folder. On Android 10 and later this goes through MediaStore; on older releases
 * it is a direct file copy. zip drives the flow and stores the context, folder name and progress
 * dialog in fields that copyFile, saveFile and the toast and dismissal callbacks read later, so it
 * must run before the other methods. The share methods wrap a file in a URI and start a send
 * intent, and results show as toasts on the UI thread through a cast of the context to Activity.
 */
package com.meltevel.adroitauto.utils

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.FileProvider
import com.meltevel.adroitauto.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.channels.FileChannel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Holds state for one export at a time: every launched coroutine reads the same fields, so
 * overlapping exports on one instance share context, finalName and dialog.
 */
class ImageExport {
    /**
     * 6 * 1024 = 6144 bytes, used both as the read chunk and as the BufferedInputStream size in
     * zip.
     */
    var BUFFER_SIZE = 6 * 1024
    /**
     * Reassigned by each share method; lateinit, so it must not be read before one of them runs.
     */
    lateinit var intent: Intent
    /**
     * Assigned only in zip, so sendFile and the share methods need a prior zip call on this
     * instance; it is cast to Activity whenever a toast or UI callback is posted.
     */
    lateinit var context: Context
    /**
     * Built as folderName + "_" + timestamp by zip (before Android 10) or saveFile, and shown at
     * the front of the success toast.
     */
    var finalName: String=""
    var progressDialog: ProgressDialog_Loader? = null
    lateinit var folderName:String

    /**
     * Never cleared, so each sendFile call shares every URI added by earlier calls on this
     * instance.
     */
    val uriArrayList = ArrayList<Uri>()

    /**
     * Returns at once: the archive is written inside a GlobalScope IO coroutine, so the annotated
     * IOException is never thrown to the caller and errors surface only as a dismissed dialog and
     * a tracked event.
     */
    @Throws(IOException::class)
    fun zip(context: Context,files: Array<String>, zipFile: String?, progressDialog: ProgressDialog_Loader,folderName:String) {
        this.context = context
        this.folderName=folderName
        this.progressDialog = progressDialog
        GlobalScope.launch(Dispatchers.IO) {
            var out = ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile)))

            try {
                var data = ByteArray(BUFFER_SIZE)

                for (i in files.indices) {

                    val fi = FileInputStream(files[i])
                    val origin = BufferedInputStream(fi, BUFFER_SIZE)

                    try {
                        // Entries are flat: "/a/b/photo.jpg" becomes "photo.jpg". Two inputs with
                        // the same base name make ZipOutputStream throw a ZipException, which
                        // lands in the catch below.
                        val entry = ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1))
                        out.putNextEntry(entry)
                        var count: Int

                        // read returns -1 at end of stream; each chunk writes only the count bytes
                        // actually read.
                        while (origin.read(data, 0, BUFFER_SIZE).also { count = it } != -1) {
                            out.write(data, 0, count)
                        }
                    } finally {

                        origin.close()
                    }
                }
                // The archive is closed before it is saved so its central directory is written and
                // the copied file is complete.
                out.close()

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    // join makes this coroutine wait for the MediaStore copy, so the export folder
                    // is not deleted in finally while saveFile is still reading.
                    saveFile(zipFile,folderName).join()

                }else{
                    val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmsss").format(Date())

                    // For folderName "Cars" the name is "Cars_" followed by the timestamp, and the
                    // copy is saved as that name plus ".zip".
                    finalName = folderName+"_"+timeStamp

                    val src = File(zipFile)
                    val dst = File(
                        Environment.getExternalStorageDirectory().absolutePath + "/Download/"+finalName+".zip"

                    )

                    // copyFile handles its own errors and toasts, so the success event below is
                    // tracked even when the copy itself failed.
                    copyFile(src, dst)
                }


                Utility.eventTrack(
                    context,
                    "Online Images Screen| Automobile",
                    folderName+" Export ",
                    folderName+" Export Done"
                )

            } catch (e: Exception) {
                // Closing the stream here finishes the partial archive before the failure event
                // records e.message.
                out.close()
                (context as Activity).runOnUiThread(java.lang.Runnable {
                    dismissDialogSubmit()
                })
                Utility.eventTrack(
                    context,
                    "Online Images Screen| Automobile",
                    "${folderName} Export ",
                    "${folderName} Export failed"+e.message
                )
            } finally {
                // Remove the temporary export folder for this export
                val mFolder = File(context.filesDir, "export/"+folderName)
                // Only direct children are deleted; a subfolder that still holds files is left,
                // and then the final delete of the folder fails.
                if (mFolder.isDirectory()) {
                    for (fileName in mFolder.list()) {
                        File(mFolder, fileName).delete()
                    }
                }
                mFolder.delete()
            }

        }
    }

    /**
     * Runs on the caller's thread, here the zip coroutine. Results are shown through the onSuccess
     * and onFailure callbacks posted to the UI thread.
     */
    @Throws(IOException::class)
    fun copyFile(sourceFile: File, destFile: File) {
        var saveflag = false
        runCatching {
            if (!sourceFile.exists()) {
                // runCatching is inline, so this return leaves copyFile itself: neither callback
                // runs, and no toast or dialog dismissal happens for a missing source.
                return
            }
            val source: FileChannel? = FileInputStream(sourceFile).channel
            val destination: FileChannel? = FileOutputStream(destFile).channel
            try {
                if (destination != null && source != null) {
                    // Copies source.size() bytes into the destination starting at position 0.
                    destination.transferFrom(source, 0, source.size())
                }
                saveflag = true
            } catch (e: IOException) {
                saveflag = false
                (context as Activity).runOnUiThread(java.lang.Runnable {
                    Toast.makeText(context, context.getString(R.string.data_export_failed), Toast.LENGTH_SHORT).show()
                })
                // Rethrowing sends the error on to onFailure, so a failed copy shows this toast
                // and then a second one with the exception message.
                throw e
            } finally {
                if (source != null) {
                    source.close()
                }
                if (destination != null) {
                    destination.close()
                }
                // dismissDialogSubmit checks isShowing, so calling it here and again in the
                // callbacks dismisses the dialog only once.
                dismissDialogSubmit()
            }
        }.onSuccess {
            (context as Activity).runOnUiThread(java.lang.Runnable {
                dismissDialogSubmit()
                if (saveflag) {
                    Toast.makeText(
                        context,
                        finalName + " " + context.getString(R.string.downloaded_to_download_folder),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(context, context.getString(R.string.data_export_failed), Toast.LENGTH_SHORT).show()
                }
            })
        }.onFailure {
            (context as Activity).runOnUiThread(java.lang.Runnable {
                Toast.makeText(context, "Data export has been failed due to " + it.message, Toast.LENGTH_SHORT).show()
                dismissDialogSubmit()
            })
        }
    }

    /**
     * Returns the launched Job so zip can join it. Writes to a pending MediaStore Downloads entry,
     * then publishes it, and deletes the source zip on success.
     */
    fun saveFile(
        orgFilePath: String?,
        displayName: String
    ): Job {
        var isPdfSaved = false
        return GlobalScope.launch(Dispatchers.IO) {
            runCatching {
                val fis = FileInputStream(File(orgFilePath))
                val contentValues = ContentValues()

                val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmsss").format(Date())

                finalName = displayName+"_"+timeStamp

                contentValues.put(MediaStore.MediaColumns.TITLE, finalName)
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "$finalName.zip")
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                // IS_PENDING = 1 keeps the new entry hidden from other apps until it is set back
                // to 0 after the copy.
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1)
                val contentResolver = context.contentResolver

                var os: OutputStream? = null
                var pdfUri: Uri? = null
                try {
                    pdfUri = contentResolver.insert(
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                            MediaStore.Files.getContentUri("external")
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            MediaStore.Files.getContentUri("external")
                        } else {
                            MediaStore.Files.getContentUri("external_primary")
                        }, contentValues
                    )
                    var pfd: ParcelFileDescriptor? = null
                    var fos: FileOutputStream? = null
                    try {
                        pfd = context.contentResolver.openFileDescriptor(pdfUri!!, "w")
                        val fileDescriptor = pfd!!.fileDescriptor
                        fos = FileOutputStream(fileDescriptor)
                        val image_data = ByteArray(4096)
                        var read: Int
                        // Copies in 4096-byte chunks until read returns 0 or less.
                        while (fis.read(image_data).also { read = it } > 0) {
                            fos.write(image_data, 0, read)
                        }
                        fos.close()
                        fis.close()
                        pfd.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        fos?.close()
                        pfd?.close()
                        // Any failure is rethrown as an IOException so the outer catch deletes the
                        // half-written entry.
                        throw e as? IOException ?: IOException(e)
                    }
                    contentValues.clear()
                    // Clearing the values first means the update changes only IS_PENDING, which
                    // publishes the finished entry.
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                    context.contentResolver.update(pdfUri!!, contentValues, null, null)
                    // Nothing is written to os, and "wa" keeps the bytes copied above. A null stream
                    // is treated as an IOException so the entry gets deleted.
                    os = contentResolver.openOutputStream(pdfUri, "wa")
                    if (os == null) {
                        throw IOException("Failed to get output stream.")
                    }

                    // The original file is no longer needed once it is copied into Downloads
                    if (File(orgFilePath).exists()) {
                        File(orgFilePath).delete()
                    }


                    isPdfSaved = true
                } catch (e: IOException) {
                    isPdfSaved = false
                    // Removes the pending entry so no partial file is left in Downloads; the
                    // exception is then passed to onFailure.
                    contentResolver.delete(pdfUri!!, null, null)

                    (context as Activity).runOnUiThread(java.lang.Runnable {
                        Toast.makeText(context, context.getString(R.string.data_export_failed), Toast.LENGTH_SHORT).show()
                    })

                    throw e
                } finally {
                    if (os != null) {
                        os.close()
                    }
                    fis.close()
                    dismissDialogSubmit()
                }
            }.onSuccess {
                (context as Activity).runOnUiThread(java.lang.Runnable {
                    dismissDialogSubmit()
                    if (isPdfSaved) {
                        // Unlike copyFile's toast, no space is put between finalName and the
                        // message.
                        Toast.makeText(context, finalName+context.getString(R.string.downloaded_to_download_folder), Toast.LENGTH_SHORT)
                            .show()

                    } else {
                        Toast.makeText(context, context.getString(R.string.data_export_failed), Toast.LENGTH_SHORT).show()
                    }
                })
            }.onFailure {
                (context as Activity).runOnUiThread(java.lang.Runnable {
                    Toast.makeText(context, "Data export has been failed due to " + it.message, Toast.LENGTH_SHORT).show()
                    dismissDialogSubmit()
                })
            }
        }
    }

    /**
     * Converts the file to a content URI through the app's FileProvider authority, adds it to
     * uriArrayList, and opens a chooser to share the whole list.
     */
    fun sendFile(file: File){
        GlobalScope.launch(Dispatchers.IO) {
            runCatching {
                uriArrayList.add(
                    FileProvider.getUriForFile(
                        context,
                        "com.meltevel.adroitauto.provider",
                        file
                    )
                )
            }.onSuccess {
                (context as Activity).runOnUiThread(java.lang.Runnable{
                    dismissDialogSubmit()
                    if (uriArrayList.size> 0){
                        val shareIntent = Intent()
                        shareIntent.action = "android.intent.action.SEND_MULTIPLE"
                        shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uriArrayList)
                        // The read grant lets the receiving app open the content URIs without
                        // storage permission.
                        shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        shareIntent.type = "*/*"
                        context.startActivity(Intent.createChooser(shareIntent, "Export Data"))
                    }
                })
            }.onFailure {
                (context as Activity).runOnUiThread(java.lang.Runnable {
                    Toast.makeText(context, context.getString(R.string.data_export_failed), Toast.LENGTH_SHORT).show()
                    dismissDialogSubmit()
                })
            }
        }
    }

    /**
     * Sends the zip as a plain file URI to the single package set on the intent.
     */
    fun shareWhatsApp(filePath: File) {

        intent = Intent("android.intent.action.SEND")
        intent.setType("application/zip")

        val u = Uri.fromFile(filePath)

        intent.putExtra(Intent.EXTRA_STREAM, u)
        intent.setPackage("com.whatsapp");
        context.startActivity(intent)

    }

    /**
     * Same send as shareWhatsApp, but with a FileProvider content URI and a read grant;
     * setDataAndType also puts the URI in the intent's data.
     */
    fun sendFileToWhatsAPPQ(file: File) {
        intent = Intent("android.intent.action.SEND")
        intent.setType("application/zip")
        val uri: Uri? = FileProvider.getUriForFile(
            context,
            "com.meltevel.adroitauto.provider",
            file
        )
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.setDataAndType(uri, "application/zip");

        intent.setPackage("com.whatsapp")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)

    }

    /**
     * Does nothing when no dialog was set or it is already hidden, so the export flow can call it
     * repeatedly.
     */
    fun dismissDialogSubmit() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

}
