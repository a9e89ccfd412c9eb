/*
 * Holds a device's manufacturer and model as a value type that ApiEventDeviceInfoSerializer writes
 * and reads; equality, hash and string form all use both fields.
 */
package api

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.throwMissingFieldException

@Serializable(with = ApiEventDeviceInfoSerializer::class)
class ApiEventDeviceInfo(
    val manufacturer: String,
    val model: String,
) {
    // Deserialization constructor: `seen` flags the fields present in the input.
    @OptIn(InternalSerializationApi::class)
    constructor(seen: Int, manufacturer: String?, model: String?) : this(
        run {
            // Bit 1 marks manufacturer and bit 2 marks model, and both must be present. For
            // example, seen = 1 (model absent) throws the missing-field exception before either !!
            // runs.
            if (3 != (seen and 3)) {
                throwMissingFieldException(seen, 3, ApiEventDeviceInfoSerializer.descriptor)
            }
            manufacturer!!
        },
        model!!,
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApiEventDeviceInfo) return false

        if (manufacturer != other.manufacturer) return false
        if (model != other.model) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash mixes both fields with the factor 31, so objects that are equal under equals
        // also hash alike.
        var result = manufacturer.hashCode()
        result = 31 * result + model.hashCode()
        return result
    }

    override fun toString(): String =
        "ApiEventDeviceInfo(manufacturer=$manufacturer, model=$model)"

    companion object {
    }
}
