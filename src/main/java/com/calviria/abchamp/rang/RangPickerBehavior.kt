/*
 * Defines three fixed behavior options, by name, for the rang picker.
 */
package com.calviria.abchamp.rang

enum class RangPickerBehavior { LINEAR, CUBIC, RIGID}
