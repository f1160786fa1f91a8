// Stand-in for TimePickerView of Android-PickerView (com.bigkoo.pickerview.view), which no Maven registry serves.
package com.bigkoo.pickerview.view;

/**
 * 只作字段类型使用（ResultQueryActivity），没有成员。
 */
public class TimePickerView {
}
