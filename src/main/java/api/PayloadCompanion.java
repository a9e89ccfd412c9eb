/*
 * Returns the shared ApiEventOsInfoSerializer singleton as the serializer for ApiEventOsInfo.
 */
package api;

import kotlinx.serialization.KSerializer;

public final class PayloadCompanion {
    public KSerializer<ApiEventOsInfo> serializer() {
        return ApiEventOsInfoSerializer.INSTANCE;
    }
}
