package app.net.report

import com.valdanor.pinduoduo.event.EventBuilder

/**
 * Sends one app event (a daily login, a version update, ...) through the event tracker: its type,
 * its name and any extra values.
 */
class EventReportTask(
    val type: Int,
    val eventName: String,
    val extra: Map<String, String>?
) : Runnable {

    override fun run() {
        val builder = EventBuilder()
        builder.params["op"] = "event"
        builder.put("event_type", type.toString())
        builder.put("event_name", eventName)
        extra?.forEach { (key, value) -> builder.put(key, value) }
        builder.send()
    }
}
