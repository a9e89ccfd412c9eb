package app.analytics

val PropertyEntryFormatter = { entry: Map.Entry<String, String> ->
    "${entry.key}=${entry.value}"
}
