package io.gallero.sdk.common

import org.json.JSONObject

/**
 * The object's keys and values, as the filters' map constructors read them.
 */
fun JSONObject.toMap(): Map<String, Any> = keys().asSequence().associateWith { get(it) }
