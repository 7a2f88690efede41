/*
 * Runs test classes under Robolectric and touches the lazy TestServer.server first, so the server
 * starts and its base-URL properties are set before anything reads them. Keeping the stubserver
 * package out of the sandbox loader lets every sandbox share that one object.
 */
package cn.lormetro.qingli

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import stubserver.TestServer

/**
 * Robolectric with the server stand-in started before the application is created.
 */
class QingliTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        TestServer.server
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("stubserver")
            .build()
}
