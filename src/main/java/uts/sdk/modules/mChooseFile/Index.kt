/*
 * Lets an app pick files through the Android system chooser and resolves a promise with details of
 * each chosen file. Requested type keys are turned into MIME types through TYPE_MIME_MAP, and
 * those types shape a GET_CONTENT intent. A per-request code links the chooser's activity result
 * back to a one-time callback. That callback reads each returned URI and resolves with all of them
 * together, or rejects with an error object built from MyAPIErrors.
 */
package uts.sdk.modules.mChooseFile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import io.dcloud.uts.Map
import io.dcloud.uts.Math
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.compareTo
import io.dcloud.uts.inc
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toDeferred
import io.dcloud.uts.wrapUTSPromise
import kotlinx.coroutines.Deferred

/**
 * Error codes passed to createErrorObject; a code missing here yields an empty message.
 */
val MyAPIErrors: Map<Number, String> = Map<Number, String>(_uA(
	_uA(9010001, "文件选择失败"),
	_uA(9010002, "取消文件选择"),
	_uA(9010003, "暂不支持该平台，仅支持app平台"),
	_uA(9010004, "已有文件选择进行中")
))

val FILE_TYPE_MIME_MAP: UTSJSONObject = _uO(
	"doc" to _uA(
		"application/pdf",
		"application/msword",
		"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
		"application/vnd.ms-excel",
		"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
		"application/vnd.ms-powerpoint",
		"application/vnd.openxmlformats-officedocument.presentationml.presentation"
	),
	"text" to _uA(
		"text/plain",
		"text/rtf",
		"text/html",
		"application/json",
		"application/xml",
		"text/xml",
		"text/css",
		"text/javascript",
		"application/javascript"
	),
	"archive" to _uA(
		"application/zip",
		"application/x-rar-compressed",
		"application/x-7z-compressed",
		"application/x-tar",
		"application/gzip"
	)
);

/**
 * Concatenates the doc, text and archive lists in that order, giving 7 + 9 + 5 = 21 entries.
 */
val FILE_MIME_TYPES: UTSArray<String> = run {
	val result = _uA<String>()
	val docTypes = FILE_TYPE_MIME_MAP["doc"] as UTSArray<String>
	val textTypes = FILE_TYPE_MIME_MAP["text"] as UTSArray<String>
	val archiveTypes = FILE_TYPE_MIME_MAP["archive"] as UTSArray<String>
	for (mime in docTypes) {
		result.push(mime)
	}
	for (mime in textTypes) {
		result.push(mime)
	}
	for (mime in archiveTypes) {
		result.push(mime)
	}
	result
}

val IMAGE_MIME_TYPES: UTSArray<String> = _uA("image/*")

val VIDEO_MIME_TYPES: UTSArray<String> = _uA("video/*")

val AUDIO_MIME_TYPES: UTSArray<String> = _uA("audio/*")

val TYPE_MIME_MAP: Map<String, UTSArray<String>> = Map<String, UTSArray<String>>()

/**
 * Fills TYPE_MIME_MAP as a side effect when the file's properties initialise; "all" maps to an
 * empty list so no MIME filter is applied.
 */
val typeMimeMapFilled = run {
	TYPE_MIME_MAP.set("all", _uA())
	TYPE_MIME_MAP.set("image", IMAGE_MIME_TYPES)
	TYPE_MIME_MAP.set("video", VIDEO_MIME_TYPES)
	TYPE_MIME_MAP.set("audio", AUDIO_MIME_TYPES)
	TYPE_MIME_MAP.set("file", FILE_MIME_TYPES)
	TYPE_MIME_MAP.set("doc", FILE_TYPE_MIME_MAP["doc"] as UTSArray<String>)
	TYPE_MIME_MAP.set("text", FILE_TYPE_MIME_MAP["text"] as UTSArray<String>)
	TYPE_MIME_MAP.set("archive", FILE_TYPE_MIME_MAP["archive"] as UTSArray<String>)
}

/**
 * Shared counter for activity request codes, advanced by each onChooseFile call.
 */
var sMChooseFileRequestSeq: Number = 9527

fun createErrorObject(errCode: Number): MChooseFileErrorObject {
	val errMsg = MyAPIErrors[errCode] ?: ""
	return MChooseFileErrorObject(errCode, errMsg)
}

public fun onChooseFile(options: MChooseFileOptions): UTSPromise<MChooseFileResult> {
	return wrapUTSPromise(suspend w@{
		// With no limit given, only one file is requested.
		val maxSelectNumber = options.maxSelectNumber ?: 1
		val fileTypes = options.fileTypes ?: _uA("all")
		val mimeTypes = _uA<String>()
		for (typeKey in fileTypes) {
			val mapped = TYPE_MIME_MAP[typeKey]
			if (mapped != null) {
				if (typeKey == "all") {
					break
				}
				for (mime in mapped) {
					if (mimeTypes.indexOf(mime) < 0) {
						mimeTypes.push(mime)
					}
				}
			}
		}
		return@w UTSPromise<MChooseFileResult>(fun(resolve, reject){
			try {
				val activity = UTSAndroid.getUniActivity()
				if (activity == null) {
					reject(createErrorObject(9010001))
					return
				}
				
				// Taken before the increment, so each call gets a distinct code until the counter
				// wraps.
				val requestCode = sMChooseFileRequestSeq as Int
				sMChooseFileRequestSeq++
				// request code wraps back to 9527 once it passes 32000
				if (sMChooseFileRequestSeq > 32000) {
					sMChooseFileRequestSeq = 9527
				}
				
				val intent = Intent(Intent.ACTION_GET_CONTENT)
				intent.addCategory(Intent.CATEGORY_OPENABLE)
				if (numberEquals(mimeTypes.length, 0)) {
					intent.setType("*/*")
				} else if (numberEquals(mimeTypes.length, 1)) {
					intent.setType(mimeTypes[0])
				} else {
					intent.setType("*/*")
					intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
				}
				if (maxSelectNumber > 1) {
					intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
				}
				
				val chooser = Intent.createChooser(intent, "选择文件")
				// Guards against handling the result twice and lets the launch-failure path tell
				// whether the callback already cleaned up.
				var callbackFinished = false
				val activityResultCallback = fun(req: Number, res: Number, data: Intent?) {
					// Results for other request codes belong to other callers and are ignored.
					if (!numberEquals(req, requestCode)) {
						return
					}
					if (callbackFinished) {
						return
					}
					callbackFinished = true
					UTSAndroid.offAppActivityResult()
					if (!numberEquals(res, Activity.RESULT_OK)) {
						reject(createErrorObject(9010002))
						return
					}
					if (data == null) {
						reject(createErrorObject(9010001))
						return
					}
					val appContext = UTSAndroid.getAppContext()!!
					val contentResolver = appContext.getContentResolver()
					// Wraps the two-argument readFileInfo in a promise so every URI can be awaited
					// together.
					val readFileInfo = fun(fileUri: Uri): UTSPromise<MFileChoosed> {
						return wrapUTSPromise(suspend w@{
							return@w readFileInfo(fileUri, contentResolver)
						})
					}
					val promises = _uA<UTSPromise<MFileChoosed>>()
					val clipData = data.getClipData()
					if (clipData != null) {
						// A limit of zero or less takes every item; with 5 items and a limit of 3,
						// only the first 3 are read.
						val maxCount = if (maxSelectNumber <= 0) clipData.getItemCount() else maxSelectNumber
						val limit = Math.min(clipData.getItemCount(), maxCount)
						var i: Int = 0
						while (i < limit) {
							val item = clipData.getItemAt(i)
							val uri = item.getUri()
							if (uri != null) {
								promises.push(readFileInfo(uri))
							}
							i++
						}
					} else {
						// A single selection arrives as getData rather than as clip data.
						val uri = data.getData()
						if (uri != null) {
							promises.push(readFileInfo(uri))
						}
					}
					// If any file's read fails, the whole call rejects with 9010001.
					UTSPromise.all(promises).then(fun(files: UTSArray<MFileChoosed>) {
						resolve(MChooseFileResult(files))
					}).`catch`(fun() {
						reject(createErrorObject(9010001))
					})
				}
				// Registered before launching so the result cannot arrive with no listener
				// attached.
				UTSAndroid.onAppActivityResult(activityResultCallback)
				try {
					activity.startActivityForResult(chooser, requestCode)
				} catch (e: Throwable) {
					if (!callbackFinished) {
						callbackFinished = true
						UTSAndroid.offAppActivityResult()
					}
					reject(createErrorObject(9010001))
				}
			}
			catch(e: Throwable){
				reject(createErrorObject(9010001))
			}
		})
	})
}

/**
 * Bridge for JavaScript callers: copies the JSON options into MChooseFileOptions and exposes the
 * promise as a Deferred.
 */
public suspend fun onChooseFileByJs(options: MChooseFileOptionsJSONObject): Deferred<MChooseFileResult> {
	return onChooseFile(MChooseFileOptions(
		maxSelectNumber = options.maxSelectNumber,
		fileTypes = options.fileTypes
	)).toDeferred()
}
