package cz.jalmevel.et_kutils.widgetBase.widgets

/**
 * A widget without its own identity (all share id -1); diff updates match such rows by position and type.
 */
abstract class MyNoIdDynamicWidget<VH : MyDynamicWidget.DynamicViewHolder> : MyDynamicWidget<VH>(-1L, "")
