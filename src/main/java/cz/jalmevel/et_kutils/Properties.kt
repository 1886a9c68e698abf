package cz.jalmevel.et_kutils

// dp -> px as properties (JVM getters getDp(I)/getDp(F) clash with the functions of the other files).

val Int.dp: Int
    get() = getDp(this)

val Float.dp: Float
    get() = getDp(this)

val Int.getDp: Int
    get() = getDp(this)

val Float.getDp: Float
    get() = getDp(this)
