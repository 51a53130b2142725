// Stand-in for the CrystalRangeSeekbar library's final-value listener (the library is not served
// here).
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {

    void finalValue(Number minValue, Number maxValue);
}
