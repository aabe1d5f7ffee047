/*
 * Pairs a package name with the end time of its observation.
 */
package com.alrebex.ow.core.bean

data class PackageBean(
    var packageName: String,
    var observeEndTime: Long,
)
