package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.db.CityguideDatabase

/** The app's database (`App.database`), for `with(DB) { itemDao()... }`. */
val DB: CityguideDatabase get() = App.database
