/*
 * Reports whether the new clinic registration flow is enabled, taken straight from ServerConfig.
 */
package com.drarodor.cloud2.activity.bean;

import com.drarodor.cloud2.medcard.ServerConfig;

/**
 * @ClassName ClinicModeHolder
 * @Description 判断是否使用新型的挂号流程
 */

public class ClinicModeHolder {


    public static boolean isClinicNewMode() {
        return ServerConfig.isNewClinicFlow();
    }
}
