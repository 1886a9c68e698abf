package cz.jalmevel.et_kutils.deeplinks

/** Receiver of the deep-link helpers: `LinkBase.handleIntent(activity, packageName, appPath, webPath)`. */
object LinkBase
