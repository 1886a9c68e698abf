/*
 * Parses a survey from JSON with Moshi and builds a list model of survey widgets from the elements
 * of its first page. The element's type picks the widget class. getModelForSurvay accepts the
 * possibly null result of getSurwayFromJson and returns an empty model when data is missing.
 */
package cz.jalmevel.et_kutils

import com.squareup.moshi.Moshi

import cz.jalmevel.et_kutils.model.Survay
import cz.jalmevel.et_kutils.model.Type
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.survay.CheckBoxSurvayWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.survay.RadioButtonSurvayWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.survay.RatingSurvayWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.survay.TextSurvayWidget

class SurvayUtils{
    companion object{
        fun getSurwayFromJson(json:String):Survay?{
            val moshi = Moshi.Builder()
                .build()

            // fromJson throws on malformed JSON instead of returning null.
            val jsonAdapter = moshi.adapter(Survay::class.java)
            val survay = jsonAdapter.fromJson(json)
            return survay
        }
        
        //for now it takes only the first page
        fun getModelForSurvay(survay:Survay?):MyDynamicWidgetListModel{
            val model = MyDynamicWidgetListModel()

            // In case that fields are null, an empty model is returned by safe calls
            survay?.pages?.takeIf { it.isNotEmpty() }?.firstOrNull()?.elements?.apply {
                // Ids follow element position, because elements of unsupported types still use up
                // an id: [RADIO_GROUP, other, TEXT] gives widgets 0 and 2.
                var id = 0
                this.forEach { el ->
                    el?.apply {
                        when (type) {
                            Type.RADIO_GROUP -> model.add(RadioButtonSurvayWidget(id).apply { element = el })
                            Type.CHECKBOX -> model.add(CheckBoxSurvayWidget(id).apply { element = el })
                            Type.TEXT -> model.add(TextSurvayWidget(id).apply { element = el })
                            Type.RATING -> model.add(RatingSurvayWidget(id).apply { element = el })
                            else -> {}
                        }
                        id++
                    }
                }
            }

            return model
        }

    }


}
