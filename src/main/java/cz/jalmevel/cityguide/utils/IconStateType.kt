package cz.jalmevel.cityguide.utils

/**
 * State of an item's icon: an item not opened yet is NEW, one opened on its detail is OPENED
 * (drawn dimmed). DEFAULT icons carry no state.
 */
enum class IconStateType {
    DEFAULT, NEW, OPENED;

    companion object {
        /** Only a real icon can show the opened state. */
        fun openable2(iconUrl: String?): Boolean = !iconUrl.isNullOrBlank()

        fun getStateForItem(guid: Long?): IconStateType = when {
            guid == null -> DEFAULT
            CityguidePrefs.isItemOpened(guid) -> OPENED
            else -> NEW
        }
    }
}
