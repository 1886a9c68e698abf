/*
 * A replacement for the city's importer and web-services server, which is not served here (test
 * class path only). It is not that server: on a free loopback port it serves the sample data set
 * (resources `cityguide-server/`), answers booking days and free terms from the sample schedule
 * less the booked terms, stores bookings, ratings, event and defect reports and survey answers,
 * and computes departures from the sample timetable against the current time.
 */
package cz.jalmevel.cityguide.server

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList

class CityguideServer {
    class Booking(val cinnostId: String, val item: String, val date: LocalDate, val time: String, val name: String, val email: String, val phone: String?)
    class StoredRating(val guid: String, val rating: Int, val description: String?, val user: String?, val createdAt: LocalDateTime)
    class Form(val fields: Map<String, String>, val files: Map<String, ByteArray>)

    val bookings = CopyOnWriteArrayList<Booking>()
    val ratings = CopyOnWriteArrayList<StoredRating>()
    val events = CopyOnWriteArrayList<Form>()
    val defects = CopyOnWriteArrayList<Form>()
    val surveys = CopyOnWriteArrayList<Form>()

    private val server = MockWebServer()

    /** cinnostId -> (ISO weekdays, terms "HH:mm") */
    private val schedule: Map<String, Pair<Set<Int>, List<String>>> = lines("booking.txt").associate { f ->
        f[0] to (f[1].split(',').map { it.trim().toInt() }.toSet() to f[2].split(',').map { it.trim() })
    }

    private class Run(val stop: String, val line: String, val direction: String, val first: LocalTime,
                      val last: LocalTime, val every: Long, val accessible: Boolean, val delay: Int)

    private val timetable = lines("timetable.txt").map { f ->
        Run(f[0], f[1], f[2], LocalTime.parse(f[3]), LocalTime.parse(f[4]), f[5].toLong(), f[6].toBoolean(), f[7].toInt())
    }

    /** Starts on a free port of 127.0.0.1; returns the base url (ends with '/'). */
    fun start(): String {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = try {
                route(request)
            } catch (e: IllegalArgumentException) {
                MockResponse().setResponseCode(400).setBody(e.message ?: "Bad request")
            }
        })
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return server.url("/").toString()
    }

    private fun route(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        val path = url.encodedPath().trimStart('/')
        return when {
            request.method == "GET" && path == "data.xml" -> xml(expandDates(String(resource(path)!!, Charsets.UTF_8)))
            request.method == "GET" && path.startsWith("files/") ->
                resource(path)?.let { MockResponse().setBody(Buffer().write(it)) } ?: notFound()
            request.method == "GET" && path == "rating" -> xml(ratingXml(url.queryParameter("guid") ?: ""))
            request.method == "GET" && path == "departures" -> xml(departures(url.queryParameter("stop") ?: ""))
            request.method != "POST" -> notFound()
            path == "booking/days" -> bookingDays(form(request))
            path == "booking/terms" -> bookingTerms(form(request))
            path == "booking/send" -> bookingSend(form(request))
            path == "rating" -> sendRating(form(request))
            path == "event" -> store(events, form(request), "title")
            path == "defect" -> store(defects, form(request), "title")
            path == "survey" -> store(surveys, form(request), "guid", "answers")
            else -> notFound()
        }
    }

    // ---- booking ----

    private fun freeTerms(cinnostId: String, date: LocalDate): List<String> {
        val (days, terms) = schedule[cinnostId] ?: return emptyList()
        if (date.isBefore(LocalDate.now()) || date.dayOfWeek.value !in days) return emptyList()
        val booked = bookings.filter { it.cinnostId == cinnostId && it.date == date }.map { it.time }
        // Today only the terms still ahead.
        val ahead = if (date == LocalDate.now()) terms.filter { LocalTime.parse(it).isAfter(LocalTime.now()) } else terms
        return ahead - booked.toSet()
    }

    private fun bookingDays(f: Form): MockResponse {
        val cinnostId = f.required("cinnostId")
        val days = (0L until 30L).map { LocalDate.now().plusDays(it) }.filter { freeTerms(cinnostId, it).isNotEmpty() }
        return xml(response(null, days.map { 16 to it.toString() }))
    }

    private fun bookingTerms(f: Form): MockResponse {
        val terms = freeTerms(f.required("cinnostId"), parseDay(f.required("date")))
        return xml(response(null, terms.map { 17 to it }))
    }

    private fun bookingSend(f: Form): MockResponse {
        val cinnostId = f.required("cinnostId")
        val date = parseDay(f.required("date"))
        val time = f.required("time")
        if (!f.required("email").contains('@')) throw IllegalArgumentException("Neplatný e-mail")
        synchronized(bookings) {
            if (time !in freeTerms(cinnostId, date)) return MockResponse().setResponseCode(409).setBody("Termín již není volný")
            bookings.add(Booking(cinnostId, f.fields["attributeItem"] ?: "", date, time, f.required("name"), f.required("email"), f.fields["phone"]))
        }
        return xml(response(bookings.size.toString(), emptyList()))
    }

    private fun parseDay(text: String): LocalDate = try {
        LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern("d.M.yyyy"))
    } catch (e: Exception) {
        throw IllegalArgumentException("Neplatné datum: $text")
    }

    // ---- rating ----

    private fun ratingXml(guid: String): String {
        val list = ratings.filter { it.guid == guid }
        val average = if (list.isEmpty()) 0.0 else list.map { it.rating }.average()
        val comments = list.reversed().joinToString("") {
            "<comment rating=\"${it.rating}\" createdAtText=\"${it.createdAt.format(DateTimeFormatter.ofPattern("d.M.yyyy HH:mm"))}\">" +
                    "<description>${cdata(it.description ?: "")}</description></comment>"
        }
        return "<rating average=\"$average\" count=\"${list.size}\">$comments</rating>"
    }

    private fun sendRating(f: Form): MockResponse {
        val guid = f.required("guid")
        val rating = f.required("rating").toIntOrNull()?.takeIf { it in 1..5 } ?: throw IllegalArgumentException("Hodnocení 1 až 5")
        ratings.add(StoredRating(guid, rating, f.fields["description"]?.takeIf { it.isNotBlank() }, f.fields["user"], LocalDateTime.now()))
        return xml(ratingXml(guid))
    }

    // ---- reports, survey ----

    private fun store(into: MutableList<Form>, f: Form, vararg required: String): MockResponse {
        required.forEach { f.required(it) }
        into.add(f)
        return xml(response(into.size.toString(), emptyList()))
    }

    // ---- departures ----

    private fun departures(stop: String): String {
        val now = LocalDateTime.now()
        val next = timetable.filter { it.stop == stop }.flatMap { run ->
            listOf(now.toLocalDate(), now.toLocalDate().plusDays(1)).flatMap { day ->
                val count = (run.last.toSecondOfDay() - run.first.toSecondOfDay()) / 60 / run.every
                (0..count).map { day.atTime(run.first).plusMinutes(it * run.every) to run }
            }
        }.filter { (time, run) -> time.plusMinutes(run.delay.toLong()).isAfter(now) }.sortedBy { it.first }.take(10)
            .sortedBy { it.second.line } // the ten next ones, listed line by line
        val rows = next.joinToString("") { (time, run) ->
            "<departure line=\"${esc(run.line)}\" direction=\"${esc(run.direction)}\" time=\"${time.format(DATE_TIME)}\" " +
                    "delay=\"${run.delay}\" accessible=\"${run.accessible}\"/>"
        }
        return "<departures stop=\"${esc(stop)}\" updated=\"${now.format(DATE_TIME)}\" source=\"https://www.example.cz/jizdni-rady\">$rows</departures>"
    }

    // ---- helpers ----

    private fun response(id: String?, attributes: List<Pair<Int, String>>): String =
        "<response${id?.let { " id=\"$it\"" } ?: ""}><entities>" +
                attributes.joinToString("") { (type, value) -> "<attribute type=\"$type\"><value>${cdata(value)}</value></attribute>" } +
                "</entities></response>"

    /** `@{+N}` in the data becomes the date N days from today (yyyy-MM-dd), so the sample stays current. */
    private fun expandDates(text: String) = Regex("@\\{([+-]?\\d+)\\}").replace(text) {
        LocalDate.now().plusDays(it.groupValues[1].toLong()).toString()
    }

    private fun Form.required(name: String) = fields[name]?.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException("Chybí $name")

    /** Reads a multipart/form-data body: text parts into fields, parts with a file name into files. */
    private fun form(request: RecordedRequest): Form {
        val boundary = request.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) throw IllegalArgumentException("Očekáván multipart/form-data")
        val body = String(request.body.readByteArray(), Charsets.ISO_8859_1)
        val fields = mutableMapOf<String, String>()
        val files = mutableMapOf<String, ByteArray>()
        body.split("--$boundary").drop(1).filter { !it.startsWith("--") }.forEach { part ->
            val headers = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: return@forEach
            if (headers.contains("filename=")) files[name] = content else fields[name] = String(content, Charsets.UTF_8)
        }
        return Form(fields, files)
    }

    private fun xml(body: String) = MockResponse().setHeader("Content-Type", "application/xml; charset=utf-8")
        .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n$body")

    private fun notFound() = MockResponse().setResponseCode(404)

    /** TikXml does not decode entities: free text goes as CDATA. */
    private fun cdata(s: String) = "<![CDATA[" + s.replace("]]>", "]]]]><![CDATA[>") + "]]>"

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun resource(path: String): ByteArray? =
        CityguideServer::class.java.getResourceAsStream("/cityguide-server/$path")?.use { it.readBytes() }

    /** Non-comment lines of a `;`-separated resource file. */
    private fun lines(name: String) = String(resource(name)!!, Charsets.UTF_8).lines()
        .filter { it.isNotBlank() && !it.startsWith("#") }.map { line -> line.split(';').map { it.trim() } }

    companion object {
        private val DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    }
}
