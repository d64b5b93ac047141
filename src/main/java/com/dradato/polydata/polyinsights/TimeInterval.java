package com.dradato.polydata.polyinsights;

/**
 * Interval that insights are counted over, sent by name; the backend takes MONTH as the last 30
 * days.
 */
public enum TimeInterval {
    MONTH
}
