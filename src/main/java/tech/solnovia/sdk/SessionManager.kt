/*
 * Registers sessions in three concurrent maps so one can be found by full key, by key without its
 * session id, or by id alone. createOrGet reuses or builds and registers a session,
 * createOrGetForStarting decides whether a started one resumes or is replaced, and deleteSession
 * stops a session and clears it from all three maps, which must stay in step.
 */
package tech.solnovia.sdk

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import tech.solnovia.CasMap
import tech.solnovia.uuid

internal class SessionManager(
    private val platform: String,
    private val appVersionFull: String,
    private val osVersion: String,
    private val serialNumberProvider: () -> String,
    private val currentTimeMillis: () -> Long,
) {
    private val sessionsByKey = CasMap<SessionKey, Session>()

    private val sessionsByKeyWithoutSessionId = CasMap<SessionKey, Session>()

    private val sessionsById = CasMap<String, Session>()

    fun activeSessions(): Collection<Session> = sessionsById.snapshot().values.filter { it.isActive() && it.hasStarted() }

    /**
     * A key without an id matches any session with the same other fields, and a key with an id
     * falls back to that match too, so the returned session's id may differ from the one passed;
     * only on a miss is a new session built, with a fresh uuid when the id is null.
     */
    fun createOrGet(sessionKey: SessionKey, intervalCheckTimeout: Duration? = null): Session {
        val actualSessionKey = when (sessionKey.sessionId) {
            null -> sessionsByKeyWithoutSessionId.snapshot()[sessionKey]?.let { return@createOrGet it }
                ?: sessionKey.copy(
                    sessionId = uuid()
                )

            else -> {
                sessionsByKey.snapshot()[sessionKey]?.let { return@createOrGet it }
                sessionsByKeyWithoutSessionId.snapshot()[sessionKey.copy(sessionId = null)]?.let { return@createOrGet it }
                sessionKey
            }
        }
        val sessionId = checkNotNull(actualSessionKey.sessionId)

        val session = Session(
            actualSessionKey,
            platform,
            osVersion,
            appVersionFull,
            serialNumberProvider(),
            currentTimeMillis,
            intervalCheckTimeout,
        )
        sessionsByKey.set(actualSessionKey, session)
        sessionsByKeyWithoutSessionId.set(actualSessionKey.copy(sessionId = null), session)
        sessionsById.set(sessionId, session)

        return session
    }

    /**
     * The flag is true only for a started, still active session. A started but inactive one is
     * stopped and replaced by a session that receives its fields; e.g. a next check 45 s away
     * keeps the old key with a 45 s timeout, while 20 s or no next check falls back to sessionKey
     * without a timeout.
     */
    fun createOrGetForStarting(sessionKey: SessionKey): Pair<Session, Boolean> {
        val session = createOrGet(sessionKey)
        if (!session.hasStarted()) return session to false
        if (session.isActive()) return session to true

        deleteSession(session)

        val intervalCheckTimeout = session.nextIntervalCheckTime()
            ?.let { (it - currentTimeMillis()).toDuration(DurationUnit.MILLISECONDS) }
            ?.takeIf { it > 30.toDuration(DurationUnit.SECONDS) }

        return intervalCheckTimeout
            ?.let { createOrGet(session.key, it) }
            ?.also {
                it.copyFields(session)
            }
            ?.let { it to false }
            ?: createOrGet(sessionKey).also {
                it.copyFields(session)
            }.let { it to false }
    }

    fun deleteSession(sessionState: Session) {
        // A key with no session id throws IllegalStateException here, before anything is stopped
        // or removed.
        checkNotNull(sessionState.key.sessionId)

        sessionState.stop()

        sessionsByKey.remove(sessionState.key)
        sessionsByKeyWithoutSessionId.remove(sessionState.key.copy(sessionId = null))
        sessionsById.remove(sessionState.key.sessionId)
    }

    fun getBy(sessionId: String) = sessionsById.snapshot()[sessionId]
}
