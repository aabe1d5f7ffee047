/*
 * Builds a full-screen FAQ overlay with three question-and-answer lists, each shown by its own
 * QAAdapter in its own RecyclerView. All the entries are fixed in code and set once at
 * construction, so the content never changes after the overlay is built. The lists are labelled
 * "general", "discovery" and "rewards" when their adapters are created. show() records an
 * impression event and then attaches the overlay to the activity's content. The back button
 * detaches the overlay again, and a later show() can attach the same instance once more.
 */
package com.alrebex.ow.mvp.view.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.alrebex.open.R
import com.alrebex.ow.entity.OWConfig
import com.alrebex.ow.mvp.model.entity.QaBean
import com.alrebex.ow.mvp.view.fragment.adapter.QAAdapter
import com.alrebex.ow.track.EventTracker

/**
 * The suppression applies because the only constructor takes an Activity and a config, so the
 * overlay is always created in code.
 */
@SuppressLint("ViewConstructor")
internal class QADialog (private val activity: Activity, private val owConfig: OWConfig) : FrameLayout(activity) {

    init {
        // Inflating with this as the root makes view the overlay itself, which is why
        // removeFromParent(view, ...) removes the whole FAQ screen.
        val view = View.inflate(activity, R.layout.roulax_layout_fragment_qa, this)

        val questionRv1 = view.findViewById<RecyclerView>(R.id.roulax_question_rv_1)
        // Each adapter receives the same activity and config and a different label string, which
        // marks which of the three sections it serves.
        val adapter1 = QAAdapter(activity, owConfig, "general")
        // The first section gets a fresh mutable list holding a single entry, passed to setData
        // before the adapter is attached to its RecyclerView.
        adapter1.setData(mutableListOf<QaBean>().apply {
            add(
                QaBean("How does Zentro ow work？", "Zentro ow rewards you for the time.you spend in apps.Pick any apps from your apps feed,play it and profit from the first minute!The longer you play the game,the more rewards tiy will earn.You need to open the app you want to play, so we can time and issue rewards for you")
            )
        })
        questionRv1.adapter = adapter1

        val questionRv2 = view.findViewById<RecyclerView>(R.id.roulax_question_rv_2)
        // The second section holds four entries, in the order they are added here.
        val adapter2 = QAAdapter(activity, owConfig, "discovery")
        adapter2.setData(mutableListOf<QaBean>().apply {
            add(
                QaBean("I selected an app, but it shows as 'pending'", "When the status of the task is Pending, please wait patiently. Our reward distribution needs the approval of the advertiser. You can continue to play the game. If the advertiser approves, we will distribute the reward to you according to your game time!")
            )
            add(
                QaBean("Why do I not see new apps to collect rewards with?", "Our recommendation system determines whether an app is suitable for you or not. It looks like we currently cannot find a match for your profile or you have already tried all our offers. If you open your game feed again in a few days time, we should have some new apps for you to explore and play!")
            )
            add(
                QaBean("I selected an app-but I keepgetting forwarded to the Play Store!", "Don't worry, this is what should happen! We can only reward your Zentro ow if you get the app from the Google Play Store.")
            )
            add(
                QaBean("How can I get different apps in my app feed?", "Our recommendation system handpicks those offers that you are guaranteed to love the most! Why don't you try them out to convince yourself? If you don't like the apps for some reasons, you can always come back in a few days time - we add new apps on a regular basis, so they will end up in your suggestions at some point.")
            )
        })
        questionRv2.adapter = adapter2

        val questionRv3 = view.findViewById<RecyclerView>(R.id.roulax_question_rv_3)
        // The third section also holds four entries; the first answer uses blank-line breaks and
        // several answers contain escaped quotation marks.
        val adapter3 = QAAdapter(activity, owConfig, "rewards")
        adapter3.setData(mutableListOf<QaBean>().apply {
            add(
                QaBean("Why am I not getting rewards?", "Are you sure you already finished the current level completely? If not, keep playing for a few more minutes to get your reward - the \"Installed Apps\" section tells you how much more Zentro ow is needed per game. In other cases, it could also be that you already finished all the levels for this game. Why don't you try out a new game?\n\nOtherwise, you might want to refresh the game feed, restart this app or check your network connection - it could be that we have not processed all of your Zentro ow yet. We also do not grant rewards for apps that were removed from the device and downloaded again at a later time.")
            )
            add(
                QaBean("I played for very long but only got a few coins.", "Keep going, you probably only need to play a few more minutes to get there! Our Zentro ow reward mechanism gets more rewarding the longer you play. While you already earn from the first minute, the levels afterwards take a bit longer to complete - but they also give you a lot higher rewards! In your \"Installed Apps\" section, you can see in real-time how long it still takes you to reach your next reward. If you feel like the time isn't moving forward, you can try refreshing the game feed or check your network connection. Probably the system only needs a few more seconds to catch up with you! After you finished the last level, you can no longer earn with your Zentro ow - but you can move on to another game and start earning from scratch!")
            )
            add(
                QaBean("I installed an app but it is not shown in my \"Installed Apps\"section", "You were probably just too fast! Please wait for the app to finish downloading to your device and refresh the offerwall. Otherwise please bear in mind that you have to get an app from the Google Play Store after you selected it from your Zentro ow game feed. If you have not downloaded the game from the Play Store or you went directly to the Play Store for the download without selecting it from the game feed, we cannot reward your Zentro ow.")
            )
            add(
                QaBean("Why don't I get rewarded every minute?", "Our Zentro ow reward mechanism gets more rewarding the longer you play. While you already earn from the first minute, the levels afterwards take a bit longer to complete - but they also give you a lot higher rewards! In your \"Installed Apps\" section, you can see in real-time how long it still takes you to reach your next reward.")
            )
        })
        questionRv3.adapter = adapter3

        val btnQuestionBack = view.findViewById<ImageView>(R.id.btn_question_back)
        // The back button is the only control here that closes the overlay.
        btnQuestionBack.setOnClickListener { removeFromParent(view, it) }
    }

    /**
     * This does nothing if the overlay is already detached, and it assumes any parent is a
     * ViewGroup.
     */
    private fun removeFromParent(view: View, v: View) {
        val parent = view.parent
        parent?.run {
            (this as ViewGroup).removeView(view)
        }
    }

    /**
     * The impression event is sent on every call, before the view is attached, so it also fires if
     * the attach then fails.
     */
    fun show() {
        EventTracker.trackEvent(
            "ow_sp_impression",
            owConfig.unitIdValue,
            owConfig.resourceIdValue
        )
        // The view must be detached when this is called; because it fills the content area in both
        // dimensions, it covers the screen beneath it.
        activity.addContentView(
            this,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }
}
