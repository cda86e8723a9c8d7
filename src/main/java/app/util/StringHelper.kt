/*
 * Static helpers, exposed to Java through @JvmStatic, that build strings, StringBuilders,
 * StringBuffers, small maps and log lines for several loggers. Most take a builder or buffer the
 * caller owns and append to it in argument order. Where they return a String, it is the whole
 * builder content, so earlier text stays in front and the caller's builder keeps the appended
 * text. The last block repeats earlier helpers under other names. Two helpers pass text to
 * PlaybackStateCompatApi21 to parse it or to build a router.
 */
package app.util

import android.content.Context
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.huawei.hms.support.log.HMSLog
import com.huawei.secure.android.common.encrypt.utils.b
import com.valdanor.core.log.Logger
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi
import com.valdanor.pinduoduo.push.base.ChannelType
import app.network.config.ServerConfig
import tormero.router.api.IRouter
import java.lang.reflect.Type
import java.text.DecimalFormat
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref

object StringHelper {
    /**
     * Same text as joinTwo, but the builder is created from prefix.
     */
    @JvmStatic
    fun startBuilder(prefix: String, suffix: String): StringBuilder = StringBuilder(prefix).append(suffix)

    @JvmStatic
    fun joinTwo(first: String, second: String): StringBuilder = StringBuilder().append(first).append(second)

    @JvmStatic
    fun joinThree(first: String, second: String, third: String): StringBuilder = StringBuilder().append(first).append(second).append(third)

    /**
     * A null argument is appended as the text null, which is how StringBuilder.append treats a
     * null String.
     */
    @JvmStatic
    fun joinFive(first: String?, second: String?, third: String?, fourth: String?, fifth: String?): StringBuilder = StringBuilder().append(first).append(second).append(third).append(fourth).append(fifth)

    /**
     * Returns a new mutable HashMap on each call, so callers may add entries.
     */
    @JvmStatic
    fun singletonMap(key: String, value: String): HashMap<String, String> = hashMapOf(key to value)

    /**
     * If key1 equals key2, value2 wins and the map holds one entry.
     */
    @JvmStatic
    fun pairMap(key1: String, value1: String, key2: String, value2: String): HashMap<String, String> = hashMapOf(key1 to value1, key2 to value2)

    /**
     * args are spread into Logger.e as format arguments before the one-entry map is built.
     */
    @JvmStatic
    fun logErrorAndMap(tag: String, message: String, args: Array<Any>, key: String, value: String): HashMap<String, String> {
        Logger.e(tag, message, *args)
        return hashMapOf(key to value)
    }

    @JvmStatic
    fun readText(textView: EditText, tag: String): String {
        return textView.text.toString()
    }

    @JvmStatic
    fun newIntRef(value: Any?): Ref.IntRef {
        CommandCommands.checkResult(value)
        return Ref.IntRef()
    }

    @JvmStatic
    fun newObjectRef(value: Any?): Ref.ObjectRef<Any> {
        CommandCommands.checkResult(value)
        return Ref.ObjectRef<Any>()
    }

    /**
     * Throwable() is created only to capture the current call stack, which is then written through
     * SensitiveApi.
     */
    @JvmStatic
    fun logStackTrace() {
        val trace = Log.getStackTraceString(Throwable())
        SensitiveApi.logStackTrace(trace)
    }

    // Only checks that the arguments are not null.
    @JvmStatic
    fun checkParams(context: Context, tag: String, channelType: ChannelType, param1: String, param2: String, message: String) {
    }

    @JvmStatic
    fun logHmsError(error: Exception, prefix: StringBuilder, tag: String) {
        prefix.append(error.message)
        HMSLog.e(tag, prefix.toString())
    }

    @JvmStatic
    fun logSecureError(error: Exception, prefix: StringBuilder, tag: String) {
        prefix.append(error.message)
        b.b(tag, prefix.toString())
    }

    @JvmStatic
    fun logErrorWithMessage(error: Exception, prefix: StringBuilder, tag: String) {
        prefix.append(error.message)
        Logger.e(tag, prefix.toString())
    }

    @JvmStatic
    fun applyColorSpan(text: String, start: Int, spannable: SpannableString, span: ForegroundColorSpan, spanStart: Int, flags: Int) {
        spannable.setSpan(span, spanStart, start + text.length, flags)
    }

    @JvmStatic
    fun logHmsInfo(prefix: String, value: Int, tag: String) {
        HMSLog.i(tag, prefix + value)
    }

    @JvmStatic
    fun logInfoConcat(prefix: String, value: Int, tag: String) {
        Logger.i(tag, prefix + value)
    }

    @JvmStatic
    fun appendExceptionLabel(recyclerView: RecyclerView, sb: StringBuilder): String {
        sb.append(" ").append(recyclerView).append(", adapter:").append(recyclerView.adapter)
            .append(", layout:").append(recyclerView.layoutManager).append(", context:").append(recyclerView.context)
        return sb.toString()
    }

    @JvmStatic
    fun logPlayerInfo(prefix: String, value: Int, tag: String, id: String) {
        PlayerLogger.i(tag, id, prefix + value)
    }

    @JvmStatic
    fun logInfo(prefix: String, suffix: String, tag: String) {
        Logger.i(tag, prefix + suffix)
    }

    @JvmStatic
    fun logInfoMap(prefix: String, map: ConcurrentHashMap<*, *>, tag: String) {
        Logger.i(tag, prefix + map)
    }

    @JvmStatic
    fun logInfoBoolean(prefix: String, value: Boolean, tag: String) {
        Logger.i(tag, prefix + value)
    }

    @JvmStatic
    fun appendToBuffer(sb: StringBuffer, prefix: String, suffix: Char, extra: String) {
        sb.append(prefix)
        sb.append(suffix)
        sb.append(extra)
    }

    @JvmStatic
    fun appendLongToBuffer(sb: StringBuffer, prefix: String, suffix: Long, extra: String) {
        sb.append(prefix)
        sb.append(suffix)
        sb.append(extra)
    }

    @JvmStatic
    fun logBuilderInfo(sb: StringBuilder, value: Int, tag: String) {
        sb.append(value)
        Logger.i(tag, sb.toString())
    }

    @JvmStatic
    fun lerp(result: Float, start: Float, end: Float, value: Float): Float {
        return (result - start) * end + value
    }

    @JvmStatic
    fun appendChar(sb: StringBuilder, prefix: String, suffix: Char, extra: String) {
        sb.append(prefix)
        sb.append(suffix)
        sb.append(extra)
    }


    @JvmStatic
    fun classNamePair(classType: Class<*>, sb: StringBuilder, prefix: String, suffix: String): String {
        sb.append(classType.simpleName)
        sb.append(prefix)
        sb.append(classType.getSimpleName())
        sb.append(suffix)
        return sb.toString()
    }

    @JvmStatic
    fun concatMixed(prefix: String, first: Int, separator: String, second: Int): String {
        return prefix + first + separator + second
    }

    @JvmStatic
    fun logBuilderTo(sb: StringBuilder, extra: String, tag: String) {
        sb.append(extra)
        Logger.i(tag, sb.toString())
    }

    @JvmStatic
    fun concatLong(prefix: String, value: Long): String {
        return prefix + value
    }

    @JvmStatic
    fun appendThree(sb: StringBuilder, p1: String, p2: String, p3: String) {
        sb.append(p1)
        sb.append(p2)
        sb.append(p3)
    }

    @JvmStatic
    fun concatFragment(prefix: String, fragment: Fragment, suffix: String): String {
        return prefix + fragment + suffix
    }

    @JvmStatic
    fun appendFour(sb: StringBuilder, p1: String, p2: String, p3: String, p4: String) {
        sb.append(p1)
        sb.append(p2)
        sb.append(p3)
        sb.append(p4)
    }

    @JvmStatic
    fun concatObject(prefix: String, obj: Any?): String {
        return prefix + obj
    }

    @JvmStatic
    fun matchesPattern(pattern: String, message: String): Boolean {
        return Pattern.compile(pattern).matcher(message).matches()
    }

    @JvmStatic
    fun stackTraceOf(error: Exception, sb: StringBuilder): String {
        sb.append(Log.getStackTraceString(error))
        return sb.toString()
    }

    @JvmStatic
    fun concatTwo(label: String, name: String): String {
        return label + name
    }

    @JvmStatic
    fun concatThree(prefix: String, middle: String, suffix: String): String {
        return prefix + middle + suffix
    }

    @JvmStatic
    fun concatInt(label: String, value: Int): String {
        return label + value
    }

    @JvmStatic
    fun concatFour(prefix: String, middle: String, suffix: String, tail: String): String {
        return prefix + middle + suffix + tail
    }

    @JvmStatic
    fun concatIntMiddle(label: String, value: Int, size: String): String {
        return label + value + size
    }

    @JvmStatic
    fun concatType(label: String, type: Type): String {
        return label + type
    }

    @JvmStatic
    fun appendIntChar(sb: StringBuilder, value: Int, suffix: Char): String {
        sb.append(value)
        sb.append(suffix)
        return sb.toString()
    }


    @JvmStatic
    fun appendIntString(sb: StringBuilder, value: Int, suffix: String): String {
        sb.append(value)
        sb.append(suffix)
        return sb.toString()
    }

    @JvmStatic
    fun appendLongChar(sb: StringBuilder, value: Long, suffix: Char): String {
        sb.append(value)
        sb.append(suffix)
        return sb.toString()
    }

    @JvmStatic
    fun appendLongString(sb: StringBuilder, value: Long, suffix: String): String {
        sb.append(value)
        sb.append(suffix)
        return sb.toString()
    }

    @JvmStatic
    fun appendStringCharChar(sb: StringBuilder, value: String, prefix: Char, suffix: Char): String {
        sb.append(value)
        sb.append(prefix)
        sb.append(suffix)
        return sb.toString()
    }

    @JvmStatic
    fun appendTwoStrings(sb: StringBuilder, p1: String?, p2: String): String {
        sb.append(p1)
        sb.append(p2)
        return sb.toString()
    }

    @JvmStatic
    fun appendThreeStrings(sb: StringBuilder, p1: String, p2: String, p3: String): String {
        sb.append(p1)
        sb.append(p2)
        sb.append(p3)
        return sb.toString()
    }

    @JvmStatic
    fun appendFourStrings(sb: StringBuilder, p1: String, p2: String, p3: String, p4: String): String {
        sb.append(p1)
        sb.append(p2)
        sb.append(p3)
        sb.append(p4)
        return sb.toString()
    }

    @JvmStatic
    fun appendList(sb: StringBuilder, value: List<*>, suffix: String): String {
        sb.append(value)
        sb.append(suffix)
        return sb.toString()
    }

    @JvmStatic
    fun concatBuffer(prefix: String, suffix: String): StringBuffer {
        return StringBuffer(prefix).append(suffix)
    }

    @JvmStatic
    fun builderFrom(text: String): StringBuilder = StringBuilder().append(text)

    @JvmStatic
    fun formatRatio(value: Double, denominator: Double, formatter: DecimalFormat, separator: String): String {
        return formatter.format(value / denominator)
    }

    @JvmStatic
    fun concatStrIntStr(prefix: String, num: Int, suffix: String): StringBuilder = StringBuilder().append(prefix).append(num).append(suffix)

    @JvmStatic
    fun concatStrIntStrIntStr(prefix: String, a: Int, middle: String, b: Int, suffix: String): StringBuilder = StringBuilder().append(prefix).append(a).append(middle).append(b).append(suffix)

    @JvmStatic
    fun concatStrLongStr(prefix: String, num: Long, suffix: String): StringBuilder = StringBuilder().append(prefix).append(num).append(suffix)

    // The same helpers under the names other callers use.
    @JvmStatic
    fun startBuffer(prefix: String, suffix: String): StringBuffer = concatBuffer(prefix, suffix)

    @JvmStatic
    fun appendStringCharString(sb: StringBuffer, prefix: String?, suffix: Char, extra: String) {
        sb.append(prefix).append(suffix).append(extra)
    }

    @JvmStatic
    fun appendStringLongString(sb: StringBuffer, prefix: String, value: Long, extra: String) =
        appendLongToBuffer(sb, prefix, value, extra)

    @JvmStatic
    fun builderOf(first: String, second: String, third: String): StringBuilder = joinThree(first, second, third)

    @JvmStatic
    fun concatStrStrStr(first: String, second: String, third: String): StringBuilder = joinThree(first, second, third)

    @JvmStatic
    fun appendAndLog(sb: StringBuilder, extra: String, tag: String) = logBuilderTo(sb, extra, tag)

    @JvmStatic
    fun concat(prefix: String, middle: String, suffix: String, tail: String): String = concatFour(prefix, middle, suffix, tail)

    @JvmStatic
    fun finishWith(sb: StringBuilder, p1: String?, p2: String): String = appendTwoStrings(sb, p1, p2)

    @JvmStatic
    fun logInfoInt(prefix: String, value: Int, tag: String) = logInfoConcat(prefix, value, tag)

    @JvmStatic
    fun logInfoWithInt(prefix: String, value: Int, tag: String, id: String) = logPlayerInfo(prefix, value, tag, id)

    @JvmStatic
    fun parseTextInt(textView: EditText, defaultValue: Int): Int {
        // The parse and fallback behaviour belong to parseIntOrDefault; defaultValue is passed through to it
        // unchanged.
        return PlaybackStateCompatApi21.parseIntOrDefault(textView.text.toString(), defaultValue)
    }

    /**
     * The gateway IPs are appended before addr, and the combined string is handed to buildRouter to build
     * the IRouter.
     */
    @JvmStatic
    fun buildFromBuilder(configContainer: ServerConfig, sb: StringBuilder, addr: String): IRouter {
        sb.append(configContainer.getGatewayIps())
        // sb is changed in place and keeps the combined text after the call.
        sb.append(addr)
        return PlaybackStateCompatApi21.buildRouter(sb.toString())
    }

    @JvmStatic
    fun joinPath(configContainer: ServerConfig, sb: StringBuilder, addr: String): IRouter =
        buildFromBuilder(configContainer, sb, addr)
}
