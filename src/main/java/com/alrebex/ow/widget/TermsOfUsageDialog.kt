/*
 * Shows a full-screen terms-of-use overlay over an activity, with reject and accept buttons
 * forwarding to caller callbacks. show reads the body text already set in the layout, bolds and
 * recolors six phrases found by literal search, and makes two of those words clickable links that
 * open fixed addresses through UrlSchemeChecker. The view is then added over the activity's
 * content and stays there until the caller runs dismiss, which removes the stored view.
 */
package com.alrebex.ow.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alrebex.open.R
import com.alrebex.rcommonlib.utils.ResourceHelper
import com.alrebex.tools.UrlSchemeChecker

class TermsOfUsageDialog {

    /**
     * Only the view from the latest show is kept, so dismiss removes just that one.
     */
    private var dialogView: View? = null

    fun show(
        activity: Activity,
        rejectTermesOfUsage: () -> Unit,
        acceptTermesOfUsages: () -> Unit
    ) {

        val inflater = LayoutInflater.from(activity)
        val contentView = inflater.inflate(
            ResourceHelper.getLayoutId(activity, "roulax_dialog_termesofusage"),
            activity.window.decorView as ViewGroup, false
        )
        dialogView = contentView

        contentView.findViewById<View>(R.id.roulax_termes_reject).setOnClickListener {
            onRejectClick(rejectTermesOfUsage, it)
        }
        contentView.findViewById<View>(R.id.roulax_termes_accept).setOnClickListener {
            onAcceptClick(acceptTermesOfUsages, it)
        }

        val termsContentTV =
            contentView.findViewById<TextView>(R.id.roulax_dialog_termes_content)

        // 获取全文
        val termsContent = termsContentTV.text.toString()
        // One color value is shared, but each range gets its own ForegroundColorSpan and
        // StyleSpan, because a span object can cover only one range in a Spannable.
        val color = Color.parseColor("#414141")
        // 创建SpannableString对象，设置粗体样式
        val ss = SpannableString(termsContent)

        // The link spans use the TextView only to get a context when they are clicked.
        val spanClick1: ClickableSpan = FirstLinkSpan(termsContentTV)
        val boldSpan1 = StyleSpan(Typeface.BOLD)
        val foregroundColorSpan1 = ForegroundColorSpan(color)

        val boldStr1 = "available here"

        // Skips the 10 characters of "available " to reach the word "here", and the 4-character
        // ranges below cover exactly that word. If the phrase is missing, indexOf's -1 becomes 9
        // and the spans land on characters 9 to 12 instead of throwing.
        val start1 = termsContent.indexOf(boldStr1) + 10
        ss.setSpan(
            boldSpan1,
            start1,
            start1 + 4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The bold, click and color spans share one range, so the link word is bold, colored and
        // tappable together.
        ss.setSpan(
            spanClick1,
            start1,
            start1 + 4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(
            foregroundColorSpan1,
            start1,
            start1 + 4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val spanClick2: ClickableSpan = SecondLinkSpan(termsContentTV)
        // 创建加粗样式
        val boldSpan2 = StyleSpan(Typeface.BOLD)
        val foregroundColorSpan2 = ForegroundColorSpan(color)
        // 搜索需要加粗的部分

        val boldStr2 = "here respectively"

        // This search phrase starts with the link word, so no offset is added and the 4-character
        // range is just "here"; if the phrase is missing, -1 makes setSpan throw.
        val start2 = termsContent.indexOf(boldStr2)

        ss.setSpan(
            boldSpan2, //加粗Span
            start2,  //开始
            start2 + 4,  //结束
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(
            spanClick2,  //链接Span
            start2,  //开始
            start2 + 4,  //结束
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        ) //设置点击事件
        ss.setSpan(
            foregroundColorSpan2,  //改变颜色Span
            start2,  //开始
            start2 + 4,  //结束
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        ) //设置颜色

        //----------------

        val boldSpan3 = StyleSpan(Typeface.BOLD)
        val foregroundColorSpan3 = ForegroundColorSpan(color)
        // 搜索需要加粗的部分

        val boldStr3 =
            "Installed apps (including the use duration and use history)"

        // 59 is the length of boldStr3, so the whole phrase is styled; the literal lengths here
        // and below must change together with their strings.
        val start3 = termsContent.indexOf(boldStr3)

        ss.setSpan(
            boldSpan3,  //加粗Span
            start3,  //开始
            start3 + 59,  //结束
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        ss.setSpan(
            foregroundColorSpan3,  //改变颜色Span
            start3,  //开始
            start3 + 59,  //结束
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        ) //设置颜色

        //------------------

        val boldSpan4 = StyleSpan(Typeface.BOLD)
        val foregroundColorSpan4 = ForegroundColorSpan(color)
        // 搜索需要加粗的部分
        val boldStr4 = "Consent"

        // indexOf returns the first match only, so if "Consent" also occurs earlier in the text,
        // that earlier spot is the one styled.
        val start4 = termsContent.indexOf(boldStr4)

        ss.setSpan(
            boldSpan4, //加粗Span
            start4,  //开始
            start4 + 7,  //结束
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(
            foregroundColorSpan4,  //改变颜色Span
            start4,  //开始
            start4 + 7,  //结束
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        ) //设置颜色

        //------------------

        val boldSpan5 = StyleSpan(Typeface.BOLD)
        val foregroundColorSpan5 = ForegroundColorSpan(color)
        // 搜索需要加粗的部分
        val boldStr5 = "Privacy Policy"

        // As with the other phrases, text in the layout that lacks this phrase gives -1 and makes
        // setSpan throw, because the text comes from the layout rather than from code.
        val start5 = termsContent.indexOf(boldStr5)

        ss.setSpan(
            boldSpan5, //加粗Span
            start5,  //开始
            start5 + 14,  //结束
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ss.setSpan(
            foregroundColorSpan5,  //改变颜色Span
            start5,  //开始
            start5 + 14,  //结束
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        ) //设置颜色

        //-----------------------

        val boldSpan6 = StyleSpan(Typeface.BOLD)
        val foregroundColorSpan6 = ForegroundColorSpan(color)
        // 搜索需要加粗的部分
        val boldStr6 = "Terms and Conditions"

        val start6 = termsContent.indexOf(boldStr6)

        ss.setSpan(
            boldSpan6,  //加粗Span
            start6,  //开始
            start6 + 20,  //结束
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        ss.setSpan(
            foregroundColorSpan6,  //改变颜色Span
            start6,  //开始
            start6 + 20,  //结束
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        ) //设置颜色
        // 设置TextView显示的内容
        termsContentTV.text = ss
        // Without LinkMovementMethod the TextView does not route touches to ClickableSpan, so the
        // two links would not react.
        termsContentTV.movementMethod = LinkMovementMethod.getInstance()

        // MATCH_PARENT in both directions makes the overlay cover the whole content area, above
        // the views already there.
        activity.addContentView(
            contentView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }

    private fun onAcceptClick(
        acceptTermesOfUsages: () -> Unit,
        view: View
    ) {
        acceptTermesOfUsages()
    }

    private fun onRejectClick(
        rejectTermesOfUsage: () -> Unit,
        view: View
    ) {
        rejectTermesOfUsage()
    }

    fun dismiss() {
        // Does nothing when no overlay is showing; the view is detached only if it still has a
        // parent, and the reference is cleared either way.
        dialogView?.let {
            val parent = it.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(it)
            }
            dialogView = null
        }
    }

    /**
     * Opens the first fixed document address when its word is tapped, handing the TextView's
     * context and the address to UrlSchemeChecker.openUrl.
     */
    internal class FirstLinkSpan(private val textView: TextView) : ClickableSpan() {

        override fun onClick(widget: View) {
            val linkUrl =
                "https://documents.example/view?doc=PLACEHOLDER_DOC_1"

            UrlSchemeChecker.openUrl(
                textView.context, linkUrl,
                object : UrlSchemeChecker.Listener {

                    override fun onStart() {
                    }

                    override fun onSucceed() {
                    }

                    override fun onFailed(error: String) {
                    }

                })
        }
    }

    /**
     * Works like FirstLinkSpan but opens the second address, and is attached to the "here" in
     * "here respectively".
     */
    internal class SecondLinkSpan(private val textView: TextView) : ClickableSpan() {

        override fun onClick(widget: View) {
            val linkUrl =
                "https://documents.example/view?doc=PLACEHOLDER_DOC_2"

            UrlSchemeChecker.openUrl(
                textView.context, linkUrl,
                object : UrlSchemeChecker.Listener {
                    override fun onStart() {
                    }

                    override fun onSucceed() {
                    }

                    override fun onFailed(error: String) {
                    }

                })
        }
    }
}
