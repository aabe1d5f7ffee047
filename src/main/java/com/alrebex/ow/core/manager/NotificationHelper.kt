/*
 * Builds a toast-style notification from one layout for a finished task or a reward, and shows it
 * at the top of the screen only once the currency icon has loaded. Both public methods fill in the
 * reward text, the name and the app icon, then pass the view to loadIcon. Glide loads vcIcon with
 * 6 dp rounded corners into NotificationIconTarget, which sets the icon and posts the toast to the
 * UI thread. When vcIcon is null, or the load never reaches onResourceReady, no toast is shown and
 * the inflated view is dropped.
 */
package com.alrebex.ow.core.manager

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alrebex.open.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.alrebex.rcommonlib.tools.AsyncExecutor
import com.alrebex.rcommonlib.utils.DensityUtils
import com.alrebex.rcommonlib.utils.AppUtils

object NotificationHelper {

    private fun postToast(notificationView: View) {
        // showToast creates and shows a Toast, so it is routed through AsyncExecutor.runOnUi.
        AsyncExecutor.runOnUi {
            showToast(notificationView)
        }
    }

    private fun showToast(notificationView: View) {
        val toast = Toast(notificationView.context)
        toast.setGravity(Gravity.TOP, 0, 0)
        // A custom view makes the toast display the inflated layout rather than plain text.
        toast.view = notificationView
        toast.duration = Toast.LENGTH_LONG
        toast.show()
    }

    fun showTaskFinished(
        context: Context,
        offerStatus: Int,
        reward: String,
        vcName: String?,
        vcIcon: String?,
        level: Int
    ) {
        // Inflated with a null parent, so the root's layout params are not applied; the view
        // serves only as toast content.
        val notificationView =
            LayoutInflater.from(context).inflate(R.layout.roulax_wall_layout_taskfinished_notification, null)
        // Status 1 shows "Level N" with the number coloured and the completed string; any other
        // status shows the reward, as showTaskReward does.
        if (offerStatus == 1) {
            val levelText = SpannableString("Level $level")
            val redSpan = ForegroundColorSpan(context.resources.getColor(R.color.roulax_ow_level_completed_notification_color))
            // "Level " holds no digits, so the first match is the number itself; for example,
            // level 12 gives start 6 and a span over 6 to 8.
            val levelStartIndex = levelText.indexOf(level.toString(), startIndex = 0, ignoreCase = false)
            levelText.setSpan(redSpan, levelStartIndex, levelStartIndex + level.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            notificationView.findViewById<TextView>(R.id.roulax_wall_tf_notification_reward).text = levelText
            notificationView.findViewById<TextView>(R.id.roulax_wall_tf_notification_reward_name).text = context.getString(R.string.roulax_completed)
            notificationView.findViewById<ImageView>(R.id.roulax_wall_tf_notification_appicon)
                .setImageDrawable(AppUtils.getAppIcon(context))
            loadIcon(context, notificationView as ViewGroup, vcIcon)
        } else {
            // The reward gets a leading plus, e.g. "+50"; a null vcName leaves the name blank.
            notificationView.findViewById<TextView>(R.id.roulax_wall_tf_notification_reward).text = "+$reward"
            notificationView.findViewById<TextView>(R.id.roulax_wall_tf_notification_reward_name).text =
                vcName ?: ""
            notificationView.findViewById<ImageView>(R.id.roulax_wall_tf_notification_appicon)
                .setImageDrawable(AppUtils.getAppIcon(context))
            loadIcon(context, notificationView as ViewGroup, vcIcon)
        }
    }

    private fun loadIcon(
        mContext: Context,
        notificationView: ViewGroup,
        vcIcon: String?,
    ) {
        if (vcIcon != null) {
            Glide.with(mContext).load(vcIcon)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(DensityUtils.dpToPx(mContext, 6.0f))))
                .into(NotificationIconTarget(notificationView))
        }
    }

    /**
     * Fills the view exactly as the non-level branch of showTaskFinished does.
     */
    fun showTaskReward(context: Context, reward: String, vcName: String?, vcIcon: String?) {
        val notificationView =
            LayoutInflater.from(context).inflate(R.layout.roulax_wall_layout_taskfinished_notification, null)
        notificationView.findViewById<TextView>(R.id.roulax_wall_tf_notification_reward).text = "+$reward"
        notificationView.findViewById<TextView>(R.id.roulax_wall_tf_notification_reward_name).text =
            vcName ?: ""
        notificationView.findViewById<ImageView>(R.id.roulax_wall_tf_notification_appicon)
            .setImageDrawable(AppUtils.getAppIcon(context))
        loadIcon(context, notificationView as ViewGroup, vcIcon)
    }

    private class NotificationIconTarget(private val notificationView: ViewGroup) :
        SimpleTarget<Drawable>() {
        public override fun onResourceReady(
            resource: Drawable,
            transition: Transition<in Drawable>?
        ) {
            notificationView.findViewById<ImageView>(R.id.roulax_wall_tf_notification_vcicon)
                .setImageDrawable(resource)
            // The toast is posted only here, after the icon is set, so it never appears without
            // the currency icon.
            postToast(notificationView)
        }
    }

}
