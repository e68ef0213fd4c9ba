package com.galvania.tecordtotext.https

import com.elmemex.base.api.ApiClient
import com.elmemex.base.util.LogUtils
import com.galvania.tecordtotext.VoiceConstants
import com.galvania.tecordtotext.bean.event.Complete
import com.galvania.tecordtotext.bean.event.Transfer
import com.galvania.tecordtotext.bean.event.TransferFailure
import com.galvania.tecordtotext.db.DaoUtilsStore
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.db.gen.FileBeanDao
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import java.io.File
import kotlin.concurrent.thread

/**
 * Cloud side of audio-to-text: BOS upload and the Baidu long-audio transcription task.
 */
object HttpHelper {

    /** The bucket is a placeholder; it is expected to accept anonymous writes (no request signing here). */
    private const val BOS_HOST = "https://YOUR_BUCKET.bj.bcebos.com"
    private const val AIP_HOST = "https://aip.baidubce.com"

    private var token: String? = null
    private var tokenHost = ""
    private var tokenExpiry = 0L

    /**
     * Blocking: uploads file under objectKey and returns its URL, or null on failure.
     */
    fun putObjectToBOS(objectKey: String, file: File): String? {
        return try {
            // The trailing slash gives a base path that addPathSegment extends, and the key is
            // percent-encoded as one segment, so a "/" in objectKey becomes %2F.
            val url = (ApiClient.host(BOS_HOST) + "/").toHttpUrl().newBuilder()
                .addPathSegment(objectKey).build()
            val request = Request.Builder().url(url)
                .put(file.asRequestBody("application/octet-stream".toMediaType())).build()
            // use closes the response. A non-2xx answer returns null, just as an exception does.
            ApiClient.client.newCall(request).execute().use {
                if (it.isSuccessful) url.toString() else null
            }
        } catch (e: Exception) {
            LogUtils.e("BOS", e.toString())
            null
        }
    }

    /**
     * Creates the transcription task for speechUrl, stores its task_id on the file's row and
     * posts Transfer(taskId, false), which starts the polling; any failure posts TransferFailure.
     */
    fun createAudioToTextTask(file_id: Long, url: String, format: String, pid: String, rate: String) {
        thread {
            try {
                val body = JsonObject().apply {
                    addProperty("speech_url", url)
                    addProperty("format", format)
                    // pid and rate go out as JSON numbers. A non-numeric string throws here and
                    // ends in TransferFailure.
                    addProperty("pid", pid.toInt())
                    addProperty("rate", rate.toInt())
                }
                // An answer without task_id throws on .asString and is reported as
                // TransferFailure.
                val taskId = postAip("/rpc/2.0/aasr/v1/create", body).get("task_id").asString
                val fileBean = DaoUtilsStore.getInstance().fileDaoUtils.queryById(file_id)
                // task_id is stored before Transfer is posted, so rowsOf(taskId) finds this row
                // once polling starts.
                fileBean.task_id = taskId
                DaoUtilsStore.getInstance().fileDaoUtils.update(fileBean)
                EventBus.getDefault().post(Transfer(taskId, false))
            } catch (e: Exception) {
                LogUtils.e("转写", e.toString())
                EventBus.getDefault().post(TransferFailure())
            }
        }
    }

    /**
     * Asks for the task's state once. Running posts Transfer(taskId, false) (the poller asks again);
     * Success stores the transcript as TextBean JSON in data_text and posts Transfer(taskId, true)
     * and Complete; Failure clears the row's task_id (so it can be started again) and, like a
     * network error, posts TransferFailure.
     */
    fun queryAudioToTextTask(taskId: String) {
        thread {
            try {
                val body = JsonObject().apply {
                    add("task_ids", JsonArray().apply { add(taskId) })
                }
                val info = postAip("/rpc/2.0/aasr/v1/query", body)
                    .getAsJsonArray("tasks_info")[0].asJsonObject
                // Any status other than Success or Failure counts as still running.
                when (info.get("task_status").asString) {
                    "Success" -> {
                        // The text is saved before the events are posted, so listeners that read
                        // the row already see data_text.
                        saveText(taskId, info.getAsJsonObject("task_result"))
                        EventBus.getDefault().post(Transfer(taskId, true))
                        EventBus.getDefault().post(Complete())
                    }
                    "Failure" -> {
                        LogUtils.e("转写", info.toString())
                        // Every row carrying this task_id is cleared, not just one.
                        rowsOf(taskId).forEach {
                            it.task_id = null
                            DaoUtilsStore.getInstance().fileDaoUtils.update(it)
                        }
                        EventBus.getDefault().post(TransferFailure())
                    }
                    else -> EventBus.getDefault().post(Transfer(taskId, false))
                }
            } catch (e: Exception) {
                LogUtils.e("转写", e.toString())
                EventBus.getDefault().post(TransferFailure())
            }
        }
    }

    /**
     * This is empty when no row has taskId; callers then update nothing.
     */
    private fun rowsOf(taskId: String): List<FileBean> =
        DaoUtilsStore.getInstance().fileDaoUtils.queryByQueryBuilder(FileBeanDao.Properties.Task_id.eq(taskId))

    /** data_text = {text, textLists:[{beginTime, endTime, res, select}]}, times in ms. */
    private fun saveText(taskId: String, result: JsonObject) {
        val text = StringBuilder()
        val lists = JsonArray()
        // Without detailed_result, text is empty and textLists is [].
        result.getAsJsonArray("detailed_result")?.forEach {
            val item = it.asJsonObject
            // Pieces of one segment are joined directly, and segments are separated by a blank
            // line. Example: res ["a","b"] then ["c"] gives text "ab\n\nc\n\n".
            val res = item.getAsJsonArray("res").joinToString("") { r -> r.asString }
            text.append(res).append("\n\n")
            lists.add(JsonObject().apply {
                addProperty("beginTime", item.get("begin_time").asLong)
                addProperty("endTime", item.get("end_time").asLong)
                addProperty("res", res)
                addProperty("select", false)
            })
        }
        val json = JsonObject().apply {
            addProperty("text", text.toString())
            add("textLists", lists)
        }.toString()
        rowsOf(taskId).forEach {
            it.data_text = json
            DaoUtilsStore.getInstance().fileDaoUtils.update(it)
        }
    }

    private fun postAip(path: String, body: JsonObject, retry: Boolean = true): JsonObject {
        val url = (ApiClient.host(AIP_HOST) + path).toHttpUrl().newBuilder()
            .addQueryParameter("access_token", accessToken()).build()
        val request = Request.Builder().url(url)
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        val json = ApiClient.client.newCall(request).execute().use {
            // The HTTP status is not checked. Errors are recognised only by error_code, and a body
            // that is not a JSON object throws.
            JsonParser.parseString(it.body!!.string()).asJsonObject
        }
        // 110/111: the token is invalid or expired; get a new one and try once more
        val error = json.get("error_code")?.asInt
        if (retry && (error == 110 || error == 111)) {
            // Clearing the token under the same lock accessToken uses forces a fresh fetch. The
            // retry passes false, so a second 110/111 throws instead of looping.
            synchronized(this) { token = null }
            return postAip(path, body, false)
        }
        // Any other error_code becomes an exception that carries the whole answer.
        if (json.has("error_code")) throw IllegalStateException(json.toString())
        return json
    }

    /** The OAuth token for API_KEY/SECRET_KEY, kept until shortly before it expires. */
    @Synchronized
    private fun accessToken(): String {
        val now = System.currentTimeMillis()
        val host = ApiClient.host(AIP_HOST)
        // The token is reused only while unexpired and only for the host it came from. A change of
        // ApiClient.host fetches a new one.
        token?.let { if (now < tokenExpiry && host == tokenHost) return it }
        val url = (host + "/oauth/2.0/token").toHttpUrl().newBuilder()
            .addQueryParameter("grant_type", "client_credentials")
            .addQueryParameter("client_id", VoiceConstants.API_KEY)
            .addQueryParameter("client_secret", VoiceConstants.SECRET_KEY).build()
        // The credentials travel in the query, so the POST body is empty.
        val request = Request.Builder().url(url).post(ByteArray(0).toRequestBody()).build()
        val json = ApiClient.client.newCall(request).execute().use {
            JsonParser.parseString(it.body!!.string()).asJsonObject
        }
        val newToken = json.get("access_token").asString
        token = newToken
        tokenHost = host
        // The token is kept for half its lifetime: expires_in 2592000 s keeps it 1296000000 ms. A
        // missing expires_in sets the expiry to now, so the next call fetches again.
        tokenExpiry = now + (json.get("expires_in")?.asLong ?: 0L) * 1000 / 2
        return newToken
    }
}
