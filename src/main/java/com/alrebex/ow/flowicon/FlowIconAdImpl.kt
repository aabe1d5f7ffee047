package com.alrebex.ow.flowicon

import android.app.Activity
import com.alrebex.ActivityLifecycleAdapter
import com.alrebex.AppLifecycleManager
import com.alrebex.cache.database.entity.OfferOWFlowIcon
import com.alrebex.cache.database.entity.Template
import com.alrebex.out.RXAdInfo
import com.alrebex.out.ow.flowicon.OWFlowConfig
import com.alrebex.out.ow.flowicon.RXOWFlowIconAd
import com.alrebex.ow.flowicon.engine.FlowIconBaseEngine
import com.alrebex.ow.flowicon.engine.FlowIconEngine
import com.alrebex.ow.flowicon.manager.FlowIconManager
import com.alrebex.ow.flowicon.manager.internal.FlowInternal
import com.alrebex.ow.flowicon.manager.internal.rxdefault.FlowDragListenerProxy
import com.alrebex.ow.flowicon.manager.template.RXFlowIconBaseTemplate
import com.alrebex.ow.flowicon.manager.template.RXFlowIconTemplate
import com.alrebex.rcommonlib.tools.AsyncExecutor

/**
 * Implementation class for the RXOWFlowIconAd interface.
 *
 * @param unitId Unique identifier for the ad unit.
 */
class FlowIconAdImpl(
    private val unitId: String,
) : ActivityLifecycleAdapter(), RXOWFlowIconAd {

    // Flow icon offer associated with this implementation.
    private var offerFlowIcon: OfferOWFlowIcon? = null

    // Request id for the flow icon ad.
    private var requestId: String? = null

    // Lazy initialization of the flow icon event listener wrapper.
    private val listenerLazy = lazy {
        // One wrapper instance is shared by the drag proxy, the config and the click path.
        // setOWFlowConfig relies on config.flowEventListener being this type.
        OfferFlowIconListener()
    }

    // Lazy initialization of the flow internal manager.
    private val managerLazy = lazy {
        FlowInternal(
            unitId,
            FlowDragListenerProxy(listener)
        )
    }

    // Lazy initialization of ad information.
    private val adInfoLazy = lazy {
        RXAdInfo(unitId)
    }

    // Lazy initialization of the flow configuration.
    private val configLazy = lazy {
        // Defaults are dragging off and percent location (80, 80). The event listener is the
        // shared wrapper, never the caller's listener directly.
        OWFlowConfig.Builder()
            .setDragEnable(false)
            .setOWFlowEventListener(listener)
            .setPercentLocation(80, 80)
            .build()
    }

    // Lazy initialization of the template.
    private val templateLazy = lazy {
        Template().apply {
            // On first access this requires offerFlowIcon to be set, or it throws. The values are
            // fixed then; a later setOfferFlowIcon does not change templateId.
            this.unitId = offerFlowIcon!!.unitId
            templateId = offerFlowIcon!!.offerWallTemplate.toInt()
            templateAdType = 0
            templateOrientation = 0
            templateTime = 0L
        }
    }

    // Lazy initialization of the flow icon base engine.
    private val engineLazy = lazy {
        // Also requires a non-null offer on first access and captures that offer object.
        FlowIconBaseEngine(offerFlowIcon!!) {
            applyFlowIcon(it)
        }
    }

    // Template reference for the flow icon.
    private var flowIconTemplate: RXFlowIconBaseTemplate? = null

    // Getter for the flow event listener.
    private val listener get() = listenerLazy.value

    // Getter for the flow manager.
    private val manager get() = managerLazy.value

    // Getter for the flow configuration.
    private val config get() = configLazy.value

    // Getter for the ad information.
    private val adInfo get() = adInfoLazy.value

    // Getter for the flow icon base engine.
    private val engine get() = engineLazy.value

    // Getter for the template.
    private val template get() = templateLazy.value

    /**
     * Applies the provided OfferOWFlowIcon to the current flow icon implementation.
     *
     * @param offerOWFlowIcon The offer flow icon to be applied.
     */
    private fun applyFlowIcon(offerOWFlowIcon: OfferOWFlowIcon) {
        // Only the impression URL and append params are copied onto the current offer. With no
        // offer set they are dropped, but the request id is still updated.
        this.offerFlowIcon?.offerWallImpressionUrl = offerOWFlowIcon.offerWallImpressionUrl
        this.offerFlowIcon?.appendParams = offerOWFlowIcon.appendParams
        setRequestId(offerOWFlowIcon.requestId)
    }
    /**
     * Handles click events by executing the [handleClick] method asynchronously.
     */
    private fun dispatchClick() {
        AsyncExecutor.execute {
            handleClick()
        }
    }

    /**
     * Notifies the listener of click events.
     */
    private fun handleClick() {
        listener.onClick(adInfo)
    }

    /**
     * Sets the offer flow icon for this ad implementation.
     *
     * @param offer The offer flow icon to be set.
     */
    fun setOfferFlowIcon(offer: OfferOWFlowIcon?) {
        offerFlowIcon = offer
        listener.offer = offer
    }

    /**
     * Gets the offer flow icon associated with this ad implementation.
     *
     * @return The offer flow icon if set, otherwise null.
     */
    fun getOfferFlowIcon(): OfferOWFlowIcon? {
        return offerFlowIcon
    }

    /**
     * Sets the request ID for this ad implementation.
     *
     * @param requestId The request ID to be set.
     */
    fun setRequestId(requestId: String?) {
        this.requestId = requestId
        listener.requestId = requestId
    }

    /**
     * Gets the request ID associated with this ad implementation.
     *
     * @return The request ID if set, otherwise null.
     */
    fun getRequestId(): String? {
        return requestId
    }

    /**
     * Handles the dismiss action of the flow icon ad.
     */
    private fun dismissInternal() {
        // Before the first show has created the icon, dismiss is a no-op. Reading manager here
        // still builds FlowInternal lazily.
        val created = manager.isCreated
        if (!created) {
            return
        }
        FlowIconManager.remove(manager)
        // Undoes the registration made in showInternal.
        AppLifecycleManager.getInstance().removeActivityCallbacks(this)
    }

    /**
     * Hides the flow icon.
     */
    private fun hideInternal() {
        val created = manager.isCreated
        if (!created) {
            return
        }
        val shown = manager.isShow
        if (!shown) {
            return
        }
        FlowIconManager.hide(manager)
    }

    override fun setOWFlowConfig(config: OWFlowConfig) {
        // The caller's listener is swapped inside the wrapper rather than replacing it. The drag
        // proxy and the click path keep pointing at the same wrapper.
        this.config.immersionStatusBar = config.immersionStatusBar
        (this.config.flowEventListener as OfferFlowIconListener)
            .listener = config.flowEventListener
        this.config.width = config.width
        this.config.height = config.height
        this.config.dragEnable = config.dragEnable
        // Reset first so an absolute location from an earlier call does not persist. Precedence is
        // absolute, then percent, then the default (80, 80).
        this.config.customAbsoluteLocation = false
        if (config.customAbsoluteLocation) {
            this.config.absoluteLocation = config.absoluteLocation
            this.config.customAbsoluteLocation = true
        } else if (config.customPercentLocation) {
            this.config.percentLocation = config.percentLocation
        } else {
            this.config.percentLocation = Pair(80, 80)
        }
    }

    /**
     * Shows the flow icon within the given activity context.
     *
     * @param activity The activity where the flow icon should be shown.
     */
    private fun showInternal(activity: Activity) {
        // Already shown only re-fires onShow. Created but hidden shows it again. Not created
        // builds the view.
        if (manager.isCreated) {
            if (manager.isShow) {
                config.flowEventListener?.onShow(
                    adInfo
                )
            } else {
                FlowIconManager.show(manager)
            }
        } else {
            // Registration lets onActivityPaused remove the icon once its host activity finishes.
            AppLifecycleManager.getInstance().addActivityCallbacks(this)
            val iconTemplate = RXFlowIconTemplate(
                activity,
                template.templateId,
                config,
                manager
            )
            // Requires the offer to be set before the first show.
            iconTemplate.initView(offerFlowIcon!!.imageUrl)
            iconTemplate.onClickListener = {
                dispatchClick()
            }
            iconTemplate.onCloseListener = {
                // Closing hides rather than dismisses, so the icon stays created and a later show
                // re-displays it.
                hide()
            }
            flowIconTemplate = iconTemplate
            FlowIconManager.create(activity, unitId, iconTemplate, config, manager)
            // This first use builds the engine from the current offer.
            listener.bindEngineCallback(engine)
            val templateRef = flowIconTemplate!!
            listener.bindFlowIconEngine(FlowIconEngine(unitId, templateRef))
            listener.templateId = template.templateId.toString()
        }
    }

    /**
     * Public API method to show the flow icon.
     * Executes the `showInternal` method on the main thread.
     *
     * @param activity The activity where the flow icon should be shown.
     */
    override fun show(activity: Activity) {
        // All view work is funneled to the main thread. This keeps the created/shown checks and
        // view changes on one thread.
        AsyncExecutor.runOnUi {
            showInternal(activity)
        }
    }

    /**
     * Public API method to hide the flow icon.
     * Executes the `hideInternal` method on the main thread.
     */
    override fun hide() {
        AsyncExecutor.runOnUi {
            hideInternal()
        }
    }

    /**
     * Public API method to dismiss the flow icon.
     * Executes the `dismissInternal` method on the main thread.
     */
    override fun dismiss() {
        AsyncExecutor.runOnUi {
            dismissInternal()
        }
    }

    /**
     * Lifecycle callback for when an activity is paused.
     * If the flow icon's activity is paused and that activity is finishing,
     * the flow icon is removed and activity callbacks are unregistered.
     *
     * @param activity The paused activity.
     */
    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        val refActivity = FlowIconManager.getActivity(manager)
        if (refActivity != null) {
            // Only the activity the icon was created in matters; pauses of other activities are
            // ignored.
            if (activity == refActivity) {
                // A pause that does not finish the activity, such as going to the background,
                // keeps the icon.
                if (activity.isFinishing) {
                    FlowIconManager.removeIfFinishing(activity, manager)
                    AppLifecycleManager.getInstance()
                        .removeActivityCallbacks(this)
                }
            }
        }
    }

}
