/*
 * String constants for event names. Each is a const val, so its value is inlined where it is used,
 * and code compiled against an old value keeps that value until it is rebuilt.
 */
package com.alrebex.ow.track

object EventNames {
    /**
     * Task list and task detail impressions and button clicks, grouped by the HP, OG and CP
     * prefixes.
     */
    const val HP_TASK_BUTTON_CLICK = "ow_hp_task_botton_click"
    const val HP_TASK_DT_IMPRESSION = "ow_hp_task_dt_impression"
    const val HP_TASK_DT_BUTTON_CLICK = "ow_hp_task_dt_botton_click"
    const val OG_TASK_IMPRESSION = "ow_og_task_impression"
    const val OG_TASK_BUTTON_CLICK = "ow_og_task_botton_click"
    const val OG_TASK_DT_IMPRESSION = "ow_og_task_dt_impression"
    const val OG_TASK_DT_BUTTON_CLICK = "ow_og_task_dt_botton_click"
    const val CP_TASK_IMPRESSION = "ow_cp_task_impression"
    /**
     * Success and failure outcomes of a step report, kept as separate names rather than one event
     * with a result field.
     */
    const val REPORT_STEP_SUCCESS = "ow_report_step_success"
    const val REPORT_STEP_FAIL = "ow_report_step_fail"
    const val APP_OPEN = "ow_app_open"
    const val SP_BUTTON_CLICK = "ow_sp_button_click"
    const val SP_IMPRESSION = "ow_sp_impression"
    const val SP_ANSWER_CLICK = "ow_sp_answer_click"
    const val SP_ANSWER_IMPRESSION = "ow_sp_answer_impression"
    /**
     * Impression and confirm-click pairs for the total-time PPWINDOW, one pair each for HP and OG.
     */
    const val HP_TOTAL_TIME_PPWINDOW_IMPRESSION = "ow_hp_total_time_ppwindow_impression"
    const val HP_TOTAL_TIME_PPWINDOW_CONFIRM_CLICK = "ow_hp_total_time_ppwindow_confirm_click"
    const val OG_TOTAL_TIME_PPWINDOW_IMPRESSION = "ow_og_total_time_ppwindow_impression"
    const val OG_TOTAL_TIME_PPWINDOW_CONFIRM_CLICK = "ow_og_total_time_ppwindow_confirm_click"
    const val OG_TASK_TIME_BUTTON_IMPRESSION = "ow_og_task_time_button_impression"
    const val OG_TASK_TIME_BUTTON_CLICK = "ow_og_task_time_buttone_click"
    const val BACK_TO_THE_APP = "ow_back_to_the_app"
    const val TASK_JUMP_SUCCESS = "task_jump_success"
    const val TASK_JUMP_FAIL = "task_jump_fail"
    const val UNIT_RENDER = "ow_unit_render"
    const val UNIT_IMPRESSION = "ow_unit_impression"
    const val UNIT_CLICK = "ow_unit_click"
    /**
     * The PROTOC and AUTH groups each record an impression and the accept or reject choice, and
     * PROTOC_INT records yes and no instead.
     */
    const val PROTOC_IMPRESSION = "ow_protoc_impression"
    const val PROTOC_REJECT_CLICK = "ow_protoc_reject_click"
    const val PROTOC_ACCEPT_CLICK = "ow_protoc_accept_click"
    const val PROTOC_INT_IMPRESSION = "ow_protoc_int_impression"
    const val PROTOC_INT_YES_CLICK = "ow_protoc_int_yes_click"
    const val PROTOC_INT_NO_CLICK = "ow_protoc_int_no_click"
    const val AUTH_IMPRESSION = "ow_auth_impression"
    const val AUTH_REJECT_CLICK = "ow_auth_reject_click"
    const val AUTH_ACCEPT_CLICK = "ow_auth_accept_click"
    const val AUTH_BACK_BUTTON_CLICK = "ow_auth_back_botton_click"
    /**
     * Back-button, PPWINDOW impression and PPWINDOW click events for the RISK screen.
     */
    const val RISK_BACK_BUTTON_CLICK = "ow_risk_back_botton_click"
    const val RISK_PPWINDOW_IMPRESSION = "ow_risk_ppwindow_impression"
    const val RISK_PPWINDOW_CLICK = "ow_risk_ppwindow_click"
    const val HP_ICON_CLICK = "ow_hp_icon_click"
    const val MA_ICON_CLICK = "ow_ma_icon_click"
    const val OG_BUTTON_CLICK = "ow_og_botton_click"
    const val CP_BUTTON_CLICK = "ow_cp_botton_click"
    const val HP_IMPRESSION = "ow_hp_impression"
    const val HP_BACK_BUTTON_CLICK = "ow_hp_back_botton_click"
    const val OG_IMPRESSION = "ow_og_impression"
    const val CP_IMPRESSION = "ow_cp_impression"
    const val HP_TASK_IMPRESSION = "ow_hp_task_impression"

}
