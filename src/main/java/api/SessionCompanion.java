/*
 * Returns the shared ApiEventDeviceInfoSerializer singleton for ApiEventDeviceInfo values.
 */
package api;

import kotlinx.serialization.KSerializer;

public final class SessionCompanion {
    public KSerializer<ApiEventDeviceInfo> serializer() {
        return ApiEventDeviceInfoSerializer.INSTANCE;
    }
}
