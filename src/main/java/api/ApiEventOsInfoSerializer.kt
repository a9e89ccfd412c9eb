/*
 * Reads and writes ApiEventOsInfo as a structure with a required string type at index 0 and a
 * nullable string version at index 1. Decoding sets bit 1 for type and bit 2 for version as each
 * arrives, then passes the mask to the checking constructor, which rejects input missing either
 * key. Encoding writes both elements in index order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package api

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object ApiEventOsInfoSerializer : GeneratedSerializer<ApiEventOsInfo> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("io.evlevio.sdk.internal.api.ApiEventOsInfo", this, 2).also {
            it.addElement("type", false)
            it.addElement("version", false)
        }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    /**
     * The child serializers follow the element indices: a non-null string for type and a nullable
     * string for version.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer(),
            String.serializer().nullable,
        )

    override fun deserialize(decoder: Decoder): ApiEventOsInfo {
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        val type: String?
        val version: String?
        var seen = 0
        // In sequential mode both elements arrive in order, so the mask is set to 3 without
        // tracking.
        if (composite.decodeSequentially()) {
            type = composite.decodeStringElement(desc, 0)
            version = composite.decodeNullableSerializableElement(desc, 1, String.serializer(), null)
            seen = 3
        } else {
            var reading = true
            var decodedType: String? = null
            var decodedVersion: String? = null
            while (reading) {
                // Elements may arrive in any order; -1 ends the loop, and any other unknown index
                // raises UnknownFieldException.
                val index = composite.decodeElementIndex(desc)
                when (index) {
                    1 -> {
                        // The version is read through the nullable path, so an explicit null is
                        // accepted and still sets bit 2.
                        decodedVersion = composite.decodeNullableSerializableElement(desc, index, String.serializer(), decodedVersion)
                        seen = seen or 2
                    }
                    0 -> {
                        decodedType = composite.decodeStringElement(desc, index)
                        seen = seen or 1
                    }
                    -1 -> reading = false
                    else -> throw UnknownFieldException(index)
                }
            }
            type = decodedType
            version = decodedVersion
        }
        composite.endStructure(desc)
        return ApiEventOsInfo(seen, type, version)
    }

    override fun serialize(encoder: Encoder, value: ApiEventOsInfo): Unit {
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        composite.encodeStringElement(desc, 0, value.type)
        // A null version is written through the nullable path rather than through
        // encodeStringElement.
        composite.encodeNullableSerializableElement(desc, 1, String.serializer(), value.version)
        composite.endStructure(desc)
    }
}
