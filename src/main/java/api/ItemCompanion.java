/*
 * Exposes the serializer for ApiEvent by forwarding to its companion's serializer.
 */
package api;

import kotlinx.serialization.KSerializer;

public final class ItemCompanion {
    public KSerializer<ApiEvent> serializer() {
        return ApiEvent.Companion.serializer();
    }
}
