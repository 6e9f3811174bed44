/* Stand-in for the Baidu RTC SDK's stream statistics (not served here): the type the event handler names. */
package com.baidu.rtc.logreport;

public class HUDStatistics {
}
