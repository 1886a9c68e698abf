package cz.jalmevel.cityguide.config

/** Push segment a user can subscribe to (a OneSignal tag) or a region of localized notifications. */
class PushCategory(val id: String?, val name: String?)

class PushCategoryGroup(val groupName: String?, val pushCategories: List<PushCategory?>?)

class LocalizedNotification(val name: String?, val categories: List<PushCategory?>)

/** Settings of the notification screen: grouped push segments and the localized notifications. */
class Notifications(
    val pushCategoryGroups: List<PushCategoryGroup?>?,
    val localizedNotification: LocalizedNotification?
)
