// Stand-in for the device's document storage, which the system file chooser hands its picks from:
// it serves the files of one folder, the app's files/documents, as content uris with their display
// name, size, and a type from the file name. The host side registers it for AUTHORITY.
package device

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File

class DocumentStorageStandIn : ContentProvider() {
    override fun onCreate(): Boolean = true

    private fun file(uri: Uri): File = File(folder(context!!), uri.lastPathSegment!!)

    /** One row for a file that is there, none for one that is not. */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val columns = projection ?: arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
        val cursor = MatrixCursor(columns)
        val file = file(uri)
        if (file.isFile) {
            cursor.addRow(columns.map {
                when (it) {
                    OpenableColumns.SIZE -> file.length()
                    OpenableColumns.DISPLAY_NAME -> file.name
                    else -> null
                }
            })
        }
        return cursor
    }

    override fun getType(uri: Uri): String? =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file(uri).extension.lowercase())

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException("not used")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("not used")

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("not used")

    companion object {
        const val AUTHORITY = "device.documents"

        fun folder(context: android.content.Context): File = File(context.filesDir, "documents").apply { mkdirs() }

        fun uri(fileName: String): Uri = Uri.parse("content://$AUTHORITY/" + Uri.encode(fileName))
    }
}
