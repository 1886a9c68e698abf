/*
 * Room loads a control row together with each option row whose control column matches its guid.
 */
package cz.jalmevel.cityguide.model

import androidx.room.Relation
import cz.jalmevel.cityguide.preparator.Control
import cz.jalmevel.cityguide.preparator.Option

/** A control with its options. */
class ControlFull : Control() {
    @Relation(parentColumn = "guid", entityColumn = "control")
    var options: List<Option> = emptyList()
}
