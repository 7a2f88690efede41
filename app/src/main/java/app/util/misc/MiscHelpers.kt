/*
 * Stateless helpers that build strings and StringBuilders, pass one array element to a callback,
 * do small arithmetic, and forward to logging, canvas and channel calls. No function keeps state,
 * so they can be called in any order. The file-level suppression lets it reference library members
 * not normally visible outside their module, such as cancelConsumed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util.misc

import android.graphics.Canvas
import androidx.fragment.app.Fragment
import com.qq.e.comm.adevent.ADEvent
import com.qq.e.comm.util.GDTLogger
import com.tencent.smtt.utils.TbsLog
import com.umeng.commonsdk.debug.UMLogUtils
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.cancelConsumed

/**
 * Appends to the caller's builder in argument order, so earlier contents are kept; a null argument
 * is written as the text "null".
 */
fun appendFourStrings(builder: StringBuilder, first: String?, second: String?, third: String?, fourth: String?) {
   builder.append(first)
   builder.append(second)
   builder.append(third)
   builder.append(fourth)
}

/**
 * The element is reinterpreted as unsigned before the call, so the byte -1 reaches function as
 * 255; an index outside the array throws ArrayIndexOutOfBoundsException.
 */
fun invokeOnUByte(bytes: ByteArray, index: Int, function: (UByte) -> Any?): Any? {
   return function.invoke(bytes[index].toUByte())
}

/**
 * Same bit pattern as unsigned, so -1 becomes 4294967295.
 */
fun invokeOnUInt(ints: IntArray, index: Int, function: (UInt) -> Any?): Any? {
   return function.invoke(ints[index].toUInt())
}

fun invokeOnULong(longs: LongArray, index: Int, function: (ULong) -> Any?): Any? {
   return function.invoke(longs[index].toULong())
}

fun invokeOnUShort(shorts: ShortArray, index: Int, function: (UShort) -> Any?): Any? {
   return function.invoke(shorts[index].toUShort())
}

/**
 * A null text is rendered as "null", so concatInt(null, 5) gives "null5".
 */
fun concatInt(text: String?, value: Int): String {
   return text + value
}

fun concatIntString(text: String?, value: Int, suffix: String?): String {
   return text + value + suffix
}

/**
 * Shifts then scales then offsets: value 3, offset 1, scale 2, base 10 gives (3 - 1) * 2 + 10 =
 * 14.
 */
fun lerp(value: Float, offset: Float, scale: Float, base: Float): Float {
   return (value - offset) * scale + base
}

/**
 * The sum is taken in signed Int and reinterpreted, so it wraps: 4294967295u plus 1 gives 0u, and
 * 0u plus -1 gives 4294967295u.
 */
fun addUInt(value: UInt, amount: Int): UInt {
   return (value.toInt() + amount).toUInt()
}

fun concatLong(text: String?, value: Long): String {
   return text + value
}

fun concatFragment(text: String?, fragment: Fragment?, suffix: String?): String {
   return text + fragment + suffix
}

fun concatObject(text: String?, value: Any?): String {
   return text + value
}

fun concatStrings(first: String?, second: String?): String {
   return first + second
}

fun concatThreeStrings(first: String?, second: String?, third: String?): String {
   return first + second + third
}

fun appendUrl(text: String?, builder: StringBuilder): String {
   builder.append(UMLogUtils.makeUrl(text))
   // Returns the builder's whole contents, including anything it held before this call.
   return builder.toString()
}

fun appendIntAndString(builder: StringBuilder, value: Int, text: String?): String {
   builder.append(value)
   builder.append(text)
   return builder.toString()
}

fun appendTwoStrings(builder: StringBuilder, first: String?, second: String?): String {
   builder.append(first)
   builder.append(second)
   return builder.toString()
}

/**
 * Starting text null yields a builder that already holds "null".
 */
fun newBuilder(text: String?): StringBuilder {
   val builder = StringBuilder()
   return builder.append(text)
}

fun newBuilderWithIntAndString(text: String?, value: Int, suffix: String?): StringBuilder {
   val builder = StringBuilder()
   builder.append(text)
   builder.append(value)
   builder.append(suffix)
   return builder
}

/**
 * Adds to the last value in the range, so 1..5 with amount 2 gives 7; Int overflow wraps.
 */
fun addToEndInclusive(range: IntRange, amount: Int): Int {
   return range.endInclusive + amount
}

fun newBuilderWithTwo(first: String?, second: String?): StringBuilder {
   val builder = StringBuilder()
   builder.append(first)
   builder.append(second)
   return builder
}

fun newBuilderWithThree(first: String?, second: String?, third: String?): StringBuilder {
   val builder = StringBuilder()
   builder.append(first)
   builder.append(second)
   builder.append(third)
   return builder
}

fun newBuilderWithFive(first: String?, second: String?, third: String?, fourth: String?, fifth: String?): StringBuilder {
   val builder = StringBuilder()
   builder.append(first)
   builder.append(second)
   builder.append(third)
   builder.append(fourth)
   builder.append(fifth)
   return builder
}

fun putNewArrayList(map: LinkedHashMap<Any?, ArrayList<Any?>>, key: Any?): ArrayList<Any?> {
   val list = ArrayList<Any?>()
   // put replaces any list already stored under key, so the earlier list is dropped from the map
   // and the new empty one is returned.
   map.put(key, list)
   return list
}

fun putNewArrayListInMap(map: MutableMap<Any?, ArrayList<Any?>>, key: Any?): ArrayList<Any?> {
   val list = ArrayList<Any?>()
   map.put(key, list)
   return list
}

fun restoreCanvas(startMarker: Int, canvas: Canvas, saveCount: Int, endMarker: Int) {
   // restoreToCount pops every save made after the canvas reached saveCount.
   canvas.restoreToCount(saveCount)
}

fun cancelConsumedChannel(startMarker: Int, channel: ReceiveChannel<*>, cause: Throwable?, endMarker: Int) {
   // Cancels the channel with cause, which may be null.
   channel.cancelConsumed(cause)
}

fun logEvent(prefix: String, event: ADEvent?, suffix: String?) {
   // Null event or suffix is logged as the text "null".
   GDTLogger.e(StringBuilder(prefix).append(event).append(suffix).toString())
}

fun formatException(text: String?, exception: Exception?) {
   val message = text + exception
}

fun formatThrowable(text: String?, throwable: Throwable?) {
   val message = text + throwable
}

fun invokeOnChar(sequence: CharSequence, index: Int, function: (Char) -> Any?): Any? {
   // An index outside the sequence throws IndexOutOfBoundsException before function runs.
   return function.invoke(sequence[index])
}

fun logInfo(prefix: String, flag: Boolean, tag: String?) {
   // The flag is appended as "true" or "false" after prefix.
   TbsLog.i(tag, StringBuilder(prefix).append(flag).toString())
}

fun appendChar(builder: StringBuilder, first: String?, character: Char, second: String?) {
   builder.append(first)
   builder.append(character)
   builder.append(second)
}
