/*
 * Binder callback that receives executeAction calls from the agent service, unpacks the Bundle for
 * the given action id and calls the matching method of the wrapped target. Targets implementing
 * FsAction.ResourceActions handle the resource ids and SessionActions targets the session ids; any
 * other id or target yields false. The boolean result always comes back in a new Bundle under
 * resultBoolean.
 */
package com.samsung.android.sdk.friends.action;

import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.mateservice.IAgentServiceCallback;
import com.samsung.android.sdk.friends.util.FsLog;

public final class ActionCallback<T> extends IAgentServiceCallback.Stub {
  private final T target;

  private ActionCallback(T t) {
    this.target = t;
  }

  public static <T extends FsAction> ActionCallback wrap(T target) {
    return new ActionCallback<T>(target);
  }

  @Override
  public final Bundle executeAction(int actionId, Bundle params) throws RemoteException {
    final boolean ret;

    FsLog.d("ActionFsExecute", "[start] executeAction action(0x%x)", actionId);
    // ResourceActions is tested first, so a target implementing both interfaces never reaches the
    // session branch.
    if(this.target instanceof FsAction.ResourceActions) {
      FsAction.ResourceActions actions = (FsAction.ResourceActions) this.target;
      switch(actionId) {
        case 8519937: {
          // A missing paramInt0 reads as 0, which takes the string overload; only 16 selects the
          // overload taking two string arrays.
          int act = params.getInt("paramInt0");
          if(act == 16) {
            ret = actions.onResourceHeaderInfo(params.getStringArray("paramStrA0"), params.getStringArray("paramStrA1"));
          } else {
            ret = actions.onResourceHeaderInfo(params.getString("cpSvcId"), params.getString("resourceId"), act);
          }
          break;
        }

        case 8519938: {
          ret = actions.onResourceCommonData(params.getString("resourceId"), params.getString("resourceToken"),
              params.getLong("timeMilliSec"), params.getInt("responseCode", -1));
          break;
        }

        case 8519939: {
          ret = actions.onResourceDeleted(params.getString("resourceId"), params.getLong("timeMilliSec"),
              params.getInt("responseCode", -1));
          break;
        }

        case 8519940: {
          // subAction defaults to -1 when absent; arrayKey and arrayValue are passed as separate
          // arrays.
          ret = actions.onResourceAction(params.getInt("subAction", -1), params.getString("resourceId"),
              params.getStringArray("arrayKey"), params.getStringArray("arrayValue"),
              params.getInt("responseCode", -1));
          break;
        }

        case 8519941: {
          ret = actions.onBackupState(params.getInt("paramInt0"));
          break;
        }

        default: {
          ret = false;
        }
      }
    } else if(this.target instanceof FsAction.SessionActions) {
      FsAction.SessionActions actions = (FsAction.SessionActions) this.target;
      switch(actionId) {
        case 8520193: {
          // parameters are read but not used
          params.getString("paramStr0");
          params.getInt("paramInt0");
          params.getInt("paramInt1");
          params.getString("paramStr1");
          params.getString("paramStr2");
          params.getString("paramStr3");
          params.getLong("paramLong0");
          params.getInt("paramInt2");
          params.getInt("paramInt3");
          ret = actions.onAnnouncePresence();
          break;
        }

        case 8520195: {
          // The read value is discarded; onAck takes no arguments.
          params.getInt("paramInt0");
          ret = actions.onAck();
          break;
        }

        default: {
          ret = false;
        }
      }
    } else {
      ret = false;
    }
    FsLog.d("ActionFsExecute", "[end] executeAction action(0x%x) ret(%s)", actionId, ret);

    // A fresh Bundle is built for every call, including unknown ids, so the caller always finds
    // resultBoolean.
    final Bundle data = new Bundle();
    data.putBoolean("resultBoolean", ret);
    return data;
  }
}
