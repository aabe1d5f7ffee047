package com.alrebex.ow.core.manager

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alrebex.rcommonlib.utils.ViewVisibilityHelper
import java.util.Timer
import java.util.TimerTask

class ExposureManager<T> {

    interface ExposureListener<T> {
        fun onItemExposure(position: Int, item: T)
        fun onItemCompleteExposure(position: Int, item: T)
    }

    private val items = mutableListOf<ExposureTask<T>>()
    private val timer = Timer()
    private var onlyOnceExposure = true
    private val exposedPositions = LinkedHashSet<Int>()

    /**
     * Runs on the main thread. A position is marked exposed only when its 3-second task fires; the
     * fired task is then no longer pending.
     */
    private val handler = Handler(Looper.getMainLooper()) { msgs ->
        val position = msgs.arg1
        val item = msgs.obj as T
        synchronized(this) { items.removeAll { it.position == position } }
        exposedPositions.add(position)
        listener?.onItemCompleteExposure(position, item)
        true
    }

    private var listener: ExposureListener<T>? = null

    @Synchronized
    fun cancelAll() {
        for (item in items) {
            item.cancel()
        }
        // A cancelled Timer rejects further schedule calls with IllegalStateException, so this
        // manager cannot track again after cancelAll.
        timer.cancel()
        exposedPositions.clear()
        items.clear()
    }

    @Synchronized
    fun resetExposure(){
        // Pending tasks are cancelled, so items not yet visible for 3 s never complete.
        cancelTasks()
        exposedPositions.clear()
    }

    fun setOnlyOnceExposure(onlyOnceExposureCompleted:Boolean){
        onlyOnceExposure = onlyOnceExposureCompleted
    }

    /**
     * This manager reports nothing itself (exposure goes to the listener alone), so there is no
     * reporting to turn on or off.
     */
    fun setReportEnabled(enabled: Boolean) {
    }

    fun setListener(listener: ExposureListener<T>) {
        this.listener = listener
    }

    fun trackExposure(recyclerView: RecyclerView, pDataList: List<T>) {
        // Throws ClassCastException unless the RecyclerView uses a LinearLayoutManager. With no
        // visible items both positions are -1, the holder lookup is null, and the loop skips.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        val visiblePositions = mutableSetOf<Int>()
        for (index in firstVisible..lastVisible) {
            val holder = recyclerView.findViewHolderForAdapterPosition(index) ?: continue
            val hView = holder.itemView
            if (pDataList.size <= index) {
                continue
            }
            val data = pDataList[index]
            listener?.onItemExposure(index, data)
            // onItemExposure fires on every call for each visible item. Only the complete-exposure
            // scheduling is limited here.
            if(onlyOnceExposure && exposedPositions.contains(index)){
                continue
            }
            if(ViewVisibilityHelper.isMostlyVisible(hView, 0.9f)){
                visiblePositions.add(index)
                scheduleExposure(handler, data, index)
            }
        }
        // A pending position no longer mostly visible has not stayed visible for 3 seconds.
        cancelTasksExcept(visiblePositions)
    }

    // An item counts as fully exposed once it has stayed visible for 3 seconds. A position
    // already pending keeps its task.
    @Synchronized
    fun scheduleExposure(handler: Handler, dataItem: T, position: Int) {
        if (items.any { it.position == position }) {
            return
        }
        val item = ExposureTask(handler, dataItem, position)
        items.add(item)
        // A task leaves items when it fires, or when cancelTasks or cancelAll clears them.
        timer.schedule(item, 3000)
    }

    @Synchronized
    private fun cancelTasksExcept(positions: Set<Int>) {
        val gone = items.filter { it.position !in positions }
        gone.forEach { it.cancel() }
        items.removeAll(gone)
    }

    @Synchronized
    fun cancelTasks() {
        for (item in items) {
            item.cancel()
        }
        items.clear()
    }

    class ExposureTask<T>(
        private val handler: Handler,
        private val itemData: T,
        val position: Int
    ) : TimerTask() {
        override fun run() {
            val msg = Message.obtain()
            msg.obj = itemData
            msg.arg1 = position
            handler.sendMessage(msg)
        }
    }

}
