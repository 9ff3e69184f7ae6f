/*
 * Reads the Android secure-settings ANDROID_ID through the app's application context and returns
 * it either as a trimmed string or through callbacks. Every callback entry point ends in
 * getAndroidId, which builds a result with ok or err and hands it to emit. emit calls success or
 * fail according to the result's flag, then complete. The ByJs variants wrap script callbacks in
 * DeviceIdOptions, and the device-id and persistent-id entry points give the same value as the
 * Android id.
 */
package uts.sdk.modules.qtDeviceId

import android.content.Context
import android.provider.Settings

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console

val ID_TYPE_ANDROID_ID = "androidId";

fun emit(
  options: DeviceIdOptions,
  result: DeviceIdResult
) {
  // Copied to locals because Kotlin cannot smart-cast a mutable var property after its null check.
  val success = options.success
  val fail = options.fail
  val complete = options.complete
  if (result.success) {
    if (success != null) {
      success(result)
    }
  } else {
    if (fail != null) {
      fail(result)
    }
  }
  // complete runs after success or fail, on both outcomes.
  if (complete != null) {
    complete(result)
  }
}

fun ok(
  deviceId: String,
  idType: String
): DeviceIdResult {
  return DeviceIdResult(deviceId, idType, true, null)
}

fun err(
  deviceId: String,
  idType: String,
  errorMsg: String
): DeviceIdResult {
  return DeviceIdResult(deviceId, idType, false, errorMsg)
}

// 尝试获取 ApplicationContext（取不到就返回 null，调用侧兜底 ""）
fun appContext(): Context? {
  return UTSAndroid.getUniActivity()?.applicationContext
}

fun getAndroidIdSync(): String {
  try {
    // With no activity there is no context, and the empty string tells callers the lookup failed.
    val ctx = appContext() ?: return ""
    val resolver = ctx.contentResolver
    val raw = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID)
    // A null setting becomes an empty string; otherwise surrounding whitespace is trimmed.
    return if (raw == null) "" else raw.trim()
  } catch (e: Throwable) {
    console.log("qt-device-id getAndroidIdSync error: " + e)
    return ""
  }
}

fun getAndroidId(options: DeviceIdOptions) {
  val androidId = getAndroidIdSync()
  // An empty id, whether from no context, a null setting or an exception, is reported as a failure
  // with an empty deviceId.
  if (androidId.isEmpty()) {
    emit(options, err("", ID_TYPE_ANDROID_ID, "AndroidId 获取失败"))
    return
  }
  emit(options, ok(androidId, ID_TYPE_ANDROID_ID))
}

// 主入口：deviceId === getAndroidId
fun getDeviceIdSync(): String {
  return getAndroidIdSync()
}

fun getDeviceId(options: DeviceIdOptions) {
  getAndroidId(options)
}

// 持久化兜底：等同 AndroidId
fun getPersistentId(options: DeviceIdOptions) {
  getAndroidId(options)
}

fun getAndroidIdSyncByJs(): String {
  return getAndroidIdSync()
}

fun getAndroidIdByJs(options: DeviceIdOptionsJSONObject) {
  // Each script callback is read when the result arrives and skipped when unset.
  val jsOptions = DeviceIdOptions(
    success = { result ->
      val cb = options.success
      if (cb != null) {
        cb(result)
      }
    },
    fail = { result ->
      val cb = options.fail
      if (cb != null) {
        cb(result)
      }
    },
    complete = { result ->
      val cb = options.complete
      if (cb != null) {
        cb(result)
      }
    }
  )
  getAndroidId(jsOptions)
}

// 主入口：deviceId === getAndroidId
fun getDeviceIdSyncByJs(): String {
  return getDeviceIdSync()
}

fun getDeviceIdByJs(options: DeviceIdOptionsJSONObject) {
  val jsOptions = DeviceIdOptions(
    success = { result ->
      val cb = options.success
      if (cb != null) {
        cb(result)
      }
    },
    fail = { result ->
      val cb = options.fail
      if (cb != null) {
        cb(result)
      }
    },
    complete = { result ->
      val cb = options.complete
      if (cb != null) {
        cb(result)
      }
    }
  )
  getDeviceId(jsOptions)
}

// 持久化兜底：等同 AndroidId
fun getPersistentIdByJs(options: DeviceIdOptionsJSONObject) {
  val jsOptions = DeviceIdOptions(
    success = { result ->
      val cb = options.success
      if (cb != null) {
        cb(result)
      }
    },
    fail = { result ->
      val cb = options.fail
      if (cb != null) {
        cb(result)
      }
    },
    complete = { result ->
      val cb = options.complete
      if (cb != null) {
        cb(result)
      }
    }
  )
  getPersistentId(jsOptions)
}
