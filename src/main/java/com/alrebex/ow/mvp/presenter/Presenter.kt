/*
 * Empty interface whose VIEW type parameter binds each presenter contract to its view type.
 */
package com.alrebex.ow.mvp.presenter

interface Presenter<VIEW> {
}
