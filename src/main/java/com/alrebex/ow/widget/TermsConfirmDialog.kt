/*
 * Shows a full-screen confirmation overlay on top of an activity's content, with two buttons that
 * hand off to caller-supplied callbacks and a text in which two fixed phrases are set in bold.
 * show inflates the layout, wires the buttons, builds the styled text and adds the view to the
 * activity. The caller runs dismiss, usually from one of the callbacks, to take the overlay down,
 * and dialogView carries the view between those two calls.
 */
package com.alrebex.ow.widget

import android.app.Activity
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alrebex.open.R
import com.alrebex.rcommonlib.utils.AppUtils
import com.alrebex.rcommonlib.utils.ResourceHelper

class TermsConfirmDialog {

    /**
     * Holds only the view from the latest show; a second show before dismiss overwrites it, so
     * dismiss would then remove just the newer overlay.
     */
    private var dialogView: View? = null

    fun show(
        activity: Activity,
        vcName: String,
        rejectConfirmTermesOfUsage: () -> Unit,
        acceptConfirmTermesOfUsage: () -> Unit
    ) {
        val inflater = LayoutInflater.from(activity)
        // Passing the decor view with attachToRoot false lets the root's layout params be resolved
        // without attaching the view; addContentView attaches it at the end of show.
        val contentView = inflater.inflate(
            ResourceHelper.getLayoutId(activity, "roulax_dialog_secconfirm_termesofusage"),
            activity.window.decorView as ViewGroup, false
        )
        dialogView = contentView

        contentView.findViewById<View>(R.id.roulax_dialog_secc_termes_yes).setOnClickListener {
            onRejectClick(rejectConfirmTermesOfUsage, it)
        }
        contentView.findViewById<View>(R.id.roulax_dialog_secc_termes_no).setOnClickListener {
            onAcceptClick(acceptConfirmTermesOfUsage, it)
        }

        val termsContentTV =
            contentView.findViewById<TextView>(R.id.roulax_dialog_secc_termes_content)

        // 获取全文
        val termsContent = activity.getString(R.string.roulax_termes_secconfirm, vcName,
            AppUtils.getAppName(activity), vcName)
        // 创建SpannableString对象，设置粗体样式
        val ss = SpannableString(termsContent)
        val boldSpan1 = StyleSpan(Typeface.BOLD)

        val boldStr1 = activity.getString(R.string.roulax_termes_secconfirm_bold1)
        // Each bold phrase must appear in the formatted text, since indexOf gives -1 otherwise and
        // setSpan then throws; only the first match is bolded.
        val start1 = termsContent.indexOf(boldStr1)

        ss.setSpan(boldSpan1, start1, start1 + boldStr1.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // A second StyleSpan object is needed because setting the same span object again would
        // move it rather than add another range.
        val boldSpan2 = StyleSpan(Typeface.BOLD)

        val boldStr2 = activity.getString(R.string.roulax_termes_secconfirm_bold2)
        val start2 = termsContent.indexOf(boldStr2)
        ss.setSpan(boldSpan2, start2, start2 + boldStr2.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // 设置TextView显示的内容
        termsContentTV.text = ss

        activity.addContentView(contentView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun onAcceptClick(
        acceptConfirmTermesOfUsage: () -> Unit,
        view: View
    ) {
        acceptConfirmTermesOfUsage()
    }

    private fun onRejectClick(
        rejectConfirmTermesOfUsage: () -> Unit,
        view: View
    ) {
        rejectConfirmTermesOfUsage()
    }

    fun dismiss() {
        // Does nothing when no overlay is showing, so repeated calls have no effect; the view is
        // removed only if it still has a parent, and the reference is cleared either way.
        dialogView?.let {
            val parent = it.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(it)
            }
            dialogView = null
        }
    }

}
