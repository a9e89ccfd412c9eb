/*
 * Renders a map entry as key=value, using the value's string form.
 */
package app.analytics

val PropertyEntryFormatter = { entry: Map.Entry<String, Any> ->
    "${entry.key}=${entry.value}"
}
