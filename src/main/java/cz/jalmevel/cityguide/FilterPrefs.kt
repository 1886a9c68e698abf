/*
 * Keeps, per section id, the set of checked filter values and decides which items pass the filter.
 * loadFromSharedPrefs builds the first instance from stored preferences, keeping only values that
 * match a current option and lowercasing them. Each add or remove call edits the shared `selected`
 * set in place, then returns a new instance over that same set; its constructor writes the set
 * back to preferences and rebuilds the grouped predicates. shouldShowItem tests an item's filter
 * attributes against those groups, and optionNoticed records seen values so later loads leave them
 * out of newOptionsPredicates.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.OptionType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Option

/**
 * Only loadFromSharedPrefs passes saveToSharedPrefs as false, so a freshly loaded instance does
 * not rewrite preferences until asked.
 */
class FilterPrefs private constructor (
        val sectionGuid: Long,
        private val options: List<Option> = mutableListOf(),
        val newOptionsPredicates: List<String> = mutableListOf(),
        val selected: MutableSet<String> = mutableSetOf(),
        private val saveToSharedPrefs:Boolean = true) {

    /**
     * Computed once from `selected` at construction; later in-place edits do not refresh it, so
     * callers must use the instance each mutator returns.
     */
    private val flattened = flattenOptions()

    init {
        if (saveToSharedPrefs) {
            synchronizeToSharedPrefs()
        }
    }

    fun getAllFiltersByType(type: Int): List<String> {
        val allOpt = options.filter { it.type == type }

        return allOpt.mapNotNull { it.value }
    }

    fun getSelectedByType(type: Int): List<String> {
        val allOpt = options.filter { it.type == type }

        // Option values are matched lowercased against `selected` but returned in their original
        // case.
        return allOpt.mapNotNull { it.value }.filter { selected.contains(it.toLowerCase()) }
    }

    fun synchronizeToSharedPrefs() {
        val key = "${sectionGuid}_selected_options"

        // commit writes synchronously; a HashSet copy is stored rather than the live mutable set.
        sharedPref.edit().putStringSet(key, selected.toHashSet()).commit()
    }

    fun addRemoveAndClone(toAdd: String, toRemove: List<String>): FilterPrefs {
        selected.add(toAdd.toLowerCase())

        selected.removeAll(toRemove.map { it.toLowerCase() })


        return FilterPrefs(sectionGuid, options, newOptionsPredicates, selected)
    }

    fun removeAddAndClone(toRemove1: String, toRemove2: String, toAdd: List<String>): FilterPrefs {
        selected.remove(toRemove1.toLowerCase())
        selected.remove(toRemove2.toLowerCase())

        selected.addAll(toAdd.map { it.toLowerCase() })


        return FilterPrefs(sectionGuid, options, newOptionsPredicates, selected)
    }

    fun addAndClone(s: String): FilterPrefs {
        selected.add(s.toLowerCase())

        return FilterPrefs(sectionGuid, options, newOptionsPredicates, selected)
    }

    fun removeAndCLone(s: String): FilterPrefs {
        selected.remove(s.toLowerCase())

        return FilterPrefs(sectionGuid, options, newOptionsPredicates, selected)
    }

    fun removeAndCloneFromChip(chipName: String): FilterPrefs {
        // The chip's display name is matched case-insensitively to find its value; with no match
        // nothing is removed, yet a new instance is still built and saved.
        val rem = options.find { it.name?.toLowerCase() == chipName.toLowerCase() }?.value
        rem?.let {
            // Both spellings are removed; `selected` holds the lowercased one.
            selected.remove(it)
            selected.remove(it.toLowerCase())
        }

        return FilterPrefs(sectionGuid, options, newOptionsPredicates, selected)
    }

    fun getStringsForChips(): List<String> {
        val selected1 = options.filter {
            val v = it.value
            // `selected` holds lowercased values; both spellings are checked.
            this.selected.contains(v) || (v?.let { it1 ->
                this.selected.contains(
                        it1.toLowerCase()
                )
            } ?: false)
        }.mapNotNull { it.name }

        return selected1
    }

    fun shouldShowItem(item: ItemFull): Boolean {
        val filterAttrs = item.attributes.filter { it.type == AttributeType.FILTER.value }.mapNotNull { it.value }

        // Passes if any lowercased filter attribute appears in any group; with nothing selected
        // the group list is empty and every item is hidden. Example: groups [{a,b},{c}] and
        // attribute "B" gives true.
        for (s in flattened) {
            for (f in filterAttrs) {
                if (s.contains(f.toLowerCase())) {
                    return true;
                }
            }
        }


        return false
    }

    // groups the selected predicates, starting a new group at each second level filter
    private fun flattenOptions(): MutableList<MutableSet<String>> {
        val s = mutableListOf<MutableSet<String>>()
        var actualSet = mutableSetOf<String>()
        options.forEach {

            // Example: options S1(second,a), T(third,b), S2(second,c), all selected: S1 starts
            // nothing since the set is empty, a and b collect, S2 closes {a,b}, and c ends as {c},
            // giving [{a,b},{c}].
            if (it.type != null && it.type == OptionType.SECOND_LEVEL_FILTER.value && actualSet.isNotEmpty()) {
                s.add(actualSet)
                actualSet = mutableSetOf()
            }

            it.value?.let { value ->
                val predicate = value.toLowerCase()

                if (selected.contains(predicate)) {
                    actualSet.add(predicate)
                }
            }
        }

        if (actualSet.isNotEmpty()) {
            s.add(actualSet)
        }

        return s;
    }

    fun isChecked(headerOpt: Option): Boolean {
        // A null option value never counts as checked; other values are lowercased to match how
        // `selected` stores them.
        val s = headerOpt.value?.toLowerCase()

        return selected.contains(s)
    }

    companion object {
        val sharedPref by lazy {
            sharedPrefInitializer()
        }

        /**
         * The default set is used only when no key is stored for the section; with
         * allOptionsAsDefault the filtered result is then written back either way.
         */
        fun loadFromSharedPrefs(sectionGuid: Long, options: List<Option>, allOptionsAsDefault: Boolean = false) : FilterPrefs{
            val defaultSelectedSet :MutableSet<String> = mutableSetOf()

            //if default, all second level options should be checked by default
            if(allOptionsAsDefault) {
                options.forEach {
                    if (it.type == OptionType.SECOND_LEVEL_FILTER.value) {
                        it.value?.let {
                            defaultSelectedSet.add(it)
                        }
                    }
                }
            }

            val stringSet = sharedPref.getStringSet("${sectionGuid}_selected_options", defaultSelectedSet)
            // Example: stored "Park" with an option value "park" stays as "park"; stored values
            // with no matching option are dropped.
            val selectedSet: MutableSet<String> = stringSet.filter { storedValue ->
                options.any { option ->
                    option.value?.toLowerCase() == storedValue.toLowerCase()
                }
            }.map { it.toLowerCase() }.toHashSet()
            val seenOptions =
                sharedPref.getStringSet("${sectionGuid}_seen_options", mutableSetOf()).toHashSet()

            // Third-level values not yet recorded by optionNoticed; the subtraction compares in
            // original case.
            val newOptionsPredicates =
                options.filter { it.type == OptionType.THIRD_LEVEL_FILTER.value }.mapNotNull { it.value }
                    .minus(seenOptions)

            val result = FilterPrefs(sectionGuid, options, newOptionsPredicates, selectedSet, false)

            if(allOptionsAsDefault){
                result.synchronizeToSharedPrefs()
            }

            return result
        }

        fun optionNoticed(sectionGuid: Long, s: String) {
            // A copy is modified rather than the set the preferences return, then saved with
            // apply, which writes asynchronously.
            val seenOptions = sharedPref.getStringSet("${sectionGuid}_seen_options", mutableSetOf())?.toHashSet() ?: mutableSetOf()
            seenOptions.add(s);
            sharedPref.edit().putStringSet("${sectionGuid}_seen_options", seenOptions).apply()
        }
    }

}
