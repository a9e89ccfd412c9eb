/*
 * Json configuration block that changes no setting at all.
 */
package api

import kotlinx.serialization.json.JsonBuilder

object JsonSettings {
    val settings: JsonBuilder.() -> Unit = {}
}
