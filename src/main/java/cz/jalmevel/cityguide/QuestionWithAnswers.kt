package cz.jalmevel.cityguide

/** A survey question with its offered answers and the ones chosen. */
class QuestionWithAnswers(
    val question: String,
    val answers: List<String>,
    val chosen: MutableSet<String> = mutableSetOf()
)
