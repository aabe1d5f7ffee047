/*
 * Reads an element id and a (content, type) pair from a clicked View. Both methods only read the
 * view, and both give null for a view with no id or with no readable content rather than throwing.
 */
package com.reyun.solar.engine.util.payload;

import android.util.Pair;
import android.view.View;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * 自动采集点击时读取控件的 id、内容与类型
 */
public final class ViewPropertyUtil {

    /**
     * 控件 id 的资源名,没有 id 或找不到资源时为 null
     */
    public static String getElementId(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            // Ids made at runtime, for example by View.generateViewId, have no resource entry and
            // throw here, which is why a failure maps to null.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * (内容, 类型):文字控件取文字,评分条取分数,拖动条取进度,下拉框取选中项;类型为控件类名
     */
    public static Pair<String, String> getElementContentAndType(View view) {
        String content = null;
        // Button and EditText are TextView subclasses and so report their text through this
        // branch.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            content = text == null ? null : text.toString();
        } else if (view instanceof RatingBar) {
            // The rating is a float, so three stars reads as 3.0.
            content = String.valueOf(((RatingBar) view).getRating());
        } else if (view instanceof SeekBar) {
            content = String.valueOf(((SeekBar) view).getProgress());
        } else if (view instanceof Spinner) {
            Object item = ((Spinner) view).getSelectedItem();
            content = item == null ? null : item.toString();
        }
        // The type is the simple class name, such as AppCompatButton, with no package; for a view
        // of any other kind the content stays null.
        return new Pair<>(content, view.getClass().getSimpleName());
    }
}
