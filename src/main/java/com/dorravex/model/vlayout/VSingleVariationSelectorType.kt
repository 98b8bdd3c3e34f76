/*
 * Two selector styles, serialized by kotlinx as "standard" or "grid".
 */
package com.dorravex.model.vlayout

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class VSingleVariationSelectorType {
    @SerialName("standard")
    STANDARD,

    @SerialName("grid")
    GRID,
}
