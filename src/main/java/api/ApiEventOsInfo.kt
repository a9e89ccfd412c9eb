/*
 * Holds an OS type and an optional version as a value type that ApiEventOsInfoSerializer writes
 * and reads; equality, hash and string form use both fields.
 */
package api

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.throwMissingFieldException

@Serializable(with = ApiEventOsInfoSerializer::class)
class ApiEventOsInfo(
    val type: String,
    val version: String?,
) {
    // Deserialization constructor: `seen` flags the fields present in the input.
    @OptIn(InternalSerializationApi::class)
    constructor(seen: Int, type: String?, version: String?) : this(
        run {
            // Both bits must be set. The type must be present and non-null, while the version key
            // must be present but its value may be null, so only type is forced with !!.
            if (3 != (seen and 3)) {
                throwMissingFieldException(seen, 3, ApiEventOsInfoSerializer.descriptor)
            }
            type!!
        },
        version,
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApiEventOsInfo) return false

        if (type != other.type) return false
        if (version != other.version) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        // A null version adds 0, so the hash is then 31 times the type's hash.
        result = 31 * result + (version?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "ApiEventOsInfo(type=$type, version=$version)"

    companion object {
    }
}
