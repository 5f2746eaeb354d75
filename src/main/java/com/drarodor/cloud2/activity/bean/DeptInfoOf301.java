package com.drarodor.cloud2.activity.bean;

import java.io.Serializable;

/**
 * A second-level department (DeptInfoOf301Hodler).
 */
public class DeptInfoOf301 implements Serializable {
}
