package com.drarodor.cloud2.activity.bean;

import java.io.Serializable;

/**
 * A cached checkout queue entry (CheckOutHodler).
 */
public class CheckoutQueue implements Serializable {
}
