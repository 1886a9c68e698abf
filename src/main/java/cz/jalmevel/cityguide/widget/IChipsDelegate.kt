/*
 * Declares no members, so any class may implement it as a marker.
 */
package cz.jalmevel.cityguide.widget

interface IChipsDelegate
