package com.huawei.hiresearch.common.model.base;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): base of the health and sport samples uploaded by uploadSportHealth.
 */
public class SensorData {
}
