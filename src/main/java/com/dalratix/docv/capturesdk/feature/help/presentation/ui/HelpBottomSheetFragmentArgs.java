/*
 * Reads the one required scanType navigation argument out of a Bundle and keeps it in the
 * arguments map under its name. fromBundle is the only path here that fills the map; an instance
 * made with the default constructor has an empty map, and getScanType then returns null. Equality
 * and hashing depend only on that stored value, so args built from bundles with equal scanType
 * values compare equal.
 */
package com.dalratix.docv.capturesdk.feature.help.presentation.ui;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType;

import java.io.Serializable;
import java.util.HashMap;

public class HelpBottomSheetFragmentArgs implements NavArgs {
  public final HashMap arguments = new HashMap();

  public static HelpBottomSheetFragmentArgs fromBundle(Bundle bundle) {
    HelpBottomSheetFragmentArgs __result = new HelpBottomSheetFragmentArgs();
    // The class loader is set before reading so the Bundle unpacks the ScanType value with this
    // SDK's class loader.
    bundle.setClassLoader(HelpBottomSheetFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("scanType")) {
      // A ScanType type that is neither Parcelable nor Serializable is rejected before any value
      // is read; a Java enum passes because every enum is Serializable.
      if (!Parcelable.class.isAssignableFrom(ScanType.class) && !Serializable.class.isAssignableFrom(ScanType.class)) {
        throw new UnsupportedOperationException(ScanType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      ScanType scanType = (ScanType) bundle.get("scanType");
      if (scanType == null) {
        throw new IllegalArgumentException("Argument \"scanType\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("scanType", scanType);
    } else {
      throw new IllegalArgumentException("Required argument \"scanType\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  public ScanType getScanType() {
    return (ScanType) arguments.get("scanType");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || HelpBottomSheetFragmentArgs.class != object.getClass()) {
      return false;
    }
    HelpBottomSheetFragmentArgs that = (HelpBottomSheetFragmentArgs) object;
    // An instance holding the key and one lacking it are unequal here, even though getScanType
    // returns null for both.
    if (arguments.containsKey("scanType") != that.arguments.containsKey("scanType")) {
      return false;
    }
    if (getScanType() != null ? !getScanType().equals(that.getScanType()) : that.getScanType() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // The hash starts at 1, so a null scanType gives 31*1+0 = 31; otherwise it is 31 plus the
    // ScanType hash.
    result = 31 * result + (getScanType() != null ? getScanType().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "HelpBSFragmentArgs{"
        + "scanType=" + getScanType()
        + "}";
  }
}
