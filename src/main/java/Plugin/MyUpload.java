package Plugin;

import android.content.Context;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

/**
 * Cordova plugin that runs update checks through UmengUpdateAgent; message holds
 * "<version>T<updateLog>" from the last completed version check.
 */
public class MyUpload extends CordovaPlugin {
	public String message;
	
	@Override
	public boolean execute(String action, CordovaArgs args,
			final CallbackContext callbackContext) throws JSONException {
		if ("onUpdateReturned".equals(action)) {
			final Context context = this.cordova.getActivity();
			// The popup stays off until the listener learns that an update exists, so only status
			// 0 shows the update dialog.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						// Popup is re-enabled, this listener removed and the check rerun so the agent
						// now shows its own dialog.
						UmengUpdateAgent.setUpdateListener(null);
						UmengUpdateAgent.setUpdateAutoPopup(true);
						UmengUpdateAgent.forceUpdate(context);
						break;
					case 1: // has no update
						Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT)
								.show();
						break;
					case 2: // none wifi
						Toast.makeText(context, "没有wifi连接， 只在wifi下更新",
								Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(context, "超时", Toast.LENGTH_SHORT)
								.show();
						break;
					}
				}
			});
			UmengUpdateAgent.forceUpdate(context);
			
		} else if ("UmengUpdateAgent".equals(action)) {
			UmengUpdateAgent.setUpdateAutoPopup(true);
			UmengUpdateAgent.forceUpdate(this.cordova.getActivity());
			
		} else if ("version".equals(action)) {
			version(callbackContext,this.cordova.getActivity());
		}  else {
			// Returning false tells Cordova the action is unknown.
			return false;
		}
		return true;
	}
	 private synchronized void version( CallbackContext callbackContext,Context context) {
		 
			 // The listener is shared agent state, so this replaces any listener set by
			 // onUpdateReturned.
			 UmengUpdateAgent.setUpdateAutoPopup(false);
			 UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					boolean unanswered = MyUpload.this.message == null;
					if (updateInfo == null) { // no wifi or time out: no release to report
						if (unanswered) {
							callbackContext.error(updateStatus);
						}
						return;
					}
					MyUpload.this.message = updateInfo.version +"T"+ updateInfo.updateLog;
					if (unanswered) {
						callbackContext.success(MyUpload.this.message);
					}
				}
			});
			 // reports the message stored by an earlier check, if any
			 if(message!=null)
			 {
				callbackContext.success(message);
			 }
			 // Without a stored message, the listener answers once the check returns.
			 UmengUpdateAgent.forceUpdate(context);
			
		}
}
