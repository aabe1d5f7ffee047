/*
 * A two-tab bar, built from XML attributes, that restyles its discovery and my-apps tabs and moves
 * an attached ViewPager to the matching page. Tab clicks and setViewPager all go through
 * selectTab. selectTab repaints both tabs, tells the listener the previous and new index, then
 * records the new one.
 */
package com.alrebex.ow.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.alrebex.open.R

internal class RXWallNavigation(
	context: Context,
	defaultAttr: AttributeSet
) : FrameLayout(context, defaultAttr) {
	
	private val activeTextColor by lazy { Color.parseColor("#690CB5") }
	
	private val inactiveTextColor by lazy { Color.parseColor("#C3C3C3") }
	
	/**
	 * A drawable resource id, while inactiveBackground is a color int, so the active tab uses
	 * setBackgroundResource and the inactive one setBackgroundColor.
	 */
	private val activeBackground by lazy { R.drawable.roulax_bg_wall_nav_active_temp1 }
	
	private val inactiveBackground by lazy { Color.parseColor("#FFFFFF") }
	
	/**
	 * Called with (previous index, new index), even when both are equal; for example, tapping
	 * discovery while it is selected gives (0, 0).
	 */
	private var navClickListener: (Function2<Int, Int, Unit>)? = null
	
	private var selectedIndex = 0
	
	private var viewPager: ViewPager? = null
	
	private lateinit var discoveryTab: View
	
	private lateinit var discoveryIcon: ImageView
	
	private lateinit var discoveryText: TextView
	
	private lateinit var myAppsTab: View
	
	private lateinit var myAppsIcon: ImageView
	
	private lateinit var myAppsText: TextView
	
	init {
		View.inflate(context, R.layout.roulax_wall_navigation, this)
		// discovery
		discoveryTab = findViewById<View>(R.id.roulax_wall_nav_discovery_active).apply {
			setOnClickListener(::onDiscoveryClicked)
		}
		discoveryIcon = findViewById(R.id.roulax_wall_nav_discovery_icon)
		discoveryText = findViewById(R.id.roulax_wall_nav_discovery_text)
		// my apps
		myAppsTab = findViewById<View>(R.id.roulax_wall_nav_myapps_active).apply {
			setOnClickListener(::onMyAppsClicked)
		}
		myAppsIcon = findViewById(R.id.roulax_wall_nav_myapps_icon)
		myAppsText = findViewById(R.id.roulax_wall_nav_myapps_text)
	}
	
	fun setOnNavClickListener(pListener: Function2<Int, Int, Unit>) {
		navClickListener = pListener
	}
	
	fun selectTab(index: Int) {
		// Any index other than 1 shows discovery, yet the raw index is still passed to the
		// listener and stored.
		when (index) {
			0 -> showDiscovery()
			1 -> showMyApps()
			else -> showDiscovery()
		}
		// notify
		navClickListener?.invoke(selectedIndex, index)
		selectedIndex = index
	}
	
	fun setViewPager(viewPage: ViewPager) {
		this.viewPager = viewPage
		// Selecting tab 0 syncs the pager and fires the listener with (previous selection, 0), so
		// set the listener first if it should see this call.
		selectTab(0)
	}
	
	private fun onDiscoveryClicked(view: View) {
		selectTab(0)
	}
	
	private fun onMyAppsClicked(view: View) {
		selectTab(1)
	}
	
	private fun showDiscovery() {
		discoveryTab.setBackgroundResource(activeBackground)
		discoveryIcon.setImageResource(R.drawable.roulax_icon_nav_discovery_active_temp1)
		discoveryText.setTextColor(activeTextColor)
		
		myAppsTab.setBackgroundColor(inactiveBackground)
		myAppsIcon.setImageResource(R.drawable.roulax_icon_nav_myapps_inactive_temp1)
		myAppsText.setTextColor(inactiveTextColor)
		// Passing false jumps to the page without a smooth scroll; before setViewPager the pager
		// is null and only the tab styling changes.
		viewPager?.setCurrentItem(0, false)
	}
	
	private fun showMyApps() {
		discoveryTab.setBackgroundColor(inactiveBackground)
		discoveryIcon.setImageResource(R.drawable.roulax_icon_nav_discovery_inactive_temp1)
		discoveryText.setTextColor(inactiveTextColor)
		
		myAppsTab.setBackgroundResource(activeBackground)
		myAppsIcon.setImageResource(R.drawable.roulax_icon_nav_myapps_active_temp1)
		myAppsText.setTextColor(activeTextColor)
		viewPager?.setCurrentItem(1, false)
	}
	
}
