/*
 * Issues and checks time-limited MD5 tokens for the Cordova web layer, with execute sending each
 * action name to one handler. getToken and getNewToken hash the key constant, the email, a random
 * int and an expiry time three minutes ahead, then return the hash with its inputs joined by
 * commas. checkToken takes those four parts back, rebuilds the getToken hash in the same order and
 * reports "true" only if it matches and the expiry has not passed. md5One and its helpers render
 * each hash as lowercase hex.
 */
package plugins;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;


import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Token插件
 */
public class Plugin_token extends CordovaPlugin {
	
	/**
	 * 自定义的key
	 */
	
	public static final String PASSWORD_KEY = "YOUR_PASSWORD_KEY";
	public static final String ApplicationKey = "YOUR_APPLICATION_KEY";

	/** (non-Javadoc)
	 * @see org.apache.cordova.CordovaPlugin#execute(java.lang.String, org.json.JSONArray, org.apache.cordova.CallbackContext)
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		Log.i("123", action);
		if(action.equals("getToken")){
			return this.getToken(args, callbackContext);
		}
		if (action.equals("checkToken")) {
			return this.checkToken(args, callbackContext);
		}
		if(action.equals("getNewToken")){
			return this.getNewToken(args, callbackContext);
		}
		if(action.equals("isBackHome")){
			this.isBackHome(args, callbackContext);
			return true;
		}
		// Returning false tells Cordova the action is not handled.
		return false;
	}
	
	/**
	 * 获取token值，回调返回"token,email,时间戳,随机数"
	 */
	
	public boolean getToken(JSONArray args,CallbackContext callbackContext)throws JSONException{
		boolean b=false;
	    String message=args.getString(0);
	    String[] fields = message.split(",");
	    // A message made only of commas splits to an empty array, so no callback is sent and false
	    // is returned; an empty message still gives one empty field.
	    if(fields.length>=1){
	    	String email = fields[0];
	    	GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(new Date());
			// The salt is the expiry in epoch milliseconds: for a current time of 1,000,000 ms it
			// is 1,180,000.
			cal.add(Calendar.MINUTE, 3);
			String salt = String.valueOf(cal.getTimeInMillis());
			String random = String.valueOf(new SecureRandom().nextInt());
			StringBuffer result = new StringBuffer();
			result.append(PASSWORD_KEY);
			// Skipping an empty email still matches checkToken, which always appends it, because
			// appending an empty string adds nothing.
			if(!email.isEmpty())
				result.append(email);
			// The order key, email, random, salt must match the order checkToken uses to rebuild
			// the hash.
			result.append(random);
			result.append(salt);
			
			String token = md5One(result.toString());
			// The field order token, email, salt, random is the order checkToken reads back.
			StringBuilder s=new StringBuilder(token).append(",").append(email).append(",").append(salt).append(",").append(random);
			callbackContext.success(s.toString());
			b=true;
	    }
    
		return b;
	}
	
	/**
	 * 获取包含ApplicationKey的token值，回调返回"token,email,时间戳,随机数,ApplicationKey"
	 */
	
	public boolean getNewToken(JSONArray args,CallbackContext callbackContext)throws JSONException{
		boolean b=false;
	    String message=args.getString(0);
	    String[] fields = message.split(",");
	    if(fields.length>=1){
	    	String email = fields[0];
	    	GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(new Date());
			cal.add(Calendar.MINUTE, 3);
			String salt = String.valueOf(cal.getTimeInMillis());
			String random = String.valueOf(new SecureRandom().nextInt());
			StringBuffer result = new StringBuffer();
			result.append(PASSWORD_KEY);
			if(!email.isEmpty())
				result.append(email);
			result.append(random);
			result.append(salt);
			// The application key goes into the hash as well, so the result differs from
			// getToken's for the same inputs.
			result.append(ApplicationKey);
			
			String token = md5One(result.toString());
			StringBuilder s=new StringBuilder(token).append(",").append(email).append(",").append(salt).append(",").append(random).append(",").append(ApplicationKey);
			callbackContext.success(s.toString());
			b=true;
	    }
    
		return b;
	}
	
	/**
	 * 校验token，回调返回true表示校验通过，返回false表示校验失败或时间戳已过
	 */
	
	public boolean checkToken(JSONArray args,CallbackContext callbackContext)throws JSONException{
		boolean b=false;
	    String message=args.getString(0);
	    String[] fields = message.split(",");
	    if(fields.length>=4){
	    	String token = fields[0];
	    	String email = fields[1];
	    	String salt = fields[2];
	    	String random = fields[3];
	    	StringBuffer result = new StringBuffer();
			result.append(PASSWORD_KEY);
			result.append(email);
			result.append(random);
			result.append(salt);
			String expectedToken = md5One(result.toString());
			// The && evaluates parseLong only if the hashes match, so a non-numeric salt then
			// throws NumberFormatException. The >= keeps a token valid up to its exact expiry
			// millisecond.
			if(token.equals(expectedToken) && Long.parseLong(salt) >= System.currentTimeMillis()){
				callbackContext.success("true");
			}
			else
				callbackContext.success("false");
			// True means the message was well formed; the check result travels only in the
			// callback string.
			b=true;
	    }
    
		return b;
	}
	
	/**
	 * md5摘要算法
	 */
	
	public static String md5One(String str) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        }
        // getBytes uses the platform default charset, so the hash depends on that encoding.
        md.update(str.getBytes());
        return byteArrayToHexString(md.digest());
    }
	
	/**
	 * md5转16进制
	 */

    public static String byteArrayToHexString(byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            result += byteToHexString(b[i]);
        }
        return result;
    }
    
    public static String byteToHexString(byte b) {
        String[] HexCode = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
        int n = b;
        // Negative bytes are shifted into 0–255: byte -1 becomes 255, which gives 15 and 15, so
        // "ff". Byte 10 gives "0a". Each byte therefore yields two characters, and a 16-byte
        // digest yields 32.
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return HexCode[d1] + HexCode[d2];
    }
    
    /**
     * 参数为"haha2"时回调"11"，否则回调"22"
     */
    
    public boolean isBackHome(JSONArray args,CallbackContext callbackContext)throws JSONException{
    	boolean b=false;
        String message=args.getString(0);
        // execute always returns true for this action, whatever this method returns.
        if(message.equals("haha2")){
        	callbackContext.success("11");
        	b=true;
        }
        else
        	callbackContext.success("22");
        
		return b;
    }
}
