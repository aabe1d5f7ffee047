/*
 * Integer link-type codes; DiscoveryItem's linkType defaults to the web code, 2.
 */
package com.alrebex.ow.mvp.model.constants

object ModelConstants {

    const val LINK_TYPE_APP = 1
    const val LINK_TYPE_WEB = 2

}
