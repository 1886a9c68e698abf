package cz.jalmevel.cityguide.model

import cz.jalmevel.cityguide.preparator.Section

/** A section without its items (the row of `section` as it is). */
open class SectionBrief : Section()
