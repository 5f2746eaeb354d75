package com.drarodor.cloud2.utils;

/**
 * Seconds left of the verification code countdown, kept while the app runs so that a screen
 * opened again goes on counting. 60 means no countdown runs.
 */
public class CountDownConfig {
    public static int seconds = 60;
}
