/*
 * Holds one content view between a header placed just above its top edge and a footer placed just
 * below its bottom edge, and moves all of them with the layout's own scroll offset: a negative
 * scrollY reveals the header and a positive one reveals the footer. onInterceptTouchEvent takes
 * the gesture away from the content once it turns vertical. onTouchEvent then hands each move to
 * handleMove, which runs the damped pull, scrolls within an open header or footer, or replays the
 * move into the content. A refresh starts when the header animation reaches full height; a load
 * starts as soon as the footer is fully dragged out. finishRefreshing closes both again, and two
 * animation flags block touch handling while either closing animation runs.
 */
package com.alrebex.ow.widget.refresh

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.AbsListView
import android.widget.ScrollView
import androidx.core.view.ViewCompat
import com.alrebex.open.R
import com.alrebex.ow.widget.refresh.LoadingFooterView.LoadStatus
import com.alrebex.ow.widget.refresh.RefreshHeaderView.RefreshStatus
import kotlin.math.abs
import kotlin.math.min

class PullRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    /**
     * The modes are checked with == in handleMove, not as bit masks, so only the exact values 1, 2
     * and 3 enable pulls.
     */
    companion object {
        const val MODE_DISABLED = 0x00
        const val MODE_PULL_DOWN = 0x01
        const val MODE_PULL_UP = 0x02
        const val MODE_BOTH = 0x03

        /**
         * Log bases for the drag damping in handleMove. A larger base damps less, and below the
         * base value in pixels the drag is not damped at all.
         */
        const val PULL_DOWN_FACTOR = 20.0f
        const val PULL_UP_FACTOR = 5.0f
    }

    private var mHeaderView: RefreshHeaderView? = null
    private var mFooterView: LoadingFooterView? = null
    private var mContentView: View? = null
    private var refreshListener: RefreshListener? = null


    /**
     * mInitialX and mInitialY are set on ACTION_DOWN only, for the intercept test. mLastY is
     * updated after every move, so handleMove works with the change since the previous event.
     */
    private var mInitialY = 0.0f
    private var mInitialX = 0.0f
    private var mLastY = 0.0f

    /**
     * True from the moment the footer is fully dragged out until resetFooter finishes or finds
     * nothing to animate.
     */
    private var mFooterLoading = false
    /**
     * True once a synthetic ACTION_DOWN has been sent to the content. Later moves go through
     * unchanged, and the UP or CANCEL closes the stream and clears the flag.
     */
    private var mDispatchingTouch = false
    /**
     * Raw drag totals in pixels since the pull began, before damping. Both are cleared on UP or
     * CANCEL.
     */
    private var mPullDownDistance = 0.0f
    private var mPullUpDistance = 0.0f

    private var mIsRefreshAnimating = false
    private var mIsLoadAnimating = false

    private var mode : Int = MODE_BOTH

    /**
     * Header and footer are added during construction, before any children from XML, so
     * findContentView has to skip them to find the content.
     */
    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.RoulaxPullRefreshLayout)
        if (array.hasValue(R.styleable.RoulaxPullRefreshLayout_refreshMode)) {
            mode = array.getInteger(R.styleable.RoulaxPullRefreshLayout_refreshMode, 0)
        }
        array.recycle()
        addHeaderView()
        addFooterView()
    }

    /**
     * Takes effect on the next move event and does not close a header or footer that is already
     * showing.
     */
    fun setMode(mode: Int) {
        this.mode = mode
    }

    fun setOnRefreshListener(listener: RefreshListener) {
        refreshListener = listener
    }

    /**
     * Each half runs only when its part is active and idle: the header animates back to 0 and
     * becomes PULL_DOWN_REFRESH only at the end of that animation, and the footer is reset. A call
     * made while either closing animation runs does nothing for that part.
     */
    fun finishRefreshing() {
        val refreshHeaderView = mHeaderView
        if (refreshHeaderView != null) {
            if (refreshHeaderView.refreshStatus === RefreshHeaderView.RefreshStatus.REFRESHING && !mIsRefreshAnimating) {
                animateToStatus(RefreshHeaderView.RefreshStatus.PULL_DOWN_REFRESH)
            }
        }

        if (mFooterLoading && !mIsLoadAnimating) {
            mPullUpDistance = 0f
            resetFooter()
        }
    }

    /**
     * During a refresh or a load, any vertical travel over 5 px is taken, whatever the horizontal
     * travel. Otherwise the gesture is taken once vertical travel exceeds horizontal travel.
     * ACTION_DOWN is never taken, so the content always receives it.
     */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                mInitialX = e.x
                mInitialY = e.y
                mLastY = mInitialY
            }
            MotionEvent.ACTION_MOVE -> {
                val mDx = e.x - mInitialX
                val mDy = e.y - mInitialY
                val status: RefreshHeaderView.RefreshStatus = mHeaderView!!.refreshStatus
                if (status == RefreshHeaderView.RefreshStatus.REFRESHING || mFooterLoading) {
                    if (abs(mDy) > 5.0f) {
                        return true
                    }
                } else if (abs(mDy) > abs(mDx)) {
                    // 上下拉刷新，此处拦截事件，手势处理交给自己处理
                    return true
                }
            }
        }
        return false
    }

    /**
     * The header occupies -headerHeight..0, outside the visible area until scrollY goes negative.
     * For a 60 px header, scrollY -60 shows all of it. The footer starts at the padded bottom edge
     * of the content.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount == 0) {
            return
        }
        val paddingLeft = paddingLeft
        val paddingTop = paddingTop
        val paddingRight = paddingRight
        val paddingBottom = paddingBottom

        val parentWidth = measuredWidth
        val parentHeight = measuredHeight
        val parentContentHeight = parentHeight - paddingTop - paddingBottom
        val contentRight = paddingLeft + (parentWidth - paddingLeft - paddingRight)
        val contentBottom = paddingTop + parentContentHeight
        mContentView!!.layout(paddingLeft, paddingTop, contentRight, contentBottom)

        val headerHeight = mHeaderView!!.measuredHeight
        val headerWidth = mHeaderView!!.measuredWidth
        val headerRight = paddingLeft + headerWidth
        // 标记header可见起始位置
        mHeaderView!!.layout(paddingLeft, -headerHeight, headerRight, 0)

        val footerHeight = mFooterView!!.measuredHeight
        val footerWidth = mFooterView!!.measuredWidth
        val footerRight = paddingLeft + footerWidth
        val footerTop = paddingTop + parentContentHeight
        val footerBottom = footerTop + footerHeight
        // 标记bottom可见起始位置
        mFooterView!!.layout(paddingLeft, footerTop, footerRight, footerBottom)
    }

    /**
     * The content is measured exactly to the padded size. When no content child exists, the method
     * returns after super.onMeasure and the header and footer are not measured.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (mContentView == null) {
            findContentView()
        }
        if (mContentView == null) {
            return
        }
        val parentWidth = measuredWidth
        val parentHeight = measuredHeight
        val parentPaddingLeft = paddingLeft
        val parentPaddingTop = paddingTop
        val parentPaddingRight = paddingRight
        val parentPaddingBottom = paddingBottom
        val parentContentWidth = parentWidth - parentPaddingLeft - parentPaddingRight
        val parentContentHeight = parentHeight - parentPaddingTop - parentPaddingBottom
        mContentView!!.measure(
            MeasureSpec.makeMeasureSpec(
                parentContentWidth,
                MeasureSpec.EXACTLY
            ),
            MeasureSpec.makeMeasureSpec(
                parentContentHeight,
                MeasureSpec.EXACTLY
            )
        )
        measureChild(mHeaderView)
        measureChild(mFooterView)
    }

    /**
     * Returns true for every event, so the layout keeps the whole gesture. While either closing
     * animation runs, events are consumed without any effect.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (mIsRefreshAnimating || mIsLoadAnimating) {
            return true
        }
        when (e.action) {
            MotionEvent.ACTION_MOVE -> {
                if (!mIsLoadAnimating && !mIsRefreshAnimating) {
                    handleMove(e)
                }
                mLastY = e.y
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                // On release, RELEASE_REFRESH animates to the full header height and then becomes
                // REFRESHING. A partly shown header that never reached RELEASE_REFRESH animates
                // back to 0, and so does a partly shown footer that never started loading. The
                // drag totals are cleared so the next pull starts undamped.
                val status: RefreshStatus = mHeaderView!!.refreshStatus
                if (status === RefreshStatus.RELEASE_REFRESH) {
                    animateToStatus(RefreshStatus.REFRESHING)
                } else if (status === RefreshStatus.PULL_DOWN_REFRESH && scrollY < 0) {
                    animateToStatus(status)
                }
                if (!mFooterLoading && scrollY > 0) {
                    resetFooter()
                }
                mPullDownDistance = 0.0f
                mPullUpDistance = 0.0f;
                // Ends the replayed stream in the content with this same UP or CANCEL.
                if (mDispatchingTouch) {
                    mContentView!!.dispatchTouchEvent(e)
                    mDispatchingTouch = false
                }
            }
        }
        return true
    }


    private fun addHeaderView() {
        mHeaderView = RefreshHeaderView(context)
        addView(mHeaderView)
    }

    private fun addFooterView() {
        mFooterView = LoadingFooterView(context)
        addView(mFooterView)
    }

    /**
     * Takes the first child that is neither the header nor the footer; any later children are
     * ignored. Overscroll is turned off on the content.
     */
    private fun findContentView() {
        if (mContentView == null) {
            val childCount = childCount
            for (i in 0 until childCount) {
                val view = getChildAt(i)
                if (view != mHeaderView && view != mFooterView) {
                    mContentView = view
                    view.overScrollMode = OVER_SCROLL_NEVER
                    return
                }
            }
        }
    }


    /**
     * The target is the negative header height for REFRESHING and 0 for any other status. The
     * header's status changes only in onAnimationEnd, so it keeps its old status while moving, and
     * onPullDownRefresh fires once the header is fully revealed. A cancelled animation clears the
     * flag without changing the status.
     */
    private fun animateToStatus(status: RefreshStatus) {
        val target: Int =
            if (status === RefreshStatus.REFRESHING) -mHeaderView!!.height else 0
        val animator = ValueAnimator.ofInt(scrollY, target)
        animator.addUpdateListener { scrollTo(0, it.animatedValue as Int) }
        animator.duration = 200
        animator.interpolator = AccelerateInterpolator(3.0F)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                mIsRefreshAnimating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                mIsRefreshAnimating = false
                val header: RefreshHeaderView = mHeaderView!!
                header.refreshStatus = status
                if (status === RefreshStatus.REFRESHING && refreshListener != null) {
                    refreshListener!!.onPullDownRefresh()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                mIsRefreshAnimating = false
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
    }

    /**
     * dy is positive when the finger moves up. While refreshing or loading, a drag either scrolls
     * the open header or footer within its range or goes to the content once the offset is 0. When
     * idle, a pull down starts when the content is at its top or the header is already partly
     * shown, and a pull up starts in the mirror case.
     */
    private fun handleMove(e: MotionEvent) {
        val sy = scrollY
        val dy = mLastY - e.y
        val status: RefreshStatus = mHeaderView!!.refreshStatus
        if (status === RefreshStatus.REFRESHING) {
            if (sy == 0) {
                if (dy < 0.0f && !canChildScrollUp()) {
                    scrollByHeader(dy.toInt(), sy)
                } else {
                    dispatchTouchToChild(e)
                }
            } else {
                scrollByHeader(dy.toInt(), sy)
            }
        } else if (mFooterLoading) {
            if (sy == 0) {
                if (dy > 0) {
                    if (!canChildScrollDown()) {
                        scrollByFooter(dy.toInt(), sy)
                    } else {
                        dispatchTouchToChild(e)
                    }
                } else {
                    dispatchTouchToChild(e)
                }
            } else {
                scrollByFooter(dy.toInt(), sy)
            }
        } else if ((dy < 0.0f && !canChildScrollUp()) || sy < 0) {
            if (mode == MODE_PULL_DOWN || mode == MODE_BOTH) {
                // Moving back up shrinks the total. Once it reaches 0 or below, the header snaps
                // shut and counting restarts.
                mPullDownDistance += -dy;
                if (mPullDownDistance > 0) {
                    // Damped header offset: distance = d / log₂₀(d). For d = 400 px of drag the
                    // header shows 200 px. Above 20 px the offset is smaller than the drag; up to
                    // 20 px the log is at most 1 and the offset is the drag itself.
                    var distance = Math.max(
                        0F,
                        (mPullDownDistance / Math.max(1.0, Math.log(mPullDownDistance.toDouble()) / Math.log(
                            PULL_DOWN_FACTOR.toDouble()
                        ))).toFloat()
                    )
                    scrollTo(0, -distance.toInt())
                    // The comparison uses the damped offset. With a 200 px header, the status
                    // flips to RELEASE_REFRESH at about 400 px of drag.
                    if (distance >= mHeaderView!!.height) {
                        mHeaderView!!.refreshStatus = RefreshStatus.RELEASE_REFRESH
                    } else {
                        mHeaderView!!.refreshStatus = RefreshStatus.PULL_DOWN_REFRESH
                    }
                } else {
                    scrollTo(0, 0)
                    mPullDownDistance = 0f
                }
            }

        } else if ((dy > 0.0f && !canChildScrollDown()) || sy > 0) {
            if (mode == MODE_PULL_UP || mode == MODE_BOTH) {
                mPullUpDistance += dy;
                if (mPullUpDistance > 0) {
                    // Same damping with base 5, undamped up to 5 px. For d = 125 px the offset is
                    // 125 / 3 ≈ 41 px. The next line caps it at the footer height.
                    var distance =
                        Math.max(
                            0F,
                            (mPullUpDistance / Math.max(1.0, Math.log(mPullUpDistance.toDouble()) / Math.log(
                                PULL_UP_FACTOR.toDouble()
                            ))).toFloat()
                        );
                    // The cap makes the exact equality below reachable as soon as the damped
                    // offset would pass the footer height.
                    distance = min(distance, mFooterView!!.height.toFloat())
                    scrollTo(0, distance.toInt())
                    // Loading starts during the drag rather than on release. The listener is
                    // called once, because mFooterLoading sends the following moves to the loading
                    // branch.
                    if (distance == mFooterView!!.height.toFloat()) {
                        mFooterView!!.setLoadStatus(LoadStatus.LOADING)
                        mFooterLoading = true
                        if (refreshListener != null) {
                            refreshListener!!.onPullUpRefresh()
                        }
                    }
                } else {
                    scrollTo(0, 0)
                    mPullUpDistance = 0f
                }
            }
        } else if (canChildScrollDown() || !(dy > 0.0f)) {
            dispatchTouchToChild(e)
        }
    }

    /**
     * header - content
     */
    fun canChildScrollUp(): Boolean {
        val contentView = mContentView ?: return false
        return ViewCompat.canScrollVertically(contentView, -1)
    }

    /**
     * content - footer
     */
    fun canChildScrollDown(refreshView: View? = mContentView): Boolean {
        val contentView = mContentView ?: return false
        return ViewCompat.canScrollVertically(contentView, 1)
    }

    /**
     * The content lost its original stream to interception, so the first forwarded move is copied
     * and sent as ACTION_DOWN to start a new gesture at the current position.
     */
    private fun dispatchTouchToChild(e: MotionEvent) {
        if (mDispatchingTouch) {
            mContentView!!.dispatchTouchEvent(e)
        } else {
            mDispatchingTouch = true
            val event = MotionEvent.obtain(e)
            event.action = MotionEvent.ACTION_DOWN
            mContentView!!.dispatchTouchEvent(event)
        }
    }


    /**
     * Keeps scrollY within 0..footer height. With a 100 px footer and scrollY 80, dy 50 becomes 20
     * and the offset ends at 100. dy -90 becomes -80 and the offset ends at 0.
     */
    private fun scrollByFooter(dy: Int, scrollY: Int) {
        var dy = dy
        val offsetY = scrollY + dy
        if (offsetY > mFooterView!!.height) {
            dy = mFooterView!!.height - scrollY
        } else if (offsetY < 0) {
            dy = -scrollY
        }
        scrollBy(0, dy)
    }

    /**
     * Keeps scrollY within -header height..0. With a 100 px header and scrollY -90, dy -30 becomes
     * -10 and the offset ends at -100.
     */
    private fun scrollByHeader(dy: Int, scrollY: Int) {
        var dy = dy
        val offsetY = scrollY + dy
        if (offsetY < -mHeaderView!!.height) {
            dy = -mHeaderView!!.height - scrollY
        } else if (offsetY > 0) {
            dy = -scrollY
        }
        scrollBy(0, dy)
    }

    /**
     * mFooterLoading stays true until the 300 ms animation ends. At that point the footer status
     * returns to PULL_UP_LOAD, and smoothScrollBy is called on the content if it is an AbsListView
     * or a ScrollView.
     */
    private fun resetFooter() {
        if (scrollY != 0) {
            val animator = ValueAnimator.ofInt(scrollY, 0)
            animator.addUpdateListener { scrollTo(0, it.animatedValue as Int) }
            animator.duration = 300
            animator.interpolator = AccelerateInterpolator(3.0F)
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    mIsLoadAnimating = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    mIsLoadAnimating = false
                    mFooterLoading = false
                    mFooterView!!.setLoadStatus(LoadStatus.PULL_UP_LOAD)
                    val contentView = mContentView
                    if (contentView is AbsListView) {
                        contentView.smoothScrollBy(100, 200)
                    } else if (contentView is ScrollView) {
                        contentView.smoothScrollBy(100, 200)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    mIsLoadAnimating = false
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
            animator.start()
        } else {
            mFooterLoading = false
            mFooterView!!.setLoadStatus(LoadStatus.PULL_UP_LOAD)
        }
    }

    /**
     * Width is always exactly the padded width. Height is exact only for a positive layout height.
     * MATCH_PARENT, WRAP_CONTENT and missing params, which default to WRAP_CONTENT, are measured
     * UNSPECIFIED so the child picks its own height.
     */
    private fun measureChild(targetView: View?) {
        if (targetView == null) {
            return
        }
        val variableWidth = measuredWidth
        val layoutParams = targetView.layoutParams
        // check layoutParams
        val childLayoutParams = layoutParams ?: LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )

        val childHeight = childLayoutParams.height
        val childWidthSpec =
            MeasureSpec.makeMeasureSpec(
                variableWidth - paddingLeft - paddingRight,
                MeasureSpec.EXACTLY
            )
        val childHeightSpec =
            if (childHeight > 0) MeasureSpec.makeMeasureSpec(
                childHeight,
                MeasureSpec.EXACTLY
            ) else MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        // measure
        targetView.measure(childWidthSpec, childHeightSpec)
    }

}
