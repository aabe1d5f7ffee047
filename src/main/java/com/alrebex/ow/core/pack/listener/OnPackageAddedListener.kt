/*
 * Callback for when an observed package is reported as installed.
 */
package com.alrebex.ow.core.pack.listener

interface OnPackageAddedListener {

    fun onPackageAdded(packageName: String)
}
