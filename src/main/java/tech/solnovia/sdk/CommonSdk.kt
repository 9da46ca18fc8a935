/*
 * Holds the identity of one implicit user (client key, brand, user id, custom data, environment)
 * in atomic references and wires the platform services into a session manager, pinger, sender,
 * checker and action scheduler. Public blocking calls bridge into coroutines through runBlocking
 * or doApiCall, which runs work on a supervised starting scope. Identity set by login or the
 * update methods is turned into a SessionKey by wageringStart and liteCheck, and wageringStart
 * stores the resulting session id as the implicit session. Login changes, logout and wageringEnd
 * stop or forget that session. A separately stored default-session key is replaced by the
 * defaultSession calls. A metric channel is handed to the Checker and drained by sendMetrics,
 * which the action scheduler receives as a callback together with updateAndSend.
 */
package tech.solnovia.sdk

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import tech.solnovia.AtomicReference
import tech.solnovia.dto.CheckPhase
import tech.solnovia.dto.CheckRequestType
import tech.solnovia.dto.ClientInfo
import tech.solnovia.dto.JurisdictionAreaRequest
import tech.solnovia.dto.MetricRequest
import tech.solnovia.dto.SystemInfo
import tech.solnovia.freeze
import tech.solnovia.newCoroutineContext
import tech.solnovia.runBlocking
import tech.solnovia.uuid
import unnamed.VersionInfo
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource

/**
 * Abstract SDK base with an internal constructor; every collaborator below is built once from the
 * given services and shared by all sessions of this instance.
 */
abstract class CommonSdk internal constructor(
    internal val services: CommonSdkServices,
) : XpointSdkExtendedApi {
    internal companion object {
        val logger = Logger.withTag("CommonSdk")
    }

    /**
     * Identity of the implicit user, read together when sessionKeyForImplicitSession builds a key;
     * logout clears each of these and resets the environment to PROD, the same value it starts
     * with.
     */
    private val clientReference = AtomicReference<String?>(null)
    private val clientBrandReference = AtomicReference<String?>(null)
    private val userIdReference = AtomicReference<String?>(null)
    private val customDataReference = AtomicReference<String?>(null)
    private val environmentTypeReference: AtomicReference<EnvironmentType> =
        AtomicReference(EnvironmentType.PROD)

    internal val environment = services.environment
    internal val xpointApi = services.xpointApi
    /**
     * The serial number is passed as a function reference, so the manager reads it when it needs
     * it rather than once at construction.
     */
    internal val sessionManager = SessionManager(
        environment.platform,
        VersionInfo.version,
        environment.osVersion(),
        environment::serialNumber,
        services.currentTimeMillis,
    )
    internal val metricsScheduler = Scheduler("metrics")
    internal val listener = FlowBasedStateListener()
    internal val state = State(listener)
    /**
     * Shared by the pinger and the sender; the sender only receives its conversion function, so
     * both rely on the same time estimate.
     */
    private val serverTimeEstimator = ServerTimeEstimator()
    internal val pinger =
        Pinger(state, xpointApi, environment, serverTimeEstimator, services.currentTimeMillis)
    internal val sender =
        Sender(xpointApi, environment, services.currentTimeMillis, serverTimeEstimator.convertToServerTimeFunction())
    /**
     * Unlimited capacity, so adding a metric never waits for sendMetrics to drain the channel.
     */
    private val metricChannel = Channel<MetricRequest>(Channel.UNLIMITED).freeze()
    internal val checker = Checker(
        xpointApi,
        environment,
        metricChannel,
        services.currentTimeMillis,
        services.delayWrapper
    )
    internal open val actionExecutor: ActionExecutor = ActionExecutorImpl(services.currentTimeMillis)
    /**
     * Gets sendMetrics and updateAndSend as callbacks, which lets it run this class's send logic
     * without holding the whole SDK.
     */
    internal val actionScheduler = ActionScheduler(
        environment,
        sender,
        checker,
        pinger,
        ::sendMetrics,
        ::updateAndSend,
        services.currentTimeMillis
    )
    /**
     * The SupervisorJob keeps one failing child from cancelling the scope, so later doApiCall and
     * runAsync calls still have a live scope.
     */
    internal val startingScope =
        CoroutineScope(newCoroutineContext("Starting") + SupervisorJob())
    /**
     * Id of the session started by wageringStart; the session itself is looked up in the session
     * manager whenever it is needed.
     */
    private val implicitSessionId = AtomicReference<String?>(null)
    private val defaultSessionKeyRef = AtomicReference<SessionKey?>(null)

    init {
        // Native user agent set at construction; updateUserAgent later replaces it with the web
        // form.
        xpointApi.setUserAgent("xpoint-sdk-native/${VersionInfo.version} ${environment.platform}/${environment.osVersion()}")
        logger.a("-->> new sdk instance")
    }

    // Runs the call on the starting scope and rethrows any failure as XpointSdkException
    internal fun <T> doApiCall(apiCall: suspend () -> T): T {
        // The call runs in startingScope rather than in the runBlocking scope, so its result and
        // failure are handed back through atomic references and join makes the caller wait for
        // them. The failure is caught inside the launch, so it never reaches the supervisor, and
        // only its message is kept in the rethrown XpointSdkException.
        val resultRef = AtomicReference<T?>(null)
        val exceptionRef = AtomicReference<Throwable?>(null)
        runBlocking {
            startingScope.launch {
                try {
                    resultRef.value = apiCall()
                } catch (th: Throwable) {
                    exceptionRef.value = th
                }
            }.join()
        }
        exceptionRef.value?.let {
            logger.e("Exception happened during api call", it)
            throw XpointSdkException(it.message)
        }
        return resultRef.value!!
    }

    /**
     * Stops the implicit session if the manager still knows it, then forgets its id so the next
     * wageringStart starts a new one.
     */
    private fun dropImplicitSession() {
        implicitSession()?.stop()
        implicitSessionId.value = null
    }

    /**
     * Null both when no implicit session was started and when the manager no longer holds a
     * session with the stored id.
     */
    private fun implicitSession(): Session? =
        implicitSessionId.value?.let { sessionManager.getBy(it) }

    internal suspend fun isClientKeyCorrect(
        clientKey: String,
        environmentType: EnvironmentType
    ) =
        pinger.isClientKeyCorrect(clientKey, environmentType)

    /**
     * A null or blank clientKey keeps the current client and environment. A new client is kept
     * only after the pinger confirms it. Otherwise ClientNotFoundException is thrown before the
     * environment, custom data or user id are touched. userData is always stored, so passing null
     * clears earlier custom data. Any change moves the state to LOGGED_CONNECTING and drops the
     * implicit session, because that session was keyed by the old identity.
     */
    open fun login(
        userId: String,
        clientKey: String? = null,
        userData: String? = null
    ) {
        // Only the empty string is rejected; a blank user id such as a single space is accepted.
        if (userId.isEmpty()) throw RuntimeException("User id should be specified")
        val (newClient, newEnv) = if (clientKey.isNullOrBlank()) Pair(
            null,
            environmentTypeReference.value
        ) else
            EnvironmentType.splitRawKey(clientKey!!)
        logger.d { "-->> login: userId=$userId, client=$newClient, customData=$userData, environmentType=$newEnv" }
        var isChanged = false
        if (!newClient.isNullOrBlank() && clientReference.value != newClient) {
            // Blocks the calling thread on a network check of the key against the chosen
            // environment.
            if (runBlocking { isClientKeyCorrect(newClient, newEnv) }) {
                clientReference.value = newClient
                isChanged = true
            } else {
                logger.e { "The attempt change of client from ${clientReference.value} to $newClient resulted ClientNotFoundException" }
                throw ClientNotFoundException(newClient)
            }
        }
        if (environmentTypeReference.value != newEnv) {
            environmentTypeReference.value = newEnv
            isChanged = true
        }
        if (customDataReference.value != userData) {
            customDataReference.value = userData
            isChanged = true
        }
        if (userIdReference.value != userId) {
            userIdReference.value = userId
            isChanged = true
        }
        if (isChanged) {
            state.update(SdkState.LOGGED_CONNECTING)
            dropImplicitSession()
        }
    }

    /**
     * Sends one request per metric with the given session until the channel reports empty. If a
     * send throws, the loop stops and the remaining metrics stay queued for a later call.
     */
    internal suspend fun sendMetrics(session: Session) {
        while (!metricChannel.isEmpty) {
            val metric = metricChannel.receive()
            xpointApi.metrics(session, metric)
        }
    }

    /**
     * The client and user id must both be set, so callers get an exception before login. An empty
     * brand is treated as no brand. relatedId fills the session-id slot of the key, as sessionId
     * does in session().
     */
    private fun sessionKeyForImplicitSession(relatedId: String? = null): SessionKey {
        val cl = clientReference.value
        if (cl.isNullOrEmpty()) throw RuntimeException("Client key should be specified")
        val uid = userIdReference.value
        if (uid.isNullOrEmpty()) throw UserIdNotSpecifiedException()
        val cb = clientBrandReference.value?.let { if (it.isEmpty()) null else it }
        val env = environmentTypeReference.value
        return SessionKey(cl, uid, relatedId, cb, env)
    }

    /**
     * Builds a fresh wrapper on each call; its behaviour depends only on the key, so two calls
     * with equal keys address the same session.
     */
    private fun sessionObject(key: SessionKey) =
        SessionObject(this, key).freeze()

    /**
     * Coordinates and device info are refreshed before sending, so the send carries the latest
     * data. An app-send action is queued afterwards only while the session still reports it as
     * needed.
     */
    internal suspend fun updateAndSend(session: Session, sendNow: Boolean) {
        environment.updateCoordinateInfoIfNeeded(
            sendNow,
            session.workPeriod(),
            session.metricCollector
        )
        environment.updateDeviceInfoIfNeeded(
            session.workPeriod(),
            sendNow,
            session.appSendNeeded(),
            session.metricCollector
        )
        // For example, platform "ANDROID" with an app send pending gives true; any other platform
        // always gives false.
        val batteryInfo = environment.platform == "ANDROID" && session.appSendNeeded()
        sender.send(session, batteryInfo)
        if (session.appSendNeeded())
            actionScheduler.addAppSendAction(session)
    }

    /**
     * Rebuilds the key from the session's raw client key. When it differs from the stored default
     * key, the old default session's periodic checker is stopped before the new key replaces it,
     * so at most one default session keeps checking through this path.
     */
    private fun updateDefaultSession(session: XpointSdkExtendedApi.Session) {
        (EnvironmentType.splitRawKey(session.clientKey())).let {
            val sessionKey =
                SessionKey(
                    it.first,
                    session.userId(),
                    session.sessionId(),
                    session.clientBrand(),
                    environmentType = it.second
                )
            val previous = defaultSessionKeyRef.value
            if (sessionKey != previous) {
                previous?.let { old ->
                    sessionObject(old).periodicChecker().stop()
                }
                defaultSessionKeyRef.value = sessionKey
            }
        }
    }

    @Throws(XpointSdkException::class)
    override fun availableGameTypes(
        clientKey: String,
        clientBrand: String?,
        jurisdictionArea: XpointSdkApi.JurisdictionArea?
    ) =
        doApiCall {
            availableGameTypesSuspend(
                clientKey,
                clientBrand,
                jurisdictionArea
            )
        }

    @Throws(XpointSdkException::class)
    override fun availableJurisdictionAreas(clientKey: String) =
        doApiCall { availableJurisdictionAreasSuspend(clientKey) }

    @Throws(XpointSdkException::class)
    override fun availableJurisdictionAreas(clientKey: String, clientBrand: String) =
        doApiCall {
            availableJurisdictionAreasSuspend(clientKey, clientBrand)
        }

    /**
     * Registers the environment's scheduled-send callback, which queues an immediate send-info
     * action for every session active at that moment. startDataCollection and
     * suitableJurisdictionArea both call this, and subclasses may override it.
     */
    internal open fun checkIfInitiated() {
        environment.setScheduleSendCallback {
            val sessions = sessionManager.activeSessions()
            sessions.forEach {
                actionScheduler.addSendInfoActionNow(it)
            }
        }
    }

    /**
     * Falls back to emptyCheckResult when no implicit session is running.
     */
    @Throws(UserIdNotSpecifiedException::class)
    fun checkResult(): CheckResult =
        implicitSession()?.lastResult(true)
            ?: emptyCheckResult

    /**
     * The JWT is taken from the same result object, so both parts of the pair always match.
     */
    @Throws(UserIdNotSpecifiedException::class)
    open fun checkResultWithJWT(): Pair<CheckResult, String?> =
        checkResult().let { Pair(it, it.jwt).freeze() }

    override fun connectionStatusCallback(callback: (Boolean) -> Unit) =
        state.setConnectionStatusCallback(callback)

    override fun defaultSession(clientKey: String, userId: String): XpointSdkApi.Session =
        defaultSession(clientKey, userId, null)

    /**
     * Creates the session and makes it the default, stopping the checker of the previous default
     * when the key changed.
     */
    override fun defaultSession(
        clientKey: String,
        userId: String,
        clientBrand: String?
    ): XpointSdkApi.Session =
        session(clientKey, userId, clientBrand).also { updateDefaultSession(it) }

    /**
     * Rebuilds a wrapper from the stored key, or null before any defaultSession call.
     */
    override fun defaultSession(): XpointSdkApi.Session? =
        defaultSessionKeyRef.value?.let { sessionObject(it) }

    override fun defaultSessionWithId(
        clientKey: String,
        userId: String,
        sessionId: String
    ): XpointSdkApi.Session =
        defaultSessionWithId(clientKey, userId, sessionId, null)

    override fun defaultSessionWithId(
        clientKey: String,
        userId: String,
        sessionId: String,
        clientBrand: String?
    ): XpointSdkApi.Session =
        externalSession(clientKey, userId, sessionId, clientBrand).also { updateDefaultSession(it) }

    override fun deviceId(): String = environment.serialNumber()

    override fun externalSession(
        clientKey: String,
        userId: String,
        externalSessionId: String
    ): XpointSdkExtendedApi.Session =
        session(clientKey, userId, externalSessionId, null)

    override fun externalSession(
        clientKey: String,
        userId: String,
        externalSessionId: String,
        clientBrand: String?
    ): XpointSdkExtendedApi.Session =
        session(clientKey, userId, externalSessionId, clientBrand)

    /**
     * Combines the implicit identity, whose host falls back to the "def" key, with one entry per
     * active session. Every entry from the list is marked true, while the implicit entry is true
     * only when some session is active.
     */
    val appStatus
        get() = sessionManager.activeSessions().let { sessions ->
            AppStatus(
                state.isLoggedIn(),
                sessions.isNotEmpty(),
                VersionInfo.version,
                clientReference.value?.let { host(it) } ?: host("def"),
                AppStatus.Session(
                    userIdReference.value,
                    clientReference.value,
                    clientBrandReference.value,
                    customDataReference.value,
                    sessions.isNotEmpty()
                ),
                sessions.map {
                    AppStatus.Session(
                        it.userId,
                        it.clientKey,
                        it.clientBrand,
                        it.customData,
                        true
                    )
                },
            )
        }

    val checkResultFlow get() = listener.checkResultFlow
    val checkResultPairFlow get() = listener.checkResultPairFlow
    val infoFlow get() = listener.infoFlow
    val sdkStateFlow get() = listener.sdkStateFlow

    /**
     * Only the environment half of the split raw key matters here.
     */
    override fun host(clientKey: String): String = EnvironmentType.splitRawKey(clientKey).second.host

    @Throws(XpointSdkException::class)
    override fun isClientKeyValid(clientKey: String): Boolean =
        runBlocking { isClientKeyValidSuspend(clientKey) }

    @Throws(UserIdNotSpecifiedException::class)
    fun liteCheck(): CheckResult = liteCheck(false)

    /**
     * Builds the key with no related id, so it throws before login just like wageringStart. The
     * current custom data and the shared listener are copied into the session before the lite
     * check runs on the calling thread.
     */
    @Throws(UserIdNotSpecifiedException::class)
    fun liteCheck(force: Boolean): CheckResult =
        runBlocking {
            val key = sessionKeyForImplicitSession()
            val session = sessionManager.createOrGetForStarting(key).first
            session.customDataRef.value = customDataReference.value
            session.updateListener(listener)
            sessionObject(key).checkerLite().check(force)
        }

    /**
     * The minimum severity is global to the logger, and each call adds another writer, so repeated
     * calls make earlier callbacks receive messages too.
     */
    override fun loggingCallback(minSeverity: Severity, callback: (String) -> Unit) {
        Logger.setMinSeverity(minSeverity)
        Logger.addLogWriter(CommonSdkLoggingCallback(callback))
    }

    /**
     * The default-session key is left in place; only the implicit identity and the implicit
     * session are reset.
     */
    fun logout() {
        logger.d { "-->> logout" }
        userIdReference.value = null
        customDataReference.value = null
        clientReference.value = null
        clientBrandReference.value = null
        environmentTypeReference.value = EnvironmentType.PROD
        dropImplicitSession()
        state.update(SdkState.SLEEP_CONNECTED)
    }

    /**
     * Does nothing unless the state reports a connection error. The ping is fire-and-forget on
     * GlobalScope and uses "def" when no client is set.
     */
    fun reconnect() {
        if (state.sdkState.isConnectionError)
            GlobalScope.launch {
                pinger.doPing(
                    null,
                    clientReference.value ?: "def",
                    environmentTypeReference.value
                )
            }
    }

    /**
     * Runs the block on the supervised starting scope without waiting for it; failures are not
     * reported back to the caller.
     */
    internal fun runAsync(block: suspend CoroutineScope.() -> Unit) {
        startingScope.launch { block() }
    }

    override fun session(clientKey: String, userId: String): XpointSdkExtendedApi.Session =
        session(clientKey, userId, null, null)

    override fun session(
        clientKey: String,
        userId: String,
        clientBrand: String?
    ): XpointSdkExtendedApi.Session =
        session(clientKey, userId, null, clientBrand)

    /**
     * An empty brand becomes null, and the raw key is split into the client key and its
     * environment before the key is built.
     */
    private fun session(
        clientKey: String,
        userId: String,
        sessionId: String?,
        clientBrand: String?
    ): XpointSdkExtendedApi.Session {
        val brand = clientBrand?.let { if (it.isEmpty()) null else it }
        val (actualClientKey, environmentType) = EnvironmentType.splitRawKey(clientKey)
        return sessionObject(SessionKey(actualClientKey, userId, sessionId, brand, environmentType))
    }

    /**
     * Null when the manager has no session with this id.
     */
    override fun sessionById(sessionId: String): XpointSdkExtendedApi.Session? =
        sessionManager.getBy(sessionId)?.let { sessionObject(it.key) }

    internal fun setAdditionalListener(l: StateListener) {
        listener.setAdditionalListener(l)
    }

    /**
     * Does nothing and returns null when no implicit session is running.
     */
    fun setExternalGps(latitude: Double, longitude: Double, speed: Double, timestamp: Long) =
        implicitSession()?.additionalGps(latitude, longitude, null, timestamp, speed)

    /**
     * Freezes the instance before any work. The state turns LOGGED_CONNECTING only if both client
     * and user id are already set. Environment initialisation and the key check are launched on
     * GlobalScope without waiting, so onDone runs before they finish, and their failures never
     * reach onFail. The logged duration covers only the launch.
     */
    open fun start(onDone: () -> Unit, onFail: (String) -> Unit) {
        this.freeze()
        try {
            val t0 = TimeSource.Monotonic.markNow()
            logger.d { "-->> init" }
            val cl = clientReference.value
            val uid = userIdReference.value
            if (uid != null && cl != null) state.update(SdkState.LOGGED_CONNECTING)
            GlobalScope.launch {
                environment.init()
                isClientKeyCorrect(cl ?: "def", environmentTypeReference.value)
            }.let {
                t0 to it
            }.let { (t0, _) ->
                logger.d { "Done checker initialization in ${t0.elapsedNow()} seconds" }
            }
            onDone()
        } catch (th: Throwable) {
            logger.e(th) { "Error on start" }
            onFail(th.message.toString())
        }
    }

    override fun startDataCollection() = checkIfInitiated()

    /**
     * Stops every active session, including the implicit one, without clearing the stored implicit
     * or default references.
     */
    override fun stopPeriodicSessions() {
        sessionManager.activeSessions().forEach { it.stop() }
    }

    /**
     * Waits up to 10 seconds to refresh GPS with a fresh metric collector and uses the newest
     * stored GPS item. It returns null when there is none, without calling the API. The request
     * carries the user "no_user" and reuses one requestId for two fields.
     */
    @Throws(XpointSdkException::class)
    override fun suitableJurisdictionArea(clientKey: String, clientBrand: String?) =
        run {
            checkIfInitiated()
            environment.actualizeGps(10.seconds, MetricCollector(services.currentTimeMillis))
            environment.collectedData.getGpsItemsRepo().getItems(0)?.maxByOrNull { it.timestamp }?.let { lastGpsItem ->
                val (actualClientKey, environmentType) = EnvironmentType.splitRawKey(clientKey)
                val result = doApiCall {
                    val requestId = uuid()
                    xpointApi.jurisdictionArea(
                        actualClientKey,
                        JurisdictionAreaRequest(
                            ClientInfo(
                                uuid(),
                                requestId,
                                "no_user",
                                environment.serialNumber(),
                                SystemInfo(environment.platform, VersionInfo.version, null, VersionInfo.version),
                                environment.deviceInfo,
                                clientBrand,
                                null,
                                CheckRequestType.JURISDICTION_AREA,
                                CheckPhase.INITIAL,
                                requestId
                            ),
                            listOf(lastGpsItem)
                        ),
                        environmentType
                    )
                }
                XpointSdkApi.JurisdictionAreas(
                    result.preferableArea?.toApiArea(),
                    result.candidateAreas.map { it.toApiArea() },
                )
            }
        }

    fun stop() {}

    /**
     * Unlike session(), which turns an empty brand into null, this rejects an empty brand
     * outright. The new brand takes effect at the next implicit key build.
     */
    @Throws(RuntimeException::class)
    fun updateClientBrand(clientBrand: String?) {
        if (clientBrand != null && clientBrand == "")
            throw RuntimeException("Client brand should be either null or non-empty string")
        if (clientBrandReference.value != clientBrand)
            clientBrandReference.value = clientBrand
    }

    /**
     * Unlike login, the key is not checked with the pinger and the running implicit session is
     * kept. The state moves to LOGGED_CONNECTING only when not yet logged in and a user id is
     * already present.
     */
    fun updateClientKey(clientKeyRaw: String) {
        val (clientKey, env) = EnvironmentType.splitRawKey(clientKeyRaw)
        if (clientReference.value != clientKey) {
            clientReference.value = clientKey
            if (!state.isLoggedIn() && !userIdReference.value.isNullOrBlank())
                state.update(SdkState.LOGGED_CONNECTING)
        }
        if (environmentTypeReference.value != env) {
            environmentTypeReference.value = env
        }
    }

    /**
     * Stored only; it is picked up at the next wageringStart or liteCheck.
     */
    fun updateCustomData(customData: String?) {
        if (customDataReference.value != customData)
            customDataReference.value = customData
    }

    /**
     * Replaces the native user agent set at construction with the web form, followed by the
     * caller's own agent.
     */
    override fun updateUserAgent(userAgent: String) {
        val platform = environment.platform
        val osVersion = environment.osVersion()
        xpointApi.setUserAgent("xpoint-sdk-web/${VersionInfo.version} $platform/$osVersion $userAgent")
    }

    /**
     * Mirrors updateClientKey: the running implicit session is kept, and the state changes only if
     * a client is already set.
     */
    fun updateUserId(userId: String) {
        if (userIdReference.value != userId) {
            userIdReference.value = userId
            if (!state.isLoggedIn() && !clientReference.value.isNullOrBlank())
                state.update(SdkState.LOGGED_CONNECTING)
        }
    }

    open fun wageringEnd(result: (() -> Unit)? = null, onException: ((Exception) -> Unit)? = null) {
        try {
            logger.d { "-->> wageringEnd" }
            // Only a running implicit session is stopped, and only then does the state change;
            // otherwise the id is still cleared below.
            implicitSession()?.let {
                it.stop()
                state.update(SdkState.LOGGED_CONNECTED)
                // The session's ALLOWED/DENIED reach the listener past State, which may then drop
                // the update above as a repeat; the listener is told in that case.
                if (listener.sdkStateFlow.value != SdkState.LOGGED_CONNECTED) listener.onSdkStateUpdate(SdkState.LOGGED_CONNECTED)
            }
            implicitSessionId.value = null
            // Errors reach onException instead of propagating, and in that case result is not
            // called.
            result?.invoke()
        } catch (ex: Exception) {
            onException?.invoke(ex)
        }
    }

    /**
     * Exceptions such as a missing user id are passed to onException instead of thrown.
     */
    fun wageringStart(
        result: (() -> Unit)? = null,
        onException: ((Exception) -> Unit)? = null,
        relatedId: String? = null,
        webVersion: String? = null
    ) {
        try {
            // relatedId becomes the session id part of the key. A previously started implicit
            // session is not stopped here.
            val session = sessionObject(sessionKeyForImplicitSession(relatedId))
            session.webVersion(webVersion).customData(customDataReference.value)
                .periodicChecker().start {}
            // The id is stored only after the checker has started, so a failure leaves the
            // previous implicit session id in place.
            implicitSessionId.value = session.sessionId()
            result?.invoke()
        } catch (ex: Exception) {
            onException?.invoke(ex)
        }
    }

    /**
     * Wraps each session the manager reports as active in a new session object.
     */
    override fun activeSessions() =
        sessionManager.activeSessions().map { sessionObject(it.key) }
}
