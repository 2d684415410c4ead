/*
 * Passes two Cordova actions to native agents, each run against the hosting activity: onEvent
 * records an analytics event under the first comma-separated field of its argument, and
 * forceUpdate starts a forced update through the update agent. Any other action returns false.
 */
package plugins;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Umeng extends CordovaPlugin {

	/** (non-Javadoc)
	 * @see org.apache.cordova.CordovaPlugin#execute(java.lang.String, org.json.JSONArray, org.apache.cordova.CallbackContext)
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if(action.equals("onEvent")){
			return this.onEvent(args, callbackContext);
		}
		else if(action.equals("forceUpdate")){
			return this.forceUpdate(args, callbackContext);
		}
		return false;
	}
	
	/**
	 * 统计事件，第一个参数为逗号分隔的字符串，第一项为事件ID
	 */
	
	public boolean onEvent(JSONArray args,CallbackContext callbackContext)throws JSONException{
		boolean b=false;
	    String message=args.getString(0);
	    String[] fields = message.split(",");
		// A message made only of commas splits to an empty array, so no event is recorded and no
		// callback is sent.
		if(fields.length>=1){
			String eventId = fields[0];
			MobclickAgent.onEvent(this.cordova.getActivity(),eventId);
			callbackContext.success();
			b=true;
		}
		return b;
	}
	
	public boolean forceUpdate(JSONArray args,CallbackContext callbackContext)throws JSONException{
		UmengUpdateAgent.forceUpdate(this.cordova.getActivity());
		callbackContext.success();
		return true;
	}
}
