package com.drarodor.cloud2.utils;

import android.content.Context;
import android.content.Intent;

import com.drarodor.cloud2.activity.medicalwisdom.DoctorSchemeAndMemoOf301;
import com.drarodor.cloud2.activity.medicalwisdom.FutureScheduleActivity;

/**
 * The registration screens that other screens open.
 */
public class IntentRouter {

    /**
     * The doctor schedule screen.
     */
    public static Class<?> getDoctorSchemeClass() {
        return DoctorSchemeAndMemoOf301.class;
    }

    public static Intent getDoctorSchemeIntent(Context context) {
        return new Intent(context, getDoctorSchemeClass());
    }

    /**
     * The department schedule list; it reads the "functionCode" extra.
     */
    public static Class<?> getDeptDoctorsClass() {
        return FutureScheduleActivity.class;
    }

    public static Intent getDeptDoctorsIntent(Context context) {
        return new Intent(context, getDeptDoctorsClass());
    }
}
