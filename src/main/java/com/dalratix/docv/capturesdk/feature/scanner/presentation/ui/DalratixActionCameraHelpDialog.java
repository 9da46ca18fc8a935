/*
 * Describes one navigation action, identified by getActionId, that carries a required, non-null
 * scanType argument. The constructor rejects null and stores the value in the arguments map, so
 * every instance holds the key. getArguments copies the value into a fresh Bundle: as a Parcelable
 * when ScanType implements Parcelable, and otherwise as a Serializable. equals compares only the
 * stored scanType, while hashCode also mixes in the fixed action id.
 */
package com.dalratix.docv.capturesdk.feature.scanner.presentation.ui;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.dalratix.docv.capturesdk.R;
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType;

import java.io.Serializable;
import java.util.HashMap;

public class DalratixActionCameraHelpDialog implements NavDirections {
  public final HashMap arguments = new HashMap();

  public DalratixActionCameraHelpDialog(ScanType scanType) {
    if (scanType == null) {
      throw new IllegalArgumentException("Argument \"scanType\" is marked as non-null but was passed a null value.");
    }
    this.arguments.put("scanType", scanType);
  }

  @Override
  public Bundle getArguments() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("scanType")) {
      ScanType scanType = (ScanType) arguments.get("scanType");
      // Parcelable wins when ScanType is both Parcelable and Serializable; an enum ScanType that
      // is not Parcelable takes the Serializable branch, since every Java enum is Serializable.
      if (Parcelable.class.isAssignableFrom(ScanType.class) || scanType == null) {
        __result.putParcelable("scanType", (Parcelable) Parcelable.class.cast(scanType));
      } else if (Serializable.class.isAssignableFrom(ScanType.class)) {
        __result.putSerializable("scanType", (Serializable) Serializable.class.cast(scanType));
      } else {
        throw new UnsupportedOperationException(ScanType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __result;
  }

  @Override
  public int getActionId() {
    return R.id.dalratix_action_camera_help_dialog;
  }

  public ScanType getScanType() {
    return (ScanType) arguments.get("scanType");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || DalratixActionCameraHelpDialog.class != object.getClass()) {
      return false;
    }
    DalratixActionCameraHelpDialog that = (DalratixActionCameraHelpDialog) object;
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
    result = 31 * result + (getScanType() != null ? getScanType().hashCode() : 0);
    // Mixing in the action id still gives equal objects equal hashes because the id is the same
    // for every instance; for a scanType hash h the result is 31*(31+h) + actionId.
    result = 31 * result + getActionId();
    return result;
  }

  @Override
  public String toString() {
    return "DalratixActionCameraHelpDialog(actionId=" + getActionId() + "){"
        + "scanType=" + getScanType()
        + "}";
  }
}
