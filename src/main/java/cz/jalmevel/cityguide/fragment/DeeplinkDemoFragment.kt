/*
 * Shows five buttons, each opening a fixed web address through an ACTION_VIEW intent, so the
 * system chooses the handling app or browser. showData builds the whole widget list and then
 * pushes it to the adapter once.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

class DeeplinkDemoFragment : SectionWidgetFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sectionTitle = getString(R.string.about_application)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)

        (activity as? MainActivity)?.showToolbar(title = sectionTitle, showBack = true)
        (activity as MainActivity).handleBottomNavigation(false)
    }

    override fun showData() {
        val mData = MyDynamicWidgetListModel()

        // With no attached activity there is nothing to start intents from. The method returns
        // before any widget is added or the adapter is updated.
        val a = activity ?: return

        W.basicButtonWidget().apply {
            title = "Facebook Page"
            // The listener captures the non-null activity taken above. Every button below follows
            // the same steps: build it, set its listener, add it.
            setOnClickListener {
                a.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/")))
            }
        }.let {
            mData.add(it)
        }

        W.basicButtonWidget().apply {
            title = "Facebook Group"
            setOnClickListener {
                a.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/groups/")))
            }
        }.let {
            mData.add(it)
        }

        W.basicButtonWidget().apply {
            title = "Instagram"
            setOnClickListener {
                a.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/")))
            }
        }.let {
            mData.add(it)
        }


        W.basicButtonWidget().apply {
            title = "YouTube"
            setOnClickListener {
                a.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/")))
            }
        }.let {
            mData.add(it)
        }

        W.basicButtonWidget().apply {
            title = "Twitter"
            setOnClickListener {
                a.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/")))
            }
        }.let {
            mData.add(it)
        }

        // A single update after all five buttons are added, so the list shows them in the order
        // they were built.
        w.adapter?.updateData(mData)
    }
}
