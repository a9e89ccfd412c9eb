/*
 * Reads and writes ApiEventDeviceInfo as a structure of two required strings named manufacturer
 * and model. The descriptor fixes the element order, so index 0 is manufacturer and index 1 is
 * model in both directions. Decoding records the indices it met in a bit mask and hands the mask
 * to the checking constructor, which rejects input that lacks either field.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package api

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object ApiEventDeviceInfoSerializer : GeneratedSerializer<ApiEventDeviceInfo> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("io.evlevio.sdk.internal.api.ApiEventDeviceInfo", this, 2).also {
            it.addElement("manufacturer", false)
            it.addElement("model", false)
        }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer(),
            String.serializer(),
        )

    override fun deserialize(decoder: Decoder): ApiEventDeviceInfo {
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        val manufacturer: String?
        val model: String?
        var seen = 0
        // A decoder in sequential mode supplies every element in descriptor order, so the mask is
        // set straight to 3.
        if (composite.decodeSequentially()) {
            manufacturer = composite.decodeStringElement(desc, 0)
            model = composite.decodeStringElement(desc, 1)
            seen = 3
        } else {
            var reading = true
            var decodedManufacturer: String? = null
            var decodedModel: String? = null
            // Otherwise elements arrive by index in any order until -1 ends the structure. An
            // index above 1 raises UnknownFieldException, and a repeated index keeps the last
            // value read.
            while (reading) {
                val index = composite.decodeElementIndex(desc)
                when (index) {
                    1 -> {
                        decodedModel = composite.decodeStringElement(desc, index)
                        seen = seen or 2
                    }
                    0 -> {
                        decodedManufacturer = composite.decodeStringElement(desc, index)
                        seen = seen or 1
                    }
                    -1 -> reading = false
                    else -> throw UnknownFieldException(index)
                }
            }
            manufacturer = decodedManufacturer
            model = decodedModel
        }
        // endStructure must follow all element reads so the decoder can finish the object.
        composite.endStructure(desc)
        return ApiEventDeviceInfo(seen, manufacturer, model)
    }

    override fun serialize(encoder: Encoder, value: ApiEventDeviceInfo): Unit {
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        composite.encodeStringElement(desc, 0, value.manufacturer)
        composite.encodeStringElement(desc, 1, value.model)
        composite.endStructure(desc)
    }
}
