package tech.solnovia.sdk

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tech.solnovia.SdkHost
import tech.solnovia.SdkHost.CLIENT
import tech.solnovia.server.LocationCheckServer

@RunWith(RobolectricTestRunner::class)
class ExplicitSessionsTest {
    private var server = LocationCheckServer(setOf(CLIENT), checkIntervalSeconds = 3).start()
    private val sdk = SdkHost.restart()

    @After
    fun stop() = server.close()

    @Test
    fun sessionsAreFoundByIdUntilDeleted() {
        val session = sdk.session(CLIENT, "anna")
        val external = sdk.externalSession(CLIENT, "boris", "shop-42", "desert")

        assertEquals(session.sessionId(), sdk.sessionById(session.sessionId())!!.sessionId())
        assertEquals("shop-42", external.sessionId())
        assertEquals("desert", sdk.sessionById("shop-42")!!.clientBrand())
        assertNull(sdk.sessionById("no-such-session"))

        sdk.defaultSession(CLIENT, "carla")
        assertEquals("carla", sdk.defaultSession()!!.userId())
        sdk.defaultSessionWithId("QA_$CLIENT", "dmitri", "desk-7")
        assertEquals("desk-7", sdk.defaultSession()!!.sessionId())
        assertEquals("qa_$CLIENT", sdk.defaultSession()!!.clientKey())

        val id = session.sessionId()
        session.deleteSession()
        assertNull(sdk.sessionById(id))
    }

    @Test
    fun periodicCheckerReportsEachVerdictUntilStopped() {
        SdkHost.deliverLocation(39.3643, -74.4229)
        val checker = sdk.session(CLIENT, "emma").periodicChecker()
        val started = LinkedBlockingQueue<CheckResult>()
        val later = LinkedBlockingQueue<CheckResult>()

        checker.start { started += it }
        val first = started.poll(30, TimeUnit.SECONDS)!!
        assertEquals(CheckResponseStatus.ALLOWED, first.status)
        assertTrue(checker.isActive())
        assertEquals(1, sdk.activeSessions().size)

        checker.resultCallback { later += it }
        assertNotEquals(first.requestId, later.poll(30, TimeUnit.SECONDS)!!.requestId)
        assertEquals(CheckResponseStatus.ALLOWED, checker.lastResult().status)

        checker.stop()
        assertFalse(checker.isActive())
        assertEquals(CheckResponseStatus.NONE, checker.lastResult().status)
        assertTrue(sdk.activeSessions().isEmpty())
    }

    @Test
    fun stopPeriodicSessionsAndTimeoutsEndSessions() {
        SdkHost.deliverLocation(39.3643, -74.4229)
        val watched = sdk.session(CLIENT, "fred").periodicChecker()
        val unwatched = sdk.session(CLIENT, "gina").periodicChecker().timeout(1_000)

        watched.start {}
        unwatched.start {}
        SdkHost.waitFor { watched.isActive() && unwatched.isActive() }
        SdkHost.waitFor { !unwatched.isActive() }
        assertTrue(watched.isActive())

        sdk.stopPeriodicSessions()
        assertFalse(watched.isActive())
    }

    @Test
    fun oneTimeCheckersGiveTheVerdictForTheCurrentLocation() {
        SdkHost.deliverLocation(39.3643, -74.4229)
        val session = sdk.session(CLIENT, "hugo")

        val checked = session.checker().check()
        assertEquals(CheckResponseStatus.ALLOWED, checked.status)
        assertEquals(checked.requestId, session.checkerLite().check().requestId)

        SdkHost.deliverLocation(41.8781, -87.6298)
        assertEquals(CheckResponseStatus.DENIED, session.checker().check(true).status)
        assertFalse((session as SessionObject).sessionState.isActive())
    }

    @Test
    fun aStoppedSessionResumesAtItsNextIntervalCheck() {
        server.close()
        server = LocationCheckServer(setOf(CLIENT), checkIntervalSeconds = 35).start()
        SdkHost.deliverLocation(39.3643, -74.4229)
        val session = sdk.session(CLIENT, "ida")
        val results = LinkedBlockingQueue<CheckResult>()
        session.periodicChecker().start { results += it }
        val first = results.poll(30, TimeUnit.SECONDS)!!
        Thread.sleep(500) // the next interval check is scheduled right after the result is reported
        session.periodicChecker().stop()

        session.periodicChecker().start { results += it }

        SdkHost.waitFor(60) { results.any { it.status == CheckResponseStatus.ALLOWED && it.requestId != first.requestId } }
    }
}
