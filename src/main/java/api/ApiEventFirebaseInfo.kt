/*
 * Holds a Firebase project id and registration token as a value type that
 * ApiEventFirebaseInfoSerializer writes and reads. Both fields may be null, and equality, hash and
 * string form use both.
 */
package api

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.throwMissingFieldException

@Serializable(with = ApiEventFirebaseInfoSerializer::class)
class ApiEventFirebaseInfo(
    val projectId: String?,
    val registrationToken: String?,
) {
    // Deserialization constructor: `seen` flags the fields present in the input.
    @OptIn(InternalSerializationApi::class)
    constructor(seen: Int, projectId: String?, registrationToken: String?) : this(
        run {
            // Both keys must appear even though their values may be null. For example, seen = 2
            // (project_id absent) throws, while an explicit null passes and is kept without a !!.
            if (3 != (seen and 3)) {
                throwMissingFieldException(seen, 3, ApiEventFirebaseInfoSerializer.descriptor)
            }
            projectId
        },
        registrationToken,
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApiEventFirebaseInfo) return false

        if (projectId != other.projectId) return false
        if (registrationToken != other.registrationToken) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field counts as 0, so an instance with both fields null hashes to 0.
        var result = projectId?.hashCode() ?: 0
        result = 31 * result + (registrationToken?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "ApiEventFirebaseInfo(projectId=$projectId, registrationToken=$registrationToken)"

    companion object {
    }
}
