import android.app.Activity
import android.content.ClipData
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import device.DocumentStorageStandIn
import host.HostActivity
import io.dcloud.uts.UTSPromiseRejection
import io.dcloud.uts._uA
import java.io.File
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.mChooseFile.MChooseFileErrorObject
import uts.sdk.modules.mChooseFile.MChooseFileOptionsJSONObject
import uts.sdk.modules.mChooseFile.MChooseFileResult
import uts.sdk.modules.mChooseFile.onChooseFileByJs

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class ChooseFileTest {
    private lateinit var activity: HostActivity

    @Before
    fun startHost() {
        activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        Robolectric.setupContentProvider(DocumentStorageStandIn::class.java, DocumentStorageStandIn.AUTHORITY)
    }

    private fun file(name: String, text: String) = DocumentStorageStandIn.uri(name).also {
        File(DocumentStorageStandIn.folder(RuntimeEnvironment.getApplication()), name).writeText(text)
    }

    /**
     * The block returns the Deferred itself, not its value, so the test can answer the chooser
     * before it checks the result.
     */
    private fun choose(maxSelectNumber: Number, vararg fileTypes: String): Deferred<MChooseFileResult> = runBlocking {
        onChooseFileByJs(MChooseFileOptionsJSONObject().apply {
            this.maxSelectNumber = maxSelectNumber
            this.fileTypes = _uA(*fileTypes)
        })
    }

    /** The chooser's answer: these files, picked together. */
    private fun picked(vararg names: String) = Intent().apply {
        // The first file creates the ClipData and every further name is added as an item; only the
        // first file holds 'first file', and the rest hold 'more'.
        clipData = ClipData.newRawUri("files", file(names[0], "first file"))
        names.drop(1).forEach { clipData!!.addItem(ClipData.Item(file(it, "more"))) }
    }

    /**
     * The rejection reason is an MChooseFileErrorObject; this fails with a cast error if the
     * Deferred completed normally.
     */
    private fun errCode(result: Deferred<MChooseFileResult>) =
        ((result.getCompletionExceptionOrNull() as UTSPromiseRejection).reason as MChooseFileErrorObject).errCode

    @Test
    fun choosesDocumentsThroughTheSystemChooser() {
        val result = choose(2, "doc")
        val launched = shadowOf(activity).nextStartedActivityForResult
        // The launched intent is a chooser, and the actual request travels in its EXTRA_INTENT.
        val request = launched.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        // The 'doc' type expands to seven MIME types, with application/pdf first.
        assertEquals(7, request.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.size)
        assertEquals("application/pdf", request.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!![0])
        // Multiple selection is allowed because maxSelectNumber is 2.
        assertTrue(request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))

        shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_OK, picked("report.pdf", "notes.doc"))

        val files = result.getCompleted().files
        assertEquals(listOf("report.pdf", "notes.doc"), files.map { it.name })
        // 'first file' is 10 bytes and 'more' is 4.
        assertEquals(listOf<Number>(10L, 4L), files.map { it.size })
        assertEquals(listOf("application/pdf", "application/msword"), files.map { it.type })
        // path is the content uri string itself.
        assertEquals(DocumentStorageStandIn.uri("report.pdf").toString(), files[0].path)
    }

    @Test
    fun cancelledChooserRejects() {
        val result = choose(1, "all")
        val launched = shadowOf(activity).nextStartedActivityForResult
        // 'all' asks for any type.
        assertEquals("*/*", launched.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.type)
        shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_CANCELED, null)
        // Cancelling rejects with code 9010002.
        assertEquals(9010002, errCode(result))
    }

    @Test
    fun resultForAnotherRequestIsIgnored() {
        val result = choose(1, "image")
        val launched = shadowOf(activity).nextStartedActivityForResult
        // A result under a different request code still reaches the module through HostActivity,
        // but it must leave the promise pending.
        shadowOf(activity).callOnActivityResult(launched.requestCode + 1, Activity.RESULT_OK, picked("a.png"))
        assertFalse(result.isCompleted)
        shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_OK, picked("b.png"))
        assertEquals("b.png", result.getCompleted().files[0].name)
    }

    @Test
    fun morePickedThanTheMaximumKeepsTheFirst() {
        val result = choose(2, "text")
        val launched = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_OK, picked("a.txt", "b.txt", "c.txt"))
        // Three files picked against a maximum of two keeps the first two, in order.
        assertArrayEquals(arrayOf("a.txt", "b.txt"), result.getCompleted().files.map { it.name }.toTypedArray())
    }

    @Test
    fun fileThatCannotBeReadRejects() {
        val result = choose(1, "all")
        val launched = shadowOf(activity).nextStartedActivityForResult
        // A single pick arrives as data. gone.txt was never written, so the provider returns no
        // row, readFileInfo throws, and the promise rejects with 9010001.
        shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_OK, Intent().setData(DocumentStorageStandIn.uri("gone.txt")))
        assertEquals(9010001, errCode(result))
    }
}
