/*
 * Exposes the AppInfo serializer by forwarding to the one its companion provides.
 */
package api;

import kotlinx.serialization.KSerializer;

public final class ProfileCompanion {
    public KSerializer<AppInfo> serializer() {
        return AppInfo.Companion.serializer();
    }
}
