/*
 * Reads and writes ApiEventFirebaseInfo as a structure with the keys project_id and
 * registration_token, each holding a nullable string. Element index 0 is project_id and index 1 is
 * registration_token in both directions. Decoding collects a bit mask of the keys it met and lets
 * the checking constructor reject input that lacks either key, even though null values are
 * allowed.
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
object ApiEventFirebaseInfoSerializer : GeneratedSerializer<ApiEventFirebaseInfo> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("io.evlevio.sdk.internal.api.ApiEventFirebaseInfo", this, 2).also {
            // Neither element is marked optional, so each key must be present even when its value
            // is null.
            it.addElement("project_id", false)
            it.addElement("registration_token", false)
        }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    /**
     * Both children are nullable string serializers, which matches the nullable decode and encode
     * calls below.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer().nullable,
            String.serializer().nullable,
        )

    override fun deserialize(decoder: Decoder): ApiEventFirebaseInfo {
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        val projectId: String?
        val registrationToken: String?
        var seen = 0
        if (composite.decodeSequentially()) {
            // Sequential decoding passes null as the previous value, since nothing has been read
            // yet.
            projectId = composite.decodeNullableSerializableElement(desc, 0, String.serializer(), null)
            registrationToken = composite.decodeNullableSerializableElement(desc, 1, String.serializer(), null)
            seen = 3
        } else {
            var reading = true
            var decodedProjectId: String? = null
            var decodedToken: String? = null
            while (reading) {
                val index = composite.decodeElementIndex(desc)
                when (index) {
                    1 -> {
                        // The value read so far is passed as the previous value, and bit 2 is set
                        // whether the token is null or not.
                        decodedToken = composite.decodeNullableSerializableElement(desc, index, String.serializer(), decodedToken)
                        seen = seen or 2
                    }
                    0 -> {
                        decodedProjectId = composite.decodeNullableSerializableElement(desc, index, String.serializer(), decodedProjectId)
                        seen = seen or 1
                    }
                    -1 -> reading = false
                    else -> throw UnknownFieldException(index)
                }
            }
            projectId = decodedProjectId
            registrationToken = decodedToken
        }
        composite.endStructure(desc)
        return ApiEventFirebaseInfo(seen, projectId, registrationToken)
    }

    override fun serialize(encoder: Encoder, value: ApiEventFirebaseInfo): Unit {
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        // Null fields go through the nullable encoding path, because encodeStringElement takes
        // only a non-null String.
        composite.encodeNullableSerializableElement(desc, 0, String.serializer(), value.projectId)
        composite.encodeNullableSerializableElement(desc, 1, String.serializer(), value.registrationToken)
        composite.endStructure(desc)
    }
}
