package com.reyun.tracking.battery;

/**
 * Names the scheduler a task runs on.
 */
public enum TaskType {
    Tracking
}
