/*
 * Models the rows of a sectioned list as a header title, a built-in app or a third-party app. Each
 * row carries a fixed integer itemType taken from the companion constants.
 */
package com.pelletra.function.entity

/**
 * The class is sealed, so a when over Header, BuiltIn and ThirdParty needs no else branch. The
 * itemType constants must stay distinct.
 */
sealed class AppListSectionItem(val itemType: Int) {
    
    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_BUILTIN = 1
        const val TYPE_THIRDPARTY = 2
    }
    
    data class Header(val title: String) : AppListSectionItem(TYPE_HEADER)
    
    data class BuiltIn(val app: AppDisableItem) : AppListSectionItem(TYPE_BUILTIN)
    
    data class ThirdParty(val app: AppDisableItem) : AppListSectionItem(TYPE_THIRDPARTY)
}
