package cz.jalmevel.cityguide.fragment

/** Asked to reload its data after something changed elsewhere (e.g. a rating was sent). */
interface IRefreshDelegate {
    fun refresh()
}
