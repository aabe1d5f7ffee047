package com.alrebex.utils

import com.alrebex.SdkTestSupport
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StandInServer

@RunWith(RobolectricTestRunner::class)
class RedirectResolverTest {

    @Before
    fun start() {
        SdkTestSupport.start()
        StandInServer.start()
        StandInServer.reset()
    }

    /**
     * Reads the callback's result as soon as the call returns, so the callback must already have
     * run; if it has not, the !! throws.
     */
    private fun resolve(url: String): Pair<Int, String?> {
        var result: Pair<Int, String?>? = null
        RedirectResolver.resolveRedirects(RuntimeEnvironment.getApplication(), url) { jumpType, resolved -> result = jumpType to resolved }
        return result!!
    }

    @Test
    fun aChainEndsAtItsAppLinkOrItsLastPage() {
        val toApp = "https://sdk.example/click?hops=2&to=" + URLEncoder.encode("puzzle://open?level=3", "UTF-8")
        assertEquals(1 to "puzzle://open?level=3", resolve(toApp))
        val requests = StandInServer.requests("sdk.example/click")
        assertEquals("every hop but the app link is fetched", 3, requests.length())
        assertEquals("a browser's user agent", true, requests.getJSONObject(0).getJSONObject("headers").getString("user-agent").contains("Mozilla"))

        assertEquals(1 to "market://details?id=com.example.puzzle", resolve("market://details?id=com.example.puzzle"))
        // A chain that ends at an http page gives jump type 2 and that page's URL, here the page
        // with hops=0.
        assertEquals(2 to "https://sdk.example/click?hops=0", resolve("https://sdk.example/click?hops=1"))
        // An unreachable host still gives jump type 2, with the start URL unchanged.
        assertEquals(2 to "https://unknown-host.invalid/offer", resolve("https://unknown-host.invalid/offer"))
    }

    @Test
    fun aRedirectLoopEndsAfterTwentyRedirects() {
        assertEquals(2 to "http://sdk.example/click?loop=b", resolve("http://sdk.example/click?loop=a"))
        // Fetches alternate between loop=a and loop=b, so the 21st fetch is loop=a again, and the
        // URL it redirects to, loop=b, is returned without being fetched.
        assertEquals(21, StandInServer.requests("sdk.example/click").length())
    }
}
