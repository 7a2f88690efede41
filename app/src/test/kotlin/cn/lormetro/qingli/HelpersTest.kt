package cn.lormetro.qingli

import app.result.Result
import app.result.converter.Converters
import app.result.succeeded
import app.util.misc.addToEndInclusive
import app.util.misc.addUInt
import app.util.misc.appendFourStrings
import app.util.misc.cancelConsumedChannel
import app.util.misc.concatInt
import app.util.misc.invokeOnUByte
import app.util.misc.invokeOnUInt
import app.util.misc.lerp
import app.util.misc.newBuilderWithIntAndString
import app.util.misc.putNewArrayList
import kotlinx.coroutines.channels.Channel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Date
import java.util.UUID

/** The helpers' documented results. */
class HelpersTest {

    @Test
    fun resultPrintsAndSucceedsOnlyWithData() {
        assertEquals("Success(data=5)", Result.Success(5).toString())
        assertEquals("Error(exception=java.lang.Exception: x)", Result.Failure(Exception("x")).toString())
        assertEquals("Loading", Result.Loading.toString())
        assertTrue(Result.Success(5).succeeded())
        assertFalse(Result.Success(null).succeeded())
        assertFalse(Result.Failure(Exception()).succeeded())
        assertFalse(Result.Loading.succeeded())
    }

    @Test
    fun convertersRoundTrip() {
        val c = Converters()
        assertTrue(c.toBoolean(1))
        assertFalse(c.toBoolean(2))
        assertFalse(c.toBoolean(null))
        assertEquals(1, c.fromBoolean(true))
        assertEquals(0, c.fromBoolean(false))
        assertEquals(Date(42), c.toDate(c.dateToLong(Date(42))))
        assertNull(c.toDate(null))
        assertNull(c.dateToLong(null))
        val uuid = UUID.randomUUID()
        assertEquals(uuid, c.stringToUuid(c.uuidToString(uuid)))
    }

    @Test
    fun miscHelpersGiveTheirDocumentedResults() {
        assertEquals(14f, lerp(3f, 1f, 2f, 10f))
        assertEquals(4294967295u, addUInt(0u, -1))
        assertEquals(255.toUByte(), invokeOnUByte(byteArrayOf(-1), 0) { it })
        assertEquals(4294967295u, invokeOnUInt(intArrayOf(-1), 0) { it })
        assertEquals("null5", concatInt(null, 5))
        assertEquals("a7b", newBuilderWithIntAndString("a", 7, "b").toString())
        assertEquals(Int.MIN_VALUE, addToEndInclusive(0..Int.MAX_VALUE, 1))
        val builder = StringBuilder()
        appendFourStrings(builder, "a", null, "c", "d")
        assertEquals("anullcd", builder.toString())
        val map = LinkedHashMap<Any?, ArrayList<Any?>>()
        putNewArrayList(map, "k").add(1)
        assertTrue(putNewArrayList(map, "k").isEmpty())
        assertTrue(map["k"]!!.isEmpty())
        val channel = Channel<Int>(1)
        cancelConsumedChannel(0, channel, null, 0)
        assertTrue(channel.isClosedForReceive)
    }
}
