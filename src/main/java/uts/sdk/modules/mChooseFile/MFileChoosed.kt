package uts.sdk.modules.mChooseFile

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * One chosen file: its display name, size in bytes, MIME type, and its content uri as path.
 */
open class MFileChoosed (
    @JsonNotNull
    open var name: String,
    @JsonNotNull
    open var size: Number,
    @JsonNotNull
    open var type: String,
    @JsonNotNull
    open var path: String,
) : UTSObject()

/**
 * Throws when the resolver has no row for the uri, so the caller's promise rejects.
 */
fun readFileInfo(fileUri: Uri, contentResolver: ContentResolver): MFileChoosed {
    contentResolver.query(fileUri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use {
        if (it.moveToFirst()) {
            val name = it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)) ?: ""
            val size = it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE))
            val type = contentResolver.getType(fileUri) ?: ""
            return MFileChoosed(name, size, type, fileUri.toString())
        }
    }
    throw IllegalStateException("cannot read " + fileUri)
}
