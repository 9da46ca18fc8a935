/*
 * Holds a device-risk result as a tree of Serializable classes. The root carries a reference id
 * and a DeviceRisk, which holds reason codes and velocity metrics; those hold first and last seen
 * strings and per-field historical counts. Every nested field is nullable, and each level
 * overrides toString in brace form, so printing the root prints the whole tree through each
 * child's toString.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import java.io.Serializable

/**
 * A plain class rather than a data class, so equality at this level is by identity while nested
 * levels compare by value.
 */
class InformationResponse(
    val deviceRisk: DeviceRisk,
    val referenceId: String
) : Serializable {
    data class DeviceRisk(
        val reasonCodes: List<String>?,
        val velocityMetrics: VelocityMetrics?
    ): Serializable {
        data class VelocityMetrics(
            val firstSeen: String?,
            val historicalCount: HistoricalCount?,
            val lastSeen: String?
        ): Serializable {
            data class HistoricalCount(
                val email: Email?,
                val firstName: FirstName?,
                val mobileNumber: MobileNumber?,
                val surName: SurName?
            ): Serializable {
                /**
                 * Email, FirstName, MobileNumber and SurName share one shape; a null prints as
                 * null, e.g. { uniqueCount = 3, uniqueSharePercent = null }.
                 */
                data class Email(
                    val uniqueCount: Int?,
                    val uniqueSharePercent: Int?
                ): Serializable {
                    override fun toString(): String {
                        return "{ uniqueCount = $uniqueCount, uniqueSharePercent = $uniqueSharePercent }"
                    }
                }

                data class FirstName(
                    val uniqueCount: Int?,
                    val uniqueSharePercent: Int?
                ): Serializable {
                    override fun toString(): String {
                        return "{ uniqueCount = $uniqueCount, uniqueSharePercent = $uniqueSharePercent }"
                    }
                }

                data class MobileNumber(
                    val uniqueCount: Int?,
                    val uniqueSharePercent: Int?
                ): Serializable {
                    override fun toString(): String {
                        return "{ uniqueCount = $uniqueCount, uniqueSharePercent = $uniqueSharePercent }"
                    }
                }

                data class SurName(
                    val uniqueCount: Int?,
                    val uniqueSharePercent: Int?
                ): Serializable {
                    override fun toString(): String {
                        return "{ uniqueCount = $uniqueCount, uniqueSharePercent = $uniqueSharePercent }"
                    }
                }

                /**
                 * A null child prints as the word null instead of braces, so absent sections stay
                 * visible.
                 */
                override fun toString(): String {
                    return "{ email = $email, firstName = $firstName, mobileNumber = $mobileNumber, surName = $surName }"
                }
            }

            override fun toString(): String {
                return "{ firstSeen = $firstSeen, historicalCount = $historicalCount, lastSeen = $lastSeen }"
            }
        }

        /**
         * reasonCodes uses the list's own toString, giving square brackets.
         */
        override fun toString(): String {
            return "{ reasonCodes = $reasonCodes, velocityMetrics = $velocityMetrics }"
        }
    }

    override fun toString(): String {
        // Prints referenceId before deviceRisk, the reverse of constructor order.
        return "{ referenceId = $referenceId, deviceRisk = $deviceRisk }"
    }
}
