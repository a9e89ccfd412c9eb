/*
 * Returns the shared ApiEventFirebaseInfoSerializer singleton for ApiEventFirebaseInfo values.
 */
package api;

import kotlinx.serialization.KSerializer;

public final class TokenCompanion {
    public KSerializer<ApiEventFirebaseInfo> serializer() {
        return ApiEventFirebaseInfoSerializer.INSTANCE;
    }
}
