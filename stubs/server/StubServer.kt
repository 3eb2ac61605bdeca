// Stand-in for the app's own backend, which can't be had here: a small HTTP server that serves the
// app's requests from stubs/data.json and stubs/img/, and keeps users in memory. Billing is not
// rebuilt: every user is unpaid unless a test's own call to grantProduct gives it a product.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate

class StubServer(port: Int, dir: File = File("stubs")) {
    class User(val uCode: String, var uPhoneNum: String? = null, var pName: String? = null, var pEndTime: String? = null)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val data = JsonParser.parseString(
        File(dir, "data.json").readText().replace("{server}", "http://127.0.0.1:$port/")).asJsonObject
    private val users = HashMap<String, User>()
    private val phones = HashSet<String>()

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path.trimStart('/')
            val file = File(dir, path)
            if (path.startsWith("img/") && file.isFile) {
                reply(exchange, 200, file.readBytes(), if (path.endsWith(".wav")) "audio/wav" else "image/png")
            } else {
                val q = query(exchange)
                val answer = synchronized(this) { answer(path, q) }
                if (answer == null) reply(exchange, 404, ByteArray(0), "text/plain")
                else reply(exchange, 200, Gson().toJson(answer).toByteArray(), "application/json; charset=utf-8")
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /** Gives the user of this device a product; only tests call this, nothing over HTTP does. */
    @Synchronized
    fun grantProduct(uniqueStr: String, name: String, endTime: String) {
        user(uniqueStr).apply { pName = name; pEndTime = endTime }
    }

    private fun user(uniqueStr: String?) = users.getOrPut(uniqueStr ?: "") { User("U" + (10001 + users.size)) }

    private fun answer(path: String, q: Map<String, String>): Any? = when (path) {
        "home/config" -> {
            val config = data.getAsJsonObject("config")
            config.keySet().firstOrNull { q["categorykind"].orEmpty().contains(it) }?.let { config[it] } ?: config["default"]
        }
        "home/sentence" -> {
            val sentences = data.getAsJsonArray("sentences")
            mapOf("data" to listOf(sentences[LocalDate.now().dayOfYear % sentences.size()]))
        }
        "course/list" -> mapOf("result" to page(data.getAsJsonObject("courses")[q["entityId"]], q))
        "masterpieces" -> mapOf("data" to data["masterpieces"])
        "questions" -> mapOf("data" to page(data["questions"], q))
        "essay/list" -> mapOf("data" to (data.getAsJsonObject("essays")[q["item_id"]] ?: JsonArray()))
        "user/info" -> user(q["uniqueStr"])
        "user/login" -> login(q)
        "user/logout" -> {
            val user = user(q["uniqueStr"])
            if (user.uPhoneNum == null) result("1003", "未绑定手机号")
            else result("0000", "注销成功").also { user.uPhoneNum = null }
        }
        else -> null
    }

    /** type 0 registers a new phone number for this device's user, type 1 logs a registered one in. */
    private fun login(q: Map<String, String>): Map<String, String> {
        val phone = q["phone"].orEmpty()
        return when {
            phone.isEmpty() -> result("1000", "手机号不能为空")
            q["type"] == "0" && phone in phones -> result("1001", "该手机号已注册")
            q["type"] == "1" && phone !in phones -> result("1002", "该手机号未注册")
            else -> {
                phones.add(phone)
                user(q["uniqueStr"]).uPhoneNum = phone
                result("0000", "成功")
            }
        }
    }

    private fun result(code: String, msg: String) = mapOf("code" to code, "msg" to msg)

    /** The page "page" (from 1) of "size" items, 10 when not given. */
    private fun page(list: JsonElement?, q: Map<String, String>): List<JsonElement> {
        val items = list?.asJsonArray?.toList() ?: emptyList()
        val size = q["size"]?.toIntOrNull() ?: 10
        val from = ((q["page"]?.toIntOrNull() ?: 1) - 1) * size
        return items.drop(from).take(size)
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }.associate {
            val (k, v) = it.split("=", limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun reply(exchange: HttpExchange, code: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}

/** Runs the server by hand: the port the app's server_url names, unless another is given. */
fun main(args: Array<String>) {
    StubServer(args.firstOrNull()?.toInt() ?: 18080).start()
    println("stub server on 127.0.0.1:" + (args.firstOrNull() ?: 18080))
}
