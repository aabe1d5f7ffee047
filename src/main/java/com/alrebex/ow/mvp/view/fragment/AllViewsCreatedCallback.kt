package com.alrebex.ow.mvp.view.fragment

/**
 * Marks the child views as created and loads data once permission has been granted.
 */
internal class AllViewsCreatedCallback(
    private val fragment: MyAppsFragment
) : () -> Unit {

    /**
     * Runs from the completed tab's onViewCreated. It loads only if permission was already
     * granted; otherwise setPermissionGot performs the load later.
     */
    override fun invoke() {
        with(fragment) {
            val presenter = mPresenter
            mHasAllFragmentViewCreated = true
            if (mHasAllFragmentViewCreated && mHasPermission) presenter.loadUsage()
        }
    }
}
