/*
 * Zips a list of files on a background IO coroutine, then offers the archive through an
 * ACTION_SEND intent. That intent first targets one package and falls back to a system chooser.
 * zip saves the context, folder name and progress dialog into fields that sendFileToWhatsAPPQ and
 * dismissDialogSubmit read later, so zip must run before either of them. Success and failure are
 * both logged with Utility.eventTrack, and a failure also shows a toast. The progress dialog is
 * dismissed on the UI thread in either case, which is why context must be an Activity.
 */
package com.meltevel.adroitauto.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.content.FileProvider
import com.meltevel.adroitauto.R
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ImageShareToWhatsapp {

    /**
     * This is the read chunk size for each BufferedInputStream and the length of the copy buffer:
     * 6 * 1024 = 6144 bytes.
     */
    var BUFFER_SIZE = 6 * 1024     // 输入字节缓存
    lateinit var context: Context
    lateinit var folderName: String
    lateinit var intent: Intent
    var progressDialog: ProgressDialog_Loader? = null

    // 压缩文件
    @Throws(IOException::class)
    fun zip(
        context: Context,
        files: Array<String>,
        zipFile: String?,
        progressDialog: ProgressDialog_Loader,
        folderName: String
    ) {
        // These fields are lateinit, so calling sendFileToWhatsAPPQ or dismissDialogSubmit before
        // zip would find them unset.
        this.context = context
        this.folderName = folderName
        this.progressDialog = progressDialog

        // launch returns at once, so zip returns before the archive is written. The work below
        // continues on the IO pool.
        GlobalScope.launch(Dispatchers.IO) {
            val mFileOutputStream = FileOutputStream(zipFile)
            val out = BufferedOutputStream(mFileOutputStream)
            val zipOutputStream = ZipOutputStream(out)
            try {
                val data = ByteArray(BUFFER_SIZE)
                for (i in files.indices) {
                    val origin = BufferedInputStream(
                        FileInputStream(files[i]),
                        BUFFER_SIZE
                    );
                    try {
                        // The entry name is the last path segment, e.g. "/a/b/c.jpg" gives
                        // "c.jpg". Two inputs with the same file name make putNextEntry throw, and
                        // the catch below handles it.
                        val entry = ZipEntry(
                            files[i].substring(
                                files[i].lastIndexOf(
                                    "/"
                                ) + 1
                            )
                        )
                        zipOutputStream.putNextEntry(entry)
                        var count: Int;
                        // read returns up to BUFFER_SIZE bytes, or -1 at end of file. Only count
                        // bytes are written, so a short final chunk isn't padded.
                        while ((origin.read(data, 0, BUFFER_SIZE).also { count = it }) != -1
                        ) {
                            zipOutputStream.write(data, 0, count);
                        }
                    } finally {
                        // Each input stream is closed even if copying it fails.
                        origin.close();
                    }
                }
                // Closing writes the zip's central directory, so the archive is complete before it
                // is shared.
                zipOutputStream.close();
                sendFileToWhatsAPPQ(File(zipFile))
                Utility.eventTrack(
                    context,
                    "Online Images Screen| Automobile",
                    folderName + " Share ",
                    "$folderName Share Done"
                )
            } catch (e: Exception) {
                zipOutputStream.close();
                (context as Activity).runOnUiThread {
                    Toast.makeText(
                        context,
                        context.getString(R.string.data_share_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                Utility.eventTrack(
                    context,
                    "Online Images Screen| Automobile",
                    folderName + " Share ",
                    folderName + " Share failed" + e.message
                )
            }finally {
                (context as Activity).runOnUiThread {
                    // Runs after both success and failure, so the dialog never stays up.
                    dismissDialogSubmit()
                }
            }
        }
    }

    /**
     * If the targeted package isn't installed, startActivity throws ActivityNotFoundException. The
     * same content is then offered without a package through a chooser.
     */
    fun sendFileToWhatsAPPQ(file: File) {
        try {
            intent = Intent(Intent.ACTION_SEND)
            intent.type = "application/zip"
            // The authority must match a declared FileProvider, and the file must lie within its
            // configured paths. Otherwise getUriForFile throws, and only ActivityNotFoundException
            // is caught here.
            val uri = FileProvider
                .getUriForFile(context, "com.meltevel.adroitauto.provider", file)
            intent.putExtra(
                Intent.EXTRA_STREAM,
                uri
            )
            intent.setDataAndType(uri, "application/zip")
            intent.setPackage("com.whatsapp")
            // Gives the receiving app temporary read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
            intent = Intent(Intent.ACTION_SEND)
            intent.type = "application/zip"
            val uri = FileProvider
                .getUriForFile(context, "com.meltevel.adroitauto.provider", file)
            intent.putExtra(
                Intent.EXTRA_STREAM,
                uri
            )
            intent.setDataAndType(uri, "application/zip")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(
                Intent.createChooser(
                    intent,
                    context.getString(R.string.offline_share_title)
                )
            )
        }
    }

    fun dismissDialogSubmit() {
        // Does nothing when no dialog was stored or it is already hidden.
        if (null != progressDialog) {
            if (progressDialog!!.isShowing()) {
                progressDialog!!.dismiss();
            }
        }
    }
}
