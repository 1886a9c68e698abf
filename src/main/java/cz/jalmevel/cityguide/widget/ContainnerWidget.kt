/*
 * Builds a tabbed panel from containerTypes: each entry becomes a text page and an inflated tab
 * header, and both take their colors from that entry. The pages go into a ViewPager through
 * WizardPagerAdapter, and the TabLayout is linked to it. Pages and headers are collected in two
 * lists in the same order. After setupWithViewPager, the tab at index i gets header i as its
 * custom view. setTabBackground gives each header a fill that is rounded only at the top corners.
 */
package cz.jalmevel.cityguide.widget

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.google.android.material.tabs.TabLayout

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.ContainerType
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import kotlinx.android.synthetic.main.widget_container.view.*

class ContainnerWidget :
    MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_container

    // When null or empty, no pages or headers are built and the tab loop below runs zero times.
    var containerTypes : ArrayList<ContainerType>? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder): Unit =
        with(holder.itemView){

            // TAB
            val listTv : ArrayList<TextView> = ArrayList()
            // Headers are added in the same order as pages, so listTabs[i] belongs to the tab
            // created for page i.
            val listTabs : ArrayList<View> = ArrayList()
            containerTypes?.forEach(){
                val tv = TextView(context)
                val lp: ViewGroup.LayoutParams =
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                tv.layoutParams = lp

                // Html.fromHtml renders markup in the entry's text instead of showing the tags.
                tv.text = Html.fromHtml(it.text)
                // getDp(8) converts 8 dp to pixels for the padding on all four sides.
                tv.setPadding(getDp(8), getDp(8), getDp(8), getDp(8))

                tv.setBackgroundColor(it.color)
                tv.setTextColor(it.textColor)

                listTv.add(tv)

                // Tab
                var tabV : View? = null
                // The tab view is inflated from the view's context, an Activity or a wrapper of one.
                context.let {c : Context ->
                    tabV = LayoutInflater.from(c).inflate(R.layout.layout_container_tab,null)
                }

                // The tab title uses the same text color as its page.
                tabV?.findViewById<TextView>(R.id.titleTextView)?.text = it.name
                tabV?.findViewById<TextView>(R.id.titleTextView)?.setTextColor(it.textColor) // color
                tabV?.findViewById<AppCompatImageView>(R.id.iconImageView)?.setImageDrawable(it.icon)


                // Inflating with a null root drops the layout params from the tab layout's root
                // XML, so they are set here explicitly.
                tabV?.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )


                // The rounded background goes on the header's inner contentLinearLayout, not on
                // the inflated root.
                tabV?.let { view ->  setTabBackground(view.findViewById<LinearLayout>(R.id.contentLinearLayout), it.color)   }

                if(tabV != null){
                    listTabs.add(tabV!!)
                }
            }
            // create our pager adapter
            val adapter = WizardPagerAdapter(listTv)
            // set that adapter in our ViewPager
            viewPager.adapter = adapter

            viewPager.swipeEnabled = true
            viewPager.countBiggestContent = true
            // Equal to the page count, which keeps every page attached; for example, 3 entries
            // give a limit of 3 while 2 would already cover them.
            viewPager.offscreenPageLimit = listTv.size

            // setupWithViewPager creates one tab per adapter page, so the custom views can only be
            // attached after this call.
            tabLayout.setupWithViewPager(viewPager)

            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {}

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })

            for (i in 0 until tabLayout.tabCount)
            {
                val tab = tabLayout.getTabAt(i)
                // Throws IndexOutOfBoundsException if tabCount ever exceeded listTabs.size; both
                // come from the same loop, so they match.
                tab?.setCustomView(listTabs[i])

                // Every tab after the first gets a 20 dp top margin, but only when its view uses
                // MarginLayoutParams.
                if(i > 0){
                    var lp: ViewGroup.MarginLayoutParams? =
                        tab?.view?.layoutParams as? ViewGroup.MarginLayoutParams
                    lp?.topMargin = getDp(20)
                    tab?.view?.layoutParams = lp;
                }
            }

            // select first one
            tabLayout?.selectTab(tabLayout?.getTabAt(0));
        }

    // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left; the first
    // four values are 10 dp, so the top corners are rounded and the bottom corners stay square.
    fun setTabBackground(view: View, color: Int){
        val cornerPx = getDp(10f)
        val roundRectShape =
            RoundRectShape(floatArrayOf(cornerPx, cornerPx, cornerPx, cornerPx, 0f, 0f, 0f, 0f), null, null)
        val shapeDrawable = ShapeDrawable(roundRectShape)
        // The entry's color is set on the drawable's own paint, which fills the shape.
        val paint: Paint = shapeDrawable.paint
        paint.color = color
        view.background = shapeDrawable
    }
}
