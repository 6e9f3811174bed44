package standin

import com.alibaba.fastjson.JSON
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.Closeable
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the app's REST backend, which commands real watches and can't be had here. It runs on this
 * machine and answers every path in the app's envelope {"code":0,"msg":...,"data":...}, with the data that the
 * run or test supplies for that path ([answer], or a JSON file of {path: data} given to [load]); a path may be
 * set to answer another code and message ([fail]). It holds no data of its own: a path nobody supplied answers
 * code 0 with null data. Each request is recorded ([requests]). Paths are those of the app's Retrofit APIs,
 * relative to /api/app/v1/ (e.g. "advertised/config"); other paths keep their full path without the first "/".
 */
class Backend : Closeable {
    class Recorded(val method: String, val path: String, val query: Map<String, String?>,
                   val headers: Map<String, String>, val body: String)

    private val server = MockWebServer()
    private val data = ConcurrentHashMap<String, String>()
    private val failures = ConcurrentHashMap<String, Pair<Int, String>>()
    val requests = CopyOnWriteArrayList<Recorded>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                val path = url.encodedPath.removePrefix("/").removePrefix(API)
                requests += Recorded(request.method ?: "", path,
                    url.queryParameterNames.associateWith { url.queryParameter(it) },
                    request.headers.toMap(), request.body.readUtf8())
                val (code, msg) = failures[path] ?: (0 to "ok")
                return MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                    .setBody("""{"code":$code,"msg":${JSON.toJSONString(msg)},"data":${data[path] ?: "null"}}""")
            }
        }
    }

    fun start(): Backend = apply { server.start() }

    /** The value of the one setting (system property "watch.server") that points the app here. */
    fun setting(chatPort: Int? = null) = "127.0.0.1:${server.port}" + (chatPort?.let { ":$it" } ?: "")

    /** [json] becomes the "data" of every answer on [path]. */
    fun answer(path: String, json: String) = apply { data[path] = json }

    /** Reads a JSON object {path: data, ...} and answers each path with its data. */
    fun load(file: File) = apply {
        JSON.parseObject(file.readText()).forEach { (path, value) -> data[path] = JSON.toJSONString(value) }
    }

    /** Answers [path] with another code and message (e.g. 401, or a server error). */
    fun fail(path: String, code: Int, msg: String) = apply { failures[path] = code to msg }

    fun requestsTo(path: String) = requests.filter { it.path == path }

    /** Forgets the supplied answers, failures and recorded requests. */
    fun reset() {
        data.clear(); failures.clear(); requests.clear()
    }

    override fun close() = server.shutdown()

    companion object {
        private const val API = "api/app/v1/"

        /**
         * The one backend of this test JVM: the app's HttpUtils keeps the address it reads first, so every test
         * and run uses the same stand-in, which sets the "watch.server" setting when it starts.
         */
        val shared: Backend by lazy { Backend().start().also { System.setProperty("watch.server", it.setting()) } }
    }
}
