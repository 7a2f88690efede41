package stubserver

/**
 * One server stand-in for the whole test JVM, and the settings that point the app at it. Its package is
 * shared by every Robolectric sandbox, so tests and runner see the same server.
 */
object TestServer {
    val server: StubServer by lazy {
        StubServer.start(0).also {
            System.setProperty("qingli.baseUrl", it.baseUrl())
            System.setProperty("qingli.ipLookupUrl", it.ipLookupUrl())
        }
    }
}
